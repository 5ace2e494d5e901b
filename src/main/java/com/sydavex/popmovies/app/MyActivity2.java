/*
 * Shows one movie's detail screen, with a navigation drawer whose positions 1 to 3 swap a list,
 * trailer or cast fragment into the container. onCreate reads the launching intent: when ".db" is
 * "no" it keeps the poster, titolo, id, data and backdrop_path extras in static fields, otherwise
 * it keeps a Db object, and other classes read these through the static getters. The toolbar and
 * its background drawable are also static, so scrolling code can call updateActionBarTransparency,
 * updateParallaxEffect and updateColor, which all need onCreate to have run first. The check-in
 * menu item opens MapActivity with the same identifying values.
 */
package com.sydavex.popmovies.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.sydavex.popmovies.fragment.CastFragment;
import com.sydavex.popmovies.fragment.ListViewItemFragment;
import com.sydavex.popmovies.fragment.NavigationDrawerFragment2;
import com.sydavex.popmovies.fragment.TrailerFragment;
import com.sydavex.popmovies.support.Db;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class MyActivity2 extends ActionBarActivity
        implements NavigationDrawerFragment2.NavigationDrawerCallbacks {

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment2 mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;

    /**
     * Filled in onCreate on the "no" path; being static, the getters return whatever the last
     * instance to set them stored.
     */
    private static String poster;
    private static String titolo;
    private static String data;
    private static String id;
    private static String backdrop_path;
    /**
     * Set in onCreateOptionsMenu to the check-in item; stays null until the menu is inflated while
     * the drawer is closed.
     */
    private static MenuItem item;
    private boolean banner;
    private MenuItem itemR;
    /**
     * The intent's ".db" extra: "no" selects the separate fields, any other value selects
     * dbObject, both here and when building the check-in intent.
     */
    private static String db;
    private static Db dbObject;

    public MenuItem getItemR() {
        return itemR;
    }

    public static MenuItem getItem() {
        return item;
    }

    public static String getCurrentId() {
        return id;
    }

    public static String getPoster() {
        return poster;
    }

    public static String getTitolo() {
        return titolo;
    }

    public static String getData() {
        return data;
    }

    public static String getBackdrop_path() {
        return backdrop_path;
    }

    public static String getDb(){
        return db;
    }

    public static Db getDbObject() {
        return dbObject;
    }

    private static Toolbar toolbar;
    private static Drawable mActionBarBackgroundDrawable;

    /**
     * mLastDampedScroll is the baseline committed by updateDampedScroll, dampedScroll the latest
     * computed value, and newAlpha the last toolbar alpha, which onResume and updateColorWhite
     * reapply.
     */
    private static int mLastDampedScroll;
    private static int dampedScroll;
    private static int newAlpha;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my2);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        // From Lollipop on, the window draws the system bar backgrounds itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        // On API 19 and later the toolbar is pushed down by the status bar height; if that height
        // resolves to 0, no padding is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            toolbar.setPadding(0,getStatusBarHeight(), 0, 0);
        }

        // Captured once; the static methods change the alpha of this same drawable and set it back
        // on the toolbar.
        mActionBarBackgroundDrawable = toolbar.getBackground();

        mNavigationDrawerFragment = (NavigationDrawerFragment2)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout2));

        // the ad banner is shown unless disabled in the preferences
        banner = PreferenceManager
                .getDefaultSharedPreferences(this)
                .getBoolean("pref_ad", true);

        // With the banner off, the ad view is removed from layout_main2; otherwise it gets bottom
        // padding from setInsets.
        if (!banner){
            RelativeLayout r1 = (RelativeLayout)findViewById(R.id.layout_main2);
            r1.removeView(r1.findViewById(R.id.adFragment));
        }else{
            View fr = findViewById(R.id.adFragment);
            setInsets(this, fr);
        }
        //prendo i valori passati dall' intent nell' activity precedente
        Intent intent = getIntent();
        // The ".db" extra must be present, since equals is called on it.
        db = intent.getStringExtra(".db");
        if(db.equals("no")) {

            poster = intent.getStringExtra(".poster");
            titolo = intent.getStringExtra(".titolo");
            setTitle(titolo);
            // The id arrives as an int with default -1, so a missing extra yields the string "-1".
            id = String.valueOf(intent.getIntExtra(".idFilm", -1));
            data = intent.getStringExtra(".data");
            backdrop_path = intent.getStringExtra(".backdrop");

            //title container views on the drawer
            mNavigationDrawerFragment.setName(titolo);

        }else {

            // Only dbObject is set here; the separate static fields keep whatever values they held
            // before.
            dbObject = (Db) intent.getSerializableExtra(".dbObject");

            mNavigationDrawerFragment.setName(dbObject.getNome());
        }

    }

    /**
     * Sets the view's bottom padding to the bottom inset reported by SystemBarTintManager and
     * zeroes the other three sides; below KitKat the padding is left untouched.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setInsets(Activity context, View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(context);
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            view.setPadding(0, 0, 0, config.getPixelInsetBottom());
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Positions 1, 2 and 3 set mTitle and replace the container's fragment; any other
        // position, such as 0, changes nothing.
        switch (position){
            case 1:
                mTitle = getString(R.string.title_section11);
                fragmentManager.beginTransaction()
                        .replace(R.id.container, new ListViewItemFragment())
                        .commit();
                break;
            case 2:
                mTitle = getString(R.string.title_section21);
                fragmentManager.beginTransaction()
                        .replace(R.id.container, new TrailerFragment())
                        .commit();
                break;
            case 3:
                mTitle = getString(R.string.title_section31);
                fragmentManager.beginTransaction()
                        .replace(R.id.container, new CastFragment())
                        .commit();
                break;
        }
    }

    public void onSectionAttached(int number) {
        // Same title mapping as the drawer callback, but no fragment transaction; other numbers
        // leave mTitle as it was.
        switch (number) {
            case 1:
                mTitle = getString(R.string.title_section11);

                break;
            case 2:
                mTitle = getString(R.string.title_section21);

                break;
            case 3:
                mTitle = getString(R.string.title_section31);

                break;
        }
    }

    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        // mTitle stays null until a section has been selected or attached.
        actionBar.setTitle(mTitle);
    }

    public static int getHeight() {
        // Returns 0 until the toolbar has been laid out.
        return toolbar.getHeight();
    }

    public static void updateActionBarTransparency(float scrollRatio) {
        // scrollRatio is expected in 0..1: for example 0.5 gives (int) 127.5 = 127.
        newAlpha = (int) (scrollRatio * 255);
        mActionBarBackgroundDrawable.setAlpha(newAlpha);
        toolbar.setBackground(mActionBarBackgroundDrawable);
    }

    public static int updateParallaxEffect(int scrollPosition) {
        float damping = 0.5f;
        // Scroll is halved. With a committed baseline of 100 and scrollPosition 260, dampedScroll
        // becomes 130 and the method returns 100 - 130 = -30; the baseline moves only when
        // updateDampedScroll is called.
        dampedScroll = (int) (scrollPosition * damping);
        return mLastDampedScroll - dampedScroll;
    }
    public static void updateDampedScroll() {
        // Commits the latest damped value as the baseline for the next offset.
        mLastDampedScroll = dampedScroll;
    }

    public static void updateColor(){
        // Makes the toolbar fully opaque without touching newAlpha, so updateColorWhite can
        // restore the earlier transparency.
        mActionBarBackgroundDrawable.setAlpha(255);
        toolbar.setBackground(mActionBarBackgroundDrawable);
    }
    public static void updateColorWhite(){
        mActionBarBackgroundDrawable.setAlpha(newAlpha);
        toolbar.setBackground(mActionBarBackgroundDrawable);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only while the drawer is closed.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.my_activity2, menu);
            restoreActionBar();
            // Kept in the static item field for getItem.
            item = menu.findItem(R.id.action_checkin);


            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
            // The Home button behaves like Back, so an open drawer is closed first.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_settings:
                return true;
            case R.id.action_checkin:

                Intent intent = new Intent(this, MapActivity.class);
                // On the "no" path the id goes out as the stored String; on the Db path getCodice
                // and getNome supply the values, and ".db" tells MapActivity which path was used.
                if(db.equals("no")){

                    intent.putExtra(".idFilm", id);
                    intent.putExtra(".titolo", titolo);
                    intent.putExtra(".db", "no");
                }else{

                    intent.putExtra(".idFilm", dbObject.getCodice());
                    intent.putExtra(".titolo", dbObject.getNome());
                    intent.putExtra(".db", "si");
                }
                startActivity(intent);
                return true;

        }
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open drawer and finishes the activity only when the drawer is
        // already closed.
        if(mNavigationDrawerFragment.isDrawerOpen()){

            mNavigationDrawerFragment.close();

        }else {

            finish();
            super.onBackPressed();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


    }

    @Override
    protected void onResume() {
        // Reapplies the last scroll-based alpha to the shared drawable before the activity becomes
        // visible again.
        mActionBarBackgroundDrawable.setAlpha(newAlpha);
        toolbar.setBackground(mActionBarBackgroundDrawable);
        super.onResume();
    }


    public int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the platform dimension is absent, and then the result stays
        // 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

}
