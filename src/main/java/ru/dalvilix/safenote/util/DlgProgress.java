/*
 * Wraps a non-cancelable dialog that holds a progress bar and a text line; the dialog is created
 * in the constructor and shown on demand. Callers drive the bar through setMax, setProgress and
 * the increment methods. cancel() closes the dialog and notifies the listener, while close() only
 * closes it.
 */
package ru.dalvilix.safenote.util;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.dalvilix.safenote.R;

public class DlgProgress {
	private static final String TAG = DlgProgress.class.getSimpleName();
	ProgressBar pb;
	Activity mA;

	public static interface IDlgProgressResult {
		void onBnCancel();
	}

	IDlgProgressResult _l;

	public DlgProgress(Activity activity, IDlgProgressResult l) {
		mA = activity;
		this._l = l;
		view = activity.getLayoutInflater().inflate(R.layout.dlg_progress, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(mA);
		builder.setView(view);
		builder.setCancelable(false);

		pb = (ProgressBar) view.findViewById(R.id.msgbox_progress_pb);
		pb.setProgress(0);
		d = builder.create();
	}

	private View view;

	public void setText(String text) {
		TextView tv_text = (TextView) view
				.findViewById(R.id.msgbox_progress_tv_content);
		tv_text.setText(text);
	}

	public void setMax(int max) {
		pb.setMax(max);
	}

	public void setProgress(int n) {
		pb.setProgress(n);
	}

	public void incrementProgress(int n) {
		pb.setProgress(pb.getProgress() + 1);
	}

	private AlertDialog d;
	
	public void cancel() {
		d.cancel();
		// The listener is notified after the dialog is cancelled, so it runs with the dialog
		// already closing.
		_l.onBnCancel();
	}

	public void close() {
		d.cancel();
	}

	// Steps the bar forward, wrapping back to 1 once the maximum is reached
	public void increment() {
		// With max 100, progress 98 becomes 99. From 99, adding one reaches the max, so the bar
		// drops back to 1.
		int i = pb.getProgress() + 1;
		if (i >= pb.getMax())
			pb.setProgress(1);
		else
			pb.setProgress(i);
	}

	public void show() {
		// Guards against a second show() while the dialog is already up.
		if (d != null && !d.isShowing())
			d.show();
	}
}
