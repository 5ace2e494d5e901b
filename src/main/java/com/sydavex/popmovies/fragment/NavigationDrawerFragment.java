/*
 * The navigation drawer of MyActivity, and the base of the drawers of MyActivity2 and
 * MyActivity3. Its ListView shows a header at position 0 and the rows from creaVoci at positions
 * 1 to n; a tap on a row calls the activity's onNavigationDrawerItemSelected with that position
 * and closes the drawer. setUp wires an ActionBarDrawerToggle to the activity's toolbar. On first
 * creation position 1 is selected in onActivityCreated, after the activity's onCreate has run
 * setUp, so the activity fills its container. The header of this drawer holds the search field
 * over the saved films: submitting it puts a MainFragment with the "query" argument in the
 * container; closeSearch clears the field again.
 */
package com.sydavex.popmovies.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sydavex.popmovies.R;
import com.sydavex.popmovies.adapter.DrawerAdapter;
import com.sydavex.popmovies.app.MyActivity;
import com.sydavex.popmovies.support.DrawerItem;

import java.util.ArrayList;

public class NavigationDrawerFragment extends Fragment {

    /**
     * Implemented by the activity that holds the drawer; position 0 is the header and is never
     * passed.
     */
    public static interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;
    private int mCurrentSelectedPosition = 1;
    private boolean mFromSavedInstanceState;

    /**
     * Search field of the header; static so that MainFragment can clear it through closeSearch.
     */
    private static EditText editSearch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restore the container already holds its fragment, so nothing is selected again.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mFromSavedInstanceState) {
            selectItem(mCurrentSelectedPosition);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // The header is not selectable, so list positions 1..n are the rows of creaVoci.
        mDrawerListView.addHeaderView(creaHeader(inflater, mDrawerListView), null, false);
        mDrawerListView.setAdapter(new DrawerAdapter(getActivity(), R.layout.nav_item, creaVoci()));
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        return mDrawerListView;
    }

    /**
     * Rows 1 to 4: the saved films, the map, the calendar and the statistics.
     */
    protected ArrayList<DrawerItem> creaVoci() {
        ArrayList<DrawerItem> voci = new ArrayList<DrawerItem>();
        voci.add(new DrawerItem(R.drawable.ic_drawer_film, getString(R.string.title_section1)));
        voci.add(new DrawerItem(R.drawable.ic_drawer_mappa, getString(R.string.title_section2)));
        voci.add(new DrawerItem(R.drawable.ic_drawer_calendario, getString(R.string.title_section3)));
        voci.add(new DrawerItem(R.drawable.ic_drawer_statistiche, getString(R.string.title_section4)));
        return voci;
    }

    /**
     * The header with the search field: the keyboard's search action or the search button starts
     * the search, the cancel button clears the field.
     */
    protected View creaHeader(LayoutInflater inflater, ViewGroup parent) {
        View header = inflater.inflate(R.layout.nav_header, parent, false);
        editSearch = (EditText) header.findViewById(R.id.editTextSearch);
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    cerca();
                    return true;
                }
                return false;
            }
        });
        ImageButton search = (ImageButton) header.findViewById(R.id.imageSearch);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cerca();
            }
        });
        ImageButton cancel = (ImageButton) header.findViewById(R.id.imageCancelSearch);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editSearch.setText("");
            }
        });
        return header;
    }

    /**
     * Shows the saved films whose name contains the typed text; an empty field does nothing.
     */
    private void cerca() {
        String query = editSearch.getText().toString().trim();
        if (query.length() == 0) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("query", query);
        MainFragment searchFragment = new MainFragment();
        searchFragment.setArguments(args);
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, searchFragment)
                .commit();

        MyActivity.setmTitle(getString(R.string.ricerca));
        ((MyActivity) getActivity()).restoreActionBar();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
        editSearch.clearFocus();
        close();
    }

    /**
     * Called by MainFragment's cancel button: clears the search field, and the title goes back to
     * the films section for the next restoreActionBar.
     */
    public static void closeSearch() {
        if (editSearch != null) {
            editSearch.setText("");
            MyActivity.setmTitle(editSearch.getContext().getString(R.string.title_section1));
        }
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void close() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     * The activity has already made R.id.toolbar its support action bar.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) {
                    return;
                }
                // The activities show their menu and title only while the drawer is closed.
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu();
            }
        };

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    protected void selectItem(int position) {
        mCurrentSelectedPosition = position;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        close();
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }
}
