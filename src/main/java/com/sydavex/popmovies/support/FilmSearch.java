/*
 * A result row that holds exactly the values passed to its constructor: there are no setters, and
 * each getter returns its field, with nothing computed or checked here.
 */
package com.sydavex.popmovies.support;

/**
 * One film of a web API result list (popular, now playing, upcoming, genre or search), with the
 * fields ExploreFragment reads from the JSON; salvato tells whether the film is already in the
 * local database.
 */
public class FilmSearch {

    private boolean adult;
    private String backdrop_path;
    private int id;
    private String original_title;
    private String release_date;
    private String poster_path;
    /**
     * An int holds no fraction, so a decimal score from the JSON must be turned into an int before
     * construction; a cast truncates, so 7.8 becomes 7.
     */
    private int popularity;
    private String title;
    private int vote_average;
    private int vote_count;
    /**
     * Fixed when the object is built; saving or deleting the film afterwards does not change it,
     * so the row must be built again to show the new state.
     */
    private boolean salvato;

    /**
     * The three int parameters popularity, vote_average and vote_count sit close together in the
     * list, so two of them swapped still compiles and gives wrong values without any error.
     */
    public FilmSearch(boolean adult, String backdrop_path, int id, String original_title,
                      String release_date, String poster_path, int popularity, String title,
                      int vote_average, int vote_count, boolean salvato) {
        this.adult = adult;
        this.backdrop_path = backdrop_path;
        this.id = id;
        this.original_title = original_title;
        this.release_date = release_date;
        this.poster_path = poster_path;
        this.popularity = popularity;
        this.title = title;
        this.vote_average = vote_average;
        this.vote_count = vote_count;
        this.salvato = salvato;
    }

    public boolean isAdult() {
        return adult;
    }

    public String getBackdrop_path() {
        return backdrop_path;
    }

    public int getId() {
        return id;
    }

    public String getOriginal_title() {
        return original_title;
    }

    public String getRelease_date() {
        return release_date;
    }

    public String getPoster_path() {
        return poster_path;
    }

    public int getPopularity() {
        return popularity;
    }

    public String getTitle() {
        return title;
    }

    public int getVote_average() {
        return vote_average;
    }

    public int getVote_count() {
        return vote_count;
    }

    public boolean isSalvato() {
        return salvato;
    }
}
