/*
 * Checks MyActivity2's film page. A film is opened either from MyActivity's main list, when it is
 * saved, or from an explore intent, when it is not and its details load asynchronously and are
 * awaited with TestSupport.waitFor. The helpers open, tick and ok drive the lists dialog and the
 * delete confirmation. savedListCount cycles MyActivity so that it reloads its list. The tests
 * check the shown fields, the visibility of the delete button and of MyActivity2's static item,
 * and the database rows after saving into lists, changing them and deleting.
 */
package com.sydavex.popmovies.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydavex.popmovies.R;
import com.sydavex.popmovies.TestSupport;
import com.sydavex.popmovies.WithMovieApi;
import com.sydavex.popmovies.app.MyActivity;
import com.sydavex.popmovies.app.MyActivity2;
import com.sydavex.popmovies.database.DatabaseHelper;
import com.sydavex.popmovies.database.FilmListTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The film's detail page and saving it into lists, changing them, deleting it. */
@RunWith(RobolectricTestRunner.class)
public class ListViewItemFragmentTest extends WithMovieApi {

    /**
     * Ids of the eleven text fields, in the order in which assertShows expects their texts.
     */
    private static final int[] VISTE = {R.id.titolo, R.id.data, R.id.generi, R.id.trama, R.id.tagline, R.id.voti,
            R.id.durata, R.id.budget, R.id.incasso, R.id.caseProduzione, R.id.paesiProduzione};

    @Before
    public void setUp() throws Exception {
        TestSupport.prepare();
        TestSupport.tourSeen();
    }

    /** MyActivity2 opened as ExploreFragment opens it for a film that is not saved. */
    private static MyActivity2 openFromApi(int id, String titolo) {
        // Only the id and title vary; the release date is always "2011-10-07".
        return Robolectric.buildActivity(MyActivity2.class, TestSupport.explored(id, titolo, "2011-10-07")).setup().get();
    }

    private static void assertShows(Activity activity, String... testi) {
        // testi needs at least VISTE.length entries, or the loop fails with
        // ArrayIndexOutOfBoundsException.
        for (int k = 0; k < VISTE.length; k++) {
            assertEquals(testi[k], ((TextView) activity.findViewById(VISTE[k])).getText().toString());
        }
    }

    @Test
    public void savedFilmTappedInMainListShowsItsRow() throws Exception {
        String[] v = {"La Nave di Carta", "2014-03-21", "Drama, Adventure", "Due fratelli e una barca di carta.",
                "Ogni viaggio comincia con una piega.", "7.6", "118 min", "12000000", "38500000",
                "Lanterna Film, Studio Sirocco", "Italy, France"};
        TestSupport.saveShownFilm("1001", v);
        MyActivity main = Robolectric.buildActivity(MyActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.listView);
        // Clicking row 0 makes MyActivity start MyActivity2; the started intent is taken and used
        // to build the page, because Robolectric does not launch it.
        list.performItemClick(null, 0, 0);
        final MyActivity2 page = Robolectric.buildActivity(MyActivity2.class, shadowOf(main).getNextStartedActivity()).setup().get();

        assertShows(page, v);
        // A saved film shows the delete button and the static menu item.
        assertEquals(View.VISIBLE, page.findViewById(R.id.buttonElimina).getVisibility());
        assertTrue(MyActivity2.getItem().isVisible());
        // Poster and backdrop are loaded asynchronously, so the test waits until both drawables
        // are set.
        TestSupport.waitFor(() -> ((ImageView) page.findViewById(R.id.poster)).getDrawable() != null
                && ((ImageView) page.findViewById(R.id.backdrop)).getDrawable() != null);
    }

    @Test
    public void unsavedFilmShowsTheApiDetails() throws Exception {
        final MyActivity2 page = openFromApi(1002, "Il Guardiano del Faro Spento");
        // buttonListe is enabled only once the details have arrived, so waiting for it means the
        // texts are filled in.
        TestSupport.waitFor(() -> page.findViewById(R.id.buttonListe).isEnabled());
        String trama = ((TextView) page.findViewById(R.id.trama)).getText().toString();
        // Only the start of the plot is checked; the same text is passed back so that assertShows
        // checks the other ten fields.
        assertTrue(trama.startsWith("Un ex ufficiale di marina"));
        assertShows(page, "Il Guardiano del Faro Spento", "2011-10-07", "Drama, Mystery", trama,
                "La luce si è spenta. Il mare no.", "6.9", "104 min", "3500000", "6100000", "Terra Rossa Produzioni", "Italy");
        // An unsaved film has no delete button, and the item is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.buttonElimina).getVisibility());
        assertFalse(MyActivity2.getItem().isVisible());
        TestSupport.waitFor(() -> ((ImageView) page.findViewById(R.id.poster)).getDrawable() != null);
    }

    @Test
    public void filmTheApiDoesNotKnowCannotBeSaved() throws Exception {
        final MyActivity2 page = openFromApi(9999, "Sconosciuto");
        // The details for id 9999 never arrive: a connection toast appears and the lists button
        // stays disabled, so the film cannot be saved.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(page.getString(R.string.connection), ShadowToast.getTextOfLatestToast());
        assertFalse(page.findViewById(R.id.buttonListe).isEnabled());
    }

    /** Taps row i of the lists dialog. */
    private static void tick(AlertDialog dialog, int i) {
        ListView rows = dialog.getListView();
        // The row's view, position and id are passed as a real tap passes them; each call toggles
        // that row's tick.
        rows.performItemClick(rows.getChildAt(i), i, rows.getItemIdAtPosition(i));
    }

    private static void ok(AlertDialog dialog) {
        // Idling after the click lets the dialog's handler finish before the database is read.
        ShadowView.clickOn(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog open(MyActivity2 page, int button) {
        ShadowView.clickOn(page.findViewById(button));
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static int savedListCount(ActivityController<MyActivity> main) {
        // The pause-to-resume cycle makes MyActivity reload its list, which is then counted.
        main.pause().stop().restart().start().resume();
        return ((ListView) main.get().findViewById(R.id.listView)).getAdapter().getCount();
    }

    @Test
    public void saveIntoTwoListsChangeToOneAndDelete() throws Exception {
        // MyActivity exists before the film is saved, so savedListCount shows whether its list
        // picks up the change.
        ActivityController<MyActivity> main = Robolectric.buildActivity(MyActivity.class).setup();
        final MyActivity2 page = openFromApi(1002, "Il Guardiano del Faro Spento");
        TestSupport.waitFor(() -> page.findViewById(R.id.buttonListe).isEnabled());
        DatabaseHelper db = DatabaseHelper.getDatabaseHelper(page);

        AlertDialog dialog = open(page, R.id.buttonListe);
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // OK stays disabled until at least one list is ticked: the first tap on row 0 enables it
        // and the second disables it again.
        assertFalse(ok.isEnabled());
        tick(dialog, 0);
        assertTrue(ok.isEnabled());
        tick(dialog, 0);
        assertFalse(ok.isEnabled());
        tick(dialog, 0);
        // The final choice is rows 0 and 1, the lists Visti and Da vedere.
        tick(dialog, 1);
        ok(dialog);
        Cursor c = db.getFilmById("1002");
        assertTrue(c.moveToFirst());
        // Column 2 holds the poster URL at size w342, column 10 the duration, column 15 the chosen
        // list names joined by ", ", and column 16 "null".
        assertEquals("http://image.tmdb.org/t/p/w342/poster-1002.png", c.getString(2));
        assertEquals("104 min", c.getString(10));
        assertEquals("Visti, Da vedere", c.getString(15));
        assertEquals("null", c.getString(16));
        c.close();
        // One link row per chosen list.
        assertEquals(2, db.joinFilmList("1002").getCount());
        assertTrue(MyActivity2.getItem().isVisible());
        assertEquals(1, savedListCount(main));

        // On reopening, the saved lists are already ticked, so OK is enabled at once; unticking
        // row 0 leaves only list 2.
        dialog = open(page, R.id.buttonListe);
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        tick(dialog, 0);
        ok(dialog);
        c = db.joinFilmList("1002");
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getCount());
        assertEquals("2", c.getString(c.getColumnIndex(FilmListTable.IDLISTA)));
        c.close();

        // Confirming the delete removes the film and all of its list links, hides the button and
        // the item, and empties MyActivity's list.
        ok(open(page, R.id.buttonElimina));
        assertEquals(0, db.getFilmById("1002").getCount());
        assertEquals(0, db.joinFilmList("1002").getCount());
        assertEquals(View.GONE, page.findViewById(R.id.buttonElimina).getVisibility());
        assertFalse(MyActivity2.getItem().isVisible());
        assertEquals(0, savedListCount(main));
    }
}
