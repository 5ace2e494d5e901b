/*
 * Checks the navigation drawers of MyActivity and MyActivity2. select opens a drawer, taps a
 * 1-based row through TestSupport.selectDrawerRow and asserts that the drawer has closed.
 * assertSection then checks the container fragment's class and the action bar title. The arrays of
 * sections and titles are indexed by position minus one. setUp does not mark the tour as seen; the
 * first test does so itself, and the second opens MyActivity2 without it.
 */
package com.sydavex.popmovies.fragment;

import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import com.sydavex.popmovies.R;
import com.sydavex.popmovies.TestSupport;
import com.sydavex.popmovies.WithMovieApi;
import com.sydavex.popmovies.app.MyActivity;
import com.sydavex.popmovies.app.MyActivity2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The drawers of MyActivity and MyActivity2 (MyActivity3's genres are in MyActivity3Test). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class NavigationDrawerTest extends WithMovieApi {

    @Before
    public void setUp() throws Exception {
        TestSupport.prepare();
    }

    @Test
    public void myActivityRowsShowTheirSectionAndBackClosesTheDrawerFirst() {
        TestSupport.tourSeen();
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        // Entry k belongs to drawer row k + 1, for example row 3 to CalendarFragment.
        Class<?>[] sections = {MainFragment.class, MapFragment.class, CalendarFragment.class, StatisticsFragment.class};
        int[] titles = {R.string.title_section1, R.string.title_section2, R.string.title_section3, R.string.title_section4};
        // The visits start at row 2 and end at row 1, so every tap changes the section, including
        // the return to the main list.
        for (int position : new int[]{2, 3, 4, 1}) {
            select(activity, R.id.drawer_layout, position);
            assertSection(activity, sections[position - 1], titles[position - 1]);
        }

        // The first back press only closes the drawer; the next one, with the drawer closed,
        // finishes the activity.
        TestSupport.backClosesTheDrawer(activity, R.id.drawer_layout);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void myActivity2RowsShowTheFilmsSectionsUnderItsTitle() throws Exception {
        MyActivity2 activity = Robolectric.buildActivity(MyActivity2.class,
                TestSupport.explored(1001, "La Nave di Carta", "2014-03-21")).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.textViewHeader);
        assertEquals("La Nave di Carta", name.getText().toString());
        // MyActivity2 fades its toolbar, which has the header's colour: the header must stay opaque.
        assertEquals(255, ((View) name.getParent()).getBackground().getAlpha());

        Class<?>[] sections = {ListViewItemFragment.class, TrailerFragment.class, CastFragment.class};
        int[] titles = {R.string.title_section11, R.string.title_section21, R.string.title_section31};
        // Again row 1 comes last, so the page returns to the film's details.
        for (int position : new int[]{2, 3, 1}) {
            select(activity, R.id.drawer_layout2, position);
            assertSection(activity, sections[position - 1], titles[position - 1]);
            // The trailers' answers are awaited on their page: one that comes after the page is
            // left finds no view for the player (TrailerFragment's race, noticed and left alone).
            if (position == 2) {
                TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment) != null);
            }
        }

        // For MyActivity2 only the drawer closing on back is checked.
        TestSupport.backClosesTheDrawer(activity, R.id.drawer_layout2);
    }

    private static void assertSection(ActionBarActivity activity, Class<?> fragment, int title) {
        assertEquals(fragment, activity.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        assertEquals(activity.getString(title), activity.getSupportActionBar().getTitle());
    }

    /** Opens the drawer and taps its row; the title changes once the drawer has closed. */
    private static void select(ActionBarActivity activity, int drawerId, int position) {
        // selectDrawerRow returns the drawer layout, whose start drawer must be closed after the
        // tap.
        assertFalse(TestSupport.selectDrawerRow(activity, drawerId, position).isDrawerOpen(GravityCompat.START));
    }
}
