/*
 * Builds and shows a modal three-way confirmation dialog. Chained setters record a title, icon,
 * message, cancelability, button labels and OK, Cancel and Skip callbacks, and each setter returns
 * the same instance. Nothing appears until show(), which reads the stored labels and callbacks,
 * attaches buttons to the shared AlertDialog.Builder, creates and displays the dialog and then
 * recolours its buttons. Labels and callbacks are read only in show(), so every setter has to be
 * called before it.
 */
package ru.dalvilix.safenote.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import ru.dalvilix.safenote.R;

public class DlgOkCancelSkipW {
	private static final String TAG = DlgOkCancelSkipW.class.getSimpleName();
	private Context context;
	/**
	 * Builder shared by the setters and show(). Title, icon, message and cancelable go straight to
	 * it, while labels and callbacks wait in fields until show().
	 */
	private AlertDialog.Builder b;

	public DlgOkCancelSkipW(Context context) {
		this.context = context;
		b = new AlertDialog.Builder(context);
		// Back and outside taps do not close the dialog unless cancelable(true) is called
		// afterwards.
		b.setCancelable(false);
	}

	/**
	 * Callback run on a button click. It may throw, and the click handler catches and logs
	 * anything it throws.
	 */
	public static interface ICallback {
		void exec() throws Exception;
	}

	private ICallback ok;

	public DlgOkCancelSkipW ok(ICallback ok) {
		this.ok = ok;
		return this;
	}

	private String okBnName, cancelBnName;
	private String skipBnName;

	private ICallback skipBn;

	public DlgOkCancelSkipW skip(ICallback skip) {
		this.skipBn = skip;
		return this;
	}

	private ICallback no;

	public DlgOkCancelSkipW cancel(ICallback no) {
		this.no = no;
		return this;
	}

	public DlgOkCancelSkipW title(String title) {
		b.setTitle(title);
		return this;
	}

	public DlgOkCancelSkipW title(@StringRes int titleResId) {
		b.setTitle(titleResId);
		return this;
	}

	public DlgOkCancelSkipW icon(Drawable icon) {
		b.setIcon(icon);
		return this;
	}

	public DlgOkCancelSkipW icon(@DrawableRes int resId) {
		b.setIcon(resId);
		return this;
	}

	public DlgOkCancelSkipW message(String message) {
		b.setMessage(message);
		return this;
	}

	public DlgOkCancelSkipW message(@StringRes int messageResId) {
		b.setMessage(messageResId);
		return this;
	}

	public DlgOkCancelSkipW cancelable(boolean cancelable) {
		b.setCancelable(cancelable);
		return this;
	}

	public DlgOkCancelSkipW okBnName(String okBnName) {
		this.okBnName = okBnName;
		return this;
	}

	public DlgOkCancelSkipW okBnName(@StringRes int okBnNameResId) {
		// The label is resolved at once through the builder's context, so the stored value is
		// plain text, just as with the String overload.
		this.okBnName = b.getContext().getString(okBnNameResId);
		return this;
	}

	public DlgOkCancelSkipW cancelBnName(String cancelBnName) {
		this.cancelBnName = cancelBnName;
		return this;
	}

	public DlgOkCancelSkipW cancelBnName(@StringRes int cancelBnNameResId) {
		this.cancelBnName = b.getContext().getString(cancelBnNameResId);
		return this;
	}

	public DlgOkCancelSkipW skipBnName(String skipBnName) {
		this.skipBnName = skipBnName;
		return this;
	}

	public DlgOkCancelSkipW skipBnName(@StringRes int skipBnNameResId) {
		this.skipBnName = b.getContext().getString(skipBnNameResId);
		return this;
	}

	public void show() {
		// A null or empty label falls back to the platform's OK text.
		b.setPositiveButton(
				StringUtil.isNullOrEmpty(okBnName) ? context
						.getString(android.R.string.ok) : okBnName,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The callback runs first, and cancel() is reached only if it returns
						// normally. Anything thrown is logged and never passed on to the click
						// dispatch.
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
				StringUtil.isNullOrEmpty(cancelBnName) ? context
						.getString(android.R.string.cancel) : cancelBnName,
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

		// Skip is offered when there is a callback or a label. With only a label, a click runs
		// nothing and just cancels. With only a callback, the label comes from R.string.skip.
		if (skipBn != null || !StringUtil.isNullOrEmpty(skipBnName))
			b.setNeutralButton(
					StringUtil.isNullOrEmpty(skipBnName) ? context
							.getString(R.string.skip) : skipBnName,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								if (skipBn != null)
									skipBn.exec();
								dialog.cancel();
							} catch (Throwable e) {
								L.e(TAG, e);
							}
						}
					});

		final AlertDialog d = b.create();
		// Buttons exist only once the dialog is shown, so the recolouring has to come after
		// show().
		d.show();
		d.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
				ThemeUtil.getButtonTextColor(b.getContext()));
		d.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
				ThemeUtil.getButtonTextColor(b.getContext()));
		if (skipBn != null)
			d.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(
					ThemeUtil.getButtonTextColor(b.getContext()));
	}
}
