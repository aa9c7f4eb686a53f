/*
 * Adapts a RingdroidPlayerService to the AudioPlayer type by forwarding each call, with its
 * arguments and its result, to the service given at construction. The wrapper keeps no playback
 * state of its own. Every method reaches the service through getService(), so that getter is the
 * single point of delegation. Callers use it like any AudioPlayer, while the service decides what
 * each call does, including video size, speed limits and segment saving.
 */
package org.dorrolin.ringdroidclone;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import org.dorrolin.ringdroidclone.soundfile.SoundFile;

import java.io.FileDescriptor;
import java.io.IOException;

public class PlayerServiceWrapper extends AudioPlayer {

	/**
	 * The only field; it is set by the constructor and read here only through getService().
	 */
	RingdroidPlayerService mService;

	public PlayerServiceWrapper(RingdroidPlayerService service) {
		mService = service;
	}
	
	@Override
	public void setSoundFile(SoundFile file, String filename) {
		getService().setSoundFile(file, filename);
	}

	/**
	 * Each forwarding method below goes through this getter rather than the field directly.
	 */
	public RingdroidPlayerService getService() {
		return mService;
	}

	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		getService().setOnCompletionListener(listener);
	}

	@Override
	public void setAudioStreamType(int streamtype)	{
		getService().setAudioStreamType(streamtype);
	}

	@Override
	public int getVideoWidth()	{
		return getService().getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return getService().getVideoHeight();
	}

	@Override
	public void setDisplay(SurfaceHolder sh) {
		getService().setDisplay(sh);
	}

	@Override
	public void setDataSource(FileDescriptor fd, long offset, long length)
			throws IOException {
		getService().setDataSource(fd, offset, length);
	}

	@Override
	public void setDataSource(String filename) throws IOException {
		getService().setDataSource(filename);
	}
	
	@Override
	public void saveSegment(String filename, long startMs, long endMs) 
			throws IOException {
		getService().saveSegment(filename, startMs, endMs);
	}

	@Override
	public void prepare() throws IOException {
		getService().prepare();
	}

	@Override
	public void setSpeed(float speed) {
		getService().setSpeed(speed);
	}

	@Override
	public float getSpeed() {
		return getService().getSpeed();
	}

	@Override
	public float getMinSpeed() {
		return getService().getMinSpeed();
	}

	@Override
	public float getMaxSpeed() {
		return getService().getMaxSpeed();
	}

	@Override
	public float getVolume() {
		return getService().getVolume();
	}
	
	@Override
	public void release() {
		getService().release();
	}
	
	public void setMetadata(String title, String artistName) {
		getService().setMetadata(title, artistName);
	}
	
	@Override
	public void start() {
		getService().start();
	}
	
	@Override
	public void pause() {
		getService().pause();
	}
	
	@Override
	public void stop() {
		getService().stop();
	}

	@Override
	public void reset() {
		getService().reset();
	}
	
	@Override
	public boolean isPlaying() {
		return getService().isPlaying();
	}

	@Override
	public void seekTo(int msec) {
		getService().seekTo(msec);
	}
	
	@Override
	public int getCurrentPosition() {
		return getService().getCurrentPosition();
	}

}
