/*
 * Changes the app password in up to four dialog-driven steps: a backup warning, entry of the new
 * password, its confirmation, and re-encryption of every note file. Each step starts from the
 * previous step's dialog callback. The fields set early (default flag, old key, new password)
 * carry the state across those steps. When the current password is the default one, both the
 * warning and the re-encryption are skipped. Re-encryption runs on a worker thread, while an app
 * timer polls two volatile flags to close the progress dialog and report the outcome.
 */
package ru.dalvilix.safenote.controller;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

import java.io.File;

import ru.dalvilix.safenote.App;
import ru.dalvilix.safenote.R;
import ru.dalvilix.safenote.util.DlgOk;
import ru.dalvilix.safenote.util.DlgOkNo;
import ru.dalvilix.safenote.util.DlgPass;
import ru.dalvilix.safenote.util.DlgProgress;
import ru.dalvilix.safenote.util.DlgToast;
import ru.dalvilix.safenote.util.FileDecryptor;
import ru.dalvilix.safenote.util.FileEncryptor;
import ru.dalvilix.safenote.util.L;
import ru.dalvilix.safenote.util.XDir;
import ru.dalvilix.safenote.util.XFile;

public class ChangePasswordTask {
  // ------------------------------------------------------------------
  // strings
  private static final String TAG = ChangePasswordTask.class.getSimpleName();

  // ------------------------------------------------------------------
  // vars
  private Activity ac;
  /**
   * True when the current key is the default one; it skips both the backup warning and the
   * re-encryption step.
   */
  private boolean mIsDefaultPass;
  /**
   * Key read before the change; the worker needs it to decrypt the files after set_pass has
   * replaced the stored key.
   */
  private String mOldPass;
  /**
   * Kept as a field so that the dialog's own callback can reset its prompt when the password is
   * too short.
   */
  private DlgPass mD;
  private String mNewPass;
  /**
   * Written by the worker thread and read by the timer callback, hence volatile; the first marks
   * that the loop has ended, the second that at least one file failed.
   */
  private volatile boolean aReEncryptAllFilesWithNewPass_finish;
  private volatile boolean aReEncryptAllFilesWithNewPass_errors;

  // ------------------------------------------------------------------
  // init
  public ChangePasswordTask(Activity act){
    ac = act;
  }

  // ------------------------------------------------------------------
  // run
  public void run(boolean isDefaultPass) throws Exception {
    mIsDefaultPass = isDefaultPass;
    // Must be read here, before confirmNewPass stores the new key.
    mOldPass = App.getApp(ac).getPrefs().get_secret_key();
    if (!mIsDefaultPass) {
      WarnToBackUp();
    } else
      enterNewPass();
  }

    // ----------------------------------------------------------------------------------------------
    // список шагов

    // 1. предупреждение о неоходимости бэкапа
    private void WarnToBackUp() {
      String m = ac.getString(R.string.warn_before_change_pass);
      DlgOkNo.show(ac, m, new DlgOkNo.IResult() {
        @Override
        public void onBnOkNoClick(boolean ok) {
          // Declining the warning ends the task with nothing changed.
          if (ok)
            try {
              enterNewPass();
            } catch (Throwable e) {
              L.e(TAG, e);
            }
        }
      });
    }



    // 2. ввод нового пароля
    private void enterNewPass() {
      String s;
      if (!mIsDefaultPass) {
        s = ac.getString(R.string.enter_new_password);
      } else {
        s = ac.getString(R.string.enter_new_password_instead_defaut);
      }

      mD = new DlgPass(ac, s, new DlgPass.IResult() {
        @Override
        public boolean onBnOkOrExitClick(boolean ok, String pass) {
          // Exit (ok false) returns true and closes the dialog without any change.
          boolean closeDialog = true;
          if (ok)
            try {
              boolean check=false;
              // Requires at least two characters: "a" is rejected and the dialog stays open, while
              // "ab" moves on to confirmation.
              if (pass.length() > 1){
                check=true;
              }else {
                check=false;
              }
              if (check) {
                mNewPass = pass;
                confirmNewPass();
              } else {
                //обнуляем и отображаем сообщение
                mD.setPrompt_OnWrongPass(ac.getString(R.string.pass_must_more_then_one_size));
                closeDialog = false;
              }
            } catch (Throwable e) {
              L.e(TAG, e);
              closeDialog = false;
            }
          return closeDialog;
        }
      });
      mD.setBackcolor(ContextCompat.getColor(ac, R.color.green_db));
      mD.setPromptColor(ContextCompat.getColor(ac, R.color.white));
      mD.setOkButtonAsText(ac);
      mD.show();
    }

    // 3. подтверждение пароля
    void confirmNewPass() {
      String m = ac.getString(R.string.confirm_new_password);
      // DlgPass - ввод пароля
      DlgPass d = new DlgPass(ac, m,
              new DlgPass.IResult() {
                @Override
                public boolean onBnOkOrExitClick(boolean ok, String pass) {
                  boolean closeDialog = true;
                  try {
                    boolean check=false;
                    // A mismatch keeps the dialog open; cancel (ok false) closes it.
                    if (ok && mNewPass.equals(pass)){
                      check=true;
                    }else {
                      check=false;
                    }
                    if (check) {
                      // The new key is stored and the toast is shown before the worker even starts
                      // on the files.
                      App.getApp(ac)
                              .getPrefs()
                              .set_pass(pass);
                      DlgToast.showLong(ac,
                              ac.getString(R.string.pass_changed));
                      if (!mIsDefaultPass) {
                        reEncryptAllFilesWithNewPass();
                      }
                    } else if (ok)
                      closeDialog = false;
                  } catch (Throwable e) {
                    L.e(TAG, e);
                    closeDialog = false;
                  }
                  return closeDialog;
                }
              });
      d.setBackcolor(ContextCompat.getColor(ac, R.color.green_db));
      d.setPromptColor(ContextCompat.getColor(ac, R.color.yellow_la));
      d.setOkButtonAsText(ac);
      d.show();
    }

    // 4. перешифрование всех файлов заметок
    void reEncryptAllFilesWithNewPass() {
      try {
        final File tmpDir = App.getApp(ac).getPrefs().getTempDir();
        final File notesDir = App.getApp(ac).getPrefs().getNotesDir();
        // The file count becomes the progress maximum, one step per re-encrypted file.
        int filesCount = XDir.countFilesInEntry(notesDir);

        // re crypt...
        {
          // флаг завершения перешифрования, его проверяет таймер
          aReEncryptAllFilesWithNewPass_finish = false;
          aReEncryptAllFilesWithNewPass_errors = false;

          // создаем progressDialog
          final DlgProgress d = new DlgProgress(
                  ac,
                  new DlgProgress.IDlgProgressResult() {
                    // Cancel only shows a message; neither flag is touched here.
                    @Override
                    public void onBnCancel() {
                      try {
                        DlgOk.show(ac, "Reencryption. Canceled.");
                      } catch (Throwable e) {
                        L.e(TAG, e);
                      }
                    }
                  });
          d.show();
          // создаем таймер: закрывает прогресс, когда поток закончил
          App.getApp(ac).startTimer(new Runnable() {
            @Override
            public void run() {
              // Polls every 2000 ms after a 100 ms delay; once the flag is set, success is shown
              // only if no file failed.
              if (aReEncryptAllFilesWithNewPass_finish) {
                App.getApp(ac).stopTimer();
                d.close();
                  DlgOk.show(ac,ac.getString(aReEncryptAllFilesWithNewPass_errors ? R.string.action_finished_with_errors : R.string.reencryption_finished_success));
              }
            }
          }, 100, 2000);
          d.setMax(filesCount);
          // создаем поток для перешифрования
          Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
              try {
                // Перешифруем все файлы заметок заменив пароль для них
                XDir.forEachFile(notesDir, new XDir.IAction() {
                  @Override
                  public boolean process(File file) throws Exception {
                    try {
                      // чистим временную папку (создаем заново)
                      XFile.delete(tmpDir);
                      XDir.delete(tmpDir);
                      XDir.create(tmpDir);
                      // перешифровываем файлы
                      File tmpDst = XFile.combine(tmpDir, file.getName());
                      // A decrypting copy with the old key goes into the temp folder, then a move
                      // back over the original encrypts it with the new key.
                      XFile.copy(file, tmpDst, true, new FileDecryptor(mOldPass));
                      XFile.move(tmpDst, file, true,new FileEncryptor(mNewPass));
                      d.increment();
                    } catch (Throwable e) {
                      // A failing file only raises the error flag, and its progress step is not
                      // counted; returning true keeps the iteration going to the next file.
                      aReEncryptAllFilesWithNewPass_errors = true;
                      L.e(TAG, e);
                    }
                    return true;
                  }
                });
              } catch (Throwable e) {
                L.e(TAG, e);
              }
              finally {
                // Set in finally so the timer closes the progress dialog even when forEachFile
                // itself throws.
                aReEncryptAllFilesWithNewPass_finish=true;
              }
            }
          });
          // запускаем поток
          t.start();
        }
      } catch (Throwable e) {
        L.e(TAG, e);
      }
    }


}
