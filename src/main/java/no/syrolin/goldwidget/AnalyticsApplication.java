/*
 * Keeps one lazily created FirebaseAnalytics instance for the app process and hands it out.
 * getTracker casts the given Application to this class, so it throws ClassCastException unless the
 * app runs with this subclass. trackEvent logs the given bundle as a "view_item" event.
 */
package no.syrolin.goldwidget;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsApplication extends Application {

    private FirebaseAnalytics mTracker;

    /**
     * Gets the default {@link FirebaseAnalytics} for this {@link Application}.
     * @return tracker
     */
    synchronized public FirebaseAnalytics getDefaultTracker() {
        if (mTracker == null) {
            mTracker = FirebaseAnalytics.getInstance(this);

        }
        return mTracker;
    }

    public static FirebaseAnalytics getTracker(Application app){
        AnalyticsApplication application = (AnalyticsApplication) app;
        return application.getDefaultTracker();
    }
    public void trackEvent(Bundle bundle){
        getDefaultTracker().logEvent("view_item", bundle);
    }

}
