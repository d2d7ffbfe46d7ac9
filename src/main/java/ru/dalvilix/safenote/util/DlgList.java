/*
 * Shows a plain list of items with an optional title. Tapping an item reports its index and closes
 * the dialog; Cancel calls onBnCancel. Closing with back or an outside tap calls neither callback,
 * because no cancel listener is set.
 */
package ru.dalvilix.safenote.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class DlgList {
	private static final String TAG = DlgList.class.getSimpleName();

	public interface IResult {
		void onItemClick(int pos);

		void onBnCancel();
	}

	public static void show(final Activity activity, String title, final String[] items, final IResult listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// which is the index into items; tapping the third item passes 2. The dialog closes even
		// if the listener throws.
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				try {
					listener.onItemClick(which);
				} catch (Exception e) {
					L.e(TAG, e);
				}
				dialogInterface.cancel();
			}
		});

		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int id) {
				try {
					listener.onBnCancel();
				} catch (Exception e) {
					L.e(TAG, e);
				}
				dialogInterface.dismiss();
			}
		});

		// A null or empty title leaves the dialog untitled.
		if (!StringUtil.isNullOrEmpty(title)) {
			builder.setTitle(title);
		}

		builder.setCancelable(true);
		builder.show();
	}

}
