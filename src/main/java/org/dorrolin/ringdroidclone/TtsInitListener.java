/*
 * Init callback for WordBookActivity's TextToSpeech engine, run once the engine has finished
 * starting.
 */
package org.dorrolin.ringdroidclone;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Sets the speech engine to English once it is ready; an engine that failed is dropped, so the
 * speak buttons do nothing.
 */
class TtsInitListener implements TextToSpeech.OnInitListener {
    final WordBookActivity activity;

    TtsInitListener(WordBookActivity activity) {
        this.activity = activity;
    }

    public void onInit(int status) {
        // The field is checked as well, so both a failed start and a field that is already null
        // leave tts null.
        if (status == TextToSpeech.SUCCESS && activity.tts != null) {
            activity.tts.setLanguage(Locale.US);
        } else {
            activity.tts = null;
        }
    }
}
