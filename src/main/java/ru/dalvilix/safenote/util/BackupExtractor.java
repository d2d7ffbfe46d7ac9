package ru.dalvilix.safenote.util;

import android.app.Activity;

import java.io.File;

import ru.dalvilix.safenote.R;
import ru.dalvilix.safenote.controller.ActionCallback2;
import ru.dalvilix.safenote.controller.ActionResult;
import ru.dalvilix.safenote.controller.BackupUtil;
import ru.dalvilix.safenote.util.action.ActionCallback;
import ru.dalvilix.safenote.util.action.AsyncAction;

/**
 * Undoes BackupUtil.createBackup off the UI thread: the outer archive goes into the backup temp
 * folder, then its inner "data" archive into the folder for the restored notes.
 */
public class BackupExtractor {
	private static final String TAG = BackupExtractor.class.getSimpleName();
	private Activity mA;
	private File mFolder;
	private File mZipFile;
	private String mPassword;
	private String mOuterPassword;
	private ActionCallback2 mCallback;

	public BackupExtractor(Activity a, File folderForRestoredData, File zipFile, String password,
						   String outerPassword, ActionCallback2 callback) {
		mA = a;
		mFolder = folderForRestoredData;
		mZipFile = zipFile;
		mPassword = password;
		mOuterPassword = outerPassword;
		mCallback = callback;
	}

	/**
	 * The result goes to the callback: an empty message on success, otherwise the exception text.
	 */
	public void extract() {
		new AsyncAction<ActionResult>(mA, new ActionCallback<ActionResult>() {
			@Override
			public void actionPerformed(ActionResult result) throws Exception {
				mCallback.actionPerformed(result);
			}
		}, false) {

			@Override
			protected CharSequence getActionDescription() {
				return mA.getString(R.string.backup_is_restoring) + "...";
			}

			@Override
			protected ActionResult getResults(Object... params) {
				try {
					// The outer archive goes into the temp folder, not into mFolder.
					File temp = new BackupUtil(mA).helper.forceTempFolder();
					XZip zip = new XZip();
					zip.unzipFileToFolder(mZipFile, temp, mOuterPassword);
					// The inner "data" archive takes mPassword and the outer one mOuterPassword.
					// If either is wrong, the call fails and control lands in the catch below.
					zip.unzipFileToFolder(new File(temp, "data"), mFolder, mPassword);
				} catch (Exception e) {
					// Without the folder a retry with the right password is not taken for an
					// already restored backup.
					try {
						XDir.delete(mFolder);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					return new ActionResult(e.toString());
				}
				return new ActionResult("");
			}
		}.performAction();
	}
}
