/*
 * Collects export settings in a custom-view dialog: a target directory, an encrypt flag and a
 * secret key. show() must run first, because it inflates the view that every getter and setter
 * reads. Callers read the values inside onBnOkCancelClick, which runs before close() cancels the
 * dialog. The key controls appear only while the encrypt box is checked. The path and key fields
 * are disabled, so they change only through the directory chooser, the default-path button or a
 * DlgEdit editor. Each path choice is also saved to prefs as the last export directory.
 */
package ru.dalvilix.safenote.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import ru.dalvilix.safenote.App;
import ru.dalvilix.safenote.R;

public class DlgExport implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private static final String TAG = DlgExport.class.getSimpleName();
	private Activity mA;
	private AlertDialog mD;
	private View view;
	private IDlgExport mL;
	/**
	 * Input type the key field had before "show key" was checked, restored when that box is
	 * unchecked. It stays zero until the first check.
	 */
	int mInputTypePassword;

	public interface IDlgExport {
		/**
		 * @param isOk
		 *            if true then User clicks "OK" button, otherwise "Cancel"
		 */
		void onBnOkCancelClick(boolean isOk);
	}

	public DlgExport() {
	}

	/** Path of export */
	public String getPath() {
		// Requires show() to have run; before that, view is null and this throws.
		return ((TextView) view.findViewById(R.id.dlg_export_et_path)).getText().toString();
	}

	/** Set path of export */
	public void setPath(String path) {
		((TextView) view.findViewById(R.id.dlg_export_et_path)).setText(path);
	}

	/** Secret key for export */
	public String getSecretKey() {
		return ((EditText) view.findViewById(R.id.dlg_export_secret_key)).getText().toString();
	}

	/** Set secret key for export */
	public void setSecretKey(String skey) {
		((EditText) view.findViewById(R.id.dlg_export_secret_key)).setText(skey);
	}

	/** Return true if export archive will be encrypted */
	public boolean getIsEncrypt() {
		return ((CheckBox) view.findViewById(R.id.dlg_export_cb_encrypt)).isChecked();
	}

	/**
	 * Requires show() to have run, since mD is only created there.
	 */
	public void close() {
		mD.cancel();
	}

	public void show(Activity activity, IDlgExport listener) {
		mA = activity;
		mL = listener;

		LayoutInflater li = activity.getLayoutInflater();
		view = li.inflate(R.layout.dlg_export, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(mA);
		builder.setView(view);

		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				// Listener exceptions are logged, so close() below still runs whatever the
				// listener does.
				try {
					mL.onBnOkCancelClick(false);
				} catch (Exception e) {
					L.e(TAG, e);
				}
				close();
			}
		});
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				try {
					mL.onBnOkCancelClick(true);
				} catch (Exception e) {
					L.e(TAG, e);
				}
				close();
			}
		});

		builder.setCancelable(true);
		mD = builder.create();

		view.findViewById(R.id.dlg_export_bn_path_change).setOnClickListener(this);
		view.findViewById(R.id.dlg_export_bn_path_set_default).setOnClickListener(this);
		view.findViewById(R.id.dlg_export_bn_skey_change).setOnClickListener(this);
		((CheckBox) view.findViewById(R.id.dlg_export_cb_encrypt)).setOnCheckedChangeListener(this);
		((CheckBox) view.findViewById(R.id.dlg_export_cb_secret_key_show)).setOnCheckedChangeListener(this);

		// Both fields are read-only to the user. Their text is set only by the buttons handled in
		// onClick.
		view.findViewById(R.id.dlg_export_secret_key).setEnabled(false);
		view.findViewById(R.id.dlg_export_et_path).setEnabled(false);
		// The key controls start hidden. onCheckedChanged shows them once encrypt is checked.
		toggleSKey(false);

		mD.show();
	}

	/**
	 * Shows or hides the label, field, show-key box and change button as one group. GONE also
	 * frees their layout space.
	 */
	private void toggleSKey(boolean on) {
		final int v = (on) ? View.VISIBLE : View.GONE;
		view.findViewById(R.id.dlg_export_secret_key_label).setVisibility(v);
		view.findViewById(R.id.dlg_export_secret_key).setVisibility(v);
		view.findViewById(R.id.dlg_export_cb_secret_key_show).setVisibility(v);
		view.findViewById(R.id.dlg_export_bn_skey_change).setVisibility(v);
	}

	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.dlg_export_bn_path_change) {
				// The chooser opens at the current path, or at the external storage root when the
				// field is empty.
				String lastDir = getPath();
				if (StringUtil.isNullOrEmpty(lastDir)) {
					lastDir = XIO.getExternalStorageDirectory().getAbsolutePath();
				}

				new DlgChooseDir(mA, new DlgChooseDir.IResult() {
					@Override
					public void onDirSelected(String dir) {
						setPath(dir);
						App.getApp(mA).getPrefs().set_export_last_dir(dir);
					}
				}, lastDir, null, "");
			}

			if (v.getId() == R.id.dlg_export_bn_path_set_default) {
				String path = XIO.getExternalStorageDirectory().getAbsolutePath();
				setPath(path);
				App.getApp(mA).getPrefs().set_export_last_dir(path);
			} else if (v.getId() == R.id.dlg_export_bn_skey_change) {
				// The editor opens with the current key, and its result replaces the key field's
				// text.
				new DlgEdit().show(mA, getSecretKey(), new DlgEdit.IResult() {
					@Override
					public void on_bn_click(EditText et) {
						try {
							setSecretKey(et.getText().toString());
						} catch (Exception e) {
							L.e(TAG, e);
						}
					}
				});
			}
		} catch (Exception e) {
			L.e(TAG, e);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		try {
			if (v.getId() == R.id.dlg_export_cb_encrypt) {
				toggleSKey(isChecked);
			} else if (v.getId() == R.id.dlg_export_cb_secret_key_show) {
				EditText et = (EditText) view.findViewById(R.id.dlg_export_secret_key);
				if (v.isChecked()) {
					// Stores the current, masked input type before switching to plain text, so
					// that unchecking restores the same masking.
					mInputTypePassword = et.getInputType();
					et.setInputType(InputType.TYPE_CLASS_TEXT);
				} else {
					et.setInputType(mInputTypePassword);
				}
			}
		} catch (Exception e) {
			L.e(TAG, e);
		}

	}

}
