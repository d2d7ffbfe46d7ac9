/*
 * Keeps the same contract as DlgListRadio, but draws the rows with ListRadioAdapter inside a
 * ListView used as the custom view. A row click closes the dialog and reports (true, pos); Cancel
 * reports (false, mSelectedPos). The adapter's click callback reads the dialog field at click
 * time, and show() assigns that field before the dialog is displayed.
 */
package ru.dalvilix.safenote.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import ru.dalvilix.safenote.adapter.ListRadioAdapter;

/**
 * re-implementation of DlgListRadio via ListRadioAdapter
 */

public class DlgListRadio3 {
	private static final String TAG = DlgListRadio3.class.getSimpleName();
	/**
	 * Set just before show(), so row clicks handled by the adapter can dismiss it.
	 */
	private AlertDialog dialog;
	private int mSelectedPos;

	public interface IResult {
		/**
		 * @param isOk
		 *            if true then User clicks "OK" button, otherwise "Cancel"
		 */
		void onBnOkCancel(boolean isOk, int pos) throws Exception;
	}

	public void show(final Activity context, String title, final String[] items, final int selectedPos,
			final IResult listener) {
		// Position reported when Cancel is pressed.
		mSelectedPos = selectedPos;

		ListView listView = new ListView(context);
		ListRadioAdapter adapter = new ListRadioAdapter(context, selectedPos,
				new ListRadioAdapter.Callbacks_ListRadioAdapter() {
					@Override
					public String[] getItems() {
						return items;
					}

					@Override
					public void onItemClick(int pos) {
						try {
							// The dialog is dismissed before the listener runs, so it closes even
							// if the listener throws.
							dialog.dismiss();
							listener.onBnOkCancel(true, pos);
						} catch (Exception e) {
							L.e(TAG, e);
						}
					}
				});
		listView.setAdapter(adapter);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(listView);

		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				try {
					listener.onBnOkCancel(false, mSelectedPos);
				} catch (Exception e) {
					L.e(TAG, e);
				}
				dialogInterface.dismiss();
			}

		});

		builder.setCancelable(true);

		if (!StringUtil.isNullOrEmpty(title)) {
			builder.setTitle(title);
		}

		builder.setCancelable(true);
		dialog = builder.create();
		dialog.show();
	}

}
