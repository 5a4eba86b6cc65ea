/*
 * Base activity for the feature screens. On the first onCreate in the process it starts crash
 * reporting, and it runs a design hook each time content is set. From the feature id given at
 * construction it builds the tracking strings and the feature label, and it reads the active
 * gathering from the default preferences.
 */
package com.zenmebex.android.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.zenmebex.android.data.models.Feature;
import com.zenmebex.android.data.models.Gathering;

/**
 * Base of the app's screens: one feature of the active gathering, with view tracking and crash
 * reporting.
 */
public class FeatureActivity extends FragmentActivity {
    /**
     * Static, so it covers every screen for the life of the process. It is set before start runs,
     * so every later onCreate skips the call.
     */
    private static boolean crashReportingStarted;

    /**
     * Used as the tracking screen and path, and as the name of the string resource that getFeature
     * reads.
     */
    protected String featureId;

    /** Nothing here reads the flag; the subclasses pass it as they are written. */
    public FeatureActivity(String featureId, boolean flag) {
        this.featureId = featureId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Once per process, from an Activity, so that a stored report can ask the user before it is sent.
        if (!crashReportingStarted) {
            crashReportingStarted = true;
            Crashlytics.start(this);
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs after super, so the views that were just set, for example by setContentView,
        // already exist when a subclass styles them.
        applyDesignCustomizations();
    }

    /**
     * Empty here; subclasses override it. It runs on every content change, so it may run more than
     * once for one activity.
     */
    protected void applyDesignCustomizations() {
    }

    String getTrackingScreen() {
        return featureId;
    }

    String getTrackingTitle() {
        // getTitle may be null, and String.valueOf then gives the text "null" instead of throwing.
        return String.valueOf(getTitle());
    }

    String getTrackingPath() {
        // A feature id "map" gives "/map".
        return "/" + featureId;
    }

    /** Stand-in for the analytics service: the view is written to the log. */
    protected void trackView() {
        // For feature id "map" with title "Map" this logs "map | Map | /map". The three getters
        // are package-private, so subclasses in this package can override what is tracked.
        Log.i("Analytics", getTrackingScreen() + " | " + getTrackingTitle() + " | " + getTrackingPath());
    }

    /** The active gathering's id is the "active_gathering_id" setting. */
    public Gathering getActiveGathering() {
        // Read afresh on every call, so a changed setting takes effect at once. When no setting is
        // stored, the id is 1.
        return new Gathering(PreferenceManager.getDefaultSharedPreferences(this).getLong("active_gathering_id", 1));
    }

    /** The label is the string resource named after the feature id. */
    public Feature getFeature() {
        // getIdentifier returns 0 when no string resource has that name, and getString(0) then
        // throws Resources.NotFoundException. Every feature id must therefore match a string name.
        return new Feature(getString(getResources().getIdentifier(featureId, "string", getPackageName())));
    }
}
