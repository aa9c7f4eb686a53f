/*
 * Speaks the row's word through the owner's TextToSpeech; QUEUE_FLUSH drops any utterance still
 * queued. Nothing happens while tts is null.
 */
package org.dorrolin.ringdroidclone;

import android.speech.tts.TextToSpeech;
import android.view.View;

class SpeakClickListener implements View.OnClickListener {
    SpeakClickListener(WordBookViewBinder binder, String word) {
        this.binder = binder;
        this.word = word;
    }

    public void onClick(View v) {
        if(binder.owner.tts != null) {
            binder.owner.tts.speak(word, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    final WordBookViewBinder binder;
    final String word;
}
