/*
 * Keeps per-key counters in the private "data" preferences and sends the user to the app's own
 * store page through a market URI built from its package name.
 */
package no.syrolin.goldwidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts uses in the "data" preferences and opens the app's store page.
 */
public class usage {

    public static void addUsage(Context context, String key) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE);
        // A missing key reads as 0, so the first call stores 1; apply writes to disk in the
        // background.
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }

    public static void rateApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
