/*
 * Stateless static helpers; each works alone, and the only stored value any of them reads is
 * hourFormat in the "data" preferences.
 */
package no.syrolin.goldwidget;

import android.app.PendingIntent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Parsing, rounding, unit and date helpers shared by the screens and widgets.
 */
public class util {

    /**
     * Returns null when the text is not a number.
     */
    public static Double tryParseDouble(String value) {
        try {
            // Any failure, a null argument included, becomes null; text such as "NaN" or "1e3"
            // still parses.
            return Double.parseDouble(value);
        } catch (Exception ex) {
            return null;
        }
    }

    public static Float tryParseFloat(String value) {
        try {
            return Float.parseFloat(value);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Rounds half up to the given number of decimals; null stays null.
     */
    public static Double round(Double value, int places) {
        if (value == null) return null;
        // valueOf goes through the double's shortest decimal text, so 2.675 rounds to 2.68 at two
        // places; HALF_UP rounds halves away from zero, so -2.5 becomes -3 at zero places.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    public static Float convertDpToPixel(Context context, Float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Scales by densityDpi over 160, e.g. 10 dp at 480 dpi is 30 px; a null dp throws on
        // unboxing.
        return dp * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    public static float convertPixelsToDp(float px, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Inverse of convertDpToPixel; the float cast keeps the ratio whole, e.g. 2.5 at 400 dpi
        // rather than 2, so 25 px gives 10 dp.
        return px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Adds FLAG_IMMUTABLE to a PendingIntent's flags from API 23, as Android 12 asks of every
     * PendingIntent.
     */
    public static int immutable(int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return flags | PendingIntent.FLAG_IMMUTABLE;
        return flags;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which reads as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Reads value as a UTC time with inPattern and writes it in local time with pattern24, or with
     * pattern12 when the "hourFormat" setting is 1. Returns null when value can't be read.
     */
    public static String formatUTCDateStrToHourStr(Context context, String value, String inPattern, String pattern24, String pattern12) {
        try {
            SimpleDateFormat in = new SimpleDateFormat(inPattern);
            in.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = in.parse(value);
            int hourFormat = context.getSharedPreferences("data", Context.MODE_PRIVATE).getInt("hourFormat", 0);
            // The output format has no zone set, so it writes in the device's default zone; an
            // hourFormat other than 1, or none stored, picks the 24-hour pattern.
            return new SimpleDateFormat(hourFormat == 1 ? pattern12 : pattern24).format(date);
        } catch (Exception ex) {
            // Parse failures, a null value and bad patterns all end here.
            return null;
        }
    }
}
