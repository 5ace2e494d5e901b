package com.sydavex.popmovies;

import com.sydavex.popmovies.stub.TmdbStubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Base of the test classes that need the movie API: its stand-in runs while the class's tests do
 * (each Robolectric sandbox has its own copy of the server class).
 */
public abstract class WithMovieApi {

    @BeforeClass
    public static void startServer() {
        TmdbStubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        TmdbStubServer.stop();
    }
}
