/*
 * Shows single-button message dialogs. The plain-text variant with a listener builds its own
 * non-cancelable dialog. The other variants hand their work to DlgOkNo, with a null listener where
 * none is given.
 */
package ru.dalvilix.safenote.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import ru.dalvilix.safenote.R;

public class DlgOk {
	private static final String TAG = DlgOk.class.getSimpleName();

	public static void showPlainText(Activity activity, String msg) {
		DlgOkNo.showPlainText(activity, msg, null);
	}

	/**
	 * @param listener
	 *            if not null - called with true when Ok is clicked
	 */
	public static void showPlainText(Activity activity, final String msg, final DlgOkNo.IResult listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setMessage(msg);
		// Not cancelable, so only OK closes this dialog.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try {
					// Catches Throwable. If the listener throws, cancel() below is skipped and the
					// dialog stays open.
					if (listener != null)
						listener.onBnOkNoClick(true);
					dialog.cancel();
				} catch (Throwable e) {
					L.e(TAG, e);
				}
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	public static void show(Activity activity, String htmlMsg) {
		DlgOkNo.show(activity, htmlMsg, null);
	}

	/**
	 * Show dialog with html message
	 */
	public static void show(Activity activity, String htmlMsg, final DlgOkNo.IResult listener) {
		DlgOkNo.show(activity, htmlMsg, listener);
	}
}
