/*
 * Shows a single-line edit dialog prefilled with text. OK passes the EditText itself to the
 * listener, so the caller reads or checks the value there.
 */
package ru.dalvilix.safenote.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

/**
 * One-line text dialog: OK hands the field to the listener, Cancel only closes.
 */
public class DlgEdit {
	private static final String TAG = DlgEdit.class.getSimpleName();

	public interface IResult {
		void on_bn_click(EditText et);
	}

	public void show(Activity activity, String text, final IResult listener) {
		final EditText et = new EditText(activity);
		et.setSingleLine(true);
		et.setText(text);
		// Places the caret after the last character, so typing appends to the prefilled text.
		et.setSelection(et.getText().length());

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(et);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				// A listener exception is logged, and the dialog still closes below.
				try {
					listener.on_bn_click(et);
				} catch (Exception e) {
					L.e(TAG, e);
				}
				dialogInterface.dismiss();
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		// Back or a tap outside the dialog acts like Cancel and never calls the listener.
		builder.setCancelable(true);
		builder.show();
	}
}
