/*
 * Exercises the four widget sizes through the widget manager: placing them, drawing the cache or
 * fetched prices, the alarm that refreshes them, the tap action and removal. CLASSES and LAYOUTS
 * match by index, so place(size) with 0 to 3 gives small, medium, fancy and large. cache() and
 * quote() build a quotes result with gold and silver, the two metals the widgets show. The
 * "GET_FINANCE_DATA" broadcast redraws every widget from the cache or from a new fetch.
 */
package no.syrolin.goldwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The four widgets as a home screen places, refreshes, taps and removes them.
 */
public class WidgetTest extends AppTest {
    private static final List<Class<? extends AppWidgetProvider>> CLASSES = Arrays.asList(WidgetSmall.class, WidgetMedium.class, WidgetMediumFancy.class, WidgetLarge.class);
    private static final int[] LAYOUTS = {R.layout.widget_small, R.layout.widget_medium, R.layout.widget_medium_fancy, R.layout.widget_large};

    /** Places a widget of size, an index of CLASSES. */
    private int place(int size) {
        return place(CLASSES.get(size), LAYOUTS[size]);
    }

    private int image(int widget, int id) {
        // Gives the drawable resource the ImageView was set from, so images are compared by
        // resource id.
        return shadowOf(((ImageView) shadowOf(widgets()).getViewFor(widget).findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String cache(String gold, String silver) {
        return "{\"r\":[" + quote("gold", gold) + "," + quote("silver", silver) + "]}";
    }

    private static String quote(String code, String price) {
        // Every quote has a change of -1 and a full set of keys, so only the price differs between
        // them.
        return "{\"n\":\"" + code + "\",\"ch\":\"C\",\"u\":\"oz\",\"e\":\"X\",\"rt\":\"t\",\"c\":\"-1\",\"dr\":\"1 - 2\",\"o\":\"1\",\"p\":\"" + price + "\"}";
    }

    @Test
    public void aPlacedWidgetShowsTheCacheAtOnceStartsTheAlarmAndFetches() throws Exception {
        api.saveJsonCache(context(), api.Metals, cache("1999.5", "25.5"));
        // The saved cache is drawn as soon as the widget is placed, with a dollar sign, gold to
        // two places and silver to three.
        int widget = place(0);
        assertEquals("$1999.50", widgetText(widget, R.id.txtWtiValue));
        assertEquals("$25.500", widgetText(widget, R.id.txtBrentValue));
        assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
        // Placing the first widget schedules one alarm every 30 minutes with an immutable
        // PendingIntent.
        assertEquals(30 * 60 * 1000, shadowOf(alarms()).getScheduledAlarms().get(0).interval);
        assertTrue(shadowOf(shadowOf(alarms()).getScheduledAlarms().get(0).operation).isImmutable());

        // The fetch then replaces the cached values, and gold and silver get different arrows
        // because gold rose and silver fell.
        waitFor(() -> widgetText(widget, R.id.txtWtiValue).equals("$2650.40"));
        assertEquals("$31.245", widgetText(widget, R.id.txtBrentValue));
        assertEquals(R.drawable.arrow_down_green_24dp, image(widget, R.id.imgWidgWti));
        assertEquals(R.drawable.arrow_down_red_24dp, image(widget, R.id.imgWidgBrent));

        // With the alarm stopped and Interval at -1, enabling the widgets must not start it again.
        new WidgetAlarm(context()).stopAlarm();
        settings().edit().putInt("Interval", -1).commit();
        new WidgetLarge().onReceive(context(), new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        assertEquals(0, shadowOf(alarms()).getScheduledAlarms().size());
    }

    @Test
    public void eachSizeShowsItsPricesChangesArrowsAndTime() throws Exception {
        settings().edit().putInt("hourFormat", 1).commit();
        int[] widgets = new int[4];
        for (int size = 0; size < 4; size++) {
            widgets[size] = place(size);
        }
        for (int widget : widgets) {
            waitFor(() -> widgetText(widget, R.id.txtWtiValue).equals("$2650.40"));
            assertEquals("$31.245", widgetText(widget, R.id.txtBrentValue));
        }
        // The small widget has no time view, and the medium one has no arrows.
        assertEquals(null, shadowOf(widgets()).getViewFor(widgets[0]).findViewById(R.id.txtMediumLastUpdate));
        assertEquals(null, shadowOf(widgets()).getViewFor(widgets[1]).findViewById(R.id.imgWidgWti));
        // hourFormat 1 gives a 12-hour time with AM or PM.
        assertTrue(widgetText(widgets[1], R.id.txtMediumLastUpdate).matches("\\d{1,2}:\\d{2}:\\d{2} (AM|PM)"));
        for (int widget : new int[]{widgets[2], widgets[3]}) {
            // Only the fancy and large widgets show changes. Gold's 12.20 against 2650.40 - 12.20
            // = 2638.20 is 0.46% and drawn green because it rose, while silver's fall is red.
            assertEquals("12.20 (0.46%)", widgetText(widget, R.id.txtWidgChangeWTI));
            assertEquals("-0.14 (0.43%)", widgetText(widget, R.id.txtWidgChangeBrent));
            assertEquals(Color.parseColor("#b7edb8"), ((TextView) shadowOf(widgets()).getViewFor(widget).findViewById(R.id.txtWidgChangeWTI)).getCurrentTextColor());
            assertEquals(Color.parseColor("#ffb0b0"), ((TextView) shadowOf(widgets()).getViewFor(widget).findViewById(R.id.txtWidgChangeBrent)).getCurrentTextColor());
            assertEquals(R.drawable.arrow_down_red_24dp, image(widget, R.id.imgWidgBrent));
            assertTrue(widgetText(widget, R.id.txtMediumLastUpdate).matches("\\d{1,2}:\\d{2}:\\d{2} (AM|PM)"));
        }

        // A red background at full opacity is drawn as plain red, and a 24-hour time has no
        // suffix.
        settings().edit().putInt("hourFormat", 0).putInt("DefaultColor", Color.parseColor("#FF0000")).putInt("DefaultOpacity", 255).commit();
        context().sendBroadcast(new Intent("GET_FINANCE_DATA"));
        waitFor(() -> widgetText(widgets[3], R.id.txtMediumLastUpdate).matches("\\d{2}:\\d{2}:\\d{2}"));
        assertEquals(Color.RED, widgetBackground(widgets[3]));

        // Opacity 0 makes the background transparent whatever the colour.
        settings().edit().putInt("DefaultOpacity", 0).commit();
        context().sendBroadcast(new Intent("GET_FINANCE_DATA"));
        waitFor(() -> widgetBackground(widgets[3]) == Color.TRANSPARENT);
    }

    @Test
    public void theAlarmAndLeavingAQuotesScreenFetchAgainWhileACachedRedrawAsksNothing() throws Exception {
        int small = place(0);
        int large = place(3);
        waitFor(() -> widgetText(large, R.id.txtWtiValue).equals("$2650.40"));

        editData("commodities.csv", ";2650.40;", ";2700.00;");
        // Firing the alarm fetches for all widgets, and both sizes get the new price.
        shadowOf(alarms()).fireAlarm(shadowOf(alarms()).getScheduledAlarms().get(0));
        waitFor(() -> widgetText(small, R.id.txtWtiValue).equals("$2700.00") && widgetText(large, R.id.txtWtiValue).equals("$2700.00"));

        editData("commodities.csv", ";2700.00;", ";2710.00;");
        // Opening the settings screen leaves the quotes screen, and that fetches again.
        MainActivity activity = startApp();
        menu(activity, R.id.menuSettings);
        waitFor(() -> widgetText(large, R.id.txtWtiValue).equals("$2710.00"));

        service.stop();
        // With the service stopped, the broadcast draws from the cache.
        api.saveJsonCache(context(), api.Metals, cache("1999.5", "25.5"));
        context().sendBroadcast(new Intent("GET_FINANCE_DATA"));
        waitFor(() -> widgetText(small, R.id.txtWtiValue).equals("$1999.50"));

        // ACTION_APPWIDGET_UPDATE only redraws, so a second later the widget and the cache are
        // exactly as they were.
        context().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals("$1999.50", widgetText(small, R.id.txtWtiValue));
        assertEquals(cache("1999.5", "25.5"), api.getJsonCache(context(), api.Metals));
    }

    @Test
    public void aTapOpensTheOverviewOrRefreshesAfterTheSetting() throws Exception {
        int medium = place(1);
        waitFor(() -> widgetText(medium, R.id.txtWtiValue).equals("$2650.40"));
        // With the default setting, a tap opens MainActivity and asks for the overview.
        shadowOf(widgets()).getViewFor(medium).findViewById(R.id.oilWidget).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("goOverview", false));

        // WidgetClick 1 turns a tap into a refresh, and the broadcast redraws the widget with that
        // action.
        settings().edit().putInt("WidgetClick", 1).commit();
        context().sendBroadcast(new Intent("GET_FINANCE_DATA"));
        // idle() lets the redraw finish, so that FLAG_NO_CREATE can find the ACTION_SYNC broadcast
        // the widget set up instead of making a new one.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Android 12 and later refuse a PendingIntent that doesn't say whether it is mutable.
        assertNotNull(PendingIntent.getBroadcast(context(), 0, new Intent(context(), WidgetMedium.class).setAction(WidgetBase.ACTION_SYNC),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE));
        editData("commodities.csv", ";2650.40;", ";2700.00;");
        // The tap now fetches the new price and starts no activity.
        shadowOf(widgets()).getViewFor(medium).findViewById(R.id.oilWidget).performClick();
        waitFor(() -> widgetText(medium, R.id.txtWtiValue).equals("$2700.00"));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theAlarmStopsOnlyWhenNoWidgetOfAnySizeIsLeft() throws Exception {
        // With no widget placed, disabling any size stops the alarm.
        new WidgetAlarm(context()).startAlarm(1000);
        new WidgetLarge().onReceive(context(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(0, shadowOf(alarms()).getScheduledAlarms().size());

        // While a large widget is placed, disabling the small size leaves the alarm running.
        place(3);
        new WidgetSmall().onReceive(context(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
    }

    @Test
    public void aBadCacheDrawsNothingAndAResultWithoutSilverLeavesTheWidgetAsItWas() throws Exception {
        service.stop();
        // An "Error:" cache draws no price and keeps the progress bar showing.
        api.saveJsonCache(context(), api.Metals, "Error:");
        int small = place(0);
        context().sendBroadcast(new Intent("GET_FINANCE_DATA"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("", widgetText(small, R.id.txtWtiValue));
        assertEquals(View.VISIBLE, shadowOf(widgets()).getViewFor(small).findViewById(R.id.progressBar).getVisibility());

        // A cache with gold but no silver still draws nothing.
        api.saveJsonCache(context(), api.Metals, "{\"r\":[" + quote("gold", "1999.5") + "]}");
        context().sendBroadcast(new Intent("GET_FINANCE_DATA"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("", widgetText(small, R.id.txtWtiValue));
    }
}
