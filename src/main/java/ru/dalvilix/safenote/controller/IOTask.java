/*
 * Routes the notes browser's user events (opening files, going back, menus, sorting, selecting
 * entries, moving, copying, exporting and deleting them) to dialogs and file helpers. Most menus
 * are built as lists of BaseAction objects and shown in a DlgActionList; each action's
 * performAction runs when the user picks it. The activity's current directory, ac.mCurDir, is
 * shared state read by many handlers, and the fragment is refreshed or re-sorted after changes.
 * File work goes through the Actions helper built in the constructor or through XIO. Most public
 * handlers catch and log their own exceptions, so failures do not reach the calling UI code.
 */
package ru.dalvilix.safenote.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.dalvilix.safenote.App;
import ru.dalvilix.safenote.R;
import ru.dalvilix.safenote.TotalActivity;
import ru.dalvilix.safenote.fragment.IOFragment;
import ru.dalvilix.safenote.model.AppPrefs;
import ru.dalvilix.safenote.util.DlgActionList;
import ru.dalvilix.safenote.util.DlgChooseDirInside;
import ru.dalvilix.safenote.util.DlgList;
import ru.dalvilix.safenote.util.DlgListRadio3;
import ru.dalvilix.safenote.util.DlgOk;
import ru.dalvilix.safenote.util.DlgOkNo;
import ru.dalvilix.safenote.util.DlgToast;
import ru.dalvilix.safenote.util.HtmlFmt;
import ru.dalvilix.safenote.util.L;
import ru.dalvilix.safenote.util.XArrays;
import ru.dalvilix.safenote.util.XDir;
import ru.dalvilix.safenote.util.XIO;
import ru.dalvilix.safenote.util.action.BaseAction;
import ru.dalvilix.safenote.util.share.XShare;

public class IOTask extends BaseTask {

    /**
     * Back-press state at the notes root: 0 means no pending press, 1 means the "press again to
     * exit" toast was shown, and 2 means the program is exiting. It returns to 0 whenever the
     * current directory is not the notes root.
     */
    private int mNstTryToMoveROOTLevelUp = 0;

    private static final String TAG = IOTask.class.getSimpleName();

    /**
     * The fragment showing the directory listing; it is refreshed, sorted and put in or out of
     * select mode from here.
     */
    IOFragment fragment;

    /**
     * Built once with the same activity and fragment; open, add, rename, delete and paste requests
     * go through it.
     */
    private Actions actions;

    public IOTask(TotalActivity ac, IOFragment fragment) {
        super(ac);

        this.fragment = fragment;
        actions = new Actions(ac, fragment);
    }

    /**
     * Delegates to Actions.openFile; any Throwable, including errors, is logged and not passed on
     * to the list click handler.
     */
    public void onIOFileClick(File selectedFile) {
        try {
            actions.openFile(selectedFile);
        } catch (Throwable e) {
            L.e(TAG, e);
        }
    }

    /**
     * Advances the back-press counter and returns its new value. The paths are compared
     * case-insensitively, and only an exact match with the notes root counts as being at the root.
     * Trace at the root: first press 0 → toast, returns 1; second press 1 → returns 2. Once the
     * toast has been shown, any later back press at the root gives 2, however much time has
     * passed. Away from the root it always returns 0.
     */
    private int getNstBackPressed() throws Exception {
        if (!ac.mCurDir.getAbsolutePath().equalsIgnoreCase(get_ap().getPrefs().getNotesDir().getAbsolutePath())) {
            mNstTryToMoveROOTLevelUp = 0;
        } else if (mNstTryToMoveROOTLevelUp == 2) {
            mNstTryToMoveROOTLevelUp = 0;
        } else if (mNstTryToMoveROOTLevelUp == 1) {
            mNstTryToMoveROOTLevelUp = 2;
        } else if (mNstTryToMoveROOTLevelUp == 0) {
            DlgToast.showLong(ac, ac.getString(R.string.press_again_to_exit));
            mNstTryToMoveROOTLevelUp = 1;
        }
        return mNstTryToMoveROOTLevelUp;
    }

    /**
     * A back press while select mode is on only leaves select mode and leaves the counter
     * untouched. Otherwise 0 moves to the parent directory, 2 exits, and 1 does nothing beyond the
     * toast already shown.
     */
    private void levelUp() throws Exception {
        if (fragment.getSelectMode()) {
            fragment.setSelectMode(false);
        } else {
            int n = getNstBackPressed();
            if (n == 0) {
                // The directory being left is passed along with its parent as the new directory.
                fragment.update(ac.mCurDir.getParentFile(), ac.mCurDir);
            } else if (n == 2) {
                ac.exitProgram();
            }
        }
    }

    /**
     * Entry point for the fragment's level-up button; it shares levelUp, and so the counter, with
     * the hardware back key.
     */
    public void onIOLevelUp() {
        try {
            levelUp();
        } catch (Throwable e) {
            L.e(TAG, e);
        }
    }

    /**
     * Returns null if reading the notes directory from the prefs throws, so callers must handle a
     * null root.
     */
    public File onIODirGetRootDir() {
        File notesDir = null;
        try {
            notesDir = get_ap().getPrefs().getNotesDir();
        } catch (Throwable e) {
            L.e(TAG, e);
        }
        return notesDir;
    }

    /**
     * Options click
     *
     */
    public void onIOOptions(final IOFragment fragment) {
        // The parameter fragment shadows the field of the same name; the anonymous actions below
        // use the parameter.
        try {
            final Activity activity = ac;

            List<BaseAction> list = new ArrayList<BaseAction>();

            // "Select all" is offered only when some entries are still unselected and the current
            // directory lists at least one entry.
            if (!fragment.isAllSelected() && ac.mCurDir.list().length > 0) {
                list.add(new BaseAction() {

                    @Override
                    public CharSequence getName() {
                        return activity.getString(R.string.select_all);
                    }

                    @Override
                    public int getIcon() {
                        return R.drawable.select_all;
                    }

                    @Override
                    public void performAction(Object[] params) {
                        try {
                            fragment.selectAll(true);
                        } catch (Exception e) {
                            L.e(TAG, e);
                        }
                    }
                });
            }

            // Opens a second, titled action list of three market-link entries. Each entry calls
            // App.goToLink with its own string resource.
            list.add(new BaseAction() {

                @Override
                public CharSequence getName() {
                    return activity.getString(R.string.safe_tools_ads);
                }

                @Override
                public int getIcon() {
                    return R.drawable.ic_launcher_safetools_icon;
                }

                @Override
                public int getIconColor(Context context) {
                    // The tint is resolved from the activity ac rather than from the context
                    // argument.
                    return ContextCompat.getColor(ac, R.color.colorButtonText);
                }

                @Override
                public void performAction(Object[] params) {
                    try {

                        List<BaseAction> items = new ArrayList<BaseAction>();

                        items.add(new BaseAction() {

                            @Override
                            public CharSequence getName() {
                                return ac.getString(R.string.safe_tools_safe_note);
                            }

                            @Override
                            public int getIcon() {
                                return R.drawable.ic_launcher;
                            }

                            @Override
                            public int getIconColor(Context context) {
                                // The app icons in the nested list are tinted white, while their
                                // parent entry uses the button text colour.
                                return Color.WHITE;
                            }

                            @Override
                            public void performAction(Object[] params) {
                                App.getApp(ac).goToLink(R.string.help_safenote_link_market);
                            }
                        });

                        items.add(new BaseAction() {

                            @Override
                            public CharSequence getName() {
                                return ac.getString(R.string.safe_tools_safe_photo);
                            }

                            @Override
                            public int getIcon() {
                                return R.drawable.ic_launcher_safephotolite;
                            }

                            @Override
                            public int getIconColor(Context context) {
                                return Color.WHITE;
                            }

                            @Override
                            public void performAction(Object[] params) {
                                App.getApp(ac).goToLink(R.string.help_safephotolite_link_market);
                            }
                        });

                        items.add(new BaseAction() {

                            @Override
                            public CharSequence getName() {
                                return ac.getString(R.string.safe_tools_safe_message);
                            }

                            @Override
                            public int getIcon() {
                                return R.drawable.ic_launcher_safemessagelite;
                            }

                            @Override
                            public int getIconColor(Context context) {
                                return Color.WHITE;
                            }

                            @Override
                            public void performAction(Object[] params) {
                                App.getApp(ac).goToLink(R.string.help_safemessagelite_link_market);
                            }
                        });

                        DlgActionList d = new DlgActionList(ac);
                        // Only this nested list sets a title; the top-level options list is shown
                        // without one.
                        d.title(R.string.safe_tools_title);
                        d.items(items);
                        d.show();

                    } catch (Exception e) {
                        L.e(TAG, e);
                    }
                }

            });

            list.add(new BaseAction() {
                @Override
                public CharSequence getName() {
                    return activity.getString(R.string.app_about);
                }

                @Override
                public int getIcon() {
                    return R.drawable.info;
                }

                @Override
                public void performAction(Object[] params) {
                    try {
                        // Errors while launching the about screen are logged inside the action, so
                        // the menu itself is unaffected.
                        FragmentLauncher.launchAdAboutApp(ac);
                    } catch (Exception e) {
                        L.e(TAG, e);
                    }
                }
            });

            list.add(new BaseAction() {
                @Override
                public CharSequence getName() {
                    return activity.getString(R.string.share_with_friends);
                }

                @Override
                public int getIcon() {
                    return R.drawable.share;
                }

                @Override
                public void performAction(Object[] params) {
                    try {
                        // The shared text is the body string, one space, and then the browser link
                        // string.
                        XShare.share(ac, ac.getString(R.string.share_app_link_body) + " "
                                + ac.getString(R.string.help_lite_app_link_browser));
                    } catch (Exception e) {
                        L.e(TAG, e);
                    }
                }
            });

            list.add(new BaseAction() {
                @Override
                public CharSequence getName() {
                    return activity.getString(R.string.settings);
                }

                @Override
                public int getIcon() {
                    return R.drawable.settings;
                }

                @Override
                public void performAction(Object[] params) {
                    try {
                        FragmentLauncher.launchSettings(ac);
                    } catch (Exception e) {
                        L.e(TAG, e);
                    }
                }
            });

            // Items are shown in the order added: optional select all, tools, about, share,
            // settings.
            DlgActionList d = new DlgActionList(ac);
            d.items(list);
            d.show();

        } catch (Throwable e) {
            L.e(TAG, e);
        }
    }

    /**
     * Collects the occupied size, file and directory counts of the given entries, plus the total
     * and available internal memory, from the XIO and XDir helpers. It formats them into one
     * HtmlFmt message and shows it in an OK dialog. The fragment refresh runs right after
     * DlgOk.show returns.
     */
    private void showMemoryDlg(List<File> markedFiles) throws Exception {

        String occupied = XIO.getMemorySize_Entries_Formated(markedFiles);
        String total = XIO.getMemorySize_InternalTotal_Formated();
        String available = XIO.getMemorySize_InternalAvailable_Formated();
        int files = XDir.countFilesInEntries(markedFiles);
        int dirs = XDir.countDirsInEntries(markedFiles);

        // Each labelled row starts with br(); two br() calls separate the selection block from the
        // internal memory block.
        String m = new HtmlFmt(ac)

                .br()
                .w(ac.getString(R.string.selected) + ": ")

                .br()
                .w(ac.getString(R.string.dirs_count) + ": ")
                .y(dirs)

                .br()
                .w(ac.getString(R.string.files_count) + ": ")
                .y(files)

                .br()
                .w(ac.getString(R.string.occupied) + ": ")
                .y(occupied)

                .br().br()
                .w(ac.getString(R.string.internal_memory))

                .br()
                .w(ac.getString(R.string.total) + ": ")
                .y(total)

                .br()
                .w(ac.getString(R.string.available) + ": ")
                .y(available)

                .value();

        DlgOk.show(ac, m);

        fragment.update();
    }

    public void onIOHelp() {
        try {
            // The help button launches the ad-switch screen through FragmentLauncher, not a help
            // page.
            FragmentLauncher.launchAdSwitch(ac);
        } catch (Throwable e) {
            L.e(TAG, e);
        }
    }

    /**
     * Builds the "+" menu of four creation actions: new file, new directory, import from the SD
     * card and take photo.
     */
    public void onIOPlus() {
        try {
            final Activity activity = ac;

            List<BaseAction> items = new ArrayList<BaseAction>();

            items.add(new BaseAction() {

                @Override
                public CharSequence getName() {
                    return activity.getString(R.string.new_file);
                }

                @Override
                public int getIcon() {
                    return R.drawable.file;
                }

                @Override
                public void performAction(Object[] params) {
                    try {
                        // Only IOException is caught here, so an unchecked exception from addFile
                        // leaves performAction uncaught.
                        actions.addFile();
                    } catch (IOException e) {
                        L.e(TAG, e);
                    }
                }
            });

            items.add(new BaseAction() {

                @Override
                public CharSequence getName() {
                    return activity.getString(R.string.new_dir);
                }

                @Override
                public int getIcon() {
                    return R.drawable.folder_filled;
                }

                @Override
                public void performAction(Object[] params) {
                    try {
                        // The new directory is created in whatever directory is current when the
                        // item is picked.
                        actions.addNewDir(ac.mCurDir);
                    } catch (Exception e) {
                        L.e(TAG, e);
                    }
                }
            });

            items.add(new BaseAction() {
                @Override
                public CharSequence getName() {
                    return activity.getString(R.string.import_from_sdcard);
                }

                @Override
                public int getIcon() {
                    return R.drawable.download;
                }

                @Override
                public void performAction(Object[] params) {
                    try {
                        // Without write permission the code only requests it and does not retry
                        // the import; the user has to pick the item again.
                        if (ac.getXPermission().hasPermission_WRITE_EXTERNAL_STORAGE()) {
                            // The importer gets the current directory as target and the fragment
                            // so it can refresh the list.
                            new DataImporter(ac, ac.mCurDir, fragment).performAction(new String[0]);
                        } else {
                            ac.getXPermission().requestPermission_WRITE_EXTERNAL_STORAGE();
                        }
                    } catch (Exception e) {
                        L.e(TAG, e);
                    }
                }
            });

            items.add(new BaseAction() {
                @Override
                public CharSequence getName() {
                    return activity.getString(R.string.take_photo);
                }

                @Override
                public int getIcon() {
                    return R.drawable.camera;
                }

                @Override
                public void performAction(Object[] params) {
                    try {
                        if (ac.getXPermission().hasPermission_WRITE_EXTERNAL_STORAGE()) {
                            // Same permission gate as import; the photo is taken into the current
                            // directory.
                            new TakePhotoAction(ac, ac.mCurDir).performAction(new String[0]);
                        } else {
                            ac.getXPermission().requestPermission_WRITE_EXTERNAL_STORAGE();
                        }
                    } catch (Exception e) {
                        L.e(TAG, e);
                    }
                }
            });

            DlgActionList d = new DlgActionList(ac);
            d.items(items);
            d.show();
        } catch (Throwable e) {
            L.e(TAG, e);
        }
    }

    public void onIOSort() {
        try {
            changeIOSortType();
        } catch (Throwable e) {
            L.e(TAG, e);
        }
    }

    public void selectRenameClick(IOFragment fragment) {
        try {
            // Renames only the first marked file. With nothing marked, get(0) throws an
            // IndexOutOfBoundsException, which is logged.
            actions.renameEntry(fragment.getMarkedFiles().get(0));
        } catch (Throwable e) {
            L.e(TAG, e);
        }
    }

    public void selectDeleteClick(IOFragment fragment) {
        try {
            // A cloned copy of the marked list is handed to deleteEntries, not the fragment's own
            // list.
            actions.deleteEntries(XIO.cloneEntries(fragment.getMarkedFiles()));
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    /**
     * Shows a three-item list for the marked entries: position 0 moves, 1 copies, and any other
     * position exports to the SD card.
     */
    public void selectMoveClick(final IOFragment fragment) {
        try {

            String[] items = new String[] {
            ac.getString(R.string.move),
            ac.getString(R.string.copy),
            ac.getString(R.string.export_to_sdcard),
            };

            DlgList.show(ac, "", items, new DlgList.IResult() {

                @Override
                public void onItemClick(int pos) {
                    try {
                        if (pos == 0) {

                            // The move list is cloned once, before the chooser opens, so both the
                            // exclusion set and the paste use the selection as it was at that
                            // moment.
                            final List<File> ls = XIO.cloneEntries(fragment.getMarkedFiles());

                            DlgChooseDirInside d = new DlgChooseDirInside(ac, new DlgChooseDirInside.IResult() {
                                @Override
                                public void onDirSelected(File dir) {
                                    try {
                                        actions.paste(dir, ls, false);
                                    } catch (Exception e) {
                                        L.e(TAG, e);
                                    }
                                }
                            });
                            // The chooser is limited to the notes directory tree, hides the
                            // entries being moved and opens at the current directory. The root
                            // comes from a new AppPrefs instance rather than the App's shared
                            // prefs.
                            d.setRoot(new AppPrefs(ac).getNotesDir().getAbsolutePath());
                            d.setExclude(ls);
                            d.setStartDir(ac.mCurDir);
                            d.show();

                        } else if (pos == 1) {

                            DlgChooseDirInside d = new DlgChooseDirInside(ac, new DlgChooseDirInside.IResult() {
                                @Override
                                public void onDirSelected(File dir) {
                                    try {
                                        // Unlike move, copy reads getMarkedFiles() again when the
                                        // target is chosen instead of using a snapshot; the third
                                        // argument true asks paste to copy rather than move.
                                        actions.paste(dir, fragment.getMarkedFiles(), true);
                                    } catch (Exception e) {
                                        L.e(TAG, e);
                                    }
                                }
                            });
                            d.setRoot(new AppPrefs(ac).getNotesDir().getAbsolutePath());
                            d.setExclude(fragment.getMarkedFiles());
                            d.setStartDir(ac.mCurDir);
                            d.show();

                        } else {

                            // Export passes the fragment's marked list directly; without
                            // permission it only asks for it.
                            if (ac.getXPermission().hasPermission_WRITE_EXTERNAL_STORAGE()) {
                                new Export(ac, fragment.getMarkedFiles(), fragment).performAction(new String[0]);
                            } else {
                                ac.getXPermission().requestPermission_WRITE_EXTERNAL_STORAGE();
                            }

                        }
                    } catch (Exception e) {
                        L.e(TAG, e);
                    }
                }

                // Cancel leaves the selection and files unchanged.
                @Override
                public void onBnCancel() {

                }
            });

        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    /**
     * Options click
     *
     */
    public void selectOptionsClick(final IOFragment fragment) {
        // Options menu for select mode. Unlike onIOOptions, "select all" here depends only on
        // whether everything is already selected, not on the directory having entries.
        try {
            final Activity activity = ac;

            List<BaseAction> list = new ArrayList<BaseAction>();

            if (!fragment.isAllSelected()) {
                list.add(new BaseAction() {

                    @Override
                    public CharSequence getName() {
                        return activity.getString(R.string.select_all);
                    }

                    @Override
                    public int getIcon() {
                        return R.drawable.select_all;
                    }

                    @Override
                    public void performAction(Object[] params) {
                        try {
                            fragment.selectAll(true);
                        } catch (Exception e) {
                            L.e(TAG, e);
                        }
                    }
                });

            }

            list.add(new BaseAction() {

                @Override
                public CharSequence getName() {
                    return activity.getString(R.string.information);
                }

                @Override
                public int getIcon() {
                    return R.drawable.info;
                }

                @Override
                public void performAction(Object[] params) {
                    try {
                        // Shows counts and sizes for every currently marked entry.
                        showMemoryDlg(fragment.getMarkedFiles());
                    } catch (Exception e) {
                        L.e(TAG, e);
                    }
                }
            });

            DlgActionList d = new DlgActionList(ac);
            d.items(list);
            d.show();
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    /**
     * Builds the per-item menu. There is no outer try/catch here, so an exception from cloning or
     * showing the dialog reaches the caller.
     */
    public void onIOItemOptionClick(final IOFragment fragment, File entry2) {
        final Activity activity = ac;
        // All the actions below use this single clone of the entry, made when the menu is built.
        final File entry = XIO.cloneEntry(entry2);

        List<BaseAction> items = new ArrayList<BaseAction>();

        items.add(new BaseAction() {

            @Override
            public CharSequence getName() {
                return activity.getString(R.string.select);
            }

            @Override
            public int getIcon() {
                return R.drawable.checkbox_filled;
            }

            @Override
            public void performAction(Object[] params) {
                try {
                    fragment.selectEntry(entry);
                } catch (Exception e) {
                    L.e(TAG, e);
                }
            }
        });

        items.add(new BaseAction() {

            @Override
            public CharSequence getName() {
                return activity.getString(R.string.rename);
            }

            @Override
            public int getIcon() {
                return R.drawable.edit;
            }

            @Override
            public void performAction(Object[] params) {
                try {
                    actions.renameEntry(entry);
                } catch (Exception e) {
                    L.e(TAG, e);
                }
            }
        });

        items.add(new BaseAction() {

            @Override
            public CharSequence getName() {
                return activity.getString(R.string.delete);
            }

            @Override
            public int getIcon() {
                return R.drawable.delete;
            }

            @Override
            public void performAction(Object[] p) {
                try {
                    // Deletion asks for confirmation first and only acts on OK. It calls
                    // XIO.delete directly and then refreshes, instead of going through
                    // actions.deleteEntries.
                    DlgOkNo.show(ac, ac.getString(R.string.delete_selection) + "?", new DlgOkNo.IResult() {

                        @Override
                        public void onBnOkNoClick(boolean ok) {
                            if (ok) {
                                try {
                                    XIO.delete(entry);
                                    fragment.update();
                                } catch (Throwable e) {
                                    L.e(TAG, e);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    L.e(TAG, e);
                }

            }
        });

        items.add(new BaseAction() {
            @Override
            public CharSequence getName() {
                return activity.getString(R.string.copy);
            }

            @Override
            public int getIcon() {
                return R.drawable.copy;
            }

            @Override
            public void performAction(Object[] params) {
                try {
                    DlgChooseDirInside d = new DlgChooseDirInside(ac, new DlgChooseDirInside.IResult() {
                        @Override
                        public void onDirSelected(File dir) {
                            try {
                                // Single-entry form of paste with copy set to true; the chooser
                                // excludes the entry itself.
                                actions.paste(dir, entry, true);
                            } catch (Exception e) {
                                L.e(TAG, e);
                            }
                        }
                    });
                    d.setRoot(new AppPrefs(ac).getNotesDir().getAbsolutePath());
                    d.setExclude(entry);
                    d.setStartDir(ac.mCurDir);
                    d.show();
                } catch (Exception e) {
                    L.e(TAG, e);
                }
            }
        });

        items.add(new BaseAction() {
            @Override
            public CharSequence getName() {
                return activity.getString(R.string.move);
            }

            @Override
            public int getIcon() {
                return R.drawable.cut;
            }

            @Override
            public void performAction(Object[] params) {
                try {
                    DlgChooseDirInside d = new DlgChooseDirInside(ac, new DlgChooseDirInside.IResult() {
                        @Override
                        public void onDirSelected(File dir) {
                            try {
                                // Same chooser setup as copy, but the third argument false asks
                                // paste to move the entry.
                                actions.paste(dir, entry, false);
                            } catch (Exception e) {
                                L.e(TAG, e);
                            }
                        }
                    });
                    d.setRoot(new AppPrefs(ac).getNotesDir().getAbsolutePath());
                    d.setExclude(entry);
                    d.setStartDir(ac.mCurDir);
                    d.show();
                } catch (Exception e) {
                    L.e(TAG, e);
                }
            }
        });

        items.add(new BaseAction() {
            @Override
            public CharSequence getName() {
                return activity.getString(R.string.export_to_sdcard);
            }

            @Override
            public int getIcon() {
                return R.drawable.upload;
            }

            @Override
            public void performAction(Object[] params) {
                try {
                    if (ac.getXPermission().hasPermission_WRITE_EXTERNAL_STORAGE()) {
                        // Export of just this entry, behind the same write-permission gate as the
                        // bulk export.
                        new Export(ac, entry, fragment).performAction(new String[0]);
                    } else {
                        ac.getXPermission().requestPermission_WRITE_EXTERNAL_STORAGE();
                    }
                } catch (Exception e) {
                    L.e(TAG, e);
                }
            }
        });

        items.add(new BaseAction() {
            @Override
            public CharSequence getName() {
                return activity.getString(R.string.information);
            }

            @Override
            public int getIcon() {
                return R.drawable.file_info;
            }

            @Override
            public void performAction(Object[] params) {
                try {
                    // Wraps the single entry in a one-element list so the shared memory dialog can
                    // be reused.
                    List<File> ls = new ArrayList<File>(1);
                    ls.add(entry);

                    showMemoryDlg(ls);
                } catch (Exception e) {
                    L.e(TAG, e);
                }
            }
        });

        DlgActionList d = new DlgActionList(ac);
        d.items(items);
        d.show();
    }

    /**
     * Always returns false, whether levelUp navigated, left select mode, showed the toast or
     * started the exit.
     */
    public boolean onHBBackPressed() {
        try {
            levelUp();
        } catch (Throwable e) {
            L.e(TAG, e);
        }
        return false;
    }

    public void onHBMenuPressed() {
        try {
            // The menu key opens the same options list as the toolbar, using the fragment field.
            onIOOptions(fragment);
        } catch (Throwable e) {
            L.e(TAG, e);
        }
    }

    public String onIOGetSortType() {
        // Read from the App's prefs on every call, so it reflects a choice just saved by
        // changeIOSortType.
        return App.getApp(ac).getPrefs().get_sort_type();
    }

    public void onIOPassLock() {
        try {
            // Asks the activity's password lock to show its password dialog; errors are logged.
            ac.mPassLock.showPassDlg();
        } catch (Throwable e) {
            L.e(TAG, e);
        }

    }

    /**
     * Offers the three SortType values as a radio list with the stored value preselected by
     * XArrays.findPosOf. For example, if the stored value is the TIME string, position 1 starts
     * checked; choosing position 2 and OK stores opt[2] and re-sorts by it. Cancel changes
     * nothing.
     */
    private void changeIOSortType() {

        final AppPrefs pr = App.getApp(ac).getPrefs();

        final String[] opt = new String[] { SortType.getAZ(), SortType.getTIME(), SortType.getTYPE() };

        new DlgListRadio3().show(ac, "", opt, XArrays.findPosOf(pr.get_sort_type(), opt), new DlgListRadio3.IResult() {
            @Override
            public void onBnOkCancel(boolean ok, int pos) {
                if (ok) {
                    try {
                        // The preference is saved before the fragment sorts, so if Sort throws,
                        // the new choice stays stored and the error is only logged.
                        pr.set_sort_type(opt[pos]);
                        fragment.Sort(opt[pos]);
                    } catch (Throwable e) {
                        L.e(TAG, e);
                    }
                }
            }
        });
    }
}
