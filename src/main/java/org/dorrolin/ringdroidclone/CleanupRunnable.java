/*
 * Runs the activity's cleanup, then clears the activity's cleanup-task reference so no finished
 * runnable stays recorded there.
 */
package org.dorrolin.ringdroidclone;

class CleanupRunnable implements Runnable
{
  private final RingdroidEditActivity editActivity;
  CleanupRunnable(RingdroidEditActivity editActivity) { this.editActivity=editActivity; }

  public void run()
  {
    editActivity.cleanUp();
    editActivity.mCleanupTask = null;
  }
};
