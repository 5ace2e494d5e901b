/*
 * Hosts a toolbar, a navigation drawer and a content container where an ExploreFragment lists
 * movies from The Movie Database API. Picking a drawer entry builds a discover URL for the
 * matching genre and replaces the container's fragment. Submitting a query in the toolbar
 * SearchView adds a search ExploreFragment to the same container, retitles the bar and locks the
 * drawer closed. The search flag, searchFragment and titolo tie these steps together: back or the
 * home button removes the search fragment, unlocks the drawer and restores the title saved before
 * the search. The current title survives recreation through the saved instance state, and a
 * preference decides whether an ad view is kept or removed.
 */
package com.sydavex.popmovies.app;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydavex.popmovies.fragment.ExploreFragment;
import com.sydavex.popmovies.fragment.NavigationDrawerFragment3;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.Locale;

/**
 * Implements the drawer fragment's callback interface, which is how drawer taps reach this
 * activity through onNavigationDrawerItemSelected.
 */
public class MyActivity3 extends ActionBarActivity
        implements NavigationDrawerFragment3.NavigationDrawerCallbacks {

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment3 mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;
    /**
     * Title that was in effect when the latest query was submitted; onBackPressed copies it back
     * into mTitle when it leaves the search results.
     */
    private CharSequence titolo;
    /**
     * Search results fragment added by the last submitted query. It is meaningful only while
     * search is true, and every place that removes it checks or resets that flag.
     */
    private ExploreFragment searchFragment;
    /**
     * Assigned in onCreateOptionsMenu. The query listener and onBackPressed use it to hide the
     * keyboard and collapse the field.
     */
    private SearchView searchView;
    /**
     * Used to lock the drawer closed during a search and to unlock it afterwards.
     */
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    /**
     * The toolbar's background, captured in onCreate so that onResume can reset its alpha and set
     * it again.
     */
    private Drawable toolbarBackgroundDrawable;
    /**
     * Created anew on each query submission, after which its drawer indicator is turned off.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * True while a search fragment is in the container. It is set on submit and cleared either by
     * a drawer selection or by back.
     */
    private boolean search;
    /**
     * Value of the pref_ad preference read in onCreate, defaulting to true; it decides whether the
     * ad view stays.
     */
    private boolean banner;
    /**
     * Last position passed to onNavigationDrawerItemSelected.
     */
    private int positions;
    /**
     * Genre id taken from generiNum_array at the same index as the chosen genre name, and appended
     * to the discover URL as with_genres.
     */
    String numeroGenere;

    /**
     * Builds the layout, restores the title after recreation, pads the toolbar below the status
     * bar, wires up the drawer fragment and keeps or drops the ad view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my3);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The menu is inflated into the toolbar before the toolbar becomes the support action bar;
        // onCreateOptionsMenu later inflates the same menu resource into the options menu.
        toolbar.inflateMenu(R.menu.my_activity3);

        if ( toolbar != null ) {
            setSupportActionBar(toolbar);
        }

        // Runs only on recreation. The title saved under "titolo" by onSaveInstanceState goes
        // straight back onto the action bar, before any drawer selection sets a new one.
        if (savedInstanceState != null) {
            Log.d("", "--------------------------------------------------------------------------");
            ActionBar actionBar = getSupportActionBar();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setDisplayShowTitleEnabled(true);
            mTitle = savedInstanceState.getCharSequence("titolo");
            actionBar.setTitle(mTitle);
        }

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, the window draws the system bar backgrounds itself.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        // Keep the toolbar content below the status bar
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The padding equals getStatusBarHeight(), which returns 0 when the platform dimen
            // cannot be found, so the toolbar is then left unpadded.
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        }

        // Read once here and reused in onResume; it is the drawable currently set as the toolbar's
        // background.
        toolbarBackgroundDrawable=toolbar.getBackground();

        // The drawer fragment is declared in the layout, so it is looked up by id rather than
        // created, and setUp then attaches it to the drawer layout.
        mNavigationDrawerFragment = (NavigationDrawerFragment3)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        // Defaults to true, so the ad view is kept when the preference has never been set.
        banner = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_ad", true);

        if (!banner){
            RelativeLayout root = (RelativeLayout) findViewById(R.id.layout_main3);
            // With ads turned off, the ad fragment's view is removed from the root layout so it
            // takes no space.
            root.removeView(root.findViewById(R.id.adFragment));
        }
        else {
            View fr = findViewById(R.id.adFragment);
            // With ads on, the ad view gets bottom padding equal to the navigation bar inset.
            setInsets(this, fr);
        }

    }

    /**
     * Sets the view's bottom padding to the bottom pixel inset that SystemBarTintManager reports
     * for the activity's window, and sets the other three sides to zero. Below KitKat the view is
     * left untouched.
     */
    public static void setInsets(Activity context, View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            SystemBarTintManager tintManager = new SystemBarTintManager(context);
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            view.setPadding(0, 0, 0, config.getPixelInsetBottom());
        }
    }

    /**
     * Positions are 1-based: position n reads the genre name gen[n-1], so position must run from 1
     * to the length of generi_array. The name is compared with gen[0] through gen[19] in turn, and
     * the first equal entry picks both the title and the genre id at the same index in
     * generiNum_array. If none of those twenty entries matches, the container and the title stay
     * as they were. Example: position 3 gives gen[2], so mTitle becomes gen[2] and the URL ends
     * with with_genres= followed by numgen[2].
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments

        positions = position;

        FragmentManager fragmentManager = getSupportFragmentManager();

        Bundle args = new Bundle();

        // A drawer pick leaves any active search first. The search fragment is removed so it does
        // not stay in the container next to the new genre list, and the flag is cleared.
        if (search) {
           fragmentManager.beginTransaction().remove(searchFragment).commit();
            search=false;
        }

        final Resources res = getResources();
        String[] gen = res.getStringArray(R.array.generi_array);
        String[] numgen = res.getStringArray(R.array.generiNum_array);

        String genere = gen[position-1];

        // Each branch differs only in its index. Every branch builds a fresh ExploreFragment whose
        // arguments carry the discover URL and an empty tipo, whereas the search path passes
        // "search".
        if (genere.equals(gen[0])){

            mTitle = gen[0];
            numeroGenere = numgen[0];

            Fragment actionFragment = new ExploreFragment();

            // numeroGenere is appended without encoding, so the ids in generiNum_array go into the
            // query string exactly as stored.
            args.putString("url", "http://api.themoviedb.org/3/discover/movie?api_key=YOUR_TMDB_API_KEY&with_genres="+numeroGenere );
            args.putString("tipo", "");
            actionFragment.setArguments(args);

            // replace removes the fragments already in the container, so the previous genre list
            // is dropped.
            fragmentManager.beginTransaction().replace(R.id.container, actionFragment).commit();

        }

        else if (genere.equals(gen[1])){

            mTitle = gen[1];
            numeroGenere = numgen[1];

            Fragment adventureFragment = new ExploreFragment();

            args.putString("url", "http://api.themoviedb.org/3/discover/movie?api_key=YOUR_TMDB_API_KEY&with_genres="+numeroGenere );
            args.putString("tipo", "");
            adventureFragment.setArguments(args);

            fragmentManager.beginTransaction().replace(R.id.container, adventureFragment).commit();

        }

        else if (genere.equals(gen[2])){

            mTitle = gen[2];
            numeroGenere = numgen[2];

            Fragment animationFragment = new ExploreFragment();

            args.putString("url", "http://api.themoviedb.org/3/discover/movie?api_key=YOUR_TMDB_API_KEY&with_genres="+numeroGenere );
            args.putString("tipo", "");
            animationFragment.setArguments(args);

            fragmentManager.beginTransaction().replace(R.id.container, animationFragment).commit();

        }

        else if (genere.equals(gen[3])){

            mTitle = gen[3];
            numeroGenere = numgen[3];

            Fragment comedyFragment = new ExploreFragment();

            args.putString("url", "http://api.themoviedb.org/3/discover/movie?api_key=YOUR_TMDB_API_KEY&with_genres="+numeroGenere );
            args.putString("tipo", "");
            comedyFragment.setArguments(args);

            fragmentManager.beginTransaction().replace(R.id.container, comedyFragment).commit();

        }

        else if (genere.equals(gen[4])){

            mTitle = gen[4];
            numeroGenere = numgen[4];

            Fragment crimeFragment = new ExploreFragment();

            args.putString("url", "http://api.themoviedb.org/3/discover/movie?api_key=YOUR_TMDB_API_KEY&with_genres="+numeroGenere );
            args.putString("tipo", "");
            crimeFragment.setArguments(args);

            fragmentManager.beginTransaction().replace(R.id.container, crimeFragment).commit();

        }

        else if (genere.equals(gen[5])){

            mTitle = gen[5];
            numeroGenere = numgen[5];

            Fragment documentaryFragment = new ExploreFragment();

            args.putString("url", "http://api.themoviedb.org/3/discover/movie?api_key=YOUR_TMDB_API_KEY&with_genres="+numeroGenere );
            args.putString("tipo", "");
            documentaryFragment.setArguments(args);

            fragmentManager.beginTransaction().replace(R.id.container, documentaryFragment).commit();

        }

        else if (genere.equals(gen[6])){

            mTitle = gen[6];
            numeroGenere = numgen[6];

            Fragment dramaFragment = new ExploreFragment();

            args.putString("url", "http://api.themoviedb.org/3/discover/movie?api_key=YOUR_TMDB_API_KEY&with_genres="+numeroGenere );
            args.putString("tipo", "");
            dramaFragment.setArguments(args);

            fragmentManager.beginTransaction().replace(R.id.container, dramaFragment).commit();

        }

        else if (genere.equals(gen[7])){

            mTitle = gen[7];
            numeroGenere = numgen[7];

            Fragment familyFragment = new ExploreFragment();

            args.putString("url", "http://api.themoviedb.org/3/discover/movie?api_key=YOUR_TMDB_API_KEY&with_genres="+numeroGenere );
            args.putString("tipo", "");
            familyFragment.setArguments(args);

            fragmentManager.beginTransaction().replace(R.id.container, familyFragment).commit();

        }

        else if (genere.equals(gen[8])){

            mTitle = gen[8];
            numeroGenere = numgen[8];

            Fragment fantasyFragment = new ExploreFragment();

            args.putString("url", "http://api.themoviedb.org/3/discover/movie?api_key=YOUR_TMDB_API_KEY&with_genres="+numeroGenere );
            args.putString("tipo", "");
            fantasyFragment.setArguments(args);

            fragmentManager.beginTransaction().replace(R.id.container, fantasyFragment).commit();

        }

        else if (genere.equals(gen[9])){

            mTitle = gen[9];
            numeroGenere = numgen[9];

            Fragment foreignFragment = new ExploreFragment();

            args.putString("url", "http://api.themoviedb.org/3/discover/movie?api_key=YOUR_TMDB_API_KEY&with_genres="+numeroGenere );
            args.putString("tipo", "");
            foreignFragment.setArguments(args);

            fragmentManager.beginTransaction().replace(R.id.container, foreignFragment).commit();

        }

        else if (genere.equals(gen[10])){

            mTitle = gen[10];
            numeroGenere = numgen[10];

            Fragment historyFragment = new ExploreFragment();

            args.putString("url", "http://api.themoviedb.org/3/discover/movie?api_key=YOUR_TMDB_API_KEY&with_genres="+numeroGenere );
            args.putString("tipo", "");
            historyFragment.setArguments(args);

            fragmentManager.beginTransaction().replace(R.id.container, historyFragment).commit();

        }

        else if (genere.equals(gen[11])){

            mTitle = gen[11];
            numeroGenere = numgen[11];

            Fragment horrorFragment = new ExploreFragment();

            args.putString("url", "http://api.themoviedb.org/3/discover/movie?api_key=YOUR_TMDB_API_KEY&with_genres="+numeroGenere );
            args.putString("tipo", "");
            horrorFragment.setArguments(args);

            fragmentManager.beginTransaction().replace(R.id.container, horrorFragment).commit();

        }

        else if (genere.equals(gen[12])){

            mTitle = gen[12];
            numeroGenere = numgen[12];

            Fragment musicFragment = new ExploreFragment();

            args.putString("url", "http://api.themoviedb.org/3/discover/movie?api_key=YOUR_TMDB_API_KEY&with_genres="+numeroGenere );
            args.putString("tipo", "");
            musicFragment.setArguments(args);

            fragmentManager.beginTransaction().replace(R.id.container, musicFragment).commit();

        }

        else if (genere.equals(gen[13])){

            mTitle = gen[13];
            numeroGenere = numgen[13];

            Fragment mysteryFragment = new ExploreFragment();

            args.putString("url", "http://api.themoviedb.org/3/discover/movie?api_key=YOUR_TMDB_API_KEY&with_genres="+numeroGenere );
            args.putString("tipo", "");
            mysteryFragment.setArguments(args);

            fragmentManager.beginTransaction().replace(R.id.container, mysteryFragment).commit();

        }

        else if (genere.equals(gen[14])){

            mTitle = gen[14];
            numeroGenere = numgen[14];

            Fragment romanceFragment = new ExploreFragment();

            args.putString("url", "http://api.themoviedb.org/3/discover/movie?api_key=YOUR_TMDB_API_KEY&with_genres="+numeroGenere );
            args.putString("tipo", "");
            romanceFragment.setArguments(args);

            fragmentManager.beginTransaction().replace(R.id.container, romanceFragment).commit();

        }

        else if (genere.equals(gen[15])){

            mTitle = gen[15];
            numeroGenere = numgen[15];

            Fragment scienceFictionFragment = new ExploreFragment();

            args.putString("url", "http://api.themoviedb.org/3/discover/movie?api_key=YOUR_TMDB_API_KEY&with_genres="+numeroGenere );
            args.putString("tipo", "");
            scienceFictionFragment.setArguments(args);

            fragmentManager.beginTransaction().replace(R.id.container, scienceFictionFragment).commit();

        }

        else if (genere.equals(gen[16])){

            mTitle = gen[16];
            numeroGenere = numgen[16];

            Fragment tvMovieFragment = new ExploreFragment();

            args.putString("url", "http://api.themoviedb.org/3/discover/movie?api_key=YOUR_TMDB_API_KEY&with_genres="+numeroGenere );
            args.putString("tipo", "");
            tvMovieFragment.setArguments(args);

            fragmentManager.beginTransaction().replace(R.id.container, tvMovieFragment).commit();

        }

        else if (genere.equals(gen[17])){

            mTitle = gen[17];
            numeroGenere = numgen[17];

            Fragment thrillerFragment = new ExploreFragment();

            args.putString("url", "http://api.themoviedb.org/3/discover/movie?api_key=YOUR_TMDB_API_KEY&with_genres="+numeroGenere );
            args.putString("tipo", "");
            thrillerFragment.setArguments(args);

            fragmentManager.beginTransaction().replace(R.id.container, thrillerFragment).commit();

        }

        else if (genere.equals(gen[18])){

            mTitle = gen[18];
            numeroGenere = numgen[18];

            Fragment warFragment = new ExploreFragment();

            args.putString("url", "http://api.themoviedb.org/3/discover/movie?api_key=YOUR_TMDB_API_KEY&with_genres="+numeroGenere );
            args.putString("tipo", "");
            warFragment.setArguments(args);

            fragmentManager.beginTransaction().replace(R.id.container, warFragment).commit();

        }

        else if (genere.equals(gen[19])){

            mTitle = gen[19];
            numeroGenere = numgen[19];

            Fragment westernFragment = new ExploreFragment();

            args.putString("url", "http://api.themoviedb.org/3/discover/movie?api_key=YOUR_TMDB_API_KEY&with_genres="+numeroGenere );
            args.putString("tipo", "");
            westernFragment.setArguments(args);

            fragmentManager.beginTransaction().replace(R.id.container, westernFragment).commit();

        }

    }

    /**
     * Maps section numbers 1 to 20 to fixed English titles. Any other number, including 0, leaves
     * mTitle unchanged. These strings are literals and are not read from generi_array.
     */
    public void onSectionAttached(int number) {
        switch (number) {
            case 1:
                mTitle="Action";
                break;
            case 2:
                mTitle="Adventure";
                break;
            case 3:
                mTitle="Animation";
                break;
            case 4:
                mTitle="Comedy";
                break;
            case 5:
                mTitle="Crime";
                break;
            case 6:
                mTitle="Documentary";
                break;
            case 7:
                mTitle="Drama";
                break;
            case 8:
                mTitle="Family";
                break;
            case 9:
                mTitle="Fantasy";
                break;
            case 10:
                mTitle="Foreign";
                break;
            case 11:
                mTitle="History";
                break;
            case 12:
                mTitle="Horror";
                break;
            case 13:
                mTitle="Music";
                break;
            case 14:
                mTitle="Mystery";
                break;
            case 15:
                mTitle="Romance";
                break;
            case 16:
                mTitle="Science Fiction";
                break;
            case 17:
                mTitle="TV movie";
                break;
            case 18:
                mTitle="Thriller";
                break;
            case 19:
                mTitle="War";
                break;
            case 20:
                mTitle="Western";
                break;
        }
    }

    /**
     * Puts mTitle on the action bar with standard navigation and the title shown.
     * onCreateOptionsMenu and onBackPressed call it so the bar shows the latest mTitle.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }


    /**
     * Inflates the menu, configures the search field and its listener, and then applies the
     * current title. searchView is null until this method has run.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.my_activity3, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        final MenuItem menuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) menuItem.getActionView();
        searchView.setQueryHint("Cerca...");

        //change the hint color of the SearchView text
        final int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        final View searchPlate = searchView.findViewById(searchPlateId);
        if (searchPlate != null) {
            final int searchTextId = searchPlate.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            final TextView searchText = (TextView) searchPlate.findViewById(searchTextId);
            if (searchText != null) {
                // Makes the query text selectable; the hint then gets a fixed colour parsed from
                // an ARGB string.
                searchText.setTextIsSelectable(true);
                searchText.setHintTextColor(Color.parseColor("#ff2a2a2a"));
            }
        }



            // Takes the searchable configuration registered for this activity's component from the
            // SearchManager and hands it to the view.
            final SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());
            searchView.setSearchableInfo(searchableInfo);


        // Both callbacks return true, which tells the SearchView the listener handled the event.
        // On submit it therefore does not fire its own search intent, and typing alone leaves the
        // content unchanged.
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {

                    // Hides the soft keyboard so it does not stay open over the results.
                    final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

                    // Percent-encodes the query so it can be placed in the URL; for example, "star
                    // wars" becomes "star%20wars".
                    String s = Uri.encode(query);

                    // Submitting never changes mTitle, because the bar gets "Ricerca" directly. So
                    // even a second submit while results are shown still saves the pre-search
                    // title here.
                    titolo = mTitle;

                    // The language code of the default locale, e.g. "it".
                    String language = Locale.getDefault().getLanguage();

                    FragmentManager fragmentManager = getSupportFragmentManager();

                    // A new query replaces the previous results: the old search fragment is
                    // removed before the new one is added.
                    if (search) {
                        fragmentManager.beginTransaction().remove(searchFragment).commit();
                    }

                    Bundle args = new Bundle();
                    // tipo "search" sets these arguments apart from the genre lists, whose tipo is
                    // empty, and the language parameter carries the device's language code.
                    args.putString("url", "https://api.themoviedb.org/3/search/movie?api_key=YOUR_TMDB_API_KEY&search_type=ngram&query="+s+"&language="+language );
                    args.putString("tipo", "search");
                    searchFragment = new ExploreFragment();
                    searchFragment.setArguments(args);

                    // Using add rather than replace keeps the genre fragment in the container, so
                    // removing the search fragment later leaves the genre list in place.
                    fragmentManager.beginTransaction().add(R.id.container, searchFragment).commit();

                    searchView.clearFocus();

                    // This flag is what back, the drawer callback and the next submit test to find
                    // out whether a search fragment is present.
                    search = true;

                    ActionBar actionBar = getSupportActionBar();
                    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                    actionBar.setDisplayShowTitleEnabled(true);
                    // The bar shows a fixed title while mTitle still holds the genre title for
                    // later.
                    actionBar.setTitle("Ricerca");

                    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

                    // A new toggle is built on every submit. Turning off its drawer indicator and
                    // locking the drawer closed keeps the drawer from opening until onBackPressed
                    // unlocks it.
                    mDrawerToggle = new ActionBarDrawerToggle(
                            MyActivity3.this,                    /* host Activity */
                            drawerLayout,                    /* DrawerLayout object */
                            R.string.navigation_drawer_open,             /* "open drawer" description */
                            R.string.navigation_drawer_close             /* "close drawer" description */
                    );

                    mDrawerToggle.setDrawerIndicatorEnabled(false);
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                    return true;
                }
            };

            searchView.setOnQueryTextListener(queryTextListener);



        // Applies mTitle to the bar each time the menu is built.
        restoreActionBar();
        return super.onCreateOptionsMenu(menu);

        }

        /**
         * Back is handled in a fixed order: an open drawer is closed first, then active search
         * results are dismissed, and only otherwise does the activity get the default back
         * handling.
         */
        @Override
        public void onBackPressed() {
        if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.close();
        } else if ( search ) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().remove(searchFragment).commit();
            // Collapses the search field back to its icon.
            searchView.onActionViewCollapsed();
            // drawerLayout is assigned only when a query is submitted, which is also the only place
            // search becomes true, so it is set whenever this branch runs.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            search = false;
            // Brings back the title saved when the search was submitted and shows it on the bar.
            mTitle=titolo;
            restoreActionBar();
        } else {
            super.onBackPressed();
        }
        }

    /**
     * Saves mTitle under the same key that onCreate reads when the activity is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence("titolo", mTitle);
    }

    /**
     * The home button runs the same logic as back, so it closes the drawer, leaves search results
     * or ends the activity; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;


    }

    /**
     * Sets the saved background drawable's alpha to 255, which is fully opaque, and applies it
     * again, undoing any earlier alpha change to it.
     */
    @Override
    protected void onResume() {
        toolbarBackgroundDrawable.setAlpha(255);
        toolbar.setBackground(toolbarBackgroundDrawable);
        super.onResume();
    }

    /**
     * Looks up the platform dimen status_bar_height by name. A resource id of 0 means it was not
     * found, and the method then returns 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Only delegates to the superclass; nothing here rebuilds the layout or the title.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
