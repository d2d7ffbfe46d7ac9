/*
 * Checks copying and moving of notes and folders through the row menu and the paste that follows,
 * plus name rules used by file operations. The paste runs off the main thread and reports with a
 * toast, so each step waits for that toast before reading the disk. One test calls PasteTask
 * directly with FileMockCryptor and waits on its error list; two tests call the name helpers
 * without the UI.
 */
package ru.dalvilix.safenote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import ru.dalvilix.safenote.controller.PasteTask;
import ru.dalvilix.safenote.util.FileMockCryptor;
import ru.dalvilix.safenote.util.XIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.dalvilix.safenote.Ui.a;

@RunWith(RobolectricTestRunner.class)
public class PasteTest {

    /**
     * Polls through Ui.waitFor, up to 400 rounds of 25 ms; the toast is then reset so the next
     * wait does not match this one's toast.
     */
    private static void waitDone() throws Exception {
        Ui.waitFor(() -> a.getString(R.string.action_success).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    @Test
    public void copyThenMoveANoteIntoAFolder() throws Exception {
        Ui.start();
        File d = new File(Ui.notes(), "d");
        d.mkdir();
        File note = Ui.note(Ui.notes(), "a.txt", "text");
        Ui.refresh();

        Ui.rowOptions("a");
        Ui.click(R.string.copy);
        // Picks d as the target in the newest window, which is the folder chooser.
        Ui.click("d");
        Ui.click(R.string.ok);
        waitDone();
        assertEquals("text", Ui.read(new File(d, "a.txt")));
        // A copy leaves the source note in place.
        assertTrue(note.exists());

        Ui.rowOptions("a");
        Ui.click(R.string.move);
        Ui.click("d");
        Ui.click(R.string.ok);
        waitDone();
        assertFalse(note.exists());
        // d already holds a.txt from the copy, so the moved note gets the counter name a_1.txt.
        assertEquals("text", Ui.read(new File(d, "a_1.txt")));
        assertEquals(Arrays.asList("d"), Ui.entries());
    }

    @Test
    public void copyIntoTheSameFolderKeepsBothAndMoveThereDoesNothing() throws Exception {
        Ui.start();
        File d = new File(Ui.notes(), "d");
        d.mkdir();
        Ui.note(d, "b.txt", "x");
        Ui.refresh();

        Ui.rowOptions("d");
        Ui.click(R.string.copy);
        // OK without picking a folder pastes into the current folder, the root.
        Ui.click(R.string.ok);
        waitDone();
        // Copying d next to itself creates d_1 with the same content.
        assertEquals("x", Ui.read(new File(Ui.notes(), "d_1/b.txt")));

        Ui.rowOptions("d");
        Ui.click(R.string.move);
        Ui.click(R.string.ok);
        waitDone();
        // Moving d into the folder it is already in changes nothing: no d_2 and b.txt stays in d.
        assertEquals(Arrays.asList("d", "d_1"), Ui.entries());
        assertTrue(new File(d, "b.txt").exists());
    }

    @Test
    public void aFolderCannotGoIntoItsOwnSubfolder() throws Exception {
        Ui.start();
        File d = new File(Ui.notes(), "d");
        File sub = new File(d, "sub");
        sub.mkdirs();

        // Moves or copies d into its own subfolder directly, bypassing the UI checks.
        PasteTask p = new PasteTask(a, new ArrayList<>(Collections.singletonList(d)), sub, true, null);
        p.paste(new FileMockCryptor());
        // The task works on another thread and fills mErrors, so the test waits for the first
        // error.
        Ui.waitFor(() -> !p.mErrors.isEmpty());
        assertTrue(p.mErrors, p.mErrors.contains(a.getString(R.string.paste_message_folder_to_subfolder)));
        // Nothing was written into sub.
        assertEquals(0, sub.list().length);
    }

    @Test
    public void reservedSymbolsInNames() {
        // Each of the eleven reserved characters between the letters becomes one underscore.
        assertEquals("a_b_c_d_e_f_g_h_i_j_k_l", XIO.replaceReservedSymbolsWith_("a|b\\c/d?e*f<g\"h:i>j'k%l"));
        // A name of only spaces becomes "_".
        assertEquals("_", XIO.replaceReservedSymbolsWith_("   "));
        // The expected result drops the trailing space and puts an underscore before ".x".
        assertEquals("_.x", XIO.replaceReservedSymbolsWith_(" .x "));
    }

    @Test
    public void namesThatDifferOnlyInCaseAreMadeDistinct() throws Exception {
        Ui.start();
        File d = new File(Ui.notes(), "d");
        d.mkdir();
        // Each note's content is its own name, so it can still be traced after a rename.
        for (String n : new String[]{"ab.txt", "Ab.txt", "AB.txt"}) Ui.note(d, n, n);

        ru.dalvilix.safenote.Test.checkDir(d);
        Set<String> names = new HashSet<>(), texts = new HashSet<>();
        for (File f : d.listFiles()) {
            names.add(f.getName().toLowerCase());
            texts.add(Ui.read(f));
        }
        // After the check, no two names in d are equal when lower-cased.
        assertEquals(3, names.size());
        // All three contents survive, so no file was overwritten.
        assertEquals(new HashSet<>(Arrays.asList("ab.txt", "Ab.txt", "AB.txt")), texts);
    }
}
