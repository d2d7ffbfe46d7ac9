package ru.dalvilix.safenote.util;

import android.app.Activity;

import java.io.File;

/**
 * Folder chooser that shows itself at once. The browsing is DlgChooseDirInside's; this passes the
 * chosen folder on as a path. An empty or missing start folder starts at external storage.
 */
public class DlgChooseDir {

	public interface IResult {
		void onDirSelected(String dir);
	}

	public DlgChooseDir(Activity activity, final IResult result, String startDir, String root, String title) {
		DlgChooseDirInside d = new DlgChooseDirInside(activity, new DlgChooseDirInside.IResult() {
			@Override
			public void onDirSelected(File dir) {
				// The chosen folder is handed on as an absolute path.
				result.onDirSelected(dir.getAbsolutePath());
			}
		});
		d.setRoot(root);
		// An empty title keeps the layout's own one.
		if (!StringUtil.isNullOrEmpty(title))
			d.setTitle(title);
		// A start path that is not an existing directory is ignored, so the chooser's own default
		// start applies.
		if (!StringUtil.isNullOrEmpty(startDir) && XDir.isDirectory(new File(startDir)))
			d.setStartDir(new File(startDir));
		d.show();
	}
}
