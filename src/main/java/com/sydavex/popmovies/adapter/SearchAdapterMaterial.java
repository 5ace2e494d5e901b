/*
 * Builds the same three ExploreFragment pages as SearchAdapter, with the same "url" and "tipo"
 * arguments. It is backed by FragmentStatePagerAdapter, which can destroy off-screen fragments,
 * keep only their saved state and call getItem again when a page comes back. getPageTitle supplies
 * Italian tab titles. Position is the shared key, so getItem, getCount and getPageTitle must
 * agree; for example, position 1 is both the now_playing list and the "Ora al Cinema" tab.
 */
package com.sydavex.popmovies.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sydavex.popmovies.fragment.ExploreFragment;

public class SearchAdapterMaterial extends FragmentStatePagerAdapter {

    public SearchAdapterMaterial(FragmentManager fm) {
        super(fm);
    }



    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                // A fresh fragment and Bundle are built on every call, because the state adapter
                // may request the same position more than once.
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

    @Override
    public int getCount() {
        // Show 3 total pages.
        return 3;
    }


    /**
     * Titles match getItem by position only, so a new page needs a case here, a case in getItem
     * and a higher getCount.
     */
    public CharSequence getPageTitle(int position) {
        String s;
        switch (position) {
            case 0:
                s = "Popolari";
                break;
            case 1:
                s = "Ora al Cinema";
                break;
            case 2:
                s = "Prossimamente";
                break;
            default:
                s = null;
        }
        return s;
    }

}
