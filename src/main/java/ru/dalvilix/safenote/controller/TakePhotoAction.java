/*
 * Before opening the camera to save a photo in mCurDir, checks that free internal memory, less an
 * expected 6 MiB photo, stays above the limit set in the preferences. If not, it shows a dialog
 * with the available, limit and requested sizes; if so, it turns off the pass lock so returning
 * from the camera does not prompt, and the next showPassDlg turns the lock back on.
 */
package ru.dalvilix.safenote.controller;

import java.io.File;

import ru.dalvilix.safenote.App;
import ru.dalvilix.safenote.R;
import ru.dalvilix.safenote.TotalActivity;
import ru.dalvilix.safenote.util.DlgOk;
import ru.dalvilix.safenote.util.HtmlFmt;
import ru.dalvilix.safenote.util.L;
import ru.dalvilix.safenote.util.XIO;
import ru.dalvilix.safenote.util.action.Action;

public class TakePhotoAction implements Action<String> {

    private static final String TAG = TakePhotoAction.class.getSimpleName();
    private TotalActivity ac;
    private File mCurDir;

    public TakePhotoAction(TotalActivity ac, File curDir) {
        this.ac = ac;
        mCurDir = curDir;
    }

    @Override
    public CharSequence getName() {
        return null;
    }

    @Override
    public int getIcon() {
        return 0;
    }

    @Override
    public void performAction(String... p) {
        try {

            long ims = XIO.getMemorySize_InternalAvailable();
            long pms = 6 * 1024 * 1024;     // ожидаемый размер снимка
            long deltams = ims - pms;
            // The limit uses 1000-based megabytes while the photo estimate uses 1024-based ones;
            // with limit 100 and 110,000,000 bytes free, 110,000,000 - 6,291,456 = 103,708,544 is
            // above 100,000,000, so the camera opens.
            long LIMIT_IMS = App.getApp(ac).getPrefs().get_internal_memory_limit_mbytes() * 1000L * 1000;
            // Equality also counts as too little memory.
            if (deltams <= LIMIT_IMS) {
                String m = new HtmlFmt(ac).w(ac.getString(R.string.internal_memory_exceeded)).
                        br().br().
                        w(ac.getString(R.string.internal_memory_available)).w(": ").y(XIO.getMemorySize_InternalAvailable_Formated()).br().br().
                        w(ac.getString(R.string.internal_memory_limit)).w(": ").y(XIO.formatSize(LIMIT_IMS)).br().br().
                        w(ac.getString(R.string.internal_memory_requested)).w(": ").y("~" + XIO.formatSize(pms)).br().br().
                        w(ac.getString(R.string.internal_memory_free_some)).value();
                DlgOk.show(ac, m);
            } else {
                ac.mPassLock.mIsEnable = false;        //  запускаем camera!!!
                App.getApp(ac).getCamera(App.getApp(ac).getPrefs().get_c_camera_activity_result()).takePicture(mCurDir);
            }
        } catch (Throwable e) {
            L.e(TAG, e);
        }
    }
}
