/*
 * Background thread that loads the edit activity's sound file: it parses the file, reports an
 * unsupported file or a read error through runnables on the UI thread, scans frames, notes whether
 * a cache exists, and at the end posts LoadCompleteRunnable or finishes the activity. It works on
 * the activity's fields directly, setting mIsLoading, mIsModified and mHasCache at the start.
 */
package org.dorrolin.ringdroidclone;

import android.util.Log;

import org.dorrolin.ringdroidclone.soundfile.ProgressListener;
import org.dorrolin.ringdroidclone.soundfile.SoundFile;

import java.io.File;

class SoundFileLoadThread extends Thread {
	final RingdroidEditActivity outer;
	final ProgressListener listener;

	SoundFileLoadThread( RingdroidEditActivity owner, ProgressListener listener2 ) {
		super();
		outer = owner;
		listener = listener2;
	}

	@Override
	public void run() {
	    outer.mIsLoading = true;
	    outer.mIsModified = false;
	    outer.mHasCache = false;

	    try {
	    	outer.mSoundFile = SoundFile.create(outer.mFile.getAbsolutePath(), listener);

	    	if (outer.mSoundFile == null) {
	            outer.mProgressDialog.dismiss();

	            // "Song.MP3.part" gives part as the bad extension; a name without a dot gives the
	            // no-extension message.
	            String [] components = outer.mFile.getName().toLowerCase().split("\\.");
	            String err;
	            if (components.length < 2) {
	                err = outer.getResources().getString(R.string.no_extension_error);
	            } else {
	                err = outer.getResources().getString(R.string.bad_extension_error) + " " + components[components.length - 1];
	            }

	            final String finalErr = err;
	            Runnable runnable =new UnsupportedExtensionRunnable(this,finalErr);
	            outer.runOnUiThread(runnable);
	            return;
	        }

	    	// The fake waveform flag is applied only to MP3 files and only when the activity asks
	    	// for it.
	    	if ( outer.mExtension.equalsIgnoreCase( ".MP3" ) ) {
				if ( outer.mUseFakeWaveform ) {
					outer.mSoundFile.applyFlags( org.dorrolin.ringdroidclone.soundfile.SoundFile.FLAG_FAKE_WAVEFORM );
				}
				Log.d("RingdroidEditActivity", "useFakeWaveform = " + outer.mUseFakeWaveform );
	    	}

	        outer.runOnUiThread(new PreloadTitleRunnable(this));
	        // A -1 result clears mIsLoading, deletes the file and ends the load there.
	        if ( outer.mSoundFile.scanFrames( outer.mFile, 0, outer.mExpectedFrames ) == -1 ) {
	            // Unexpected failure
	            outer.mIsLoading = false;
	            outer.runOnUiThread(new SetLoadingTitleRunnable(this));
	            outer.mSoundFile.deleteFile( outer.mFile );
	            outer.mProgressDialog.dismiss();
	            return;
	        }
	        // mHasCache is set only when caching is on and the sound file returns a cache file.
	        if ( outer.mUseCache ) {
	        	 File cachefile = outer.mSoundFile.getCacheFile( outer );
	        	 if ( cachefile != null ) {
	        		 outer.mHasCache = true;
	        	 }
	        }
	    } catch (final Exception e) {
	    	outer.mProgressDialog.dismiss();
	        e.printStackTrace();
	        Runnable runnable= new ReadErrorRunnable(this,e);
	        outer.runOnUiThread(runnable);
	        return;
	    }

	    outer.mProgressDialog.dismiss();
	    // A cleared mContinueOnLoad finishes the activity instead of reporting completion.
	    if (outer.mContinueOnLoad) {
	    	Runnable runnable=new LoadCompleteRunnable(this);
	        outer.runOnUiThread(runnable);
	    } else {
	    	outer.finish();
	    }
	}

}
