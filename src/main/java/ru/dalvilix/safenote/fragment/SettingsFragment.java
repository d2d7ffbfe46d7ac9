/*
 * Settings screen fragment that shows the current preference values as labelled rows and opens a
 * picker dialog when a row is tapped. Confirmed choices are written to AppPrefs, BackupReminder or
 * ThemeUtil, and the screen is then redrawn. onCreateView inflates one of two layouts, chosen by
 * the menu-location preference. onActivityCreated then builds the SettingsTask callback and calls
 * update(), which draws every row and binds its click handler. So update() depends on mView and
 * mCallback already being set. Theme and menu-location changes recreate the activity instead of
 * redrawing rows in place.
 */
package ru.dalvilix.safenote.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import ru.dalvilix.safenote.App;
import ru.dalvilix.safenote.R;
import ru.dalvilix.safenote.TotalActivity;
import ru.dalvilix.safenote.controller.ChangePasswordTask;
import ru.dalvilix.safenote.controller.FragmentLauncher;
import ru.dalvilix.safenote.controller.IHardBns;
import ru.dalvilix.safenote.controller.SettingsTask;
import ru.dalvilix.safenote.model.AppPrefs;
import ru.dalvilix.safenote.util.BackupReminder;
import ru.dalvilix.safenote.util.DlgListRadio3;
import ru.dalvilix.safenote.util.DlgOkNo;
import ru.dalvilix.safenote.util.DlgSelfDestruct;
import ru.dalvilix.safenote.util.L;
import ru.dalvilix.safenote.util.ThemeUtil;
import ru.dalvilix.safenote.util.XArrays;

/**
 * Also receives hardware button events through IHardBns; the back key sends the user to the IO
 * screen.
 */
public class SettingsFragment extends Fragment implements IHardBns {
    private final static String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Set in onActivityCreated and used by the cancel, lock, lock-interval, backup and back-key
     * handlers. It stays null if the host activity could not be cast to TotalActivity.
     */
    public SettingsTask mCallback;
    /**
     * Root view inflated in onCreateView. Every init method wraps it in a fresh AQuery to find its
     * row, so it is null if inflation threw.
     */
    private View mView;
    //****************************************************************************
    private DlgSelfDestruct dsd;
    //****************************************************************************
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }
    //****************************************************************************
    public void update() throws Exception {
        L.d(TAG, "update");
        AQuery aq = new AQuery(mView);
        aq.id(R.id.cancel)
                .clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Cancel and lock actions are delegated to the SettingsTask callback;
                            // this fragment only passes itself along.
                            mCallback.onCancel(SettingsFragment.this);
                        } catch (Exception e) {
                            L.e(TAG, e);
                        }
                    }
                });
        aq.id(R.id.pass_lock)
                .clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            mCallback.onPassLock(SettingsFragment.this);
                        } catch (Exception e) {
                            L.e(TAG, e);
                        }
                    }
                });
        //--------------------------------------------------------------------
        // settings
        try{
            // Each row is set up inside its own try block. A failure in one row is logged and
            // skips only that row's label and listener, and the rows after it are still drawn.
            initShowFileExt();
        }catch (Exception e){
            L.e(TAG, e);
        }
        try{
            initThemes();
        }catch (Exception e){
            L.e(TAG, e);
        }
        try {
            initMemoryLimit();
        }catch (Exception e){
            L.e(TAG, e);
        }
        try {
            initFontSize();
        }catch (Exception e){
            L.e(TAG, e);
        }
        try {
            initSelfDestruct();
        }catch (Exception e){
            L.e(TAG, e);
        }
        try {
            initLockIntervalSec();
        }catch (Exception e){
            L.e(TAG, e);
        }
        try {
            initChangePassword();
        }catch (Exception e){
            L.e(TAG, e);
        }
        try {
            initBackup();
        }catch (Exception e){
            L.e(TAG, e);
        }
        try {
            initMenuLocation();
        }catch (Exception e){
            L.e(TAG, e);
        }
        try{
            initBackupReminder();
        }catch (Exception e){
            L.e(TAG, e);
        }
    }
    //******************************************************************************************************************
    private void initShowFileExt() {
        final Activity a=getActivity();
        AQuery aq=new AQuery(mView);
        // Reads the same preferences object as the activity held in a, fetched again through
        // getActivity().
        final AppPrefs prefs= App.getApp(getActivity()).getPrefs();
        String s;
        if(prefs.get_show_file_ext()){
            s=a.getString(R.string.yes);
        }else {
            s=a.getString(R.string.no);
        }
        aq.id(R.id.showFileExt).text(s);
        aq.id(R.id.showFileExtContainer).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    String[] opt={a.getString(R.string.yes),a.getString(R.string.no)};
                    DlgListRadio3 dlg=new DlgListRadio3();
                    // Preselects the stored value: true selects position 0 (yes) and false selects
                    // position 1 (no).
                    dlg.show(a, a.getString(R.string.settings_show_file_ext), opt, prefs.get_show_file_ext()?0:1, new DlgListRadio3.IResult() {
                        @Override
                        public void onBnOkCancel(boolean ok, int pos){
                            if(ok){
                                try{
                                    // Only position 0 stores true. For example, picking "no" at
                                    // position 1 stores false, and update() then relabels the row.
                                    prefs.set_show_file_ext(pos==0);
                                    update();
                                }catch (Exception e){
                                    L.e(TAG, e);
                                }
                            }
                        }
                    });
                }catch (Exception e){
                    L.e(TAG, e);
                }
            }
        });
    }
    //******************************************************************************************************************
    /**
     * settings
     */
    private void initThemes() {
        final Activity a = getActivity();
        AQuery aq = new AQuery(mView);
        String s;
        s = ThemeUtil.getCurrentThemeName(a);
        aq.id(R.id.themes).text(s);
        aq.id(R.id.themesContainer).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    changeTheme();
                } catch (Exception e) {
                    L.e(TAG, e);
                }
            }
        });
    }
    //******************************************************************************************************************
    private void changeTheme() {
        final Activity a = getActivity();
        DlgListRadio3 d3=new DlgListRadio3();
        // The chooser lists ThemeUtil's theme names and preselects ThemeUtil.getThemeId. So the
        // list position and the stored theme id must use the same index, and the picked position
        // is saved directly as the new id.
        d3.show(a, a.getString(R.string.themes), ThemeUtil.getThemeNames(a), ThemeUtil.getThemeId(a), new DlgListRadio3.IResult() {
            @Override
            public void onBnOkCancel(boolean ok, int result_item_id) throws Exception {
                if(ok){
                    try {
                        ThemeUtil.setThemeId(a, result_item_id);
                        // The new theme is applied by ThemeUtil.recreateTheme rather than by
                        // update(), so this callback does not redraw the row itself.
                        ThemeUtil.recreateTheme(a);
                    }catch (Exception e){
                        L.e(TAG, e);
                    }
                }
            }
        });
    }
    //******************************************************************************************************************
    private void initMemoryLimit() {
        final Activity a = getActivity();
        AQuery aq = new AQuery(mView);
        final AppPrefs prefs = App.getApp(a).getPrefs();
        String s;
        // Builds the label from the stored megabyte limit, its unit and a description. For
        // example, a limit of 100 gives "100 <mbytes>. <description>".
        s = String.valueOf(prefs.get_internal_memory_limit_mbytes())
                + " "+a.getString(R.string.mbytes)+". "
                +a.getString(R.string.internal_memory_limit_description);
        aq.id(R.id.memoryLimit).text(s);

        aq.id(R.id.memoryLimitContainer).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    limitInternalMemoryUsage();
                } catch (Exception e) {
                    L.e(TAG, e);
                }
            }
        });
    }
    //******************************************************************************************************************
    private void limitInternalMemoryUsage() {
        // Two-step change: a yes/no confirmation comes first, and the list of limits only opens
        // when the user answers OK.
        final Activity ac=getActivity();
        String m=ac.getString(R.string.internal_memory_dlg_limit_title);
        DlgOkNo.show(ac, m, new DlgOkNo.IResult() {
            @Override
            public void onBnOkNoClick(boolean ok) throws Exception {
                if(ok){
                    try {
                        String m = ac.getString(R.string.internal_memory_limit_title);
                        final DlgListRadio3 d = new DlgListRadio3();
                        // Allowed limits in megabytes, kept as strings so the same array serves as
                        // dialog labels and as values to parse.
                        final String[] items=new String[]{
                                "10", "50", "100", "200", "300", "400", "500", "1000", "2000", "4000"
                        };
                        final AppPrefs pr=App.getApp(ac).getPrefs();

                        String val=String.valueOf(pr.get_internal_memory_limit_mbytes());
                        // The stored limit is matched as text, so a stored 100 becomes "100" and
                        // preselects position 2.
                        int selectedPos= XArrays.findPosOf(val, items);
                        d.show(ac, m, items, selectedPos, new DlgListRadio3.IResult() {
                            @Override
                            public void onBnOkCancel(boolean ok, int selected_pos) {
                                if(ok){
                                    try {
                                        // The chosen label is parsed back to a number. For
                                        // example, position 3 stores 200, and update() then
                                        // redraws the row.
                                        pr.set_internal_memory_limit_mbytes(Long.valueOf(items[selected_pos]));
                                        update();
                                    }catch (Exception e){
                                        L.e(TAG, e);
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        L.e(TAG, e);
                    }
                }
            }
        });


    }

    //******************************************************************************************************************
    private void initFontSize() {
        final Activity ac=getActivity();
        final AQuery aq=new AQuery(mView);
        final AppPrefs pr=App.getApp(ac).getPrefs();
        String[] label_ar=new String[]{ac.getString(R.string.small), ac.getString(R.string.norm), ac.getString(R.string.big)};
        // The stored font-size index is used directly as an array index, so it must be 0, 1 or 2.
        // Any other value throws here, and update's try block around initFontSize logs it, leaving
        // this row without label or listener.
        String label=label_ar[pr.get_io_font_size_index()];
        aq.id(R.id.fontSize).text(label);

        aq.id(R.id.fontSizeContainer).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    changeIOFontSize();
                } catch (Exception e) {
                    L.e(TAG, e);
                }
            }
        });
    }
    //******************************************************************************************************************
    private void changeIOFontSize() {
        final Activity ac=getActivity();
        final AppPrefs pr=App.getApp(ac).getPrefs();
        // Must keep the same order as label_ar in initFontSize, because only the selected position
        // is stored and initFontSize reads it back as an index into its own array.
        String[] opt=new String[]{ac.getString(R.string.small), ac.getString(R.string.norm), ac.getString(R.string.big)};
        DlgListRadio3 d=new DlgListRadio3();
        // Opened with an empty title; the preselected item is the stored index.
        d.show(ac, "", opt, pr.get_io_font_size_index(), new DlgListRadio3.IResult() {
            @Override
            public void onBnOkCancel(boolean ok, int selected_pos) {
                if(ok){
                    try {
                        pr.set_io_font_size_index(selected_pos);
                        update();
                    }catch (Exception e){
                        L.e(TAG, e);
                    }
                }
            }
        });
    }
    //******************************************************************************************************************
    private void initSelfDestruct() {
        final Activity ac=getActivity();
        final AQuery aq=new AQuery(mView);
        final AppPrefs pr=App.getApp(ac).getPrefs();
        String s;
        // Shows on or off for the self-destruct feature. The guess counts and warning setting are
        // edited only inside the dialog.
        if(pr.get_self_destruct_enable()){
            s=ac.getString(R.string.on);
        }else {
            s=ac.getString(R.string.off);
        }
        aq.id(R.id.selfDestruct).text(s);
        aq.id(R.id.selfDestructContainer).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    changeSelfDestructData();
                } catch (Exception e) {
                    L.e(TAG, e);
                }
            }
        });



    }

    //******************************************************************************************************************
    private void changeSelfDestructData() {
        try{
            final Activity ac=getActivity();
            final AppPrefs pr=App.getApp(ac).getPrefs();
            // A new dialog is built on every tap and stored in dsd before show(), so the result
            // callback reads this instance's values.
            dsd = getDlgSelfDestruct();
            // The dialog is filled with the four stored self-destruct settings before it is shown,
            // so it opens with the current state.
            dsd.set_n_guess_before_warn(pr.get_self_destruct_n_guess_before_warn());
            dsd.set_max_guess(pr.get_self_destruct_max_guess());
            dsd.set_warn_show(pr.get_self_destruct_warn_show());
            dsd.set_self_destruct_enable(pr.get_self_destruct_enable());

            dsd.show();
        }catch (Exception e){
            L.e(TAG, e);
        }
    }
    //******************************************************************************************************************
    private DlgSelfDestruct getDlgSelfDestruct(){
        final Activity ac=getActivity();
        // The result callback refers to the dsd field rather than a local variable, since the
        // dialog object does not exist yet while its callback is being created.
        return new DlgSelfDestruct(ac, new DlgSelfDestruct.IResult() {
            @Override
            public void onBnOkCancelClick(boolean ok) {
                try{
                    if(ok){
                        AppPrefs pr=App.getApp(ac).getPrefs();
                        // On OK, the same four settings are copied back from the dialog into
                        // preferences, and then the screen is redrawn.
                        pr.set_self_destruct_n_guess_before_warn(dsd.get_n_guess_before_warn());
                        pr.set_self_destruct_max_guess(dsd.get_max_guess());
                        pr.set_self_destruct_warn_show(dsd.get_warn_show());
                        pr.set_self_destruct_enable(dsd.get_self_destruct_enable());

                        update();
                    }
                    // Runs for both OK and cancel, so the dialog is closed either way. If saving
                    // throws first, the catch block logs the error and the close is skipped.
                    dsd.close();
                }catch (Exception e){
                    L.e(TAG, e);
                }
            }
        });
    }
    //******************************************************************************************************************
    private void initLockIntervalSec() {
        final Activity a = getActivity();
        AQuery aq = new AQuery(mView);
        final AppPrefs prefs = App.getApp(a).getPrefs();
        String s;
        // Label is the stored lock interval in seconds, followed by the unit and a description.
        // For example, 30 gives "30 <seconds>. <description>".
        s = String.valueOf(prefs.get_lock_interval())
                + " "+a.getString(R.string.seconds)+". "
                +a.getString(R.string.pass_lock_description);
        aq.id(R.id.lockIntervalSec).text(s);
        aq.id(R.id.lockIntervalSecContainer).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    changeLockInterval();
                } catch (Exception e) {
                    L.e(TAG, e);
                }
            }
        });
    }
    //******************************************************************************************************************
    private void changeLockInterval() {
        final Activity a = getActivity();
        final AQuery aq = new AQuery(mView);
        final AppPrefs prefs = App.getApp(a).getPrefs();

        // Selectable lock intervals in seconds, as strings. The stored value is matched against
        // them as text to pick the preselected item.
        final String[] opt=new String[]{
                "1", "2", "3", "4", "6", "7", "8", "9",
                "10", "15", "20", "25", "30", "35", "40", "45", "50", "55", "60",
                "90", "120"
        };
        DlgListRadio3 d=new DlgListRadio3();
        d.show(a, a.getString(R.string.interval_sec), opt, XArrays.findPosOf(String.valueOf(prefs.get_lock_interval()), opt), new DlgListRadio3.IResult() {
            @Override
            public void onBnOkCancel(boolean ok, int result_item_id) {
                if(ok){
                    try {
                        // Parses the chosen label into seconds. For example, position 9 ("15")
                        // gives 15, which is saved and then passed on.
                        int val=Integer.valueOf(opt[result_item_id]);
                        prefs.set_lock_interval(val);


                        // Only the lock-interval row is redrawn here, through the captured AQuery,
                        // instead of a full update().
                        String s;
                        s = String.valueOf(prefs.get_lock_interval())
                                + " "+a.getString(R.string.seconds)+". "
                                +a.getString(R.string.pass_lock_description);
                        aq.id(R.id.lockIntervalSec).text(s);

                        // Passes the new interval to the SettingsTask callback after it has been
                        // saved.
                        mCallback.onSetPassLockInterval(SettingsFragment.this, val);
                    }catch (Exception e){
                        L.e(TAG, e);
                    }
                }
            }
        });

    }
    //******************************************************************************************************************
    private void initChangePassword() {
        final Activity ac=getActivity();
        final AQuery aq=new AQuery(mView);
        String s;
        s=ac.getString(R.string.pass_description);
        aq.id(R.id.changePassword).text(s);
        aq.id(R.id.changePasswordContainer).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Password change is handed to ChangePasswordTask, built with the host
                    // activity; this fragment does not read its result.
                    new ChangePasswordTask(ac).run(false);
                } catch (Exception e) {
                    L.e(TAG, e);
                }
            }
        });
    }
    //******************************************************************************************************************
    private void initBackup(){
        final Activity ac=getActivity();
        final AQuery aq=new AQuery(mView);
        String s;
        s=ac.getString(R.string.backup_description);
        aq.id(R.id.backup).text(s);
        aq.id(R.id.backupContainer).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Backup is launched through the callback; this row only shows a fixed
                    // description.
                    mCallback.onLaunchBackup(SettingsFragment.this);
                } catch (Exception e) {
                    L.e(TAG, e);
                }
            }
        });

    }

    //******************************************************************************************************************
    private void initMenuLocation(){
        final Activity a = getActivity();
        AQuery aq = new AQuery(mView);
        final AppPrefs prefs = App.getApp(getActivity()).getPrefs();
        String s;
        // Shows whether the menu sits at the top or the bottom. This preference also decides which
        // layout onCreateView inflates.
        if(prefs.get_menu_location_top()){
            s=a.getString(R.string.top);
        }else {
            s=a.getString(R.string.bottom);
        }
        aq.id(R.id.menuLocation).text(s);
        aq.id(R.id.menuLocationContainer).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    String[] opt={a.getString(R.string.top), a.getString(R.string.bottom)};
                    DlgListRadio3 dlg=new DlgListRadio3();
                    dlg.show(a, a.getString(R.string.settings_menu_location), opt, prefs.get_menu_location_top()?0:1, new DlgListRadio3.IResult() {
                        @Override
                        public void onBnOkCancel(boolean ok, int pos){
                            if(ok){
                                try{
                                    // Position 0 stores top and position 1 stores bottom. The
                                    // activity is then recreated so onCreateView inflates the
                                    // matching layout, which update() could not change.
                                    prefs.set_menu_location_top(pos == 0);
                                    getActivity().recreate();
                                }catch (Exception e){
                                    L.e(TAG, e);
                                }
                            }
                        }
                    });
                }catch (Exception e){
                    L.e(TAG, e);
                }
            }
        });

    }
    //******************************************************************************************************************
    private void initBackupReminder() {
        L.d(TAG, "initBackupReminder: ");
        final Activity a=getActivity();
        final AQuery aq=new AQuery(mView);

        // Fills the description string with the current number of days from BackupReminder, used
        // as the format argument.
        aq.id(R.id.backupReminder).text(R.string.backup_reminder_interval_description, BackupReminder.days_until_prompt.getValue(a));
        aq.id(R.id.backupReminderContainer).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    DlgListRadio3 d=new DlgListRadio3();
                    // Options and the preselected index both come from BackupReminder, so the
                    // saved position uses the same list that is shown.
                    d.show(a, a.getString(R.string.backup_reminder_interval_title), BackupReminder.days_until_prompt.getValues(), BackupReminder.days_until_prompt.getIndex(a), new DlgListRadio3.IResult() {
                        @Override
                        public void onBnOkCancel(boolean ok, int result_item_id) {
                            if(ok){
                                try{
                                    BackupReminder.days_until_prompt.setIndex(a, result_item_id);
                                    // Redraws only this row; calling it also re-binds the row's
                                    // click listener.
                                    initBackupReminder();
                                }catch (Exception e){
                                    L.e(TAG, e);
                                }
                            }
                        }
                    });
                }catch(Exception e){
                    L.e(TAG, e);
                }
            }
        });
    }

    //*****************************************************************************************************************
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // Picks the top-menu or bottom-menu layout from preferences. If reading the
            // preferences or inflating throws, the error is logged and mView stays as it was.
            mView = inflater.inflate(
                    App.getApp(getActivity()).getPrefs().get_menu_location_top() ? R.layout.fragment_settings : R.layout.fragment_settings_bottom_menu
                    , container, false);
        } catch (Exception e) {
            L.e(TAG, e);
        }
        // May return null when inflation failed, which leaves the fragment without a view.
        return mView;
    }
    //*****************************************************************************************************************
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // The callback needs the host to be a TotalActivity. If the cast fails, the exception
            // is caught, mCallback stays null and update() does not run, so no row is drawn.
            mCallback = new SettingsTask((TotalActivity)getActivity());
            //----------------------------------------------------------
            update();
            //----------------------------------------------------------
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    //*****************************************************************************************************************
    @Override
    public void onHBMenuPressed() {
    }

    /**
     * The back key opens the IO screen through the activity held by the callback and returns false
     * to the IHardBns caller.
     */
    @Override
    public boolean onHBBackPressed() throws Exception {
        FragmentLauncher.launchIO(mCallback.ac);
        return false;
    }
    //*******************************************************************************************************
}
