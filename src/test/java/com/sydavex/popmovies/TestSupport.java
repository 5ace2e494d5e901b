package com.sydavex.popmovies;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.sydavex.popmovies.app.ActorActivity;
import com.sydavex.popmovies.app.MyActivity2;
import com.sydavex.popmovies.database.DatabaseHelper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Function;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What every test of the app needs before it starts an activity, a bounded wait, and shared steps. */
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

    /** Marks MyActivity's first-run tour as seen ("DemoMain"), so it does not cover the screen. */
    public static void tourSeen() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("DemoMain", true).commit();
    }

    /** Saves a film as ListViewItemFragment does (images on the image host, details), into the lists with these ids. */
    public static void saveFilm(String codice, String nome, String data, Integer... liste) {
        insert(codice, "http://image.tmdb.org/t/p/w342/" + codice + ".png",
                "http://image.tmdb.org/t/p/w500/" + codice + ".png",
                new String[]{nome, data, "Drama", "Trama", "", "7.0", "100 min", "0", "0", "Lanterna Film", "Italy"},
                "", "null", liste);
    }

    /** Saves a film into "Visti" with the stand-in's poster and backdrop URLs and the 11 texts its page shows. */
    public static void saveShownFilm(String codice, String... testi) {
        insert(codice, "http://image.tmdb.org/t/p/w342/poster-" + codice + ".png",
                "http://image.tmdb.org/t/p/w500/backdrop-" + codice + ".png", testi, "Visti", "null", 1);
    }

    /** Saves a film with no images or details (so no list downloads any), into the lists with these ids. */
    public static void saveBareFilm(String codice, String nome, String data, String durata, String pos, Integer... liste) {
        insert(codice, "", "", new String[]{nome, data, "", "", "", "7.0", durata, "", "", "", ""}, "", pos, liste);
    }

    /** DatabaseHelper.insertFilm with the 11 shown texts (nome to paesi di produzione) in its order. */
    private static void insert(String codice, String immagine, String backdrop, String[] t, String lista, String pos,
                               Integer... liste) {
        DatabaseHelper.getDatabaseHelper(RuntimeEnvironment.getApplication()).insertFilm(codice, immagine, backdrop,
                t[0], t[1], t[2], t[3], t[4], t[5], t[6], t[7], t[8], t[9], t[10], lista, pos,
                new ArrayList<Integer>(Arrays.asList(liste)));
    }

    /** The intent ExploreFragment sends to MyActivity2 for a film that is not saved. */
    public static Intent explored(int id, String titolo, String data) {
        return new Intent(RuntimeEnvironment.getApplication(), MyActivity2.class)
                .putExtra(".db", "no").putExtra(".idFilm", id).putExtra(".titolo", titolo).putExtra(".data", data)
                .putExtra(".poster", "/poster-" + id + ".png").putExtra(".backdrop", "/backdrop-" + id + ".png");
    }

    /** The intent CastFragment sends to ActorActivity for a person. */
    public static Intent actor(String nome, String immagine, int id) {
        return new Intent(RuntimeEnvironment.getApplication(), ActorActivity.class)
                .putExtra(".nome", nome).putExtra(".immagineAttore", immagine).putExtra(".idAttore", id);
    }

    /** Sets the phone's last known GPS location. */
    public static void lastKnownLocation(double lat, double lon) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** A field of each row of that type in the list, in order (headers and other rows left out). */
    public static <T, R> List<R> rows(ListView list, Class<T> type, Function<T, R> field) {
        List<R> values = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (type.isInstance(list.getItemAtPosition(i))) {
                values.add(field.apply(type.cast(list.getItemAtPosition(i))));
            }
        }
        return values;
    }

    /** Taps a row of the activity's navigation drawer list (the drawer not slid open) and runs what follows. */
    public static void tapDrawerRow(FragmentActivity activity, int position) {
        ListView drawer = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        drawer.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the drawer, taps its row and lets the drawer settle; the drawer. */
    public static DrawerLayout selectDrawerRow(Activity activity, int drawerId, int position) {
        DrawerLayout drawer = openDrawer(activity, drawerId);
        shadowOf((ListView) activity.findViewById(R.id.navigation_drawer)).performItemClick(position);
        settle(drawer);
        return drawer;
    }

    /** With the drawer open, back closes it and leaves the activity running. */
    public static void backClosesTheDrawer(Activity activity, int drawerId) {
        DrawerLayout drawer = openDrawer(activity, drawerId);
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
    }

    /** Opens the drawer and checks it is open once it has settled. */
    private static DrawerLayout openDrawer(Activity activity, int drawerId) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(drawerId);
        drawer.openDrawer(GravityCompat.START);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        return drawer;
    }

    /** The drawer slides only in computeScroll, which drawing calls: run it as time passes. */
    private static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            drawer.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
