/*
 * Exports the chosen note entries to a directory on external storage through two dialogs.
 * performAction starts run, which checks storage, opens the export dialog and fills it with the
 * last export directory and the stored secret key. Accepting that dialog opens a yes/no
 * confirmation. Confirming starts a PasteTask that copies the entries into the chosen directory
 * through a FileDecryptor, or a FileReencryptor when the dialog's encrypt option is set. When the
 * copy finishes, the task shows its finishing message and the fragment is refreshed.
 */
package ru.dalvilix.safenote.controller;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.dalvilix.safenote.App;
import ru.dalvilix.safenote.R;
import ru.dalvilix.safenote.TotalActivity;
import ru.dalvilix.safenote.fragment.IOFragment;
import ru.dalvilix.safenote.util.DlgExport;
import ru.dalvilix.safenote.util.DlgOk;
import ru.dalvilix.safenote.util.DlgOkNo;
import ru.dalvilix.safenote.util.FileDecryptor;
import ru.dalvilix.safenote.util.FileReencryptor;
import ru.dalvilix.safenote.util.HtmlFmt;
import ru.dalvilix.safenote.util.L;
import ru.dalvilix.safenote.util.StringUtil;
import ru.dalvilix.safenote.util.XDir;
import ru.dalvilix.safenote.util.XIO;
import ru.dalvilix.safenote.util.action.Action;
import ru.dalvilix.safenote.util.action.ActionCallback;

public class Export implements Action<String> {
    private static final String TAG = Export.class.getSimpleName();
    private TotalActivity ac;
    private List<File> entries;
    private DlgExport mDlgExport;
    /**
     * Its update() is called without a null check once the copy finishes.
     */
    IOFragment fragment;

    public Export(TotalActivity ac, File entry, IOFragment fragment) {
        // Wraps the single entry in a one-element list, so both constructors share init and the
        // rest of the class works only with lists.
        List<File> entries = new ArrayList<File>();
        entries.add(entry);
        this.init(ac, entries, fragment);
    }

    public Export(TotalActivity ac, List<File> entries, IOFragment fragment) {
        this.init(ac, entries, fragment);
    }

    public void init(TotalActivity ac, List<File> entries, IOFragment _fragment) {
        this.ac = ac;
        this.entries = entries;
        this.fragment = _fragment;
    }

    private void run() throws Exception {
        if (!XIO.isExternalAvailable()) {
            DlgOk.show(ac, ac.getString(R.string.external_not_available));
            return;
        }

        // A new dialog is made on each run, and both result callbacks read its path, key and
        // encrypt flag, so they use the dialog from the latest run.
        mDlgExport = new DlgExport();

        mDlgExport.show(ac, getDlgExportResult());
        // Falls back to the external storage root when no directory was saved or the saved path is
        // not currently a directory.
        String dir = App.getApp(ac).getPrefs().get_export_last_dir();
        if (StringUtil.isNullOrEmpty(dir)) {
            dir = XIO.getExternalStorageDirectory().getAbsolutePath();
        } else {
            if (!XDir.isDirectory(new File(dir)))
                dir = XIO.getExternalStorageDirectory().getAbsolutePath();
        }
        mDlgExport.setPath(dir);
        mDlgExport.setSecretKey(App.getApp(ac).getPrefs().get_secret_key());
    }

    /**
     * Result of the export dialog: asks for confirmation when accepted.
     */
    public DlgExport.IDlgExport getDlgExportResult() {
        return new DlgExport.IDlgExport() {
            @Override
            public void onBnOkCancelClick(boolean ok) {
                if (ok) {
                    String m = new HtmlFmt(ac).w(ac.getString(R.string.export_selected_entries_to_directory)).br().y(mDlgExport.getPath()).w("?").value();
                    DlgOkNo.show(ac, m, getAreYouSureToExportResult());
                }
            }
        };
    }

    /**
     * Result of the confirmation dialog: copies the entries to the chosen directory,
     * either decrypted or re-encrypted with the new key.
     */
    public DlgOkNo.IResult getAreYouSureToExportResult() {
        return new DlgOkNo.IResult() {

            @Override
            public void onBnOkNoClick(boolean ok) throws Exception {
                if (ok) {
                    File dir = new File(mDlgExport.getPath());
                    PasteTask pt = new PasteTask(ac, entries, dir, true, new ActionCallback() {
                        @Override
                        public void actionPerformed(Object sender) throws Exception {
                            PasteTask pt = (PasteTask) sender;
                            pt.showOnFinishMsg();
                            fragment.update();
                        }
                    });
                    // Both branches take the stored key as the current key, and only the encrypt
                    // branch also takes the key entered in the dialog.
                    String oldKey = App.getApp(ac).getPrefs().get_secret_key();
                    if (mDlgExport.getIsEncrypt()) {
                        pt.paste(new FileReencryptor(oldKey, mDlgExport.getSecretKey()));
                    } else {
                        pt.paste(new FileDecryptor(oldKey));
                    }
                }
            }
        };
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
    public void performAction(String... args) {
        // Every Throwable from run is logged and dropped, so a failure shows the user nothing
        // beyond any message run itself already displayed.
        try {
            run();
        } catch (Throwable e) {
            L.e(TAG, e);
        }
    }
}
