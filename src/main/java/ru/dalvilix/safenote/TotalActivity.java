/*
 * Host activity for the note screens: onCreate builds a PassLockTask and restores its lock flag
 * and start time plus the current directory and last clicked entry from the saved Bundle, or on a
 * fresh start points at the notes directory and launches the IO fragment. Lifecycle calls feed the
 * lock task, the back and menu keys are handed to the active fragment through IHardBns, camera
 * results go to App's Camera and then refresh an IOFragment, and permission results reach a lazily
 * built XPermission. The window is flagged secure after setup.
 */
package ru.dalvilix.safenote;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.io.File;

import ru.dalvilix.safenote.controller.FragmentLauncher;
import ru.dalvilix.safenote.controller.IHardBns;
import ru.dalvilix.safenote.controller.PassLockTask;
import ru.dalvilix.safenote.fragment.IOFragment;
import ru.dalvilix.safenote.util.BackupReminder;
import ru.dalvilix.safenote.util.Camera;
import ru.dalvilix.safenote.util.DlgOk;
import ru.dalvilix.safenote.util.DlgOkNo;
import ru.dalvilix.safenote.util.FileDecryptor;
import ru.dalvilix.safenote.util.L;
import ru.dalvilix.safenote.util.StringUtil;
import ru.dalvilix.safenote.util.ThemeUtil;
import ru.dalvilix.safenote.util.XDir;
import ru.dalvilix.safenote.util.XFile;
import ru.dalvilix.safenote.util.XIO;
import ru.dalvilix.safenote.util.XPermission;

public class TotalActivity extends AppCompatActivity {
    public PassLockTask mPassLock;
    private static final String TAG = TotalActivity.class.getSimpleName();

    public File mCurDir;
    public File mLastClickedEntry;

    @Override
    public void onDestroy() {
        L.d(TAG, "onDestroy");
        super.onDestroy();
    }

    public TotalActivity get_ac() {
        L.d(TAG, "get_ac");
        return this;
    }

    public App get_ap() {
        L.d(TAG, "get_ap");
        // Passing this rebinds App to the current activity, so after recreation App works on the
        // new instance.
        return App.getApp(get_ac());
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        try {
            L.d(TAG, "onSaveInstanceState");
            // Pausing the lock task first means the saved flag and start time reflect pause
            // handling; the key names must match those read in onCreate.
            mPassLock.onHBAppPause();
            state.putBoolean("IsPassLocked", mPassLock.mIsPassLocked);
            state.putLong("BeginTime", mPassLock.mBeginTime);
            state.putString("IOTaskDir", mCurDir != null ? mCurDir.getAbsolutePath() : null);
            state.putString("LastClickedEntry", mLastClickedEntry != null ? mLastClickedEntry.getAbsolutePath() : null);
        } catch (Throwable e) {
            L.e(TAG, e);
        }
        super.onSaveInstanceState(state);
    }

    @Override
    protected void onCreate(Bundle state) {
        try {
            L.mContext = this;
            L.d(TAG, "onCreate");

            L.d(TAG, 1);

            mPassLock = new PassLockTask(this);

            // Restoring happens before the theme and super.onCreate, so mPassLock and mCurDir are
            // set before any restored fragment is attached; a null or empty saved directory falls
            // back to the notes directory.
            if (state != null) {
                L.d(TAG, "state != null");
                mPassLock.mIsPassLocked = state.getBoolean("IsPassLocked");
                mPassLock.mBeginTime = state.getLong("BeginTime");
                String IOTaskDir = state.getString("IOTaskDir");
                String LastClickedEntry = state.getString("LastClickedEntry");

                mCurDir = StringUtil.isNullOrEmpty(IOTaskDir) ? get_ap().getPrefs().getNotesDir() : new File(IOTaskDir);
                mLastClickedEntry = StringUtil.isNullOrEmpty(LastClickedEntry) ? null : new File(LastClickedEntry);
            }

            // The theme must be applied before super.onCreate and setContentView so the inflated
            // views pick it up.
            ThemeUtil.setTheme(this);

            super.onCreate(state);
            setContentView(R.layout.activity_total);

            // Only a fresh start launches the main fragment; after recreation the fragment manager
            // restores the existing fragments.
            if (state == null) {
                //region launch main fragment
                mCurDir = get_ap().getPrefs().getNotesDir();
                mLastClickedEntry = null;

                FragmentLauncher.launchIO(this);
                //endregion launch main fragment
            }

            // FLAG_SECURE keeps the window content out of screenshots and non-secure displays.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Throwable e) {
            L.e(TAG, e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            L.d(TAG, "onBackPressed");

            // While the lock dialog is up, the back key leaves at once; otherwise the active
            // fragment handles it first, and a true return means the activity should close.
            if (mPassLock.mIsDlgShown) {
                exitProgram();
            } else {
                IHardBns f = (IHardBns) FragmentLauncher.getActiveFragment(get_ac());
                if (f.onHBBackPressed()) {
                    L.d(TAG, 2);
                    exitProgram();
                }
            }
        } catch (Throwable e) {
            L.e(TAG, e);
        }
    }

    public void exitProgram() {
        L.d(TAG, "exitProgram");

        try {
            // Calls the base implementation directly; calling the overridden onBackPressed here
            // would route back through the fragment check.
            super.onBackPressed();
        } catch (Throwable e) {
            L.e(TAG, e);
        }
    }

    @Override
    protected void onPause() {
        L.d(TAG, "onPause");

        try {
            mPassLock.onHBAppPause();
            super.onPause();
        } catch (Throwable e) {
            L.e(TAG, e);
        }
    }

    @Override
    protected void onStart() {
        L.d(TAG, "onStart");

        try {
            super.onStart();

            if (!BackupReminder.onStart_ofApp(get_ac())) {
            }

            // Runs after super.onStart and the backup reminder.
            mPassLock.onHBAppStart();
        } catch (Throwable e) {
            L.e(TAG, e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.d(TAG, "onActivityResult");

        try {
            // The result constant comes from prefs, but App uses it only when it first creates the
            // Camera.
            Camera c = get_ap().getCamera(get_ap().getPrefs().get_c_camera_activity_result());
            c.onActivityResult(requestCode, resultCode, data, new Camera.IResult() {
                @Override
                public void onJobFinished(boolean success, final File picture) {
                    if (success) {
                        try {
                            Fragment f1 = FragmentLauncher.getActiveFragment(get_ac());
                            // Only an IOFragment is refreshed, with the current directory and the
                            // new picture.
                            if (f1 instanceof IOFragment) {
                                ((IOFragment) f1).update(mCurDir, picture);
                            }

                            String s = get_ap().getPrefs().substRootFromPath(picture);
                            // A picture saved at the root comes back as "/" and is shown under the
                            // localized root_dir name instead.
                            if (s.equalsIgnoreCase("/")) {
                                s = get_ac().getString(R.string.root_dir);
                            }
                            String m = get_ac().getString(R.string.picture_saved_to) + ": \"" + s + "\"";
                            DlgOk.show(get_ac(), m, new DlgOkNo.IResult() {
                                @Override
                                public void onBnOkNoClick(boolean ok) {
                                    try {
                                        // Closing the confirmation turns the pass lock back on
                                        // through mIsEnable.
                                        mPassLock.mIsEnable = true;
                                    } catch (Throwable e) {
                                        L.e(TAG, e);
                                    }
                                }
                            });
                        } catch (Throwable e) {
                            L.e(TAG, e);
                        }
                    }
                }
            });
        } catch (Throwable e) {
            L.e(TAG, e);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent e) {
        L.d(TAG, "onKeyUp");

        // Only the menu key is intercepted and consumed; if the fragment lookup or the cast fails,
        // the key falls through to super.onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            try {
                IHardBns f = (IHardBns) FragmentLauncher.getActiveFragment(get_ac());
                f.onHBMenuPressed();
                return true;
            } catch (Throwable ex) {
                L.e(TAG, ex);
            }
        }
        return super.onKeyUp(keyCode, e);
    }

    public File getDecryptedToTempDirFile(File file) throws Exception {
        File tmpDir = App.getApp(get_ac()).getPrefs().getTempDir();

        // The temp path is removed both as a file and as a directory, then recreated empty, so
        // each call discards earlier decrypted copies.
        XFile.delete(tmpDir);
        XDir.delete(tmpDir);
        XDir.create(tmpDir);

        // The copy gets a unique name with the source's extension, so a source with extension
        // "txt" becomes "<unique>.txt"; if XFile.getExtension returns an empty string, the name
        // ends in a bare dot.
        File ft = XIO.combine(tmpDir, XIO.getUniqueName() + "." + XFile.getExtension(file));

        XDir.ICrypto c = new FileDecryptor(App.getApp(get_ac()).getPrefs().get_secret_key());
        // FileDecryptor, keyed with the secret from prefs, is applied during the copy, so the temp
        // file holds the decrypted content.
        XFile.copy(file, ft, true, c);
        return ft;
    }

    //region x permission
    private XPermission xPermission;

    public XPermission getXPermission() {
        // Created on first use and reused, so permission requests and their results go through one
        // XPermission.
        if (xPermission == null) {
            xPermission = new XPermission(this);
        }

        return xPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        getXPermission().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    //endregion x permission
}
