/*
 * Holds actions for the backup flow: onPassLock opens the activity's password dialog, and onCancel
 * returns to settings.
 */
package ru.dalvilix.safenote.controller;

import ru.dalvilix.safenote.TotalActivity;

public class BackupTask extends BaseTask {
	private static final String TAG = BackupTask.class.getSimpleName();

	public BackupTask(TotalActivity ac) {
		super(ac);
	}

	public void onPassLock() {
		ac.mPassLock.showPassDlg();
	}

	public void onCancel() {
		FragmentLauncher.launchSettings(ac);
	}

}
