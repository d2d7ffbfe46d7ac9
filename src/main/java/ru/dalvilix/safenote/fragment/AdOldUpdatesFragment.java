/*
 * Shows an old-version notice screen in four frames filled with separate layouts, of which only
 * the first two, a tools promo and the update history, are made visible. The promo link opens a
 * list dialog with three actions, each of which opens a market link. The cancel button and the
 * promo's close button both end the whole program through exitProgram instead of going to another
 * screen. The hardware back handler does nothing except return true.
 */
package ru.dalvilix.safenote.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

import ru.dalvilix.safenote.App;
import ru.dalvilix.safenote.R;
import ru.dalvilix.safenote.TotalActivity;
import ru.dalvilix.safenote.controller.IHardBns;
import ru.dalvilix.safenote.util.DlgActionList;
import ru.dalvilix.safenote.util.L;
import ru.dalvilix.safenote.util.action.BaseAction;

public class AdOldUpdatesFragment extends Fragment implements View.OnClickListener, IHardBns {
    private static final String TAG = AdOldUpdatesFragment.class.getSimpleName();
    AdOldUpdatesTask task;
    AQuery mAQuery;

    @Override
    public boolean onHBBackPressed() {
        // No navigation happens on back; the handler only returns true.
        return true;
    }

    @Override
    public void onHBMenuPressed() {
    }

    @Override
    public void onPause() {
        L.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        L.d(TAG, "onResume");
    }

    @Override
    public void onDestroy() {
        L.d(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Factory method that creates a new instance of this fragment.
     *
     * @return A new instance of fragment AdOldUpdatesFragment.
     */
    public static AdOldUpdatesFragment newInstance() {
        L.d("AdFragment", "newInstance");
        AdOldUpdatesFragment fragment = new AdOldUpdatesFragment();
        return fragment;
    }

    public AdOldUpdatesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.activity_ad, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            task = new AdOldUpdatesTask((TotalActivity) getActivity());
            // getView() returns the view inflated in onCreateView, which already exists when
            // onActivityCreated runs.
            mAQuery = new AQuery(getView());
            mAQuery.id(R.id.cancel).clicked(this);

            task.init(mAQuery);
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    @Override
    public void onClick(View v) {
        L.d(TAG, "onClick");
        try {
            if (v.getId() == R.id.cancel) {
                // Cancel exits the program rather than returning to a previous screen.
                task.close();
            }
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    public static class AdOldUpdatesTask {
        private TotalActivity activity;

        private TotalActivity getActivity() {
            return activity;
        }

        public AdOldUpdatesTask(TotalActivity activity) {
            this.activity = activity;
        }

        public void close() {
            getActivity().exitProgram();
        }

        public void init(AQuery aq) {
            // Frames _1 to _4 each receive a different layout, in the order pro promo, updates,
            // photo promo, links.
            ViewGroup frame_1 = (ViewGroup) aq.id(R.id._1).getView();
            ViewGroup frame_2 = (ViewGroup) aq.id(R.id._2).getView();
            ViewGroup frame_3 = (ViewGroup) aq.id(R.id._3).getView();
            ViewGroup frame_4 = (ViewGroup) aq.id(R.id._4).getView();

            // Passing the frame as root attaches each inflated layout directly to that frame.
            activity.getLayoutInflater().inflate(R.layout.fragment_ad_old_pro, frame_1);
            activity.getLayoutInflater().inflate(R.layout.fragment_ad_old_updates, frame_2);
            activity.getLayoutInflater().inflate(R.layout.fragment_ad_old_photo, frame_3);
            activity.getLayoutInflater().inflate(R.layout.fragment_ad_old_links, frame_4);

            frame_1.setVisibility(View.VISIBLE);
            frame_2.setVisibility(View.VISIBLE);
            // Frames 3 and 4 are filled and wired below but stay gone, so their controls are not
            // shown.
            frame_3.setVisibility(View.GONE);
            frame_4.setVisibility(View.GONE);

            {
                // Each frame gets its own AQuery, so its id lookups find views only inside that
                // frame.
                AQuery aq1 = new AQuery(frame_1);

                aq1.id(R.id.dlg_help_title).text(R.string.safe_tools_ads);
                aq1.id(R.id.dlg_help_desc).text(R.string.ads_safe_tools_detail);
                aq1.id(R.id.dlg_help_go_pro_link).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Held as final so the anonymous actions below can capture it.
                            final Activity ac = getActivity();
                            List<BaseAction> items = new ArrayList<BaseAction>();
                            // Each action gives a display name, a launcher icon, a white icon
                            // color and a performAction that opens its app's market link.
                            items.add(new BaseAction() {

                                @Override
                                public CharSequence getName() {
                                    return ac.getString(R.string.safe_tools_safe_note);
                                }

                                @Override
                                public void performAction(Object[] params) {
                                    App.getApp(ac).goToLink(R.string.help_safenote_link_market);
                                }

                                @Override
                                public int getIcon() {
                                    return R.drawable.ic_launcher;
                                }

                                @Override
                                public int getIconColor(Context context) {
                                    return Color.WHITE;
                                }
                            });
                            items.add(new BaseAction() {
                                @Override
                                public CharSequence getName() {
                                    return ac.getString(R.string.safe_tools_safe_photo);
                                }

                                @Override
                                public void performAction(Object[] params) {
                                    App.getApp(ac).goToLink(R.string.help_safephotolite_link_market);
                                }

                                @Override
                                public int getIcon() {
                                    return R.drawable.ic_launcher_safephotolite;
                                }

                                @Override
                                public int getIconColor(Context context) {
                                    return Color.WHITE;
                                }
                            });
                            items.add(new BaseAction() {

                                @Override
                                public CharSequence getName() {
                                    return ac.getString(R.string.safe_tools_safe_message);
                                }

                                @Override
                                public void performAction(Object[] params) {
                                    App.getApp(ac).goToLink(R.string.help_safemessagelite_link_market);
                                }

                                @Override
                                public int getIcon() {
                                    return R.drawable.ic_launcher_safemessagelite;
                                }

                                @Override
                                public int getIconColor(Context context) {
                                    return Color.WHITE;
                                }
                            });

                            // The dialog lists the three actions in the order they were added.
                            DlgActionList d = new DlgActionList(ac);
                            d.title(R.string.safe_tools_title);
                            d.items(items);
                            d.show();

                        } catch (Exception e) {
                            L.e(TAG, e);
                        }
                    }
                }).text(R.string.safe_tools);

                aq1.id(R.id.dlg_help_close).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closing the promo also exits the program.
                        close();
                    }
                });
            }

            {
                AQuery aq2 = new AQuery(frame_2);
                // The history string resource is parsed as HTML, and LinkMovementMethod makes the
                // links inside it tappable.
                aq2.id(R.id.updates).text(Html.fromHtml(getActivity().getString(R.string.updates_history))).clickable(true)
                        .getTextView().setMovementMethod(LinkMovementMethod.getInstance());
            }

            {
                AQuery aq3 = new AQuery(frame_3);
                aq3.id(R.id.link_photo_lite).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the market link of the photo app directly, without the handler
                        // check used on the other ad screens.
                        App.getApp(getActivity()).goToLink(getActivity().getString(R.string.help_safephotolite_link_market));
                    }
                });
                aq3.id(R.id.close_photo_lite).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        close();
                    }
                });
            }

            {
                AQuery aq4 = new AQuery(frame_4);
                aq4.id(R.id.link1).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the market page for all of the developer's apps.
                        App.getApp(getActivity()).goToLink(App.getApp(getActivity()).getMarketUri_All());
                    }
                }).text(getActivity().getString(R.string.developer_all_apps));
            }
        }
    }
}
