package com.sydavex.popmovies;

import android.os.Looper;
import android.widget.ProgressBar;

import com.sydavex.popmovies.database.DatabaseHelper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What every test of the app needs before it starts an activity, and a bounded wait. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Called in @Before. The app keeps its database helper in a static field, which outlives the
     * test's application and database folder: it is dropped so each test starts with a new
     * database. The support library's resources load framework drawables through the system class
     * loader, which under Robolectric is not the phone's: a spinner made first from the
     * application context puts the drawable in the shared cache.
     */
    public static void prepare() throws Exception {
        Field field = DatabaseHelper.class.getDeclaredField("database");
        field.setAccessible(true);
        field.set(null, null);
        new ProgressBar(RuntimeEnvironment.getApplication(), null, android.R.attr.progressBarStyleLarge);
    }

    /** Runs the main looper with time passing until the condition holds, for at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
