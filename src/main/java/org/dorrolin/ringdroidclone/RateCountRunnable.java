/*
 * Runnable that increments the star-rated counter in the select activity's private preferences. It
 * reads the stored value (0 if absent) and commits that value plus one synchronously. Unlike
 * RateCounterRunnable, it leaves the activity open.
 */
package org.dorrolin.ringdroidclone;

import android.content.Context;
import android.content.SharedPreferences;

class RateCountRunnable implements Runnable {
    final RingdroidSelectActivity selectActivity;
    RateCountRunnable(RingdroidSelectActivity selectActivity) {
        this.selectActivity = selectActivity;
    }
    public void run() {
        SharedPreferences prefs = selectActivity.getPreferences(Context.MODE_PRIVATE);

        SharedPreferences.Editor prefsEditor = prefs.edit();
        int starRated = prefs.getInt("ringdroidclone_star_rated", 0);
        prefsEditor.putInt("ringdroidclone_star_rated", starRated+1);
        prefsEditor.commit();
    }
}
