/*
 * Sets the repeat state of the listener's owner to -1 when run.
 */
package org.dorrolin.ringdroidclone;

class ResetRunnable implements Runnable
{
  private final ABRepeatClickListener owner;
  ResetRunnable(ABRepeatClickListener owner) { this.owner=owner; }

  public void run() { owner.owner.setRepeatState(-1); }
}
