/*
 * Edits self-destruct settings in a dialog: an enable flag, a warning flag, a maximum number of
 * guesses and how many guesses remain before a warning. The two counts are held only as the text
 * of their TextViews, so each getter parses that text and each setter writes the number back as
 * text. Tapping a count's button opens a DlgList of preset values, and the chosen value is written
 * straight into that TextView. OK and Cancel both report to the listener and then dismiss the
 * dialog.
 */
package ru.dalvilix.safenote.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import ru.dalvilix.safenote.R;

/**
 * The class serves as its own click listener for the two count buttons.
 */
public class DlgSelfDestruct implements View.OnClickListener {

	public static interface IResult {
		void onBnOkCancelClick(boolean isOk);
	}

	private static final String TAG = DlgSelfDestruct.class.getSimpleName();
	private View view;
	private Activity context;
	private AlertDialog mD;
	private IResult mL;

	public void setTitle(String s) {
		((TextView) view.findViewById(R.id.dlg_self_destruct_title)).setText(s);
	}

	public boolean get_self_destruct_enable() {
		return ((CheckBox) view.findViewById(R.id.dlg_self_destruct_enable))
				.isChecked();
	}

	public void set_self_destruct_enable(boolean checked) {
		((CheckBox) view.findViewById(R.id.dlg_self_destruct_enable))
				.setChecked(checked);
	}

	public boolean get_warn_show() {
		return ((CheckBox) view
				.findViewById(R.id.dlg_self_destruct_warn_show)).isChecked();
	}

	public void set_warn_show(boolean checked) {
		((CheckBox) view.findViewById(R.id.dlg_self_destruct_warn_show))
				.setChecked(checked);
	}

	/**
	 * Parses the displayed text, so text that is not a whole number makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	public int get_max_guess() {
		String s = ((TextView) view
				.findViewById(R.id.dlg_self_destruct_tv_max_guess)).getText()
				.toString();
		return Integer.valueOf(s);
	}

	/**
	 * Writes the value through toString, so a null argument throws NullPointerException.
	 */
	public void set_max_guess(Integer n) {
		((TextView) view.findViewById(R.id.dlg_self_destruct_tv_max_guess))
				.setText(n.toString());
	}

	public int get_n_guess_before_warn() {
		String s = ((TextView) view
				.findViewById(R.id.dlg_self_destruct_tv_n_guess_left_warn))
				.getText().toString();
		return Integer.valueOf(s);
	}

	public void set_n_guess_before_warn(Integer n) {
		((TextView) view
				.findViewById(R.id.dlg_self_destruct_tv_n_guess_left_warn))
				.setText(n.toString());
	}

	public void close() {
		mD.cancel();
	}

	public DlgSelfDestruct(Activity activity, IResult listener) {
		this.context = activity;
		mL = listener;
		// Get the layout inflater
		LayoutInflater inflater = activity.getLayoutInflater();
		view = inflater.inflate(R.layout.dlg_self_destruct, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// The listener hears the choice before dismiss() runs.
						mL.onBnOkCancelClick(false);
						dialogInterface.dismiss();
					}
				});
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						mL.onBnOkCancelClick(true);
						dialogInterface.dismiss();
					}
				});
		// Back or an outside tap closes this dialog without running either button handler, so in
		// that case the listener is not called.
		builder.setCancelable(true);
		mD = builder.create();
		view.findViewById(R.id.dlg_self_destruct_bn_max_guess)
				.setOnClickListener(this);
		view.findViewById(R.id.dlg_self_destruct_bn_n_guess_left_warn)
				.setOnClickListener(this);
	}

	public void show() {
		mD.show();
	}

	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.dlg_self_destruct_bn_max_guess) {
				// Preset maxima from 10 to 1000. The chosen position indexes back into this array,
				// so picking position 9 stores 100.
				final String[] items = new String[] { "10", "20", "30", "40",
						"50", "60", "70", "80", "90", "100", "200", "300",
						"400", "500", "1000" };
				DlgList.show(context, "", items, new DlgList.IResult() {
					@Override
					public void onItemClick(int pos) {
						set_max_guess(Integer.valueOf(items[pos]));
					}

					@Override
					public void onBnCancel() {
					}
				});
			} else if (v.getId() == R.id.dlg_self_destruct_bn_n_guess_left_warn) {
				// This list starts at 3 rather than 10 but is otherwise handled the same way as
				// the maximum list.
				final String[] items = new String[] { "3", "10", "20", "30",
						"40", "50", "60", "70", "80", "90", "100", "200",
						"300", "400", "500", "1000" };
				DlgList.show(context, "", items, new DlgList.IResult() {
					@Override
					public void onItemClick(int pos) {
						set_n_guess_before_warn(Integer.valueOf(items[pos]));
					}

					@Override
					public void onBnCancel() {
					}
				});
			}
		} catch (Exception e) {
			L.e(TAG, e);
		}
	}
}
