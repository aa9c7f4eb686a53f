/*
 * Stand-in for Google Analytics' tracker (com.google.android.gms.analytics.Tracker), which no
 * registry serves. It sends nothing: each hit it is given is written to the log.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    /** Sends (here: logs) one hit: an event built by HitBuilders.EventBuilder or a screen view. */
    public void send(Map<String, String> hit) {
        Log.i("Analytics", "hit: " + hit);
    }
}
