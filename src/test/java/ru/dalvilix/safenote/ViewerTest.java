/*
 * Robolectric tests drive the note viewer end to end. Each test writes an image note encrypted
 * with the test PIN and refreshes the list, and most also open it before checking what the viewer
 * produced. The checks cover the decrypted temp file, what the WebView loaded, paging to the next
 * note, deleting with confirmation, and sending the image to another app once it is installed.
 */
package ru.dalvilix.safenote;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import ru.dalvilix.safenote.controller.FragmentLauncher;
import ru.dalvilix.safenote.fragment.IOFragment;
import ru.dalvilix.safenote.model.AppPrefs;
import ru.dalvilix.safenote.util.XCrypto;
import ru.dalvilix.safenote.util.XFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dalvilix.safenote.Ui.a;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    /**
     * The path is relative, so the tests must run with the module directory as the working
     * directory.
     */
    private static final byte[] PNG = readPng();

    private static byte[] readPng() {
        try {
            return XFile.readAllBytes(new File("src/main/res/drawable/lock.png"));
        } catch (Exception e) {
            // A static field initializer cannot throw a checked exception, so the failure is
            // wrapped.
            throw new RuntimeException(e);
        }
    }

    /** The decrypted temp file the viewer shows. */
    private static File shown() throws Exception {
        // Exactly one temp file is expected, so an old decrypted file left behind fails the check;
        // listFiles returns null if the directory is missing.
        File[] temp = new AppPrefs(a).getTempDir().listFiles();
        assertEquals(1, temp.length);
        return temp[0];
    }

    private static WebView web() {
        return (WebView) a.findViewById(R.id.wviewer_iv);
    }

    @Test
    public void viewAnImageThenPageToAWebPage() throws Exception {
        Ui.start();
        File img = new File(Ui.notes(), "p.png");
        XFile.write(img, XCrypto.encryptB2B(PNG, Ui.PIN));
        Ui.note(Ui.notes(), "w.html", "<html><body>hi</body></html>");
        Ui.refresh();

        Ui.click("p");
        assertArrayEquals(PNG, XFile.readAllBytes(shown()));
        assertTrue(shadowOf(web()).getLastLoadDataWithBaseURL().data.contains("file://" + shown().getAbsolutePath()));

        // Calling shown() again after paging also proves the image's temp file was replaced rather
        // than kept.
        Ui.clickId(R.id.wviewer_right_arrow);
        assertEquals("<html><body>hi</body></html>", XFile.readAllText(shown()));
        // An HTML note, unlike an image, is loaded directly from its temp file's URL.
        assertEquals("file://" + shown().getAbsolutePath(), shadowOf(web()).getLastLoadedUrl());
        assertEquals(new File(Ui.notes(), "w.html"), a.mLastClickedEntry);
    }

    @Test
    public void deleteTheShownImage() throws Exception {
        Ui.start();
        File img = new File(Ui.notes(), "p.png");
        XFile.write(img, XCrypto.encryptB2B(PNG, Ui.PIN));
        Ui.refresh();

        Ui.click("p");
        Ui.clickId(R.id.wviewer_delete);
        // Deletion waits for the OK in the confirmation dialog.
        Ui.click(R.string.ok);
        assertFalse(img.exists());
        assertTrue(FragmentLauncher.getActiveFragment(a) instanceof IOFragment);
    }

    @Test
    public void sendTheImageToThePhotoApp() throws Exception {
        Ui.start();
        XFile.write(new File(Ui.notes(), "p.png"), XCrypto.encryptB2B(PNG, Ui.PIN));
        Ui.refresh();
        Ui.click("p");

        Ui.clickId(R.id.wviewer_safephoto);
        // With no photo app installed, the button shows a prompt containing this text instead of
        // sending.
        assertTrue(Ui.screen().contains(a.getString(R.string.safephoto_ads)));
        Ui.click(R.string.cancel);

        PackageInfo pi = new PackageInfo();
        pi.packageName = "ru.dalvilix.safephotolite";
        // Registering the package with Robolectric's package manager makes the app find it
        // installed.
        shadowOf(a.getPackageManager()).installPackage(pi);
        Ui.clickId(R.id.wviewer_safephoto);
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("ru.dalvilix.safephotolite", send.getPackage());
        // The plaintext image is shared as a copy under the cache directory, keeping the note's
        // file name.
        assertArrayEquals(PNG, XFile.readAllBytes(new File(a.getCacheDir(), "share_d_images/p.png")));
    }
}
