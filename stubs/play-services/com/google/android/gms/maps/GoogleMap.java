/*
 * Stand-in for Google Play services' GoogleMap: keeps the markers, the camera and the listeners of
 * one plain map view (SimpleMapView), which draws them without tiles, so the app's code runs
 * without the real library.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final SimpleMapView view;
    final List<Marker> markers = new ArrayList<>();
    CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    boolean myLocationEnabled;
    OnMapClickListener mapClickListener;
    OnMapLongClickListener mapLongClickListener;
    OnMarkerDragListener markerDragListener;

    GoogleMap(SimpleMapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, markers, view);
    }

    /**
     * The markers now on the map, in the order they were added (not part of the real API: the
     * stand-in's way to read what the map shows).
     */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * Moves at once: the stand-in does not animate.
     */
    public void animateCamera(CameraUpdate update) {
        camera = update.position;
        view.invalidate();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }
}
