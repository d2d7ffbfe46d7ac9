/*
 * Counts, walks, creates and deletes directory trees on the local file system. The count methods
 * recurse through listFiles. The forEach methods hand entries to an IAction whose boolean return
 * decides whether the walk goes on. listDirs_IncludingSubDirs_ExcludingDirAndSubDirs builds a
 * depth-first list of FileInfo records whose level grows by one per step down. delete removes
 * children before their parent.
 */
package ru.dalvilix.safenote.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.dalvilix.safenote.controller.FileInfo;

public class XDir {

    /**
     * Callback for forEachFile and forEach1stLevelOnly: returning false stops the walk at once and
     * becomes the walk's result.
     */
    public interface IAction {
        public boolean process(File f) throws Exception;
    }

    public static int countDirsInEntries(List<File> entries) {
        int ret = 0;

        for (File e : entries)
            ret += countDirsInEntry(e);

        return ret;
    }

    /**
     * Counts the entry itself when it is a directory, plus every directory below it; a regular
     * file gives 0. For example, a directory holding subdirectory a, which holds b, gives 3.
     */
    public static int countDirsInEntry(File entry) {
        int ret;

        if (entry.isFile())
            ret = 0;
        else {
            ret = 1;
            // listFiles returns null for an unreadable directory or a path that does not exist,
            // which then has no subdirectories to count.
            File[] ls = entry.listFiles();
            if (ls != null) for (File e : ls) {
                if (e.isDirectory())
                    ret += countDirsInEntry(e);
            }
        }

        return ret;
    }

    public static int countFilesInEntries(List<File> entries) {
        int ret = 0;

        for (File e : entries)
            ret += countFilesInEntry(e);

        return ret;
    }

    /**
     * Counts regular files anywhere below a directory, or 1 when the entry is itself a file;
     * directories add nothing of their own.
     */
    public static int countFilesInEntry(File entry) {
        int ret;

        if (entry.isFile())
            ret = 1;
        else {
            ret = 0;
            File[] ls = entry.listFiles();
            if (ls != null) for (File e : ls) {
                if (e.isFile())
                    ret += 1;
                else
                    ret += countFilesInEntry(e);
            }
        }

        return ret;
    }

    /**
     * XFile.move and XFile.copy call cryptoRun on the source and write the returned bytes to the
     * destination, writing nothing when it returns null; move also returns early while isCancel is
     * true.
     */
    public static interface ICrypto {
        byte[] cryptoRun(File f) throws Exception;

        boolean isCancel();
        void setCancel();

        int getDecryptedFilesCount();
        List<File> getNotDecryptedFiles();
    }

    /**
     * Depth-first over regular files only. Returns false when dir does not exist, or as soon as
     * the action or a nested call returns false. Returns true after the whole tree is visited, or
     * when dir is a regular file.
     */
    public static boolean forEachFile(File dir, XDir.IAction action) throws Exception {
        boolean result = false;

        if (dir.exists()) {
                if (!dir.isFile()) {
                    for (String s : dir.list()) {
                        File e = XIO.combine(dir, s);

                        if (e.isFile()) {
                            result = action.process(e);
                            if (result == false)
                                return result;
                        } else {
                            result = forEachFile(e, action);
                            if (result == false)
                                return result;
                        }
                    }
                    result = true;
                }
                else result = true; // file
        }

        return result;
    }

    /**
     * Unlike forEachFile, passes every direct child, directories included, to the action and does
     * not descend into them.
     */
    public static boolean forEach1stLevelOnly(File dir, XDir.IAction action) throws Exception {
        boolean result = false;

        if (dir.exists()) {
            if (!dir.isFile()) {
                for (File f : dir.listFiles()) {
                    result = action.process(f);
                    if (result == false)
                        return result;
                }
                result = true;
            }
            else result = true; //is file
        }

        return result;
    }

    public static void create(File src) throws Exception {
        if (XFile.isFile(src))
            throw new Exception(String.format("Can't create directory %s because a file with the same name already exists.", src));

        // mkdirs also returns false when the directory already exists, so the second check keeps
        // an existing directory from being reported as a failure.
        if (!src.mkdirs())
            if (!XDir.isDirectory(src))
                throw new Exception(String.format("Can't create directory %s", src));
    }

    public static boolean isDirectory(File entry) {
        return entry.isDirectory();
    }

    public static void delete(File src) throws Exception {
        // A path that is not a directory is left alone here; XIO.delete sends those to
        // XFile.delete instead.
        if (isDirectory(src)) {
            String[] children = src.list();
            for (int i = 0; i < children.length; i++) {
                File f = XDir.combine(src, children[i]);
                if (isDirectory(f))
                    delete(f); // recursive delete
                else
                    XFile.delete(f);
            }
            src.delete();
        }
    }

    public static File combine(File dir, String dirOrFileName) {
        return new File(dir, dirOrFileName);
    }

    public static boolean equalsPath(File entry, File dir) {
        // Compares getAbsolutePath strings, which are not normalised, so "a/../b" and "b" count as
        // different.
        return dir.getAbsolutePath().equals(entry.getAbsolutePath());
    }

    /**
     * Appending the separator to both paths keeps "/a/bc" from matching "/a/b".
     */
    public static boolean subPath(File entry, File dir) {
        // True when the paths differ and entry's path plus a separator occurs inside dir's path
        // plus a separator; with entry "/a" and dir "/a/b" the test "/a/b/".contains("/a/") holds.
        return !dir.getAbsolutePath().equals(entry.getAbsolutePath()) && (dir.getAbsolutePath() + File.separator).contains(entry.getAbsolutePath() + File.separator);
    }

    public static List<File> listDirs(File dir) {
        List<File> r = new ArrayList<>();
        for (File x : dir.listFiles())
            if (XDir.isDirectory(x))
                r.add(x);
        return r;
    }

    /**
     * Pre-order list in which each kept subdirectory is followed at once by its own descendants. A
     * subdirectory whose last name matches any exclude entry's last name, ignoring case, is
     * dropped with its whole subtree at any depth.
     */
    public static List<FileInfo> listDirs_IncludingSubDirs_ExcludingDirAndSubDirs(FileInfo entry, List<File> exclude) throws Exception {
        List<FileInfo> ret = new ArrayList<>();

        for (File entry2 : listDirs(entry.dFile)) {
            boolean found = false;

            for (File x : exclude) {
                if (entry2.getName().equalsIgnoreCase(x.getName())) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                FileInfo di = new FileInfo(entry2, entry.level + 1);
                ret.add(di);
                List<FileInfo> x = listDirs_IncludingSubDirs_ExcludingDirAndSubDirs(di, exclude);
                ret.addAll(x);
            }
        }

        return ret;
    }
}
