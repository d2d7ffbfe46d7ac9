/*
 * Robolectric tests for the main screen's options menu and help dialog, each settings row, theme
 * and menu placement, the share target activity and the error report. Each test except
 * sharedTextIsShown calls Ui.start first; that one builds its own activity from an intent. Rows
 * are checked twice: the stored preference through AppPrefs or BackupReminder, and the text the
 * row shows.
 */
package ru.dalvilix.safenote;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.dalvilix.safenote.activity.AdActivity;
import ru.dalvilix.safenote.controller.FragmentLauncher;
import ru.dalvilix.safenote.fragment.SettingsFragment;
import ru.dalvilix.safenote.model.AppPrefs;
import ru.dalvilix.safenote.util.BackupReminder;
import ru.dalvilix.safenote.util.L;
import ru.dalvilix.safenote.util.ThemeUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dalvilix.safenote.Ui.a;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Reads the current Ui.a, since a is a static import of that field. It throws
     * ClassCastException if the id is not a TextView.
     */
    private static String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void optionsMenuOffersToolsAboutShareAndSettings() throws Exception {
        Ui.start();
        Ui.clickId(R.id.dirs_options);
        Ui.click(R.string.safe_tools_ads);
        assertTrue(Ui.screen().contains(a.getString(R.string.safe_tools_title)));
        // Safe Photo inside the tools screen ends in a help dialog about having no account, closed
        // with OK.
        Ui.click(R.string.safe_tools_safe_photo);
        assertTrue(Ui.screen().contains(a.getString(R.string.help_no_account)));
        Ui.click(R.string.ok);

        Ui.clickId(R.id.dirs_options);
        Ui.click(R.string.share_with_friends);
        // Sharing goes through a chooser, so the text is in the wrapped intent.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The body text and the browser link are joined by a single space.
        assertEquals(a.getString(R.string.share_app_link_body) + " " + a.getString(R.string.help_lite_app_link_browser),
                share.getStringExtra(Intent.EXTRA_TEXT));

        Ui.clickId(R.id.dirs_options);
        Ui.click(R.string.app_about);
        assertEquals(a.getString(R.string.app_name), text(R.id.title));
        assertEquals(a.getString(R.string.version) + ": 1.0", text(R.id.description));
        assertEquals(a.getString(R.string.developer) + ": " + a.getString(R.string.developer_name), text(R.id.developer));
        Ui.clickId(R.id.cancel);

        Ui.clickId(R.id.dirs_options);
        Ui.click(R.string.settings);
        assertTrue(FragmentLauncher.getActiveFragment(a) instanceof SettingsFragment);
    }

    @Test
    public void helpShowsTheUpdatesAndHidesTheNewBadge() throws Exception {
        Ui.start();
        // The new-feature badge is visible on a fresh start.
        assertEquals(View.VISIBLE, a.findViewById(R.id.dirs_help_new_feature_signal).getVisibility());
        Ui.clickId(R.id.dirs_help);
        assertTrue(text(R.id.updates).contains("Backups, import and export."));

        Ui.clickId(R.id.dlg_help_go_pro_link);
        assertTrue(Ui.screen().contains(a.getString(R.string.safe_tools_safe_message)));
        Ui.click(R.string.cancel);

        // The badge is checked after help was opened and the IO screen launched; idle lets the
        // screen update first.
        FragmentLauncher.launchIO(a);
        Ui.idle();
        assertEquals(View.GONE, a.findViewById(R.id.dirs_help_new_feature_signal).getVisibility());
    }

    @Test
    public void settingsRowsShowAndStoreTheirValues() throws Exception {
        Ui.start();
        AppPrefs p = new AppPrefs(a);
        Ui.clickId(R.id.dirs_options);
        Ui.click(R.string.settings);
        // File extensions are hidden until this row is changed.
        assertEquals(a.getString(R.string.no), text(R.id.showFileExt));

        Ui.clickId(R.id.showFileExtContainer);
        Ui.click(R.string.yes);
        assertTrue(p.get_show_file_ext());
        assertEquals(a.getString(R.string.yes), text(R.id.showFileExt));

        Ui.clickId(R.id.memoryLimitContainer);
        // The memory limit row shows a dialog closed with OK, then a list where "100" is picked.
        Ui.click(R.string.ok);
        Ui.click("100");
        assertEquals(100, p.get_internal_memory_limit_mbytes());
        assertTrue(text(R.id.memoryLimit).startsWith("100 MB."));

        Ui.clickId(R.id.fontSizeContainer);
        Ui.click(R.string.big);
        // "Big" is stored as font size index 2.
        assertEquals(2, p.get_io_font_size_index());
        assertEquals(a.getString(R.string.big), text(R.id.fontSize));

        Ui.clickId(R.id.lockIntervalSecContainer);
        Ui.click("90");
        assertEquals(90, p.get_lock_interval());
        // The running lock takes the new interval at once, not only the preferences.
        assertEquals(90, a.mPassLock.mLockIntervalSeconds);
        assertTrue(text(R.id.lockIntervalSec).startsWith("90 seconds."));

        Ui.clickId(R.id.backupReminderContainer);
        Ui.click("7");
        // "7" is index 0 of DaysUntilPrompt, and getValue maps the stored index back to 7.
        assertEquals(7, BackupReminder.days_until_prompt.getValue(a));
        assertEquals(a.getString(R.string.backup_reminder_interval_description, "7"), text(R.id.backupReminder));

        Ui.clickId(R.id.selfDestructContainer);
        // Self-destruct needs enabling, then a max-guess choice of 20, then OK to save both.
        Ui.clickId(R.id.dlg_self_destruct_enable);
        Ui.clickId(R.id.dlg_self_destruct_bn_max_guess);
        Ui.click("20");
        Ui.click(R.string.ok);
        assertTrue(p.get_self_destruct_enable());
        assertEquals(20, p.get_self_destruct_max_guess());
        assertEquals(a.getString(R.string.on), text(R.id.selfDestruct));
    }

    @Test
    public void themeAndMenuLocationRecreateTheScreen() throws Exception {
        Ui.start();
        Ui.clickId(R.id.dirs_options);
        Ui.click(R.string.settings);
        Ui.clickId(R.id.themesContainer);
        Ui.click(R.string.black);
        // The black theme is stored as id 1.
        assertEquals(1, ThemeUtil.getThemeId(a));

        // the settings screen comes back on the new activity, behind the PIN pad
        Ui.a = Ui.controller.get();
        // Because a is a static import of Ui.a, the reassignment above makes pin and text work on
        // the recreated activity.
        Ui.pin(Ui.PIN);
        assertEquals(a.getString(R.string.black), text(R.id.themes));

        Ui.clickId(R.id.menuLocationContainer);
        Ui.click(R.string.bottom);
        assertFalse(new AppPrefs(a).get_menu_location_top());
        // unlocked a moment ago, so no PIN pad this time
        Ui.a = Ui.controller.get();
        // The cancel button's parent is taken as the menu bar. It must be the last child of its
        // own parent, which puts it at the bottom.
        View bar = (View) a.findViewById(R.id.cancel).getParent();
        ViewGroup root = (ViewGroup) bar.getParent();
        assertEquals(root.getChildCount() - 1, root.indexOfChild(bar));
        assertEquals(a.getString(R.string.bottom), text(R.id.menuLocation));
    }

    @Test
    public void sharedTextIsShown() {
        // A plain-text share intent, as another app would send it.
        Intent i = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello there");
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, i).setup().get();
        assertEquals("hello there", ((TextView) ad.findViewById(R.id.text)).getText().toString());
        assertEquals(View.VISIBLE, ad.findViewById(R.id._1).getVisibility());
    }

    @Test
    public void aLoggedErrorCanBeMailedToTheDeveloper() throws Exception {
        Ui.start();
        L.e("Test", new Exception("boom"));
        // idle lets the logged error reach the screen before it is read.
        Ui.idle();
        assertTrue(Ui.screen().contains("java.lang.Exception: boom"));

        Ui.click(R.string.send_to_developer);
        // The report also goes through a chooser; the recipient array and the text holding the
        // error are read from the wrapped intent.
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"developer@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("boom"));
    }
}
