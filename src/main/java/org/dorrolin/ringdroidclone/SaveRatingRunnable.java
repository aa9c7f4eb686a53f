/*
 * Runnable that writes a star-rated count and a total timer, both captured at construction, into
 * the given preferences and commits them synchronously.
 */
package org.dorrolin.ringdroidclone;

import android.content.SharedPreferences;

class SaveRatingRunnable implements Runnable {
    final RingdroidSelectActivity selectActivity;
    final SharedPreferences preferences;
    final int starRated;
    final int totalTimer;
    SaveRatingRunnable(RingdroidSelectActivity selectActivity, SharedPreferences preferences, int starRated, int totalTimer) {
        this.selectActivity = selectActivity;
        this.preferences = preferences;
        this.starRated = starRated;
        this.totalTimer = totalTimer;
    }
    public void run() {
        SharedPreferences.Editor prefsEditor = preferences.edit();
        // The saved counter is one more than the captured value and ignores any newer stored
        // value; for example, a captured 4 saves 5. The timer is saved exactly as passed.
        prefsEditor.putInt("ringdroidclone_star_rated", starRated+1);
        prefsEditor.putInt("ringdroidclone_total_timer", totalTimer);
        prefsEditor.commit();
    }
}
