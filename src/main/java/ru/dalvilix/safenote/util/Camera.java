package ru.dalvilix.safenote.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import java.io.File;

import ru.dalvilix.safenote.App;
import ru.dalvilix.safenote.util.share.XShare;

/**
 * Takes a picture with the camera app into a scratch file in the cache, then stores it encrypted
 * with the PIN, like every note, in the folder given to takePicture.
 */
public class Camera {
    private static final String TAG = Camera.class.getSimpleName();

    public interface IResult {
        void onJobFinished(boolean success, File picture);
    }

    private Activity mA;
    private int mRequestCode;
    private File mDir;

    public Camera(Activity a, int requestCode) {
        mA = a;
        mRequestCode = requestCode;
    }

    private File getScratchFile() throws Exception {
        File dir = XIO.combine(mA.getCacheDir(), "camera");
        XDir.create(dir);
        return XIO.combine(dir, "picture.jpg");
    }

    public void takePicture(File dir) throws Exception {
        mDir = dir;
        File scratch = getScratchFile();
        // Deleting first stops a leftover picture from passing the length check after a cancelled
        // capture.
        XFile.delete(scratch);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, XShare.getUri(mA, scratch));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        mA.startActivityForResult(intent, mRequestCode);
    }

    /**
     * Results for other request codes are not the camera's and are left alone.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, IResult r) {
        if (requestCode != mRequestCode) return;

        File picture = null;
        try {
            File scratch = getScratchFile();
            // The camera app writes into the scratch file itself, so an empty file means nothing
            // was taken. mDir is null when takePicture was not called on this instance.
            if (resultCode == Activity.RESULT_OK && mDir != null && scratch.length() > 0) {
                picture = XIO.getSafePathForFile(XFile.getUniqueName("IMG", "jpg"), mDir);
                XFile.encrypt(scratch, picture, App.getApp(mA).getPrefs().get_secret_key());
            }
            // The plain copy is removed once it is encrypted, or when nothing was kept.
            XFile.delete(scratch);
        } catch (Throwable e) {
            L.e(TAG, e);
            picture = null;
        }
        r.onJobFinished(picture != null, picture);
    }
}
