/*
 * A TextView that shows a number. setValue writes the digits and then plays a short pop, while
 * setValue_withoutAnimation only writes them.
 */
package ru.dalvilix.safenote.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

/**
 * Shows a count; setValue pops the new number up briefly.
 */
public class DigitTextView2 extends TextView {

    public DigitTextView2(Context context) {
        super(context);
    }

    public DigitTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValue(int value) {
        setValue_withoutAnimation(value);

        // The text starts at 1.5 times its size on both axes and shrinks to normal size, pivoting
        // on the view's centre so the digit grows in place.
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.5f, 1, 1.5f, 1,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // At 200 ms the pop stays brief, so quick successive updates do not pile up long
        // animations.
        scaleAnimation.setDuration(200);
        startAnimation(scaleAnimation);
    }

    public void setValue_withoutAnimation(int value) {
        setText(String.valueOf(value));
    }
}
