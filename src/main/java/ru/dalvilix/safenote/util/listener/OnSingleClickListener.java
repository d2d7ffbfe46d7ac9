package ru.dalvilix.safenote.util.listener;

import android.os.SystemClock;
import android.view.View;

import ru.dalvilix.safenote.util.L;

/**
 * Click listener that drops a click arriving within 500 ms of the last accepted one, then hands
 * the rest to onSingleClick.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

    private static final String TAG = OnSingleClickListener.class.getSimpleName();
    /**
     * Zero lets the first click through, because elapsed real time since boot is already well past
     * 500 ms.
     */
    private long mLastClickTime = 0;

    /**
     * The window belongs to this listener instance; it spans several buttons only when they share
     * the instance.
     */
    @Override
    public void onClick(final View v) {
        L.d(TAG, "onClick: ");

        // Предотвращаем повторное нажатие двух кнопок подряд (или одной дважды)
        // Ignoring a second click (on the same or another button) within 500 ms
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return;
        }

        // Updated only on accepted clicks, so rapid tapping lets one click through every 500 ms at
        // most.
        mLastClickTime = SystemClock.elapsedRealtime();
        L.d(TAG, "onClick: mLastClickTime = " + String.valueOf(mLastClickTime));

        // Runs after the time is stored, so a click that onSingleClick triggers within 500 ms is
        // dropped too.
        onSingleClick(v);
    }


    /**
     * Subclasses put their click handling here instead of overriding onClick.
     */
    public abstract void onSingleClick(View v);
}
