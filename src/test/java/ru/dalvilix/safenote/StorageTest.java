/*
 * Tests import from and export to the external storage root, the storage permission request and
 * saving a camera photo as a note. Import and export go through the same steps: open the dialog,
 * optionally pick a path or key, confirm twice, then wait for the report that a worker posts.
 * confirmAndWait returns the newest window's text so each test can check which report came. setKey
 * finds the key field by its text, which starts as Ui.PIN.
 */
package ru.dalvilix.safenote;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;

import ru.dalvilix.safenote.util.XCrypto;
import ru.dalvilix.safenote.util.XFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dalvilix.safenote.Ui.a;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * Ui.device marks this storage as mounted.
     */
    private static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    /** Taps OK on the import or export dialog and on its confirmation, then waits for the report. */
    private static String confirmAndWait() throws Exception {
        Ui.click(R.string.ok);
        Ui.click(R.string.ok);
        String done = a.getString(R.string.action_success);
        String errors = a.getString(R.string.action_finished_with_errors);
        // Waits for either report, so a run with errors ends the wait too; the caller checks which
        // one came.
        Ui.waitFor(() -> Ui.screen().contains(done) || Ui.screen().contains(errors));
        return Ui.screen();
    }

    /** Changes the key of the dialog, which starts as the PIN. */
    private static void setKey(int changeButton, String key) {
        // The change button opens a field that still shows the PIN, which is how Ui.find locates
        // it.
        Ui.clickId(changeButton);
        ((EditText) Ui.find(Ui.PIN)).setText(key);
        Ui.click(R.string.ok);
    }

    /** Imports an encrypted file of the storage root, decrypting it with the key. */
    private static String importEncrypted(String name, String key) throws Exception {
        Ui.clickId(R.id.dirs_plus);
        Ui.click(R.string.import_from_sdcard);
        // Chooses to import a single file.
        Ui.click(R.string.file);
        Ui.clickId(R.id.dlg_import_bn_path_change);
        Ui.click(name);
        // The encrypt box tells the import that the source is encrypted, so the key set next
        // decrypts it.
        Ui.clickId(R.id.dlg_import_cb_encrypt);
        setKey(R.id.dlg_import_bn_skey_change, key);
        return confirmAndWait();
    }

    @Test
    public void importAPlainFolderEncryptsIt() throws Exception {
        Ui.start();
        File src = new File(storage(), "imp");
        src.mkdirs();
        // The source file is plain text.
        XFile.write(new File(src, "p.txt"), "plain");

        Ui.clickId(R.id.dirs_plus);
        Ui.click(R.string.import_from_sdcard);
        // OK with no path chosen shows the nothing_selected message, dismissed by the next OK.
        Ui.click(R.string.ok);
        assertTrue(Ui.screen().contains(a.getString(R.string.nothing_selected)));
        Ui.click(R.string.ok);
        Ui.clickId(R.id.dlg_import_bn_path_change);
        // Picks the imp folder in the chooser, then confirms the choice.
        Ui.click("imp");
        Ui.click(R.string.ok);
        assertTrue(confirmAndWait().contains(a.getString(R.string.action_success)));

        // The imported note decrypts with the PIN, so the import encrypted it.
        assertEquals("plain", Ui.read(new File(Ui.notes(), "imp/p.txt")));
    }

    @Test
    public void importAnEncryptedFileReencryptsItAndAWrongKeyIsReported() throws Exception {
        Ui.start();
        storage().mkdirs();
        // The source is encrypted with "other".
        XFile.write(new File(storage(), "e.txt"), XCrypto.encryptB2B("hidden".getBytes(), "other"));

        String report = importEncrypted("e.txt", "wrong");
        assertTrue(report, report.contains(a.getString(R.string.decrypt_skey_wrong)));
        // A wrong key imports nothing.
        assertFalse(new File(Ui.notes(), "e.txt").exists());
        // Dismisses the report before the second import.
        Ui.click(R.string.ok);

        importEncrypted("e.txt", "other");
        // Decrypted with "other", the note is stored re-encrypted with the PIN.
        assertEquals("hidden", Ui.read(new File(Ui.notes(), "e.txt")));
    }

    @Test
    public void importAsksForTheStoragePermissionFirst() throws Exception {
        Ui.start();
        // Ui.device granted the permission, so it is denied here to force a request.
        shadowOf(a.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Ui.clickId(R.id.dirs_plus);
        Ui.click(R.string.import_from_sdcard);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // Tapping import asks for the write permission and opens no import dialog.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        assertNull(Ui.dialogWith(R.id.dlg_import_et_path));

        // the user allows it
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Feeds the granted result back as Android would after the user allows it.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(a.getString(R.string.permission_is_granted_default), ShadowToast.getTextOfLatestToast());
        Ui.clickId(R.id.dirs_plus);
        Ui.click(R.string.import_from_sdcard);
        // With the permission granted, the import dialog now opens.
        assertTrue(Ui.dialogWith(R.id.dlg_import_et_path) != null);
    }

    @Test
    public void exportDecryptedOrWithAnotherKey() throws Exception {
        Ui.start();
        Ui.note(Ui.notes(), "a.txt", "text");
        Ui.refresh();

        Ui.rowOptions("a");
        Ui.click(R.string.export_to_sdcard);
        confirmAndWait();
        // The default export writes the decrypted text to the storage root.
        assertEquals("text", XFile.readAllText(new File(storage(), "a.txt")));
        // Dismisses the report before the second export.
        Ui.click(R.string.ok);

        File dir = new File(storage(), "keyed");
        dir.mkdirs();
        Ui.rowOptions("a");
        Ui.click(R.string.export_to_sdcard);
        Ui.clickId(R.id.dlg_export_bn_path_change);
        // Picks the keyed folder as the export target.
        Ui.click("keyed");
        Ui.click(R.string.ok);
        Ui.clickId(R.id.dlg_export_cb_encrypt);
        // Ticking encrypt and setting "other" exports the note encrypted with that key.
        setKey(R.id.dlg_export_bn_skey_change, "other");
        confirmAndWait();
        assertEquals("text", Ui.read(new File(dir, "a.txt"), "other"));
    }

    @Test
    public void aNoteWithAnotherKeyIsNotExported() throws Exception {
        Ui.start();
        // The note is encrypted with a key other than the PIN, which the export uses to decrypt.
        XFile.write(new File(Ui.notes(), "x.txt"), XCrypto.encryptB2B("x".getBytes(), "other"));
        Ui.refresh();

        Ui.rowOptions("x");
        Ui.click(R.string.export_to_sdcard);
        String report = confirmAndWait();
        assertTrue(report, report.contains(a.getString(R.string.decrypt_skey_wrong)));
        // The unreadable note is reported and no file is written.
        assertFalse(new File(storage(), "x.txt").exists());
    }

    @Test
    public void aPhotoIsStoredEncryptedInTheCurrentFolder() throws Exception {
        Ui.start();
        Ui.clickId(R.id.dirs_plus);
        Ui.click(R.string.take_photo);

        Intent capture = shadowOf(a).getNextStartedActivity();
        // The app asks the camera for a photo through ACTION_IMAGE_CAPTURE.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        // Writes the bytes to the EXTRA_OUTPUT uri, as the camera app would; Ui.device clears the
        // FileProvider cache so this uri points into this test's folders.
        try (OutputStream out = a.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(jpeg);
        }
        // Returns RESULT_OK to the app, which then stores the photo.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        Ui.idle();

        File[] pictures = Ui.notes().listFiles();
        // Exactly one .jpg is created in the current folder, the root.
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].getName().endsWith(".jpg"));
        // The stored photo decrypts with the PIN back to the written bytes.
        assertArrayEquals(jpeg, XCrypto.decryptB2B(XFile.readAllBytes(pictures[0]), Ui.PIN));
        assertTrue(Ui.screen().contains(a.getString(R.string.picture_saved_to)));
    }
}
