/*
 * Drives ChartFragment through MainActivity against the test's quotes service, with quotes in US
 * dollars. Charts open either by clicking a Metals row or by calling setChartFragment directly;
 * loaded then waits until the container holds a ChartFragment whose loading spinner is hidden,
 * which marks a finished load, good or failed. Assertions read the fragment's labels list, button
 * backgrounds, the error views and pixels of the drawn chart, so each expected count and text
 * follows from the history file copied for the test.
 */
package no.syrolin.goldwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import quotes.QuotesService;

/**
 * The chart of a quote, opened from the Metals list through MainActivity.
 */
public class ChartTest extends AppTest {

    @Before
    public void inDollars() {
        // commit writes at once, and this runs after AppTest's setup but before any test starts
        // the app, so the first load already uses dollars.
        settings().edit().putString("quotesDefaultCurrency", "USD").commit();
    }

    private static ChartFragment chart(MainActivity activity) {
        return (ChartFragment) activity.getFragmentManager().findFragmentById(R.id.container);
    }

    private static ChartFragment loaded(MainActivity activity) {
        // The fragment check alone passes at once when a chart is already shown, as after a range
        // tap; the hidden spinner is what marks the new load done.
        waitFor(() -> activity.getFragmentManager().findFragmentById(R.id.container) instanceof ChartFragment
                && activity.findViewById(R.id.spChartLoading).getVisibility() == View.INVISIBLE);
        return chart(activity);
    }

    private static ChartFragment open(MainActivity activity, String range) {
        activity.setChartFragment("Gold", "gold", range, false, "Gold - title");
        return loaded(activity);
    }

    /** The UTC time of the stand-in's history in this machine's zone, as pattern writes it. */
    private static String local(String utc, String pattern) throws Exception {
        // The app writes labels in the JVM's default zone, so expected texts are built the same
        // way, e.g. 21:00 UTC reads 22:00 where the zone is one hour ahead.
        SimpleDateFormat in = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        in.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new SimpleDateFormat(pattern).format(in.parse(utc));
    }

    /** The text of the marker view the chart was given, as it last drew it. */
    private static String markerText(LineChart chart) throws Exception {
        // Reached by reflection on the private field named markerView, so renaming that field
        // breaks this helper.
        Field marker = LineChart.class.getDeclaredField("markerView");
        marker.setAccessible(true);
        return ((TextView) ((View) marker.get(chart)).findViewById(R.id.tvValue)).getText().toString();
    }

    @Test
    public void aTappedRowOpensItsChartWhoseRangesLoadAndBackReturnsToTheList() throws Exception {
        MainActivity activity = startApp();
        ListView list = activity.findViewById(R.id.lwQuotes);
        // Waits for the four rows the list shows from the copied data; clicking earlier would hit
        // an empty list.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        View row = list.getAdapter().getView(0, null, list);
        // Goes through the list's item-click listener at position 0, the same path a tap takes.
        list.performItemClick(row, 0, 0);

        ChartFragment chart = loaded(activity);
        LineChart lineChart = activity.findViewById(R.id.barChart1);
        assertEquals(View.GONE, activity.findViewById(R.id.txtChartDownloadError).getVisibility());
        // The range opened from a row has six labels, and btnRng1 is the button marked active.
        assertEquals(6, chart.labels.size());
        assertEquals(activity.getDrawable(R.drawable.btn_rng_active).getConstantState(),
                activity.findViewById(R.id.btnRng1).getBackground().getConstantState());

        int[] buttons = {R.id.btnRng2, R.id.btnRng3, R.id.btnRng4, R.id.btnRng5};
        // Label counts for btnRng2 to btnRng5 in order, each from the history copied for this
        // test.
        int[] counts = {8, 11, 13, 16};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            loaded(activity);
            assertEquals(counts[i], chart.labels.size());
            assertEquals(activity.getDrawable(R.drawable.btn_rng_active).getConstantState(),
                    activity.findViewById(buttons[i]).getBackground().getConstantState());
            // Only the tapped button stays marked; btnRng1 loses its mark on the first tap and
            // never regains it.
            assertNotEquals(activity.getDrawable(R.drawable.btn_rng_active).getConstantState(),
                    activity.findViewById(R.id.btnRng1).getBackground().getConstantState());
        }

        long now = SystemClock.uptimeMillis();
        // A press one pixel inside the right edge, at half height, highlights the last point.
        lineChart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, lineChart.getWidth() - 1, lineChart.getHeight() / 2f, 0));
        // Drawing is what refreshes the marker's text, so it is read only after this.
        lineChart.draw(new Canvas(Bitmap.createBitmap(lineChart.getWidth(), lineChart.getHeight(), Bitmap.Config.ARGB_8888)));
        // The 16th label belongs to the last range's final point, followed by the price with a
        // dollar sign from the USD setting.
        assertEquals(chart.labels.get(15) + "\n$2650.40", markerText(lineChart));

        // Back, as Activity.onBackPressed does it (Robolectric's shadow of it only finishes).
        activity.getFragmentManager().popBackStack();
        // Popping recreates the list's view, so a new ListView is looked up instead of reusing the
        // old one.
        waitFor(() -> activity.findViewById(R.id.lwQuotes) != null);
        ListView back = activity.findViewById(R.id.lwQuotes);
        waitFor(() -> back.getAdapter() != null && back.getAdapter().getCount() == 4);
        assertEquals("Gold", column(back, R.id.txtRowName).get(0));
    }

    @Test
    public void labelsFollowTheRangeAndTheHourFormat() throws Exception {
        MainActivity activity = startApp();
        ChartFragment chart = open(activity, "day");
        assertEquals(local("11.12.2026 21:00:00", "EEE HH:mm"), chart.labels.get(0));
        // The last day label ends in seventeen spaces, so the comparison includes them.
        assertEquals(local("12.12.2026 21:00:00", "EEE HH:mm") + "                 ", chart.labels.get(5));

        // Stored before the next open, whose labels switch to the 12-hour pattern.
        settings().edit().putInt("hourFormat", 1).commit();
        chart = open(activity, "week");
        assertEquals(local("07.12.2026 21:00:00", "EEE h:mm aa"), chart.labels.get(0));

        chart = open(activity, "6month");
        // Date labels use the device's short date format, so the expected text follows its locale.
        DateFormat date = android.text.format.DateFormat.getDateFormat(activity);
        // The first date label is led by six spaces; the second has none.
        assertEquals("      " + date.format(new SimpleDateFormat("dd.MM.yyyy").parse("15.07.2026")), chart.labels.get(0));
        assertEquals(date.format(new SimpleDateFormat("dd.MM.yyyy").parse("15.09.2026")), chart.labels.get(1));

        chart = open(activity, "all");
        // The all range keeps the history's raw UTC text as its label, not a local time.
        assertEquals("15.12.2016 21:00:00", chart.labels.get(0));
        assertEquals(16, chart.labels.size());
    }

    @Test
    public void onlyTheLastRangeTappedIsDrawn() {
        MainActivity activity = startApp();
        ChartFragment chart = open(activity, "day");
        List<Runnable> held = new ArrayList<>();
        // From here every AsyncTask is queued in held instead of run, so the test chooses when
        // each load happens.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        activity.findViewById(R.id.btnRng2).performClick();
        // Runs the week's load; its result is posted to the main looper, not delivered yet.
        held.get(0).run();
        activity.findViewById(R.id.btnRng4).performClick();
        // Delivers the week's answer only after the later tap, which is why it must not be drawn.
        shadowOf(Looper.getMainLooper()).idle();
        // The week's answer came while five years were asked for.
        assertEquals(6, chart.labels.size());
        // Running the later load and idling draws its thirteen labels.
        held.get(1).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(13, chart.labels.size());
    }

    @Test
    public void valuesThatDontParseAreLeftOut() throws Exception {
        // Turns one day value into text that does not parse; the rest of the file stays as copied.
        editData("history.csv", "gold;12.12.2026 06:00:00;2646.11", "gold;12.12.2026 06:00:00;n/a");
        MainActivity activity = startApp();
        ChartFragment chart = open(activity, "day");
        // Six points minus the one that failed to parse.
        assertEquals(5, chart.labels.size());
        assertFalse(chart.labels.contains(local("12.12.2026 06:00:00", "EEE HH:mm")));
    }

    @Test
    public void withNoNetworkOrAFailedAnswerTheErrorShowsAndRefreshLoadsAgain() throws Exception {
        MainActivity activity = startApp();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept to restore connectivity later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes util.isNetworkAvailable report offline, so the load stops
        // before any request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open(activity, "day");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtChartDownloadError).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnChartRefresh).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Online again but with no server, so the request itself fails.
        service.stop();
        activity.findViewById(R.id.btnChartRefresh).performClick();
        loaded(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtChartDownloadError).getVisibility());

        // A new service on a new port; the property is set again because wget reads it on every
        // call, and the field is reassigned so stopAll stops this one.
        service = new QuotesService(0, data);
        System.setProperty("quotes.service", service.getAddress());
        activity.findViewById(R.id.btnChartRefresh).performClick();
        ChartFragment chart = loaded(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.txtChartDownloadError).getVisibility());
        // A good load hides both the error and the refresh button again.
        assertEquals(View.GONE, activity.findViewById(R.id.btnChartRefresh).getVisibility());
        assertEquals(6, chart.labels.size());
    }

    @Test
    public void theStyleButtonSwitchesBetweenFilledAndPlainLine() throws Exception {
        MainActivity activity = startApp();
        open(activity, "day");
        LineChart lineChart = activity.findViewById(R.id.barChart1);
        // Drawn first in the default filled style.
        Bitmap filled = Bitmap.createBitmap(lineChart.getWidth(), lineChart.getHeight(), Bitmap.Config.ARGB_8888);
        lineChart.draw(new Canvas(filled));

        activity.findViewById(R.id.btnChartStyle).performClick();
        Bitmap plain = Bitmap.createBitmap(lineChart.getWidth(), lineChart.getHeight(), Bitmap.Config.ARGB_8888);
        lineChart.draw(new Canvas(plain));
        // Pixels exactly of the dark fill colour measure the fill: over 100 with fill, none
        // without.
        int fill = activity.getColor(R.color.chartFillDark);
        assertTrue(count(filled, fill) > 100);
        assertEquals(0, count(plain, fill));

        activity.findViewById(R.id.btnChartStyle).performClick();
        // Drawn over the plain bitmap, which held no fill pixels, so any counted now come from
        // this draw.
        lineChart.draw(new Canvas(plain));
        assertTrue(count(plain, fill) > 100);
    }

    /**
     * Counts exact matches over every pixel; anti-aliased edges in other shades are not counted.
     */
    private static int count(Bitmap bitmap, int color) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) count++;
            }
        }
        return count;
    }
}
