/*
 * Schedules and cancels a repeating broadcast of the app widget update action through
 * AlarmManager. Both methods build an identical intent with request code 0, so the PendingIntent
 * from stopAlarm matches the one startAlarm registered and cancel removes it; SaveSettings calls
 * stopAlarm before startAlarm.
 */
package no.syrolin.goldwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class WidgetAlarm {

	private final int ALARM_ID = 0;
	private Context mContext;

	public WidgetAlarm(Context context) {
		mContext = context;
	}

	public void stopAlarm() {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, util.immutable(PendingIntent.FLAG_CANCEL_CURRENT));

		// Get the AlarmManager service
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
	}

	public void startAlarm(int interval) {
		// Set the alarm here.

		Calendar cal = Calendar.getInstance();
		// First run one interval from now
		cal.add(Calendar.MILLISECOND, interval);

		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, util.immutable(PendingIntent.FLAG_CANCEL_CURRENT));

		// Get the AlarmManager service
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake the device, so a due alarm is delivered at the next wake; the first
		// run is one interval from now, then every interval milliseconds.
		am.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), interval, pendingIntent);
	}

}
