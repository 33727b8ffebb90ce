/*
 * Stand-in for Google Analytics' Tracker (not served whole by any registry): each hit sent is
 * logged under the tag "GoogleAnalytics" with the tracking id and the current screen name.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;
    private boolean advertisingIdCollection;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i(GoogleAnalytics.TAG, "send " + trackingId + " screen=" + screenName
                + " adid=" + advertisingIdCollection + " " + hit);
    }
}
