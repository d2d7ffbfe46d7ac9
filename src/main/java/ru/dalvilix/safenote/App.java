/*
 * Per-activity helper reached through getApp, which caches one instance and replaces it whenever a
 * different Activity object is passed, so a recreated activity gets a fresh App with no timer and
 * no camera. Every method works through the held activity mA: package queries give the version and
 * label, resource strings give names and store links, one shared java.util.Timer posts runnables
 * to the UI thread, and a Camera is built on first request.
 */
package ru.dalvilix.safenote;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.StringRes;

import java.util.Timer;
import java.util.TimerTask;

import ru.dalvilix.safenote.model.AppPrefs;
import ru.dalvilix.safenote.util.Camera;
import ru.dalvilix.safenote.util.DlgOk;
import ru.dalvilix.safenote.util.L;
import ru.dalvilix.safenote.util.share.XShare;

public class App {
    public final Boolean is_debug = true;

    //region fields
    private static final String TAG = "App";

    Camera m_camera;
    //endregion fields

    //region get
    public String getDeviceName() {
        // Avoids repeating the maker when the model already carries it: MANUFACTURER "Maker" with
        // MODEL "Maker X1" gives "Maker X1", and MODEL "X1" also gives "Maker X1"; startsWith is
        // case-sensitive, so "maker X1" gives "Maker maker X1".
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }
    //endregion get

    //region class App

    private App(Activity a) {
        L.d(TAG, "App");

        mA = a;
    }

    public Integer getAppVersionCode() {
        L.d(TAG, "getAppVersionCode");

        // Stays null when the package lookup throws, so callers must handle a null version code;
        // getAppVersionName behaves the same way.
        Integer ret = null;
        try {
            PackageManager manager = mA.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mA.getPackageName(), 0);
            ret = info.versionCode;
        } catch (Throwable e) {
            L.e(TAG, e);
        }
        return ret;
    }

    public String getAppVersionName() {
        L.d(TAG, "getAppVersionName");

        String ret = null;
        try {
            PackageManager manager = mA.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mA.getPackageName(), 0);
            ret = info.versionName;
        } catch (Throwable e) {
            L.e(TAG, e);
        }
        return ret;
    }

    private static App mApp;

    public static App getApp(Activity a) {
        L.d(TAG, "getApp");

        // Identity comparison: the cached instance is kept only for the same Activity object, and
        // any other activity gets a new App whose timer and camera start empty.
        if (mApp == null || mApp.mA != a) {
            mApp = new App(a);
        }

        return mApp;
    }

    private Activity mA;
    //endregion class App

    //region timer
    private Timer _timer;

    public void startTimer(final Runnable r, long when, long period) {
        L.d(TAG, "startTimer");

        // One Timer is shared by every startTimer call, so each call adds another task rather than
        // replacing the last; stopTimer cancels them all together.
        if (_timer == null) {
            _timer = new Timer();
        }
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // TimerTask runs on the timer's background thread, so the runnable is posted to
                // the UI thread; catching here keeps an exception from ending the timer thread and
                // its other tasks.
                try {
                    mA.runOnUiThread(r);
                } catch (Throwable e) {
                    L.e(TAG, e);
                }
            }
        };
        // when is the delay before the first run and period the spacing between runs, both in
        // milliseconds.
        _timer.scheduleAtFixedRate(task, when, period);
    }

    public void stopTimer() {
        L.d(TAG, "stopTimer");

        if (_timer != null) {
            // A cancelled Timer cannot schedule again, so the field is cleared and the next
            // startTimer creates a new one.
            _timer.cancel();
            _timer = null;
        }
    }

    //endregion timer

    //region system

    //region app
    public AppPrefs getPrefs() {
        L.d(TAG, "getPrefs");

        // A new AppPrefs is built on every call.
        return new AppPrefs(mA);
    }

    public Camera getCamera(int camera_activity_result_const) {
        L.d(TAG, "getCamera");

        // The result constant is used only when the camera is first created; later calls return
        // the same Camera whatever constant they pass.
        if (m_camera == null) m_camera = new Camera(mA, camera_activity_result_const);
        return m_camera;
    }

    //region strings
    public String getAppName() {
        L.d(TAG, "getAppName");

        PackageManager pm = mA.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(mA.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        // Falls back to "(unknown)" when the package name cannot be resolved.
        final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
        return applicationName;
    }

    public String getAppNameC() {
        L.d(TAG, "getAppName");

        return mA.getString(R.string.app_name_c);
    }

    public String getDeveloperName() {
        L.d(TAG, "getDeveloperName");

        return mA.getString(R.string.developer_name);
    }

    public Uri getMarketUri() {
        return Uri.parse(mA.getString(R.string.help_safenote_link_market));
    }


    public Uri getMarketUri_All() {
        return Uri.parse(mA.getString(R.string.help_all_apps_link_market));
    }

    public void goToLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(link));

        // Starting an ACTION_VIEW intent with no matching activity would throw, so the handler
        // list is checked first and the help_no_account dialog is shown instead; the other two
        // overloads follow the same rule.
        if (mA.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            mA.startActivity(intent);
        } else {
            DlgOk.show(mA, mA.getString(R.string.help_no_account), null);
        }
    }

    public void goToLink(@StringRes int linkResId) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(mA.getString(linkResId)));

        if (mA.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            mA.startActivity(intent);
        } else {
            DlgOk.show(mA, mA.getString(R.string.help_no_account), null);
        }
    }

    public void goToLink(Uri link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, link);

        if (mA.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            mA.startActivity(intent);
        } else {
            DlgOk.show(mA, mA.getString(R.string.help_no_account), null);
        }
    }

    public boolean isSafePhotoLiteInstalled() {
        // Each of these four checks asks XShare whether one fixed package id is installed.
        return XShare.isPackageInstalled("ru.dalvilix.safephotolite", mA);
    }

    public boolean isSafePhotoProInstalled() {
        return XShare.isPackageInstalled("ru.dalvilix.safephoto", mA);
    }

    public boolean isSafeMessageLiteInstalled() {
        return XShare.isPackageInstalled("ru.dalvilix.safemessagelite", mA);
    }

    public boolean isSafeMessageProInstalled() {
        return XShare.isPackageInstalled("ru.dalvilix.safemessage", mA);
    }
    //endregion strings

    //endregion app
    //endregion system
}
