/*
 * The navigation drawer of MyActivity2: the same mechanics as NavigationDrawerFragment, with the
 * film's title in the header and rows 1 to 3 for the film's card, its trailers and its cast.
 */
package com.sydavex.popmovies.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydavex.popmovies.R;
import com.sydavex.popmovies.support.DrawerItem;

import java.util.ArrayList;

public class NavigationDrawerFragment2 extends NavigationDrawerFragment {

    /**
     * Kept so that a title set before the header exists is shown once it is created.
     */
    private String nome;
    private TextView textNome;

    public void setName(String nome) {
        this.nome = nome;
        if (textNome != null) {
            textNome.setText(nome);
        }
    }

    @Override
    protected ArrayList<DrawerItem> creaVoci() {
        ArrayList<DrawerItem> voci = new ArrayList<DrawerItem>();
        voci.add(new DrawerItem(R.drawable.ic_drawer_scheda, getString(R.string.title_section11)));
        voci.add(new DrawerItem(R.drawable.ic_drawer_trailer, getString(R.string.title_section21)));
        voci.add(new DrawerItem(R.drawable.ic_drawer_cast, getString(R.string.title_section31)));
        return voci;
    }

    @Override
    protected View creaHeader(LayoutInflater inflater, ViewGroup parent) {
        View header = inflater.inflate(R.layout.nav_header2, parent, false);
        // The header has the toolbar's colour, and drawables of one colour share their state:
        // MyActivity2 fades the toolbar's, so the header takes a state of its own and stays opaque.
        header.getBackground().mutate().setAlpha(255);
        textNome = (TextView) header.findViewById(R.id.textViewHeader);
        textNome.setText(nome);
        return header;
    }
}
