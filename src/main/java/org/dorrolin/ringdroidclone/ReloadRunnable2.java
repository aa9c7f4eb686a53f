package org.dorrolin.ringdroidclone;

/**
 * Posted when the load was abandoned. It still calls finishLoading(true).
 */
class ReloadRunnable2 implements Runnable
{
  private final LoadWaveformTask task;
  ReloadRunnable2(LoadWaveformTask task) { this.task=task; }

  public void run() { task.editActivity.finishLoading(true); };
};
