package ru.dalvilix.safenote;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartAsksForANewPin() {
        TotalActivity a = Robolectric.buildActivity(TotalActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.enter_new_password_instead_defaut),
                ((TextView) d.findViewById(R.id.pass_tv_prompt)).getText().toString());
    }
}
