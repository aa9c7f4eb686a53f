/*
 * Runs the editor activity's updateDisplay each time this runnable is executed.
 */
package org.dorrolin.ringdroidclone;

class RefreshRunnable3 implements Runnable
{
  private final RingdroidEditActivity editActivity;
  RefreshRunnable3(RingdroidEditActivity editActivity) { this.editActivity=editActivity; }

  public void run() { editActivity.updateDisplay(); };
}
