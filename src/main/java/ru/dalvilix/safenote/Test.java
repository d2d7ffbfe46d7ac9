/*
 * Repairs name clashes that differ only in letter case under the notes directory: checkDir renames
 * each entry whose name matches a sibling's when case is ignored, then recurses into every
 * subdirectory. The new name is the first free one formed by appending _1, _2 and so on, placed
 * before the extension for files. The ZFile, ZDir and ZIO wrappers serve checkCaseSensitivity,
 * which creates "x1" and "X1" in the temp directory and passes each existence and type check to
 * L.d.
 */
package ru.dalvilix.safenote;

import android.app.Activity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.dalvilix.safenote.util.L;
import ru.dalvilix.safenote.util.XDir;
import ru.dalvilix.safenote.util.XFile;
import ru.dalvilix.safenote.util.XIO;

public class Test {
    private static final String TAG = Test.class.getSimpleName();
    public static void run(Activity activity) {
        try {
            // Only Exception is caught here; an Error from the walk reaches the caller.
            fixNotepadIOTree(activity);
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    private static void fixNotepadIOTree(Activity activity) throws Exception {
        L.d(TAG, "fixNotepadIOTree: ");

        File d = App.getApp(activity).getPrefs().getNotesDir();
        checkDir(d);
    }

    static void checkDir(final File d) throws Exception {
        L.d(TAG, "checkDir() called with: d = [" + d + "]");
        iterateDirForEntry(d, new IX() {
            @Override
            public void run(final File entry) throws Exception {
                // One rename gives the entry a free name; the entries it clashed with are checked
                // in their own turn.
                if (checkEntry(entry.getName(), d)) {
                    fix(entry);
                }
            }
        });

        // Subdirectories are listed after the renames above, so the recursion follows the new
        // names.
        iterateDirForDir(d, new IX() {
            @Override
            public void run(File dir) throws Exception {
                checkDir(dir);
            }
        });

    }

    static void iterateDirForEntry(File d, IX run) throws Exception {
        L.d(TAG, "iterateDir() called with: d = [" + d + "]");

        // The listing is taken once before any callback runs, so a rename inside run does not
        // change which File objects this loop visits.
        File[] files = d.listFiles();
        for (File e : files) {
            run.run(e);
        }
    }

    static void iterateDirForDir(File d, IX run) throws Exception {
        L.d(TAG, "iterateDir() called with: d = [" + d + "]");

        File[] files = d.listFiles();
        for (File e : files) {
            if (XDir.isDirectory(e)) {
                run.run(e);
            }
        }
    }

    public static boolean checkEntry(String name, File dir) {
        L.d(TAG, "checkEntry() called with: name = [" + name + "], dir = [" + dir + "]");
        // Counts case-insensitive matches in a fresh listing; the entry itself is one match, so
        // true means another sibling differs only in case. For siblings "Note", "note" and "a"
        // with name "Note", the count reaches 2 and returns early.
        int r = 0;
        for (String entryName : dir.list()) {
            if (entryName.equalsIgnoreCase(name)) {
                ++r;
                if (r > 1) return true;
            }
        }
        return false;
    }

    public static void fix(File src) throws Exception {
        L.d(TAG, "fix() called with: src = [" + src + "]");

        // The new name stays in the same parent; directories keep their whole name as the base,
        // while files are split so the counter lands before the extension.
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

    static File getSafePathForDir(File srcDir, File dstDir) throws Exception {
        L.d(TAG, "getSafePathForDir() called with: srcDir = [" + srcDir + "], dstDir = [" + dstDir + "]");
        int i = 0;
        File dst = XIO.combine(dstDir, srcDir.getName());
        // For a directory "Docs" the candidates run "Docs", "Docs_1", "Docs_2" until XIO.exist
        // reports one free.
        while (XIO.exist(dst)) {
            dst = XIO.combine(dstDir, srcDir.getName() + "_" + String.valueOf(++i));
        }
        return dst;
    }

    static File getSafePathForFile(File srcFile, File dstDir) throws Exception {
        L.d(TAG, "getSafePathForFile() called with: srcFile = [" + srcFile + "], dstDir = [" + dstDir + "]");
        int i = 0;
        File dst = XIO.combine(dstDir, srcFile.getName());
        String name = XFile.getFileNameWithoutExtension(srcFile);
        String ext = XFile.getExtension(srcFile);
        // An empty extension stays empty so extensionless names get no trailing dot; if XFile
        // splits "Note.txt" into "Note" and "txt", the candidates become "Note_1.txt",
        // "Note_2.txt" and so on.
        ext = ext.equals("") ? ext : "." + ext;
        while (XIO.exist(dst)) {
            dst = XIO.combine(dstDir, name + "_" + String.valueOf(++i) + ext);
        }
        return dst;
    }

    public static List<File> getExistingEntriesWithTheSameIgnoreCaseName(File src) {
        List<File> r = new ArrayList<>();

        // The result includes src itself when it is present in its parent.
        for (File entry : src.getParentFile().listFiles()) {
            if (entry.getName().equalsIgnoreCase(src.getName())) {
                r.add(entry);
            }
        }
        return r;
    }

    private static void checkCaseSensitivity(Activity activity) throws Exception {
        L.d(TAG, "checkCaseSensitivity: ");
        File d = App.getApp(activity).getPrefs().getTempDir();
        ZDir.delete(d);
        ZDir.create(d);
        File f1 = XIO.combine(d, "x1");
        File f2 = XIO.combine(d, "X1");
        L.d(TAG, "checkCaseSensitivity: f1.exists()" + f1.exists());
        L.d(TAG, "checkCaseSensitivity: f2.exists()" + f2.exists());
        // On a case-insensitive file system "x1" and "X1" name one entry, so the later create and
        // mkdirs calls report false and both exist checks come back true.
        L.d(TAG, "checkCaseSensitivity: ZFile.create(f1)" + ZFile.create(f1));
        L.d(TAG, "checkCaseSensitivity: f1.mkdirs()" + f1.mkdirs());
        L.d(TAG, "checkCaseSensitivity: f2.mkdirs()" + f2.mkdirs());
        L.d(TAG, "checkCaseSensitivity: ZFile.create(f2)" + ZFile.create(f2));
        L.d(TAG, "checkCaseSensitivity: f1.exists()" + f1.exists());
        L.d(TAG, "checkCaseSensitivity: f2.exists()" + f2.exists());
        L.d(TAG, "checkCaseSensitivity: ZFile.isFile(f1)" + ZFile.isFile(f1));
        L.d(TAG, "checkCaseSensitivity: ZFile.isFile(f2)" + ZFile.isFile(f2));
        L.d(TAG, "checkCaseSensitivity: ZDir.isDirectory(f1)" + ZDir.isDirectory(f1));
        L.d(TAG, "checkCaseSensitivity: ZDir.isDirectory(f2)" + ZDir.isDirectory(f2));
    }

    interface IX {
        void run(File entry) throws Exception;
    }

    public static class ZFile {
        public static boolean isFile(File entry) {
            return entry.isFile();
        }

        public static boolean isFileExists(File entry) {
            return entry.isFile();
        }

        public static void delete(File f) throws Exception {
            // Does nothing when f is not a regular file, and throws only when a delete is
            // attempted and fails.
            if(isFileExists(f)) {
                if(!f.delete()) {
                    throw new Exception("Can not delete file: " + f.getAbsolutePath());
                }
            }
        }

        public static boolean create(File f) throws IOException {
            return f.createNewFile();
        }
    }

    public static class ZIO {
        public static boolean isFileOrDirExists(File entry) {
            return entry.exists();
        }
    }

    public static class ZDir {
        public static boolean isDirectory(File entry) {
            return entry.isDirectory();
        }

        public static boolean isDirectoryExists(File entry) {
            return entry.isDirectory();
        }

        public static void delete(File entry) throws Exception {
            if (isDirectoryExists(entry)) {
                // Children are removed depth-first before the directory itself, because
                // File.delete fails on a non-empty directory.
                for (File f : entry.listFiles()) {
                    if (isDirectory(f)) {
                        delete(f);
                    } else {
                        ZFile.delete(f);
                    }
                }
                if (!entry.delete()) {
                    throw new Exception("Can't delete directory: " + entry.getAbsolutePath());
                }
            }
        }

        public static void create(File dir) throws Exception {
            // An existing directory is left as it is; otherwise mkdirs builds missing parents, and
            // a false result, such as when a file already holds the path, is thrown as an
            // Exception.
            if (isDirectoryExists(dir)) {

            } else {
                if (!dir.mkdirs()) {
                    throw new Exception("Can't create directory: " + dir.getAbsolutePath());
                }
            }
        }
    }
}
