/*
 * Builds and prepares the playback player off the UI thread, then finishes setup on it. The
 * background part reads the timer preference and prepares a PlayerServiceWrapper for the
 * activity's file, storing it in activity.mPlayer only after prepare succeeds. onPostExecute
 * signals readiness, runs any pending task once, and starts playback polling.
 */
package org.dorrolin.ringdroidclone;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;

import java.io.IOException;

class PlayerLoadTask extends AsyncTask<Void, Void, Void> {
    final RingdroidEditActivity activity;
    PlayerLoadTask(RingdroidEditActivity activity) {
        this.activity = activity;
    }
    @Override
    protected Void doInBackground(Void... params) {
        SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
        boolean enabled = PlaybackTimer.isEnabled(prefs);
        if (enabled)
            activity.mTimerEnabled = true;
        try {
            PlayerServiceWrapper player = new PlayerServiceWrapper(activity.mService);
            player.loadSoundFile(activity.mSoundFile, activity.mFile.getAbsolutePath());
            player.setDataSource(activity.mFile.getAbsolutePath());
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepare();
            activity.mPlayer = player;
            activity.mPlayer.setOnCompletionListener(new PlaybackCompletionListener2(this));
        } catch (IOException e) {
            // A load failure is posted to the UI handler, because this method runs on a background
            // thread.
            activity.mHandler.post(new ReloadErrorRunnable(this, e));
        }
        return null;
    }
    @Override
    protected void onPostExecute(Void result) {
        // This runs even when loading failed, because the exception is caught above; mPlayer then
        // keeps its previous value.
        activity.onPlayerReady();
        if (activity.mPendingRunnable != null) {
            activity.mHandler.post(activity.mPendingRunnable);
        }
        // Cleared after posting, so a pending task runs at most once.
        activity.mPendingRunnable = null;
        activity.mHandler.postDelayed(new PlaybackPoller(this), 200L);
    }
}
