// Stand-in for the old Google Analytics SDK, which no registry serves: it keeps the session's hits
// and writes them to the log on dispatch; it sends nothing.
package com.google.android.apps.analytics;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

    private static final String LOG_TAG = "GoogleAnalyticsTracker";
    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    private final List<String> mHits = new ArrayList<String>();
    private String mAccountId;

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void startNewSession(String accountId, Context context) {
        mAccountId = accountId;
        mHits.clear();
    }

    public void trackPageView(String page) {
        mHits.add("page " + page);
    }

    public void trackEvent(String category, String action, String label, int value) {
        mHits.add("event " + category + " " + action + " " + label + " " + value);
    }

    public void dispatch() {
        for (String hit : mHits) {
            Log.i(LOG_TAG, mAccountId + " " + hit);
        }
        mHits.clear();
    }

    public void stopSession() {
        mAccountId = null;
    }
}
