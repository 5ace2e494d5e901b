/*
 * Drives the path from a film's cast to an actor's page and back to a film, with the movie API
 * served by TmdbStubServer for the class's lifetime through WithMovieApi. The first test saves
 * film 1008 and opens film 1001 as ExploreFragment would. It then taps drawer row 3 to load the
 * cast, taps a cast member to start ActorActivity from the intent the film page sent, and taps two
 * of that actor's films to compare the intents they produce. The second test starts ActorActivity
 * directly for a person with no photo and checks the empty details and the biography error text.
 */
package com.sydavex.popmovies.app;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydavex.popmovies.R;
import com.sydavex.popmovies.TestSupport;
import com.sydavex.popmovies.WithMovieApi;
import com.sydavex.popmovies.support.Cast;
import com.sydavex.popmovies.support.Db;
import com.sydavex.popmovies.support.MovieCredits;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cast of a film (MyActivity2, drawer row 3), an actor's page, a film from it. */
@RunWith(RobolectricTestRunner.class)
public class ActorActivityTest extends WithMovieApi {

    @Before
    public void setUp() throws Exception {
        // Must run before any activity is built: it drops the static database helper, so a film
        // saved by one test never appears in another.
        TestSupport.prepare();
    }

    @Test
    public void castThenActorThenFilm() throws Exception {
        // 1008 is saved as the detail page saves it; the actor's list must send it from the database
        TestSupport.saveShownFilm("1008", "Mezzanotte a Trastevere", "2014-12-05", "Comedy", "trama", "", "6.4", "99 min",
                "4000000", "7700000", "Lanterna Film", "Italy");
        // film 1001 as ExploreFragment starts it
        final MyActivity2 filmPage = Robolectric.buildActivity(MyActivity2.class,
                TestSupport.explored(1001, "La Nave di Carta", "2014-03-21")).setup().get();
        // The tap goes through this class's tap helper, which passes the row's own view and id as
        // a real tap would.
        tap((ListView) filmPage.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView(), 3);
        // The cast arrives asynchronously, and the list view may not exist until its fragment is
        // attached, hence the null check before the count.
        TestSupport.waitFor(() -> {
            ListView list = (ListView) filmPage.findViewById(R.id.listView);
            return list != null && list.getCount() > 0;
        });

        // the two directors, then the cast in the API's order
        ListView cast = (ListView) filmPage.findViewById(R.id.listView);
        int[] ids = new int[cast.getCount()];
        // Casting every row to Cast makes the next assertion also prove that the list holds only
        // Cast rows.
        for (int i = 0; i < ids.length; i++) ids[i] = ((Cast) cast.getItemAtPosition(i)).getId();
        // Indices 0 and 1 are the directors 2101 and 2102, and index 2 is the first cast member,
        // 2001, which the tap below opens.
        assertEquals("[2101, 2102, 2001, 2002, 2012, 2015]", Arrays.toString(ids));
        // A director's character field holds the director label, not a role.
        assertEquals(filmPage.getString(R.string.director), ((Cast) cast.getItemAtPosition(1)).getCharacter());
        assertEquals("Anna Ferri", ((Cast) cast.getItemAtPosition(2)).getCharacter());

        // Tapping row 2 (id 2001) makes the film page start ActorActivity, and building it from
        // that very intent gives it exactly CastFragment's extras.
        tap(cast, 2);
        final ActorActivity actor = Robolectric.buildActivity(ActorActivity.class,
                shadowOf(filmPage).getNextStartedActivity()).setup().get();
        final TwoWayView films = (TwoWayView) actor.findViewById(R.id.lvItems);
        // The adapter is set only once the actor's films have arrived, so the detail texts checked
        // below are in place by then.
        TestSupport.waitFor(() -> films.getAdapter() != null);
        assertEquals("Marta Valdieri", ((TextView) actor.findViewById(R.id.nomeAttore)).getText().toString());
        assertEquals("1978-06-14", ((TextView) actor.findViewById(R.id.data)).getText().toString());
        assertEquals("Bologna, Emilia-Romagna, Italia", ((TextView) actor.findViewById(R.id.luogo)).getText().toString());
        assertTrue(((TextView) actor.findViewById(R.id.biografia)).getText().toString().startsWith("Marta Valdieri è"));
        // Once the data is in, the activity's dialog must no longer show.
        assertFalse(actor.dialog.isShowing());
        // newest first
        String[] codici = new String[films.getCount()];
        for (int i = 0; i < codici.length; i++) codici[i] = ((MovieCredits) films.getItemAtPosition(i)).getId();
        // Index 0 is 1047, which is not saved, and index 4 is 1008, which setUp saved; the two
        // taps below use these positions.
        assertEquals("[1047, 1043, 1035, 1022, 1008, 1001, 1017, 1015]", Arrays.toString(codici));

        // a film not saved goes with the list's fields, a saved one with its Db
        tap(films, 0);
        // Each getNextStartedActivity call takes the next intent in the queue, so this one belongs
        // to the tap just made.
        Intent next = shadowOf(actor).getNextStartedActivity();
        assertEquals("no", next.getStringExtra(".db"));
        assertEquals(1047, next.getIntExtra(".idFilm", -1));
        tap(films, 4);
        next = shadowOf(actor).getNextStartedActivity();
        // 1008 is in the database, so the intent carries "si" and the serialized Db rather than
        // the list's fields.
        assertEquals("si", next.getStringExtra(".db"));
        assertEquals("1008", ((Db) next.getSerializableExtra(".dbObject")).getCodice());
        // The page built from that intent shows the saved title, which proves it reads the Db it
        // was given.
        MyActivity2 saved = Robolectric.buildActivity(MyActivity2.class, next).setup().get();
        assertEquals("Mezzanotte a Trastevere", ((TextView) saved.findViewById(R.id.titolo)).getText().toString());
    }

    @Test
    public void personWithoutDetails() throws Exception {
        // as CastFragment builds it for 2024 (film 1002), whose photo path is the API's null
        final ActorActivity actor = Robolectric.buildActivity(ActorActivity.class,
                TestSupport.actor("Ettore Vallisneri", "null", 2024)).setup().get();
        // This person's photo extra is the text "null", as CastFragment passes it when the API
        // gives no path.
        final TwoWayView films = (TwoWayView) actor.findViewById(R.id.lvItems);
        TestSupport.waitFor(() -> films.getAdapter() != null);
        // With no details, the date and place stay empty strings rather than showing a
        // placeholder.
        assertEquals("", ((TextView) actor.findViewById(R.id.data)).getText().toString());
        assertEquals("", ((TextView) actor.findViewById(R.id.luogo)).getText().toString());
        assertEquals(actor.getString(R.string.biography_error), ((TextView) actor.findViewById(R.id.biografia)).getText().toString());
        // The film list still loads its 4 entries although the person's details are missing.
        assertEquals(4, films.getCount());
    }

    /**
     * Passes the child view at the on-screen index (position minus the first visible position), so
     * the view matches the tapped row; for a row that is not laid out, getChildAt gives null.
     */
    private static void tap(AdapterView<?> list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
    }
}
