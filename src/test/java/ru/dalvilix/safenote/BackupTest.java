/*
 * Robolectric tests drive the backup screen through Ui helpers, as a user's taps would. They cover
 * creating a backup, restoring it with a wrong and then the right password, and mailing, uploading
 * and deleting it. They also cover moving the backup folder and the reminder on start. Results are
 * checked on screen and also in files and preferences. Tests that need a backup get it from
 * backup, which starts the app and leaves the backup list open.
 */
package ru.dalvilix.safenote;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import ru.dalvilix.safenote.controller.BackupUtil;
import ru.dalvilix.safenote.controller.FragmentLauncher;
import ru.dalvilix.safenote.fragment.BackupFragment;
import ru.dalvilix.safenote.model.AppPrefs;
import ru.dalvilix.safenote.util.BackupReminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dalvilix.safenote.Ui.a;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /**
     * 24L makes the product a long; 31 * DAY is 2,678,400,000, which is past int's maximum of
     * 2,147,483,647.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** Starts with a note and the named ones (each holding its name), opens the backup screen and makes one backup. */
    private static File backup(String... names) throws Exception {
        Ui.start();
        Ui.note(Ui.notes(), "a.txt", "text");
        for (String n : names) Ui.note(Ui.notes(), n, n);
        Ui.clickId(R.id.dirs_options);
        Ui.click(R.string.settings);
        Ui.clickId(R.id.backupContainer);
        Ui.clickId(R.id.createBackup);
        // The password field of the create dialog starts out filled with the PIN, so the OK below
        // backs up with it.
        assertEquals(Ui.PIN, Ui.field().getText().toString());
        Ui.click(R.string.ok);
        // Creation runs in the background, so waitFor polls until the success text appears.
        Ui.waitFor(() -> Ui.screen().contains(a.getString(R.string.backup_created)));
        Ui.click(R.string.ok);
        Ui.click(R.string.cancel);

        // Exactly one .nsafe file in the folder and one list row show the backup was made once.
        File[] backups = new BackupUtil(a).helper.getBackupFolder().listFiles((d, n) -> n.endsWith(".nsafe"));
        assertEquals(1, backups.length);
        assertEquals(1, ((ListView) a.findViewById(R.id.list)).getCount());
        return backups[0];
    }

    private static void tapBackup() {
        // Only one backup exists, so row 0 is the one made above.
        Ui.click(((ListView) a.findViewById(R.id.list)).getChildAt(0));
    }

    private static void restore(String password) throws Exception {
        tapBackup();
        Ui.click(R.string.restore);
        // The first OK confirms the restore, and the password then goes into the field of the next
        // dialog.
        Ui.click(android.R.string.ok);
        Ui.field().setText(password);
        Ui.click(android.R.string.ok);
        // The wait ends when a dialog with OK is up and no "temp" entry is left in the backup
        // folder.
        Ui.waitFor(() -> Ui.screen().contains(a.getString(android.R.string.ok)) && Ui.dialogs().size() > 0
                && new BackupUtil(a).helper.getBackupFolder().listFiles((d, n) -> n.equals("temp")).length == 0);
    }

    @Test
    public void aWrongPasswordFailsAndTheRightOneRestores() throws Exception {
        File zip = backup();
        // The restore folder takes the backup's file name without its extension.
        String name = zip.getName().replace(".nsafe", "");

        restore("9999");
        assertTrue(Ui.screen().contains(a.getString(R.string.may_be_password_is_wrong)));
        // A failed restore leaves no folder behind, so the retry below starts from scratch.
        assertFalse(new File(Ui.notes(), name).exists());
        Ui.click(android.R.string.ok);

        restore(Ui.PIN);
        // The screen text is the assertion message, so a mismatch prints what was actually shown.
        assertTrue(Ui.screen(), Ui.screen().contains(a.getString(R.string.backup_restore_folder) + ": \n/" + name));
        // The restored folder holds a notes folder, where a.txt keeps its text.
        assertEquals("text", Ui.read(new File(Ui.notes(), name + "/notes/a.txt")));
    }

    @Test
    public void namesThatClashOnceClearedAreBothKept() throws Exception {
        // Once cleared, "a?b.txt" would take the name of "a_b.txt". The second note is stored as
        // "a_b_1.txt", and each file's text shows which note went where.
        backup("a_b.txt", "a?b.txt");
        assertEquals("a_b.txt", Ui.read(new File(Ui.notes(), "a_b.txt")));
        assertEquals("a?b.txt", Ui.read(new File(Ui.notes(), "a_b_1.txt")));
    }

    @Test
    public void mailDriveAndDeleteABackup() throws Exception {
        File zip = backup();

        tapBackup();
        Ui.click(R.string.email_send);
        // email starts a chooser, so the mail intent sits inside its EXTRA_INTENT.
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("ru.dalvilix.safenote.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(zip.getName()));

        // no app takes the upload: Google Drive is not installed
        shadowOf(a.getApplication()).checkActivities(true);
        // checkActivities(true) makes startActivity throw for an intent that nothing resolves, and
        // the screen turns that into the google_drive_off message.
        tapBackup();
        Ui.click(R.string.google_drive_upload);
        assertTrue(Ui.screen().contains(a.getString(R.string.google_drive_off)));
        Ui.click(R.string.ok);

        tapBackup();
        Ui.click(R.string.delete);
        // Deleting removes both the file and its row.
        assertFalse(zip.exists());
        assertEquals(0, ((ListView) a.findViewById(R.id.list)).getCount());
    }

    @Test
    public void changingTheFolderMovesTheBackups() throws Exception {
        File zip = backup();
        File dir = new File(Environment.getExternalStorageDirectory(), "safe");
        dir.mkdirs();

        Ui.clickId(R.id.backupFolderContainer);
        for (int i = 0; i < 3; i++) Ui.clickId(R.id.levelUp);
        Ui.click("safe");
        Ui.click(R.string.ok);
        assertTrue(Ui.screen().contains(a.getString(R.string.backup_dir_changed)));
        Ui.click(R.string.ok);

        // The new folder is saved, and the backup is moved rather than copied: it is gone from the
        // old place and present in the new one.
        assertEquals(dir.getAbsolutePath(), new AppPrefs(a).get_backup_dir());
        assertFalse(zip.exists());
        assertTrue(new File(dir, zip.getName()).exists());
    }

    @Test
    public void theReminderComesOnceTheDaysHavePassed() throws Exception {
        Ui.start();
        // 29 days is under the default of 30, so this launch shows no prompt.
        BackupReminder.set_check_date(a, System.currentTimeMillis() - 29 * DAY);
        Ui.launch();
        assertFalse(Ui.screen().contains(a.getString(R.string.backup_reminder_prompt)));

        // 31 days is past 30. This launch asks for the PIN first and then shows the reminder.
        BackupReminder.set_check_date(a, System.currentTimeMillis() - 31 * DAY);
        Ui.launch();
        Ui.pin(Ui.PIN);
        assertTrue(Ui.screen().contains(a.getString(R.string.backup_reminder_prompt)));
        Ui.click(R.string.ok);
        assertTrue(FragmentLauncher.getActiveFragment(a) instanceof BackupFragment);

        // Showing the reminder reset the check date, so an immediate relaunch stays quiet.
        Ui.launch();
        Ui.pin(Ui.PIN);
        assertNull(Ui.find(a.getString(R.string.backup_reminder_prompt)));
    }
}
