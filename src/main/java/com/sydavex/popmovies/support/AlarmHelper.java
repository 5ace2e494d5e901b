package com.sydavex.popmovies.support;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Schedules the reminder of a calendar day: a MyReceiver broadcast at 9:00 of that day and the
 * day's flag in the MyPref preferences. CalendarFragment cancels the same alarm by building the
 * same intent (MyReceiver with extras "id" and "data") under the same request code, the yyyyMMdd
 * key as an int, and clears the flag itself.
 */
public class AlarmHelper {

    private static final String MY_PREFERENCES = "MyPref";

    /** Hour of the day at which the reminder fires. */
    private static final int ORA_NOTIFICA = 9;

    /**
     * @param context  any context of the app
     * @param data     the day as yyyy-MM-dd, passed on to MyReceiver as "data"
     * @param stringId the day as yyyyMMdd: the "id" extra, the request code and the MyPref key
     * The two flags are kept in the signature as CalendarFragment passes them (false, false);
     * nothing gives them a meaning, so they are not read. A reminder set on the day itself after
     * 9:00 has a time in the past, so AlarmManager fires it at once.
     */
    public static void setAlarm(Context context, String data, String stringId, boolean flag1, boolean flag2) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(formatter.parse(data));
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }
        cal.set(Calendar.HOUR_OF_DAY, ORA_NOTIFICA);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long time = cal.getTimeInMillis();

        int id = Integer.parseInt(stringId);
        Intent myIntent = new Intent(context, MyReceiver.class);
        myIntent.putExtra("id", stringId);
        myIntent.putExtra("data", data);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, myIntent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);

        // The flag tells CalendarFragment that the day has a reminder (its colour, and a long
        // press cancels instead of setting); MyReceiver clears it when the reminder fires.
        SharedPreferences.Editor editor = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putBoolean(stringId, true);
        editor.commit();
    }
}
