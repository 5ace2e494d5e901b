/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment: a support-library
 * Fragment whose player view is a plain dark box naming the cued video instead of playing it, so
 * the app's code runs without the real library.
 */
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Initialisation waits for both the listener and the view, whichever comes second, then posts a
 * single callback and drops the listener. The cued video id is saved with the instance state, and
 * a restored id marks the next success as restored.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private static final String STATE_VIDEO = "youtube.video";

    private TextView playerView;
    private String developerKey;
    private YouTubePlayer.OnInitializedListener listener;
    private String cuedVideo;
    private boolean restored;

    /**
     * Initialises the player once the fragment has its view, reporting on the main looper, as
     * the real player reports when its service has bound.
     */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        this.developerKey = developerKey;
        this.listener = listener;
        initializeWhenReady();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        playerView = new TextView(inflater.getContext());
        playerView.setBackgroundColor(Color.BLACK);
        playerView.setTextColor(Color.WHITE);
        playerView.setGravity(Gravity.CENTER);
        playerView.setMinHeight(Math.round(200 * getResources().getDisplayMetrics().density));
        if (savedInstanceState != null && savedInstanceState.getString(STATE_VIDEO) != null) {
            restored = true;
            cuedVideo = savedInstanceState.getString(STATE_VIDEO);
        }
        if (cuedVideo != null) {
            show(cuedVideo);
        }
        initializeWhenReady();
        return playerView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_VIDEO, cuedVideo);
    }

    @Override
    public void onDestroyView() {
        playerView = null;
        super.onDestroyView();
    }

    private void initializeWhenReady() {
        if (listener == null || playerView == null) {
            return;
        }
        final YouTubePlayer.OnInitializedListener l = listener;
        listener = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Any non-empty key passes here, whereas the real library validates the key with
                // YouTube's service.
                if (TextUtils.isEmpty(developerKey)) {
                    l.onInitializationFailure(YouTubePlayerSupportFragment.this,
                            YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
                } else if (playerView != null) {
                    l.onInitializationSuccess(YouTubePlayerSupportFragment.this, new YouTubePlayer() {
                        @Override
                        public void cueVideo(String videoId) {
                            show(videoId);
                        }
                    }, restored);
                }
            }
        });
    }

    private void show(String videoId) {
        cuedVideo = videoId;
        if (playerView != null) {
            playerView.setText("YouTube\n" + videoId);
        }
    }
}
