/*
 * The navigation drawer of MyActivity3: the same mechanics as NavigationDrawerFragment, with a
 * plain title in the header and rows 1 to 20 for the genres of generi_array, without icons.
 */
package com.sydavex.popmovies.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydavex.popmovies.R;
import com.sydavex.popmovies.support.DrawerItem;

import java.util.ArrayList;

public class NavigationDrawerFragment3 extends NavigationDrawerFragment {

    @Override
    protected ArrayList<DrawerItem> creaVoci() {
        ArrayList<DrawerItem> voci = new ArrayList<DrawerItem>();
        for (String genere : getResources().getStringArray(R.array.generi_array)) {
            voci.add(new DrawerItem(0, genere));
        }
        return voci;
    }

    @Override
    protected View creaHeader(LayoutInflater inflater, ViewGroup parent) {
        View header = inflater.inflate(R.layout.nav_header2, parent, false);
        ((TextView) header.findViewById(R.id.textViewHeader)).setText(getString(R.string.generi));
        return header;
    }
}
