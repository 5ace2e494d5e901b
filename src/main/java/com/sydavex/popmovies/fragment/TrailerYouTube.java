/*
 * The embedded YouTube player of TrailerFragment: it cues the trailer whose YouTube key it is
 * created with. The player is initialised with the developer's own YouTube API key.
 */
package com.sydavex.popmovies.fragment;

import android.os.Bundle;
import android.util.Log;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

public class TrailerYouTube extends YouTubePlayerSupportFragment implements YouTubePlayer.OnInitializedListener {

    public static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";
    private static final String ARG_KEY = "key";

    public static TrailerYouTube newInstance(String key) {
        TrailerYouTube fragment = new TrailerYouTube();
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize(DEVELOPER_KEY, this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // A restored player already holds its video.
        if (!wasRestored) {
            player.cueVideo(getArguments().getString(ARG_KEY));
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        Log.e("TrailerYouTube", "Inizializzazione del player fallita: " + errorReason);
    }
}
