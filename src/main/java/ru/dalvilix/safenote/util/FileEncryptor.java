/*
 * Encrypts one file per cryptoRun call with the construction key, acting as an XDir.ICrypto
 * strategy; read and encryption errors propagate to the caller. The counter rises after reading
 * but before encrypting. getNotDecryptedFiles hands back a new empty list each time.
 */
package ru.dalvilix.safenote.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileEncryptor implements XDir.ICrypto {

    private String mSkey;

    private int mDecryptedFilesCount;
    private boolean mCancel;

    @Override
    public List<File> getNotDecryptedFiles() {
        return new ArrayList<> ();
    }

    public FileEncryptor( String skey ) {
        mSkey = skey;
    }

    public byte[] cryptoRun( File f ) throws Exception {
        byte[] bdata = XFile.readAllBytes(f);
        mDecryptedFilesCount++;

        return XCrypto.encryptB2B(bdata, mSkey);
    }

    public int getDecryptedFilesCount() {
        return mDecryptedFilesCount;
    }

    public boolean isCancel() {  return mCancel; }
    public void    setCancel() { mCancel = true; }
}
