/*
 * Switches the activity's main screen by replacing whatever fragment sits in its single container
 * with a new instance of the requested screen. Each launch method builds its fragment and passes
 * it to the one private replace-and-commit helper. getActiveFragment reads back the fragment
 * currently in that container.
 */
package ru.dalvilix.safenote.controller;

import android.support.v4.app.Fragment;

import ru.dalvilix.safenote.R;
import ru.dalvilix.safenote.TotalActivity;
import ru.dalvilix.safenote.fragment.AdAboutAppFragment;
import ru.dalvilix.safenote.fragment.AdOldUpdatesFragment;
import ru.dalvilix.safenote.fragment.BackupFragment;
import ru.dalvilix.safenote.fragment.EditTextFragment;
import ru.dalvilix.safenote.fragment.IOFragment;
import ru.dalvilix.safenote.fragment.SettingsFragment;
import ru.dalvilix.safenote.fragment.WebViewerFragment;

public class FragmentLauncher {
    public static Fragment getActiveFragment(TotalActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.at_fl_act);
    }

    private static void launchFragment(TotalActivity a, Fragment f) {
        // No addToBackStack call is made, so popping the back stack does not bring back the
        // replaced screen.
        a.getSupportFragmentManager().beginTransaction().replace(R.id.at_fl_act, f).commit();
    }

    public static void launchIO(TotalActivity a) throws Exception {
        launchFragment(a, IOFragment.newInstance());
    }

    /**
     * For a new file, the last clicked entry is cleared before the fragment is built from the
     * activity.
     */
    public static void launchEtkm(TotalActivity a, boolean isNewFile) throws Exception {
        if (isNewFile) a.mLastClickedEntry = null;
        launchFragment(a, EditTextFragment.newInstance(isNewFile, a));
    }

    public static void launchWebview(TotalActivity a) {
        launchFragment(a, WebViewerFragment.newInstance());
    }

    public static void launchBackup(TotalActivity a) {
        // Without permission to write to external storage, only the permission request is made and
        // the backup screen is not opened here.
        if (a.getXPermission().hasPermission_WRITE_EXTERNAL_STORAGE()) {
            launchFragment(a, BackupFragment.newInstance());
        } else {
            a.getXPermission().requestPermission_WRITE_EXTERNAL_STORAGE();
        }
    }

    public static void launchSettings(TotalActivity a) {
        launchFragment(a, SettingsFragment.newInstance());
    }

    public static void launchAdAboutApp(TotalActivity a) {
        launchFragment(a, AdAboutAppFragment.newInstance(null, null));
    }

    public static void launchAdOld(TotalActivity a) {
        launchFragment(a, AdOldUpdatesFragment.newInstance());
    }

    public static void launchAdSwitch(TotalActivity a) {
        launchAdOld(a);
    }
}
