// Stand-in for the analytics SDK's Tracker (see GoogleAnalytics): it keeps the hits it is sent, with
// the current screen name added, where tests can read them.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        hits.add(hit);
    }

    public List<Map<String, String>> getHits() {
        return hits;
    }
}
