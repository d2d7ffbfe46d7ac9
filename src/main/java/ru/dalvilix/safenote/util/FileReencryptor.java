/*
 * Moves a file from one key to another: cryptoRun decrypts it with mOldSkey through XFile.decrypt
 * and encrypts the result with mNewSkey. Any exception while decrypting is caught, the file is
 * recorded and null is returned without encrypting; an exception from encryption propagates. The
 * counter rises before each attempt, so failures are counted too. setCancel only raises the flag
 * isCancel returns.
 */
package ru.dalvilix.safenote.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileReencryptor implements XDir.ICrypto {

    private String mOldSkey;
    private String mNewSkey;

    private int mDecryptedFilesCount;
    private List<File> mNotDecryptedFiles;
    private boolean mCancel;

    @Override
    public List<File> getNotDecryptedFiles() {
        return mNotDecryptedFiles;
    }

    public FileReencryptor(String oldSkey, String newSkey) {
        mOldSkey = oldSkey;
        mNewSkey = newSkey;
        mNotDecryptedFiles = new ArrayList<> ();
    }

    public byte[] cryptoRun( File f ) throws Exception {
        byte[] decrypted = null;
        try {
            mDecryptedFilesCount++;
            decrypted = XFile.decrypt( f, mOldSkey );
        } catch ( Exception e) {
            mNotDecryptedFiles.add( f );
        }

        byte[] encrypted = null;
        if ( decrypted != null ) encrypted = XCrypto.encryptB2B( decrypted, mNewSkey );

        return encrypted;
    }

    public int getDecryptedFilesCount() {
        return mDecryptedFilesCount;
    }

    public boolean isCancel() {  return mCancel; }
    public void    setCancel() { mCancel = true; }
}
