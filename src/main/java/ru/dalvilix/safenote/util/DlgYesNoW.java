/*
 * Builds and shows a modal two-button yes/no dialog. Chained setters record the title, icon,
 * message, cancelability, both button labels and both callbacks, and each setter returns this.
 * Labels and callbacks are stored in fields and read only in show(), which attaches the buttons,
 * creates and shows the dialog and then colours both buttons. Unlike DlgOkCancelSkipW it uses the
 * support-library AlertDialog, and its default labels are the app's own yes and no strings.
 */
package ru.dalvilix.safenote.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;

import ru.dalvilix.safenote.R;

public class DlgYesNoW {
	private static final String TAG = DlgYesNoW.class.getSimpleName();
	private Context context;
	/**
	 * Builder shared by the setters and show(). Title, icon, message and cancelable go to it at
	 * once, while labels and callbacks are applied only in show().
	 */
	private AlertDialog.Builder b;

	public DlgYesNoW(Context context) {
		this.context = context;
		b = new AlertDialog.Builder(context);
		b.setCancelable(false);
	}

	/**
	 * Runs on a button click. Anything it throws is caught and logged by the click handler.
	 */
	public static interface ICallback {
		void exec() throws Exception;
	}

	private ICallback ok;

	public DlgYesNoW ok(ICallback ok) {
		this.ok = ok;
		return this;
	}

	private String okBnName, noBnName;

	private ICallback no;

	public DlgYesNoW no(ICallback no) {
		this.no = no;
		return this;
	}

	public DlgYesNoW title(String title) {
		b.setTitle(title);
		return this;
	}

	public DlgYesNoW title(@StringRes int titleResId) {
		b.setTitle(titleResId);
		return this;
	}

	public DlgYesNoW icon(Drawable icon) {
		b.setIcon(icon);
		return this;
	}

	public DlgYesNoW icon(@DrawableRes int resId) {
		b.setIcon(resId);
		return this;
	}

	public DlgYesNoW message(String message) {
		b.setMessage(message);
		return this;
	}

	public DlgYesNoW message(@StringRes int messageResId) {
		b.setMessage(messageResId);
		return this;
	}

	public DlgYesNoW cancelable(boolean cancelable) {
		b.setCancelable(cancelable);
		return this;
	}

	public DlgYesNoW okBnName(String okBnName) {
		this.okBnName = okBnName;
		return this;
	}

	public DlgYesNoW okBnName(@StringRes int okBnNameResId) {
		// The label is resolved now through the builder's context, so later changes to it have no
		// effect.
		this.okBnName = b.getContext().getString(okBnNameResId);
		return this;
	}

	public DlgYesNoW noBnName(String noBnName) {
		this.noBnName = noBnName;
		return this;
	}

	public DlgYesNoW noBnName(@StringRes int noBnNameResId) {
		this.noBnName = b.getContext().getString(noBnNameResId);
		return this;
	}

	public void show() {
		// A null or empty label falls back to R.string.yes; the no button likewise falls back to
		// R.string.no.
		b.setPositiveButton(
				StringUtil.isNullOrEmpty(okBnName) ? context
						.getString(R.string.yes) : okBnName,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The callback runs before cancel(), and cancel() is skipped if the
						// callback throws; the exception is logged.
						try {
							if (ok != null)
								ok.exec();
							dialog.cancel();
						} catch (Throwable e) {
							L.e(TAG, e);
						}
					}
				});
		b.setNegativeButton(
				StringUtil.isNullOrEmpty(noBnName) ? context
						.getString(R.string.no) : noBnName,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							if (no != null)
								no.exec();
							dialog.cancel();
						} catch (Throwable e) {
							L.e(TAG, e);
						}
					}
				});

		final AlertDialog d = b.create();
		d.show();
		// getButton returns a view only once the dialog has been shown, so the colouring has to
		// follow show().
		d.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
				ThemeUtil.getButtonTextColor(b.getContext()));
		d.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
				ThemeUtil.getButtonTextColor(b.getContext()));
	}
}
