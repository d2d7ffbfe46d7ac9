/*
 * Imports a user-chosen folder into a destination folder as an Action whose performAction starts
 * the flow. run opens an import dialog, and its confirmation hands the source to a PasteTask. That
 * task writes the files encrypted with the current key, re-encrypting from the source key when the
 * source is marked encrypted. When the paste ends, the task's finish message is shown and the IO
 * fragment is refreshed.
 */
package ru.dalvilix.safenote.controller;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.dalvilix.safenote.App;
import ru.dalvilix.safenote.R;
import ru.dalvilix.safenote.TotalActivity;
import ru.dalvilix.safenote.fragment.IOFragment;
import ru.dalvilix.safenote.model.AppPrefs;
import ru.dalvilix.safenote.util.DlgImport;
import ru.dalvilix.safenote.util.DlgOk;
import ru.dalvilix.safenote.util.DlgOkNo;
import ru.dalvilix.safenote.util.FileEncryptor;
import ru.dalvilix.safenote.util.FileReencryptor;
import ru.dalvilix.safenote.util.HtmlFmt;
import ru.dalvilix.safenote.util.L;
import ru.dalvilix.safenote.util.StringUtil;
import ru.dalvilix.safenote.util.XDir;
import ru.dalvilix.safenote.util.XIO;
import ru.dalvilix.safenote.util.action.Action;
import ru.dalvilix.safenote.util.action.ActionCallback;

public class DataImporter implements Action<String> {

  // vars
  private DlgImport mD;
  private TotalActivity mA;
  private AppPrefs mPrefs;
  private File mDstDir;
  private static final String TAG = DataImporter.class.getSimpleName();
  IOFragment fragment;

  // init
  public DataImporter(TotalActivity a, File dstDir, IOFragment fragment) {
    mA = a;
    mDstDir = dstDir;
    mPrefs = App.getApp(mA).getPrefs();
    this.fragment = fragment;
  }

  // run
  public void run() throws Exception {
    // Without external storage, only a message is shown and no dialog opens.
    if (!XIO.isExternalAvailable()) {
      DlgOk.show(mA, mA.getString(R.string.external_not_available));
    } else {
      mD = new DlgImport();
      mD.show(mA, mDlgImportResult);
      // The dialog is prefilled with the current key as the source key.
      mD.setSrcSecretKey(App.getApp(mA).getPrefs().get_secret_key());
      // из настроек - последний путь
      String dir = mPrefs.get_import_last_dir();
      if (!StringUtil.isNullOrEmpty(dir)) {
        if (XDir.isDirectory(new File(dir))) {
          mD.setSrcPath(dir);
        } else {
          mPrefs.set_import_last_dir(null);
          mD.setSrcPath("");
        }
      }
    }
  }

  private DlgImport.IDlgImport mDlgImportResult = new DlgImport.IDlgImport() {
    @Override
    public void onBnOkCancelClick(boolean okCancel) throws Exception {
      if (okCancel) {
        // The question lists the source path and the destination with its root part substituted,
        // ending with a question mark.
        String msg = new HtmlFmt(mA)
            .w(mA.getString(R.string.import_) + ":").br()
            .y(mD.getSrcPath()).br()
            .w(mA.getString(R.string.to)).w(":").br()
            .y(App.getApp(mA).getPrefs().substRootFromPath(mDstDir)).w("?")
            .value();
        DlgOkNo.show(mA, msg, mAreYouSureToImportResult);
      }
    }
  };

  private DlgOkNo.IResult mAreYouSureToImportResult = new DlgOkNo.IResult() {
    @Override
    public void onBnOkNoClick(boolean ok) throws Exception {
      if (ok) {
        String dstKey = App.getApp(mA).getPrefs().get_secret_key();
        List<File> src = new ArrayList<File>();
        // The whole source folder is passed as a single entry.
        src.add(new File(mD.getSrcPath()));
        PasteTask pt = new PasteTask(mA, src, mDstDir, true,
            new ActionCallback() {
              @Override
              public void actionPerformed(Object arg) throws Exception {
                ((PasteTask) arg).showOnFinishMsg();
                fragment.update();
              }
            });
        if (!mD.getIsSrcEncrypted()) {
          pt.paste(new FileEncryptor(dstKey));
        } else {
          // source is encrypted: re-encrypt with the current key
          pt.paste(new FileReencryptor(mD.getSrcSecretKey(), dstKey));
        }
      }
    }
  };

  @Override
  public CharSequence getName() {
    return null;
  }

  @Override
  public int getIcon() {
    return 0;
  }

  @Override
  public void performAction(String... params) {
    try {
      // Errors from run are logged, not rethrown, since performAction declares no exceptions.
      run();
    } catch (Throwable e) {
      L.e(TAG, e);
    }
  }

}
