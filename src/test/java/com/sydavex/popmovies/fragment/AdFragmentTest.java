/*
 * Checks the ad banner in MyActivity, MyActivity2 and MyActivity3 under Robolectric. After create
 * alone the banner has no children, and once the lifecycle reaches visible it holds exactly one
 * TextView. With the pref_ad default preference set to false, neither the ad fragment nor the ad
 * view exists. Each test drives its own lifecycle on fresh, unstarted controllers from
 * controllers().
 */
package com.sydavex.popmovies.fragment;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.sydavex.popmovies.R;
import com.sydavex.popmovies.TestSupport;
import com.sydavex.popmovies.WithMovieApi;
import com.sydavex.popmovies.app.MyActivity;
import com.sydavex.popmovies.app.MyActivity2;
import com.sydavex.popmovies.app.MyActivity3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The ad banner of the three main activities and the pref_ad setting. */
@RunWith(RobolectricTestRunner.class)
public class AdFragmentTest extends WithMovieApi {

    @Before
    public void setUp() throws Exception {
        TestSupport.prepare();
        TestSupport.tourSeen();
    }

    /** MyActivity, MyActivity2 (a film from an explore list, as the app opens it) and MyActivity3. */
    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity>[] controllers() {
        // The intent is rebuilt on every call, so each test gets its own unstarted controllers for
        // the same film, 1001.
        Intent film = TestSupport.explored(1001, "La Nave di Carta", "2014-03-21");
        return new ActivityController[]{Robolectric.buildActivity(MyActivity.class),
                Robolectric.buildActivity(MyActivity2.class, film), Robolectric.buildActivity(MyActivity3.class)};
    }

    @Test
    public void bannerLoadsAnAdOnceTheActivityExists() {
        // All three activities go through the same steps and must give the same result.
        for (ActivityController<? extends Activity> controller : controllers()) {
            Activity activity = controller.create().get();
            AdView ad = (AdView) activity.findViewById(R.id.adView);
            // Only onCreate has run here, so no ad has been placed in the banner yet.
            assertEquals(0, ad.getChildCount());
            // The rest of the lifecycle is what puts the single child into the banner.
            controller.start().postCreate(null).resume().visible();
            assertNotNull(activity.findViewById(R.id.adFragment));
            assertEquals(1, ad.getChildCount());
            assertEquals("Annuncio", ((TextView) ad.getChildAt(0)).getText().toString());
        }
    }

    @Test
    public void bannerIsRemovedWhenAdsAreOff() {
        // commit writes synchronously, so the preference is already false when each activity is
        // created below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("pref_ad", false).commit();
        for (ActivityController<? extends Activity> controller : controllers()) {
            // setup runs the full lifecycle at once, yet neither the fragment nor the banner view
            // is found.
            Activity activity = controller.setup().get();
            assertNull(activity.findViewById(R.id.adFragment));
            assertNull(activity.findViewById(R.id.adView));
        }
    }
}
