/*
 * Receives speech recognizer callbacks and shows them as a tint on the microphone button: green
 * when ready, blue once speech begins, and cleared at the end or on error. Results put the first
 * recognized string into a text view and a toast. Errors show a toast, except no-match and busy,
 * and a permission error asks for the record-audio permission. When an auto-start button is given,
 * each ready callback schedules a click on it 500 ms later.
 */
package org.dorrolin.ringdroidclone;

import android.Manifest;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

class SpeechRecognitionListener implements RecognitionListener {
  SpeechRecognitionListener(
      RingdroidEditActivity owner, TextView resultView,
      ImageButton micButton, ImageButton autoStartButton) {
    this.owner = owner;
    this.resultView = resultView;
    this.micButton = micButton;
    this.autoStartButton = autoStartButton;
  }

  @Override
  public void onEndOfSpeech() {
    // A color of 0 is fully transparent, so SRC_ATOP leaves the icon as drawn and removes the
    // tint.
    micButton.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
  }

  @Override
  public void onError(int errorCode) {
    micButton.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
    String errorMessage = "";
    switch (errorCode) {
      case SpeechRecognizer.ERROR_CLIENT:
        errorMessage = "Client error (" + errorCode + ")";
        break;
      case SpeechRecognizer.ERROR_NETWORK:
        errorMessage = "Network error (" + errorCode + ")";
        break;
      // No-match and busy return early without a toast.
      case SpeechRecognizer.ERROR_NO_MATCH:
      case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
        return;
      case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
        // This branch leaves errorMessage empty, so no toast follows; the request code identifies
        // the permission reply.
        Utils.requestPermissionIfNeeded(owner,
            Manifest.permission.RECORD_AUDIO,
                R.string.no_permission_audio_explanation, REQUEST_GET_RECORD_AUDIO);
        break;
      default:
        // Other codes show only the number after "Recognition Error: ".
        errorMessage = "" + errorCode;
    }
    if (!errorMessage.equals(""))
      Toast.makeText(owner.getApplicationContext(),
        "Recognition Error: " + errorMessage,
        Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onEvent(int eventType, Bundle params) {
  }

  @Override
  public void onBeginningOfSpeech() {
    int myColor = Color.parseColor("#00a8d2");
    micButton.setColorFilter(myColor, PorterDuff.Mode.SRC_ATOP);
  }

  @Override
  public void onBufferReceived(byte[] buffer) {
  }

  @Override
  public void onPartialResults(Bundle partialResults) {
  }

  @Override
  public void onReadyForSpeech(Bundle bundle) {
    int myColor = Color.parseColor("#00F000");
    micButton.setColorFilter(myColor, PorterDuff.Mode.SRC_ATOP);
    // Without an auto-start button, recognition is not restarted from here.
    if (autoStartButton != null) // auto listen mode
      owner.mHandler.postDelayed(new DelayedClickRunnable(this), 500);
  }

  @Override
  public void onResults(Bundle bundle) {
    String str = new String();
    Log.d("RingdroidEditActivity", "onResults " + bundle);
    ArrayList data = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
    for (int i = 0; i < data.size(); i++)
    {
      Log.d("RingdroidEditActivity", "result " + data.get(i));
      str += data.get(i);
    }
    // Only the first candidate is displayed; concatenating it with "" yields a String from the raw
    // list element.
    String result = data.get(0) + "";
    resultView.setText(result); // 認識した文字列を表示
    Toast.makeText(owner.getApplicationContext(), result, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onRmsChanged(float v) {
  }

  final RingdroidEditActivity owner;
  final TextView resultView;
  final ImageButton micButton;
  final ImageButton autoStartButton;

  /**
   * Request code passed when asking for the record-audio permission.
   */
  private static final int REQUEST_GET_RECORD_AUDIO = 1;
}
