package com.sydavex.popmovies.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.roomorama.caldroid.CaldroidFragment;
import com.sydavex.popmovies.R;
import com.sydavex.popmovies.TestSupport;
import com.sydavex.popmovies.database.DatabaseHelper;
import com.sydavex.popmovies.stub.TmdbStubServer;
import com.sydavex.popmovies.support.Db;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: the settings screen (from the actor page's menu), its defaults, and two screens obeying it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @BeforeClass
    public static void startServer() {
        TmdbStubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        TmdbStubServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.prepare();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("DemoMain", true).commit();
    }

    /** The actor page's settings action, as the user reaches the settings. */
    private static PreferenceFragment openSettings() {
        Intent actor = new Intent(RuntimeEnvironment.getApplication(), ActorActivity.class);
        actor.putExtra(".nome", "Marta Valdieri");
        actor.putExtra(".immagineAttore", "/profile-2001.png");
        actor.putExtra(".idAttore", 2001);
        ActorActivity page = Robolectric.buildActivity(ActorActivity.class, actor).setup().get();
        shadowOf(page).clickMenuItem(R.id.action_pref);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.container);
    }

    /** A tap on the preference's row, then on the entry with that value in its dialog. */
    private static void choose(PreferenceFragment fragment, String key, String value) {
        ListView rows = (ListView) fragment.getView().findViewById(android.R.id.list);
        ListPreference preference = (ListPreference) fragment.findPreference(key);
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItemAtPosition(i) == preference) {
                rows.performItemClick(null, i, 0);
            }
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, preference.findIndexOfValue(value), 0);
        // The item's click closes the dialog on a phone; here it has to be closed by hand. The
        // preference stores the value when the dismissal reaches it.
        dialog.dismiss();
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
                assertNotEquals(colour.toString(), 0, settings.getResources().getIdentifier(colour.toString(), "color",
                        settings.getActivity().getPackageName()));
            }
        }
    }

    @Test
    public void changedOrderAndCalendarColourTakeEffect() {
        for (String[] film : new String[][]{{"1", "Alfa", "2015-05-01"}, {"2", "Beta", "2010-05-01"}}) {
            DatabaseHelper.getDatabaseHelper(RuntimeEnvironment.getApplication()).insertFilm(film[0], "", "", film[1],
                    film[2], "", "", "", "7", "100 min", "", "", "", "", "", "null", new ArrayList<>(Arrays.asList(1)));
        }
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
        MyActivity main = controller.get();
        ListView list = (ListView) main.findViewById(R.id.listView);
        assertEquals(Arrays.asList("Alfa", "Beta"), names(list));

        controller.pause();
        PreferenceFragment settings = openSettings();
        choose(settings, "film_order", "1");
        choose(settings, "coloreCalendar", "red");
        controller.resume();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(Arrays.asList("Beta", "Alfa"), names(list));

        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        drawer.performItemClick(null, 3, 0);
        shadowOf(main.getMainLooper()).idle();
        CaldroidFragment calendar = (CaldroidFragment) main.getSupportFragmentManager().findFragmentById(R.id.calendar1);
        Collection<Drawable> days = calendar.getBackgroundForDateTimeMap().values();
        assertEquals(2, days.size());
        for (Drawable day : days) {
            assertEquals(main.getResources().getColor(R.color.red), ((ColorDrawable) day).getColor());
        }
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Db) {
                names.add(((Db) list.getItemAtPosition(i)).getNome());
            }
        }
        return names;
    }
}
