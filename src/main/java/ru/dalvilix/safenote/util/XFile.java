/*
 * File-level helpers for create, read, write, append, copy, move, delete and name handling, plus
 * wrappers that send whole file contents through XCrypto or an XDir.ICrypto before writing. Every
 * read loads the full file into a byte array. Every write opens a FileOutputStream that replaces
 * earlier content, after create has made an empty file if none existed. Streams are closed in
 * finally blocks through close, which swallows IOException.
 */
package ru.dalvilix.safenote.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class XFile {

    //region write, create, extension
    public static FileOutputStream createFileForOutput(File f) throws IOException {
        // createNewFile returns false without error when the file already exists, so an existing
        // file is reused and then truncated by the output stream.
        create(f);

        FileOutputStream fileOutputStream = new FileOutputStream(f.getAbsolutePath());

        return fileOutputStream;
    }

    public static FileInputStream createFileForInput(File f) throws IOException {
        // Creating the file first means a missing file opens as empty input instead of raising
        // FileNotFoundException.
        create(f);

        FileInputStream fileInputStream = new FileInputStream(f.getAbsolutePath());

        return fileInputStream;
    }

    public static boolean create(File f) throws IOException {
        // True only when a new file was made; createNewFile throws IOException when the parent
        // directory does not exist.
        return f.createNewFile();
    }

    public static String getExtension(File f) {
        return getExtension(f.getName());
    }

    public static String getExtension(String fileName) {
        String ret = "";

        // Only the last dot counts: "x.tar.gz" gives "gz", "a." and "noext" give "", and ".bashrc"
        // gives "bashrc".
        int idx = fileName.lastIndexOf(".");
        if (idx == -1) ret = "";
        else if (idx == fileName.length() - 1) ret = "";
        else {
            ret = fileName.substring(idx + 1);
        }

        return ret;
    }

    public static String getFileNameWithoutExtension(File f) {
        return getFileNameWithoutExtension(f.getName());
    }

    public static String getFileNameWithoutExtension(String fileName) {
        String ret = "";

        // Cuts at the last dot, so "x.tar.gz" gives "x.tar" and ".bashrc" gives an empty string.
        int idx = fileName.lastIndexOf(".");
        if (idx == -1) ret = fileName;
        else {
            ret = fileName.substring(0, idx);
        }

        return ret;
    }

    public static void move(File src, File dst, boolean override) throws Exception {
        // An existing destination with override false is a silent no-op, not an error.
        if (dst.exists() && !override)
            return;

        boolean success = src.renameTo(dst);
        if (!success) {
            // File was not successfully moved
            throw new Exception("Cant move file " + src.getAbsolutePath());
        }
    }

    public static void move(File src, File dst, boolean override, XDir.ICrypto crypto) throws Exception {
        // The cancel flag is checked before any reading, so a cancelled batch leaves both files
        // untouched.
        if (crypto != null && crypto.isCancel()) return;
        if(!override && dst.exists()) return;

        byte[] bytes;

        if (crypto != null)
            bytes = crypto.cryptoRun(src);
        else
            bytes = readAllBytes(src);

        // The source is deleted only after the destination has been written, so a null result, or
        // an exception from create or write, keeps the source in place.
        if (bytes != null) {
            create(dst);
            write(dst, bytes);
            delete(src);
        }
    }

    /**
     * Builds prefix-yyMMdd-HHmmss-SSS.ext with a 24-hour clock, so only two calls in the same
     * millisecond give the same name.
     */
    public static String getUniqueName(String prefix, String ext_without_dot) {
        String ret = prefix;

        if (!prefix.equals(""))
            ret += "-";

        SimpleDateFormat sd = new SimpleDateFormat("yyMMdd-HHmmss-SSS", Locale.US);
        ret += sd.format(new Date());

        ret += "." + ext_without_dot;

        return ret;
   }

    /**
     * These four methods pass the whole file content with the key string to XCrypto; the two-file
     * forms write the result over dst, and the others return it.
     */
    public static void encrypt(File src, File dst, String skey) throws Exception {
        byte[] bdata = readAllBytes(src);
        byte[] edata = XCrypto.encryptB2B(bdata, skey);
        write(dst, edata);
    }

    public static void decrypt(File src, File dst, String skey) throws Exception {
        byte[] bdata = readAllBytes(src);
        byte[] edata = XCrypto.decryptB2B(bdata, skey);
        write(dst, edata);
    }

    public static byte[] encrypt(File src, String skey) throws Exception {
        byte[] bdata = readAllBytes(src);
        return XCrypto.encryptB2B(bdata, skey);
    }

    public static byte[] decrypt(File src, String skey) throws Exception {
        byte[] bdata = readAllBytes(src);
        return XCrypto.decryptB2B(bdata, skey);
    }

    public static void copy(File src, File dst, boolean override) throws Exception {
        // A missing destination is always created; an existing one is overwritten only when
        // override is true.
        if (!dst.exists())
            dst.createNewFile();
        else if (!override)
            return;

        FileChannel in = null;
        FileChannel out = null;

        try {
            in = new FileInputStream(src).getChannel();
            // Opening the output stream truncates dst before the transfer starts.
            out = new FileOutputStream(dst).getChannel();

            out.transferFrom(in, 0, in.size());

        } finally {
            // close ignores null, so both calls still work when opening src threw before either
            // channel was set.
            close(in);
            close(out);
        }
    }

    public static void copy(File src, File dst, boolean override, XDir.ICrypto crypto) throws Exception {
        if (dst.exists() && !override)
            return;

        if (crypto != null) {
            byte[] bytes = crypto.cryptoRun(src);
            if (bytes != null)
                write(dst, bytes);
        }
        else {
            // At this point dst is either absent or override is true, so the delegated copy always
            // gets past its own override check.
            copy(src, dst, override);
        }
    }

    public static void close(Closeable closeable) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (IOException e) {
        }
    }

    /**
     Returns true if the path points to an existing regular file, false for a directory.
     */
    public static boolean isFile(File f) {
        return f.isFile();
    }

    public static void delete(File f) throws Exception {
        if (isFile(f))
            if (!f.delete())
                throw new Exception("Can not delete file \"" + f.getName() + "\"");
    }

    public static String readAllText(File f) throws IOException {
        String ret;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            // The buffer is sized from available() and filled by one read call; the bytes are
            // decoded with the platform default charset.
            byte[] data = new byte[fis.available()];
            fis.read(data);
            ret = new String(data);
        } finally {
            close(fis);
        }
        return ret;
    }

    public static byte[] readAllBytes(File f) throws IOException {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            byte[] data = new byte[fis.available()];
            fis.read(data);
            return data;
        } finally {
            close(fis);
        }
    }

    public static void append(File f, File to) throws IOException {
        // Both files are created when missing, so a missing source appends an empty string instead
        // of failing.
        if (!to.exists())
            to.createNewFile();
        if (!f.exists())
            f.createNewFile();
        String str = readAllText(f);
        append(to, str);
    }

    public static void write(File f, String str) throws IOException {
        FileOutputStream fos = null;
        try {
            create(f);
            fos = new FileOutputStream(f.getAbsolutePath());
            fos.write(str.getBytes());
        } finally {
            close(fos);
        }
    }

    public static void write(File f, byte[] b) throws IOException {
        FileOutputStream fos = null;
        try {
            create(f);
            fos = new FileOutputStream(f.getAbsolutePath());
            fos.write(b);
        } finally {
            close(fos);
        }
    }

    public static void append(File f, String str) throws IOException {
        FileWriter fw = null;
        try {
            // The second FileWriter argument opens the file in append mode, keeping the existing
            // content.
            fw = new FileWriter(f, true);
            fw.write(str);
        } finally {
            close(fw);
        }
    }

    public static int write(InputStream source, File toFile) throws IOException {
        byte[] buffer = new byte[XIO.BUFFER_SIZE];
        int bytesRead;
        int count = 0;
        FileOutputStream fos = null;
        try {
            // Returns the number of bytes copied. The source is read until EOF_MARK but not closed
            // here, so the caller still owns it.
            toFile.createNewFile();
            fos = new FileOutputStream(toFile.getAbsolutePath());
            while ((bytesRead = source.read(buffer)) != XIO.EOF_MARK) {
                fos.write(buffer, 0, bytesRead);
                count += bytesRead;
            }
            return count;
        } finally {
            close(fos);
        }
    }
    //endregion

    public static File combine(File dir, String dirOrFileName) {
        return new File(dir, dirOrFileName);
    }

    public static boolean isImageFile(File f) {
        String file_ext = getExtension(f);
        // The comparison is case-sensitive, so "photo.JPG" is not treated as an image.
        return file_ext.equals("jpg") || file_ext.equals("jpeg") || file_ext.equals("png") || file_ext.equals("gif");
    }

    public static boolean isHtmlFile(File f) {
        String file_ext = getExtension(f);
        return file_ext.equals("html") || file_ext.equals("htm");
    }
}
