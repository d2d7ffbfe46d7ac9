/*
 * Decrypts one file per cryptoRun call with the key given at construction, acting as an
 * XDir.ICrypto strategy. The counter rises before decryption, so it counts attempts. A decryption
 * exception is caught, the file is added to the not-decrypted list and null is returned. A read
 * error from XFile propagates and is not counted. setCancel only raises the flag that isCancel
 * reports.
 */
package ru.dalvilix.safenote.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileDecryptor implements XDir.ICrypto {

    private String mSkey;
    private int mDecryptedFilesCount;
    private List<File> mNotDecryptedFiles;
    private boolean mCancel;

    public FileDecryptor( String skey ) {
        mSkey = skey;
        mNotDecryptedFiles = new ArrayList<> ();
    }

    public byte[] cryptoRun( File f ) throws IOException {
        byte[] ret = null;
        byte[] bdata = XFile.readAllBytes(f);
        try {
            mDecryptedFilesCount++;
            ret = XCrypto.decryptB2B(bdata, mSkey);
        } catch ( Exception e) {
            mNotDecryptedFiles.add( f );
        }

        return ret;
    }

    public List<File> getNotDecryptedFiles() {
        return mNotDecryptedFiles;
    }

    public int getDecryptedFilesCount() {
        return mDecryptedFilesCount;
    }

    public boolean isCancel() {  return mCancel; }
    public void    setCancel() { mCancel = true; }
}
