/*
 * Shows a single-choice list with selectedPos pre-checked and no OK button. Tapping a row at once
 * reports (true, pos) and closes the dialog. Cancel reports (false, selectedPos), the position
 * first given to show(). Back or an outside tap closes the dialog without any callback.
 */
package ru.dalvilix.safenote.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class DlgListRadio {
	private static final String TAG = DlgListRadio.class.getSimpleName();

	public interface IResult {
		/**
		 * @param isOk
		 *            if true then User clicks "OK" button, otherwise "Cancel"
		 */
		void onBnOkCancel(boolean isOk, int pos) throws Exception;
	}

	public void show(final Activity activity, String title, final String[] items, final int selectedPos,
			final IResult listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setSingleChoiceItems(items, selectedPos, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int pos) {
				try {
					// cancel() sits inside the try. If the listener throws, the dialog stays open
					// with the tapped row checked.
					listener.onBnOkCancel(true, pos);
					dialogInterface.cancel();
				} catch (Exception e) {
					L.e(TAG, e);
				}
			}
		});

		if (!StringUtil.isNullOrEmpty(title)) {
			builder.setTitle(title);
		}

		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				try {
					// Cancel always reports the position first passed in, not any row checked
					// meanwhile.
					listener.onBnOkCancel(false, selectedPos);
				} catch (Exception e) {
					L.e(TAG, e);
				}
				dialogInterface.dismiss();
			}

		});

		builder.setCancelable(true);
		builder.show();
	}

}
