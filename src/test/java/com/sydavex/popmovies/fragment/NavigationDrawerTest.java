package com.sydavex.popmovies.fragment;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydavex.popmovies.R;
import com.sydavex.popmovies.TestSupport;
import com.sydavex.popmovies.app.MyActivity;
import com.sydavex.popmovies.app.MyActivity2;
import com.sydavex.popmovies.stub.TmdbStubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawers of MyActivity and MyActivity2 (MyActivity3's genres are in MyActivity3Test). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class NavigationDrawerTest {

    @BeforeClass
    public static void startServer() {
        TmdbStubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        TmdbStubServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.prepare();
    }

    @Test
    public void myActivityRowsShowTheirSectionAndBackClosesTheDrawerFirst() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("DemoMain", true).commit();
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        Class<?>[] sections = {MainFragment.class, MapFragment.class, CalendarFragment.class, StatisticsFragment.class};
        int[] titles = {R.string.title_section1, R.string.title_section2, R.string.title_section3, R.string.title_section4};
        for (int position : new int[]{2, 3, 4, 1}) {
            select(activity, R.id.drawer_layout, position);
            assertSection(activity, sections[position - 1], titles[position - 1]);
        }

        backClosesTheDrawer(activity, R.id.drawer_layout);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void myActivity2RowsShowTheFilmsSectionsUnderItsTitle() {
        // The extras ExploreFragment sends for a film that is not saved.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyActivity2.class)
                .putExtra(".db", "no").putExtra(".idFilm", 1001).putExtra(".titolo", "La Nave di Carta")
                .putExtra(".poster", "/poster-1001.png").putExtra(".data", "2014-03-21")
                .putExtra(".backdrop", "/backdrop-1001.png");
        MyActivity2 activity = Robolectric.buildActivity(MyActivity2.class, intent).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.textViewHeader);
        assertEquals("La Nave di Carta", name.getText().toString());
        // MyActivity2 fades its toolbar, which has the header's colour: the header must stay opaque.
        assertEquals(255, ((View) name.getParent()).getBackground().getAlpha());

        Class<?>[] sections = {ListViewItemFragment.class, TrailerFragment.class, CastFragment.class};
        int[] titles = {R.string.title_section11, R.string.title_section21, R.string.title_section31};
        for (int position : new int[]{2, 3, 1}) {
            select(activity, R.id.drawer_layout2, position);
            assertSection(activity, sections[position - 1], titles[position - 1]);
        }

        backClosesTheDrawer(activity, R.id.drawer_layout2);
    }

    private static void assertSection(ActionBarActivity activity, Class<?> fragment, int title) {
        assertEquals(fragment, activity.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        assertEquals(activity.getString(title), activity.getSupportActionBar().getTitle());
    }

    /** Opens the drawer and taps its row; the title changes once the drawer has closed. */
    private static void select(ActionBarActivity activity, int drawerId, int position) {
        DrawerLayout drawer = open(activity, drawerId);
        shadowOf((ListView) activity.findViewById(R.id.navigation_drawer)).performItemClick(position);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    private static void backClosesTheDrawer(ActionBarActivity activity, int drawerId) {
        DrawerLayout drawer = open(activity, drawerId);
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
    }

    private static DrawerLayout open(ActionBarActivity activity, int drawerId) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(drawerId);
        drawer.openDrawer(GravityCompat.START);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        return drawer;
    }

    /** The drawer slides only in computeScroll, which drawing calls: run it as time passes. */
    private static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 10; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            drawer.computeScroll();
        }
        shadowOf(getMainLooper()).idle();
    }
}
