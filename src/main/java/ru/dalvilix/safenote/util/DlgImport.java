/*
 * Collects import settings in a custom-view dialog: a source path, whether that source is
 * encrypted, and its key. Export has a similar dialog, but here a radio button picks either a
 * folder or a file chooser. The OK button is also rewired after show(), so an empty path keeps the
 * dialog open with a notice instead of reporting OK. show() must run before any getter, setter or
 * close(), because they read the inflated view and dialog. The key controls appear only while the
 * encrypted box is checked. Each path choice is saved to prefs as the last import directory.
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
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;

import ru.dalvilix.safenote.App;
import ru.dalvilix.safenote.R;

public class DlgImport implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private static final String TAG = DlgImport.class.getSimpleName();
	private Activity mA;
	private AlertDialog mD;
	private View view;
	private IDlgImport mL;
	/**
	 * Input type the key field had before "show key" was checked, restored when that box is
	 * unchecked. It stays zero until the first check.
	 */
	int mInputTypePassword;

	public interface IDlgImport {
		/**
		 * @param isOk
		 *            if true then User clicks "OK" button, otherwise "Cancel"
		 */
		void onBnOkCancelClick(boolean isOk) throws Exception;
	}

	public DlgImport() {
	}

	/** Source path of import */
	public String getSrcPath() {
		// Requires show() to have run; view is null until then.
		return ((TextView) view.findViewById(R.id.dlg_import_et_path)).getText().toString();
	}

	/** Set source path of import */
	public void setSrcPath(String path) {
		((TextView) view.findViewById(R.id.dlg_import_et_path)).setText(path);
	}

	/** Secret key for source import */
	public String getSrcSecretKey() {
		return ((EditText) view.findViewById(R.id.dlg_import_skey)).getText().toString();
	}

	/** Set secret key for source import */
	public void setSrcSecretKey(String skey) {
		((EditText) view.findViewById(R.id.dlg_import_skey)).setText(skey);
	}

	/** Return true if source import archive encrypted */
	public boolean getIsSrcEncrypted() {
		return ((CheckBox) view.findViewById(R.id.dlg_import_cb_encrypt)).isChecked();
	}

	public void close() {
		mD.cancel();
	}

	public void show(Activity activity, IDlgImport listener) {
		mA = activity;
		mL = listener;

		LayoutInflater li = activity.getLayoutInflater();
		view = li.inflate(R.layout.dlg_import, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(mA);
		builder.setView(view);
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				try {
					mL.onBnOkCancelClick(false);
				} catch (Exception e) {
					L.e(TAG, e);
				}
				// The dialog is dismissed even if the listener throws, since the exception is
				// caught above.
				dialogInterface.dismiss();
			}
		});
		// OK gets its click listener after show(), in place of the builder's, which would close the
		// dialog on every click.
		builder.setPositiveButton(android.R.string.ok, null);

		builder.setCancelable(true);
		mD = builder.create();

		view.findViewById(R.id.dlg_import_bn_path_change).setOnClickListener(this);
		view.findViewById(R.id.dlg_import_bn_path_set_default).setOnClickListener(this);
		view.findViewById(R.id.dlg_import_bn_skey_change).setOnClickListener(this);
		((CheckBox) view.findViewById(R.id.dlg_import_cb_encrypt)).setOnCheckedChangeListener(this);
		((CheckBox) view.findViewById(R.id.dlg_import_cb_skey_show)).setOnCheckedChangeListener(this);

		// Both fields are read-only to the user. Their text is set only by the buttons handled in
		// onClick.
		view.findViewById(R.id.dlg_import_skey).setEnabled(false);
		view.findViewById(R.id.dlg_import_et_path).setEnabled(false);
		toggleSKey(false);

		mD.show();
		// Dialog buttons exist only after show(), so this must follow mD.show(). The new id lets
		// onClick route OK clicks to the dlg_import_ok branch.
		View ok = mD.getButton(AlertDialog.BUTTON_POSITIVE);
		ok.setId(R.id.dlg_import_ok);
		ok.setOnClickListener(this);
	}

	private void toggleSKey(boolean on) {
		final int v = (on) ? View.VISIBLE : View.GONE;
		view.findViewById(R.id.dlg_import_skey_label).setVisibility(v);
		view.findViewById(R.id.dlg_import_skey).setVisibility(v);
		view.findViewById(R.id.dlg_import_cb_skey_show).setVisibility(v);
		view.findViewById(R.id.dlg_import_bn_skey_change).setVisibility(v);
	}

	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.dlg_import_bn_path_change) {
				String startDir = getSrcPath();
				// When the folder radio is checked, a directory chooser opens; otherwise a file
				// chooser does. A picked file saves its parent as the last directory. For example,
				// /sdcard/backup/notes.zip stores /sdcard/backup.
				if (((RadioButton) view.findViewById(R.id.dlg_import_tv_folder)).isChecked()) {
					new DlgChooseDir(mA, new DlgChooseDir.IResult() {
						@Override
						public void onDirSelected(String dir) {
							setSrcPath(dir);
							App.getApp(mA).getPrefs().set_import_last_dir(dir);
						}
					}, startDir, null, "");
				} else {
					new DlgChooseFile(mA, startDir, new DlgChooseFile.IResult() {
						@Override
						public void onChooseFile(File selectedFile) {
							setSrcPath(selectedFile.getAbsolutePath());
							App.getApp(mA).getPrefs()
									.set_import_last_dir(selectedFile.getParentFile().getAbsolutePath());
						}
					}).show();
				}
			}

			if (v.getId() == R.id.dlg_import_bn_path_set_default) {
				String path = XIO.getExternalStorageDirectory().getAbsolutePath();
				setSrcPath(path);
				App.getApp(mA).getPrefs().set_import_last_dir(path);
			} else if (v.getId() == R.id.dlg_import_bn_skey_change) {
				new DlgEdit().show(mA, getSrcSecretKey(), new DlgEdit.IResult() {
					@Override
					public void on_bn_click(EditText et) {
						try {
							setSrcSecretKey(et.getText().toString());
						} catch (Exception e) {
							L.e(TAG, e);
						}
					}
				});
			} else if (v.getId() == R.id.dlg_import_ok) {
				// With an empty path, a notice is shown and the listener is not called. The dialog
				// stays open.
				if (StringUtil.isNullOrEmpty(getSrcPath())) {
					DlgOk.show(mA, mA.getString(R.string.nothing_selected));
					return;
				}
				// If the listener throws, close() is skipped and the exception is logged, so the
				// dialog stays open.
				mL.onBnOkCancelClick(true);
				close();
			} else if (v.getId() == R.id.dlg_import_cancel) {
				mL.onBnOkCancelClick(false);
				close();
			}
		} catch (Exception e) {
			L.e(TAG, e);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		try {
			if (v.getId() == R.id.dlg_import_cb_encrypt) {
				toggleSKey(isChecked);
			} else if (v.getId() == R.id.dlg_import_cb_skey_show) {
				EditText et = (EditText) view.findViewById(R.id.dlg_import_skey);
				if (v.isChecked()) {
					// Stores the masked input type before switching to plain text, so unchecking
					// restores it.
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
