/*
 * Prepares an image from app storage for sharing and starts a send intent for it. Both public
 * methods follow the same path: reset two cache subdirectories, write a decrypted or copied file
 * into share_d_images under its own name, turn that file into a content URI through FileProvider,
 * then launch ACTION_SEND with read permission on the URI. One method sends straight to a given
 * package; the other shows a chooser. getShareDir builds each cache subdirectory path and creates
 * it on every call. Exceptions from the file work or the URI lookup pass straight to the caller.
 */
package ru.dalvilix.safenote.util.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;

import java.io.File;

import ru.dalvilix.safenote.App;
import ru.dalvilix.safenote.R;
import ru.dalvilix.safenote.util.L;
import ru.dalvilix.safenote.util.XDir;
import ru.dalvilix.safenote.util.XFile;
import ru.dalvilix.safenote.util.XIO;

public class ShareInternalImageFile {

    private static final String TAG = ShareInternalImageFile.class.getSimpleName();

    public void shareDecryptedFileToAppByPackageName(Activity act, File srcFile, boolean deCrypt, String packageName) throws Exception {
        L.d(TAG, "shareDecryptedFileToAppByPackageName: ");

        // getShareDir creates the directory on each call, so deleting and then creating it again
        // leaves it present for the steps below.
        XDir.delete(getShareDir(act, true));
        XDir.create(getShareDir(act, true));
        XDir.delete(getShareDir(act, false));
        XDir.create(getShareDir(act, false));

        File shareFile = XIO.combine(getShareDir(act, false), srcFile.getName());
        L.d(TAG, "shareFile: " + shareFile.getAbsolutePath());
        // With deCrypt set, the key comes from the app's prefs; otherwise the source is copied as
        // it is.
        if (deCrypt)
            XFile.decrypt(srcFile, shareFile, App.getApp(act).getPrefs().get_secret_key());
        else {
            XFile.copy(srcFile, shareFile, true);
        }


        // The authority must match the FileProvider declared for the app, and the file must lie
        // under a root it exposes, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(act, "ru.dalvilix.safenote.fileprovider", shareFile);


        final Intent send = ShareCompat.IntentBuilder.from(act)
                .setType("image/*")
                .setStream(uri)
                .getIntent();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Every intent needs to contain the Intent.FLAG_GRANT_READ_URI_PERMISSION
            // flag, so that the target application can read the data URI.
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Older versions need an explicit grant to the target package
            act.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }


        // setPackage limits delivery to that one app; if no activity in it handles the intent,
        // startActivity throws ActivityNotFoundException.
        send
                .setAction(Intent.ACTION_SEND)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .setPackage(packageName);

        act.startActivity(send);
    }

    private File getShareDir(Activity act, boolean encrypted) throws Exception {
        L.d(TAG, "getShareDir_forEncrypted: ");
        // true maps to share_e_images and false to share_d_images; only the latter receives the
        // shared file.
        File shareDir = XIO.combine(act.getCacheDir(), encrypted ? "share_e_images" : "share_d_images");
        XDir.create(shareDir);
        return shareDir;
    }


    public void shareDecryptedFileWithChooser(Activity act, File srcFile, boolean deCrypt, String packageName) throws Exception {
        L.d(TAG, "shareDecryptedFileWithChooser: ");

        XDir.delete(getShareDir(act, true));
        XDir.create(getShareDir(act, true));
        XDir.delete(getShareDir(act, false));
        XDir.create(getShareDir(act, false));

        File shareFile = XIO.combine(getShareDir(act, false), srcFile.getName());
        L.d(TAG, "shareFile: " + shareFile.getAbsolutePath());
        if (deCrypt)
            XFile.decrypt(srcFile, shareFile, App.getApp(act).getPrefs().get_secret_key());
        else {
            XFile.copy(srcFile, shareFile, true);
        }

        Uri uri = FileProvider.getUriForFile(act, "ru.dalvilix.safenote.fileprovider", shareFile);
        L.d(TAG, "uri: " + uri.toString());
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Every intent needs to contain the Intent.FLAG_GRANT_READ_URI_PERMISSION
            // flag, so that the target application can read the data URI.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Older versions need an explicit grant to the target package
            act.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // The read flag is added whatever the version, so the app picked in the chooser can open
        // the URI too.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // Here packageName is used only for the pre-Lollipop grant, since the chooser lets the
        // user pick any target.
        act.startActivity(Intent.createChooser(share, act.getString(R.string.share)));
    }


}
