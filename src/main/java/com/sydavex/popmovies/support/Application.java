package com.sydavex.popmovies.support;

import android.content.Context;

/**
 * The application class named in the manifest. It keeps its own instance when the process starts,
 * so code without a context of its own (DatabaseHelper's constructor) can reach the application
 * context through getContext.
 */
public class Application extends android.app.Application {

    private static Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Returns the application context; onCreate must have run, which Android does before any
     * activity, receiver or service of the app is created.
     */
    public static Context getContext() {
        return instance.getApplicationContext();
    }
}
