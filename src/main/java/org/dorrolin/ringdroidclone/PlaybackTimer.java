/*
 * Keeps the time the last player start was requested, shared by the start-timing code, and reads
 * from the given preferences whether that timing is on; it is off by default.
 */
package org.dorrolin.ringdroidclone;

import android.content.SharedPreferences;

/**
 * Times how long the platform player takes to start (PreparedStartListener, PlayerCheckRunnable).
 */
class PlaybackTimer {
    /** When the last start was asked for, in milliseconds. */
    static long before;

    /** The timing is kept on while the editor's preferences ask for it. */
    static boolean isEnabled(SharedPreferences prefs) {
        return prefs.getBoolean("playback_timer", false);
    }
}
