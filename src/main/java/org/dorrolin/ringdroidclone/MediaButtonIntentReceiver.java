/*
 * Receives media-button broadcasts and re-broadcasts key-down presses of the hook, play, pause,
 * play/pause, next and previous keys under the app's own action, carrying all the original extras.
 * Other keys and key-up events are not forwarded, yet any event that arrives with a KeyEvent stops
 * an ordered broadcast from reaching lower-priority receivers.
 */
package org.dorrolin.ringdroidclone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		if( !Intent.ACTION_MEDIA_BUTTON.equals(intentAction) ) {
			return;
		}
		KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (event == null) {
			return;
		}
		int action = event.getAction();
		if( action == KeyEvent.ACTION_DOWN ) {
			int keycode = event.getKeyCode();
			if (keycode == KeyEvent.KEYCODE_HEADSETHOOK ||
					keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
					keycode == KeyEvent.KEYCODE_MEDIA_NEXT ||
					keycode == KeyEvent.KEYCODE_MEDIA_PREVIOUS ||
					keycode == KeyEvent.KEYCODE_MEDIA_PLAY ||
					keycode == KeyEvent.KEYCODE_MEDIA_PAUSE ) {
				// forward the media button event to the app's own receivers
				final String action1 = "org.dorrolin.ACTION_MEDIA_BUTTON";
		        Intent i = new Intent(action1);
		        // Copying every extra carries the KeyEvent along, so listeners can read it under
		        // EXTRA_KEY_EVENT.
		        i.putExtras(intent.getExtras());
		        context.sendBroadcast(i);
			}
		}

		if ( isOrderedBroadcast() ) {
			abortBroadcast();
		}
    }
}
