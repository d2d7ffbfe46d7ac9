/*
 * Places a string on the system clipboard as a plain-text clip under a fixed label, replacing the
 * current primary clip.
 */
package ru.dalvilix.safenote.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class XClipboard {

    static public void write( Context c, String s ) {
        {
            ClipboardManager clipboard = (ClipboardManager)c.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text label", s);
            clipboard.setPrimaryClip(clip);
        }
    }

    public static String read( Context c ) {
        return null;
    }
}
