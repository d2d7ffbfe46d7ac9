/*
 * Wraps the activity's "app_preferences" SharedPreferences in typed getters and setters. Each
 * getter supplies a default when its key is absent, and each setter commits one value
 * synchronously. The class also returns the notes and temp directories under the app files
 * directory, creating them on every call, and maps paths to a form relative to the notes
 * directory. The password is stored encrypted with XCrypto, while the DEFAULT_PASS value is
 * treated specially when read.
 */
package ru.dalvilix.safenote.model;

import android.app.Activity;
import android.content.SharedPreferences;

import java.io.File;

import ru.dalvilix.safenote.controller.SortType;
import ru.dalvilix.safenote.util.XCrypto;
import ru.dalvilix.safenote.util.XDir;
import ru.dalvilix.safenote.util.XIO;

public class AppPrefs {
    /**
     * Used both to open the preferences and to locate the app files directory.
     */
    private Activity mA;
    private SharedPreferences appPrefs;
    /**
     * Each setter replaces this with a fresh editor before writing, so no pending edits carry over
     * between calls.
     */
    private SharedPreferences.Editor mEditor;
    
    /**
     * Returned by get_secret_key when no password is stored (it is the getString default) or when
     * the stored string equals it.
     */
    public static final String DEFAULT_PASS = "1";

    public AppPrefs(Activity a) {
        mA = a;
        appPrefs = a.getSharedPreferences("app_preferences", 0);
    }

    /**
     * With notes root R, a file R/a/b.txt maps to "/a/b.txt" and R itself maps to "/". A path not
     * containing R is returned as its unchanged absolute path. The substring drops r.length()+1
     * leading characters, which are the root and its separator when p starts with r.
     */
    public String substRootFromPath(File f) throws Exception {
        String r = getNotesDir().getAbsolutePath();
        String p = f.getAbsolutePath();

        if (p.contains(r)) {
            if (r.equals(p)) {
                p = "/";
            } else {
                p = "/" + p.substring(r.length() + 1);
            }
        }

        return p;
    }

    /**
     * Calls XDir.create on every access, so callers can write into the directory straight away.
     */
    public File getNotesDir() throws Exception {
        File d = XIO.combine(XIO.getAppFilesDir(mA), "notes");
        XDir.create(d);
        return d;
    }

    public File getTempDir() throws Exception {
        File d = XIO.combine(XIO.getAppFilesDir(mA), "temp");

        XDir.create(d);
        return d;
    }

    public int get_c_camera_activity_result() {
        return 1;
    }

    public String get_app_version() {
        return appPrefs.getString("app_version", "0");
    }

    public void set_app_version(String v) {
        mEditor = appPrefs.edit();
        mEditor.putString("app_version", v);
        mEditor.commit();
    }

    /**
     * set_pass and get_secret_key must use this same key, or a stored password will not decrypt.
     */
    private String get_pass_crypt_key() {
        return "1309";
    }

    /**
     * Also true when no password has ever been stored.
     */
    public boolean get_is_default_pass() {
        return appPrefs.getString("pass", DEFAULT_PASS).equals(DEFAULT_PASS);
    }

    /**
     * Returns the plaintext password: the stored value is passed through XCrypto.decryptS2S unless
     * it equals DEFAULT_PASS.
     */
    public String get_secret_key() throws Exception {
        String pass = appPrefs.getString("pass", DEFAULT_PASS);

        if (pass.equals(DEFAULT_PASS)) {
            return DEFAULT_PASS;
        } else {
            return XCrypto.decryptS2S(pass, get_pass_crypt_key());
        }
    }

    /**
     * Only the encrypted form is written; the boolean result of commit is ignored.
     */
    public void set_pass(String pass) throws Exception {
        mEditor = appPrefs.edit();
        mEditor.putString("pass", XCrypto.encryptS2S(pass, get_pass_crypt_key()));
        mEditor.commit();
    }

    /**
     * Defaults to 40 when unset.
     */
    public int get_lock_interval() {
        return appPrefs.getInt("lock_interval", 40);
    }

    public void set_lock_interval(int i) {
        mEditor = appPrefs.edit();
        mEditor.putInt("lock_interval", i);
        mEditor.commit();
    }
    
    public float get_etkm_font_scale() {
        return appPrefs.getFloat("etkm_font_scale", 1f);
    }

    public void set_etkm_font_scale(float v) {
        mEditor = appPrefs.edit();
        mEditor.putFloat("etkm_font_scale", v);
        mEditor.commit();
    }

    /**
     * Defaults to the value SortType.getAZ returns.
     */
    public String get_sort_type() {
        return appPrefs.getString("sort_type", SortType.getAZ());
    }

    public void set_sort_type(String t) {
        mEditor = appPrefs.edit();
        mEditor.putString("sort_type", t);
        mEditor.commit();
    }

    /**
     * Defaults to 3; the stored key name differs from the method name, but the getter and setter
     * share it.
     */
    public int get_self_destruct_n_guess_before_warn() {
        return appPrefs.getInt("self_destruct_list_n_guess_before_warn", 3);
    }

    public void set_self_destruct_n_guess_before_warn(int v) {
        mEditor = appPrefs.edit();
        mEditor.putInt("self_destruct_list_n_guess_before_warn", v);
        mEditor.commit();
    }

    /**
     * Defaults to 100.
     */
    public int get_self_destruct_max_guess() {
        return appPrefs.getInt("self_destruct_max_guess", 100);
    }

    public void set_self_destruct_max_guess(int v) {
        mEditor = appPrefs.edit();
        mEditor.putInt("self_destruct_max_guess", v);
        mEditor.commit();
    }

    public boolean get_self_destruct_warn_show() {
        return appPrefs.getBoolean("self_destruct_warn_show", true);
    }

    public void set_self_destruct_warn_show(boolean v) {
        mEditor = appPrefs.edit();
        mEditor.putBoolean("self_destruct_warn_show", v);
        mEditor.commit();
    }

    public boolean get_self_destruct_enable() {
        return appPrefs.getBoolean("self_destruct_enable", false);
    }

    public void set_self_destruct_enable(boolean v) {
        mEditor = appPrefs.edit();
        mEditor.putBoolean("self_destruct_enable", v);
        mEditor.commit();
    }

    /**
     * Defaults to 0 until the setter stores a count.
     */
    public int get_self_destruct_cur_guess() {
        return appPrefs.getInt("self_destruct_cur_guess", 0);
    }

    public void set_self_destruct_cur_guess(int v) {
        mEditor = appPrefs.edit();
        mEditor.putInt("self_destruct_cur_guess", v);
        mEditor.commit();
    }

    /**
     * Defaults to index 1.
     */
    public int get_io_font_size_index() {
        return appPrefs.getInt("io_font_size_index", 1);
    }

    public void set_io_font_size_index(int v) {
        mEditor = appPrefs.edit();
        mEditor.putInt("io_font_size_index", v);
        mEditor.commit();
    }

    /**
     * Defaults to 50; the getter and setter both use the "internal_memory_limit_bytes" key.
     */
    public long get_internal_memory_limit_mbytes() {
        return appPrefs.getLong("internal_memory_limit_bytes", 50);
    }

    public void set_internal_memory_limit_mbytes(long v) {
        mEditor = appPrefs.edit();
        mEditor.putLong("internal_memory_limit_bytes", v);
        mEditor.commit();
    }

    public boolean get_show_file_ext() {
        return appPrefs.getBoolean("show_file_ext", false);
    }

    public void set_show_file_ext(boolean v) {
        mEditor = appPrefs.edit();
        mEditor.putBoolean("show_file_ext", v);
        mEditor.commit();
    }

    /**
     * Defaults to true, and onCreateView in WebViewerFragment picks its layout from it.
     */
    public boolean get_menu_location_top() {
        return appPrefs.getBoolean("menu_location_top", true);
    }

    public void set_menu_location_top(boolean v) {
        mEditor = appPrefs.edit();
        mEditor.putBoolean("menu_location_top", v);
        mEditor.commit();
    }

    /**
     * Returns null when no directory has been saved; the export and backup getters below work the
     * same way.
     */
    public String get_import_last_dir() {
        return appPrefs.getString("import_last_dir", null);
    }

    public void set_import_last_dir(String v) {
        mEditor = appPrefs.edit();
        mEditor.putString("import_last_dir", v);
        mEditor.commit();
    }

    public String get_export_last_dir() {
        return appPrefs.getString("export_last_dir", null);
    }

    public void set_export_last_dir(String v) {
        mEditor = appPrefs.edit();
        mEditor.putString("export_last_dir", v);
        mEditor.commit();
    }

    public String get_backup_dir() {
        return appPrefs.getString("backup_dir", null);
    }

    public void set_backup_dir(String v) {
        mEditor = appPrefs.edit();
        mEditor.putString("backup_dir", v);
        mEditor.commit();
    }

    /**
     * Defaults to 1.
     */
    public int get_ad_switch() {
        return appPrefs.getInt("ad_switch", 1);
    }

    public void set_ad_switch(int v) {
        mEditor = appPrefs.edit();
        mEditor.putInt("ad_switch", v);
        mEditor.commit();
    }
}
