/*
 * Checks the order in which ImageActivity picks its picture, and that its TouchImageView zooms on
 * a two-finger pinch. The picture comes from a local file if one exists for the id and type, else
 * from the URL, else from the app's drawable; with no path at all, a backdrop is plain white.
 * copiaLocale writes blank PNGs of known sizes into the external images folder, open starts the
 * activity with ListViewItemFragment's extras and waits for a drawable, and bitmap reads that
 * drawable back. Native graphics mode gives real pixels to decode and compare, and the fixed
 * 480×800 mdpi screen places the synthetic touches inside the view.
 */
package com.sydavex.popmovies.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.sydavex.popmovies.TestSupport;
import com.sydavex.popmovies.WithMovieApi;
import com.sydavex.popmovies.support.TouchImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The full-screen, zoomable image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ImageActivityTest extends WithMovieApi {

    /**
     * Film 1001's poster on the image host; with id 1002 this same URL is what the picture is
     * downloaded from.
     */
    private static final String URL = "http://image.tmdb.org/t/p/w342/poster-1001.png";

    @Before
    public void setUp() throws Exception {
        TestSupport.prepare();
    }

    /** ImageActivity with ListViewItemFragment's extras; its view once the picture is in. */
    private static TouchImageView open(String path, String id, String tipo) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class)
                .putExtra("path", path).putExtra("id", id).putExtra("tipo", tipo);
        final TouchImageView view = (TouchImageView) Robolectric.buildActivity(ImageActivity.class, intent)
                .setup().get().findViewById(R.id.imageView13);
        // The picture is set asynchronously, so the view is returned only once it has a drawable.
        TestSupport.waitFor(() -> view.getDrawable() != null);
        return view;
    }

    private static Bitmap bitmap(TouchImageView view) {
        // Valid only for a picture set as a BitmapDrawable; the white backdrop is a ColorDrawable
        // and is read directly on its own line.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Writes a blank, transparent w×h PNG (whatever the file's extension) where ImageActivity
     * looks for local copies.
     */
    private static void copiaLocale(String nome, int w, int h) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "PopMovies/images");
        // The folder is created first, since the stream below fails if it does not exist.
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, nome));
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void localCopyFirstThenUrlThenPlaceholderAndPinchZooms() throws Exception {
        // The two copies differ in size, 30×50 against 60×40, so a decoded width shows which file
        // was loaded.
        copiaLocale("1001.jpg", 30, 50);
        copiaLocale("1001-back.jpg", 60, 40);
        TouchImageView view = open(URL, "1001", "poster");
        // A width of 30 proves the local "1001.jpg" was preferred over the URL.
        assertEquals(30, bitmap(view).getWidth());
        assertEquals(60, bitmap(open(URL, "1001", "backdrop")).getWidth());

        // Id 1002 has no local copy, so the picture comes from the URL, which the server answers
        // with this file; the path is relative to the working directory.
        FileInputStream file = new FileInputStream("stubs/tmdb/placeholder.png");
        assertTrue(BitmapFactory.decodeStream(file).sameAs(bitmap(open(URL, "1002", "poster"))));
        file.close();
        // An empty path with no local copy falls back to the app's "cover not available" drawable.
        assertTrue(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
                R.drawable.copertina_non_disponibile).sameAs(bitmap(open("", "1003", "poster"))));
        // With no path extra at all: the placeholder, and a white backdrop.
        assertTrue(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
                R.drawable.copertina_non_disponibile).sameAs(bitmap(open(null, "1003", "poster"))));
        // Only the backdrop falls back to plain white; the poster case on the line before gets the
        // drawable.
        assertEquals(Color.WHITE, ((ColorDrawable) open(null, "1003", "backdrop").getDrawable()).getColor());

        // A pinch: two fingers spread from 200 to 420 px (past the detector's minimum span).
        float prima = view.getImageMatrix().mapRadius(1);
        // Every event shares this down time, and each move advances it by 20 ms.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(dita(t, MotionEvent.ACTION_DOWN, 1, 200));
        // The pointer index, 1, is packed into the action's index bits, so this is the second
        // finger going down.
        view.dispatchTouchEvent(dita(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 200));
        // Four moves, at spans 240, 300, 360 and 420, take the fingers from 200 to 420 px apart, a
        // 2.1× spread.
        for (int span = 240; span <= 420; span += 60) {
            view.dispatchTouchEvent(dita(t += 20, MotionEvent.ACTION_MOVE, 2, span));
        }
        // mapRadius(1) gives the matrix's scale, which must grow by more than 1.5× for a 2.1×
        // spread.
        assertTrue(view.getImageMatrix().mapRadius(1) > prima * 1.5f);
    }

    private static MotionEvent dita(long t, int azione, int n, float span) {
        MotionEvent.PointerCoords[] punti = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            punti[i] = new MotionEvent.PointerCoords();
            // For i = 0 and 1 this gives x = 240 - span/2 and 240 + span/2, so for span 200 the
            // fingers sit at 140 and 340, centred on the screen's middle.
            punti[i].x = 240 + (i - 0.5f) * span;
            punti[i].y = 400;
        }
        // The id array always has two entries; obtain reads only the first n, so one finger gets
        // id 0.
        return MotionEvent.obtain(t, t, azione, n, new int[]{0, 1}, punti, 0, 1, 1, 0, 0, 0, 0);
    }
}
