/*
 * Formats epoch milliseconds as text with a SimpleDateFormat in the device's default locale;
 * getShortFormat supplies a pattern precise to the minute.
 */
package ru.dalvilix.safenote.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Date and time to the minute, e.g. "2024-01-05 14:30".
     */
    public static String getShortFormat() {
        return "yyyy-MM-dd HH:mm";
    }
}
