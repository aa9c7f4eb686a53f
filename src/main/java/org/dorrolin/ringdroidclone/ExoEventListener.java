/*
 * ExoPlayer event listener for an ExoSamplePlayer that logs every callback. Reaching STATE_ENDED
 * calls the player's completion listener once for each entry into that state. A playback error
 * stops the underlying player. A track change passes the inverse of hasDisplay to
 * setVideoTrackStatus.
 */
package org.dorrolin.ringdroidclone;

import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

class ExoEventListener implements ExoPlayer.EventListener {
        final ExoSamplePlayer player;
        /**
         * Last state reported. It starts at -1 so that the first STATE_ENDED always counts as a
         * new transition.
         */
        int oldState;

        ExoEventListener(ExoSamplePlayer player){
            this.player = player;
            this.oldState = -1;
        }

        @Override
        public void onLoadingChanged(boolean isLoading){
            Log.v("RingdroidExoPlayer", "EventListener: onLoadingChanged() isLoading = " + isLoading);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int state) {
            Log.v("RingdroidExoPlayer", "EventListener: onPlayerStateChanged() state = " + state);

            // Repeated STATE_ENDED reports do not fire completion again, because oldState already
            // equals state. oldState is updated on both branches, including when no completion
            // listener is set. onCompletion receives null rather than a player object.
            if(player.completionListener != null && state == ExoPlayer.STATE_ENDED && oldState != state){
                oldState = state;
                player.completionListener.onCompletion(null);
            }else{
                oldState = state;
            }
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest){
            Log.v("RingdroidExoPlayer","EventListener: onTimelineChanged()");
        }

        @Override
        public void onPlayerError(ExoPlaybackException error){
            Log.v("RingdroidExoPlayer","EventListener: onPlayerError()");
            player.mPlayer.stop();
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            Log.v("RingdroidExoPlayer","EventListener: onTracksChanged()");
            player.setVideoTrackStatus(!player.hasDisplay);
        }
        @Override
        public void onPositionDiscontinuity() { Log.v("RingdroidExoPlayer","EventListener: onPositionDiscontinuity()"); }
    }
