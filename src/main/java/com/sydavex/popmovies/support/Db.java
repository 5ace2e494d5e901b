/*
 * An unchanging value for one saved film: the constructor copies each argument into the field of
 * the same name, there are no setters, and every getter returns its field as stored. Numbers such
 * as votes, runtime, budget and takings therefore reach readers as the text the table held, so any
 * arithmetic on them needs parsing first.
 */
package com.sydavex.popmovies.support;

import java.io.Serializable;

/**
 * One saved film as read from the film table: the 16 columns in FilmTable order, codice to
 * posizione, all as text. It is Serializable because it travels to MyActivity2 as the ".dbObject"
 * intent extra.
 */
public class Db implements Serializable {

    /**
     * Fixed by hand, because the platform otherwise derives the stream identifier from the class's
     * members, so a small edit to the class would make an object written before the edit fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String codice;
    private String immagine;
    private String backdrop;
    private String nome;
    private String data;
    private String generi;
    private String trama;
    private String tagline;
    private String voti;
    private String durata;
    private String budget;
    private String incasso;
    private String caseproduzione;
    private String paesiproduzione;
    private String lista;
    private String posizione;

    /**
     * All sixteen parameters are String and positional, so two swapped arguments still compile and
     * only show up as wrong text on screen; callers must pass them in the order of the fields
     * above.
     */
    public Db(String codice, String immagine, String backdrop, String nome, String data,
              String generi, String trama, String tagline, String voti, String durata,
              String budget, String incasso, String caseproduzione, String paesiproduzione,
              String lista, String posizione) {
        this.codice = codice;
        this.immagine = immagine;
        this.backdrop = backdrop;
        this.nome = nome;
        this.data = data;
        this.generi = generi;
        this.trama = trama;
        this.tagline = tagline;
        this.voti = voti;
        this.durata = durata;
        this.budget = budget;
        this.incasso = incasso;
        this.caseproduzione = caseproduzione;
        this.paesiproduzione = paesiproduzione;
        this.lista = lista;
        this.posizione = posizione;
    }

    public String getCodice() {
        return codice;
    }

    public String getImmagine() {
        return immagine;
    }

    public String getBackdrop() {
        return backdrop;
    }

    public String getNome() {
        return nome;
    }

    public String getData() {
        return data;
    }

    public String getGeneri() {
        return generi;
    }

    public String getTrama() {
        return trama;
    }

    public String getTagline() {
        return tagline;
    }

    public String getVoti() {
        return voti;
    }

    public String getDurata() {
        return durata;
    }

    public String getBudget() {
        return budget;
    }

    public String getIncasso() {
        return incasso;
    }

    public String getCaseproduzione() {
        return caseproduzione;
    }

    public String getPaesiproduzione() {
        return paesiproduzione;
    }

    public String getLista() {
        return lista;
    }

    public String getPosizione() {
        return posizione;
    }
}
