/*
 * Opens the explore screen from MyActivity's add action and checks its three ViewPager pages
 * against the movie API served by TmdbStubServer. Each page is an ExploreFragment, told apart by
 * its "tipo" argument. Helpers build the screen and find a page's fragment and ListView, then poll
 * with TestSupport.waitFor until the page's adapter has rows or a scroll has brought in the next
 * page. The tests cover page titles, paging to the end, marking of saved films, the
 * pref_removeFilmList setting, recreation during a load, and a failed load retried by tapping its
 * notice.
 */
package com.sydavex.popmovies.app;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sydavex.popmovies.R;
import com.sydavex.popmovies.TestSupport;
import com.sydavex.popmovies.WithMovieApi;
import com.sydavex.popmovies.fragment.ExploreFragment;
import com.sydavex.popmovies.stub.TmdbStubServer;
import com.sydavex.popmovies.support.Db;
import com.sydavex.popmovies.support.FilmSearch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The explore pages (popular, now playing, upcoming) from the movie API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class SearchActivityMaterialTest extends WithMovieApi {

    @Before
    public void setUp() throws Exception {
        TestSupport.prepare();
        // MyActivity otherwise opens with its first-run tour (see StartTest), so this is set
        // before the menu item is clicked.
        TestSupport.tourSeen();
    }

    /** MyActivity's add action, as the user opens the explore screen. */
    private static SearchActivityMaterial openExplore(String... saved) {
        return explore(saved).get();
    }

    /**
     * Films are saved after MyActivity is set up but before the explore screen starts, so the
     * explore pages see them as saved. The returned controller lets a test recreate the screen.
     */
    private static ActivityController<SearchActivityMaterial> explore(String... saved) {
        MyActivity main = Robolectric.buildActivity(MyActivity.class).setup().get();
        for (String codice : saved) {
            TestSupport.saveBareFilm(codice, "Film " + codice, "2012-07-20", "100 min", "null", 1);
        }
        shadowOf(main).clickMenuItem(R.id.action_add);
        // The add action only fires an intent, so the test builds the next activity from that
        // intent and its extras carry over.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivityMaterial.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivityMaterial.class, intent).setup();
    }

    /** The page's explore fragment. */
    private static ExploreFragment fragment(SearchActivityMaterial activity, String tipo) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The pager holds three ExploreFragments, so they are told apart by the "tipo"
            // argument. The method returns null while the page has not been created.
            if (f instanceof ExploreFragment && tipo.equals(f.getArguments().getString("tipo"))) {
                return (ExploreFragment) f;
            }
        }
        return null;
    }

    /** The list of the page whose ExploreFragment has that "tipo", null while it has none. */
    private static ListView page(SearchActivityMaterial activity, String tipo) {
        ExploreFragment f = fragment(activity, tipo);
        // Returns null both before the fragment exists and before its view is created, which is
        // why callers poll on it.
        return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.filmListView);
    }

    private static ListView loaded(SearchActivityMaterial activity, String tipo) throws Exception {
        // The page loads from the network off the main thread. A count above 0 means the first
        // answer has arrived.
        TestSupport.waitFor(() -> page(activity, tipo) != null && page(activity, tipo).getAdapter() != null
                && page(activity, tipo).getAdapter().getCount() > 0);
        return page(activity, tipo);
    }

    private static List<Integer> ids(ListView list) {
        // Only FilmSearch rows are counted, so the title header is left out. Adapter position 2 is
        // therefore ids index 1.
        return TestSupport.rows(list, FilmSearch.class, FilmSearch::getId);
    }

    private static void scrollToEnd(ListView list, int expected) throws Exception {
        // Selecting the last row reaches the end of the list, which asks for the next page. The
        // wait ends once the count matches and no footer is left.
        list.setSelection(list.getCount() - 1);
        TestSupport.waitFor(() -> list.getCount() == expected && list.getFooterViewsCount() == 0);
    }

    @Test
    public void threePagesLoadNextPagesMarkSavedFilmsAndOpenAFilm() throws Exception {
        SearchActivityMaterial explore = openExplore("1006");
        ViewPager pager = (ViewPager) explore.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Popolari", pager.getAdapter().getPageTitle(0));
        assertEquals("Ora al Cinema", pager.getAdapter().getPageTitle(1));
        assertEquals("Prossimamente", pager.getAdapter().getPageTitle(2));

        ListView popular = loaded(explore, "popular");
        // The page's title above its 20 films.
        assertEquals(21, popular.getCount());
        assertEquals(1, popular.getHeaderViewsCount());
        assertEquals(explore.getString(R.string.headerPopolari),
                ((TextView) ((ViewGroup) popular.getAdapter().getView(0, null, popular)).getChildAt(0)).getText().toString());
        // 1006 is saved and 1001 is not, so adapter position 2 shows imageView11 and position 3
        // hides it.
        assertEquals(Arrays.asList(1036, 1006, 1001), ids(popular).subList(0, 3));
        View savedRow = popular.getAdapter().getView(2, null, popular);
        View otherRow = popular.getAdapter().getView(3, null, popular);
        assertEquals(View.VISIBLE, savedRow.findViewById(R.id.imageView11).getVisibility());
        assertEquals(View.INVISIBLE, otherRow.findViewById(R.id.imageView11).getVisibility());

        // Pages 2 and 3 come at the list's end, then nothing more is asked; page 3 holds 1018,
        // whose answer has no release date.
        scrollToEnd(popular, 41);
        // The pages hold 20, 20 and 8 films, and the header adds one row, giving 21, 41 and 49.
        // The third call checks that a further scroll adds nothing.
        scrollToEnd(popular, 49);
        scrollToEnd(popular, 49);
        // Page 3 spans ids indexes 40 to 47. 1018 is its first film and still appears even though
        // it has no release date.
        assertEquals(1025, (int) ids(popular).get(47));
        assertEquals(1018, (int) ids(popular).get(40));

        pager.setCurrentItem(1);
        // After each swipe, loaded() is waited on before the page is read.
        assertEquals(Arrays.asList(1036, 1035, 1037, 1040, 1038, 1041, 1039, 1042), ids(loaded(explore, "nowPlaying")));
        pager.setCurrentItem(2);
        assertEquals(7, loaded(explore, "upcoming").getCount());
        pager.setCurrentItem(0);
        // The list is looked up again after swiping back, because the page's view can be a new
        // one.
        popular = loaded(explore, "popular");

        // A film not saved opens with its list fields, a saved one with its database row.
        popular.performItemClick(null, 3, 0);
        Intent film = shadowOf(explore).getNextStartedActivity();
        assertEquals(MyActivity2.class.getName(), film.getComponent().getClassName());
        // Position 3 is the unsaved 1001. Its extras carry "no" in .db, plus the title, image
        // paths and date taken from the list answer.
        assertEquals(1001, film.getIntExtra(".idFilm", -1));
        assertEquals(Arrays.asList("no", "La Nave di Carta", "/poster-1001.png", "/backdrop-1001.png", "2014-03-21"),
                Arrays.asList(film.getStringExtra(".db"), film.getStringExtra(".titolo"), film.getStringExtra(".poster"),
                        film.getStringExtra(".backdrop"), film.getStringExtra(".data")));
        // Position 2 is the saved 1006. Its extras carry "si" and the Db row itself as a
        // Serializable extra.
        popular.performItemClick(null, 2, 0);
        film = shadowOf(explore).getNextStartedActivity();
        assertEquals("si", film.getStringExtra(".db"));
        assertEquals("1006", ((Db) film.getSerializableExtra(".dbObject")).getCodice());
    }

    @Test
    public void removeFilmListDropsSavedFilms() throws Exception {
        // commit() writes at once, so the setting is in place before the explore screen reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("pref_removeFilmList", true).commit();
        SearchActivityMaterial explore = openExplore("1006", "1036");
        ListView popular = loaded(explore, "popular");
        // With the setting on, the saved 1036 and 1006 drop out of page 1. That leaves 18 films
        // plus the header, 19 rows, with 1001 now first.
        assertEquals(Arrays.asList(1001, 1035), ids(popular).subList(0, 2));
        assertEquals(19, popular.getCount());
    }

    @Test
    public void aTurnWhileTheFirstPageLoadsAndAfterItKeepsEachFilmOnceAndStopsAtTheLastPage() throws Exception {
        ActivityController<SearchActivityMaterial> controller = explore();
        // Turned before the first answer: the first request and the new one both answer.
        SearchActivityMaterial explore = controller.recreate().get();
        ListView popular = loaded(explore, "popular");
        // After the list fills, one more second passes so the other answer can arrive. Set size
        // and list size both being 20 show that no row was added twice.
        long end = System.currentTimeMillis() + 1000;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(20, new HashSet<Integer>(ids(popular)).size());
        assertEquals(20, ids(popular).size());

        // Turned again: the next pages come, and at the end of the last one none is asked.
        explore = controller.recreate().get();
        popular = loaded(explore, "popular");
        scrollToEnd(popular, 41);
        scrollToEnd(popular, 49);
        scrollToEnd(popular, 49);
        long later = System.currentTimeMillis() + 1000;
        TestSupport.waitFor(() -> System.currentTimeMillis() > later);
        // page is a private ExploreFragment field, read here by reflection. A value of 3 shows the
        // counter stopped at the last page despite the extra scroll and the wait.
        Field page = ExploreFragment.class.getDeclaredField("page");
        page.setAccessible(true);
        assertEquals(3, page.getInt(fragment(explore, "popular")));
        assertEquals(49, popular.getCount());
    }

    @Test
    public void failedLoadShowsConnectionNoticeAndItsTapRetries() throws Exception {
        // With the server stopped, the first load fails. The finally block starts the server again
        // even if an assertion fails.
        TmdbStubServer.stop();
        try {
            SearchActivityMaterial explore = openExplore();
            // A failed load adds a second header, the connection notice, after the title.
            TestSupport.waitFor(() -> page(explore, "popular") != null && page(explore, "popular").getHeaderViewsCount() == 2);
            assertEquals(explore.getString(R.string.connection), ShadowToast.getTextOfLatestToast());
            ListView popular = page(explore, "popular");
            // The page's title, then the notice.
            assertEquals(2, popular.getCount());
            TmdbStubServer.start();
            // The header adapter hands back the notice view itself.
            assertTrue(popular.getAdapter().getView(1, null, popular).performClick());
            // The retry loads page 1 again: the header plus 20 films makes 21 rows, and the notice
            // header is gone.
            TestSupport.waitFor(() -> popular.getCount() == 21);
            assertEquals(1, popular.getHeaderViewsCount());
        } finally {
            TmdbStubServer.start();
        }
    }
}
