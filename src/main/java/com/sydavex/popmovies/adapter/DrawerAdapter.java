/*
 * Builds navigation drawer rows, each an icon and a label taken from a DrawerItem.
 */
package com.sydavex.popmovies.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydavex.popmovies.R;
import com.sydavex.popmovies.support.DrawerItem;

import java.util.ArrayList;

    /**
     * Every call inflates a fresh row, so nothing from a recycled view carries over between items.
     */
    public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

        public DrawerAdapter(Context context, int textViewResourceId,
                             ArrayList<DrawerItem> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The recycled convertView passed in is replaced, and no views are cached in a holder.
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.nav_item, null);

            ImageView icon=(ImageView) convertView.findViewById(R.id.imageView7);
            TextView label= (TextView) convertView.findViewById(R.id.text_nav);


            DrawerItem c = getItem(position);

            // An icon id of 0 means no icon, so the layout's default image is kept.
            if (c.getIcon()!=0)
                icon.setImageResource(c.getIcon());

            label.setText(c.getLabel());

            return convertView;
        }

    }
