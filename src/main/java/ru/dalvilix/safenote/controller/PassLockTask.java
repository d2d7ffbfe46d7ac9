/*
 * Keeps the activity behind a password. onHBAppPause records when the app left the foreground
 * while unlocked, and onHBAppStart either forces a password change while the default password is
 * still set, or relocks once that absence exceeds mLockIntervalSeconds and then shows the dialog.
 * showPassDlg marks the state locked before showing the dialog; its callback unlocks on a match,
 * and on a mismatch with self-destruct enabled it counts failed guesses, warns, and at the limit
 * deletes and recreates the notes directory. mIsDlgShown stops a second dialog from stacking, and
 * mIsEnable can be cleared by other code to skip one check.
 */
package ru.dalvilix.safenote.controller;

import ru.dalvilix.safenote.App;
import ru.dalvilix.safenote.R;
import ru.dalvilix.safenote.TotalActivity;
import ru.dalvilix.safenote.model.AppPrefs;
import ru.dalvilix.safenote.util.DlgOk;
import ru.dalvilix.safenote.util.DlgPass;
import ru.dalvilix.safenote.util.DlgToast;
import ru.dalvilix.safenote.util.L;
import ru.dalvilix.safenote.util.XDir;

public class PassLockTask extends BaseTask
{
    private static final String TAG = PassLockTask.class.getSimpleName();

    public PassLockTask(TotalActivity ac) {
        super(ac);
        // Field initializers run after super(ac), so the stored interval read here replaces the
        // default of 6.
        mLockIntervalSeconds = get_ap().getPrefs().get_lock_interval();
    }

    /**
     * False skips both the pause timestamp and the start check; showPassDlg sets it back to true.
     */
    public boolean mIsEnable = true;
    /**
     * Starts locked, so the first onHBAppStart always asks for the password unless the default
     * password forces a change first.
     */
    public boolean mIsPassLocked = true;
    public long mLockIntervalSeconds = 6;
    /**
     * Time in milliseconds when the app was paused while unlocked; compared against the interval
     * in isNonpassPeriodEnded.
     */
    public long mBeginTime = 0;
    /**
     * True while the password dialog is open, so onHBAppStart does not open another one on a later
     * resume.
     */
    public boolean mIsDlgShown = false;


    /// вызывается при паузе приложения
    public void onHBAppPause()
    {
        try
        {
            if (mIsEnable && !mIsPassLocked)
            {
                // Only an unlocked pause starts the grace period; while locked, onHBAppStart shows
                // the dialog without looking at this time.
                mBeginTime = System.currentTimeMillis();
            }
        }
        catch (Throwable e)
        {
            L.e(TAG, e);
        }
    }

    /// запрашивается пароль и проверяется его правильность
    public void showPassDlg() {
        try {
            // State is set before show() so a resume that happens while the dialog is open sees it
            // as shown and locked.
            mIsEnable = true;                           // включаем
            mIsPassLocked = true;                       // закрываем
            mIsDlgShown = true;

            new DlgPass(ac, ac.getString(R.string.enter_pass),
                    new DlgPass.IResult() {
                        @Override
                        public boolean onBnOkOrExitClick(boolean ok, String pass) {
                            try {
                                AppPrefs p = App.getApp(ac).getPrefs();
                                if (ok) {
                                    // Unlock only on an exact string match with the stored key;
                                    // clearing mIsDlgShown also makes the callback return true and
                                    // close the dialog.
                                    if (p.get_secret_key().equals(pass)) {
                                        mIsDlgShown = false;
                                        mIsPassLocked = false;          // открываем

                                        // self destruct: сбрасываем счетчик попыток
                                        if (p.get_self_destruct_enable()) {
                                            // A correct password resets the failure count, so only
                                            // consecutive failures lead to a wipe.
                                            p.set_self_destruct_cur_guess(0);
                                        }
                                    } else {

                                        // self destruct
                                        if (p.get_self_destruct_enable()) {
                                            int c = p.get_self_destruct_cur_guess();
                                            c++;
                                            // Example with max 5: stored count 3 becomes c = 4,
                                            // which is below 5, so 4 is saved and the warning
                                            // shows 1 remaining if the warn threshold is 4 or
                                            // less; from a stored count of 4, c = 5 is not below 5
                                            // and the wipe runs.
                                            if (c < p.get_self_destruct_max_guess()) {
                                                p.set_self_destruct_cur_guess(c);
                                                if (p.get_self_destruct_warn_show() &&
                                                        c >= p.get_self_destruct_n_guess_before_warn())
                                                    DlgOk.show(ac, ac.getString(R.string.self_destruct_warn,
                                                            p.get_self_destruct_max_guess() - c));
                                            } else {
                                                DlgToast.showLong(ac, ac.getString(R.string.self_destruct_begin) + "...");
                                                // удаляем заметки...
                                                XDir.delete(p.getNotesDir());
                                                // The notes root is recreated empty, then made
                                                // current and the IO fragment relaunched so the UI
                                                // shows the emptied folder.
                                                XDir.create(p.getNotesDir());
                                                ac.mCurDir = p.getNotesDir();
                                                FragmentLauncher.launchIO(ac);
                                            }
                                        }
                                    }
                                } else {
                                    // Cancelling the dialog exits the program instead of leaving
                                    // it unlocked.
                                    ac.exitProgram();
                                }
                            } catch (Throwable e) {
                                L.e(TAG, e);
                            }
                            // пока пароль не принят, диалог не закрывается
                            return mIsDlgShown ? false : true;
                        }
                    }).show();

        } catch (Throwable e) {
            L.e(TAG, e);
        }
    }

    /// вызывается при старте или при возврате из паузы
    public void onHBAppStart() {
        try {
            if(mIsEnable && ! mIsDlgShown) {

                // While the default password is in use, the password change runs instead of the
                // lock dialog.
                if(App.getApp(ac).getPrefs().get_is_default_pass()) {
                    new ChangePasswordTask(ac).run(true);
                } else {
                    if (!mIsPassLocked) {
                        L.d(TAG, "onHBAppStart...(!mIsPassLocked)", false);
                        // Stays unlocked only if the absence is within the interval; otherwise
                        // falls through to the dialog below.
                        mIsPassLocked = isNonpassPeriodEnded();
                    }
                    if (mIsPassLocked) {
                        L.d(TAG, "onHBAppStart...(mIsPassLocked)", false);
                        showPassDlg();
                    }
                }
            }
        } catch (Throwable e) {
            L.e(TAG, e);
        }
    }


    private boolean isNonpassPeriodEnded() {
        L.d(TAG, String.format("isNonpassPeriodEnded() { currentTimeMillis - mBeginTime = %d }",
                (System.currentTimeMillis() - mBeginTime)));

        // Example: interval 6 gives 6000 ms; returning 7000 ms after the pause relocks, while
        // exactly 6000 ms does not, because the test is strictly greater.
        return System.currentTimeMillis() - mBeginTime > mLockIntervalSeconds * 1000;
    }
}
