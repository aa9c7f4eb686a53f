/*
 * Reaches the edit activity through the task it holds and calls finishLoading(true) when run.
 */
package org.dorrolin.ringdroidclone;

/**
 * Posted when the load was abandoned. It still calls finishLoading(true).
 */
class FinishLoadingRunnable implements Runnable
{
  private final LoadWaveformTask task;
  FinishLoadingRunnable(LoadWaveformTask task) { this.task=task; }

  public void run() { task.editActivity.finishLoading(true); };
};
