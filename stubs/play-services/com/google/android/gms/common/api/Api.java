/*
 * Stand-in for Google Play services' Api: a plain named token that a GoogleApiClient is built
 * with, so the app's code runs without the real library.
 */
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
