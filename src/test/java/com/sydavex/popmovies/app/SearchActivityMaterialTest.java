package com.sydavex.popmovies.app;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: the explore pages (popular, now playing, upcoming) from the movie API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class SearchActivityMaterialTest extends WithMovieApi {

    @Before
    public void setUp() throws Exception {
        TestSupport.prepare();
        TestSupport.tourSeen();
    }

    /** MyActivity's add action, as the user opens the explore screen. */
    private static SearchActivityMaterial openExplore(String... saved) {
        MyActivity main = Robolectric.buildActivity(MyActivity.class).setup().get();
        for (String codice : saved) {
            TestSupport.saveBareFilm(codice, "Film " + codice, "2012-07-20", "100 min", "null", 1);
        }
        shadowOf(main).clickMenuItem(R.id.action_add);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivityMaterial.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivityMaterial.class, intent).setup().get();
    }

    /** The list of the page whose ExploreFragment has that "tipo", null while it has none. */
    private static ListView page(SearchActivityMaterial activity, String tipo) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ExploreFragment && f.getView() != null && tipo.equals(f.getArguments().getString("tipo"))) {
                return (ListView) f.getView().findViewById(R.id.filmListView);
            }
        }
        return null;
    }

    private static ListView loaded(SearchActivityMaterial activity, String tipo) throws Exception {
        TestSupport.waitFor(() -> page(activity, tipo) != null && page(activity, tipo).getAdapter() != null
                && page(activity, tipo).getAdapter().getCount() > 0);
        return page(activity, tipo);
    }

    private static List<Integer> ids(ListView list) {
        return TestSupport.rows(list, FilmSearch.class, FilmSearch::getId);
    }

    private static void scrollToEnd(ListView list, int expected) throws Exception {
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
        assertEquals(20, popular.getCount());
        assertEquals(Arrays.asList(1036, 1006, 1001), ids(popular).subList(0, 3));
        View savedRow = popular.getAdapter().getView(1, null, popular);
        View otherRow = popular.getAdapter().getView(2, null, popular);
        assertEquals(View.VISIBLE, savedRow.findViewById(R.id.imageView11).getVisibility());
        assertEquals(View.INVISIBLE, otherRow.findViewById(R.id.imageView11).getVisibility());

        // Pages 2 and 3 come at the list's end, then nothing more is asked.
        scrollToEnd(popular, 40);
        scrollToEnd(popular, 48);
        scrollToEnd(popular, 48);
        assertEquals(1025, (int) ids(popular).get(47));

        pager.setCurrentItem(1);
        assertEquals(Arrays.asList(1036, 1035, 1037, 1040, 1038, 1041, 1039, 1042), ids(loaded(explore, "nowPlaying")));
        pager.setCurrentItem(2);
        assertEquals(6, loaded(explore, "upcoming").getCount());
        pager.setCurrentItem(0);
        popular = loaded(explore, "popular");

        // A film not saved opens with its list fields, a saved one with its database row.
        popular.performItemClick(null, 2, 0);
        Intent film = shadowOf(explore).getNextStartedActivity();
        assertEquals(MyActivity2.class.getName(), film.getComponent().getClassName());
        assertEquals(1001, film.getIntExtra(".idFilm", -1));
        assertEquals(Arrays.asList("no", "La Nave di Carta", "/poster-1001.png", "/backdrop-1001.png", "2014-03-21"),
                Arrays.asList(film.getStringExtra(".db"), film.getStringExtra(".titolo"), film.getStringExtra(".poster"),
                        film.getStringExtra(".backdrop"), film.getStringExtra(".data")));
        popular.performItemClick(null, 1, 0);
        film = shadowOf(explore).getNextStartedActivity();
        assertEquals("si", film.getStringExtra(".db"));
        assertEquals("1006", ((Db) film.getSerializableExtra(".dbObject")).getCodice());
    }

    @Test
    public void removeFilmListDropsSavedFilms() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("pref_removeFilmList", true).commit();
        SearchActivityMaterial explore = openExplore("1006", "1036");
        ListView popular = loaded(explore, "popular");
        assertEquals(Arrays.asList(1001, 1035), ids(popular).subList(0, 2));
        assertEquals(18, popular.getCount());
    }

    @Test
    public void failedLoadShowsConnectionNoticeAndItsTapRetries() throws Exception {
        TmdbStubServer.stop();
        try {
            SearchActivityMaterial explore = openExplore();
            TestSupport.waitFor(() -> page(explore, "popular") != null && page(explore, "popular").getHeaderViewsCount() == 1);
            assertEquals(explore.getString(R.string.connection), ShadowToast.getTextOfLatestToast());
            ListView popular = page(explore, "popular");
            assertEquals(1, popular.getCount());
            TmdbStubServer.start();
            // The header adapter hands back the notice view itself.
            assertTrue(popular.getAdapter().getView(0, null, popular).performClick());
            TestSupport.waitFor(() -> popular.getCount() == 20);
            assertEquals(0, popular.getHeaderViewsCount());
        } finally {
            TmdbStubServer.start();
        }
    }
}
