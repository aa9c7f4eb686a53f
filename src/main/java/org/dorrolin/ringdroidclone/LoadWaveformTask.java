/*
 * Loads a sound file's waveform data in the background. It reads from a cache when the cache is
 * enabled and loads; otherwise it scans frames and reports progress to the seek bar and status
 * text. The activity's mLoadingKeepGoing flag ties the stages together: cancellation clears it,
 * and after the scan it chooses between showing the waveform and then calling finishLoading(true),
 * or only posting the finish-loading runnable. Scan progress reaches this task through a listener
 * that wraps it and calls onScanProgress.
 */
package org.dorrolin.ringdroidclone;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import org.dorrolin.ringdroidclone.soundfile.ProgressListener;

public class LoadWaveformTask extends AsyncTask<Void,Integer,Void>
{
  private final ProgressListener listener;
  final RingdroidEditActivity editActivity;

  public LoadWaveformTask(RingdroidEditActivity editActivity)
  { 
    // The listener gets this task so scan progress can reach publishProgress, which is protected.
    this.listener = new SoundFileProgressListener(this);
    this.editActivity = editActivity; 
  }

  
  @Override
  protected void onCancelled()
  {
    editActivity.mLoadingKeepGoing = false;
  }
  
  @Override
  protected void onPreExecute()
  {
    editActivity.mTotalTime.setText("--:--");
  }    
  
  protected Void doInBackground(Void ...params)
  { 
    // Reset on each run so a cache hit from an earlier run does not make this run skip the scan.
    editActivity.mCacheLoaded = false;
    if (editActivity.mUseCache)
      {
	editActivity.mCacheLoaded = editActivity.mSoundFile.loadCache(editActivity);
      }
    
    if (editActivity.mShowLoadProgress && editActivity.mLoadProgressEnabled && editActivity.mCacheLoaded == false)
      publishProgress(0);
    
    editActivity.mSoundFile.setProgressListener(listener);
    
    try 
    {
      if (!editActivity.mCacheLoaded)
      {
	// Scan exceptions are swallowed, and the task carries on with whatever frames were read.
	editActivity.mSoundFile.scanFrames(editActivity.mFile,editActivity.mPreload,-1);
      }
    }
    catch (final Exception e1)
    {
    }
    
    Log.d("XXXX","mNumFrames = "+editActivity.mSoundFile.getNumFrames()+", preload = "+editActivity.mPreload);
    // Full progress is published only when loading was not cancelled.
    if (editActivity.mLoadingKeepGoing)
    {
      publishProgress(editActivity.mProgressSeekBar.getMax());
    }
    return null;
  }

  /** Publishes scan progress from the scan's listener. */
  void onScanProgress(int value)
  {
    publishProgress(value);
  }

  @Override
  protected void onProgressUpdate(Integer ...values)
  {
    updateProgress(values);
  }

  protected void updateProgress(Integer ...values)
  {
    // After a cache hit, every update shows a toast; otherwise the seek bars are refreshed first.
    if (editActivity.mCacheLoaded)
    {
      Toast.makeText(editActivity, R.string.waveform_cache_loaded, Toast.LENGTH_SHORT ).show();
    }
    else
    {
      editActivity.updateSeekBars();
    }
    editActivity.mProgressSeekBar.setSecondaryProgress(values[0]);
    editActivity.mProgressSeekBar.invalidate();
    
    // Example: value 500 with max 1000 gives 50, shown as the analysis text plus "  50 %"; at 100
    // or more, the scan-boundary text is shown instead.
    int val = (int)(100.0*values[0]/editActivity.mProgressSeekBar.getMax());
    if (val < 100)
    {
      String progress = String.format(editActivity.getResources().getString(R.string.analysis_waveform),editActivity.mSoundFile.getFileExtension()) 
        +"  "+val+" %";
      editActivity.setStatusText(progress);
    }    
    else
    {
      String scanBoundary = editActivity.getResources().getString(R.string.scan_boundary);
      editActivity.setStatusText(scanBoundary);
    }    
  }    
  
  protected void onPostExecute(Void v)
  {
    if (editActivity.mLoadingKeepGoing)
    {
      editActivity.mWaveformView.setSoundFile(editActivity.mSoundFile);
      if (!editActivity.mKeepZoom)
	editActivity.mWaveformView.setZoomToFit(true);
      editActivity.mMaxPos = editActivity.mWaveformView.maxPos();
      editActivity.mTotalTime.setText(editActivity.formatTime(editActivity.mMaxPos));
      editActivity.enableControls(true);
      editActivity.mLoadingKeepGoing = false;
      editActivity.mHandler.postDelayed(new PostLoadRunnable(this),200);
    }
    else
    {
      editActivity.mHandler.postDelayed(new FinishLoadingRunnable(this),200);
    }
  }
};
