/*
 * Shows the contents of the current directory as a list and lets the user open folders, hand files
 * to the IOTask held in mL, or mark rows for bulk rename, delete, move and lock. The current
 * directory and last clicked entry live in mL.ac, which is shared with IOTask; update() reads and
 * writes them, refills mEntries, builds a fresh DirAdapter and restores the scroll position. Row
 * checks are kept in the adapter by list position, while select mode, the counter and the action
 * bars are driven from the fragment. onCreateView must run before anything that touches mV, and
 * onActivityCreated must create mL before update, the click handlers or the hardware-button
 * callbacks run.
 */
package ru.dalvilix.safenote.fragment;

import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import ru.dalvilix.safenote.App;
import ru.dalvilix.safenote.R;
import ru.dalvilix.safenote.TotalActivity;
import ru.dalvilix.safenote.controller.IHardBns;
import ru.dalvilix.safenote.controller.IOTask;
import ru.dalvilix.safenote.controller.SortType;
import ru.dalvilix.safenote.util.DigitTextView2;
import ru.dalvilix.safenote.util.L;
import ru.dalvilix.safenote.util.ThemeUtil;
import ru.dalvilix.safenote.util.XDir;
import ru.dalvilix.safenote.util.XFile;

public class IOFragment extends Fragment implements View.OnClickListener, IHardBns {
    private static final String TAG = IOFragment.class.getSimpleName();

    /**
     * Backing list shared by reference with every DirAdapter; listDirs refills it in place so the
     * adapter sees the new contents.
     */
    private List<File> mEntries = new ArrayList<File>();
    private DirAdapter mAdapter;
    private View mV;
    /**
     * Reused output list for getMarkedFiles; it is rebuilt on each call and also cleared whenever
     * update switches to another directory.
     */
    private List<File> mMarkedEntries = new ArrayList<File>();
    /**
     * Chosen by Sort; it is still null on the first update from onActivityCreated, and
     * Collections.sort with a null comparator falls back to File's natural ordering.
     */
    private Comparator<File> mComparator;
    /**
     * Holds -1 until the first row is bound, then the title's original pixel size, so the size
     * steps are always measured from the layout size and never from a size already changed on a
     * recycled row.
     */
    private float mListItemTitleInitialFontSize;//for increase and decrease font size
    /**
     * Created in onActivityCreated; every user action and the shared mL.ac state go through it.
     */
    private IOTask mL;
    /**
     * Read through getSelectMode; written only by setSelectMode, which also swaps the toolbars.
     */
    private boolean selectMode;

    /**
     * Hardware back and menu presses are handed straight to IOTask, so they need mL to exist.
     */
    @Override
    public boolean onHBBackPressed() {
        return mL.onHBBackPressed();
    }

    @Override
    public void onHBMenuPressed() {
        mL.onHBMenuPressed();
    }

    public static IOFragment newInstance() {
        IOFragment tmp = new IOFragment();

        return tmp;
    }

    /**
     * Checks the row whose path matches, ignoring case, and enters select mode; if nothing
     * matches, the recount in incrementSelectCounter finds zero marks and drops select mode again.
     */
    public void selectEntry(File entry) {
        this.mAdapter.selectEntry(entry);
        this.setSelectMode(true);
        this.incrementSelectCounter(true, true);
    }

    /**
     * List adapter over mEntries that draws each row and handles its click, long click and option
     * button. Check marks are kept by list position, so they are valid only for the list order in
     * place when the adapter was built; update always makes a new adapter, which starts with no
     * marks.
     */
    public class DirAdapter extends ArrayAdapter<File> {
        LayoutInflater mInflater;
        int mtextViewResourceID;
        /**
         * Position to checked flag; missing keys read as false.
         */
        SparseBooleanArray mCheckStates;
        SparseBooleanArray mVisibleStates;
        boolean mShowFileExt;
        IOFragment mHost;
        private boolean showItemMenu;

        /**
         * Clearing removes every mark; selecting marks positions 0 to size minus 1, e.g. five
         * entries give keys 0 through 4.
         */
        public void selectAll(boolean select) {
            if (!select) {
                mCheckStates.clear();
            } else {
                for (int i = 0; i < mEntries.size(); i++) {
                    this.mCheckStates.put(i, true);
                }
            }
            this.notifyDataSetChanged();
        }

        /**
         * Marks only the first entry whose absolute path equals the given one, ignoring case, then
         * redraws.
         */
        public void selectEntry(File entry) {
            for (int i = 0; i < mEntries.size(); i++) {
                if (entry.getAbsolutePath().equalsIgnoreCase(mEntries.get(i).getAbsolutePath())) {
                    this.mCheckStates.put(i, true);
                    break;
                }
            }
            this.notifyDataSetChanged();
        }

        /**
         * The third argument is the layout that getView inflates for each row, and passing
         * mEntries to super makes getCount and getItem read the fragment's list. Any failure here
         * is only logged, so the fields may be left unset.
         */
        public DirAdapter(IOFragment host, int resource, int textViewResourceID) {
            super(getActivity(), resource, textViewResourceID, mEntries);
            try {
                mHost = host;
                mInflater = LayoutInflater.from(getActivity());
                mtextViewResourceID = textViewResourceID;
                mCheckStates = new SparseBooleanArray(mEntries.size());
                mVisibleStates = new SparseBooleanArray(mEntries.size());
                // Read once per adapter, so a change to this preference shows on the next update.
                mShowFileExt = App.getApp(getActivity()).getPrefs().get_show_file_ext();
                showItemMenu = true;
            } catch (Throwable e) {
                L.e(TAG, e);
            }
        }

        public boolean isChecked(int position) {
            return mCheckStates.get(position, false);
        }

        public void setShowItemMenu(boolean show) {
            this.showItemMenu = show;
        }

        @Override
        public View getView(final int pos, View row, ViewGroup parent) {
            try {
                final File entry = mEntries.get(pos);

                if (row == null) {
                    // Rows are inflated only when the list has none to recycle, so every visual
                    // property below is set on every call, because a recycled row keeps its old
                    // state.
                    row = mInflater.inflate(mtextViewResourceID, null);
                }

                row.findViewById(R.id.itemOption).setVisibility(this.showItemMenu ? View.VISIBLE : View.INVISIBLE);

                // The listeners read the position back from this tag when they fire.
                row.setTag(pos);

                // Unchecked rows get a pressed-highlight drawable over a transparent default;
                // checked rows get a flat selection color.
                if (!mCheckStates.get(pos)) {
                    StateListDrawable states = new StateListDrawable();
                    states.addState(new int[]{android.R.attr.state_pressed}, ContextCompat.getDrawable(getActivity(), R.drawable.rect_bg_button_pressed));
                    states.addState(new int[]{}, ContextCompat.getDrawable(getActivity(), android.R.color.transparent));
                    // setBackground exists only from API 16; older devices use the deprecated call
                    // with the same drawable.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        row.setBackground(states);
                    }else{
						/*noinspection deprecation*/
                        row.setBackgroundDrawable(states);
                    }

                } else {
                    row.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorSelectRow));
                }

                row.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        try {
                            L.d(TAG, "onClick");
                            final int pos = (Integer) view.getTag();

                            // In select mode a tap toggles the mark and repaints the row directly
                            // instead of redrawing the list; the counter then recounts and may
                            // leave select mode when the last mark is cleared.
                            if (mHost.getSelectMode()) {
                                if (!mCheckStates.get(pos)) {
                                    mCheckStates.put(pos, true);
                                    view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorSelectRow));
                                    mHost.incrementSelectCounter(true, true);
                                } else {
                                    mCheckStates.put(pos, false);
                                    view.setBackgroundColor(0);
                                    mHost.incrementSelectCounter(false, true);
                                }
                            } else {
                                // Outside select mode the tapped entry is stored as last clicked,
                                // so update can scroll back to it, before opening a folder here or
                                // passing a file to IOTask.
                                mL.ac.mLastClickedEntry = mEntries.get(pos);
                                if (mL.ac.mLastClickedEntry.isDirectory()) {
                                    IOFragment.this.updateCurDir(mL.ac.mLastClickedEntry);
                                } else {
                                    mL.onIOFileClick(mL.ac.mLastClickedEntry);
                                }
                            }

                        } catch (Exception e) {
                            L.e(TAG, e);
                        }
                    }
                });

                row.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View view) {
                        try {
                            L.d(TAG, "onLongClick");
                            final int pos = (Integer) view.getTag();

                            // A long press always enters select mode first, then toggles this row
                            // exactly as a tap in select mode does; returning true consumes the
                            // press so no ordinary click follows.
                            if (!mHost.getSelectMode()) {
                                mHost.setSelectMode(true);
                            }
                            if (!mCheckStates.get(pos)) {
                                mCheckStates.put(pos, true);
                                view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorSelectRow));
                                mHost.incrementSelectCounter(true, true);
                            } else {
                                mCheckStates.put(pos, false);
                                view.setBackgroundColor(0);
                                mHost.incrementSelectCounter(false, true);
                            }
                            mL.ac.mLastClickedEntry = mHost.mEntries.get(pos);
                            return true;
                        } catch (Exception e) {
                            L.e(TAG, e);
                        }

                        return false;
                    }
                });

                TextView mTitle = (TextView) row.findViewById(R.id.lir_title);

                mTitle.setTag(pos);
                // The extension is hidden only for files and only when the preference is off;
                // directory names always show in full.
                if (!mShowFileExt && XFile.isFile(entry)) {
                    mTitle.setText(XFile.getFileNameWithoutExtension(entry.getName()));
                } else {
                    mTitle.setText(entry.getName());
                }

                //set listItem title size
                int fs = App.getApp(getActivity()).getPrefs().get_io_font_size_index();
                // Index 0 gives the original size minus 5 px, 1 gives minus 2 px, anything else
                // plus 1 px; with an original of 40 px that is 35, 38 or 41 px.
                if (mListItemTitleInitialFontSize == -1) {
                    mListItemTitleInitialFontSize = mTitle.getTextSize();
                }
                mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, fs == 0 ? mListItemTitleInitialFontSize - 5 : (fs == 1 ? mListItemTitleInitialFontSize - 2 : mListItemTitleInitialFontSize + 1));

                ImageView folder = (ImageView) row.findViewById(R.id.lir_folder_icon);
                ThemeUtil.setImageViewColor(getActivity(), folder, ContextCompat.getColor(getActivity(), R.color.colorFolder));

                // Directories show the tinted folder icon; other entries show a colored bar chosen
                // by image, HTML or default type.
                if (XDir.isDirectory(entry)) {
                    folder.setVisibility(View.VISIBLE);
                    row.findViewById(R.id.lir_type_indicator).setVisibility(View.GONE);
                } else {
                    folder.setVisibility(View.GONE);

                    View typeIndicator = row.findViewById(R.id.lir_type_indicator);
                    typeIndicator.setVisibility(View.VISIBLE);

                    if (XFile.isImageFile(entry)) {
                        typeIndicator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorTypeIndicatorImage));
                    } else if (XFile.isHtmlFile(entry)) {
                        typeIndicator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorTypeIndicatorHtml));
                    } else {
                        typeIndicator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorTypeIndicatorDefault));
                    }
                }

                ImageView itemOption = (ImageView) row.findViewById(R.id.itemOption);
                ThemeUtil.setImageViewColor(getActivity(), itemOption, ThemeUtil.getTextColor(getActivity()));

                itemOption.setTag(pos);
                // The option button hands the fragment and this row's entry to IOTask;
                // setShowItemMenu hides it during select mode.
                itemOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            final int p = (Integer) v.getTag();
                            mHost.mL.onIOItemOptionClick(mHost, mEntries.get(p));
                        } catch (Throwable e) {
                            L.e(TAG, e);
                        }
                    }
                });

            } catch (Throwable e) {
                L.e(TAG, e);
            }
            return row;
        }
    }

    private TextView get_path() {
        return (TextView) mV.findViewById(R.id.dirs_path);
    }

    private ImageView get_options() {
        return (ImageView) mV.findViewById(R.id.dirs_options);
    }

    private ImageView get_passlock() {
        return (ImageView) mV.findViewById(R.id.dirs_passlock);
    }

    private ImageView get_level_up() {
        return (ImageView) mV.findViewById(R.id.dirs_level_up);
    }

    private ImageView get_help() {
        return (ImageView) mV.findViewById(R.id.dirs_help);
    }

    private TextView get_help_new_feature_signal() {
        return (TextView) mV.findViewById(R.id.dirs_help_new_feature_signal);
    }

    private ImageView get_plus() {
        return (ImageView) mV.findViewById(R.id.dirs_plus);
    }

    private ListView get_lv() {
        return (ListView) mV.findViewById(R.id.dirs_lv);
    }

    private ImageView get_sort() {
        return (ImageView) mV.findViewById(R.id.dirs_sort);
    }

    /**
     * Directories sort before everything else; two directories, or two files, compare by name
     * lowercased in the default locale, e.g. "Beta" after "alpha". An entry that is neither file
     * nor directory compares equal to a file.
     */
    private Comparator<File> getAZComparator() {
        return new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                if (f1.isDirectory() && !f2.isDirectory()) {
                    return -1;
                } else if (!f1.isDirectory() && f2.isDirectory()) {
                    return 1;
                } else if (f1.isDirectory() && f2.isDirectory()) {
                    return f1.getName().toLowerCase(Locale.getDefault()).compareTo(f2.getName().toLowerCase(Locale.getDefault()));
                } else if (f1.isFile() && f2.isFile()) {
                    return f1.getName().toLowerCase(Locale.getDefault()).compareTo(f2.getName().toLowerCase(Locale.getDefault()));
                }
                return 0;
            }
        };
    }

    /**
     * Directories come first and sort by lowercased name; files sort only by lowercased extension,
     * e.g. "a.txt" after "z.jpg" because "jpg" is less than "txt". Files with the same extension
     * compare as 0, and since Collections.sort is stable they keep the order listFiles gave.
     */
    private Comparator<File> getTypeComparator() {
        return new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                int ret = 0;
                if (f1.isDirectory() && !f2.isDirectory()) {
                    ret = -1;
                }
                if (!f1.isDirectory() && f2.isDirectory()) {
                    ret = 1;
                }
                if (f1.isDirectory() && f2.isDirectory()) {
                    ret = f1.getName().toLowerCase(Locale.getDefault()).compareTo(f2.getName().toLowerCase(Locale.getDefault()));
                }
                if (f1.isFile() && f2.isFile()) {
                    String f1ext = XFile.getExtension(f1).toLowerCase(Locale.getDefault());
                    String f2ext = XFile.getExtension(f2).toLowerCase(Locale.getDefault());
                    ret = f1ext.compareTo(f2ext);
                }
                return ret;
            }
        };
    }

    /**
     * Newest first: a file modified at 2000 ms compared with one at 1000 ms returns -1, so it is
     * placed before the older one.
     */
    private Comparator<File> getTimeComparator() {
        return new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return ((f1.lastModified() == f2.lastModified()) ? 0 : ((f1.lastModified() > f2.lastModified()) ? -1 : 1));
            }
        };
    }

    /**
     * Replaces mEntries with the current directory's children, then sorts them; listFiles returns
     * null when the path cannot be listed, which leaves the list empty.
     */
    private void listDirs() {
        try {
            mEntries.clear();
            final File[] files = mL.ac.mCurDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    mEntries.add(file);
                }
            }

            Collections.sort(mEntries, this.mComparator);
        } catch (Throwable e) {
            L.e(TAG, e);
        }
    }

    /**
     * Redraws the current directory without changing the focused entry.
     */
    public void update() {
        update(mL.ac.mCurDir, null);
    }

    /**
     * Keeps the current directory and only moves the scroll target.
     */
    public void updateFocusedEntry(File focusedEntry) {
        update(null, focusedEntry);
    }

    public void updateCurDir(File curDir) {
        update(curDir, null);
    }

    /**
     * Either argument may be null to keep the stored value. Marks are dropped only when the
     * directory actually changes, and since a new adapter is built the row checks reset on every
     * call. listDirs must run before the adapter is made, because the adapter wraps mEntries and
     * sizes its state arrays from it.
     */
    public void update(File curDir, File focusedEntry) {
        L.d(TAG, "update");
        if (curDir != null && !curDir.getAbsolutePath().equals(mL.ac.mCurDir.getAbsolutePath())) {
            mMarkedEntries.clear();
        }

        if (curDir != null) {
            mL.ac.mCurDir = curDir;
        }
        if (focusedEntry != null) {
            mL.ac.mLastClickedEntry = focusedEntry;
        }

        String root = mL.onIODirGetRootDir().getAbsolutePath();
        // The path is shown relative to the root directory: root "/sd/notes" and current
        // "/sd/notes/work" show "/work"; when the current path is not longer than the root, "/" is
        // shown.
        setPath(root.length() < mL.ac.mCurDir.getAbsolutePath().length() ? mL.ac.mCurDir.getAbsolutePath().substring(root.length()) : "/");
        listDirs();
        mAdapter = new DirAdapter(this, R.layout.fragment_dirs, R.layout.row_io);
        get_lv().setAdapter(mAdapter);
        get_lv().setItemsCanFocus(false);

        //set empty
        View empty = getActivity().findViewById(R.id.empty);
        get_lv().setEmptyView(empty);

        // Called after the new adapter is set, because setSelectMode works on mAdapter; it also
        // resets the counter and shows the normal toolbar.
        setSelectMode(false);

        //here restore last clicked entry
        if (mL.ac.mLastClickedEntry != null && !mL.ac.mLastClickedEntry.getAbsolutePath().equals("")) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                File f = mAdapter.getItem(i);
                if (mL.ac.mLastClickedEntry.getAbsolutePath().equalsIgnoreCase(f.getAbsolutePath())) {
                    get_lv().setSelectionFromTop(i, 0);
                    break;
                }
            }
        }

        //show new feature icon or not
        Integer updateVersion = App.getApp(getActivity()).getAppVersionCode();
        // The new-feature badge stays visible until the stored version string equals the current
        // version code, which onClick stores when help is tapped.
        String s = App.getApp(getActivity()).getPrefs().get_app_version();
        List<String> ls = new ArrayList<String>();

        if (ls.contains(String.valueOf(updateVersion))) {
            this.get_help_new_feature_signal().setVisibility(View.GONE);
        } else if (s.equalsIgnoreCase(String.valueOf(updateVersion))) {
            this.get_help_new_feature_signal().setVisibility(View.GONE);
        } else {
            this.get_help_new_feature_signal().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The layout depends on the menu-location preference; both layouts are expected to
            // contain every view id used below.
            mV = inflater.inflate(App.getApp(getActivity()).getPrefs().get_menu_location_top() ? R.layout.fragment_dirs : R.layout.fragment_dirs_bottom_menu, container, false);
            AQuery mAQuery = new AQuery(mV);
            get_passlock().setOnClickListener(this);
            get_level_up().setOnClickListener(this);
            get_options().setOnClickListener(this);
            get_help().setOnClickListener(this);
            get_plus().setOnClickListener(this);
            get_sort().setOnClickListener(this);

            mAQuery.id(R.id.selectCancel).clicked(this);
            mAQuery.id(R.id.selectRename).clicked(this);
            mAQuery.id(R.id.selectDelete).clicked(this);
            mAQuery.id(R.id.selectMove).clicked(this);
            mAQuery.id(R.id.selectPassLock).clicked(this);
            mAQuery.id(R.id.selectOptions).clicked(this);

            // Resetting to -1 makes the next bound row capture the title size of the fresh layout.
            mListItemTitleInitialFontSize = -1;

        } catch (Throwable e) {
            L.e(TAG, e);
        }

        return mV;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            L.d(TAG, "onResume()");
            // Sort already calls update, and the second update then restores the last clicked
            // entry as the focused row.
            Sort(mL.onIOGetSortType());
            update(mL.ac.mCurDir, mL.ac.mLastClickedEntry);
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.equals(get_options())) {
                mL.onIOOptions(this);
            } else if (v.equals(get_level_up())) {
                mL.onIOLevelUp();
            } else if (v.equals(get_passlock())) {
                mL.onIOPassLock();
            } else if (v.equals(get_help())) {
                // Storing the current version code before opening help hides the new-feature badge
                // on the next update.
                App.getApp(getActivity()).getPrefs().set_app_version(String.valueOf(App.getApp(getActivity()).getAppVersionCode()));
                mL.onIOHelp();
            } else if (v.equals(get_plus())) {
                mL.onIOPlus();
            } else if (v.equals(get_sort())) {
                mL.onIOSort();
            } else if (v.getId() == R.id.selectCancel) {
                // Cancel leaves select mode, which also clears all marks and the counter.
                this.setSelectMode(false);
            } else if (v.getId() == R.id.selectRename) {
                mL.selectRenameClick(this);
            } else if (v.getId() == R.id.selectDelete) {
                mL.selectDeleteClick(this);
            } else if (v.getId() == R.id.selectMove) {
                mL.selectMoveClick(this);
            } else if (v.getId() == R.id.selectOptions) {
                mL.selectOptionsClick(this);
            } else if (v.getId() == R.id.selectPassLock) {
                mL.onIOPassLock();
            }
        } catch (Throwable e) {
            L.e(TAG, e);
        }
    }

    /**
     * The scroll is posted so it runs after the new text is laid out, keeping the deepest part of
     * a long path in view.
     */
    public void setPath(String s) {
        try {
            get_path().setText(s);
            mV.findViewById(R.id.dirs_path_scroll).post(new Runnable() {

                @Override
                public void run() {
                    ((HorizontalScrollView) mV.findViewById(R.id.dirs_path_scroll)).fullScroll(View.FOCUS_RIGHT);
                }
            });
        } catch (Throwable e) {
            L.e(TAG, e);
        }
    }

    /**
     * Rebuilds and returns the shared mMarkedEntries list from the adapter's checked positions, in
     * list order; a later call clears and refills the same list object.
     */
    public List<File> getMarkedFiles() {
        try {
            mMarkedEntries.clear();
            DirAdapter da = (DirAdapter) get_lv().getAdapter();
            for (int position = 0; position < get_lv().getAdapter().getCount(); position++) {
                if (da.isChecked(position)) {
                    mMarkedEntries.add(da.getItem(position));
                }
            }
        } catch (Throwable e) {
            L.e(TAG, e);
        }
        return mMarkedEntries;
    }

    /**
     * A sort type matching none of the three keeps the previous comparator; each call relists and
     * redraws through update.
     */
    public void Sort(String sortType) {
        try {
            if (sortType.equals(SortType.getAZ())) {
                mComparator = getAZComparator();
            } else if (sortType.equals(SortType.getTIME())) {
                mComparator = getTimeComparator();
            } else if (sortType.equals(SortType.getTYPE())) {
                mComparator = getTypeComparator();
            }

            this.update();
        } catch (Throwable e) {
            L.e(TAG, e);
        }
    }

    /**
     * The count is recomputed from the checked rows rather than adjusted by one, so it always
     * matches the marks. Rename is hidden once more than one entry is marked, and a count of zero
     * leaves select mode.
     */
    public void incrementSelectCounter(boolean increment, boolean animate) {
        int n = getMarkedFiles().size();

        DigitTextView2 digitTextView = (DigitTextView2) mV.findViewById(R.id.selectCount);
        if (animate) {
            digitTextView.setValue(n);
        } else {
            digitTextView.setValue_withoutAnimation(n);
        }

        mV.findViewById(R.id.selectRename).setVisibility(n > 1 ? View.GONE : View.VISIBLE);

        if (n == 0) {
            this.setSelectMode(false);
        }
    }

    /**
     * Selecting marks every row and sets the counter without animation; deselecting just leaves
     * select mode, which clears the marks.
     */
    public void selectAll(boolean select) {
        if (select) {
            this.mAdapter.selectAll(true);
            this.setSelectMode(true);
            this.incrementSelectCounter(true, false);
        } else {
            this.setSelectMode(false);
        }
    }

    public boolean isAllSelected() {
        // Compares sizes only, so an empty folder with no marks counts as fully selected.
        return mEntries == null ? false : (mEntries.size() == this.getMarkedFiles().size());
    }

    /**
     * Swaps the normal toolbar and the selection bar. Leaving select mode clears every mark and
     * zeroes the counter; entering only hides the per-row option buttons and keeps existing marks,
     * which lets selectEntry mark a row before this is called.
     */
    public void setSelectMode(boolean selectMode) {
        try {
            this.selectMode = selectMode;
            mV.findViewById(R.id.dirs_ll_sub).setVisibility(this.selectMode ? View.GONE : View.VISIBLE);
            mV.findViewById(R.id.actionBarSelect).setVisibility(this.selectMode ? View.VISIBLE : View.GONE);
            if (!selectMode) {
                mAdapter.setShowItemMenu(true);
                mAdapter.selectAll(false);
                ((DigitTextView2) mV.findViewById(R.id.selectCount)).setValue_withoutAnimation(0);
            } else {
                mAdapter.setShowItemMenu(false);
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    public boolean getSelectMode() {
        return this.selectMode;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // mL must exist before update reads mL.ac, so it is created here, after the activity
            // is attached and after onCreateView has set mV.
            mL = new IOTask((TotalActivity) getActivity(), this);
            update();
        } catch (Exception e) {
            L.e(TAG, e);
        }

    }

}
