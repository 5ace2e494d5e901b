/*
 * The start of the app here, where Robolectric stands in for the phone: it launches the launcher
 * activity (SplashActivity) against the movie API stand-in, follows it to the next activity, and
 * for each screen it reaches prints the texts shown and writes a screenshot to target/screens/.
 * It does the host's part only (launch, wait, look) and drives no job of the app.
 * Run it with the README's start command.
 */
package com.sydavex.popmovies.phone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydavex.popmovies.app.SplashActivity;
import com.sydavex.popmovies.stub.TmdbStubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class Phone {

    @BeforeClass
    public static void startServer() throws Exception {
        TmdbStubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        TmdbStubServer.stop();
    }

    @Test
    public void start() throws Exception {
        // The support library's resources load framework drawables through the system class
        // loader, which under Robolectric is not the phone's: a spinner made first from the
        // application context puts its drawable in the shared cache.
        new ProgressBar(RuntimeEnvironment.getApplication(), null, android.R.attr.progressBarStyleLarge);
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(activity, 1);
        // The splash moves on after its 500 ms wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent next = shadowOf(activity).getNextStartedActivity();
        int n = 2;
        while (next != null && n < 5) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            show(activity, n++);
            next = shadowOf(activity).getNextStartedActivity();
        }
    }

    /** Prints the texts on screen and writes the screen, laid out at 480x800, as a PNG. */
    private static void show(Activity activity, int n) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("== Screen " + n + ": " + activity.getClass().getSimpleName());
        printTexts(root, "");
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("   screenshot: " + file.getPath());
    }

    /** Texts of views that are laid out but not shown (a closed drawer) are marked "(hidden)". */
    private static void printTexts(View view, String mark) {
        if (view.getVisibility() == View.GONE) {
            return;
        }
        if (view.getVisibility() == View.INVISIBLE) {
            mark = "(hidden) ";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + mark + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), mark);
            }
        }
    }
}
