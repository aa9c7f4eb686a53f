/*
 * Polls a media player every 10 ms after playback was requested, logging the position while it
 * plays. Once more than 5000 ms have passed since PlaybackTimer.before without playback, it
 * deletes the given file and stops polling; otherwise it posts itself again.
 */
package org.dorrolin.ringdroidclone;

import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import java.io.File;

class PlayerCheckRunnable implements Runnable
{
  private final MediaPlayer player;
  private final File file;
  private final Handler handler;

  PlayerCheckRunnable(MediaPlayer player,File file,Handler handler)
  {
    this.player = player;
    this.file = file;
    this.handler = handler;
  }

  public void run()
  {
    long now = System.currentTimeMillis();
    if (player.isPlaying())
      {
	long duration = now-PlaybackTimer.before; 
	Log.i("Ringdroid","getCurrentPosition@"+duration+"ms : "+player.getCurrentPosition());
      }
    // Example: at 6000 ms and not playing, the file is deleted; at 6000 ms while playing, polling
    // goes on.
    if (now-PlaybackTimer.before > 5000 && !player.isPlaying())
      {
	Log.i("Ringdroid","Never started playing.");
	Log.i("Ringdroid","Fast MP3 seek disabled by default");
	try { file.delete(); } catch (Exception e) {}
      }
    else
      handler.postDelayed(this,10);
  }
}
