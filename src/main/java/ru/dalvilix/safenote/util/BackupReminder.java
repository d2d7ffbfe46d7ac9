package ru.dalvilix.safenote.util;

import android.content.Context;
import android.content.SharedPreferences;

import ru.dalvilix.safenote.R;
import ru.dalvilix.safenote.TotalActivity;
import ru.dalvilix.safenote.controller.FragmentLauncher;

/**
 * Suggests a backup on start once the chosen number of days has passed since the last backup or
 * reminder.
 */
public class BackupReminder {
    private static final String PREFS = "PrefsBackupReminder";
    private static final String PREFS_CHECK_DATE = "check_date";
    private static final String PREFS_DAYS_INDEX = "days_index";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void set_check_date(Context context, long millis) {
        // commit writes synchronously, so the date is stored before the method returns.
        getPrefs(context).edit().putLong(PREFS_CHECK_DATE, millis).commit();
    }

    public static final DaysUntilPrompt days_until_prompt = new DaysUntilPrompt();

    /**
     * The day choices of the settings row; the stored choice is an index into them.
     */
    public static class DaysUntilPrompt {
        private static final String[] VALUES = {"7", "14", "30", "60", "90"};

        public String[] getValues() {
            return VALUES;
        }

        /**
         * 30 days until a choice is made.
         */
        public int getIndex(Context context) {
            return getPrefs(context).getInt(PREFS_DAYS_INDEX, 2);
        }

        public void setIndex(Context context, int index) {
            getPrefs(context).edit().putInt(PREFS_DAYS_INDEX, index).commit();
        }

        public int getValue(Context context) {
            // An index outside 0..4, for example one stored through setIndex, throws
            // ArrayIndexOutOfBoundsException.
            return Integer.valueOf(VALUES[getIndex(context)]);
        }
    }

    /**
     * The very first start only stores the time. Returns true when the reminder was shown.
     */
    public static boolean onStart_ofApp(final TotalActivity a) {
        long now = System.currentTimeMillis();
        long checkDate = getPrefs(a).getLong(PREFS_CHECK_DATE, 0);
        if (checkDate == 0) {
            set_check_date(a, now);
            return false;
        }
        // With the default 30 days the limit is 30 * 86,400,000 = 2,592,000,000 ms. DAY_MILLIS is
        // a long, so the product cannot overflow int.
        if (now - checkDate < days_until_prompt.getValue(a) * DAY_MILLIS) {
            return false;
        }

        // The check date moves on before the dialog, so the next start shows no reminder whatever
        // the answer.
        set_check_date(a, now);
        DlgOkNo.show(a, a.getString(R.string.backup_reminder_prompt), new DlgOkNo.IResult() {
            @Override
            public void onBnOkNoClick(boolean ok) {
                if (ok)
                    FragmentLauncher.launchBackup(a);
            }
        });
        return true;
    }
}
