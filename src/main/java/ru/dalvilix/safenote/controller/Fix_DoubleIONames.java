package ru.dalvilix.safenote.controller;

import android.app.Activity;

import java.io.File;

import ru.dalvilix.safenote.App;
import ru.dalvilix.safenote.util.L;
import ru.dalvilix.safenote.util.XDir;
import ru.dalvilix.safenote.util.XFile;
import ru.dalvilix.safenote.util.XIO;

/**
 * Entry names are cleared from reserved symbols.
 * <p>
 * Two different names may become the same after clearing,
 * so such entries are renamed to free names.
 */
public class Fix_DoubleIONames {
    /**
     * Runs only on the notes directory from the preferences, recursing through every subdirectory.
     */
    private static final String TAG = Fix_DoubleIONames.class.getSimpleName();

    /**
     * Checks the whole notes directory tree and renames entries to safe, non-conflicting names.
     *
     * @param a  activity
     */
    public static void fixNotepadIOTree(Activity a) throws Exception {
        L.d(TAG, "fixNotepadIOTree: ");
        File d = App.getApp(a).getPrefs().getNotesDir();
        checkDir(d);
    }

    /**
     * Renames just one entry to a free name in its directory
     *
     * @param src entry
     * @throws Exception
     */
    static void fix(File src) throws Exception {
        L.d(TAG, "fix() called with: src = [" + src + "]");
        if (XDir.isDirectory(src)) {
            File d = getSafePathForDir(src, src.getParentFile());
            L.d(TAG, "fix: d = " + d.getAbsolutePath());
            XIO.rename(src, d.getName());
        } else {
            File f = getSafePathForFile(src, src.getParentFile());
            L.d(TAG, "fix: f = " + f.getAbsolutePath());
            XIO.rename(src, f.getName());
        }
    }

    /**
     * Renames every entry first, then descends into subdirectories, so the recursion lists
     * children under their new names.
     */
    static void checkDir(File d) throws Exception {
        L.d(TAG, "checkDir() called with: d = [" + d + "]");

        iterateDirForEntry(d, entry -> {
            String name1 = entry.getName();
            // The replaced name is kept even when unchanged; the rename below happens only if it
            // differs.
            File entry_with_safe_name = XIO.combine(entry.getParentFile(), XIO.replaceReservedSymbolsWith_(name1));
            String name2 = entry_with_safe_name.getName();
            L.d(TAG, "checkDir(): dir = " + d);
            L.d(TAG, "checkDir(): name1 = " + name1);
            L.d(TAG, "checkDir(): name2 = " + name2);

            // check for conflict
            // Counts case-insensitive matches of the cleared name in the current listing, with the
            // entry itself counted once when clearing changed its name; more than one means two
            // entries would share a name.
            int r = name1.equals(name2) ? 0 : 1;
            for (String i : d.list())
                if (i.equalsIgnoreCase(name2))
                    if (++r > 1) break;
            if (r > 1) { // if a conflict
                L.d(TAG, "r > 1");
                // On conflict a numbered suffix is appended, skipping names that already exist.
                if (XDir.isDirectory(entry))
                    entry_with_safe_name = getSafePathForDir(entry_with_safe_name, entry_with_safe_name.getParentFile());
                else
                    entry_with_safe_name = getSafePathForFile(entry_with_safe_name, entry_with_safe_name.getParentFile());
            }

            // rename only if the safe name differs from the current one
            if (!entry.getName().equals(entry_with_safe_name.getName())) {
                XIO.rename(entry, entry_with_safe_name.getName());
                L.d(TAG, "rename: from" + entry);
                L.d(TAG, "rename: to" + entry_with_safe_name);
            }
        });

        iterateDirForDir(d, dir -> Fix_DoubleIONames.checkDir(dir));
    }

    interface IX {
        void run(File f) throws Exception;
    }

    /**
     * Iterate through files and folders in a directory
     *
     * @param d   a directory
     * @param run method to run for each file in a directory
     */
    static void iterateDirForEntry(File d, IX run) throws Exception {
        L.d(TAG, "iterateDir() called with: d = [" + d + "]");
        // listFiles returns null for a non-directory or on an I/O error, and the loop then throws
        // NullPointerException.
        for (File entry : d.listFiles())
            run.run(entry);
    }

    /**
     * Iterate through directories in a directory
     *
     * @param d   a directory
     * @param run method to run for each subdirectory in a directory
     */
    static void iterateDirForDir(File d, IX run) throws Exception {
        L.d(TAG, "iterateDir() called with: d = [" + d + "]");
        for (File entry : d.listFiles())
            if (XDir.isDirectory(entry))
                run.run(entry);
    }

    // true if the name occurs more than once in the directory, ignoring case
    static boolean checkEntry(String name, File dir) {
        L.d(TAG, "checkEntry() called with: name = [" + name + "], dir = [" + dir + "]");
        int r = 0;    // count
        for (String name_in_dir : dir.list())
            if (name_in_dir.equalsIgnoreCase(name))
                if (++r > 1) return true;
        return false;
    }

    /**
     * Read the name of a file and return a new one with "_1", "_2", ... appended before the extension
     * while a file with the same name exists.
     *
     * @return a new safe file path
     */
    static File getSafePathForFile(File srcFile, File dstDir) throws Exception {
        L.d(TAG, "getSafePathForFile() called with: srcFile = [" + srcFile + "], dstDir = [" + dstDir + "]");
        // Tries the plain name first; only an existing target gets a suffix, e.g. "a.txt" becomes
        // "a_1.txt", then "a_2.txt".
        File dst = XIO.combine(dstDir, srcFile.getName());
        String name = XFile.getFileNameWithoutExtension(srcFile);
        String ext = XFile.getExtension(srcFile);
        // Files without an extension get no trailing dot, e.g. "a" becomes "a_1".
        if (!ext.equals("")) ext = "." + ext;
        int i = 0;
        while (XIO.exist(dst)) {
            i++;
            String second_name = name + "_" + String.valueOf(i) + ext;
            dst = XIO.combine(dstDir, second_name);
        }
        return dst;
    }

    // same as getSafePathForFile but for directory
    static File getSafePathForDir(File srcDir, File dstDir) throws Exception {
        L.d(TAG, "getSafePathForDir() called with: srcDir = [" + srcDir + "], dstDir = [" + dstDir + "]");
        File dst = XIO.combine(dstDir, srcDir.getName());
        int i = 0;
        while (XIO.exist(dst)) {
            // Directories keep the whole name and append the suffix, e.g. "notes.old" becomes
            // "notes.old_1".
            String second_name = srcDir.getName() + "_" + String.valueOf(++i);
            dst = XIO.combine(dstDir, second_name);
        }
        return dst;
    }
}
