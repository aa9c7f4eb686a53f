/*
 * Calls the activity's finishLoading with true when run, after a load that was not cancelled.
 */
package org.dorrolin.ringdroidclone;

class PostLoadRunnable implements Runnable
{
  private final LoadWaveformTask task;
  PostLoadRunnable(LoadWaveformTask task) { this.task=task; }
  
  public void run() { task.editActivity.finishLoading(true); };
};
