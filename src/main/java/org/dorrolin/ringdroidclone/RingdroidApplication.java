package org.dorrolin.ringdroidclone;

import android.app.Application;
import android.preference.PreferenceManager;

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

    private final HashMap<TrackerName, c.b.a.a.a.n> mTrackers = new HashMap<TrackerName, c.b.a.a.a.n>();

    public synchronized c.b.a.a.a.n getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, new c.b.a.a.a.n());
        }
        return mTrackers.get(trackerId);
    }

    /** Reports one view of the app's screens, when the user allows it. */
    public void trackView(TrackerName trackerId) {
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preference_ga", true)) {
            return;
        }
        Map<String, String> view = new HashMap<String, String>();
        view.put("hitType", "screenview");
        getTracker(trackerId).c(view);
    }
}
