/*
 * Supplies a pager of three ExploreFragment pages. Each page gets a Bundle with its list's
 * endpoint under "url" and a kind under "tipo": popular, now playing or upcoming.
 * FragmentPagerAdapter calls getItem only when a page is first needed and keeps the fragments it
 * creates. getCount fixes the count at 3, so the pager asks only for positions 0 to 2.
 */
package com.sydavex.popmovies.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sydavex.popmovies.fragment.ExploreFragment;

/**
 * Il Search Adapter definisce le 3 schede scorrevoli
 * e i fragment corrispondenti ad esse con l’uso di switch/case, ne definisce il numero e istanzia `ExploreFragment`
 * per ciascuna scheda.
 */
    public class SearchAdapter extends FragmentPagerAdapter {

    public SearchAdapter(FragmentManager fm) {
        super(fm);
    }



    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                // The arguments are set before the fragment is attached, so ExploreFragment can
                // read them again if the system recreates it.
                Bundle b = new Bundle();
                fragment = new ExploreFragment();
                b.putString("url", "https://api.themoviedb.org/3/movie/popular?api_key=YOUR_TMDB_API_KEY");
                b.putString("tipo", "popular");
                fragment.setArguments(b);
                break;
            case 1:
                Bundle b1 = new Bundle();
                fragment = new ExploreFragment();
                b1.putString("url", "https://api.themoviedb.org/3/movie/now_playing?api_key=YOUR_TMDB_API_KEY");
                b1.putString("tipo", "nowPlaying");
                fragment.setArguments(b1);
                break;
            case 2:
                Bundle b2 = new Bundle();
                fragment = new ExploreFragment();
                b2.putString("url", "https://api.themoviedb.org/3/movie/upcoming?api_key=YOUR_TMDB_API_KEY");
                b2.putString("tipo", "upcoming");
                fragment.setArguments(b2);
                break;
            default:
                fragment = null;
        }
        return fragment;
    }

    /**
     * Raising this count also needs a new case in getItem, or the new position gets a null
     * fragment.
     */
    @Override
    public int getCount() {
        // Show 3 total pages.
        return 3;
    }

}
