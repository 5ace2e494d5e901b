/*
 * Shows the preference screen from R.xml.preferences in a PreferenceFragment under a toolbar
 * action bar whose up arrow closes the activity.
 */
package com.sydavex.popmovies.app;

import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.WindowManager;

/**
 * The app's settings: ads (pref_ad), film order (film_order), dropping saved films from the
 * explore lists (pref_removeFilmList) and the calendar colours (coloreCalendar, coloreNotifiche).
 * They go into the default SharedPreferences, where the other screens read them.
 */
public class SettingsActivity extends ActionBarActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        // The top padding equals the status bar height, so the toolbar's content sits below the
        // translucent bar; when the height lookup fails the padding is 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_activity_settings);

        // After a rotation the FragmentManager restores the fragment itself.
        if (savedInstanceState == null) {
            // PreferenceFragment is a platform fragment, so it goes through getFragmentManager
            // rather than the support manager that SearchActivityMaterial uses.
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, new SettingsFragment())
                    .commit();
        }
    }

    /**
     * Static, so the framework can re-create it through its no-argument constructor when it
     * restores the activity.
     */
    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishing returns to whichever activity started this one, with no parent activity
        // resolved.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * getIdentifier returns 0 when the platform has no status_bar_height dimen, so the result then
     * stays 0; otherwise the dimension is converted to whole pixels.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

}
