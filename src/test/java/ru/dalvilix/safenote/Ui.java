package ru.dalvilix.safenote;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import ru.dalvilix.safenote.model.AppPrefs;
import ru.dalvilix.safenote.util.XCrypto;
import ru.dalvilix.safenote.util.XFile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user does: starts TotalActivity as Android does, taps views by their text or
 * id, and reads what the windows show. The device state Android would give (mounted storage, free
 * space, the storage permission) is set through Robolectric's shadows.
 */
public class Ui {
    /**
     * The key every note carries after start(); note() and read(File) use it.
     */
    public static final String PIN = "1234";
    public static ActivityController<TotalActivity> controller;
    public static TotalActivity a;

    /**
     * Sets what Android would give a device. start() runs it before launch().
     */
    public static void device() throws Exception {
        // FileProvider keeps the folders of the first process it served; each test has new ones
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is read with a null instance.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // public folders such as Download lie in the storage root, as on a device
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // 4 GB total, 2 GB free on the data partition
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 500000, 500000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static TotalActivity launch() {
        // setup() runs create, start and resume. idle() then runs the work they posted.
        controller = Robolectric.buildActivity(TotalActivity.class).setup();
        a = controller.get();
        idle();
        return a;
    }

    /** First start: the device is set up and the default PIN is replaced with PIN. */
    public static TotalActivity start() throws Exception {
        device();
        launch();
        // The same digits are entered twice, each on whichever PIN pad is newest after the
        // previous tap.
        pin(PIN);
        pin(PIN);
        return a;
    }

    /** The user leaves the app for a moment and comes back: the list is read again. */
    public static void refresh() {
        controller.pause().resume();
        idle();
    }

    /** The names the file list shows, in order. */
    public static List<String> entries() {
        ListView lv = (ListView) a.findViewById(R.id.dirs_lv);
        List<String> ret = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            ret.add(((File) lv.getAdapter().getItem(i)).getName());
        return ret;
    }

    /** Taps the menu button of the file list's row that shows the title. */
    public static void rowOptions(String title) {
        View row = find(title);
        while (row.findViewById(R.id.itemOption) == null) row = (View) row.getParent();
        click(row.findViewById(R.id.itemOption));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // 400 rounds of 25 ms is about 10 seconds of sleeping before the test fails.
        for (int i = 0; i < 400; i++) {
            idle();
            // Checked after idle(), so results that other threads posted to the main looper are
            // already shown.
            if (done.call()) return;
            Thread.sleep(25);
        }
        fail("timed out");
    }

    /** Clears the PIN pad showing, types the digits, then taps OK. */
    public static void pin(String digits) {
        Dialog d = dialogWith(R.id.pass_pass);
        // Deletes until the field is empty, so digits kept from an earlier entry don't get
        // prepended.
        while (((TextView) d.findViewById(R.id.pass_pass)).length() > 0)
            d.findViewById(R.id.pass_tv_del).performClick();
        int[] ids = {R.id.pass_tv_zero, R.id.pass_tv_one, R.id.pass_tv_two, R.id.pass_tv_three, R.id.pass_tv_four,
                R.id.pass_tv_five, R.id.pass_tv_six, R.id.pass_tv_seven, R.id.pass_tv_eight, R.id.pass_tv_nine};
        for (char c : digits.toCharArray())
            d.findViewById(ids[c - '0']).performClick();
        d.findViewById(R.id.pass_tv_ok).performClick();
        idle();
    }

    /** The newest showing dialog that holds the view, or null. */
    public static Dialog dialogWith(int id) {
        List<Dialog> ds = dialogs();
        for (Dialog d : ds)
            if (d.findViewById(id) != null) return d;
        return null;
    }

    /** Showing dialogs, the newest first. */
    public static List<Dialog> dialogs() {
        List<Dialog> ret = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing()) ret.add(0, d);
        return ret;
    }

    private static List<View> windows() {
        List<View> ret = new ArrayList<>();
        for (Dialog d : dialogs()) ret.add(d.getWindow().getDecorView());
        // The activity comes last, so a dialog's view with the same text or id wins over it.
        ret.add(a.getWindow().getDecorView());
        return ret;
    }

    /** The visible view showing exactly this text, in the newest window that has one. */
    public static View find(String text) {
        for (View w : windows()) {
            View v = find(w, text);
            if (v != null) return v;
        }
        return null;
    }

    private static View find(View v, String text) {
        // A hidden view and everything under it are skipped, so text inside a hidden layout is
        // never found.
        if (v.getVisibility() != View.VISIBLE) return null;
        // Only the whole text matches; "a" does not find "a.txt".
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        return null;
    }

    /**
     * Taps the view showing the text, as a finger on it would: its list row or its clickable parent.
     * A list row out of sight is scrolled to first.
     */
    public static void click(String text) {
        View v = find(text);
        if (v == null) {
            // Only the newest window is scrolled.
            scrollTo(windows().get(0), text);
            v = find(text);
        }
        assertNotNull("no view shows \"" + text + "\"; on screen: " + screen(), v);
        click(v);
    }

    private static void scrollTo(View v, String text) {
        if (v instanceof ListView) {
            ListView lv = (ListView) v;
            for (int i = 0; i < lv.getCount(); i++)
                if (text.equals(String.valueOf(lv.getItemAtPosition(i)))) {
                    lv.setSelection(i);
                    idle();
                }
        } else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) scrollTo(((ViewGroup) v).getChildAt(i), text);
    }

    public static void click(int resId) {
        click(a.getString(resId));
    }

    public static void click(View v) {
        for (View x = v; x != null; x = x.getParent() instanceof View ? (View) x.getParent() : null) {
            // A row without its own listener is tapped through the list, so the list's
            // OnItemClickListener gets it. performClick on the row would not reach that listener.
            if (x.getParent() instanceof AdapterView && !x.hasOnClickListeners()) {
                AdapterView<?> list = (AdapterView<?>) x.getParent();
                int pos = list.getPositionForView(x);
                list.performItemClick(x, pos, list.getItemIdAtPosition(pos));
                break;
            }
            // Otherwise the nearest clickable ancestor gets the tap. If there is none, nothing is
            // clicked, but the looper still runs.
            if (x.hasOnClickListeners() || x.isClickable()) {
                x.performClick();
                break;
            }
        }
        idle();
    }

    public static void clickId(int id) {
        View v = null;
        // Takes the view from the newest window that has the id.
        for (View w : windows())
            if ((v = w.findViewById(id)) != null) break;
        assertNotNull(v);
        v.performClick();
        idle();
    }

    public static void longClick(String text) {
        View v = find(text);
        while (!v.isLongClickable() || !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        v.performLongClick();
        idle();
    }

    /** The first text field of the newest window. */
    public static EditText field() {
        return field(windows().get(0));
    }

    private static EditText field(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText r = field(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        return null;
    }

    /** All texts of the newest window, for assertions and messages. */
    public static String screen() {
        StringBuilder sb = new StringBuilder();
        // Only the newest window is read, so text covered by a dialog is left out.
        texts(windows().get(0), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        // EditText is a TextView, so typed text is included too.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

    public static File notes() throws Exception {
        return new AppPrefs(a).getNotesDir();
    }

    /** A note as the app writes it: the text encrypted with the PIN. */
    public static File note(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        // Written as UTF-8 bytes, which read(File, String) turns back into a String through
        // decryptB2S.
        XFile.write(f, XCrypto.encryptB2B(text.getBytes("UTF-8"), PIN));
        return f;
    }

    public static String read(File f) throws Exception {
        return read(f, PIN);
    }

    public static String read(File f, String key) throws Exception {
        return XCrypto.decryptB2S(XFile.readAllBytes(f), key);
    }
}
