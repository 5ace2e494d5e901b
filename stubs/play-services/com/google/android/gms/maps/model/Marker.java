/*
 * Stand-in for Google Play services' Marker: a plain marker kept in its map's marker list and
 * drawn by the map's view, so the app's code runs without the real library.
 */
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

public final class Marker {

    private final List<Marker> markers;
    private final View mapView;
    private LatLng position;
    private final String title;
    private final boolean draggable;
    private boolean infoWindowShown;

    /**
     * Made by GoogleMap.addMarker: markers is the map's own list (this marker joins it) and
     * mapView the view that draws them.
     */
    public Marker(MarkerOptions options, List<Marker> markers, View mapView) {
        this.markers = markers;
        this.mapView = mapView;
        position = options.getPosition();
        title = options.getTitle();
        draggable = options.isDraggable();
        markers.add(this);
        mapView.invalidate();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        mapView.invalidate();
    }

    public String getTitle() {
        return title;
    }

    public boolean isDraggable() {
        return draggable;
    }

    /**
     * Shows this marker's title on the map; only one info window is shown at a time.
     */
    public void showInfoWindow() {
        for (Marker m : markers) {
            m.infoWindowShown = false;
        }
        infoWindowShown = true;
        mapView.invalidate();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        markers.remove(this);
        infoWindowShown = false;
        mapView.invalidate();
    }
}
