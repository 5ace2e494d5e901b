package com.sydavex.popmovies.support;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.sydavex.popmovies.R;
import com.sydavex.popmovies.app.MyActivity;
import com.sydavex.popmovies.database.DatabaseHelper;

/**
 * Receives the reminder alarm that AlarmHelper schedules for a day ("data" yyyy-MM-dd, "id"
 * yyyyMMdd). It posts a notification naming the saved films of that date, under the id yyyyMMdd
 * as an int, which opens MyActivity, and then clears the day's reminder flag in MyPref.
 */
public class MyReceiver extends BroadcastReceiver {

    private static final String MY_PREFERENCES = "MyPref";

    @Override
    public void onReceive(Context context, Intent intent) {
        String data = intent.getStringExtra("data");
        String stringId = intent.getStringExtra("id");
        int id = Integer.parseInt(stringId);

        // The films of the day, in the order the film_order preference sets; column 4 is nome.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String order = pref.getString("film_order", "0");
        Cursor c = DatabaseHelper.getDatabaseHelper(context).getFilmByDate(data, order);
        StringBuilder nomi = new StringBuilder();
        try {
            while (c.moveToNext()) {
                if (nomi.length() > 0) nomi.append(", ");
                nomi.append(c.getString(4));
            }
        } finally {
            c.close();
        }

        // With every film of the day deleted since the reminder was set there is nothing to tell.
        if (nomi.length() > 0) {
            Intent apri = new Intent(context, MyActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, id, apri, 0);
            String testo = context.getString(R.string.notificaTesto, nomi.toString());
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(context.getString(R.string.notificaTitolo))
                    .setContentText(testo)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(testo))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(id, builder.build());
        }

        // The reminder is spent: the day goes back to the calendar colour, as after a cancel.
        SharedPreferences.Editor editor = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putBoolean(stringId, false);
        editor.commit();
    }
}
