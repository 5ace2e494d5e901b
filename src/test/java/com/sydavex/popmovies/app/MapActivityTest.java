/*
 * Covers the check-in of a saved film: MyActivity2's menu opens MapActivity, whose map shows one
 * marker, and the save button writes that marker's "latitude,longitude" into the film's row. setUp
 * saves film 1001 bare, so the class needs no movie API. checkIn rebuilds from that row the Db
 * that MainFragment sends and opens the map through the menu, and save taps the button and reads
 * column 16 back. The tests differ in whether a last known location is set, whether a position was
 * saved before, and the touches made on the map's view.
 */
package com.sydavex.popmovies.app;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sydavex.popmovies.R;
import com.sydavex.popmovies.TestSupport;
import com.sydavex.popmovies.database.DatabaseHelper;
import com.sydavex.popmovies.support.Db;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The check-in of a saved film, from MyActivity2's menu to MapActivity. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /**
     * Fetched after prepare, so this is the helper for the current test's new database.
     */
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        TestSupport.prepare();
        db = DatabaseHelper.getDatabaseHelper(RuntimeEnvironment.getApplication());
        // No images or details, and its position is the text "null", so nothing is downloaded and
        // no position is saved yet.
        TestSupport.saveBareFilm("1001", "La Nave di Carta", "2014-03-21", "118 min", "null", 1);
    }

    /** The saved film's page opened with the Db MainFragment sends, then its check-in item. */
    private MapActivity checkIn() {
        Cursor c = db.getFilmById("1001");
        c.moveToFirst();
        String[] v = new String[16];
        for (int k = 0; k < 16; k++) {
            // Columns 1 to 16 are the Db constructor's arguments in order, column 0 is left out,
            // and column 16, the last argument, is the position that save reads.
            v[k] = c.getString(k + 1);
        }
        c.close();
        Db film = new Db(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12], v[13], v[14], v[15]);
        // "si" together with the Db is how a saved film's page is opened.
        MyActivity2 page = Robolectric.buildActivity(MyActivity2.class, new Intent(RuntimeEnvironment.getApplication(),
                MyActivity2.class).putExtra(".db", "si").putExtra(".dbObject", film)).setup().get();
        // The menu click starts MapActivity, and the intent it sent is then used to build it.
        shadowOf(page).clickMenuItem(R.id.action_checkin);
        MapActivity map = Robolectric.buildActivity(MapActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // Lets posted work, such as placing the marker and showing the toast, run before the test
        // looks.
        shadowOf(Looper.getMainLooper()).idle();
        return map;
    }

    private static GoogleMap mapOf(MapActivity map) {
        // The map lives in a framework MapFragment, so it is found through getFragmentManager, not
        // the support manager.
        return ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** Taps the save button; the position it stored. */
    private String save(MapActivity map) {
        ShadowView.clickOn(map.findViewById(R.id.button5));
        shadowOf(Looper.getMainLooper()).idle();
        // This toast appears on a save, so it shows that the tap reached the saving code before
        // the row is read.
        assertEquals(map.getString(R.string.check), ShadowToast.getTextOfLatestToast());
        Cursor c = db.getFilmById("1001");
        c.moveToFirst();
        // Column 16 is the position, as written by the save.
        String pos = c.getString(16);
        c.close();
        return pos;
    }

    @Test
    public void lastKnownPlaceIsSavedSharedAndShownNextTime() {
        TestSupport.lastKnownLocation(45.07, 7.68);
        MapActivity map = checkIn();
        Marker marker = mapOf(map).getMarkers().get(0);
        // Exactly one marker, at the last known location set above.
        assertEquals(1, mapOf(map).getMarkers().size());
        assertEquals(45.07, marker.getPosition().latitude, 1e-9);
        assertEquals(7.68, marker.getPosition().longitude, 1e-9);
        String pos = save(map);
        // The position is stored as Java's text for each double joined by a comma, for instance
        // "45.07,7.68".
        assertEquals(marker.getPosition().latitude + "," + marker.getPosition().longitude, pos);
        // The share text names the film and points to the stored position; the assertion's message
        // shows the actual text if it fails.
        assertTrue(map.share, map.share.startsWith("Guardando La Nave di Carta presso https://www.google.it/maps/place/" + pos));

        // The saved position wins over a newer last known location.
        TestSupport.lastKnownLocation(41.9, 12.5);
        map = checkIn();
        // On the second check-in the saved position is used and announced, even though a different
        // last known location is now set.
        assertEquals(map.getString(R.string.posizioneSalv), ShadowToast.getTextOfLatestToast());
        LatLng shown = mapOf(map).getMarkers().get(0).getPosition();
        // Compared as text, in the same form that save stores.
        assertEquals(pos, shown.latitude + "," + shown.longitude);
    }

    @Test
    public void withNoLocationALongPressPlacesTheMarker() {
        MapActivity map = checkIn();
        // With no last known location, the activity says so, keeps saving disabled and shows no
        // marker.
        assertEquals(map.getString(R.string.posizioneNotDisp), ShadowToast.getTextOfLatestToast());
        assertFalse(map.findViewById(R.id.button5).isEnabled());
        assertTrue(mapOf(map).getMarkers().isEmpty());

        View view = map.getFragmentManager().findFragmentById(R.id.map).getView();
        long now = SystemClock.uptimeMillis();
        // The down event gives the long press its point; performLongClick then acts at that point.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.performLongClick();
        assertEquals(1, mapOf(map).getMarkers().size());
        LatLng placed = mapOf(map).getMarkers().get(0).getPosition();
        // Both coordinates nonzero show the marker was placed from the press point.
        assertTrue(placed.latitude != 0 && placed.longitude != 0);
        // After the marker is placed, saving works and stores that marker's position.
        assertEquals(placed.latitude + "," + placed.longitude, save(map));
    }

    @Test
    public void aLongPressAfterADragSavesTheNewMarker() {
        TestSupport.lastKnownLocation(45.07, 7.68);
        MapActivity map = checkIn();
        View view = map.getFragmentManager().findFragmentById(R.id.map).getView();
        // The view's centre, where the marker at the last known location is shown.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // The marker, at the centre, dragged 60 px to the right.
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // A long press on the marker starts the drag, the move takes it 60 px right, and the up
        // drops it.
        view.performLongClick();
        touch(view, MotionEvent.ACTION_MOVE, x + 60, y);
        touch(view, MotionEvent.ACTION_UP, x + 60, y);
        LatLng dropped = mapOf(map).getMarkers().get(0).getPosition();
        // Then a long press elsewhere places the marker that is saved.
        touch(view, MotionEvent.ACTION_DOWN, x - 80, y + 80);
        // Pressed 80 px left of the centre, and so left of the dropped marker, which is why its
        // longitude must be smaller.
        view.performLongClick();
        touch(view, MotionEvent.ACTION_UP, x - 80, y + 80);
        // Still one marker: the long press replaced the dragged one rather than adding another.
        assertEquals(1, mapOf(map).getMarkers().size());
        LatLng placed = mapOf(map).getMarkers().get(0).getPosition();
        assertTrue(placed.longitude < dropped.longitude);
        assertEquals(placed.latitude + "," + placed.longitude, save(map));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, which is enough for these single-point
        // events.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
