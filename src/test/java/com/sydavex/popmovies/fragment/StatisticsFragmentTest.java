/*
 * Checks the statistics at MyActivity's drawer position 4: film counts and total time per list and
 * overall, as text rows and as pie charts. righe joins the first TextView of every row in a
 * column. tocca draws a chart so that it knows its slices, taps 40 px from its centre at a given
 * angle and returns the toast. The second test deletes a film while the activity is stopped and
 * checks that resuming rebuilds the figures with a single chart in each box.
 */
package com.sydavex.popmovies.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydavex.popmovies.R;
import com.sydavex.popmovies.TestSupport;
import com.sydavex.popmovies.app.MyActivity;
import com.sydavex.popmovies.database.DatabaseHelper;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The statistics (MyActivity's drawer position 4). */
@RunWith(RobolectricTestRunner.class)
public class StatisticsFragmentTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private MyActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.prepare();
    }

    /** The texts of the rows added to a column, one a line. */
    private String righe(int id) {
        // A column with no rows gives the empty string.
        String testo = "";
        ViewGroup rows = (ViewGroup) main.findViewById(id);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each row is a ViewGroup whose first child is the TextView being read.
            testo += ((TextView) ((ViewGroup) rows.getChildAt(i)).getChildAt(0)).getText() + "\n";
        }
        return testo;
    }

    /** Draws the pie (placing it), taps it at an angle clockwise from 3 o'clock: the toast. */
    private String tocca(int id, double gradi) {
        GraphicalView chart = (GraphicalView) ((ViewGroup) main.findViewById(id)).getChildAt(0);
        // Drawing into an off-screen bitmap gives the chart its slice geometry, without which the
        // tap could not be matched to a slice.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        // Screen y grows downward, so the angle turns clockwise: 0° is 3 o'clock and 180° gives x
        // = width/2 − 40, y = height/2, which is 9 o'clock.
        float x = chart.getWidth() / 2f + (float) Math.cos(Math.toRadians(gradi)) * 40;
        float y = chart.getHeight() / 2f + (float) Math.sin(Math.toRadians(gradi)) * 40;
        // A down and an up at the same point, 50 ms apart, form a tap.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void filmsAndTimePerListAndInTotalWithPieCharts() {
        TestSupport.tourSeen();
        TestSupport.saveBareFilm("1001", "1001", "2014-03-21", "95 min", "null", 1);
        TestSupport.saveBareFilm("1002", "1002", "2014-03-21", "25 min", "null", 1, 2);
        TestSupport.saveBareFilm("1003", "1003", "2014-03-21", "null", "null", 2);
        TestSupport.saveBareFilm("1004", "1004", "2014-03-21", "60 min", "null", 1);
        main = Robolectric.buildActivity(MyActivity.class).setup().get();
        TestSupport.tapDrawerRow(main, 4);

        // Visti holds 1001, 1002 and 1004, Da vedere 1002 and 1003, and the total counts 1002
        // once: 4.
        assertEquals("Visti: 3\nDa vedere: 2\nTotale: 4\n", righe(R.id.linear));
        // "null" adds nothing; 180 minutes are whole hours, 25 are not.
        assertEquals("Visti: 3 ore\nDa vedere: 0 ore e 25 minuti\nTotale: 3 ore\n", righe(R.id.linear2));

        // A slice per list, no total: 3 of 5 films from 6 o'clock past 12, then 2 on the right.
        assertEquals("3 film", tocca(R.id.chartNumeroFilm, 180));
        // At 3 o'clock the tap falls in the Da vedere slice.
        assertEquals("2 film", tocca(R.id.chartNumeroFilm, 0));
        // Visti's 180 minutes fill most of the time pie, including 9 o'clock.
        assertEquals("180 minuti", tocca(R.id.chartOreFilm, 180));
    }

    @Test
    public void aReturnAfterAFilmIsDeletedShowsOneNewChartPerBox() {
        TestSupport.tourSeen();
        TestSupport.saveBareFilm("1001", "1001", "2014-03-21", "95 min", "null", 1);
        TestSupport.saveBareFilm("1002", "1002", "2014-03-21", "25 min", "null", 1, 2);
        TestSupport.saveBareFilm("1003", "1003", "2014-03-21", "40 min", "null", 2);
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
        main = controller.get();
        TestSupport.tapDrawerRow(main, 4);

        // The film's page (MyActivity2) covers the screen while the film is deleted, then back.
        controller.pause().stop();
        DatabaseHelper.getDatabaseHelper(app).deleteFilm("1001");
        controller.restart().resume();
        // Idling runs the reload posted while resuming.
        shadowOf(Looper.getMainLooper()).idle();

        // Only 1002 is left in Visti; Da vedere keeps 1002 and 1003, so the total is 2.
        assertEquals("Visti: 1\nDa vedere: 2\nTotale: 2\n", righe(R.id.linear));
        // Each box holds one chart after the reload, not the old chart and a new one.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.chartNumeroFilm)).getChildCount());
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.chartOreFilm)).getChildCount());
        // Now 1 of 3 films from 6 o'clock to 10 o'clock, 65 of 90 minutes for Da vedere.
        assertEquals("1 film", tocca(R.id.chartNumeroFilm, 180));
        assertEquals("2 film", tocca(R.id.chartNumeroFilm, 0));
        // Da vedere is 25+40 = 65 of the 90 minutes, so its slice includes 3 o'clock.
        assertEquals("65 minuti", tocca(R.id.chartOreFilm, 0));
    }
}
