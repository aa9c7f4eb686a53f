/*
 * Playback thread body for a SonicAudioPlayer. Each pass reads 16-bit samples from the sound file,
 * packs them little-endian, and feeds them to the Sonic speed processor. Sonic's output is written
 * to the AudioTrack, and positionBase advances by played frames times mSpeed. The read loop ends
 * when totalBytes are consumed, a read returns nothing, or the thread is interrupted, and it
 * blocks on pauseLock while paused. A drain loop then polls the head until every written frame has
 * played. It then flushes, sets positionBase to the end and sends message 0 to mEventHandler.
 */
package org.dorrolin.ringdroidclone;

import android.media.AudioTrack;
import android.os.Process;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

class SonicPlaybackRunnable implements Runnable {
    final SonicAudioPlayer player;

    SonicPlaybackRunnable(SonicAudioPlayer player){
        this.player = player;
    }

    @Override
    public void run() {

        // Returns before starting the track when no file is loaded.
        if(player.soundFile == null ) return;

        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        player.audioTrack.play();

        // buffer and buffer2 hold the same number of bytes. buffer3 grows if Sonic produces more
        // than it can hold.
        byte[] buffer = new byte[player.minBufferSize * 2];
        short[] buffer2 = new short[player.minBufferSize];
        byte[] buffer3 = new byte[player.minBufferSize];
        long totalNumBytesRead = 0;
        long remainingSamples = player.totalBytes;
        long totalSonicOutput = 0;

        // Baseline, so the first position update counts only frames played from this point.
        player.headOffset = player.audioTrack.getPlaybackHeadPosition();
        int size;
        while (true) {
            // remainingSamples counts bytes. With 1000 left and a 4096-byte buffer, size is 1000
            // and 500 shorts are requested.
            if (remainingSamples > buffer.length) {
                size = buffer.length;
            } else {
                size = (int) remainingSamples;
            }
            int shortsRead = player.soundFile.readSamples(buffer2, 0L, size / 2);
            int numReadBytes = shortsRead * 2;
            ShortBuffer shortBuffer = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            // All of buffer2 is copied, but only numReadBytes of it are passed to Sonic.
            shortBuffer.put(buffer2);
            if (numReadBytes > 0) {
                player.sonic.putBytes(buffer, numReadBytes);
            } else {
                // With no new input, flush pushes out whatever Sonic still holds, so the tail is
                // not lost.
                player.sonic.flush();
            }
            int sonicSamples = player.sonic.samplesAvailable();
            if (sonicSamples > 0) {
                if (buffer3.length < sonicSamples) {
                    // Replaced with a larger array, at twice the available count, when the old one
                    // is too small.
                    buffer3 = new byte[sonicSamples * 2];
                }

                player.sonic.receiveBytes(buffer3, sonicSamples);
                player.audioTrack.write(buffer3, 0, sonicSamples);
                totalSonicOutput += sonicSamples;
            }
            totalNumBytesRead+=numReadBytes;
            remainingSamples-=numReadBytes;
            int pos = player.audioTrack.getPlaybackHeadPosition();
            float d = pos - player.headOffset;
            float delta = d * player.mSpeed;
            // For example, 441 frames played at speed 2.0 advance positionBase by 882.
            float npos = player.positionBase + delta;
            player.headOffset = pos;
            player.positionBase = npos;


            if (remainingSamples <= 0)break;
            // An interrupt is honoured only while mThread is set. The track is flushed and the
            // method returns without the drain loop or a completion message.
            if (player.mThread != null && Thread.interrupted()) {
                player.audioTrack.flush();
                Log.d("SonicPlayer","Interrupted!!");
                return;
            }
            // Blocks while paused; only a notify on pauseLock with mPaused false resumes. An
            // interrupt during the wait is kept for the check above on the next pass.
            synchronized(player.pauseLock) {
                while (player.mPaused) {
                    try {
                        player.pauseLock.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }

            // Checked after the pause wait, so Sonic's flushed tail is written before the loop
            // stops.
            if (numReadBytes <= 0) {
                // We couldn't read more from the sound file.
                // Wait until the track playback is complete
                break;
            }
        }


        // totalSonicOutput counts bytes written, so dividing by frameSize gives frames, for
        // example 88200 / 4 = 22050.
        int numFramesStillInAudioTrack = (int)(totalSonicOutput * 1.0f / player.frameSize);

        // Busy-polls the head. Pausing here, or the track being paused or stopped, ends the loop
        // without a completion message.
        while (true) {
            if(player.mPaused)break;
            int pos = player.audioTrack.getPlaybackHeadPosition();
            float d = pos - player.headOffset;
            float delta = d * player.mSpeed;
            float npos = player.positionBase + delta;

            player.headOffset = pos;
            player.positionBase = npos;

            if (player.audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED ||
                    player.audioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
                break;
            }
            if (pos >= numFramesStillInAudioTrack) {
                player.audioTrack.flush();
                Log.d("SonicPlayer","pos = " + pos + " / played = " + numFramesStillInAudioTrack);
                Log.d("SonicPlayer","flushed");
                if(player.mEventHandler != null) {
                    // Snaps the position to the input's total frames, for example 176400 bytes / 4
                    // = 44100, before signalling completion.
                    player.positionBase = (int)(player.totalBytes * 1.0f / player.frameSize);
                    player.mEventHandler.sendEmptyMessage(0);
                }
                break;
            }
        }
    }
}
