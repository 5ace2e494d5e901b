/*
 * Checks a first launch. One test advances the main looper in steps to time SplashActivity's
 * hand-off to MyActivity, then checks the main fragment, the title and the two default lists. The
 * other taps through the ShowcaseView tour on MyActivity, checks the DemoMain preference after
 * each tap, and checks that a second launch shows no tour.
 */
package com.sydavex.popmovies.app;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.sydavex.popmovies.R;
import com.sydavex.popmovies.TestSupport;
import com.sydavex.popmovies.database.DatabaseHelper;
import com.sydavex.popmovies.fragment.MainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and the first-run tour. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.prepare();
    }

    @Test
    public void splashOpensMainListWithDefaultLists() {
        // Marked as seen so the tour does not cover the main screen checked below.
        TestSupport.tourSeen();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing has started after 400 ms, but by 500 ms MyActivity has started and the splash is
        // finishing, so the delay falls between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MyActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The main activity is built from the intent that the splash fired.
        MyActivity main = Robolectric.buildActivity(MyActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainFragment);
        assertEquals(main.getString(R.string.title_section1), main.getSupportActionBar().getTitle());

        // A fresh database holds exactly two lists with the default names, in cursor order. Column
        // 1 is the name.
        Cursor lists = DatabaseHelper.getDatabaseHelper(main).getList();
        assertEquals(2, lists.getCount());
        lists.moveToNext();
        assertEquals(main.getString(R.string.listaDefault1), lists.getString(1));
        lists.moveToNext();
        assertEquals(main.getString(R.string.listaDefault2), lists.getString(1));
        lists.close();
    }

    @Test
    public void tourTakesFourTouchesAndNeverShowsAgain() {
        MyActivity main = Robolectric.buildActivity(MyActivity.class).setup().get();
        ShowcaseView tour = find(main.getWindow().getDecorView());
        assertNotNull(tour);
        for (int touch = 1; touch <= 4; touch++) {
            assertTrue(tour.isShowing());
            long now = SystemClock.uptimeMillis();
            // A down and an up at the same point make a single tap for the tour.
            tour.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 240, 400, 0));
            tour.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 240, 400, 0));
            // 500 ms of looper time lets the tour's step change finish before the next tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // DemoMain stays false through the first three taps and turns true on the fourth.
            assertEquals(touch == 4, PreferenceManager.getDefaultSharedPreferences(main).getBoolean("DemoMain", false));
        }
        assertFalse(tour.isShowing());

        // A new MyActivity reads DemoMain, so the tour view may be present but must not be
        // showing.
        Activity again = Robolectric.buildActivity(MyActivity.class).setup().get();
        ShowcaseView none = find(again.getWindow().getDecorView());
        assertTrue(none == null || !none.isShowing());
    }

    /**
     * Depth-first search of the view tree that returns the first ShowcaseView found, or null if
     * there is none.
     */
    private static ShowcaseView find(View view) {
        if (view instanceof ShowcaseView) {
            return (ShowcaseView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ShowcaseView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
