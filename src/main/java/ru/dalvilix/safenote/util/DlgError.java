/*
 * Shows a modal error message with two buttons. Close simply dismisses it. The other button builds
 * a subject line from the app name, version code, device name, OS release and SDK level, and
 * passes that subject and the message to XShare.email. Because the dialog is not cancelable, only
 * these two buttons close it.
 */
package ru.dalvilix.safenote.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;

import ru.dalvilix.safenote.App;
import ru.dalvilix.safenote.R;
import ru.dalvilix.safenote.util.share.XShare;

public class DlgError {
	private static final String TAG = DlgError.class.getSimpleName();

	public static void show(final Activity activity, final String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(msg);
		builder.setCancelable(false);

		builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.send_to_developer, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try {
					// Reading package info can throw. Any failure here or in XShare.email is only
					// logged, and the dialog still closes below. The subject has the shape "name -
					// versionCode - device - release - sdk".
					String s = activity.getString(R.string.app_name) + " - "
							+ String.valueOf(activity.getPackageManager().getPackageInfo(activity.getPackageName(),
									0).versionCode)
							+ " - " + App.getApp(activity).getDeviceName() + " - " + Build.VERSION.RELEASE
							+ " - " + Build.VERSION.SDK_INT;

					XShare.email(activity, new String[] { "developer@mail.example" }, s, msg);
				} catch (Exception e) {
					L.d(TAG, e.getMessage());
				}
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

}
