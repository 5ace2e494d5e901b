package com.sydavex.popmovies.database;

/**
 * Link table between films and lists: IDFILM holds a film codice and IDLISTA holds a list id, both
 * stored as text.
 */
public interface FilmListTable {
    /**
     * {@link FilmListTable} table name
     */
    public static final String TABLE_NAME = "film_list";
    /**
     * {@link FilmListTable} row ID
     */
    public static final String ID = "id";
    /**
     * {@link FilmListTable} column FilmTable.CODICE
     */
    public static final String IDFILM = "idfilm";
    /**
     * {@link FilmListTable} column ListTable.ID
     */
    public static final String IDLISTA = "idlista";
    /**
     * Collection of all columns names
     */
    public static final String[] COLUMNS = {

            ID,
            IDFILM,
            IDLISTA,

    };
}
