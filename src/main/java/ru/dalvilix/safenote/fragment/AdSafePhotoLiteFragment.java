/*
 * Shows an information screen that promotes a companion photo app, built on the shared ad layout.
 * onActivityCreated creates the task, which adds a row to pro_ads and fills in the title,
 * developer and description, plus a link that opens the market page only if an activity can handle
 * it. Cancel exits the program, while the "more" button, shown here, switches to another ad screen
 * through FragmentLauncher.launchAdSwitch. The hardware back handler does nothing except return
 * true.
 */
package ru.dalvilix.safenote.fragment;

import android.content.Intent;
import android.net.Uri;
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

public class AdSafePhotoLiteFragment extends Fragment implements View.OnClickListener, IHardBns {
    private static final String TAG = AdSafePhotoLiteFragment.class.getSimpleName();
    View mView;
    public AdSafePhotoLiteTask task;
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
     * Factory method that creates a new instance of this fragment. The parameters are unused.
     *
     * @return A new instance of fragment AdSafePhotoLiteFragment.
     */
    public static AdSafePhotoLiteFragment newInstance(String param1, String param2) {
        L.d("AdFragment", "newInstance");
        AdSafePhotoLiteFragment fragment = new AdSafePhotoLiteFragment();
        return fragment;
    }

    public AdSafePhotoLiteFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // If inflation throws, mView stays null and null is returned as the view.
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
            task = new AdSafePhotoLiteTask((TotalActivity) getActivity());

            mAQuery = new AQuery(mView);

            mAQuery.id(R.id.cancel).clicked(this);
            // Unlike the About screen, the "more" button is shown and wired to this fragment's
            // onClick.
            mAQuery.id(R.id.more).clicked(this).visible();

            ViewGroup viewGroup = (ViewGroup) mAQuery.id(R.id.pro_ads).getView();
            task.init(mAQuery, viewGroup);
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    @Override
    public void onClick(View v) {
        L.d(TAG, "onClick");
        try {
            if (v.getId() == R.id.cancel) {
                // Cancel ends the whole program through the activity.
                task.close();
            } else if (v.getId() == R.id.more) {
                // The outer class may call the task's private getActivity because the task is a
                // nested class.
                FragmentLauncher.launchAdSwitch(task.getActivity());
            }
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    public static class AdSafePhotoLiteTask {
        private TotalActivity activity;

        private TotalActivity getActivity() {
            return activity;
        }

        public AdSafePhotoLiteTask(TotalActivity activity) {
            this.activity = activity;
        }

        public void close() {
            getActivity().exitProgram();
        }

        public void init(AQuery aq, ViewGroup viewGroup) {
            // The promo row is appended to the pro_ads container supplied by the fragment.
            View tableRow = activity.getLayoutInflater().inflate(R.layout.fragment_ad_insert_snl, null);
            viewGroup.addView(tableRow);

            // The container view is made visible and the app bar gets the information title.
            aq.id(R.id.container).visible();
            aq.id(R.id.app_bar_title).text(R.string.information);

            aq.id(R.id.link).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The market URI comes from a string resource, and an activity to handle it is
                    // checked for before starting it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.help_safephotolite_link_market)));
                    if (activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                        activity.startActivity(intent);
                    } else {
                        DlgOk.show(activity, activity.getString(R.string.help_no_account), null);
                    }
                }
            });

            // The title is a fixed literal, not a string resource, so it is not localized.
            aq.id(R.id.title).text("Safe Photo FREE");

            aq.id(R.id.developer).text(activity.getString(R.string.developer) + ": " + App.getApp(getActivity()).getDeveloperName());
            aq.id(R.id.description).text(activity.getString(R.string.help_desc_safe_photo));
        }
    }
}
