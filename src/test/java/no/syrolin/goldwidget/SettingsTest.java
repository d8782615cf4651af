/*
 * Stores settings, opens the settings screen from MainActivity's menu and checks that each control
 * shows them. It then changes the controls and leaves for Metals, which saves them, reschedules
 * the widget alarm and redraws placed widgets. A WidgetLarge placed first shows how the time
 * format and background colour reach a widget. Separate cases check the opacity bar against stored
 * values out of range, and the rate dialog's two buttons.
 */
package no.syrolin.goldwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The settings screen and the rate dialog, from MainActivity's menu.
 */
public class SettingsTest extends AppTest {

    @Test
    public void settingsShowTheSavedValuesAndLeavingSavesThemRestartsTheAlarmAndRedrawsTheWidgets() throws Exception {
        // hourFormat 1 is the 12-hour clock, so the widget's time first ends in AM or PM.
        settings().edit().putInt("Interval", 3600000).putInt("WidgetClick", 1).putInt("hourFormat", 1)
                .putInt("DefaultColorPos", 2).putInt("DefaultOpacity", 200).commit();
        int large = place(WidgetLarge.class, R.layout.widget_large);
        waitFor(() -> widgetText(large, R.id.txtMediumLastUpdate).endsWith("M"));

        MainActivity activity = startApp();
        menu(activity, R.id.menuSettings);
        Spinner interval = activity.findViewById(R.id.spUpdateInt);
        Spinner timeFormat = activity.findViewById(R.id.spTimeFormat);
        // 3600000 ms is position 2 of the interval spinner.
        assertEquals(2, interval.getSelectedItemPosition());
        assertEquals(1, ((Spinner) activity.findViewById(R.id.spWidgetClick)).getSelectedItemPosition());
        assertEquals(1, timeFormat.getSelectedItemPosition());
        assertEquals(200, ((SeekBar) activity.findViewById(R.id.settingsOpseekBar)).getProgress());
        assertEquals(Color.parseColor("#808080"), ((ColorDrawable) activity.findViewById(R.id.settingsRelRed).getBackground()).getColor());

        // Position 3 stores 7200000 ms, and the blue button stores colour position 0 together with
        // its colour.
        interval.setSelection(3);
        timeFormat.setSelection(0);
        activity.findViewById(R.id.settingsBtnBlue).performClick();
        ((SeekBar) activity.findViewById(R.id.settingsOpseekBar)).setProgress(255);
        // Leaving the screen through the menu saves the changes.
        menu(activity, R.id.menuMetals);

        assertEquals(7200000, settings().getInt("Interval", 0));
        assertEquals(1, settings().getInt("WidgetClick", 0));
        assertEquals(0, settings().getInt("hourFormat", 1));
        assertEquals(0, settings().getInt("DefaultColorPos", 4));
        assertEquals(Color.parseColor("#0026FF"), settings().getInt("DefaultColor", 0));
        assertEquals(255, settings().getInt("DefaultOpacity", 0));
        // Exactly one alarm remains, at the new interval.
        assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
        assertEquals(7200000, shadowOf(alarms()).getScheduledAlarms().get(0).interval);
        // hourFormat 0 gives a 24-hour time with no AM or PM, and the widget takes the new colour.
        waitFor(() -> widgetText(large, R.id.txtMediumLastUpdate).matches("\\d{2}:\\d{2}:\\d{2}"));
        assertEquals(Color.parseColor("#0026FF"), widgetBackground(large));

        // Interval position 0 stores -1, and then no alarm is left.
        menu(activity, R.id.menuSettings);
        ((Spinner) activity.findViewById(R.id.spUpdateInt)).setSelection(0);
        menu(activity, R.id.menuMetals);
        assertEquals(-1, settings().getInt("Interval", 0));
        assertEquals(0, shadowOf(alarms()).getScheduledAlarms().size());
    }

    @Test
    public void aStoredOpacityOutsideTheAlphaRangeIsShownAs68() {
        // 256 and -1 lie just outside the 0 to 255 alpha range, and either is shown as 68.
        for (int stored : new int[]{256, -1}) {
            settings().edit().putInt("DefaultOpacity", stored).commit();
            MainActivity activity = startApp();
            menu(activity, R.id.menuSettings);
            assertEquals(68, ((SeekBar) activity.findViewById(R.id.settingsOpseekBar)).getProgress());
        }
    }

    @Test
    public void theRateDialogOpensTheStorePageOrCloses() {
        MainActivity activity = startApp();
        menu(activity, R.id.menuRate);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Rate the app", shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.RateFragmentMessage), shadowOf(dialog).getMessage().toString());
        assertEquals(R.drawable.ic_star_border_black_24dp, shadowOf(dialog).getIconId());
        // The positive button opens the app's store page with ACTION_VIEW and closes the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle() runs the queued click handling before the started activity is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=no.syrolin.goldwidget", store.getDataString());
        assertFalse(dialog.isShowing());

        menu(activity, R.id.menuRate);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button only closes the dialog, and no activity is started.
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(again.isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
