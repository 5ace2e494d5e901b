package com.sydavex.popmovies.support;

/**
 * One film of an actor's movie_credits, as ActorActivity lists them: id, poster path, release date
 * (yyyy-MM-dd, or empty/"null") and title, all as text.
 */
public class MovieCredits {

    private String id;
    private String poster_path;
    private String release_date;
    private String title;

    public MovieCredits(String id, String poster_path, String release_date, String title) {
        this.id = id;
        this.poster_path = poster_path;
        this.release_date = release_date;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getPoster_path() {
        return poster_path;
    }

    public String getRelease_date() {
        return release_date;
    }

    public String getTitle() {
        return title;
    }
}
