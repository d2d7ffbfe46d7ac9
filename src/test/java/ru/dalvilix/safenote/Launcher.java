/*
 * main runs start through JUnitCore and exits with 0 only when it passed. start dumps the activity
 * window and then each dialog still showing, named dialog1, dialog2 and so on in the order they
 * were shown. Each dump walks the view tree for texts and then draws the view into a bitmap saved
 * as a PNG.
 */
package ru.dalvilix.safenote;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does, with Robolectric as the host: TotalActivity is created, started
 * and resumed. Prints the texts on screen and writes a screenshot of each window under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    public static void main(String[] args) {
        Result r = new JUnitCore().run(Request.aClass(Launcher.class));
        // JUnitCore.run with no listener reports nothing itself, so failure traces are printed
        // here.
        for (Failure f : r.getFailures())
            System.out.println(f.getTrace());
        // Robolectric leaves its main thread running, so the JVM is ended here.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        TotalActivity a = Robolectric.buildActivity(TotalActivity.class).setup().get();
        // Drains tasks posted during setup, so dialogs queued at start are shown before capture.
        shadowOf(Looper.getMainLooper()).idle();

        show("activity", a.getWindow().getDecorView());
        int n = 0;
        // getShownDialogs also returns dismissed dialogs, hence the isShowing check; n counts only
        // the visible ones.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing())
                show("dialog" + ++n, d.getWindow().getDecorView());
    }

    private static void show(String name, View v) throws Exception {
        System.out.println("== " + name);
        printTexts(v);
        // Under NATIVE graphics draw paints real pixels. createBitmap rejects a zero width or
        // height, so the view must already be laid out.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // The path is relative to the working directory, and the target folder must already exist
        // or opening the stream fails.
        File f = new File(System.getProperty("user.dir"), "target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + f.getAbsolutePath());
    }

    private static void printTexts(View v) {
        // An invisible or gone view skips its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                printTexts(((ViewGroup) v).getChildAt(i));
    }
}
