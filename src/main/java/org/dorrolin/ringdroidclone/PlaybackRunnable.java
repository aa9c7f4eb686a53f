/*
 * Streams the player's sound file through its SoundTouch processor into its AudioTrack. Each pass
 * reads at most minBufferSize*2 bytes of 16-bit samples, feeds them in, writes whatever processed
 * bytes are ready, and adds the head movement, scaled by speed, to sampleOffset. Reading stops
 * once readBytes are used up or a read returns nothing. The loop then polls until the head reaches
 * the frames written and signals the event handler.
 */
package org.dorrolin.ringdroidclone;

import android.media.AudioTrack;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

// Playback loop run on the player's thread.
class PlaybackRunnable implements Runnable {
    final SoundTouchPlayer player;

    PlaybackRunnable(SoundTouchPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (player.soundFile == null) {
            return;
        }

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        player.audioTrack.play();
        // samples are read as shorts and handed on as little-endian bytes
        byte[] mInBytes = new byte[player.minBufferSize * 2];
        short[] outSData = new short[player.minBufferSize];

        byte[] outData = new byte[player.minBufferSize];
        long totalRead = 0;
        long mReadBytes = 0;
        // mRemain counts the bytes of player.readBytes that are still to be read.
        long mRemain = player.readBytes;

        // We reset the offset to be a adjusted value
        player.seekBaseMs = player.audioTrack.getPlaybackHeadPosition();
        int bytesRead;
        do {
            int read;
            // Reads are capped at one buffer: with minBufferSize 4096 and 10000 bytes left, the
            // first read is 8192 bytes and the next is 1808.
            if (mRemain > player.minBufferSize * 2) {
                read = player.minBufferSize * 2;
            } else {
                read = (int) mRemain;
            }
            // readSamples counts shorts, so the byte count is halved going in and the result
            // doubled coming out.
            int iRead = player.soundFile.readSamples(outSData, 0L, read / 2);
            bytesRead = iRead * 2;
            ByteBuffer byteBuffer = ByteBuffer.wrap(mInBytes);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            ShortBuffer shortBuffer = byteBuffer.asShortBuffer();
            shortBuffer.put(outSData);
            if (bytesRead > 0) {
                player.soundTouch.putSamples(mInBytes, bytesRead);
            }
            else{
                player.soundTouch.flush();
            }

            if (read == mRemain) {
                player.soundTouch.finish();
            }
            int nread = (int) (player.soundTouch.getAvailableBytes());
            if( nread > 0) {
                // When outData is too small it grows to twice the ready count, so small increases
                // do not reallocate it.
                if (outData.length < nread) {
                    outData = new byte[nread * 2];
                }
                player.soundTouch.receiveSamples(outData, nread);
                player.audioTrack.write(outData, 0, nread);
                mReadBytes += nread;
            }

            // total contents
            totalRead += bytesRead;
            mRemain -= bytesRead;

            // check pre-empted
            int pos = player.audioTrack.getPlaybackHeadPosition();
            // Head frames since the last pass, times speed, give the source frames consumed: 441
            // head frames at speed 2.0 add 882 to sampleOffset.
            float basePos = pos - player.seekBaseMs;
            float sampleOff = basePos * player.mSpeed;
            float totalOff = sampleOff + player.sampleOffset;
            // update baseMs
            player.seekBaseMs = pos;
            player.sampleOffset = totalOff;
            // break if we reach time
            if (mRemain <= 0) {
                break;
            }

            // The check runs only while player.mThread is set, and Thread.interrupted clears the
            // flag as it reads it. Returning here skips the drain loop, so no completion message
            // is sent.
            if (player.mThread != null && Thread.interrupted()) {
                player.soundTouch.finish();
                player.audioTrack.flush();
                Log.d("SoundTouchPlayer", "Interrupted!!");
                return;
            }

            synchronized (player.pauseLock) {
                while (player.mPaused) {
                    try {
                        player.pauseLock.wait();
                    } catch (InterruptedException e) {
                        // kept for the check above on the next pass
                        Thread.currentThread().interrupt();
                    }
                }
            }

        } while (bytesRead > 0);
        // Dividing the bytes written by bytesPerFrame gives the head frame at which all output has
        // played: 176400 bytes at 4 bytes per frame gives 44100.
        int playTimeInBytes = (int) (mReadBytes * 1.0f / player.bytesPerFrame);
        while (true) {
            if( player.mPaused){
                break;
            }

            int pos = player.audioTrack.getPlaybackHeadPosition();
            float basePos = pos - player.seekBaseMs;
            float sampleOff = basePos * player.mSpeed;
            float totalOff = sampleOff + player.sampleOffset;
            // update baseMs
            player.seekBaseMs = pos;
            player.sampleOffset = totalOff;

            if (player.audioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED ||
                    player.audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED ) {
                break;
            }
            if (pos >= playTimeInBytes) {
                player.audioTrack.flush();
                Log.d("SoundTouchPlayer", "pos = " + pos + " / played = " + playTimeInBytes);
                Log.d("SoundTouchPlayer", "flushed");
                if (player.mEventHandler != null) {
                    // On completion, sampleOffset jumps to the frame count of all of readBytes, so
                    // the position reads as the end.
                    player.sampleOffset = (int) (player.readBytes * 1.0f / player.bytesPerFrame);
                    player.mEventHandler.sendEmptyMessage(0);
                }
                break;
            }
        }
    }
}
