/*
 * Drives MyActivity's refresh action under Robolectric against the movie API served to the test,
 * with films saved into the database beforehand. Each test saves films, builds the activity,
 * clicks the menu item and confirms its dialog, then waits for the static MyActivity.dial to
 * close. The checks read the refreshed rows through DatabaseHelper, the image files under external
 * storage, the latest toast, the notification with id 1, and whether the menu item is enabled
 * again.
 */
package com.sydavex.popmovies.app;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;

import com.sydavex.popmovies.R;
import com.sydavex.popmovies.TestSupport;
import com.sydavex.popmovies.WithMovieApi;
import com.sydavex.popmovies.database.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotification;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MyActivity's action_ric refreshes every film of the main list from the web API. */
@RunWith(RobolectricTestRunner.class)
public class RicaricaTest extends WithMovieApi {

    /**
     * Set by start(). refresh(), ricEnabled() and notification() all read it, so start() must run
     * before any of them.
     */
    private MyActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.prepare();
    }

    @Test
    public void refreshesSavedFilms() throws Exception {
        // Both films are saved before the activity starts, so its list loads them. The first has a
        // name that the API answer replaces.
        save("1001", "Vecchio nome");
        save("1004", "The Glass Orchard");
        start();
        // The item is enabled before a refresh and, as the next checks show, disabled while the
        // progress dialog is open.
        assertTrue(ricEnabled());
        refresh();
        // The progress dialog is static on MyActivity, so the test reaches it without going
        // through the activity instance.
        assertTrue(MyActivity.dial.isShowing());
        assertFalse(ricEnabled());
        // The refresh runs off the main thread, and the dialog closing marks the end of the run,
        // so waitFor polls for it.
        TestSupport.waitFor(() -> !MyActivity.dial.isShowing());
        // updateDialogText after each film, by the names listed: the last is "Vecchio nome"
        assertTrue(shadowOf(MyActivity.dial).getMessage().toString().endsWith("\nVecchio nome"));

        // Rows come in queueAll order, 1001 first. Column 2 holds the poster address, 4 the name
        // and 7 the plot, and all three have been rewritten from the API answer.
        Cursor c = DatabaseHelper.getDatabaseHelper(activity).queueAll();
        c.moveToNext();
        assertEquals("http://image.tmdb.org/t/p/w342/poster-1001.png", c.getString(2));
        assertEquals("La Nave di Carta", c.getString(4));
        assertTrue(c.getString(7).startsWith("Due fratelli"));
        c.moveToNext();
        assertTrue(c.getString(7).startsWith("A widowed glassblower"));
        c.close();
        // Each film gets a poster file and a backdrop file named by its code. A length of zero
        // would mean the download wrote nothing.
        File images = new File(Environment.getExternalStorageDirectory(), "PopMovies/images");
        for (String file : new String[]{"1001.jpg", "1001-back.jpg", "1004.jpg", "1004-back.jpg"}) {
            assertTrue(file, new File(images, file).length() > 0);
        }
        // Once the run ends, no file in the folder may still end in .tmp.
        for (String file : images.list()) assertFalse(file, file.endsWith(".tmp"));
        // The same completion string goes both to a toast and to notification 1, and the menu item
        // is enabled again.
        assertEquals(activity.getString(R.string.scarCompl), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.scarCompl), notification().getContentText());
        assertTrue(ricEnabled());
    }

    @Test
    public void failedRequestInterrupts() throws Exception {
        // by name 1001 comes first and is refreshed; the stand-in knows no film 999999 (404)
        save("1001", "La Nave di Carta");
        save("999999", "Sconosciuto");
        start();
        refresh();
        TestSupport.waitFor(() -> !MyActivity.dial.isShowing());
        // A failed request ends the run with the interrupted string in both the toast and the
        // notification, and the item is still re-enabled.
        assertEquals(activity.getString(R.string.scarInterr), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.scarInterr), notification().getContentText());
        assertTrue(ricEnabled());
        // the next refresh counts from 0 again
        refresh();
        // Progress is read right after the second start, before any film is done, so a count
        // carried over from the first run would show up here.
        assertEquals(0, notification().getProgress());
        // The second run is allowed to finish before the test ends.
        TestSupport.waitFor(() -> !MyActivity.dial.isShowing());
    }

    /** Saves a film into the first list as it was saved when the API had no images for it. */
    private static void save(String codice, String nome) {
        // The image argument is the text "null", not a Java null. The last argument, 1, is the
        // list the film goes into.
        TestSupport.saveBareFilm(codice, nome, "2014-03-21", "118 min", "null", 1);
    }

    private void start() {
        // setup() runs create, start and resume and makes the activity visible. Idling the main
        // looper then lets posted work, such as the list load, finish.
        activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The menu's download action, then OK in its confirmation dialog. */
    private void refresh() {
        // clickMenuItem fires the options item as a tap would. The confirmation it opens is then
        // the latest AlertDialog.
        shadowOf(activity).clickMenuItem(R.id.action_ric);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the OK click posted, so the progress dialog is already showing when
        // refresh() returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean ricEnabled() {
        // The looper is idled first so that any menu update already posted has run before the
        // state is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_ric).isEnabled();
    }

    private ShadowNotification notification() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is the notification that the refresh posts and updates. getNotification(1) gives
        // its latest state.
        Notification notification = shadowOf(manager).getNotification(1);
        return shadowOf(notification);
    }
}
