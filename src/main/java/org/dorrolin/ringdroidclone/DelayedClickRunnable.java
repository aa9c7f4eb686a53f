/*
 * Clicks the speech listener's auto-start button when run, so a delayed post can trigger that
 * button's click handler.
 */
package org.dorrolin.ringdroidclone;

class DelayedClickRunnable implements Runnable {
    DelayedClickRunnable(SpeechRecognitionListener owner) {
      this.owner = owner;
    }

    @Override
    public void run() {
      owner.autoStartButton.performClick();
    }

    final SpeechRecognitionListener owner;
  }
