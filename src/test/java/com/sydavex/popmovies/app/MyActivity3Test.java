/*
 * Covers MyActivity3: browsing films by genre from its drawer, searching the web API, and the
 * notice shown when the server cannot be reached. films reads the FilmSearch ids from the
 * filmListView of whichever fragment is on top of the container, and waitForFilms idles the main
 * looper and then polls until that list has an adapter, so it serves both genre lists and search
 * results. The first test reaches the activity from MyActivity's floating button and then
 * recreates it; the others build it directly. The third test stops TmdbStubServer and always
 * starts it again in finally, so later tests in the class still have it.
 */
package com.sydavex.popmovies.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sydavex.popmovies.TestSupport;
import com.sydavex.popmovies.WithMovieApi;
import com.sydavex.popmovies.stub.TmdbStubServer;
import com.sydavex.popmovies.support.DrawerItem;
import com.sydavex.popmovies.support.FilmSearch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Browse by genre, search the web API, and the list's connection notice. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class MyActivity3Test extends WithMovieApi {

    @Before
    public void setUp() throws Exception {
        // Gives each test a new database before any activity is built.
        TestSupport.prepare();
    }

    @Test
    public void floatingButtonOpensTheGenresAndEachRowListsItsFilms() throws Exception {
        // Without this, MyActivity's first-run tour would cover the floating button.
        TestSupport.tourSeen();
        MyActivity main = Robolectric.buildActivity(MyActivity.class).setup().get();
        main.findViewById(R.id.fab).performClick();
        // The button's click only queues an intent, so the test checks its target and builds
        // MyActivity3 from it.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MyActivity3.class.getName(), next.getComponent().getClassName());

        // The controller is kept so the same activity can be recreated at the end.
        ActivityController<MyActivity3> controller = Robolectric.buildActivity(MyActivity3.class, next).setup();
        MyActivity3 activity = controller.get();
        ListView rows = (ListView) activity.findViewById(R.id.navigation_drawer);
        // 21 genre rows, so index 20, the last, is Western.
        assertEquals(21, rows.getCount());
        assertEquals("Western", ((DrawerItem) rows.getItemAtPosition(20)).getLabel());
        // Row 1 (Action, 28) is chosen on start; then Western (37) and Foreign (10769).
        assertEquals(Arrays.asList(1036, 1006, 1009, 1024, 1020, 1005, 1040), waitForFilms(activity));
        // The title is the selected genre's label, here the Action row chosen on start.
        assertEquals("Azione", activity.getSupportActionBar().getTitle());
        // Opens the drawer, taps row 20 and lets the drawer slide shut before the new list is
        // read.
        TestSupport.selectDrawerRow(activity, R.id.drawer_layout, 20);
        assertEquals(Arrays.asList(1040, 1018, 1010), waitForFilms(activity));
        assertEquals("Western", activity.getSupportActionBar().getTitle());
        // Row 10 is Foreign, whose single film is 1025.
        TestSupport.selectDrawerRow(activity, R.id.drawer_layout, 10);
        assertEquals(Arrays.asList(1025), waitForFilms(activity));
        assertEquals("Straniero", activity.getSupportActionBar().getTitle());

        // With the drawer open, back must close it and not finish the activity.
        TestSupport.backClosesTheDrawer(activity, R.id.drawer_layout);

        // A screen made again (e.g. turned) keeps the genre's title.
        MyActivity3 turned = controller.recreate().get();
        // Idling runs the restored fragments' work before the title is read.
        shadowOf(getMainLooper()).idle();
        assertEquals("Straniero", turned.getSupportActionBar().getTitle());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void searchListsMatchingFilmsAndBackRestoresTheGenre() throws Exception {
        // Built directly, so the first genre list loads without going through MyActivity.
        MyActivity3 activity = Robolectric.buildActivity(MyActivity3.class).setup().get();
        // The genre list must be in first, so that the search results go on top of it.
        waitForFilms(activity);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // The view is expanded first; setQuery with true then submits the text as a search.
        search.setIconified(false);
        search.setQuery("notte", true);
        assertEquals(Arrays.asList(1037, 1008, 1039), waitForFilms(activity));
        // While results show, the title becomes the search label and the drawer is locked shut.
        assertEquals("Ricerca", activity.getSupportActionBar().getTitle());
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        // A second search replaces the first one above the genre list, so one back shows the genre.
        search.setQuery("xyzzy", true);
        // An empty list rather than null: the adapter is set but holds no FilmSearch rows.
        assertEquals(new ArrayList<Integer>(), waitForFilms(activity));
        // Drawn at the start's size once the genre rows' entrance animations end, the empty
        // results hide those rows: the whole container shows the theme's background.
        View root = activity.getWindow().getDecorView();
        // Twenty rounds of measure, layout and 100 ms give 2 s for the genre rows' entrance
        // animations to finish.
        for (int i = 0; i < 20; i++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The whole window is drawn into a screen-sized bitmap, so the container's pixels can be
        // sampled.
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        View container = activity.findViewById(R.id.container);
        int[] at = new int[2];
        // The container's top in the window; the loop below samples every 10 px down the column at
        // x = 240.
        container.getLocationInWindow(at);
        TypedValue background = new TypedValue();
        // With resolveRefs set to true, data holds the background colour itself, comparable with a
        // pixel.
        activity.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        for (int y = at[1]; y < at[1] + container.getHeight(); y += 10) {
            assertEquals(background.data, screen.getPixel(240, y));
        }

        // Back returns to the Action list, with its 7 films, its title and an unlocked drawer,
        // while the activity keeps running.
        activity.onBackPressed();
        assertEquals(7, waitForFilms(activity).size());
        assertEquals("Azione", activity.getSupportActionBar().getTitle());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutServerTheListShowsTheNoticeAndItsTapRetries() throws Exception {
        // Stopped before the activity is built, so its first request fails.
        TmdbStubServer.stop();
        try {
            MyActivity3 activity = Robolectric.buildActivity(MyActivity3.class).setup().get();
            ListView list = (ListView) activity.findViewById(R.id.filmListView);
            // The list's title, then the notice.
            TestSupport.waitFor(() -> list.getHeaderViewsCount() == 2);
            assertEquals(activity.getString(R.string.connection), ShadowToast.getTextOfLatestToast());
            // Position 1 is the notice header; the adapter gives back the header view itself,
            // which is then clicked.
            View notice = list.getAdapter().getView(1, null, list);
            assertEquals(activity.getString(R.string.connessioneAssente),
                    ((TextView) ((ViewGroup) notice).getChildAt(1)).getText().toString());

            // The server must be up again before the tap, so the retry gets the 7 films.
            TmdbStubServer.start();
            notice.performClick();
            TestSupport.waitFor(() -> films(activity) != null && films(activity).size() == 7);
            // Once the films are in, the notice header is gone and only the title remains.
            assertEquals(1, list.getHeaderViewsCount());
        } finally {
            // Runs even if an assertion fails, so the server is up for the class's other tests.
            TmdbStubServer.start();
        }
    }

    /** The films of the list on top of the container, once its answer has come. */
    private static List<Integer> waitForFilms(MyActivity3 activity) throws Exception {
        // Idling first runs pending fragment transactions, so the list read is the newest one on
        // top.
        shadowOf(getMainLooper()).idle();
        TestSupport.waitFor(() -> films(activity) != null);
        return films(activity);
    }

    private static List<Integer> films(MyActivity3 activity) {
        // The fragment on top of the container is the one last added, for example the search
        // results over the genre list.
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        ListView list = (ListView) top.getView().findViewById(R.id.filmListView);
        // A null adapter means the answer has not come yet; waitForFilms keeps polling on null.
        if (list.getAdapter() == null) {
            return null;
        }
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only FilmSearch items are counted; any other items the adapter gives, such as header
            // entries, are skipped.
            if (item instanceof FilmSearch) {
                ids.add(((FilmSearch) item).getId());
            }
        }
        return ids;
    }
}
