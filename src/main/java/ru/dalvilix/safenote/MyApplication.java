/*
 * Application subclass that only wraps the base onCreate, handing any Throwable it raises to L.e.
 */
package ru.dalvilix.safenote;

import android.app.Application;

import ru.dalvilix.safenote.util.L;

public class MyApplication extends Application {
    private static final String TAG = "MyApplication";

    @Override
    public void onCreate() {
        try {
            super.onCreate();
        } catch (Throwable throwable) {
            L.e(TAG, throwable);
        }
    }
}
