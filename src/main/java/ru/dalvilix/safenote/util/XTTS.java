/*
 * Starts the platform text-to-speech engine with itself as the init listener. Once init succeeds
 * and US English is usable, it speaks a fixed phrase; shutdownTts stops and releases the engine.
 */
package ru.dalvilix.safenote.util;

import android.app.Activity;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class XTTS implements TextToSpeech.OnInitListener {
    private static final String TAG = XTTS.class.getSimpleName();

    private TextToSpeech tts;
    private Activity mAc;

    public XTTS(Activity ac) {
        try {
            mAc = ac;
            tts = new TextToSpeech(mAc, this);
        } catch (Throwable e) {
            L.e(TAG, e);
        }
    }

    public void shutdownTts() {
        // tts stays null when the constructor caught an exception, hence the check.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    private void speakOut() {
        tts.speak("speak it out speak it out speak it out", TextToSpeech.QUEUE_FLUSH, null);
    }

    @Override
    public void onInit(int status) {
        try {
            if (status == TextToSpeech.SUCCESS) {
                int result = tts.setLanguage(Locale.US);
                // Missing voice data and an unsupported language both skip speaking and only log.
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    L.d(TAG, "This Language is not supported");
                } else {
                    speakOut();
                }
            } else {
                L.d(TAG, "Initilization Failed!");
            }
        } catch (Throwable e) {
            L.e(TAG, e);
        }
    }
}
