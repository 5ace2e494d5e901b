/*
 * Checks the map at MyActivity's drawer position 2. Three saved films carry a place given as
 * "lat,lng" or "null", and a last known location is set before the activity is built. The test
 * reads the GoogleMap from the SupportMapFragment nested in MapFragment. It expects one marker,
 * titled with the film's name, for each parsed place, none for "null", and the camera on the last
 * known location at zoom 15.
 */
package com.sydavex.popmovies.fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.sydavex.popmovies.R;
import com.sydavex.popmovies.TestSupport;
import com.sydavex.popmovies.app.MyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;

/** The map of the saved films, MyActivity's drawer position 2. */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.prepare();
        TestSupport.tourSeen();
    }

    @Test
    public void oneMarkerPerPlacedFilmAndCameraOnLastKnownLocation() {
        // The fifth argument is the film's place as "lat,lng"; the "null" on the next film gives
        // that film no marker.
        TestSupport.saveBareFilm("1001", "La Nave di Carta", "2014-03-21", "100 min", "45.07,7.68", 1);
        TestSupport.saveBareFilm("1002", "Il Guardiano del Faro Spento", "2014-03-21", "100 min", "null", 1);
        TestSupport.saveBareFilm("1003", "Cronache di un Condominio", "2014-03-21", "100 min", "41.9,12.5", 1);
        // Set before the activity exists, so the map can centre on it when it opens.
        TestSupport.lastKnownLocation(44.5, 11.3);

        MyActivity main = Robolectric.buildActivity(MyActivity.class).setup().get();
        TestSupport.tapDrawerRow(main, 2);

        MapFragment fragment = (MapFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // SupportMapFragment is a child fragment of MapFragment at R.id.map.
        GoogleMap map = ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
        Set<String> shown = new TreeSet<String>();
        for (Marker marker : map.getMarkers()) {
            // Four decimals in Locale.ROOT keep a dot separator and hide float noise; the TreeSet
            // ignores marker order.
            shown.add(String.format(Locale.ROOT, "%s %.4f,%.4f", marker.getTitle(),
                    marker.getPosition().latitude, marker.getPosition().longitude));
        }
        assertEquals(new TreeSet<String>(Arrays.asList("La Nave di Carta 45.0700,7.6800",
                "Cronache di un Condominio 41.9000,12.5000")), shown);
        // The size is checked separately, because the set would merge two identical markers into
        // one.
        assertEquals(2, map.getMarkers().size());
        assertEquals(44.5, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(11.3, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(15, map.getCameraPosition().zoom, 0);
        assertEquals(main.getString(R.string.title_section2), main.getSupportActionBar().getTitle());
    }
}
