/*
 * Process-wide application object. On startup it builds the Setup database helper, tries to create
 * the database, opens it, and keeps it in mSetup, where activities reach it through
 * getApplication(). It also hands out analytics trackers, creating each kind on first request and
 * caching it. It closes the database on termination.
 */
package com.ralvelin.activities;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ralvelin.database.Setup;

import java.util.HashMap;

public class RalveLinApplication extends Application {
    // The following line should be changed to include the correct property id.
    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    public static int GENERAL_TRACKER = 0;

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Filled lazily by getTracker, so each TrackerName maps to one Tracker for the life of the
     * process.
     */
    public HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    public Setup mSetup;

    @Override
    public void onCreate() {
        super.onCreate();

        mSetup = new Setup(this);

        // A failure in createDataBase is only logged, and the open step below still runs.
        try {
            mSetup.createDataBase();
        } catch (Exception sqle) {
            Log.e("Application error", sqle.toString());
        }

        if (!mSetup.isOpen()) {
            mSetup.openDataBase();
        }
    }


    /**
     * Synchronized so two callers asking for the same kind cannot both create a tracker.
     * APP_TRACKER is built from PROPERTY_ID, GLOBAL_TRACKER from its XML config, and any other
     * value, here ECOMMERCE_TRACKER, from the ecommerce XML.
     */
    public synchronized Tracker getTracker(TrackerName appTracker) {
        if (!mTrackers.containsKey(appTracker)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = (appTracker == TrackerName.APP_TRACKER) ? analytics.newTracker(PROPERTY_ID)
                    : (appTracker == TrackerName.GLOBAL_TRACKER) ? analytics.newTracker(R.xml.global_tracker)
                    : analytics.newTracker(R.xml.ecommerce_tracker);
            mTrackers.put(appTracker, t);

        }
        return mTrackers.get(appTracker);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if(mSetup != null) {
            mSetup.close();
        }
        mSetup = null;

    }
}
