package com.sydavex.popmovies.database;

import android.provider.BaseColumns;

/**
 * Column names of the list table.
 */
public interface ListTable extends BaseColumns {
    /**
     * {@link ListTable} table name
     */
    public static final String TABLE_NAME = "list";
    /**
     * {@link ListTable} row id
     */
    public static final String _ID = "codice";
    /**
     * {@link ListTable} column id
     */
    public static final String ID = "id";
    /**
     * {@link ListTable} column name
     */
    public static final String NOME = "nome";
    /**
     * Collection of all columns names
     */
    public static final String[] COLUMNS = {

            ID,
            NOME,

    };
}
