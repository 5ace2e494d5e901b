/*
 * Part of the stand-in for Google Play services' maps: the plain view behind a GoogleMap. It draws
 * the markers as dots (Web Mercator around the camera target, no tiles), the shown info window's
 * title and the last known location, and turns touches into map clicks, long clicks and marker
 * drags, so the app's code runs without the real library.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Reads and calls its GoogleMap's fields directly: it draws map.markers around map.camera and
 * invokes the map's listeners. A touch-down is kept in down until the next click or long click
 * uses it up. A long click on a draggable marker starts a drag, which then follows each move until
 * the finger lifts or the gesture is cancelled.
 */
final class SimpleMapView extends View {

    final GoogleMap map = new GoogleMap(this);
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Where the last touch went down, null when the next click or long click comes without one. */
    private PointF down;
    private Marker dragged;

    SimpleMapView(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(14 * density);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LatLng point = pointOfTouch();
                if (map.mapClickListener != null) {
                    map.mapClickListener.onMapClick(point);
                }
            }
        });
        // A long press on a draggable marker starts dragging it; elsewhere it is a map long click.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Marker near = down == null ? null : draggableMarkerAt(down.x, down.y);
                LatLng point = pointOfTouch();
                if (near != null) {
                    dragged = near;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (map.markerDragListener != null) {
                        map.markerDragListener.onMarkerDragStart(near);
                    }
                } else if (map.mapLongClickListener != null) {
                    map.mapLongClickListener.onMapLongClick(point);
                }
                return true;
            }
        });
    }

    /**
     * Unlike the real map, dragging a finger does not pan and pinching does not zoom; the camera
     * moves only through animateCamera.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down = new PointF(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    dragged.setPosition(toLatLng(event.getX(), event.getY()));
                    if (map.markerDragListener != null) {
                        map.markerDragListener.onMarkerDrag(dragged);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged != null) {
                    Marker m = dragged;
                    dragged = null;
                    if (map.markerDragListener != null) {
                        map.markerDragListener.onMarkerDragEnd(m);
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /** The point under the last touch-down, or the camera target for a click with no touch. */
    private LatLng pointOfTouch() {
        LatLng point = down == null ? map.camera.target : toLatLng(down.x, down.y);
        down = null;
        return point;
    }

    private Marker draggableMarkerAt(float x, float y) {
        float radius = 24 * density;
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker m = map.markers.get(i);
            PointF p = toScreen(m.getPosition());
            if (m.isDraggable() && Math.hypot(p.x - x, p.y - y) <= radius) {
                return m;
            }
        }
        return null;
    }

    private double worldSize() {
        return 256 * density * Math.pow(2, map.camera.zoom);
    }

    private static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double worldY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private PointF toScreen(LatLng point) {
        double size = worldSize();
        LatLng target = map.camera.target;
        return new PointF((float) ((worldX(point.longitude) - worldX(target.longitude)) * size + getWidth() / 2.0),
                (float) ((worldY(point.latitude) - worldY(target.latitude)) * size + getHeight() / 2.0));
    }

    private LatLng toLatLng(float x, float y) {
        double size = worldSize();
        LatLng target = map.camera.target;
        double wx = worldX(target.longitude) + (x - getWidth() / 2.0) / size;
        double wy = worldY(target.latitude) + (y - getHeight() / 2.0) / size;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        return new LatLng(latitude, wx * 360 - 180);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.parseColor("#E8E4D8"));
        if (map.myLocationEnabled) {
            Location here = lastKnownLocation();
            if (here != null) {
                PointF p = toScreen(new LatLng(here.getLatitude(), here.getLongitude()));
                paint.setColor(Color.WHITE);
                canvas.drawCircle(p.x, p.y, 9 * density, paint);
                paint.setColor(Color.parseColor("#4285F4"));
                canvas.drawCircle(p.x, p.y, 7 * density, paint);
            }
        }
        for (Marker m : map.markers) {
            PointF p = toScreen(m.getPosition());
            paint.setColor(Color.parseColor("#7F0000"));
            canvas.drawCircle(p.x, p.y, 9 * density, paint);
            paint.setColor(Color.parseColor("#EA4335"));
            canvas.drawCircle(p.x, p.y, 7 * density, paint);
            // Only the title is drawn, on a plain white box, where the real default info window
            // also shows the marker's snippet when one is set.
            if (m.isInfoWindowShown() && m.getTitle() != null && m.getTitle().length() > 0) {
                float w = paint.measureText(m.getTitle());
                float pad = 6 * density;
                float bottom = p.y - 12 * density;
                paint.setColor(Color.WHITE);
                canvas.drawRect(p.x - w / 2 - pad, bottom - paint.getTextSize() - 2 * pad, p.x + w / 2 + pad, bottom, paint);
                paint.setColor(Color.BLACK);
                canvas.drawText(m.getTitle(), p.x - w / 2, bottom - pad - paint.descent(), paint);
            }
        }
    }

    private Location lastKnownLocation() {
        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (lm.getAllProviders().contains(provider) && lm.getLastKnownLocation(provider) != null) {
                return lm.getLastKnownLocation(provider);
            }
        }
        return null;
    }
}
