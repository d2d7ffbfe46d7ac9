/*
 * Drives the notes screen of TotalActivity through the Ui helper under Robolectric: browsing
 * folders, sorting, creating, editing, encrypting selections, renaming, deleting and select mode.
 * Each test first calls Ui.start, which sets up the device, launches the activity and enters
 * Ui.PIN twice to replace the default PIN. Files made directly on disk are encrypted with Ui.PIN
 * by Ui.note, and Ui.refresh (a pause and resume) is needed before the list shows them. Results
 * are checked through the file list (Ui.entries gives the File names, with extensions), the views
 * found by id, and decryption with Ui.read.
 */
package ru.dalvilix.safenote;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import ru.dalvilix.safenote.model.AppPrefs;
import ru.dalvilix.safenote.util.DigitTextView2;
import ru.dalvilix.safenote.util.XCrypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dalvilix.safenote.Ui.a;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /**
     * Looks the id up only in the activity's own window, not in dialogs; the cast fails if the
     * view is not a TextView.
     */
    private static String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Present only while a note is open in the editor.
     */
    private static EditText editor() {
        return (EditText) a.findViewById(R.id.etk_et);
    }

    @Test
    public void browseFoldersAndLeaveWithBackTwiceAtTheRoot() throws Exception {
        Ui.start();
        // Builds root/d holding an empty folder e and a note b.txt, so there is one level with
        // content and one that is empty.
        File d = new File(Ui.notes(), "d");
        d.mkdir();
        new File(d, "e").mkdir();
        Ui.note(d, "b.txt", "x");
        Ui.refresh();
        // The root lists only d, and the path label shows "/" for the root.
        assertEquals(Arrays.asList("d"), Ui.entries());
        assertEquals("/", text(R.id.dirs_path));

        Ui.click("d");
        assertEquals("/d", text(R.id.dirs_path));
        // Inside d the folder e comes before the file b.txt.
        assertEquals(Arrays.asList("e", "b.txt"), Ui.entries());
        Ui.click("e");
        // e has no entries, so the empty-list view is shown.
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty).getVisibility());

        // Two level-up taps go from /d/e back to the root.
        Ui.clickId(R.id.dirs_level_up);
        Ui.clickId(R.id.dirs_level_up);
        assertEquals("/", text(R.id.dirs_path));
        // At the root the first Back only shows the toast and keeps the activity; the second Back
        // finishes it.
        a.onBackPressed();
        assertEquals(a.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void sortByTimeTypeAndName() throws Exception {
        Ui.start();
        new File(Ui.notes(), "z").mkdir();
        // The times order the notes b.txt (oldest), a.txt, c.html (newest).
        Ui.note(Ui.notes(), "b.txt", "x").setLastModified(1000000000000L);
        Ui.note(Ui.notes(), "c.html", "x").setLastModified(1500000000000L);
        Ui.note(Ui.notes(), "a.txt", "x").setLastModified(1200000000000L);
        Ui.refresh();
        // The default order puts the folder z first, then the files by name.
        assertEquals(Arrays.asList("z", "a.txt", "b.txt", "c.html"), Ui.entries());

        Ui.clickId(R.id.dirs_sort);
        // The sort dialog offers its choices under these literal texts.
        Ui.click("TIME");
        // Newest first, with the folder still ahead of the files; only the first four rows are
        // compared.
        assertEquals(Arrays.asList("z", "c.html", "a.txt", "b.txt"), Ui.entries().subList(0, 4));
        // The chosen sort is persisted in the preferences.
        assertEquals("TIME", new AppPrefs(a).get_sort_type());

        Ui.clickId(R.id.dirs_sort);
        Ui.click("TYPE");
        // By type, c.html comes before the two .txt notes, again after the folder.
        assertEquals(Arrays.asList("z", "c.html"), Ui.entries().subList(0, 2));
    }

    @Test
    public void newNoteIsSavedEncryptedUnderItsFirstWords() throws Exception {
        Ui.start();
        Ui.clickId(R.id.dirs_plus);
        Ui.click(R.string.new_file);
        // Leading spaces, a line break and a trailing space test how the file name is derived from
        // the text.
        editor().setText("  Shopping list\nmilk, bread and butter ");
        Ui.clickId(R.id.etk_save);

        // The expected name keeps the first four words, drops the leading spaces and turns the
        // line break into a space; "and butter" is left out.
        File f = new File(Ui.notes(), "Shopping list milk, bread.txt");
        // The content is stored exactly as typed, spaces included, and decrypts with the PIN.
        assertEquals("  Shopping list\nmilk, bread and butter ", Ui.read(f));

        // Cancel after a save goes straight back to the list, which now holds the new note.
        Ui.clickId(R.id.etk_cancel);
        assertTrue(Ui.entries().contains(f.getName()));
    }

    @Test
    public void cancellingUnsavedTextAsksToSave() throws Exception {
        Ui.start();
        Ui.clickId(R.id.dirs_plus);
        Ui.click(R.string.new_file);
        editor().setText("draft");
        Ui.clickId(R.id.etk_cancel);
        // Unsaved text makes Cancel ask, with the save_file text followed by "?".
        assertTrue(Ui.screen().contains(a.getString(R.string.save_file) + "?"));

        // OK saves the draft under a name taken from its text, then returns to the list.
        Ui.click(R.string.ok);
        File f = new File(Ui.notes(), "draft.txt");
        assertEquals("draft", Ui.read(f));
        assertEquals(Arrays.asList("draft.txt"), Ui.entries());

        // a save that fails keeps the editor and the edits
        Ui.click("draft");
        editor().setText("draft 2");
        // Putting a folder where the note file was makes the next write fail.
        f.delete();
        f.mkdir();
        Ui.clickId(R.id.etk_cancel);
        Ui.click(R.string.ok);
        // After the failed save the editor is still open with the unsaved text.
        assertEquals("draft 2", editor().getText().toString());
    }

    @Test
    public void openEditAndSaveANote() throws Exception {
        Ui.start();
        File f = Ui.note(Ui.notes(), "a.txt", "hello");
        Ui.refresh();
        Ui.click("a");
        assertEquals("hello", editor().getText().toString());

        editor().setText("hello world");
        Ui.clickId(R.id.etk_save);
        // Saving rewrites the same file, still encrypted with the PIN.
        assertEquals("hello world", Ui.read(f));
    }

    @Test
    public void aBigNoteOpensAfterAWarning() throws Exception {
        Ui.start();
        // A 12000-character note is used to trigger the length warning.
        char[] big = new char[12000];
        Arrays.fill(big, 'x');
        Ui.note(Ui.notes(), "big.txt", new String(big));
        Ui.refresh();
        Ui.click("big");
        // The warning dialog comes before the editor opens.
        assertTrue(Ui.screen().contains(a.getString(R.string.file_length_big)));

        Ui.click(R.string.ok);
        // After OK the whole text is loaded, nothing cut.
        assertEquals(12000, editor().getText().length());
    }

    @Test
    public void encryptASelectionAndPutItInTheNote() throws Exception {
        Ui.start();
        Ui.note(Ui.notes(), "a.txt", "my secret word");
        Ui.refresh();
        Ui.click("a");
        // Characters 3 to 8 of "my secret word" are "secret".
        editor().setSelection(3, 9);

        Ui.clickId(R.id.etk_options);
        Ui.click(R.string.encrypt_selection);
        Ui.clickId(R.id.dlg_crypt_plain_text_options);
        Ui.click(R.string.encrypt);
        String cipher = ((TextView) Ui.dialogWith(R.id.dlg_crypt_encrypted_text)
                .findViewById(R.id.dlg_crypt_encrypted_text)).getText().toString();
        // The cipher shown decrypts with the PIN, so the PIN is the key the encrypt dialog uses by
        // default.
        assertEquals("secret", XCrypto.decryptS2S(cipher, Ui.PIN));

        Ui.clickId(R.id.dlg_crypt_encrypted_text_options);
        Ui.click(R.string.replace);
        // Replace puts the cipher text in place of the selection, keeping the text around it.
        assertEquals("my " + cipher + " word", editor().getText().toString());
    }

    @Test
    public void decryptingWithAWrongKeySaysSo() throws Exception {
        Ui.start();
        // The note holds text encrypted with a key other than the PIN, so decrypting with the
        // default key must fail.
        Ui.note(Ui.notes(), "a.txt", XCrypto.encryptS2S("hidden", "other"));
        Ui.refresh();
        Ui.click("a");
        editor().selectAll();

        Ui.clickId(R.id.etk_options);
        Ui.click(R.string.decrypt_selection);
        Ui.clickId(R.id.dlg_crypt_encrypted_text_options);
        Ui.click(R.string.decrypt);
        // The failure is reported with the cannot_decrypt text rather than by changing the note.
        assertTrue(Ui.screen().contains(a.getString(R.string.cannot_decrypt)));
    }

    @Test
    public void selectionOptionsCopySendAndEmail() throws Exception {
        Ui.start();
        Ui.note(Ui.notes(), "a.txt", "abc");
        Ui.refresh();
        Ui.click("a");
        editor().selectAll();
        Ui.clickId(R.id.etk_options);
        Ui.click(R.string.encrypt_selection);

        Ui.clickId(R.id.dlg_crypt_plain_text_options);
        Ui.click(R.string.copy);
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the plain selection on the clipboard.
        assertEquals("abc", cm.getPrimaryClip().getItemAt(0).getText().toString());

        Ui.clickId(R.id.dlg_crypt_plain_text_options);
        Ui.click(R.string.sms);
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS option starts an ACTION_SENDTO intent with the text in the sms_body extra.
        assertEquals("abc", sms.getStringExtra("sms_body"));

        Ui.clickId(R.id.dlg_crypt_plain_text_options);
        Ui.click(R.string.email);
        // The email option starts an intent that carries the mail intent in EXTRA_INTENT; the text
        // is read from that inner intent.
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("abc", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void editorFontAndScrollOptions() throws Exception {
        Ui.start();
        Ui.note(Ui.notes(), "a.txt", "line\nline\nend");
        Ui.refresh();
        Ui.click("a");
        float size = editor().getTextSize();

        Ui.clickId(R.id.etk_options);
        Ui.click(R.string.increase_font);
        // One tap on increase_font raises the editor text size by 3.
        assertEquals(size + 3, editor().getTextSize(), 0.01);
        // The font scale saved in the preferences rises from 1 to 4, so it persists across
        // editors.
        assertEquals(1f + 3, new AppPrefs(a).get_etkm_font_scale(), 0.01);

        Ui.clickId(R.id.etk_options);
        Ui.click(R.string.scroll_bottom);
        // Scrolling to the bottom places the cursor at the end of the text.
        assertEquals(editor().length(), editor().getSelectionStart());
    }

    @Test
    public void sendTheNoteToTheMessagingApp() throws Exception {
        Ui.start();
        Ui.note(Ui.notes(), "a.txt", "hi there");
        Ui.refresh();
        Ui.click("a");

        Ui.clickId(R.id.etk_safemessage);
        // Without the messaging app installed, a dialog about it is shown instead, and is
        // dismissed with Cancel.
        assertTrue(Ui.screen().contains(a.getString(R.string.safemessage_ads)));
        Ui.click(R.string.cancel);

        PackageInfo pi = new PackageInfo();
        pi.packageName = "ru.dalvilix.safemessagelite";
        // Registering the package with the shadow package manager makes the app count as
        // installed.
        shadowOf(a.getPackageManager()).installPackage(pi);
        Ui.clickId(R.id.etk_safemessage);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("ru.dalvilix.safemessagelite", i.getPackage());
        // The started intent targets that package and carries the note text.
        assertEquals("hi there", i.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void newFolderWithAnEmptyNameIsCalledUnderscore() throws Exception {
        Ui.start();
        Ui.clickId(R.id.dirs_plus);
        Ui.click(R.string.new_dir);
        // OK is tapped without typing a name.
        Ui.click(R.string.ok);
        // An empty folder name becomes "_".
        assertTrue(new File(Ui.notes(), "_").isDirectory());
        assertEquals(Arrays.asList("_"), Ui.entries());
    }

    @Test
    public void renameToATakenNameAddsACounterAndTheSameNameStays() throws Exception {
        Ui.start();
        Ui.note(Ui.notes(), "a.txt", "1");
        Ui.note(Ui.notes(), "b.txt", "2");
        Ui.refresh();

        Ui.rowOptions("a");
        Ui.click(R.string.rename);
        ((EditText) Ui.find("a")).setText("b");
        Ui.click(R.string.ok);
        // b.txt is taken, so the renamed note becomes b_1.txt and the original b.txt is untouched.
        assertEquals(Arrays.asList("b.txt", "b_1.txt"), Ui.entries());
        // The rename keeps the note's content.
        assertEquals("1", Ui.read(new File(Ui.notes(), "b_1.txt")));

        // confirming the name unchanged keeps it
        Ui.rowOptions("b");
        Ui.click(R.string.rename);
        // Confirming the same name does not add a counter.
        Ui.click(R.string.ok);
        assertEquals(Arrays.asList("b.txt", "b_1.txt"), Ui.entries());
    }

    @Test
    public void deleteAfterConfirming() throws Exception {
        Ui.start();
        File d = new File(Ui.notes(), "d");
        d.mkdir();
        Ui.note(d, "b.txt", "x");
        Ui.refresh();

        Ui.rowOptions("d");
        Ui.click(R.string.delete);
        // The folder is deleted together with the note inside it.
        Ui.click(R.string.ok);
        assertFalse(d.exists());
        assertTrue(Ui.entries().isEmpty());
    }

    @Test
    public void selectModeCountsAndShowsInformation() throws Exception {
        Ui.start();
        File d = new File(Ui.notes(), "d");
        d.mkdir();
        Ui.note(d, "b.txt", "x");
        Ui.note(Ui.notes(), "a.txt", "y");
        Ui.refresh();

        // A long press on a row opens the select bar with one item counted.
        Ui.longClick("a");
        assertEquals(View.VISIBLE, a.findViewById(R.id.actionBarSelect).getVisibility());
        assertEquals("1", ((DigitTextView2) a.findViewById(R.id.selectCount)).getText().toString());

        Ui.clickId(R.id.selectOptions);
        Ui.click(R.string.select_all);
        // Select all counts the two root entries, d and a.txt.
        assertEquals("2", ((DigitTextView2) a.findViewById(R.id.selectCount)).getText().toString());

        Ui.clickId(R.id.selectOptions);
        Ui.click(R.string.information);
        String info = Ui.screen();
        // The file count of 2 includes d/b.txt, so files inside selected folders are counted too.
        assertTrue(info, info.contains(a.getString(R.string.dirs_count) + ": 1"));
        assertTrue(info, info.contains(a.getString(R.string.files_count) + ": 2"));
    }
}
