/*
 * Reaches SettingsActivity through ActorActivity's menu, reads its PreferenceFragment, and drives
 * list preferences through their rows and dialogs as a user would. One test checks the default
 * values and that every colour value names a colour resource. The other saves two films, changes
 * the film order and the calendar colour while MyActivity is paused, and then checks MyActivity's
 * list and the Caldroid calendar after it resumes.
 */
package com.sydavex.popmovies.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.roomorama.caldroid.CaldroidFragment;
import com.sydavex.popmovies.R;
import com.sydavex.popmovies.TestSupport;
import com.sydavex.popmovies.WithMovieApi;
import com.sydavex.popmovies.support.Db;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen (from the actor page's menu), its defaults, and two screens obeying it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends WithMovieApi {

    @Before
    public void setUp() throws Exception {
        TestSupport.prepare();
        // Set so that MyActivity, built in the second test, opens without its first-run tour.
        TestSupport.tourSeen();
    }

    /** The actor page's settings action, as the user reaches the settings. */
    private static PreferenceFragment openSettings() {
        // The actor page is built from the intent given by TestSupport.actor. Only its menu is
        // used here.
        ActorActivity page = Robolectric.buildActivity(ActorActivity.class,
                TestSupport.actor("Marta Valdieri", "/profile-2001.png", 2001)).setup().get();
        shadowOf(page).clickMenuItem(R.id.action_pref);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // The settings screen hosts its preferences in a PreferenceFragment inside R.id.container.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.container);
    }

    /** A tap on the preference's row, then on the entry with that value in its dialog. */
    private static void choose(PreferenceFragment fragment, String key, String value) {
        ListView rows = (ListView) fragment.getView().findViewById(android.R.id.list);
        ListPreference preference = (ListPreference) fragment.findPreference(key);
        for (int i = 0; i < rows.getCount(); i++) {
            // Rows are compared with the preference by identity, so the tap hits the preference's
            // own row wherever it sits in the list.
            if (rows.getItemAtPosition(i) == preference) {
                rows.performItemClick(null, i, 0);
            }
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // findIndexOfValue maps the value to its position among the dialog's entries, and gives -1
        // for a value not listed.
        dialog.getListView().performItemClick(null, preference.findIndexOfValue(value), 0);
        // The item's click closes the dialog on a phone; here it has to be closed by hand. The
        // preference stores the value when the dismissal reaches it.
        dialog.dismiss();
        // Idling runs the work posted by the dismissal before the next choice or check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsHoldTheDefaultsTheCodeReads() {
        PreferenceFragment settings = openSettings();
        assertTrue(((CheckBoxPreference) settings.findPreference("pref_ad")).isChecked());
        assertEquals("0", ((ListPreference) settings.findPreference("film_order")).getValue());
        assertFalse(((CheckBoxPreference) settings.findPreference("pref_removeFilmList")).isChecked());
        assertEquals("blue", ((ListPreference) settings.findPreference("coloreCalendar")).getValue());
        assertEquals("lightblue", ((ListPreference) settings.findPreference("coloreNotifiche")).getValue());
        // The calendar turns each colour value into a colour resource by name.
        for (String key : new String[]{"coloreCalendar", "coloreNotifiche"}) {
            for (CharSequence colour : ((ListPreference) settings.findPreference(key)).getEntryValues()) {
                // getIdentifier returns 0 for a name with no colour resource, so every entry value
                // must be spelled exactly as a resource name.
                assertNotEquals(colour.toString(), 0, settings.getResources().getIdentifier(colour.toString(), "color",
                        settings.getActivity().getPackageName()));
            }
        }
    }

    @Test
    public void changedOrderAndCalendarColourTakeEffect() {
        // The two films differ in both name and date. Order "0" lists Alfa first, and order "1"
        // lists Beta first.
        for (String[] film : new String[][]{{"1", "Alfa", "2015-05-01"}, {"2", "Beta", "2010-05-01"}}) {
            TestSupport.saveBareFilm(film[0], film[1], film[2], "100 min", "null", 1);
        }
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
        MyActivity main = controller.get();
        ListView list = (ListView) main.findViewById(R.id.listView);
        assertEquals(Arrays.asList("Alfa", "Beta"), TestSupport.rows(list, Db.class, Db::getNome));

        // The activity is paused while the settings change, so resume() has to pick up the new
        // values.
        controller.pause();
        PreferenceFragment settings = openSettings();
        choose(settings, "film_order", "1");
        choose(settings, "coloreCalendar", "red");
        // After resume and idle, the list must show the new order without the activity being
        // rebuilt.
        controller.resume();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(Arrays.asList("Beta", "Alfa"), TestSupport.rows(list, Db.class, Db::getNome));

        // Drawer row 3 opens the calendar fragment, found in R.id.calendar1.
        TestSupport.tapDrawerRow(main, 3);
        CaldroidFragment calendar = (CaldroidFragment) main.getSupportFragmentManager().findFragmentById(R.id.calendar1);
        Collection<Drawable> days = calendar.getBackgroundForDateTimeMap().values();
        // There is one coloured day for each of the two release dates, and each must carry the red
        // chosen above.
        assertEquals(2, days.size());
        for (Drawable day : days) {
            assertEquals(main.getResources().getColor(R.color.red), ((ColorDrawable) day).getColor());
        }
    }
}
