/*
 * Routes broadcast intents to the owner activity's controls: media key events, headset plug and
 * becoming-noisy notices, and a button action carrying a MODE extra. Most keys become performClick
 * calls on the play, rewind or fast-forward buttons, so the same handlers run as for taps.
 * Headset-hook and play keys are counted instead and handed to PendingClickRunner after a 300 ms
 * pause. Each action string is tested on its own, so only the branch matching the intent's action
 * runs.
 */
package org.dorrolin.ringdroidclone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;

public class MediaButtonReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    if ("org.dorrolin.ACTION_MEDIA_BUTTON".equals(intent.getAction())) {
      // The key event comes from EXTRA_KEY_EVENT and is dispatched on its key code.
      KeyEvent event = (KeyEvent)
          intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
      switch (event.getKeyCode()) {
    case KeyEvent.KEYCODE_HEADSETHOOK:
    case KeyEvent.KEYCODE_MEDIA_PLAY:
      owner.mMediaButtonTime = 0;
      // ↓↓↓ 連続クリックを拾う
      owner.pendingClick++; // click counter
      // Each click restarts the 300 ms delay, so PendingClickRunner runs once after the last
      // click of a burst with pendingClick holding the count. Passing null clears every
      // pending message on this handler.
      owner.mMediaButtonHandler.removeCallbacksAndMessages(null);
      owner.mMediaButtonHandler.postDelayed(new PendingClickRunner(owner), 300);
      break;
    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
    case KeyEvent.KEYCODE_MEDIA_PAUSE:
          owner.mPlayButton.performClick();
          break;
        case KeyEvent.KEYCODE_MEDIA_NEXT:
          owner.mFfwdButton.performClick();
          break;
        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
          owner.mRewindButton.performClick();
          break;
        default:
          // Unhandled key codes are only logged.
          Log.d("RingdroidEditActivity", "local receiver = " + event.getKeyCode());
          break;
      }
    }
    if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
      // state is -1 when the extra is absent; the value is only logged.
      final int state = intent.getIntExtra("state", -1);
      Log.d("RingdroidEditActivity", "XXX HEADSET state = " + state);
    }
    if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
      // When audio becomes noisy, the play button is clicked only while a player exists and is
      // playing.
      if (owner.mPlayer != null && owner.mPlayer.isPlaying()) {
        owner.mPlayButton.performClick();
      }
    }
    if ("org.dorrolin.ringdroidclone.action.BUTTON".equals(intent.getAction())) {
      final int mode = intent.getIntExtra("MODE", -1);
      Log.d("RingdroidEditActivity", "XXX NOTIFICATION_BUTTON mode = " + mode);
      // MODE values 1, 2 and 4 map to play, rewind and fast-forward; any other value, including -1
      // for a missing extra, does nothing.
      switch (mode) {
    case 1:
          owner.mPlayButton.performClick();
          break;
    case 2:
          owner.mRewindButton.performClick();
          break;
    case 4:
          owner.mFfwdButton.performClick();
          break;
      }
    }
  }
  public MediaButtonReceiver(RingdroidEditActivity owner) {
    this.owner = owner;
  }

  final RingdroidEditActivity owner;
}
