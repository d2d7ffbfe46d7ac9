/*
 * Shows a non-cancelable message with an OK button and, when a listener is given, a No button, and
 * reports the choice to that listener as a boolean. The two entry points differ only in the
 * message: showPlainText sets it verbatim, while show parses it as HTML first.
 */
package ru.dalvilix.safenote.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;

import ru.dalvilix.safenote.R;

public class DlgOkNo {
	private static final String TAG = DlgOkNo.class.getSimpleName();

	/**
	 * Receives true for OK and false for No. Anything it throws is caught and logged by the click
	 * handler.
	 */
	public static interface IResult {
		void onBnOkNoClick(boolean ok) throws Exception;
	}

	public static void showPlainText(final Activity activity, final String msg,
			final IResult listener) {
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setMessage(msg);
		b.setCancelable(false);
		// R.string.ok is the app's own resource, not the platform OK text used by the other
		// dialogs.
		b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					if (listener != null)
						listener.onBnOkNoClick(true);
					dialog.cancel();
				} catch (Throwable e) {
					L.e(TAG, e);
				}
			}
		});
		// Without a listener there is nothing to report a No to, so the dialog offers OK alone.
		if (listener != null)
			b.setNegativeButton(R.string.no,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								listener.onBnOkNoClick(false);
								dialog.cancel();
							} catch (Throwable e) {
								L.e(TAG, e);
							}
						}
					});

		final AlertDialog alertDialog = b.create();
		alertDialog.show();
	}

	public static void show(final Activity activity, final String htmlMsg,
			final IResult listener) {
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		// Html.fromHtml turns markup such as <b> into styled text before it is shown.
		b.setMessage(Html.fromHtml(htmlMsg));
		b.setCancelable(false);
		b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					if (listener != null)
						listener.onBnOkNoClick(true);
					dialog.cancel();
				} catch (Throwable e) {
					L.e(TAG, e);
				}
			}
		});
		if (listener != null)
			b.setNegativeButton(R.string.no,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								listener.onBnOkNoClick(false);
								dialog.cancel();
							} catch (Throwable e) {
								L.e(TAG, e);
							}
						}
					});

		final AlertDialog alertDialog = b.create();
		alertDialog.show();
	}
}
