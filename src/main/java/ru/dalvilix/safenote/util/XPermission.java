package ru.dalvilix.safenote.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import ru.dalvilix.safenote.R;

/**
 * Checks and requests WRITE_EXTERNAL_STORAGE for one Activity and shows a toast with the result.
 */
public class XPermission {

    /**
     * The request code passed to requestPermissions; onRequestPermissionsResult reacts only to
     * this code.
     */
    public static final int REQUEST_WRITE_STORAGE = 112;

    private static final String TAG = XPermission.class.getSimpleName();
    private Activity context;
    private String onPermissionIsGrantedMessage, onPermissionIsNotGrantedMessage;

    /**
     * The default messages come from string resources and can be replaced through the setters.
     */
    public XPermission(Activity context) {
        this.context = context;
        setOnPermissionIsGrantedMessage(this.context.getString(R.string.permission_is_granted_default));
        setOnPermissionIsNotGrantedMessage(this.context.getString(R.string.permission_is_not_granted_default));
    }

    /**
     * <uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE" />
     */
    public void manage_WRITE_EXTERNAL_STORAGE() {
        if (!hasPermission_WRITE_EXTERNAL_STORAGE()) {
            requestPermission_WRITE_EXTERNAL_STORAGE();
        }
    }

    /**
     * Below API level 23 permissions are granted at install time, so the permission is assumed to be held.
     * From API level 23 the permission is checked at runtime.
     */
    public boolean hasPermission_WRITE_EXTERNAL_STORAGE() {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                hasPermission = true;
            } else
                hasPermission = false;
        }

        return hasPermission;
    }

    /**
     * When your app requests permissions, the system presents a dialog box to the user.
     * When the user responds, the system invokes
     * callback method:   onRequestPermissionsResult()
     */
    public void requestPermission_WRITE_EXTERNAL_STORAGE() {
        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
    }

    /**
     * Shows a toast telling whether the requested permission was granted.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Result codes other than REQUEST_WRITE_STORAGE are ignored. A failure while showing the
        // toast is logged and not rethrown.
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {
                try {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(context, onPermissionIsGrantedMessage, Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(context, onPermissionIsNotGrantedMessage, Toast.LENGTH_LONG).show();
                    }
                    return;
                } catch (Throwable e) {
                    L.e(TAG, e);
                }

            }
        }
    }

    public void setOnPermissionIsGrantedMessage(String onPermissionIsGrantedMessage) {
        this.onPermissionIsGrantedMessage = onPermissionIsGrantedMessage;
    }

    public void setOnPermissionIsNotGrantedMessage(String onPermissionIsNotGrantedMessage) {
        this.onPermissionIsNotGrantedMessage = onPermissionIsNotGrantedMessage;
    }
}
