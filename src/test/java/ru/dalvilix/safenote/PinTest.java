/*
 * Exercises the PIN pad dialog: replacing the default PIN on first start, the lock on a new start,
 * wrong guesses with self-destruct, the lock interval, the lock buttons and a PIN change that
 * re-encrypts the notes. Ui.pin clears the pad, types the digits and taps OK, and prompt reads the
 * pad's current message. AppPrefs holds the counters and settings the tests set or read back, and
 * a PIN change finishes on another thread, so changePin waits for its report.
 */
package ru.dalvilix.safenote;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ru.dalvilix.safenote.model.AppPrefs;
import ru.dalvilix.safenote.util.XCrypto;
import ru.dalvilix.safenote.util.XFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.dalvilix.safenote.Ui.a;

@RunWith(RobolectricTestRunner.class)
public class PinTest {

    /**
     * Throws if no showing dialog holds the pad.
     */
    private static String prompt() {
        return ((TextView) Ui.dialogWith(R.id.pass_pass).findViewById(R.id.pass_tv_prompt)).getText().toString();
    }

    @Test
    public void firstStartReplacesTheDefaultPin() throws Exception {
        // Only the device is set up, so launch meets the first start with the default PIN still in
        // place.
        Ui.device();
        Ui.launch();
        assertEquals(a.getString(R.string.enter_new_password_instead_defaut), prompt());
        // one Back press on the pad is taken once: the app asks to press again
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
            Ui.dialogWith(R.id.pass_pass).dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        assertEquals(a.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // A one-digit PIN is rejected.
        Ui.pin("5");
        assertEquals(a.getString(R.string.pass_must_more_then_one_size), prompt());

        Ui.pin(Ui.PIN);
        assertEquals(a.getString(R.string.confirm_new_password), prompt());
        // A confirmation that differs from the new PIN is refused and the pad stays open.
        Ui.pin("4321");
        assertEquals(a.getString(R.string.wrong_pass), prompt());

        // A matching confirmation closes the pad and reports the change.
        Ui.pin(Ui.PIN);
        assertNull(Ui.dialogWith(R.id.pass_pass));
        assertEquals(a.getString(R.string.pass_changed), ShadowToast.getTextOfLatestToast());
        String stored = a.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).getString("pass", null);
        // The "pass" preference does not hold the PIN as typed, yet AppPrefs returns the PIN as
        // the secret key.
        assertNotEquals(Ui.PIN, stored);
        assertEquals(Ui.PIN, new AppPrefs(a).get_secret_key());
    }

    @Test
    public void aNewStartIsLockedUntilTheRightPin() throws Exception {
        Ui.start();
        // A second launch in the same test sees the PIN already set and asks for it.
        Ui.launch();
        assertEquals(a.getString(R.string.enter_pass), prompt());

        // A wrong PIN keeps the pad open with the wrong_pass prompt.
        Ui.pin("9999");
        assertEquals(a.getString(R.string.wrong_pass), prompt());

        Ui.pin(Ui.PIN);
        assertNull(Ui.dialogWith(R.id.pass_pass));
    }

    @Test
    public void theMaxWrongPinWipesTheNotesWhenSelfDestructIsOn() throws Exception {
        Ui.start();
        File note = Ui.note(Ui.notes(), "a.txt", "secret");
        AppPrefs p = new AppPrefs(a);
        p.set_self_destruct_enable(true);
        // Ten wrong guesses are allowed in all.
        p.set_self_destruct_max_guess(10);
        p.set_self_destruct_n_guess_before_warn(3);

        Ui.clickId(R.id.dirs_passlock);
        // Nine wrong guesses, one short of the maximum.
        for (int i = 1; i < 10; i++) Ui.pin("9999");
        assertTrue(note.exists());
        assertEquals(9, p.get_self_destruct_cur_guess());
        // After nine of ten guesses the warning shows 1 guess left.
        assertTrue(Ui.screen().contains(a.getString(R.string.self_destruct_warn, 1)));

        // The tenth wrong guess deletes everything in the notes folder.
        Ui.pin("9999");
        assertFalse(note.exists());
        assertEquals(0, Ui.notes().list().length);
        assertEquals(a.getString(R.string.self_destruct_begin) + "...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRightPinResetsTheWrongPinCount() throws Exception {
        Ui.start();
        AppPrefs p = new AppPrefs(a);
        p.set_self_destruct_enable(true);
        p.set_self_destruct_max_guess(10);

        Ui.clickId(R.id.dirs_passlock);
        Ui.pin("9999");
        Ui.pin("9999");
        // Each wrong guess adds one to the stored count.
        assertEquals(2, p.get_self_destruct_cur_guess());
        Ui.pin(Ui.PIN);
        // A right PIN sets the count back to 0.
        assertEquals(0, p.get_self_destruct_cur_guess());
    }

    @Test
    public void aShortAbsenceStaysUnlockedALongerOneLocks() throws Exception {
        Ui.start();
        // The test treats an interval of 1 as shorter than the 1.1 s pause below and longer than
        // an immediate return.
        new AppPrefs(a).set_lock_interval(1);
        Ui.launch();
        Ui.pin(Ui.PIN);

        // Leaving and returning at once stays unlocked.
        Ui.controller.pause().stop().start().resume();
        Ui.idle();
        assertNull(Ui.dialogWith(R.id.pass_pass));

        Ui.controller.pause().stop();
        // Waits past the interval before the activity comes back.
        Thread.sleep(1100);
        Ui.controller.start().resume();
        Ui.idle();
        // After the longer absence the pad asks for the PIN again.
        assertEquals(a.getString(R.string.enter_pass), prompt());
    }

    @Test
    public void lockNowShowsThePinPad() throws Exception {
        Ui.start();
        Ui.clickId(R.id.dirs_passlock);
        assertEquals(a.getString(R.string.enter_pass), prompt());
        Ui.pin(Ui.PIN);
        assertNull(Ui.dialogWith(R.id.pass_pass));

        // and from the select mode's bar
        Ui.note(Ui.notes(), "a.txt", "x");
        Ui.refresh();
        Ui.longClick("a");
        // The select bar has its own lock button, which shows the same pad.
        Ui.clickId(R.id.selectPassLock);
        assertEquals(a.getString(R.string.enter_pass), prompt());
    }

    /** Changes the PIN from the settings and waits for the report of the re-encryption. */
    private static void changePin(String pin, int report) throws Exception {
        // Settings, then change password, then OK to confirm, brings up the pad for a new PIN.
        Ui.clickId(R.id.dirs_options);
        Ui.click(R.string.settings);
        Ui.clickId(R.id.changePasswordContainer);
        Ui.click(R.string.ok);
        assertEquals(a.getString(R.string.enter_new_password), prompt());
        // The new PIN is typed twice, the second time as its confirmation.
        Ui.pin(pin);
        Ui.pin(pin);
        // The re-encryption reports on another thread, so the screen is polled for the expected
        // text.
        Ui.waitFor(() -> Ui.screen().contains(a.getString(report)));
    }

    @Test
    public void changingThePinReencryptsEveryNote() throws Exception {
        Ui.start();
        File dir = new File(Ui.notes(), "d");
        dir.mkdir();
        File n1 = Ui.note(Ui.notes(), "a.txt", "one");
        // One note sits in a subfolder to check that the re-encryption reaches nested folders.
        File n2 = Ui.note(dir, "b.txt", "two");

        changePin("5678", R.string.reencryption_finished_success);

        assertEquals("5678", new AppPrefs(a).get_secret_key());
        assertEquals("one", Ui.read(n1, "5678"));
        assertEquals("two", Ui.read(n2, "5678"));
        // The catch takes only the decryption failure; the AssertionError is an Error, not an
        // Exception, so it still fails the test.
        try {
            Ui.read(n1, Ui.PIN);
            throw new AssertionError("the old PIN still decrypts");
        } catch (Exception expected) {
        }
    }

    @Test
    public void aNoteThatTheOldPinDoesNotOpenIsReported() throws Exception {
        Ui.start();
        File other = new File(Ui.notes(), "o.txt");
        // This note is encrypted with a key other than the PIN, so the old PIN cannot open it.
        XFile.write(other, XCrypto.encryptB2B("x".getBytes(), "other"));

        // The change still finishes, but reports errors.
        changePin("5678", R.string.action_finished_with_errors);
        // The unreadable note is left as it was, still under its own key.
        assertEquals("x", Ui.read(other, "other"));
    }
}
