package com.sydavex.popmovies.support;

/**
 * One person of a film's credits as CastFragment builds it: an actor with the character played,
 * or a director with the director label in character and cast_id and order 0.
 */
public class Cast {

    private int cast_id;
    private String character;
    private String credit_id;
    private int id;
    private String name;
    private int order;
    private String profile_path;

    public Cast(int cast_id, String character, String credit_id, int id, String name, int order,
                String profile_path) {
        this.cast_id = cast_id;
        this.character = character;
        this.credit_id = credit_id;
        this.id = id;
        this.name = name;
        this.order = order;
        this.profile_path = profile_path;
    }

    public int getCast_id() {
        return cast_id;
    }

    public String getCharacter() {
        return character;
    }

    public String getCredit_id() {
        return credit_id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public String getProfile_path() {
        return profile_path;
    }
}
