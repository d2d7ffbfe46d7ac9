/*
 * Carries out actions from the settings screen on the activity: locking now through its
 * PassLockTask, changing the lock interval, opening backup and returning to the file view. Each
 * action logs its own errors instead of passing them on.
 */
package ru.dalvilix.safenote.controller;

import ru.dalvilix.safenote.TotalActivity;
import ru.dalvilix.safenote.fragment.SettingsFragment;
import ru.dalvilix.safenote.util.L;

public class SettingsTask extends BaseTask
{
    private static final String TAG = SettingsTask.class.getSimpleName();

    public SettingsTask(TotalActivity ac)
    {
        super(ac);
    }

    public void onPassLock(SettingsFragment fragment)
    {
        try
        {
            // Locks right away and asks for the password, whatever the interval.
            ac.mPassLock.showPassDlg();
        }
        catch (Throwable e)
        {
            L.e(TAG, e);
        }
    }

    public void onSetPassLockInterval(SettingsFragment fragment, int sec) {
        try
        {
            // Changes only the running PassLockTask; that task reads the stored interval only when
            // it is constructed.
            ac.mPassLock.mLockIntervalSeconds = sec;
        }
        catch (Throwable e)
        {
            L.e(TAG, e);
        }
    }

    public void onLaunchBackup(SettingsFragment fragment)
    {
        L.d(TAG, "onLaunchBackup");

        try
        {
            FragmentLauncher.launchBackup(ac);
        }
        catch (Throwable e)
        {
            L.e(TAG, e);
        }
    }

    public void onCancel(SettingsFragment fragment) {
        try {
            // Cancel goes back to the notes list fragment.
            FragmentLauncher.launchIO(ac);
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }
}
