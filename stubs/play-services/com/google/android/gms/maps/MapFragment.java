/*
 * Stand-in for Google Play services' MapFragment: a platform Fragment whose view is a plain map
 * view (SimpleMapView) with its GoogleMap, so the app's code runs without the real library.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new SimpleMapView(inflater.getContext());
    }

    /**
     * The map of this fragment's view; null until the view exists.
     */
    public final GoogleMap getMap() {
        View view = getView();
        return view instanceof SimpleMapView ? ((SimpleMapView) view).map : null;
    }
}
