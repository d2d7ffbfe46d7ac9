/*
 * Error logging to the Android log under a tag built from the message; when the static mContext is
 * set, the text is also shown through DlgError. e flattens a Throwable and its stack frames into
 * one string for l. Both methods catch any Throwable, so logging never throws to the caller.
 */
package ru.dalvilix.safenote.util;

import android.app.Activity;
import android.util.Log;

public class L {
    private static final String ERROR = "ERR";
    private static final String NONE  = "...";

    // Используется для показа диалогов с ошибкой по всей программе без привязки к активити
    public static Activity mContext;

    private static void l( String tag, String format, Object... va ) {
        try {
            // The first 15 characters of format are left-aligned in 15 columns: tag "ERR" with
            // format "save" gives "[ERR]  [save           ] ".
            String tag1 = String.format("[%s]  [%-15s] ", tag, format.substring(0, Math.min(15, format.length())));
            String sum = tag1;
            for ( Object o : va  ) sum += " [" + (o==null ? "null" : o.toString()) + "]";

            if ( tag.equals( ERROR ) ) {
                Log.e("sss"+format, sum);
                if ( mContext != null ) DlgError.show( mContext, sum );
            } else {
                Log.d("sss"+format, sum);
            }

        } catch ( Throwable t ) {
            t.printStackTrace();
        }
    }

    public static void d( String format, Object... va ) {
    }

    public static void e( String format, Throwable e ) {
        try {
            String sum = e.toString() + "\n\n";
            for (StackTraceElement ste : e.getStackTrace() ) {
                sum += ste.getFileName() + "\n" + ste.getMethodName() + "() (" + ste.getLineNumber() + ")\n\n";
            }
            l(ERROR, format, sum );
        } catch ( Throwable t ) {
            t.printStackTrace();
        }
    }
}
