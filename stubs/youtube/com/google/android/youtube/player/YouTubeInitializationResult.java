/*
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult: why a player could
 * not be initialised, so the app's code runs without the real library.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    DEVELOPER_KEY_INVALID
}
