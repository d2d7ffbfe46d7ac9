/*
 * Drives the note editor: loading the decrypted note, saving it encrypted, the options menu, and
 * leaving with a check for unsaved edits. The fragment's mSavedText holds the last loaded or saved
 * text, and every exit path compares the editor text against it. onNewInstance sets it and
 * onBnSave updates it. Encryption and decryption use the current secret key from the app prefs.
 * When the text differs, exits go through askIfSaveFile, and onBnPassLock also shows the password
 * dialog after closing.
 */
package ru.dalvilix.safenote.controller;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import java.io.File;

import ru.dalvilix.safenote.App;
import ru.dalvilix.safenote.R;
import ru.dalvilix.safenote.TotalActivity;
import ru.dalvilix.safenote.fragment.EditTextFragment;
import ru.dalvilix.safenote.util.DlgCrypt;
import ru.dalvilix.safenote.util.DlgList;
import ru.dalvilix.safenote.util.DlgOk;
import ru.dalvilix.safenote.util.DlgOkNo;
import ru.dalvilix.safenote.util.DlgToast;
import ru.dalvilix.safenote.util.DlgYesNoW;
import ru.dalvilix.safenote.util.HtmlFmt;
import ru.dalvilix.safenote.util.L;
import ru.dalvilix.safenote.util.XClipboard;
import ru.dalvilix.safenote.util.XCrypto;
import ru.dalvilix.safenote.util.XFile;
import ru.dalvilix.safenote.util.XIO;
import ru.dalvilix.safenote.util.share.XShare;

public class EtkmTask extends BaseTask {
  /**
   * Fixed name of the encrypted empty note written to the temp folder for a new note.
   */
  public static final String TEMP_NEW_FILE_NAME = "TEMP_NEW_FILE_NAME";

  /**
   * Path of that temp note inside the temp folder from the prefs.
   */
  private static File getNewTempFile(TotalActivity a) throws Exception {
    return XIO.combine(
        App.getApp(a).getPrefs().getTempDir(),
        TEMP_NEW_FILE_NAME);
  }

  // ------------------------------------------------------------------
  // strings
  private static final String TAG = EtkmTask.class.getSimpleName();


  /**
   * Editor fragment whose text, saved-text baseline and new-note flag this task reads and updates.
   */
  EditTextFragment fragment;

  /**
   * Sets the unsaved-changes baseline: empty text plus an encrypted empty temp file for a new
   * note, otherwise the decrypted content of the last clicked entry.
   */
  public static void onNewInstance(final TotalActivity a, final EditTextFragment fragment) throws Exception {
    L.d(TAG, "onNewInstance: ");
    if (fragment.mIsNew) {
      fragment.mSavedText = "";
      XFile.write(
          getNewTempFile(a),
          XCrypto.encryptB2B(fragment.mSavedText.getBytes(),
              App.getApp(a).getPrefs().get_secret_key()));
    } else {
      fragment.mSavedText =
          XCrypto.decryptB2S(
              XFile.readAllBytes(a.mLastClickedEntry),
              App.getApp(a).getPrefs().get_secret_key());
    }

  }

  public EtkmTask(TotalActivity ac, EditTextFragment fragment) {
    super(ac);
    this.fragment = fragment;
  }

  public void onBnOptions() {
    try {
      // The selection is captured when the menu opens, because focus changes inside the dialogs
      // can move it before an item is picked.
      // A selection made backwards starts after its end, so the two are put in order.
      EditText et = fragment.get_et();
      final int start = Math.min(et.getSelectionStart(), et.getSelectionEnd());
      final int end = Math.max(et.getSelectionStart(), et.getSelectionEnd());
      final String[] mToolBarOptions = new String[]{
          ac.getString(R.string.increase_font),
          ac.getString(R.string.decrease_font),
          ac.getString(R.string.encrypt_selection),
          ac.getString(R.string.decrypt_selection),
          ac.getString(R.string.scroll_bottom)
      };
      AlertDialog.Builder builder = new AlertDialog.Builder(ac);
      builder.setItems(
          mToolBarOptions,
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int pos) {
              try {
                // Positions follow the order of mToolBarOptions, so reordering that array means
                // updating these checks.
                if (pos == 0) {//INCREASE_FONT
                  increaseFont();
                } else if (pos == 1) {//DECREASE_FONT
                  decreaseFont();
                } else if (pos == 2) {//ENCRYPT SELECTION
                  // The start and end captured when the menu opened are passed on, and Replace
                  // later uses them too.
                  cryptSelection(true, start, end);
                } else if (pos == 3) {//DECRYPT SELECTION
                  cryptSelection(false, start, end);
                } else if (pos == 4) {//SCROLL TO END
                  fragment.scrollToEnd();
                }
              } catch (Throwable e) {
                L.e(TAG, e);
              }
            }
          });
      builder.setCancelable(true);
      builder.show();
    } catch (Throwable e) {
      L.e(TAG, e);
    }
  }

  private void cryptSelection(final boolean encryptOrDecrypt, final int start, final int end) {
    try {
      // The selection comes from the fragment's text; with nothing selected, start equals end and
      // the substring is empty.
      String selection = fragment.get_edit_text().substring(start, end);
      final DlgCrypt d = new DlgCrypt();
      String plainText = "";
      String encryptedText = "";
      // The selection fills the plain side when encrypting and the encrypted side when decrypting;
      // the other side starts empty.
      if (encryptOrDecrypt) {
        plainText = selection;
      } else {
        encryptedText = selection;
      }
      String key = App.getApp(ac).getPrefs().get_secret_key();
      // The dialog receives the current key, and its option handlers read it back through
      // getSecretKey.
      d.show(ac, plainText, encryptedText, key, new DlgCrypt.IResult() {
        @Override
        public void onBnCloseClick() {
          try {
            d.close();
          } catch (Throwable e) {
            L.e(TAG, e);
          }
        }

        @Override
        public void onBnEncryptedTextOptionsClick() {
          try {
            DlgList.show(ac, "", new String[]{
                    ac.getString(R.string.decrypt),
                    ac.getString(R.string.replace),
                    ac.getString(R.string.copy),
                    ac.getString(R.string.sms),
                    ac.getString(R.string.email)},
                new DlgList.IResult() {
                  @Override
                  public void onBnCancel() {
                  }

                  @Override
                  public void onItemClick(int which) {
                    try {
                      // Item indices match the label array: 0 decrypt, 1 replace, 2 copy, 3 sms, 4
                      // email, though they are checked out of order.
                      if (which == 0) {
                        try {
                          d.setPlainText(XCrypto.decryptS2S(d.getEncryptedText(), d.getSecretKey()));
                        } catch (Exception e) {
                          String m = new HtmlFmt(ac)
                              .w(ac.getString(R.string.cannot_decrypt)).br()
                              .w(ac.getString(R.string.maybe_secret_key_is_wrong))
                              .value();
                          DlgOk.show(ac, m);
                        }
                      } else if (which == 3) {
                        XShare.sms(ac, "", d.getEncryptedText());
                      } else if (which == 4) {
                        XShare.email(ac, new String[]{""}, "", d.getEncryptedText());
                      } else if (which == 1) {
                        EditText et = fragment.get_et();
                        // The editor text is rebuilt around the stored range; for example, text
                        // "abcdef" with range 2..4 and dialog text "XY" becomes "abXYef".
                        String s1 =
                            et.getText().toString().substring(0, start) +
                                d.getEncryptedText() +
                                et.getText().toString().substring(end);
                        // Unless the result equals mSavedText, the exit paths will then ask to
                        // save.
                        et.setText(s1);
                        String m = ac.getString(R.string.selected_text_in_file_replaced);
                        DlgToast.showShort(ac, m);
                      } else if (which == 2) {
                        XClipboard.write(ac, d.getEncryptedText());
                      }
                    } catch (Throwable e) {
                      L.e(TAG, e);
                    }
                  }
                });
          } catch (Throwable e) {
            L.e(TAG, e);
          }
        }

        @Override
        public void onBnPlainTextOptionsClick() {
          try {
            DlgList.show(ac, "", new String[]{
                    ac.getString(R.string.encrypt),
                    ac.getString(R.string.replace),
                    ac.getString(R.string.copy),
                    ac.getString(R.string.sms),
                    ac.getString(R.string.email)},
                new DlgList.IResult() {
                  @Override
                  public void onBnCancel() {
                  }

                  @Override
                  public void onItemClick(int which) {
                    try {
                      if (which == 0) {
                        // Fills the encrypted side from the dialog's plain side with the dialog
                        // key.
                        d.setEncryptedText(XCrypto.encryptS2S(d.getPlainText(), d.getSecretKey()));
                      } else if (which == 3) {
                        XShare.sms(ac, "", d.getPlainText());
                      } else if (which == 4) {
                        XShare.email(ac, new String[]{""}, "", d.getPlainText());
                      } else if (which == 1) {
                        EditText et = fragment.get_et();
                        String s1 =
                            et.getText().toString().substring(0, start) +
                                d.getPlainText() +
                                et.getText().toString().substring(end);
                        et.setText(s1);
                        String m = ac.getString(R.string.selected_text_in_file_replaced);
                        DlgToast.showShort(ac, m);
                      } else if (which == 2) {
                        XClipboard.write(ac, d.getPlainText());
                      }
                    } catch (Throwable e) {
                      L.e(TAG, e);
                    }
                  }
                });
          } catch (Throwable e) {
            L.e(TAG, e);
          }
        }
      });
    } catch (Throwable e) {
      L.e(TAG, e);
    }
  }

  private void increaseFont() {
    // Each step changes the stored scale by 3, so 15 becomes 18; the pref is written before the
    // fragment applies the change.
    float fs = get_ap().getPrefs().get_etkm_font_scale() + 3f;
    get_ap().getPrefs().set_etkm_font_scale(fs);
    fragment.increaseFont();
  }

  private void decreaseFont() {
    float fs = get_ap().getPrefs().get_etkm_font_scale() - 3f;
    get_ap().getPrefs().set_etkm_font_scale(fs);
    fragment.decreaseFont();
  }

  private void close() throws Exception {
    // Closing means switching back to the IO fragment; nothing is saved here.
    FragmentLauncher.launchIO(ac);
  }

  // ------------------------------------------------------------------
  // clicks

  public void onBnCancel() {
    try {
      String editedText = fragment.get_edit_text();
      // Compares against the last loaded or saved text, so any difference, even in whitespace,
      // leads to the save prompt.
      if (editedText.equals(fragment.mSavedText)) {
        close();
      } else
        askIfSaveFile(false);
    } catch (Throwable e) {
      L.e(TAG, e);
    }
  }

  public void onBnSave() {
    try {
      String et = fragment.get_edit_text();
      if (fragment.mIsNew) {
        // имя нового файла - из начала текста
        String newFileName = et.trim().replace("\n"," ");
        newFileName = XIO.replaceReservedSymbolsWith_(newFileName.substring(0,Math.min(25,newFileName.length())));
        File f1 = XFile.combine(ac.mCurDir, newFileName + ".txt");
        // getSafePathForFile picks the final path in the current folder from that name, and the
        // result becomes the entry written here and by later saves.
        f1 = XIO.getSafePathForFile(f1.getName(), f1.getParentFile());
        ac.mLastClickedEntry = f1;
      }
      // The whole text is encrypted with the current key and written over the entry, turning it
      // into bytes the same way as onNewInstance.
      XFile.write(
          ac.mLastClickedEntry,
          XCrypto.encryptB2B(
              et.getBytes(),
              App.getApp(ac).getPrefs().get_secret_key()));
      // These run only after the write; clearing mIsNew makes later saves overwrite the same file
      // instead of deriving a new name.
      fragment.mSavedText = et;
      fragment.enableBnSave(false);
      fragment.mIsNew = false;
    } catch (Throwable e) {
      L.e(TAG, e);
    }
  }


  public boolean onHBBackPressed() {
    onBnCancel();
    // Always returns false after handing the back press to the cancel flow.
    return false;
  }

  public void onHBMenuPressed() {
    onBnOptions();
  }

  // ------------------------------------------------------------------
  // pass lock
  public void onBnPassLock() {
    try {
      // With no unsaved edits, the editor closes before the password dialog is shown.
      if (fragment.get_edit_text().equals(fragment.mSavedText)) {
        close();
        ac.mPassLock.showPassDlg();
      } else {
        askIfSaveFile(true);
      }
    } catch (Throwable e) {
      L.e(TAG, e);
    }
  }

  // ------------------------------------------------------------------
  // misc
  private void askIfSaveFile(final boolean showPassDlg) {
    String m = ac.getString(R.string.save_file) + "?";
    DlgOkNo.show(ac, m, new DlgOkNo.IResult() {
      @Override
      public void onBnOkNoClick(boolean okNo) {
        try {
          // The editor closes after a save or a No, and No drops the edits; a failed save leaves
          // mSavedText unchanged, and the editor stays open with the edits.
          if (okNo)
            onBnSave();
          if (okNo && !fragment.get_edit_text().equals(fragment.mSavedText))
            return;
          close();
          if (showPassDlg)
            ac.mPassLock.showPassDlg();
        } catch (Throwable e) {
          L.e(TAG, e);
        }
      }
    });
  }

  public void onBnSendToSafeMessage() {
    L.d(TAG, "onBnSendToSafeMessage: ");
    String et = fragment.get_edit_text();
    // The Pro package is preferred over Lite, and the editor's plain text is shared rather than
    // the encrypted file.
    if (App.getApp(ac).isSafeMessageProInstalled()) {
      XShare.shareTextToPackage(ac, et, "ru.dalvilix.safemessage");
    } else if (App.getApp(ac).isSafeMessageLiteInstalled()) {
      XShare.shareTextToPackage(ac, et, "ru.dalvilix.safemessagelite");
    } else {
      // With neither package installed, a dialog offers a market link instead.
      DlgYesNoW d = new DlgYesNoW(ac);
      d.title("SafeMessage");
      d.icon(R.drawable.ic_launcher_sml_iconf);
      d.message(R.string.safemessage_ads);
      d.okBnName(R.string.see);
      d.ok(new DlgYesNoW.ICallback() {
        @Override
        public void exec() throws Exception {
          App.getApp(ac).goToLink(R.string.help_safemessagelite_link_market);
        }
      });
      d.noBnName(R.string.cancel);
      d.show();
    }
  }
}
