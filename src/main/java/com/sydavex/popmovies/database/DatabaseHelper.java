package com.sydavex.popmovies.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.Editable;
import android.util.Log;

import com.sydavex.popmovies.R;
import com.sydavex.popmovies.support.Application;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Version number for the database.
     * Incremented everytime the database schema is changed
     */
    private static final int SCHEMA_VERSION = 13;
    /**
     * SQLite database file name
     */
    private static final String DATABASE_NAME = "MyMovies.db";
    /**
     * Singleton instance of this {@link DatabaseHelper}
     */
    private static DatabaseHelper database;
    /**
     * Create table string for the {@link FilmTable}
     */
    private static final String CREATE_TABLE_FILM = "CREATE TABLE " +
            FilmTable.TABLE_NAME + "(" +
            FilmTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            FilmTable.CODICE + " TEXT NOT NULL," +
            FilmTable.IMMAGINE + " TEXT," +
            FilmTable.BACKDROP + " TEXT," +
            FilmTable.NOME + " TEXT," +
            FilmTable.DATA + " DATA," +
            FilmTable.GENERI + " TEXT," +
            FilmTable.TRAMA + " TEXT," +
            FilmTable.TAGLINE + " TEXT," +
            FilmTable.VOTI + " TEXT," +
            FilmTable.DURATA + " TEXT," +
            FilmTable.BUDGET + " TEXT," +
            FilmTable.INCASSO + " TEXT," +
            FilmTable.CASEPRODUZIONE + " TEXT," +
            FilmTable.PAESIPRODUZIONE + " TEXT," +
            FilmTable.LISTA + " TEXT," +
            FilmTable.POS + " TEXT)";
    /**
     * Create table the string for the {@link ListTable}
     */
    private static final String CREATE_TABLE_LIST = "CREATE TABLE " +
            ListTable.TABLE_NAME + "(" +
            ListTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            ListTable.ID + " INTEGER," +
            ListTable.NOME + " TEXT)";
    /**
     * Create table string for the {@link FilmListTable}
     */
    private static final String CREATE_TABLE_FILM_LIST = "CREATE TABLE " +
            FilmListTable.TABLE_NAME + "(" +
            FilmListTable.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            FilmListTable.IDFILM + " TEXT," +
            FilmListTable.IDLISTA + " TEXT)";
    /**
     * {@link Context} used by this {@link DatabaseHelper} passed in the constructor
     */
    private final Context mContext;

    /**
     * {@link DatabaseHelper} constructor
     *
     * @param context {@link Context} used by this {@link DatabaseHelper}
     */
    private DatabaseHelper(Context context) {
        // The superclass always gets the application context, so the helper does not hold the
        // caller's context for the database; mContext is kept only to read the default list names
        // in onCreate.
        super(Application.getContext(), DATABASE_NAME, null, SCHEMA_VERSION);
        mContext = context;
    }

    /**
     * Singleton method to get access to the database
     *
     * @param context {@link Context} used by this {@link DatabaseHelper}
     * @return the {@link DatabaseHelper} singleton
     */
    public static DatabaseHelper getDatabaseHelper(Context context) {
        // Not synchronized: two threads calling this at the same time before the first instance
        // exists could each build a helper. Later calls ignore the context argument and return the
        // first instance.
        if (database == null) {
            database = new DatabaseHelper(context);
            return database;
        } else {
            return database;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file has no schema yet or after onUpgrade drops everything.
        // The two default lists get ids "1" and "2", which deleteList(String, String) recreates
        // the same way.
        db.execSQL(CREATE_TABLE_FILM);
        db.execSQL(CREATE_TABLE_LIST);
        db.execSQL(CREATE_TABLE_FILM_LIST);
        insertList(db, "1", mContext.getString(R.string.listaDefault1));
        insertList(db, "2", mContext.getString(R.string.listaDefault2));
    }

    /**
     * {@inheritDoc}
     * Removes all the old db tables and creates new ones
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any schema version change drops every table and its rows; there is no data migration, so
        // bumping SCHEMA_VERSION wipes all saved films and lists.
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // Every table is dropped before onCreate so that its CREATE TABLE statements do not fail
        // on a table that already exists.
        db.execSQL("DROP TABLE IF EXISTS " + FilmTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + FilmListTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + ListTable.TABLE_NAME);
        onCreate(db);

    }


    /**
     * Creates an entry to insert a new film in the database
     *
     * @param codice          filmTable.CODICE
     * @param immagine        filmTable.IMMAGINE
     * @param backdrop        filmTable.BACKDROP
     * @param nome            filmTable.NOME
     * @param data            filmTable.DATA
     * @param generi          filmTable.GENERI
     * @param trama           filmTable.TRAMA
     * @param tagline         filmTable.TAGLINE
     * @param voti            filmTable.VOTI
     * @param durata          filmTable.DURATA
     * @param budget          filmTable.BUDGET
     * @param incasso         filmTable.INCASSO
     * @param caseproduzione  filmTable.CASEPRODUZIONE
     * @param paesiproduzione filmTable.PAESIPRODUZIONE
     * @param lista           filmTable.LISTA
     * @param pos             filmTable.POS
     * @param liste           lista delle liste in cui si vuole inserire il film
     */
    public void insertFilm(String codice, String immagine, String backdrop,
                           String nome, String data, String generi, String trama,
                           String tagline, String voti, String durata, String budget,
                           String incasso, String caseproduzione,
                           String paesiproduzione, String lista, String pos, ArrayList<Integer> liste) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();


        cv.put(FilmTable.CODICE, codice);
        cv.put(FilmTable.IMMAGINE, immagine);
        cv.put(FilmTable.BACKDROP, backdrop);

        cv.put(FilmTable.NOME, nome);
        cv.put(FilmTable.DATA, data);

        cv.put(FilmTable.GENERI, generi);
        cv.put(FilmTable.TRAMA, trama);
        cv.put(FilmTable.TAGLINE, tagline);
        cv.put(FilmTable.VOTI, voti);
        cv.put(FilmTable.DURATA, durata);
        cv.put(FilmTable.BUDGET, budget);
        cv.put(FilmTable.INCASSO, incasso);
        cv.put(FilmTable.CASEPRODUZIONE, caseproduzione);
        cv.put(FilmTable.PAESIPRODUZIONE, paesiproduzione);
        cv.put(FilmTable.LISTA, lista);
        cv.put(FilmTable.POS, pos);
        // Scans every film row and compares column 1, which is CODICE in FilmTable.COLUMNS order,
        // to avoid inserting a second row with the same codice. Reordering COLUMNS would break
        // this check.
        Cursor c = queueAll();
        int i = 0;
        try {
            while (c.moveToNext()) {
                // Throws a NullPointerException if a stored codice is null; the NOT NULL
                // constraint on CODICE keeps that from happening.
                if (c.getString(1).equals(codice)) {
                    i++;
                }
            }
        } finally {
            c.close();
        }
        // When the film already exists its row and its list links are left unchanged and the new
        // values are discarded, so repeated calls create no duplicate film_list rows.
        if (i == 0) {
            db.insert(FilmTable.TABLE_NAME, null, cv);
            // liste must not be null. Each Integer becomes text because IDFILM and IDLISTA are TEXT
            // columns, e.g. 4 is stored as "4".
            for (int j = 0; j < liste.size(); j++) {
                insertFilmList(codice, liste.get(j).toString());
            }
        }
    }

    /**
     * Creates an entry to insert a new list in the database
     *
     * @param db   database to insert into
     * @param id   listTable.ID
     * @param nome listTable.NOME
     */
    public void insertList(SQLiteDatabase db, String id, String nome) {
        ContentValues cv = new ContentValues();
        cv.put(ListTable.ID, id);
        cv.put(ListTable.NOME, nome);
        db.insert(ListTable.TABLE_NAME, null, cv);
    }

    /**
     * Creates an entry to insert a new list in the database, taking the name from an {@link Editable}
     *
     * @param id   listTable.ID
     * @param nome listTable.NOME
     */
    public void addListEdit(String id, Editable nome) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(ListTable.ID, id);
        cv.put(ListTable.NOME, String.valueOf(nome));
        db.insert(ListTable.TABLE_NAME, null, cv);

    }

    /**
     * Creates an entry to insert a new list in the database
     *
     * @param id   listTable.ID
     * @param nome listTable.NOME
     */
    public void addListConCodice(String id, String nome) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(ListTable.ID, id);
        cv.put(ListTable.NOME, nome);
        db.insert(ListTable.TABLE_NAME, null, cv);

    }

    /**
     * Updates the entry of the list which has listTable.ID == id
     *
     * @param id   listTable.ID
     * @param nome listTable.NOME
     */
    public void updateListEdit(String id, Editable nome) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(ListTable.ID, id);
        cv.put(ListTable.NOME, String.valueOf(nome));
        // Matches on ListTable.ID and also writes the same id back, so only the name actually
        // changes.
        String where = ListTable.ID + "=?";
        String[] value = {id};
        db.update(ListTable.TABLE_NAME, cv, where, value);

    }

    /**
     * Retrieves all the list from the database and returns them in ListTable.COLUMNS format
     *
     * @return ListTable.COLUMNS cursor
     */
    public Cursor getList() {
        String[] columns = ListTable.COLUMNS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(ListTable.TABLE_NAME, columns, null, null, null, null, null);
        return cursor;
    }

    /**
     * Retrieves all the film-list from the database and returns their IDFILM and IDLISTA columns
     *
     * @return FilmListTable.IDFILM, FilmListTable.IDLISTA cursor
     */
    public Cursor getFilmList() {
        String[] columns = {FilmListTable.IDFILM, FilmListTable.IDLISTA};
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(FilmListTable.TABLE_NAME, columns, null,
                null, null, null, null);
        return cursor;
    }

    /**
     * Inserts a film-list entry into the database
     *
     * @param idfilm  FilmListTable.IDFILM
     * @param idlista FilmListTable.IDLISTA
     */
    public void insertFilmList(String idfilm, String idlista) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(FilmListTable.IDFILM, idfilm);
        cv.put(FilmListTable.IDLISTA, idlista);
        db.insert(FilmListTable.TABLE_NAME, null, cv);
    }

    /**
     * Removes a film from the film-list table
     *
     * @param idfilm filmListTable.IDFILM
     */
    public void deleteFilmList(String idfilm) {
        // Removes every link of the film to any list, not just one.
        getWritableDatabase().delete(
                FilmListTable.TABLE_NAME,
                FilmListTable.IDFILM + "=?",
                new String[]{idfilm});
    }

    /**
     * Removes a list from the {@link ListTable}
     *
     * @param idlista listTable.ID
     */
    public void deleteList(String idlista) {
        // The list row and all film links to that list are deleted, but the films themselves stay
        // in the film table.
        getWritableDatabase().delete(
                ListTable.TABLE_NAME,
                ListTable.ID + "=?",
                new String[]{idlista});
        getWritableDatabase().delete(
                FilmListTable.TABLE_NAME,
                FilmListTable.IDLISTA + "=?",
                new String[]{idlista});
    }

    /**
     * Updates the lists where a film is entered
     *
     * @param id    filmListTable.IDFILM
     * @param liste ArrayList of the film-list
     */
    public void updateFilmList(String id, ArrayList<Integer> liste) {
        // Replaces the whole membership: old links go first, then one link per entry of liste; an
        // empty liste leaves the film in no list.
        deleteFilmList(id);
        for (int j = 0; j < liste.size(); j++) {
            insertFilmList(id, liste.get(j).toString());
        }
    }

    /**
     * Retrieves the film with FilmTable.CODICE == id joined with the lists it belongs to
     *
     * @param id FilmTable.CODICE
     * @return the joined film, list and film-list rows
     */
    public Cursor joinFilmList(String id) {
        SQLiteDatabase db = getReadableDatabase();

        // The joins compare film.codice with film_list.idfilm and list.id with film_list.idlista.
        // list.id is INTEGER and idlista is TEXT, so the match depends on SQLite type affinity.
        String MY_QUERY = "SELECT * FROM film, list, film_list WHERE film.codice = ?"
                + " AND film.codice = film_list.idfilm " + "AND list.id = film_list.idlista;";
        Log.d("queryyyy", MY_QUERY);
        return db.rawQuery(MY_QUERY, new String[]{id});
    }

    /**
     * Returns a query which select all the films that are in all the list, given a specific type of order
     * Example: you want to get "Batman" and "Batman" is in list1, list2 and list4
     * You type these lists in the ArrayList and you get "Batman"
     * Another example : you want to get list3 : "Batman" is not in list 3, the result is empty
     *
     * @param liste  ArrayList of the list to check
     * @param ordine order of the query requested (name-data)
     * @return the query result
     */
    public Cursor getFilmLista(ArrayList<String> liste, String ordine) {
        SQLiteDatabase db = this.getReadableDatabase();

        // list names, bound to the placeholders of the query
        String arr[] = new String[liste.size()];
        // Each column is qualified with the film table name because the list table also has a
        // "nome" column and the join would otherwise be ambiguous.
        String select = FilmTable.TABLE_NAME + "." + FilmTable._ID + ", " + FilmTable.TABLE_NAME + "." + FilmTable.CODICE + ", " 
                + FilmTable.TABLE_NAME + "." + FilmTable.IMMAGINE + ", " 
                + FilmTable.TABLE_NAME + "." + FilmTable.BACKDROP + ", "
                + FilmTable.TABLE_NAME + "." + FilmTable.NOME + ", " 
                + FilmTable.TABLE_NAME + "." + FilmTable.DATA + ", " 
                + FilmTable.TABLE_NAME + "." + FilmTable.GENERI + ", " 
                + FilmTable.TABLE_NAME + "." + FilmTable.TRAMA + ", " 
                + FilmTable.TABLE_NAME + "." + FilmTable.TAGLINE + ", " 
                + FilmTable.TABLE_NAME + "." + FilmTable.VOTI + ", " 
                + FilmTable.TABLE_NAME + "." + FilmTable.DURATA + ", " 
                + FilmTable.TABLE_NAME + "." + FilmTable.BUDGET + ", " 
                + FilmTable.TABLE_NAME + "." + FilmTable.INCASSO + ", " 
                + FilmTable.TABLE_NAME + "." + FilmTable.CASEPRODUZIONE + ", " 
                + FilmTable.TABLE_NAME + "." + FilmTable.PAESIPRODUZIONE + ", " 
                + FilmTable.TABLE_NAME + "." + FilmTable.LISTA + ", " 
                + FilmTable.TABLE_NAME + "." + FilmTable.POS + "";


        String condition = "";
        // Builds one SELECT per list name joined by INTERSECT, so a film comes back only if it is
        // in every named list. For example, ["A","B"] gives SELECT ... nome = ? INTERSECT SELECT
        // ... nome = ?.
        for (int i = 0; i < liste.size(); i++) {
            arr[i] = liste.get(i);
            if (i != liste.size() - 1) {
                condition = condition + "SELECT " + select + " FROM "
                        + FilmTable.TABLE_NAME + ", " + ListTable.TABLE_NAME + ", " + FilmListTable.TABLE_NAME + " WHERE "
                        + ListTable.TABLE_NAME + "." + ListTable.NOME + " = ?"
                        + " AND " + FilmTable.TABLE_NAME + "." + FilmTable.CODICE + " = "
                        + FilmListTable.TABLE_NAME + "." + FilmListTable.IDFILM + " AND "
                        + ListTable.TABLE_NAME + "." + ListTable.ID + " = " + FilmListTable.TABLE_NAME + "." + FilmListTable.IDLISTA + " INTERSECT ";
            } else {
                condition = condition + "SELECT " + select + " FROM "
                        + FilmTable.TABLE_NAME + ", " + ListTable.TABLE_NAME + ", " + FilmListTable.TABLE_NAME + " WHERE "
                        + ListTable.TABLE_NAME + "." + ListTable.NOME + " = ?"
                        + " AND " + FilmTable.TABLE_NAME + "." + FilmTable.CODICE + " = "
                        + FilmListTable.TABLE_NAME + "." + FilmListTable.IDFILM + " AND "
                        + ListTable.TABLE_NAME + "." + ListTable.ID + " = " + FilmListTable.TABLE_NAME + "." + FilmListTable.IDLISTA + "";
            }
        }


        Cursor cursor;
        // ordine "0" sorts by name ascending, "1" by name descending, "2" by date ascending, and
        // any other value by date descending. ordine must not be null.
        if (ordine.equals("0")) {
            String MY_QUERY;
            // With an empty list the condition is empty, so every film is returned instead. arr is
            // then empty and matches the query's lack of placeholders.
            if (liste.size() != 0) {
                // The GROUP BY and ORDER BY attach to the whole compound query, and they use the
                // literal names film.codice and film.nome instead of the constants.
                MY_QUERY = condition + " GROUP BY film.codice ORDER BY film.nome ASC;";
            } else {
                MY_QUERY = "SELECT * FROM " + FilmTable.TABLE_NAME + " ORDER BY " + FilmTable.TABLE_NAME + "." + FilmTable.NOME + " ASC;";
            }
            Log.d("query", MY_QUERY);
            cursor = db.rawQuery(MY_QUERY, arr);
        } else if (ordine.equals("1")) {
            String MY_QUERY;
            if (liste.size() != 0) {
                MY_QUERY = condition + " GROUP BY film.codice ORDER BY film.nome DESC;";
            } else {
                MY_QUERY = "SELECT * FROM " + FilmTable.TABLE_NAME + " ORDER BY " + FilmTable.TABLE_NAME + "." + FilmTable.NOME + " DESC;";
            }
            cursor = db.rawQuery(MY_QUERY, arr);
        } else if (ordine.equals("2")) {
            String MY_QUERY;
            if (liste.size() != 0) {
                MY_QUERY = condition + " GROUP BY film.codice ORDER BY film.data ASC;";
            } else {
                MY_QUERY = "SELECT * FROM " + FilmTable.TABLE_NAME + " ORDER BY " + FilmTable.TABLE_NAME + "." + FilmTable.DATA + " ASC;";
            }
            cursor = db.rawQuery(MY_QUERY, arr);
        } else {
            String MY_QUERY;
            if (liste.size() != 0) {
                MY_QUERY = condition + " GROUP BY film.codice ORDER BY film.data DESC;";
            } else {
                MY_QUERY = "SELECT * FROM " + FilmTable.TABLE_NAME + " ORDER BY " + FilmTable.TABLE_NAME + "." + FilmTable.DATA + " DESC;";
            }
            cursor = db.rawQuery(MY_QUERY, arr);
        }
        return cursor;
    }

    /**
     * Retrieves all the film from the database and returns them in FilmTable.COLUMNS format
     *
     * @return FilmTable.COLUMNS cursor
     */
    public Cursor queueAll() {
        String[] columns = FilmTable.COLUMNS;
        SQLiteDatabase db = this.getReadableDatabase();
        // Sorted by name. insertFilm only uses this cursor for its duplicate check and reads the
        // columns by position.
        Cursor cursor = db.query(FilmTable.TABLE_NAME, columns, null,
                null, null, null, FilmTable.NOME);
        return cursor;
    }

    /**
     * Retrieves all the film from the database and returns them in FilmTable.COLUMNS format
     * given a specific type of order
     *
     * @return FilmTable.COLUMNS cursor
     */
    public Cursor queueAllOrdered(String ordine) {
        String[] columns = FilmTable.COLUMNS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        if (ordine.equals("0")) {
            cursor = db.query(FilmTable.TABLE_NAME, columns, null,
                    null, null, null, FilmTable.NOME + " ASC");
        } else if (ordine.equals("1")) {
            cursor = db.query(FilmTable.TABLE_NAME, columns, null,
                    null, null, null, FilmTable.NOME + " DESC");
        } else if (ordine.equals("2")) {
            cursor = db.query(FilmTable.TABLE_NAME, columns, null,
                    null, null, null, FilmTable.DATA + " ASC");
        } else {
            cursor = db.query(FilmTable.TABLE_NAME, columns, null,
                    null, null, null, FilmTable.DATA + " DESC");
        }

        return cursor;
    }
    /**
     * Retrieves all the film from the database and returns them in FilmTable.COLUMNS format
     * given a specific query
     *
     * @return FilmTable.COLUMNS cursor
     */

    public Cursor queueAllQuery(String query) {
        String[] columns = FilmTable.COLUMNS;
        SQLiteDatabase db = this.getReadableDatabase();
        Log.d("asfd", query);
        String selection = FilmTable.NOME + " like ?";
        // query is wrapped in % on both sides, so a film matches if its name contains the text
        // anywhere. Any % or _ in query also acts as a wildcard.
        Cursor cursor = db.query(FilmTable.TABLE_NAME, columns, selection,
                new String[]{"%" + query + "%"}, null, null, FilmTable.NOME + " ASC");

        return cursor;
    }

    /**
     * Retrieves a film given the codice  FilmTable.CODICE and returns
     *
     * @param id FilmTable.CODICE
     * @return cursor with all the columns of the film
     */
    public Cursor getId(String id) {
        // A null column array returns every column of the film table.
        Cursor cursor = getWritableDatabase().query(
                FilmTable.TABLE_NAME, null, FilmTable.CODICE + "=?",
                new String[]{id}, null, null, null);
        return cursor;
    }
    /**
     * Retrieves all the film from the database given a date and type of order and returns them in FilmTable.COLUMNS format
     *
     * @param data FilmTable.DATA
     * @return FilmTable.COLUMNS cursor
     */
    public Cursor getFilmByDate(String data, String ordine) {
        Log.d("data", data);
        String[] columns = FilmTable.COLUMNS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        if (ordine.equals("0")) {
            cursor = db.query(FilmTable.TABLE_NAME, columns, FilmTable.DATA + "=?",
                    new String[]{data}, null, null, FilmTable.NOME + " ASC");
        } else if (ordine.equals("1")) {
            cursor = db.query(FilmTable.TABLE_NAME, columns, FilmTable.DATA + "=?",
                    new String[]{data}, null, null, FilmTable.NOME + " DESC");
        } else if (ordine.equals("2")) {
            // In this method ordine "2" also sorts DATA descending, like the default branch,
            // unlike queueAllOrdered. Because every row has the same date, the order is not fixed.
            cursor = db.query(FilmTable.TABLE_NAME, columns, FilmTable.DATA + "=?",
                    new String[]{data}, null, null, FilmTable.DATA + " DESC");
        } else {
            cursor = db.query(FilmTable.TABLE_NAME, columns, FilmTable.DATA + "=?",
                    new String[]{data}, null, null, FilmTable.DATA + " DESC");
        }

        return cursor;
    }
    /**
     * Retrieves a film given the codice  FilmTable.CODICE and returns
     *
     * @param id FilmTable.CODICE
     * @return FilmTable.COLUMNS format cursor
     */
    public Cursor getFilmById(String id) {
        String[] columns = FilmTable.COLUMNS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(FilmTable.TABLE_NAME, columns, FilmTable.CODICE + "=?",
                new String[]{id}, null, null, null);

        return cursor;
    }
    /**
     *Updates the entry of the film which has filmTable.CODICE == codice
     *
     * @param codice           filmTable.CODICE
     * @param immagine         filmTable.IMMAGINE
     * @param backdrop         filmTable.BACKDROP
     * @param nome             filmTable.NOME
     * @param data             filmTable.DATA
     * @param generi           filmTable.GENERI
     * @param trama            filmTable.TRAMA
     * @param tagline          filmTable.TAGLINE
     * @param voti             filmTable.VOTI
     * @param durata           filmTable.DURATA
     * @param budget           filmTable.BUDGET
     * @param incasso          filmTable.INCASSO
     * @param caseproduzione   filmTable.CASEPRODUZIONE
     * @param paesiproduzione  filmTable.PAESIPRODUZIONE
     */
    public void updateInfo(String codice, String immagine, String backdrop, String nome, String data, String generi, String trama,
                           String tagline, String voti, String durata, String budget, String incasso, String caseproduzione, String paesiproduzione) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        // CODICE, LISTA and POS are not touched here; POS is changed only by updatePosition.
        cv.put(FilmTable.IMMAGINE, immagine);
        cv.put(FilmTable.BACKDROP, backdrop);
        cv.put(FilmTable.NOME, nome);
        cv.put(FilmTable.DATA, data);
        cv.put(FilmTable.GENERI, generi);
        cv.put(FilmTable.TRAMA, trama);
        cv.put(FilmTable.TAGLINE, tagline);
        cv.put(FilmTable.VOTI, voti);
        cv.put(FilmTable.DURATA, durata);
        cv.put(FilmTable.BUDGET, budget);
        cv.put(FilmTable.INCASSO, incasso);
        cv.put(FilmTable.CASEPRODUZIONE, caseproduzione);
        cv.put(FilmTable.PAESIPRODUZIONE, paesiproduzione);
        String where = FilmTable.CODICE + "=?";
        String[] value = {codice};

        db.update(FilmTable.TABLE_NAME, cv, where, value);

    }
    /**
     *Updates the entry of the film which has filmTable.CODICE == id
     *
     * @param id  filmTable.CODICE
     * @param posizione FilmTable.POS
     */
    public void updatePosition(String id, String posizione) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(FilmTable.POS, posizione);
        String where = FilmTable.CODICE + "=?";
        String[] value = {id};
        db.update(FilmTable.TABLE_NAME, cv, where, value);

    }
    /**
     * Removes a film from the {@link FilmTable} and its entries from the {@link FilmListTable}
     *
     * @param id  FilmTable.CODICE
     */
    public void deleteFilm(String id) {
        getWritableDatabase().delete(
                FilmTable.TABLE_NAME,
                FilmTable.CODICE + "=?",
                new String[]{id});
        // Film links are removed after the film row, so no film_list entry keeps pointing to a
        // deleted codice.
        deleteFilmList(id);
    }
    /**
     * Drops the table ListTable.TABLE_NAME and creates a new one with 2 list inside
     *
     * @param lista1 first default list name
     * @param lista2 second default list name
     */
    public void deleteList(String lista1, String lista2) {
        SQLiteDatabase db = getWritableDatabase();
        // Dropping and recreating the table resets the AUTOINCREMENT counter. Film links in
        // film_list are not cleared here, so links to removed lists other than "1" and "2" remain.
        db.execSQL("DROP TABLE IF EXISTS " + ListTable.TABLE_NAME);
        db.execSQL(CREATE_TABLE_LIST);
        insertList(db, "1", lista1);
        insertList(db, "2", lista2);
    }
    /**
     * Drops the table {@link FilmListTable} and creates a new one
     *
     */
    public void deleteFilm_List() {
        SQLiteDatabase db = getWritableDatabase();
        // The schema is rebuilt right after the drop so later inserts and queries still find the
        // table.
        db.execSQL("DROP TABLE IF EXISTS " + FilmListTable.TABLE_NAME);
        db.execSQL(CREATE_TABLE_FILM_LIST);
    }
    /**
     * Drops the table {@link FilmTable} and creates a new one
     *
     */
    public void deleteFilmTable() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + FilmTable.TABLE_NAME);
        db.execSQL(CREATE_TABLE_FILM);
    }
    /**
     * Drops all the table and creates 3 new ones
     *
     */
    public void delete() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + FilmTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + FilmListTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + ListTable.TABLE_NAME);
        // Same reset as onUpgrade; the two default lists are recreated from the string resources
        // through mContext.
        onCreate(db);
    }
}
