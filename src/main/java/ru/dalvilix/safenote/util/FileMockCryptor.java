/*
 * XDir.ICrypto strategy that applies no cryptography: cryptoRun returns the file's bytes as read.
 * A read failure is caught, the file is recorded in mNotDecryptedFiles and null is returned. The
 * counter has already been raised by then, so the count includes failures. The cancel flag is only
 * set and reported.
 */
package ru.dalvilix.safenote.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileMockCryptor implements XDir.ICrypto {

    private int mDecryptedFilesCount;
    private List<File> mNotDecryptedFiles;
    private boolean mCancel;

    public FileMockCryptor() {
        mNotDecryptedFiles = new ArrayList<> ();
    }

    public byte[] cryptoRun( File f ) throws IOException {
        byte[] ret = null;
        try {
            mDecryptedFilesCount++;
            ret = XFile.readAllBytes(f);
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
