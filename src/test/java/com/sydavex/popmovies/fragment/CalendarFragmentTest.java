/*
 * Checks the calendar at MyActivity's drawer position 3, which colours days that have films, lists
 * a day's films on a tap and toggles a reminder on a long press. setUp saves two films on
 * 2030-06-12, one on 2030-06-20 and one on the past day 2001-03-04. open() must run after any
 * MyPref flag is preset, because the calendar reads the flags when it is built. The tap helper
 * calls Caldroid's listener directly and returns the latest toast. flag reads the MyPref reminder
 * flag for a day, and alarms lists what the shadow AlarmManager holds.
 */
package com.sydavex.popmovies.fragment;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ListView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CalendarHelper;
import com.sydavex.popmovies.R;
import com.sydavex.popmovies.TestSupport;
import com.sydavex.popmovies.app.MyActivity;
import com.sydavex.popmovies.support.Db;
import com.sydavex.popmovies.support.MyReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The calendar (MyActivity's drawer position 3), its reminders and their notification. */
@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Parses the yyyy-MM-dd days the tests use and formats alarm trigger times back into the same
     * form for comparison.
     */
    private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Both fields are set only by open(); they are null before it runs.
     */
    private MyActivity main;
    private CaldroidFragment calendar;

    @Before
    public void setUp() throws Exception {
        TestSupport.prepare();
        TestSupport.tourSeen();
        // Two films share 2030-06-12, so that day's dialog and notification list both of them.
        TestSupport.saveBareFilm("1001", "Alba", "2030-06-12", "100 min", "null", 1);
        TestSupport.saveBareFilm("1002", "Brina", "2030-06-12", "100 min", "null", 1);
        TestSupport.saveBareFilm("1003", "Cometa", "2030-06-20", "100 min", "null", 1);
        // A past day that has a film, used to get the long-press toast for days already gone.
        TestSupport.saveBareFilm("1004", "Duna", "2001-03-04", "100 min", "null", 1);
    }

    private void open() {
        // Drawer row 3 opens the calendar, which is then found as a child at R.id.calendar1 in the
        // activity's fragment manager.
        main = Robolectric.buildActivity(MyActivity.class).setup().get();
        TestSupport.tapDrawerRow(main, 3);
        calendar = (CaldroidFragment) main.getSupportFragmentManager().findFragmentById(R.id.calendar1);
    }

    private boolean coloured(String day, int colore) throws Exception {
        // True when the day's background in Caldroid's map is a ColorDrawable of the given colour
        // resource.
        return app.getResources().getColor(colore) == ((ColorDrawable) calendar.getBackgroundForDateTimeMap()
                .get(CalendarHelper.convertDateToDateTime(formatter.parse(day)))).getColor();
    }

    /** Caldroid's call on a tap or long press on the day; the toast after it. */
    private String tap(String day, boolean lungo) throws Exception {
        Date date = formatter.parse(day);
        // The listener is called just as Caldroid calls it, without touching the grid.
        if (lungo) calendar.getCaldroidListener().onLongClickDate(date, calendar.getView());
        else calendar.getCaldroidListener().onSelectDate(date, calendar.getView());
        // Idling the main looper lets the posted dialog or toast appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // If this tap shows no toast, ShadowToast returns an earlier one's text, or null when
        // there has been none.
        return ShadowToast.getTextOfLatestToast();
    }

    private boolean flag(String id) {
        // Reminder flags are keyed by the day as yyyyMMdd, for example "20300612"; a missing key
        // reads as false.
        return app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getBoolean(id, false);
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void daysWithFilmsColouredAndTapListsTheDaysFilms() throws Exception {
        // With a preset reminder, 20 June is lightblue, while 12 June, which has films but no
        // reminder, is blue.
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putBoolean("20300620", true).commit();
        open();
        assertTrue(coloured("2030-06-12", R.color.blue));
        assertTrue(coloured("2030-06-20", R.color.lightblue));

        tap("2030-06-12", false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog title gives the day as dd/MM/yyyy.
        assertEquals("12/06/2030", shadowOf(dialog).getTitle());
        ListView list = (ListView) dialog.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Alba", ((Db) list.getAdapter().getItem(0)).getNome());
        assertEquals("Brina", ((Db) list.getAdapter().getItem(1)).getNome());

        // A day with no films opens no list and only shows the calendarFilmNotPres toast.
        assertEquals(app.getString(R.string.calendarFilmNotPres), tap("2030-06-13", false));
    }

    @Test
    public void longPressGivesItsToastsSetsOrCancelsReminderAndAlarmNotifies() throws Exception {
        open();
        // A long press on a day without films, or on a past day, gives its own toast and schedules
        // no alarm.
        assertEquals(app.getString(R.string.calendarNotifInutile), tap("2030-06-13", true));
        assertEquals(app.getString(R.string.calendarNotifGiornoInut), tap("2001-03-04", true));
        assertTrue(alarms().isEmpty());

        // The first long press on a future day with films sets its flag, schedules one alarm on
        // that day and turns the day lightblue.
        assertEquals(app.getString(R.string.calendarNotifAgg), tap("2030-06-12", true));
        assertTrue(flag("20300612"));
        assertEquals("2030-06-12", formatter.format(new Date(alarms().get(0).getTriggerAtMs())));
        assertTrue(coloured("2030-06-12", R.color.lightblue));

        // A second long press toggles the reminder off, clearing the flag and cancelling the
        // alarm.
        assertEquals(app.getString(R.string.calendarNotifRim), tap("2030-06-12", true));
        assertFalse(flag("20300612"));
        assertTrue(alarms().isEmpty());

        // Set again; the alarm fires.
        tap("2030-06-12", true);
        // The receiver gets the intent saved in the alarm's PendingIntent, as it would when the
        // alarm goes off.
        new MyReceiver().onReceive(app, shadowOf(alarms().get(0).operation).getSavedIntent());
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // The notification names the day's films in order, and firing clears the day's flag.
        assertEquals("Film di oggi: Alba, Brina", shadowOf(posted).getContentText().toString());
        assertFalse(flag("20300612"));
    }
}
