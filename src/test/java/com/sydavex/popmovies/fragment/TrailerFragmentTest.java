/*
 * Robolectric tests of the trailers page that MyActivity2 shows at drawer row 2, laid out at
 * 480x800 mdpi on top of WithMovieApi. Each test goes through openTrailers, which launches the
 * activity with a film's extras, taps that row and checks that a TrailerFragment fills
 * R.id.container. The first test waits for the embedded player, checks its text and the listed
 * trailer keys, then taps a row and expects a YouTube watch intent. The second checks that films
 * 1002 and 1003 end with neither a player fragment nor a list adapter.
 */
package com.sydavex.popmovies.fragment;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydavex.popmovies.R;
import com.sydavex.popmovies.TestSupport;
import com.sydavex.popmovies.WithMovieApi;
import com.sydavex.popmovies.app.MyActivity2;
import com.sydavex.popmovies.support.Trailer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The trailers page of MyActivity2 (drawer position 2) against the movie API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class TrailerFragmentTest extends WithMovieApi {

    @Before
    public void setUp() throws Exception {
        TestSupport.prepare();
    }

    /** MyActivity2 with the extras an explore list gives a film not saved, on drawer row 2. */
    private static MyActivity2 openTrailers(int id) {
        // setup() carries the activity through create, start and resume, so its drawer and
        // container exist before the tap.
        MyActivity2 activity = Robolectric.buildActivity(MyActivity2.class,
                TestSupport.explored(id, "Film " + id, "2014-03-21")).setup().get();
        TestSupport.tapDrawerRow(activity, 2);
        // Fails early when the tap did not put the trailers page into the container, before any
        // trailer check runs.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TrailerFragment);
        return activity;
    }

    @Test
    public void firstTrailerPlaysEmbeddedAndATapOnAnotherOpensYouTube() throws Exception {
        MyActivity2 activity = openTrailers(1001);
        // The player appears only later, so the test polls until R.id.fragment holds a
        // TrailerYouTube whose view already shows text; reading it at once could meet no fragment
        // or an empty view.
        TestSupport.waitFor(() -> {
            Fragment player = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
            return player instanceof TrailerYouTube && player.getView() != null
                    && ((TextView) player.getView()).getText().length() > 0;
        });
        TextView player = (TextView) activity.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
        // Italian first (the first of them in the player), then the English ones; the Vimeo one never.
        assertEquals("YouTube\nRk7dTq2LmXa", player.getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.trailerListView);
        assertEquals(Arrays.asList("Hp3vNc8ZwQe", "Zx4bGy9KuPo", "Mw2sEr6JtLi"),
                TestSupport.rows(list, Trailer.class, Trailer::getKey));
        assertEquals(1, list.getHeaderViewsCount());

        // With one header, position 0 is the header, 1 is Hp3vNc8ZwQe and 2 is Zx4bGy9KuPo, so
        // this tap must open that key.
        list.performItemClick(null, 2, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.parse("https://www.youtube.com/watch?v=Zx4bGy9KuPo"), play.getData());
    }

    @Test
    public void filmWithoutYouTubeTrailerShowsNoPlayerAndNoList() throws Exception {
        for (int id : new int[]{1002, 1003}) {
            MyActivity2 activity = openTrailers(id);
            TrailerFragment trailers = (TrailerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
            // Both requests answered: the spinner of the second one is hidden.
            TestSupport.waitFor(() -> trailers.done == 1 && trailers.progressBar.getVisibility() != View.VISIBLE);
            // Each film must leave both unset, not merely empty: no fragment in R.id.fragment and
            // no adapter on the list.
            assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment));
            ListView list = (ListView) activity.findViewById(R.id.trailerListView);
            assertNull(list.getAdapter());
        }
    }
}
