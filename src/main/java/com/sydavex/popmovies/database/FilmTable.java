package com.sydavex.popmovies.database;

import android.provider.BaseColumns;

/**
 * Column names of the film table. The order of COLUMNS fixes the cursor column positions that
 * callers read by index.
 */
public interface FilmTable extends BaseColumns {

	/**
	 * {@link FilmTable} table name
	 */
	public static final String TABLE_NAME = "film";
	/**
	 * {@link FilmTable} column codice
	 */
	public static final String CODICE = "codice";
	/**
	 * {@link FilmTable} column immagine
	 */
	public static final String IMMAGINE = "immagine";
	/**
	 * {@link FilmTable} column backdrop
	 */
	public static final String BACKDROP = "backdrop";
	/**
	 * {@link FilmTable} column nome
	 */
	public static final String NOME = "nome";
	/**
	 * {@link FilmTable} column data
	 */
	public static final String DATA = "data";
	/**
	 * {@link FilmTable} column generi
	 */
	public static final String GENERI = "generi";
	/**
	 * {@link FilmTable} column trama
	 */
	public static final String TRAMA = "trama";
	/**
	 * {@link FilmTable} column tagline
	 */
	public static final String TAGLINE = "tagline";
	/**
	 * {@link FilmTable} column voti
	 */
	public static final String VOTI = "voti";
	/**
	 * {@link FilmTable} column durata
	 */
	public static final String DURATA = "durata";
	/**
	 * {@link FilmTable} column budget
	 */
	public static final String BUDGET = "budget";
	/**
	 * {@link FilmTable} column incasso
	 */
	public static final String INCASSO = "incasso";
	/**
	 * {@link FilmTable} column caseproduzione
	 */
	public static final String CASEPRODUZIONE = "caseproduzione";
	/**
	 * {@link FilmTable} column paesiproduzione
	 */
	public static final String PAESIPRODUZIONE = "paesiproduzione";
	/**
	 * {@link FilmTable} column lista
	 */
	public static final String LISTA = "lista";
	/**
	 * {@link FilmTable} column posizione
	 */
	public static final String POS = "posizione";

	/**
	 * Collection of all columns names
	 */
	public static final String[] COLUMNS = { _ID, 
			                                 CODICE, 
			                                 IMMAGINE,
			                                 BACKDROP, 
			                                 NOME, 
			                                 DATA, 
			                                 GENERI, 
			                                 TRAMA,
			                                 TAGLINE, 
			                                 VOTI, 
			                                 DURATA, 
			                                 BUDGET,
			                                 INCASSO, 
			                                 CASEPRODUZIONE, 
			                                 PAESIPRODUZIONE, 
			                                 LISTA, 
			                                 POS,
	};

}
