/*
 * Shows the splash layout, then opens MyActivity and finishes itself once, on whichever comes
 * first: a delayed handler message or a touch on the logo. onStart records the start time and
 * queues the message for MIN_WAIT_INTERVAL later, and onStop removes it, so a stopped splash does
 * not move on by itself. mIsDone guards both paths so goAhead runs a single time.
 */
package com.sydavex.popmovies.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class SplashActivity extends Activity {

    private final static int GO_AHEAD_WHAT = 1;
    private final static long MIN_WAIT_INTERVAL = 500;
    private final static long MAX_WAIT_INTERVAL = 500;
    private UiHandler mHandler = null;
    private long mStartTime;
    private boolean mIsDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        mHandler = new UiHandler(this);

        // Touching the logo also moves on, once the minimum wait has passed.
        ImageView logoImageView =
                (ImageView) findViewById(R.id.splash_image);

        logoImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch counts only after MIN_WAIT_INTERVAL has passed since onStart, and
                // returning false leaves the event unconsumed. Example: with onStart at uptime
                // 10000 ms, a touch at 10300 is ignored and a touch at 10500 moves on.
                if ( SystemClock.uptimeMillis() - mStartTime
                        >= MIN_WAIT_INTERVAL && !mIsDone ) {
                    mIsDone = true;
                    goAhead();
                }
                return false;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        mStartTime = SystemClock.uptimeMillis();
        Message goAheadMessage =
                mHandler.obtainMessage(GO_AHEAD_WHAT);
        // sendMessageAtTime uses the same uptimeMillis clock as mStartTime, so the message is due
        // 500 ms after onStart.
        mHandler.sendMessageAtTime(goAheadMessage,
                mStartTime + MIN_WAIT_INTERVAL);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving during the wait drops the queued message; onStart posts a new one.
        mHandler.removeMessages(GO_AHEAD_WHAT);
    }

    private void goAhead() {
        Intent intent = new Intent(SplashActivity.this, MyActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Holds only a weak reference to the activity, so a queued message does not keep a finished
     * activity in memory.
     */
    private static class UiHandler extends Handler {
        private WeakReference<SplashActivity> mActivityRef;

        public UiHandler(SplashActivity srcActivity) {
            mActivityRef = new WeakReference<SplashActivity>(srcActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity srcActivity = mActivityRef.get();
            if ( srcActivity != null ) {
                switch (msg.what) {
                    case GO_AHEAD_WHAT:
                        long elapsedTime =
                                SystemClock.uptimeMillis() - srcActivity.mStartTime;
                        // The message is due at mStartTime + 500, so the elapsed time is normally
                        // at least MAX_WAIT_INTERVAL here, and mIsDone blocks a second launch if a
                        // touch has already moved on.
                        if (elapsedTime >= MAX_WAIT_INTERVAL
                                && !srcActivity.mIsDone) {
                            srcActivity.mIsDone = true;
                            srcActivity.goAhead();
                        }
                        break;
                }
            }
        }
    }
}
