/*
 * Stand-in for Google Play services' AdRequest: a plain request object built by its Builder, so
 * the app's code runs without the real library.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
