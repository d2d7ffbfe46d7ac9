/*
 * Shows an About screen for the app. onCreateView inflates the shared ad layout, and
 * onActivityCreated creates an AdAboutAppTask, which adds an about row to the pro_ads container
 * and fills in the app name, version, developer and three links. Both the cancel button and the
 * hardware back button return to the IO screen through FragmentLauncher. The task keeps the
 * activity and is created only in onActivityCreated, so onClick and back handling rely on it being
 * set by then.
 */
package ru.dalvilix.safenote.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import ru.dalvilix.safenote.App;
import ru.dalvilix.safenote.R;
import ru.dalvilix.safenote.TotalActivity;
import ru.dalvilix.safenote.controller.FragmentLauncher;
import ru.dalvilix.safenote.controller.IHardBns;
import ru.dalvilix.safenote.util.DlgOk;
import ru.dalvilix.safenote.util.L;
import ru.dalvilix.safenote.util.share.XShare;

public class AdAboutAppFragment extends Fragment implements View.OnClickListener, IHardBns {
    private static final String TAG = AdAboutAppFragment.class.getSimpleName();
    View mView;
    AdAboutAppTask task;
    AQuery mAQuery;

    @Override
    public boolean onHBBackPressed() {
        try {
            // Always goes back to the IO screen and returns false.
            FragmentLauncher.launchIO(task.getActivity());
        } catch (Exception e) {
            L.e(TAG, e);
        }
        return false;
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
     * Factory method that creates a new instance of this fragment. The parameters are unused.
     *
     * @return A new instance of fragment AdAboutAppFragment.
     */
    public static AdAboutAppFragment newInstance(String param1, String param2) {
        L.d("AdFragment", "newInstance");
        AdAboutAppFragment fragment = new AdAboutAppFragment();
        return fragment;
    }

    public AdAboutAppFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.d(TAG, "onCreateView");
        try {
            // If inflation throws, mView stays null and null is returned as the fragment's view.
            mView = inflater.inflate(R.layout.fragment_ad, container, false);
        } catch (Exception e) {
            L.e(TAG, e);
        }

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Created here rather than in the constructor because the task needs the attached
            // TotalActivity.
            task = new AdAboutAppTask((TotalActivity) getActivity());

            // AQuery is rooted at mView, so the id lookups in init also find views inside the row
            // that init adds.
            mAQuery = new AQuery(mView);

            mAQuery.id(R.id.cancel).clicked(this);
            mAQuery.id(R.id.app_bar_title).text(R.string.app_about);
            // Hides the "more" button, which only the other ad screen shows.
            mAQuery.id(R.id.more).gone();

            ViewGroup viewGroup = (ViewGroup) mAQuery.id(R.id.pro_ads).getView();
            task.init(this, mAQuery, viewGroup);
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    @Override
    public void onClick(View v) {
        L.d(TAG, "onClick");
        try {
            if (v.getId() == R.id.cancel) {
                // close ignores the fragment it is given and just launches the IO screen.
                task.close(this);
            }
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    public static class AdAboutAppTask {
        private static final String TAG = AdAboutAppTask.class.getSimpleName();
        private TotalActivity activity;

        private TotalActivity getActivity() {
            return activity;
        }

        public AdAboutAppTask(TotalActivity activity) {
            this.activity = activity;
        }

        public void close(AdAboutAppFragment _AdFragment) throws Exception {
            FragmentLauncher.launchIO(activity);
        }

        public void init(AdAboutAppFragment _AdFragment, AQuery aq, ViewGroup viewGroup) {
            // The about row is built with the activity's inflater and appended to the pro_ads
            // container passed in by the fragment.
            View tableRow = activity.getLayoutInflater().inflate(R.layout.fragment_ad_insert_about_app, null);
            viewGroup.addView(tableRow);

            // These ids are found inside the row just added, through the AQuery rooted at the
            // fragment view.
            aq.id(R.id.title).text(App.getApp(getActivity()).getAppName());
            aq.id(R.id.description).text(getActivity().getString(R.string.version) + ": " + App.getApp(getActivity()).getAppVersionName());
            aq.id(R.id.developer).text(activity.getString(R.string.developer) + ": " + App.getApp(getActivity()).getDeveloperName());
            aq.id(R.id.link1).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, App.getApp(getActivity()).getMarketUri());
                    // An activity that can handle the market URI is looked up first, so
                    // startActivity is not called when none exists; otherwise the no-account
                    // message is shown.
                    if (activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                        activity.startActivity(intent);
                    } else {
                        DlgOk.show(activity, activity.getString(R.string.help_no_account), null);
                    }
                }

            }).text(getActivity().getString(R.string.google_play_link));
            // The second link slot is not used on this screen.
            aq.id(R.id.link2).gone();
            aq.id(R.id.link3).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // The subject joins app name, version code, device name, OS release and
                        // SDK level with " - ", for example "Name - 12 - Device - 8.0 - 26".
                        String subject = getActivity().getString(R.string.app_name) + " - " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode + " - " + App.getApp(getActivity()).getDeviceName() + " - "
                                + Build.VERSION.RELEASE + " - " + Build.VERSION.SDK_INT;
                        XShare.email(getActivity(), new String[]{"developer@mail.example"}, subject, "");

                    } catch (Exception e) {
                        // A failed package lookup is only logged at debug level, and no mail is
                        // opened.
                        L.d(TAG, e.getMessage());
                    }
                }

            }).text(activity.getString(R.string.send_to_developer));

            aq.id(R.id.link4).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Same check-then-launch as link1, but for the developer's full app list.
                    Intent intent = new Intent(Intent.ACTION_VIEW, App.getApp(getActivity()).getMarketUri_All());
                    if (activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                        activity.startActivity(intent);
                    } else {
                        DlgOk.show(activity, activity.getString(R.string.help_no_account), null);
                    }
                }

            }).text(getActivity().getString(R.string.developer_all_apps));
        }
    }
}
