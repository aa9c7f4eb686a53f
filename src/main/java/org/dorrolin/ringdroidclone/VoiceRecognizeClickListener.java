/*
 * Starts speech recognition from the edit activity when its recognizer exists; without a
 * recognizer the click is ignored.
 */
package org.dorrolin.ringdroidclone;

import android.content.Intent;
import android.view.View;

class VoiceRecognizeClickListener implements View.OnClickListener {
    final RingdroidEditActivity editActivity;

    VoiceRecognizeClickListener(RingdroidEditActivity ringdroidEditActivity) {
        this.editActivity = ringdroidEditActivity;
    }

    @Override
    public void onClick(View view) {
        if (this.editActivity.speechRecognizer == null) {
            return;
        }
        // The intent asks for free-form US English with at most five results and treats one second
        // of silence as the end of input. The caller's package name identifies the request.
        Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        intent.putExtra("calling_package", this.editActivity.getPackageName());
        intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        intent.putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS", 1000);
        intent.putExtra("android.speech.extra.MAX_RESULTS", 5);
        intent.putExtra("android.speech.extra.LANGUAGE", "en-US");
        this.editActivity.speechRecognizer.startListening(intent);
    }
}
