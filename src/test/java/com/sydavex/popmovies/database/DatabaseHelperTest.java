/*
 * Exercises DatabaseHelper's list, film and link calls on the app's helper, with films saved
 * through TestSupport.saveFilm into numbered lists. Small helpers read one cursor column, or "id
 * name" pairs, and close the cursor, so each result can be compared as a list of strings. The
 * tests cover adding, renaming and deleting lists with their links, the orders of getFilmLista,
 * search by name and by date, and the calls that empty tables.
 */
package com.sydavex.popmovies.database;

import android.database.Cursor;
import android.text.SpannableStringBuilder;

import com.sydavex.popmovies.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The list calls of DatabaseHelper, on the helper the app gets. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        TestSupport.prepare();
        // After prepare(), the database holds only the lists 1 Visti and 2 Da vedere, as the first
        // assertion shows.
        db = DatabaseHelper.getDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    /** The given column of every row, and the cursor closed. */
    private static List<String> column(Cursor c, int column) {
        List<String> values = new ArrayList<String>();
        while (c.moveToNext()) {
            // getString reads every value as text, ids included.
            values.add(c.getString(column));
        }
        c.close();
        return values;
    }

    /** Film names (column 4 of FilmTable.COLUMNS, as MainFragment reads them). */
    private static List<String> names(Cursor c) {
        return column(c, 4);
    }

    /** Rows as "column0 column1", and the cursor closed. */
    private static List<String> pairs(Cursor c) {
        List<String> values = new ArrayList<String>();
        while (c.moveToNext()) {
            values.add(c.getString(0) + " " + c.getString(1));
        }
        c.close();
        return values;
    }

    /** The ids of the lists joinFilmList gives for a film. */
    private List<String> listsOf(String codice) {
        Cursor c = db.joinFilmList(codice);
        // The column is found by the IDLISTA name in the join's result.
        return column(c, c.getColumnIndex(FilmListTable.IDLISTA));
    }

    private static ArrayList<String> of(String... names) {
        return new ArrayList<String>(Arrays.asList(names));
    }

    @Test
    public void listsAreAddedRenamedAndDeletedWithTheirLinks() {
        assertEquals(Arrays.asList("1 Visti", "2 Da vedere"), pairs(db.getList()));
        // addListEdit takes the name as an Editable and addListConCodice takes it as a String.
        // Both use the id given.
        db.addListEdit("3", new SpannableStringBuilder("Preferiti"));
        db.addListConCodice("4", "Horror");
        db.updateListEdit("3", new SpannableStringBuilder("Capolavori"));
        assertEquals(Arrays.asList("1 Visti", "2 Da vedere", "3 Capolavori", "4 Horror"), pairs(db.getList()));

        // The trailing arguments are the ids of the lists the film is linked to.
        TestSupport.saveFilm("1001", "La Nave di Carta", "2014-03-02", 1, 3);
        TestSupport.saveFilm("1037", "Notte di Vetro", "2015-06-12", 3);
        assertEquals(Arrays.asList("1", "3"), listsOf("1001"));
        // The list and its links go; the films stay.
        db.deleteList("3");
        assertEquals(Arrays.asList("1 Visti", "2 Da vedere", "4 Horror"), pairs(db.getList()));
        assertEquals(Arrays.asList("1"), listsOf("1001"));
        // Only the link from 1001 to list 1 remains, because 1037 was linked to list 3 alone.
        assertEquals(Arrays.asList("1001 1"), pairs(db.getFilmList()));
        assertEquals(Arrays.asList("La Nave di Carta", "Notte di Vetro"), names(db.queueAll()));
    }

    @Test
    public void filmListaGivesTheFilmsInEveryListInEachOrder() {
        TestSupport.saveFilm("1001", "La Nave di Carta", "2014-03-02", 1, 2);
        TestSupport.saveFilm("1037", "Notte di Vetro", "2015-06-12", 1);
        TestSupport.saveFilm("1008", "Mezzanotte a Trastevere", "2013-11-20", 2);
        TestSupport.saveFilm("1013", "Alba", "2016-01-05", 1, 2);
        // Saved again into a list: the film, saved already, keeps its links and comes once.
        TestSupport.saveFilm("1013", "Alba", "2016-01-05", 1);
        assertEquals(Arrays.asList("1", "2"), listsOf("1013"));

        ArrayList<String> both = of("Visti", "Da vedere");
        // Only La Nave di Carta and Alba are in both lists, so a film must be in every named list
        // to appear. Here "0" and "3" give A to Z, and "1" and "2" give Z to A.
        assertEquals(Arrays.asList("Alba", "La Nave di Carta"), names(db.getFilmLista(both, "0")));
        assertEquals(Arrays.asList("La Nave di Carta", "Alba"), names(db.getFilmLista(both, "1")));
        assertEquals(Arrays.asList("La Nave di Carta", "Alba"), names(db.getFilmLista(both, "2")));
        assertEquals(Arrays.asList("Alba", "La Nave di Carta"), names(db.getFilmLista(both, "3")));
        assertEquals(Arrays.asList("Alba", "La Nave di Carta", "Notte di Vetro"),
                names(db.getFilmLista(of("Visti"), "0")));
        // No list named: every film.
        assertEquals(Arrays.asList("Notte di Vetro", "Mezzanotte a Trastevere", "La Nave di Carta", "Alba"),
                names(db.getFilmLista(of(), "1")));
        db.addListConCodice("3", "Horror");
        // The empty Horror list in the filter leaves no film, since no film is in every named
        // list.
        assertEquals(0, names(db.getFilmLista(of("Visti", "Horror"), "0")).size());
    }

    @Test
    public void filmsAreFoundByNameDateAndLists() {
        TestSupport.saveFilm("1001", "La Nave di Carta", "2014-03-02", 1, 2);
        TestSupport.saveFilm("1037", "Notte di Vetro", "2015-06-12", 1);
        TestSupport.saveFilm("1008", "Mezzanotte a Trastevere", "2015-06-12", 2);

        // Name search ignores case and matches inside the name, so "NOTTE" also finds Mezzanotte.
        assertEquals(Arrays.asList("Mezzanotte a Trastevere", "Notte di Vetro"), names(db.queueAllQuery("NOTTE")));
        assertEquals(0, names(db.queueAllQuery("xyzzy")).size());
        // Both films dated 2015-06-12 come back, A to Z with "0" and the reverse with "1". A date
        // with no films gives none.
        assertEquals(Arrays.asList("Mezzanotte a Trastevere", "Notte di Vetro"), names(db.getFilmByDate("2015-06-12", "0")));
        assertEquals(Arrays.asList("Notte di Vetro", "Mezzanotte a Trastevere"), names(db.getFilmByDate("2015-06-12", "1")));
        assertEquals(0, names(db.getFilmByDate("2015-06-13", "0")).size());
        assertEquals(Arrays.asList("1", "2"), listsOf("1001"));
    }

    @Test
    public void resetCallsEmptyTheirTables() {
        db.addListConCodice("3", "Horror");
        TestSupport.saveFilm("1001", "La Nave di Carta", "2014-03-02", 1, 3);
        TestSupport.saveFilm("1037", "Notte di Vetro", "2015-06-12", 2);

        // The list table holds the two given lists again; films and links stay.
        db.deleteList("Lista A", "Lista B");
        assertEquals(Arrays.asList("1 Lista A", "2 Lista B"), pairs(db.getList()));
        // Links are kept by id, so Notte di Vetro, linked to list 2, now shows under Lista B.
        assertEquals(Arrays.asList("Notte di Vetro"), names(db.getFilmLista(of("Lista B"), "0")));

        // Empties the link table and leaves both films.
        db.deleteFilm_List();
        assertEquals(0, pairs(db.getFilmList()).size());
        assertEquals(2, names(db.queueAll()).size());

        // Empties the film table.
        db.deleteFilmTable();
        assertEquals(0, names(db.queueAll()).size());

        TestSupport.saveFilm("1001", "La Nave di Carta", "2014-03-02", 1);
        // delete() clears films and links and brings back the two default lists.
        db.delete();
        assertEquals(Arrays.asList("1 Visti", "2 Da vedere"), pairs(db.getList()));
        assertEquals(0, names(db.queueAll()).size());
        assertEquals(0, pairs(db.getFilmList()).size());
    }
}
