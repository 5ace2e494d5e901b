package com.sydavex.popmovies.fragment;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.sydavex.popmovies.R;
import com.sydavex.popmovies.TestSupport;
import com.sydavex.popmovies.app.MyActivity;
import com.sydavex.popmovies.database.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: the map of the saved films, MyActivity's drawer position 2. */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.prepare();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("DemoMain", true).commit();
    }

    private static void film(String codice, String nome, String pos) {
        DatabaseHelper.getDatabaseHelper(RuntimeEnvironment.getApplication()).insertFilm(codice, "", "", nome,
                "2014-03-21", "", "", "", "7.0", "100 min", "", "", "", "", "Visti", pos,
                new ArrayList<Integer>(Arrays.asList(1)));
    }

    @Test
    public void oneMarkerPerPlacedFilmAndCameraOnLastKnownLocation() {
        film("1001", "La Nave di Carta", "45.07,7.68");
        film("1002", "Il Guardiano del Faro Spento", "null");
        film("1003", "Cronache di un Condominio", "41.9,12.5");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(44.5);
        here.setLongitude(11.3);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        MyActivity main = Robolectric.buildActivity(MyActivity.class).setup().get();
        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        drawer.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();

        MapFragment fragment = (MapFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        GoogleMap map = ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
        Set<String> shown = new TreeSet<String>();
        for (Marker marker : map.getMarkers()) {
            shown.add(String.format(Locale.ROOT, "%s %.4f,%.4f", marker.getTitle(),
                    marker.getPosition().latitude, marker.getPosition().longitude));
        }
        assertEquals(new TreeSet<String>(Arrays.asList("La Nave di Carta 45.0700,7.6800",
                "Cronache di un Condominio 41.9000,12.5000")), shown);
        assertEquals(2, map.getMarkers().size());
        assertEquals(44.5, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(11.3, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(15, map.getCameraPosition().zoom, 0);
        assertEquals(main.getString(R.string.title_section2), main.getSupportActionBar().getTitle());
    }
}
