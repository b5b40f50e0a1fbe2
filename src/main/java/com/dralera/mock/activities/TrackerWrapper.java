/*
 * Builds one analytics event from a category, an action, a label and a value, and sends it through
 * the Tracker passed to the constructor; each sendEvent call sends one hit and keeps no other
 * state.
 */
package com.dralera.mock.activities;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sends analytics events through the app's tracker.
 */
public class TrackerWrapper {

    Tracker tracker;

    public TrackerWrapper(Tracker tracker) {
        this.tracker = tracker;
    }

    public void sendEvent(String category, String action, String label, long value) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }
}
