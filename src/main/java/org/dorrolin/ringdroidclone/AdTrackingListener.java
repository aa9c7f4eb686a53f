/*
 * Reports ad events to an analytics tracker. A completed load sends an event with the configured
 * category and action, using the action again as its label. An opened ad sends the same category
 * and action with the label "Opened". Failed loads and closings send nothing. A null tracker turns
 * all reporting off, so the listener can be attached whether or not a tracker exists.
 */
package org.dorrolin.ringdroidclone;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

class AdTrackingListener extends AdListener {
    final RingdroidSelectActivity selectActivity;
    final Tracker tracker;
    final String category;
    final String action;

    AdTrackingListener(RingdroidSelectActivity selectActivity,
                              Tracker tracker, String category, String action) {
        this.selectActivity = selectActivity;
        this.tracker = tracker;
        this.category = category;
        this.action = action;
    }

    @Override
    public void onAdLoaded() {
        if(tracker != null) {
            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
            event.setCategory(category);
            event.setAction(action);
            // Reusing the action as the label keeps load events apart from the "Opened" events
            // that share the same category and action.
            event.setLabel(action);
            tracker.send(event.build());
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onAdOpened() {
        if(tracker != null) {
            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
            event.setCategory(category);
            event.setAction(action);
            event.setLabel("Opened");
            tracker.send(event.build());
        }
    }

    @Override
    public void onAdClosed() {
    }
}
