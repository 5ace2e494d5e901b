/*
 * Checks MyActivity's main list of saved films: their order and dates, filtering by lists, and the
 * drawer's search. setUp sets film_order to "1", saves four films into lists 1 and 2 (one with an
 * empty date), builds the activity and idles. Choosing lists or searching puts a new MainFragment
 * into the container, so shown() looks it up afresh each time. chooseLists opens the dialog
 * through the options menu, taps rows and presses OK. shownFilms keeps only the Db items, leaving
 * out a search's header row.
 */
package com.sydavex.popmovies.fragment;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydavex.popmovies.R;
import com.sydavex.popmovies.TestSupport;
import com.sydavex.popmovies.app.MyActivity;
import com.sydavex.popmovies.support.Db;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main list of MyActivity: the lists dialog and the drawer's search. The
 * films' images point at the image host, which is not started: their loading just fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class MainFragmentTest {

    private MyActivity activity;

    /** Four saved films in the two default lists (1 Visti, 2 Da vedere), then MyActivity. */
    @Before
    public void setUp() throws Exception {
        TestSupport.prepare();
        TestSupport.tourSeen();
        // film_order "1" gives the order that the first test expects; commit makes it take effect
        // before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("film_order", "1").commit();
        TestSupport.saveFilm("1001", "La Nave di Carta", "2014-03-02", 1, 2);
        TestSupport.saveFilm("1037", "Notte di Vetro", "2015-06-12", 1);
        // An empty release date, whose row shows an empty date text.
        TestSupport.saveFilm("1008", "Mezzanotte a Trastevere", "", 2);
        TestSupport.saveFilm("1013", "Alba", "2016-01-05", 1, 2);
        activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        // idleFor runs main-looper work delayed by up to 500 ms, not only the work that is already
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private MainFragment shown() {
        // Looked up on every call, because the fragment in the container is replaced after a
        // choice or a search.
        return (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private ListView listView() {
        return (ListView) shown().getView().findViewById(R.id.listView);
    }

    /** The names of the films the main list shows (a search's header row is not one). */
    private List<String> shownFilms() {
        ListAdapter adapter = listView().getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Db) {
                names.add(((Db) adapter.getItem(i)).getNome());
            }
        }
        return names;
    }

    /** Opens the lists dialog, taps the given rows, and presses OK. */
    private AlertDialog chooseLists(int... rows) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_liste));
        // The dialog is taken right after the menu action, and idling lets its list view lay out
        // before rows are tapped.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        idle();
        for (int row : rows) {
            // Each tap toggles the row, so a row that is already ticked becomes unticked.
            shadowOf(dialog.getListView()).performItemClick(row);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    @Test
    public void chosenListsShowTheFilmsInEveryListInTheChosenOrder() {
        assertEquals(Arrays.asList("Notte di Vetro", "Mezzanotte a Trastevere", "La Nave di Carta", "Alba"), shownFilms());
        // Rows are built through the adapter: "2015-06-12" becomes "12 Giugno 2015", and the empty
        // date stays empty.
        View row = listView().getAdapter().getView(0, null, listView());
        assertEquals("12 Giugno 2015", ((TextView) row.findViewById(R.id.annoFilm)).getText().toString());
        row = listView().getAdapter().getView(1, null, listView());
        assertEquals("", ((TextView) row.findViewById(R.id.annoFilm)).getText().toString());

        MainFragment before = shown();
        // Ticking both lists keeps only the films in both lists 1 and 2, La Nave di Carta and
        // Alba, shown by a new fragment.
        AlertDialog dialog = chooseLists(0, 1);
        assertEquals("Da vedere", dialog.getListView().getItemAtPosition(1).toString());
        assertTrue(shown() != before);
        assertEquals(Arrays.asList("La Nave di Carta", "Alba"), shownFilms());
        SharedPreferences myPref = activity.getSharedPreferences("MyPref", 0);
        // The choice is stored as list_size plus one list_i boolean per row.
        assertEquals(2, myPref.getInt("list_size", 0));
        assertTrue(myPref.getBoolean("list_0", false) && myPref.getBoolean("list_1", false));

        // The saved choice is ticked when the dialog opens again; unticking a list widens the list.
        dialog = chooseLists(1);
        assertTrue(dialog.getListView().isItemChecked(0));
        assertFalse(dialog.getListView().isItemChecked(1));
        assertEquals(Arrays.asList("Notte di Vetro", "La Nave di Carta", "Alba"), shownFilms());
        assertFalse(myPref.getBoolean("list_1", true));
    }

    @Test
    public void drawerSearchListsMatchingFilmsAndCancelBringsTheListBack() {
        EditText field = (EditText) activity.findViewById(R.id.editTextSearch);
        field.setText("notte");
        // The IME search action starts a search, which passes the text as the "query" argument and
        // sets the ricerca title.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals("notte", shown().getArguments().getString("query"));
        assertEquals(activity.getString(R.string.ricerca), activity.getSupportActionBar().getTitle());
        // Matching ignores case: "notte" finds both "Mezzanotte a Trastevere" and "Notte di
        // Vetro".
        assertEquals(Arrays.asList("Mezzanotte a Trastevere", "Notte di Vetro"), shownFilms());
        assertEquals("notte", ((TextView) listView().findViewById(R.id.textViewSearch)).getText().toString());
        // The notice of an empty list stays hidden over the results.
        assertFalse(shown().getView().findViewById(R.id.empty_view).isShown());

        // The header's cancel clears the arguments, brings back all four films, empties the field
        // and restores the section title.
        listView().findViewById(R.id.imageCancel).performClick();
        idle();
        assertNull(shown().getArguments());
        assertEquals(4, shownFilms().size());
        assertEquals("", field.getText().toString());
        assertEquals(activity.getString(R.string.title_section1), activity.getSupportActionBar().getTitle());

        // A search that finds nothing: only the header with the searched text.
        field.setText("xyzzy");
        // The search icon starts the same search as the IME action.
        activity.findViewById(R.id.imageSearch).performClick();
        idle();
        assertEquals(0, shownFilms().size());
        assertEquals("xyzzy", ((TextView) listView().findViewById(R.id.textViewSearch)).getText().toString());
    }
}
