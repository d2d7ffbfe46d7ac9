/*
 * Shows a short or long toast through the application context instead of the context passed in.
 */
package ru.dalvilix.safenote.util;

import android.content.Context;
import android.widget.Toast;

public class DlgToast {
	public static void showLong(Context ctx, String msg) {
		Toast.makeText(ctx.getApplicationContext(), msg, Toast.LENGTH_LONG)
				.show();
	}

	public static void showShort(Context ctx, String msg) {
		Toast.makeText(ctx.getApplicationContext(), msg, Toast.LENGTH_SHORT)
				.show();
	}
}
