/*
 * Path building, stream copying, storage-size queries and naming helpers for Android storage. The
 * size methods either read block counts from StatFs on the data or external storage directory or
 * sum File.length over a tree, then pass the byte total to formatSize for display. exist,
 * getSafePathForDir and getSafePathForFile work together to pick a name not yet used in a
 * directory, comparing names without regard to case.
 */
package ru.dalvilix.safenote.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.UUID;

public class XIO {
    public static final String LINE_SEPARTOR = System.getProperty("line.separator");
    /**
     * Chunk size for the copy loops here and in XFile.write(InputStream, File).
     */
    public static final int BUFFER_SIZE = 2048;
    /**
     * The value InputStream.read returns at end of stream.
     */
    public static final int EOF_MARK = -1;

    public static File getAppFilesDir(Context ctx) {
        return ctx.getFilesDir();
    }

    public static File getDataDirectory() {
        return Environment.getDataDirectory();
    }

    /**
     * Appends each name as a child in order: combine(dir, "a", "b") gives dir/a/b, and passing no
     * names gives dir itself.
     */
    public static File combine(File dir, String... dirOrFileName) {
        File r = dir;
        for (String s : dirOrFileName)
            r = new File(r, s);
        return r;
    }

    public static File combine(String dirFullPath, String... dirOrFileName) {
        File r = new File(dirFullPath);
        for (String s : dirOrFileName)
            r = new File(r, s);
        return r;
    }

    //region IO
    public static void close(Closeable closeable) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (IOException e) {
        }
    }

    public static String streamToString(InputStream is) {
        // The "\\A" delimiter matches only the start of input, so next() returns the whole stream
        // as one token; an empty stream makes next() throw NoSuchElementException.
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.next();
    }

    /**
     * Copies until EOF_MARK and returns the byte count; neither stream is closed here.
     */
    public static int write(InputStream source, OutputStream dest) throws IOException {
        byte[] buffer = new byte[XIO.BUFFER_SIZE];
        int bytesRead;
        int count = 0;

        while ((bytesRead = source.read(buffer)) != XIO.EOF_MARK) {
            dest.write(buffer, 0, bytesRead);
            count += bytesRead;
        }
        return count;
    }

    public static boolean isExternalAvailable() {
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.
                MEDIA_MOUNTED);
    }

    public static File getExternalStorageDirectory() {
        return android.os.Environment.getExternalStorageDirectory();
    }

    public static File getExternalAppFilesDirectory(Context ctx) {
        // Because the child is an absolute path, the internal files-dir path is nested under the
        // external storage root rather than replacing it.
        return new File(getExternalStorageDirectory(), ctx.getFilesDir().getAbsolutePath());
    }

    //endregion

    //region get Memory size, format size , get by files size

    public static String getMemorySize_Entries_Formated(List<File> filesOrDirs) throws Exception {
        return formatSize(getMemorySize_Entries(filesOrDirs));
    }

    /**
     * Recurses by wrapping each subdirectory in a one-element list. Only regular-file lengths are
     * summed, so directories add no size of their own.
     */
    public static long getMemorySize_Entries(List<File> filesOrDirs) throws Exception {
        long ret = 0;
        for (File fileOrDir : filesOrDirs) {
            if (XDir.isDirectory(fileOrDir)) {
                for (File f : fileOrDir.listFiles())
                    if (XDir.isDirectory(f)) {
                        List<File> ls = new ArrayList<>();
                        ls.add(f);
                        ret += getMemorySize_Entries(ls);

                    } else
                        ret += f.length();
            } else
                ret += fileOrDir.length();
        }

        return ret;
    }

    /**
     * Free space currently available in internal storage, formatted.
     */
    public static String getMemorySize_InternalAvailable_Formated() {
        return formatSize(getMemorySize_InternalAvailable());
    }

    public static long getMemorySize_InternalAvailable() {
        long blockSize, availableBlocks;
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        blockSize = stat.getBlockSize();
        availableBlocks = stat.getAvailableBlocks();

        // Both factors are held as long, so the product is computed in 64 bits.
        return availableBlocks * blockSize;
    }

    public static String getMemorySize_InternalTotal_Formated() {
        return formatSize(getMemorySize_InternalTotal());
    }

    public static long getMemorySize_InternalTotal() {
        long blockSize, totalBlocks;
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        blockSize = stat.getBlockSize();
        totalBlocks = stat.getBlockCount();

        return totalBlocks * blockSize;
    }

    /* external */
    public static String getMemorySize_ExternalAvailable(String externalNotAvailableMessage) {
        if (isExternalAvailable()) {
            long blockSize, availableBlocks;
            File path = Environment.getExternalStorageDirectory();
            final StatFs stat = new StatFs(path.getPath());
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();

            externalNotAvailableMessage = formatSize(availableBlocks * blockSize);
        }

        return externalNotAvailableMessage;
    }

    public static String getMemorySize_ExternalTotal(String externalNotAvailableMessage) {
        if (isExternalAvailable()) {
            long blockSize, totalBlocks;
            File path = Environment.getExternalStorageDirectory();
            final StatFs stat = new StatFs(path.getPath());
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();

            externalNotAvailableMessage = formatSize(totalBlocks * blockSize);
        }

        return externalNotAvailableMessage;
    }


    /**
     * Divides by 1024 at most twice, truncating each time, then inserts a comma every three digits
     * from the right, with no space before the suffix. So 500 gives "500bytes", 1536000 gives
     * "1,500KB" and 5000000 gives "4MB".
     */
    public static String formatSize(long size) {
        String suffix = null;

        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
        } else suffix = "bytes";

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null) resultBuffer.append(suffix);

        return resultBuffer.toString();
    }

    //endregion

    //region utils

    public static List<File> cloneEntries(List<File> entries) {
        // Builds new File objects from absolute paths, so relative entries come back absolute.
        List<File> r = new ArrayList<>(entries.size());
        for (File f : entries) {
            r.add(new File(f.getAbsolutePath()));
        }

        return r;
    }

    public static File cloneEntry(File entry) {
        return new File(entry.getAbsolutePath());
    }

    public static void delete(File entry) throws Exception {
        // A path that is neither a directory nor a regular file, such as a missing one, is left
        // alone.
        if (XDir.isDirectory(entry))
            XDir.delete(entry);
        else
            XFile.delete(entry);
    }

    /**
     * Each listed character becomes "_" before the two StringUtil calls. An empty result becomes
     * "_", and a leading dot gets a "_" prefix, so ".notes" becomes "_.notes" and "a/b?" becomes
     * "a_b_".
     */
    public static String replaceReservedSymbolsWith_(String entryLASTName) {
        String r = entryLASTName;

        r = r.replace("|", "_");
        r = r.replace("\\", "_");
        r = r.replace("/", "_");
        r = r.replace("?", "_");
        r = r.replace("*", "_");
        r = r.replace("<", "_");
        r = r.replace("\"", "_");
        r = r.replace(":", "_");
        r = r.replace(">", "_");
        r = r.replace("'", "_");
        r = r.replace("%", "_");

        r = StringUtil.trimEnd(r, ' ');
        r = StringUtil.trimStart(r, ' ');

        if (r.isEmpty())
            r = "_";

        if (r.startsWith("."))
            r = "_" + r;

        return r;
    }

    public static void rename(File src, String name) throws Exception {
        // The new name is resolved against the current parent, so the entry stays in the same
        // directory.
        boolean success = src.renameTo(XIO.combine(src.getParentFile(), name));
        if (!success) {
            // File was not successfully renamed
            throw new Exception(String.format("Cant rename: %s", src));
        }
    }

    public static String getUniqueName() {
        // A random type-4 UUID in its 36-character text form.
        return UUID.randomUUID().toString();
    }

    public static String getNameLike_yyMMdd_HHmmss_SSS() {
        return new SimpleDateFormat("yyMMdd-HHmmss-SSS", Locale.US).format(new Date());
    }

    /**
     * Compares names ignoring case, so "A.txt" counts as existing when "a.txt" is present. Returns
     * false when there is no parent or it can't be listed.
     */
    public static boolean exist(File entry) {
        File parent = entry.getParentFile();
        File[] ls = parent != null ? parent.listFiles() : null;
        if (ls != null)
            for (File e : ls)
                if (e.getName().equalsIgnoreCase(entry.getName()))
                    return true;

        return false;
    }

    public static File getSafePathForDir(String dirName, File parentDir) throws Exception {
        // Tries dirName, then dirName_1, dirName_2 and so on until exist finds no case-insensitive
        // match.
        File dst = XIO.combine(parentDir, dirName);
        int i = 0;
        while (XIO.exist(dst)) {
            dst = XIO.combine(parentDir, dirName + "_" + String.valueOf(++i));
        }
        return dst;
    }

    public static File getSafePathForFile(String fileName, File parentDir) throws Exception {
        File dst = XIO.combine(parentDir, fileName);

        // Suffixes go before the last extension: "a.txt" becomes "a_1.txt", "x.tar.gz" becomes
        // "x.tar_1.gz" and "README" becomes "README_1".
        String name = XFile.getFileNameWithoutExtension(fileName);
        String ext = XFile.getExtension(fileName);
        if (!ext.equals("")) ext = "." + ext;

        int i = 0;
        while (XIO.exist(dst)) {
            dst = XIO.combine(parentDir, name + "_" + String.valueOf(++i) + ext);
        }

        return dst;
    }

    //endregion
}
