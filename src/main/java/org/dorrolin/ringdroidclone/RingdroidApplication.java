/*
 * Holds one analytics tracker per TrackerName, created on first use, and sends screen-view hits.
 * Tracker creation is synchronized, while sending checks the preference_ga switch first.
 */
package org.dorrolin.ringdroidclone;

import android.app.Application;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * The application: it keeps one analytics tracker per TrackerName. Nothing is reported while the
 * user has turned preference_ga off.
 */
public class RingdroidApplication extends Application {

    public enum TrackerName {
        APP_TRACKER
    }

    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Synchronized so two threads asking for the same key at once get one tracker rather than two.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, new Tracker());
        }
        return mTrackers.get(trackerId);
    }

    /** Reports one view of the app's screens, when the user allows it. */
    public void trackView(TrackerName trackerId) {
        // The preference defaults to true, so reporting is on until the user turns it off. The
        // check is made on every call, so a change applies at once.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preference_ga", true)) {
            return;
        }
        Map<String, String> view = new HashMap<String, String>();
        // The hit is only a type marker, with no screen name in it.
        view.put("hitType", "screenview");
        getTracker(trackerId).send(view);
    }
}
