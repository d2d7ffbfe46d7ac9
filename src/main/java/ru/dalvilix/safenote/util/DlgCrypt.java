/*
 * Runs a dialog that shows plain text, encrypted text and a secret key, and hands its button
 * presses back to the caller. show inflates the layout, fills the three fields, routes the option
 * buttons, the key visibility box and the share area to onClick, and displays a cancelable
 * AlertDialog. The getters and setters read and write that same inflated view, so they work only
 * after show. The caller's IResult receives the option and Close events and may call close itself.
 */
package ru.dalvilix.safenote.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import ru.dalvilix.safenote.App;
import ru.dalvilix.safenote.R;
import ru.dalvilix.safenote.util.share.XShare;

public class DlgCrypt implements View.OnClickListener {
	private Activity mA;
	private IResult mL;
	private AlertDialog mD;
	private View view;
	private static final String TAG = DlgCrypt.class.getSimpleName();
	private int mInputTypePassword;

	public interface IResult {
		void onBnPlainTextOptionsClick();

		void onBnEncryptedTextOptionsClick();

		void onBnCloseClick();
	}

	/**
	 * Reads the live field, so it returns whatever the user has typed since show.
	 */
	public String getPlainText() {
		return ((EditText) view.findViewById(R.id.dlg_crypt_plain_text_et))
				.getText().toString();
	}

	public void setPlainText(String plainText) {
		((EditText) view.findViewById(R.id.dlg_crypt_plain_text_et))
				.setText(plainText);
	}

	public String getSecretKey() {
		return ((EditText) view.findViewById(R.id.dlg_crypt_secret_key))
				.getText().toString();
	}

	public void setEncryptedText(String encryptedText) {
		((EditText) view.findViewById(R.id.dlg_crypt_encrypted_text))
				.setText(encryptedText);
	}

	/**
	 * Read through TextView, which covers the EditText filled by setEncryptedText.
	 */
	public String getEncryptedText() {
		return ((TextView) view.findViewById(R.id.dlg_crypt_encrypted_text))
				.getText().toString();
	}

	public void close() {
		mD.cancel();
	}

	public void show(Activity activity, String plainText,
			String encryptedText, String secretKey, IResult result) {
		mA = activity;
		mL = result;
		view = mA.getLayoutInflater().inflate(R.layout.dlg_crypt, null);
		final AlertDialog.Builder builder = new AlertDialog.Builder(mA);
		builder.setView(view);
		builder.setNegativeButton(R.string.close,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						try {
							// A failing callback is logged so that close still runs and the dialog
							// goes away.
							mL.onBnCloseClick();
						} catch (Exception e) {
							L.e(TAG, e);
						}
						close();
					}
				});
		((EditText) view.findViewById(R.id.dlg_crypt_plain_text_et))
				.setText(plainText);
		((EditText) view.findViewById(R.id.dlg_crypt_encrypted_text))
				.setText(encryptedText);
		((EditText) view.findViewById(R.id.dlg_crypt_secret_key))
				.setText(secretKey);
		view.findViewById(R.id.dlg_crypt_plain_text_options)
				.setOnClickListener(this);
		view.findViewById(R.id.dlg_crypt_encrypted_text_options)
				.setOnClickListener(this);
		view.findViewById(R.id.dlg_crypt_secret_key_show).setOnClickListener(
				this);
		view.findViewById(R.id.dlg_crypt_safemessage_container)
				.setOnClickListener(this);
		builder.setCancelable(true);
		mD = builder.create();
		mD.show();
	}

	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.dlg_crypt_plain_text_options) {
				mL.onBnPlainTextOptionsClick();
			} else if (v.getId() == R.id.dlg_crypt_encrypted_text_options) {
				mL.onBnEncryptedTextOptionsClick();
			} else if (v.getId() == R.id.dlg_crypt_secret_key_show) {
				// Checking the box saves the key field's current input type and switches it to
				// plain text so the key is readable. Unchecking restores the saved type, so the
				// saved value only has meaning after a check.
				if (((CheckBox) view.findViewById(R.id.dlg_crypt_secret_key_show))
						.isChecked()) {
					EditText et = (EditText) view
							.findViewById(R.id.dlg_crypt_secret_key);
					mInputTypePassword = et.getInputType();
					et.setInputType(InputType.TYPE_CLASS_TEXT);
				} else {
					((EditText) view.findViewById(R.id.dlg_crypt_secret_key))
							.setInputType(mInputTypePassword);
				}
			} else if (v.getId() == R.id.dlg_crypt_safemessage_container) {
				// Shares the plain text to the first of two external packages that the app reports
				// as installed, trying the first package name before the second. If neither is
				// installed, a prompt offers to open a store link taken from resources.
				final Activity ac = mA;
				String et = getPlainText();
				if (App.getApp(ac).isSafeMessageProInstalled())
					XShare.shareTextToPackage(ac, et, "ru.dalvilix.safemessage");
				else if (App.getApp(ac).isSafeMessageLiteInstalled())
					XShare.shareTextToPackage(ac, et, "ru.dalvilix.safemessagelite");
				else {
					DlgYesNoW d = new DlgYesNoW(ac);
					d.title("SafeMessage");
					d.icon(R.drawable.ic_launcher_sml_iconf);
					d.message(R.string.safemessage_ads);
					d.okBnName(R.string.see);
					d.ok(new DlgYesNoW.ICallback() {
						@Override
						public void exec() throws Exception {
							App.getApp(ac)
									.goToLink(
											R.string.help_safemessagelite_link_market);
						}
					});
					d.noBnName(R.string.cancel);
					d.show();
				}
			}
		} catch (Exception e) {
			L.e(TAG, e);
		}
	}
}
