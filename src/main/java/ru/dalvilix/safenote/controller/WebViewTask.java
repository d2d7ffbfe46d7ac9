/*
 * Runs a viewer that steps through the image and HTML files in the same folder as the activity's
 * last clicked entry. The constructor lists that folder once into an ordered path list and records
 * where the clicked file sits in it. Next and previous move a wrapping index and ask the fragment
 * to reload; the fragment then gets the current file from on_wviewer_getFile, which decrypts it to
 * a temp file and also updates the activity's last clicked entry. Delete and the companion-app
 * share act on the path at the current index, and every handler logs and swallows its own errors.
 */
package ru.dalvilix.safenote.controller;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.dalvilix.safenote.App;
import ru.dalvilix.safenote.R;
import ru.dalvilix.safenote.TotalActivity;
import ru.dalvilix.safenote.fragment.WebViewerFragment;
import ru.dalvilix.safenote.util.DlgOkNo;
import ru.dalvilix.safenote.util.DlgYesNoW;
import ru.dalvilix.safenote.util.HtmlFmt;
import ru.dalvilix.safenote.util.L;
import ru.dalvilix.safenote.util.XFile;
import ru.dalvilix.safenote.util.share.ShareInternalImageFile;

public class WebViewTask extends BaseTask {
	private static final String TAG = "WebViewTask";

	WebViewerFragment fragment;
	/**
	 * Absolute paths of the viewable files, in the order the folder listing returned them; index
	 * is a position in this list.
	 */
	private List<String> mMapIndexPath;
	/**
	 * Current position in mMapIndexPath; it stays 0 if the clicked entry is not among the listed
	 * files.
	 */
	private int index = 0;

	public WebViewTask(TotalActivity ac, WebViewerFragment fragment) {
		super(ac);
		L.d(TAG, "WebViewTask");
		this.fragment = fragment;
		mMapIndexPath = new ArrayList<String>();
		index = 0;
		File dir = ac.mLastClickedEntry.getParentFile();
		int i = 0;
		// The listing order is kept as-is, with no sorting, so "next" follows the file system's
		// order.
		for (String path : dir.list()) {
			File file = XFile.combine(dir, path);
			// Only matching files advance i, so index counts within the filtered list: for a
			// listing a.txt, b.jpg, c.html with c.html clicked, index becomes 1.
			if (XFile.isImageFile(file) || XFile.isHtmlFile(file)) {
				if (file.getAbsolutePath().equalsIgnoreCase(ac.mLastClickedEntry.getAbsolutePath())) {
					index = i;
				}
				mMapIndexPath.add(file.getAbsolutePath());
				i++;
			}
		}
	}

	public void on_wviewer_bn_cancel() {
		L.d(TAG, "on_wviewer_bn_cancel");
		try {
			FragmentLauncher.launchIO(ac);
		} catch (Throwable t) {
			L.e(TAG, t);
		}
	}

	public void on_wviewer_bn_passlock() {
		L.d(TAG, "on_wviewer_bn_passlock");
		try {
			// Leaves the viewer first, then shows the password dialog on top.
			on_wviewer_bn_cancel();
			ac.mPassLock.showPassDlg();
		} catch (Throwable t) {
			L.e(TAG, t);
		}
	}

	public void on_wviewer_bn_next() {
		L.d(TAG, "on_wviewer_bn_next");
		try {
			// With nothing left to show, the viewer returns to the IO screen instead of loading.
			if (mMapIndexPath.size() == 0) {
				on_wviewer_bn_cancel();
			} else {
				// Wraps from the last file to the first: with 3 files, index 2 becomes 0.
				index = index < mMapIndexPath.size() - 1 ? index + 1 : 0;
				fragment.load();
			}
		} catch (Throwable t) {
			L.e(TAG, t);
		}
	}

	public void on_wviewer_bn_previous() {
		L.d(TAG, "on_wviewer_bn_previous");
		try {
			if (mMapIndexPath.size() == 0) {
				on_wviewer_bn_cancel();
			} else {
				// Wraps from the first file to the last: with 3 files, index 0 becomes 2.
				index = index > 0 ? index - 1 : mMapIndexPath.size() - 1;
				fragment.load();
			}
		} catch (Throwable t) {
			L.e(TAG, t);
		}
	}

	public File on_wviewer_getFile() throws Exception {
		L.d(TAG, "on_wviewer_getFile");
		File tempFile = null;
		try {
			// Written back to the activity so later code sees the file that is actually being
			// shown.
			ac.mLastClickedEntry = new File(mMapIndexPath.get(index));
			L.d(TAG, "file", ac.mLastClickedEntry.getAbsolutePath());
			tempFile = ac.getDecryptedToTempDirFile(ac.mLastClickedEntry);
			L.d(TAG, "tempFile", tempFile.getAbsolutePath());
		} catch (Throwable t) {
			L.e(TAG, t);
		}
		// On any failure the error is only logged and null is returned, so the caller must handle
		// a null file.
		return tempFile;
	}

	public void on_wviewer_bn_delete() {
		L.d(TAG, "on_wviewer_bn_delete");
		try {
			L.d(TAG, "file to delete", mMapIndexPath.get(index));

			String msg = //
			new HtmlFmt(ac).//
					w(ac.getString(R.string.delete)).//
					space().//
					w(ac.getString(R.string.file)).space().qm().//
					y(new File(mMapIndexPath.get(index)).getName()).qm().//
					w("?").//
					value();
			// Nothing is deleted unless the user confirms with OK.
			DlgOkNo.show(ac, msg, new DlgOkNo.IResult() {

				@Override
				public void onBnOkNoClick(boolean isRet) throws Exception {
					if (isRet) {
						L.d(TAG, "onBnOkNoClick", "ok");
						XFile.delete(new File(mMapIndexPath.get(index)));
						// Step back one and then call next, which lands on the file that followed
						// the deleted one: deleting index 1 of [a, b, c] leaves [a, c] with index
						// 0, and next moves to 1 (c). Deleting index 0 sets index to the last
						// slot, and next wraps it to 0. If the list is now empty, next goes back
						// to the IO screen.
						mMapIndexPath.remove(index);
						index = index > 0 ? index - 1 : mMapIndexPath.size() - 1;
						on_wviewer_bn_next();
					}
				}
			});

		} catch (Throwable t) {
			L.e(TAG, t);
		}
	}

	public void on_wviewer_bn_safephoto() {
		L.d(TAG, "on_wviewer_bn_safephoto");
		try {
			File file = new File(mMapIndexPath.get(index));
			// The pro-version check runs before the lite check, so the pro app is used if both are
			// installed; if neither is, a dialog offers the market page instead.
			if (App.getApp(ac).isSafePhotoProInstalled()) {
				new ShareInternalImageFile().shareDecryptedFileToAppByPackageName(ac, file, true, "ru.dalvilix.safephoto");
			} else if (App.getApp(ac).isSafePhotoLiteInstalled()) {
				new ShareInternalImageFile().shareDecryptedFileToAppByPackageName(ac, file, true, "ru.dalvilix.safephotolite");
			} else {
				DlgYesNoW d = new DlgYesNoW(ac);
				d.title("SafePhoto");
				d.icon(R.drawable.ic_launcher_spl_iconf);
				d.message(R.string.safephoto_ads);
				d.okBnName(R.string.see);
				d.ok(new DlgYesNoW.ICallback() {
					@Override
					public void exec() throws Exception {
						App.getApp(ac).goToLink(R.string.help_safephotolite_link_market);
					}
				});
				d.noBnName(R.string.cancel);
				d.show();

			}
		} catch (Throwable t) {
			L.e(TAG, t);
		}
	}

}
