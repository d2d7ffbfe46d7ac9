/*
 * Copies or moves a list of files and folders into mDstDir on a daemon worker thread, writing for
 * each file what the XDir.ICrypto returns from cryptoRun. The constructor checks that every source
 * exists, then paste() counts the files, shows a progress dialog and starts a repeating App timer
 * before starting the worker. The timer polls the crypto's decrypted-file count for progress, and
 * once the worker sets mFinish it stops itself, closes the dialog, clears the source list and
 * hands this task to the ActionCallback, which can then call showOnFinishMsg. The two threads
 * share the volatile mFinish and mCancel flags; an error on one entry is appended to mErrors and
 * the loop moves on.
 */
package ru.dalvilix.safenote.controller;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.List;

import ru.dalvilix.safenote.App;
import ru.dalvilix.safenote.R;
import ru.dalvilix.safenote.util.DlgOk;
import ru.dalvilix.safenote.util.DlgProgress;
import ru.dalvilix.safenote.util.DlgToast;
import ru.dalvilix.safenote.util.HtmlFmt;
import ru.dalvilix.safenote.util.L;
import ru.dalvilix.safenote.util.StringUtil;
import ru.dalvilix.safenote.util.XDir;
import ru.dalvilix.safenote.util.XFile;
import ru.dalvilix.safenote.util.XIO;
import ru.dalvilix.safenote.util.action.ActionCallback;

public class PasteTask {

    private static final String TAG = PasteTask.class.getSimpleName();
private Activity mAc;

    private List<File> mSrcEntries;
public File mDstDir;

private boolean mIsCopyElseMove;

private ActionCallback mCallback;
    public String mErrors;

/**
 * When true and there are no mErrors, the result goes to a toast instead of a dialog.
 */
public Boolean mIsFinishMsgToastOrDlg = false;

    // указывает на завершение потока
    private volatile boolean mFinish;
    // флаг на досрочное завершение
    private volatile boolean mCancel;
    /**
     * Total number of files across all sources, used as the progress maximum.
     */
    private int mMax;
    private DlgProgress mDlgProgress;
    private Thread mThread;

private XDir.ICrypto mCrypto;

/**
 * Throws before storing anything if any source is missing; the list is kept by reference and
 * cleared by the timer when the work ends.
 */
public PasteTask(Activity a, List<File> srcEntries, File dstDir, boolean copyElseMove, ActionCallback callback)
        throws Exception
{
    mAc = a;

    // проверяем на существование исходников
    for(File entry : srcEntries) {
        if(!XIO.exist(entry))
            throw (new Exception(a.getString(R.string.entry_to_copy_not_exist)));
    }
    mSrcEntries = srcEntries;
    mDstDir = dstDir;
    mIsCopyElseMove = copyElseMove;
    mCallback = callback;
    // Starts empty so that worker errors can be appended with += and an empty value means no
    // error.
    mErrors = "";
}

public void paste(XDir.ICrypto crypto) {
    try {
        mMax = XDir.countFilesInEntries(mSrcEntries);
        mCrypto = crypto;

        // A null crypto is thrown into the catch below, so no dialog, timer or worker thread is
        // started.
        if (mCrypto == null)
            throw new Exception("Error: " + PasteTask.class + ".paste().mCrypto cant be null");

        L.d(TAG, 1, "mDlgProgress = new DlgProgress");
        mDlgProgress = new DlgProgress(mAc, new DlgProgress.IDlgProgressResult() {
            @Override
            public void onBnCancel() {
                try {
                    L.d(TAG, 1, "onBnCancel");
                    // The crypto is told to cancel so it can stop its own work, and mCancel stops
                    // the worker's loop over sources.
                    mCrypto.setCancel();
                    mCancel = true;
                } catch (Exception e) {
                    L.e(TAG, e);
                }
            }
        });
        mDlgProgress.setProgress(1);
        mDlgProgress.show();


        // The timer does the UI updates, because the worker thread only sets flags and appends
        // errors.
        App.getApp(mAc).startTimer(mTimerRunnable, 5, 1500);

        mThread = new Thread(mThreadRunnable);
        // A daemon thread does not keep the process alive if the app exits during the paste.
        mThread.setDaemon(true);
        mThread.start();
    }
    catch(Exception e) {
        L.e(TAG, e);
    }
}

    private Runnable mTimerRunnable = new Runnable() {
@Override
public void run() {
    try {
        // mFinish is set in the worker's finally, so this cleanup runs after success, cancel or
        // error alike.
        if(mFinish) {
            L.d(TAG, "mTimerRunnable", "mFinish");
            App.getApp(mAc).stopTimer();
            mDlgProgress.close();
            mSrcEntries.clear();
            mThread = null;
            if(mCallback != null) {
                mCallback.actionPerformed(PasteTask.this);
            }
        } else {
            if(!mCancel) {
                L.d(TAG, "mTimerRunnable", "mDlgProgress.setMax(mMax)");
                mDlgProgress.setMax(mMax);
                // Progress comes from the crypto's own counter, not from this class, so it
                // advances per processed file.
                int count = mCrypto.getDecryptedFilesCount();
                mDlgProgress.setProgress(count);
                if (count > 1)
                    mDlgProgress.show();
            } else {
                L.d(TAG, "mTimerRunnable", "mCancel");
            }
        }
    }
catch(Exception e) {
    L.e(TAG, e);
}
}
};

    private Runnable mThreadRunnable = new Runnable() {
@Override
public void run() {
    try {

        // Each top-level entry has its own try, so one failure is recorded and the next entry is
        // still processed.
        for (File src : mSrcEntries) {
            try {
                L.d(TAG, "mThreadRunnable", "for");
                // Stops at the first entry after which cancel is seen; remaining sources are left
                // untouched.
                if (doNextIteration(src) == false)
                    return;
            } catch(Exception e) {
                String error = new HtmlFmt(mAc).
                        br().w(e.toString()).value();
                mErrors += error;
                L.e(TAG, e);
            }
        }
    }
    catch(Exception e) {
        // Catches failures outside the per-entry try so they still reach mErrors.
        String error = new HtmlFmt(mAc).
                br().w(e.toString()).value();
        mErrors += error;
        L.e(TAG, e);
    }
    finally {
        L.d(TAG, "mFinish = true;");
        // Set last, after all error text has been appended, so the timer sees the final mErrors.
        mFinish = true;
    }
}
};

    /// только для decrypt
void moveDir(File src, File dst, CopyMode copyMode, final @Nullable XDir.ICrypto c, Context context)
        throws Exception
{
    // Same path means nothing to do; the sub-folder check stops a folder being moved into its own
    // child.
    if(!XDir.equalsPath(src, dst)) {
        boolean doCopy = true;
        // проверяем на подпапку
        if(XDir.subPath(src, dst))
            throw(new Exception(context.getString(R.string.paste_message_folder_to_subfolder)));

        // меняем \""/:*<>|? на _
        String dstName = XIO.replaceReservedSymbolsWith_(dst.getName());
        dst = XIO.combine(dst.getParentFile(), dstName);

        // проверяем на существование
        if(XIO.exist(dst)) {
            if(copyMode == CopyMode.SAFE_BOTH) {
                // SAFE_BOTH picks a free name beside the existing folder, NOT_OVERRIDE skips the
                // whole folder, and OVERRIDE merges into the existing one.
                dst = XIO.getSafePathForDir(dstName, dst.getParentFile());
            }
            else if(copyMode == CopyMode.NOT_OVERRIDE) {
                doCopy = false;
            }
        }
        if(doCopy) {
            XDir.create(dst);
            // Recurses depth-first, so sub-folders are emptied and removed before their parent
            // checks its own contents.
            for (File entrySrc : src.listFiles()) {
                File entryDst = XDir.combine(dst, entrySrc.getName());
                if (entrySrc.isDirectory())
                    moveDir(entrySrc, entryDst, copyMode, c, context);
                else
                    moveFile(entrySrc, entryDst, copyMode, c);
            }
            // The source is deleted only when all of its children have been moved out of it; a
            // file that was kept stays in it.
            if (src.list().length == 0)
                XDir.delete(src);
        }
    }
}

/// только для decrypt
void moveFile(File src, File dst, CopyMode copyMode, @Nullable XDir.ICrypto c) throws Exception {
    // The existing name is checked after reserved characters are replaced with _, so a cleaned
    // name can collide with an existing file.
    if(!src.getAbsolutePath().equals(dst.getAbsolutePath())) {
        boolean doCopy = true;
        // меняем \""/:*<>|? на _
        String dstName = XIO.replaceReservedSymbolsWith_(dst.getName());
        dst = XIO.combine(dst.getParentFile(), dstName);

        // проверяем на существование
        if(XIO.exist(dst)) {
            if(copyMode == CopyMode.SAFE_BOTH) {
                dst = XIO.getSafePathForFile(dstName, dst.getParentFile());
            }
            else if(copyMode == CopyMode.NOT_OVERRIDE) {
                doCopy = false;
            }
        }
        if(doCopy) {
            if(c != null) {
                // When cryptoRun returns null nothing is written and the source stays, so that
                // file remains in its folder and the folder is kept.
                byte[] b = c.cryptoRun(src);
                if(b != null) {
                    XFile.write(dst, b);
                    XFile.delete(src);
                }
            }
            else {
                // Without a crypto the file is moved by reading it fully, writing it and deleting
                // the source.
                byte[] b = XFile.readAllBytes(src);
                XFile.write(dst, b);
                XFile.delete(src);
            }
        }
    }
}

/// только для decrypt
///  copyMode - OVERRIDE, NOT_OVERRIDE, SAFE_BOTH (новое имя для приемника).
void copyDir(File src, File dst, CopyMode copyMode, @Nullable XDir.ICrypto c, Context context) throws Exception {
    // Unlike moveDir, there is no equal-path test; the sub-folder check still throws before
    // anything is created.
    boolean doCopy = true;

    // проверяем на подпапку
    if(XDir.subPath(src, dst))
        throw(new Exception(context.getString(R.string.paste_message_folder_to_subfolder)));

    // меняем \""/:*<>|? на _
    String dstName = XIO.replaceReservedSymbolsWith_(dst.getName());
    dst = XIO.combine(dst.getParentFile(), dstName);

    // проверяем на существование
    if(XIO.exist(dst)) {
        if(copyMode == CopyMode.SAFE_BOTH) {
            dst = XIO.getSafePathForDir(dstName, dst.getParentFile());
        }
        else if(copyMode == CopyMode.NOT_OVERRIDE) {
            doCopy = false;
        }
    }

    if(doCopy) {
        // The target folder is created before its children are copied into it, and the source is
        // never deleted.
        XDir.create(dst);
        for (File entrySrc : src.listFiles()) {
            File entryDst = XDir.combine(dst, entrySrc.getName());
            if (entrySrc.isDirectory())
                copyDir(entrySrc, entryDst, copyMode, c, context);
            else
                copyFile(entrySrc, entryDst, copyMode, c);
        }
    }
}

/// только для decrypt
void copyFile(File src, File dst, CopyMode copyMode, @Nullable XDir.ICrypto c)
        throws Exception
{
    // Collision handling matches moveFile: SAFE_BOTH renames, NOT_OVERRIDE skips, OVERRIDE writes
    // over.
    boolean doCopy = true;

    // меняем \""/:*<>|? на _
    String dstName = XIO.replaceReservedSymbolsWith_(dst.getName());
    dst = XIO.combine(dst.getParentFile(), dstName);

    // проверяем на существование
    if(XIO.exist(dst)) {
        if(copyMode == CopyMode.SAFE_BOTH) {
            dst = XIO.getSafePathForFile(dstName, dst.getParentFile());
        }
        else if(copyMode == CopyMode.NOT_OVERRIDE) {
            doCopy = false;
        }
    }

    if(doCopy) {
        if(c != null) {
            // A null result from cryptoRun skips this file without writing an empty file.
            byte[] b = c.cryptoRun(src);
            if(b != null) {
                XFile.write(dst, b);
            }
        }
        else {
            XFile.copy(src, dst, true);
        }
    }
}

// копирует или перемещает один исходный элемент в mDstDir
private boolean doNextIteration(File src) throws Exception {
    L.d(TAG, String.format("doNextIteration: src = %s", src));

    // The target keeps the source name; collisions and reserved characters are handled by the copy
    // and move methods.
    File dst = XIO.combine(mDstDir, src.getName());

    if (src.isDirectory()) {
        if(mIsCopyElseMove)
            copyDir(src, dst, CopyMode.SAFE_BOTH, mCrypto, mAc);
        else
            moveDir(src, dst, CopyMode.SAFE_BOTH, mCrypto, mAc);
    }
    else {
        if(mIsCopyElseMove)
            copyFile(src, dst, CopyMode.SAFE_BOTH, mCrypto);
        else
            moveFile(src, dst, CopyMode.SAFE_BOTH, mCrypto);
    }
    // Cancel is only seen here between top-level entries, so a large folder runs to its end unless
    // the crypto stops it.
    return !mCancel;
}

// показать сообщение с результатами на основании
// mCancel, mErrors и списка нерасшифрованных файлов
public void showOnFinishMsg() throws Exception
{
    // Order of checks: cancel wins over errors, then success needs both no errors and no
    // undecrypted files, otherwise details are listed.
    HtmlFmt h = new HtmlFmt(mAc);
    if(mCancel) {
        h.y(mAc.getString(R.string.action_canceled));
    }
    // нет ошибок и нет файлов с неверным ключом
    else if(StringUtil.isNullOrEmpty(mErrors) &&
            mCrypto.getNotDecryptedFiles().size() == 0) {
        h.w(mAc.getString(R.string.action_success));
    }
    else {
        h.y(mAc.getString(R.string.action_finished_with_errors));
        h.br().y(mAc.getString(R.string.details)).y(":");
        // Each file the crypto could not decrypt is listed with its path from substRootFromPath
        // and the wrong-key message.
        for(File f : mCrypto.getNotDecryptedFiles()) {
            h.br().w(mAc.getString(R.string.file) + ": ").qm()
                    .y(App.getApp(mAc).getPrefs().substRootFromPath(f)).qm().br()
                    .w(mAc.getString(R.string.decrypt_skey_wrong)).value();
        }
        if(!StringUtil.isNullOrEmpty(mErrors)) {
            h.br().w(mErrors);
        }
    }
    // экономный вывод (toast), если нет mErrors
    if(mIsFinishMsgToastOrDlg == true && StringUtil.isNullOrEmpty(mErrors)) {
        DlgToast.showLong(mAc, h.valuePlain());
    }
    else {
        DlgOk.show(mAc, h.value());
    }
}

/**
 * Only SAFE_BOTH is passed by doNextIteration; the other two modes are handled by the copy and
 * move methods.
 */
enum CopyMode {
    OVERRIDE,
    NOT_OVERRIDE,
    SAFE_BOTH
}
}
