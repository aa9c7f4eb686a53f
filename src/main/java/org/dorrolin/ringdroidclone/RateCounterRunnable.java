/*
 * Runnable that increments the star-rated counter in the select activity's private preferences and
 * then closes that activity.
 */
package org.dorrolin.ringdroidclone;

import android.content.Context;
import android.content.SharedPreferences;

class RateCounterRunnable implements Runnable {
    final RingdroidSelectActivity selectActivity;
    RateCounterRunnable(RingdroidSelectActivity selectActivity) {
        this.selectActivity = selectActivity;
    }
    public void run() {
        SharedPreferences prefs = selectActivity.getPreferences(Context.MODE_PRIVATE);
        int starRated = prefs.getInt("ringdroidclone_star_rated", 0);

        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt("ringdroidclone_star_rated", starRated+1);
        // commit writes synchronously, so the new count is stored before finish runs; for example,
        // a stored 2 becomes 3.
        prefsEditor.commit();

        selectActivity.finish();
    }
}
