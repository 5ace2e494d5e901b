/*
 * Shows a map on which the user picks a position for the record whose id arrives in the intent,
 * and saves that position to the database. onStart connects a location client, and onConnected
 * reads the last known fix before calling showMapFragment. On the first call that obtains a map,
 * showMapFragment places a draggable marker. It uses the stored position if there is one,
 * otherwise the current fix, otherwise the last known fix, otherwise no marker. Drags and long
 * clicks replace markers, and onClickButton binds the save button to the chosen marker and
 * refreshes the share menu through lat and lon. The flags noMarker1, markPresent, onDrag and drag
 * together decide which markers a long click removes and which marker the button follows.
 */
package com.sydavex.popmovies.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sydavex.popmovies.database.DatabaseHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MapActivity extends ActionBarActivity implements GoogleMap.OnMarkerDragListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Request code passed to startResolutionForResult; onActivityResult acts only on
     * PLAY_DOWNLOAD_REQUEST_ID, so a result with this code changes nothing.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 999;
    /**
     * Location update intervals in milliseconds: about one fix per second, and none closer
     * together than 800 ms.
     */
    private static final long UPDATE_INTERVAL = 1000;
    private static final long FASTEST_UPDATE_INTERVAL = 800;
    private GoogleMap mGoogleMap;
    /**
     * Marker placed by showMapFragment; noMarker1 tells onMapLongClick when it was never created.
     */
    private Marker marker1;
    private GoogleApiClient mGoogleApiClient;
    private Button button5;
    private LocationRequest mLocationRequest;
    private static final String TAG_LOG = MapActivity.class.getName();
    private Location mCurrentLocation;
    /**
     * Request code for the Play Services error dialog; a cancelled result for it finishes the
     * activity.
     */
    private static final int PLAY_DOWNLOAD_REQUEST_ID = 1;
    /**
     * id keys both the database read and the save; pos holds the stored text "lat,lon" or "null";
     * orientamento is "portrait", "landscape" or "square".
     */
    private String id, titolo, pos, orientamento;
    /**
     * Coordinates of the marker last bound to the save button, written into the share text.
     */
    double lat, lon;
    private Intent intentShare;
    private ShareActionProvider mShareActionProvider;
    private boolean posDB;
    boolean posdb;
    /**
     * markerDrag is the replacement added after a drag ends; mark is the marker added by a long
     * click.
     */
    private Marker markerDrag, mark;
    LatLng markerPosition;
    private Dialog mErrorDialog;
    private Toolbar toolbar;
    private Drawable toolbarBackgroundDrawable;
    /**
     * 1 while markerDrag exists on the map, 0 after a long click removes it.
     */
    private int onDrag;
    /**
     * Latest fix from onLocationChanged, used by the current-position branch of showMapFragment.
     */
    double longitudine, latitudine;
    /**
     * Last known fix read in onConnected.
     */
    private double ultimaLat, ultimaLon;
    Boolean drag = false;
    private boolean posNotAvailable = false, posCurrAvailable = false, posLastAvailable = false;
    /**
     * 1 means marker1 was never created, and 1 means mark exists, respectively.
     */
    int noMarker1 = 0, markPresent = 0;
    String share;

    /**
     * Result of dpToPx, kept static instead of returned.
     */
    static int pixel;

    /**
     * Inflates the layout before any view lookup, then builds the location client; connecting
     * waits for onStart. The id extra read last is used later by showMapFragment and by the save
     * button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Pushes toolbar content down by the status bar height, which is 0 when the system
            // dimension is missing.
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        getScreenOrientation();
        // With soft keys in portrait, the button's bottom margin becomes the navigation bar height
        // plus 15 dp, e.g. navbarheight + 45 px at density 3.0.
        if (MyActivity.hasSoftKeys && orientamento.equals("portrait")) {
            Button button5 = (Button) findViewById(R.id.button5);
            dpToPx(15);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button5.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin,
                    MyActivity.navbarheight + pixel);
        }
        // Kept so onResume can reset its alpha to 255, fully opaque.
        toolbarBackgroundDrawable = toolbar.getBackground();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        id = getIntent().getStringExtra(".idFilm");
    }

    /**
     * 15 dp at density 1.5 gives Math.round(22.5) = 23 px.
     */
    private void dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        pixel = Math.round(dp * density);
    }

    /**
     * A null last location marks the position as unavailable; otherwise its coordinates are kept
     * for the last-known branch of showMapFragment.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG_LOG, "Connected with Google Play Services");
        mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mCurrentLocation != null) {
            ultimaLat = mCurrentLocation.getLatitude();
            ultimaLon = mCurrentLocation.getLongitude();
            posLastAvailable = true;

            showMapFragment();
        } else {
            posNotAvailable = true;
            showMapFragment();
        }
        // Updates are requested only after showMapFragment has run, so on a first connection their
        // fixes do not choose the first marker; onLocationChanged just stores them.
        mLocationRequest = LocationRequest.create();
        /*
         * Set the update interval
         */
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        // Use high accuracy
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Set the fastest update interval
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL);
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i("Google Maps", "GoogleApiClient connection has been suspend");
    }

    /**
     * With a resolution, the system UI is started to let the user fix the problem; otherwise only
     * the error code is shown.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i("Google Maps", "GoogleApiClient connection has failed");

        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                Toast.makeText(this, "Resolution Intent deleted!", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else
            Toast.makeText(this, "Error with code " + result.getErrorCode(), Toast.LENGTH_SHORT).show();

    }

    /**
     * Stores the fix and sets posCurrAvailable without moving any marker.
     */
    @Override
    public void onLocationChanged(Location location) {
        longitudine = location.getLongitude();
        latitudine = location.getLatitude();
        posCurrAvailable = true;
    }

    /**
     * Does its set-up only when a map is first obtained; once mGoogleMap is set, later calls from
     * onConnected do nothing.
     */
    private void showMapFragment() {
        if (mGoogleMap == null) {
            mGoogleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map))
                    .getMap();
            if (mGoogleMap != null) {
            mGoogleMap.setMyLocationEnabled(true);
            DatabaseHelper db = DatabaseHelper
                    .getDatabaseHelper(getApplication());
            Cursor c = db.getFilmById(id);
            button5 = (Button) findViewById(R.id.button5);
            try {
                // Every row is read, so the last row decides pos and posDB.
                while (c.moveToNext()) {
                    pos = c.getString(16);
                    // The text "null" in column 16 means no position has been saved.
                    if (pos.equals("null")) {
                        posDB = false;
                    } else {
                        posDB = true;
                    }
                }
            } finally {
                c.close();
            }
            // se non è impostata nessuna posizione nel database
            if (posDB == false) {
                // Branches are tried in order: current fix, no fix at all, last known fix. If
                // posNotAvailable is true, the no-marker branch wins even when a current fix
                // exists.
                if (posNotAvailable == false && posCurrAvailable == true) { // Stai parlando di adesso
                    MarkerOptions marker = new MarkerOptions().position(new LatLng(latitudine,
                            longitudine)).title(getAddress(latitudine, longitudine));
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latitudine, longitudine)).zoom(15.0f).build();
                    mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    marker1 = mGoogleMap.addMarker(marker.draggable(true));
                    marker1.showInfoWindow();
                    mGoogleMap.setOnMarkerDragListener(this);
                    mGoogleMap.setOnMapLongClickListener(this);
                    // Once the user has dragged a marker, the button keeps following it instead of
                    // this new one.
                    if (!drag) {
                        onClickButton(marker1);
                    }
                } else if (posNotAvailable == true) {
                    // No marker exists, so saving stays disabled until a long click re-enables it;
                    // noMarker1 = 1 keeps onMapLongClick from removing marker1.
                    button5.setEnabled(false);
                    Toast.makeText(MapActivity.this, getResources().getString(R.string.posizioneNotDisp), Toast.LENGTH_SHORT).show();
                    mGoogleMap.setOnMapClickListener(this);
                    mGoogleMap.setOnMapLongClickListener(this);
                    noMarker1 = 1;
                } else if (posLastAvailable == true) {
                    MarkerOptions marker = new MarkerOptions().position(new LatLng(ultimaLat,
                            ultimaLon)).title(getAddress(ultimaLat, ultimaLon));
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(ultimaLat, ultimaLon)).zoom(15.0f).build();
                    mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    marker1 = mGoogleMap.addMarker(marker.draggable(true));
                    marker1.showInfoWindow();
                    mGoogleMap.setOnMarkerDragListener(this);
                    mGoogleMap.setOnMapLongClickListener(this);
                    if (!drag) {
                        onClickButton(marker1);
                    }
                }
            } else { //Substring di pos, zoom su pos.
                Toast.makeText(MapActivity.this, getResources().getString(R.string.posizioneSalv), Toast.LENGTH_SHORT).show();
                // Splits text written by the save button; for example "45.5,9.2" gives lat 45.5
                // and lon 9.2.
                String[] arr = pos.split(",");
                // These locals shadow the lat and lon fields, which onClickButton sets from the
                // marker instead.
                double lat = Double.parseDouble(arr[0]);
                double lon = Double.parseDouble(arr[1]);
                MarkerOptions marker = new MarkerOptions().position(new LatLng(lat,
                        lon)).title(getAddress(lat, lon));
                CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(lat, lon)).zoom(15.0f).build();
                mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                marker1 = mGoogleMap.addMarker(marker.draggable(true));
                marker1.showInfoWindow();
                mGoogleMap.setOnMarkerDragListener(this);
                mGoogleMap.setOnMapLongClickListener(this);
                if (!drag) {
                    onClickButton(marker1);
                }
            }
            }
        }
        // The case where getMap() returned null: the set-up above is skipped.
        if (mGoogleMap == null) {
            // google maps not available error here
            Toast.makeText(getApplicationContext(),
                    "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                    .show();
        }
    }


    @Override
    protected void onStart() {
        // Connecting leads to onConnected or onConnectionFailed; onStop disconnects, so
        // onConnected can run again after each restart.
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Restores full opacity to the toolbar background each time the activity comes back.
        toolbarBackgroundDrawable.setAlpha(255);
        toolbar.setBackground(toolbarBackgroundDrawable);
        super.onResume();
        // Play Services availability is checked on every resume; cancelling the error dialog
        // closes the activity.
        int checkPlayStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (checkPlayStatus == ConnectionResult.SUCCESS) {
            Log.d("PlayServiceStatus", "Everything is ok!");
        } else {
            mErrorDialog = GooglePlayServicesUtil.getErrorDialog(checkPlayStatus, this, PLAY_DOWNLOAD_REQUEST_ID, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            // No dialog exists for an error the user can't resolve.
            if (mErrorDialog != null) mErrorDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the Play Services dialog's request code is handled; RESULT_CANCELED closes the
        // activity.
        if (requestCode == PLAY_DOWNLOAD_REQUEST_ID) {
            if (resultCode == Activity.RESULT_OK)
                Log.d("Download", "Result OK!");
            else if (resultCode == Activity.RESULT_CANCELED) {
                Log.d("Download", "Cancelled!");
                finish();
            } else Log.d("Download", "Dunno!!");
        }
    }


    /**
     * Rebuilt after each supportInvalidateOptionsMenu from onClickButton, so the share text
     * carries the current titolo, lat and lon. Before onClickButton runs, these are null, 0.0 and
     * 0.0.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.map, menu);
        MenuItem item = menu.findItem(R.id.menu_item_share);
        mShareActionProvider = new ShareActionProvider(MapActivity.this);


        MenuItemCompat.setActionProvider(item, mShareActionProvider);
        intentShare = new Intent(Intent.ACTION_SEND);
        intentShare.setType("text/plain");
        // The coordinates appear twice, as the place and as the view centre, followed by 17z; for
        // example lat 45.5 and lon 9.2 give "45.5,9.2/@45.5,9.2,17z".
        share = "Guardando " + titolo + " presso https://www.google.it/maps/place/" + lat + "," + lon + "/@" + lat + "," + lon + "," + "17z";
        intentShare.putExtra(Intent.EXTRA_TEXT, share);
        mShareActionProvider.setShareIntent(intentShare);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The settings item is consumed without any action.
            case R.id.action_settings:
                return true;
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    /**
     * Replaces the share intent only after onCreateOptionsMenu has created the provider.
     */
    private void setShareIntent(Intent shareIntent) {
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(shareIntent);
        }

    }


    @Override
    public void onMarkerDrag(Marker marker) {
        // This fires repeatedly while the marker moves, so the save button is bound again to the
        // dragged marker on every move. Setting drag stops the marker-creating paths from
        // rebinding the button to their own new markers afterwards, until a long click removes
        // the dragged marker.
        drag = true;
        onClickButton(marker);

    }

    /**
     * Replaces the dragged marker with a new draggable one at the drop point, so the title shows
     * the address of the new spot. onDrag = 1 tells onMapLongClick to remove this replacement
     * later.
     */
    @Override
    public void onMarkerDragEnd(Marker draggedMarker) {
        markerPosition = draggedMarker.getPosition();
        lat = markerPosition.latitude;
        lon = markerPosition.longitude;
        draggedMarker.remove();
        MarkerOptions marker = new MarkerOptions().position(new LatLng(lat,
                lon));
        marker.title(getAddress(lat, lon));
        onDrag = 1;
        markerDrag = mGoogleMap.addMarker(marker.draggable(true));

        markerDrag.showInfoWindow();
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    /**
     * Copies the marker position into lat and lon and refreshes the share menu. It then replaces
     * button5's click listener, so only the last marker passed in is saved.
     */
    private void onClickButton(final Marker marker) {
        markerPosition = marker.getPosition();
        lat = markerPosition.latitude;
        lon = markerPosition.longitude;
        Intent intent = getIntent();
        titolo = intent.getStringExtra(".titolo");
        supportInvalidateOptionsMenu();
        Button button5 = (Button) findViewById(R.id.button5);
        button5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position is read at click time, so moves of this same marker made after
                // binding are saved too.
                markerPosition = marker.getPosition();
                lat = markerPosition.latitude;
                lon = markerPosition.longitude;
                DatabaseHelper db = DatabaseHelper
                        .getDatabaseHelper(getApplication());
                // Stored as "lat,lon", the format showMapFragment splits; for example 45.5 and 9.2
                // give "45.5,9.2".
                String pos = lat + "," + lon;
                db.updatePosition(id, pos);
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.check), Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    /**
     * Registered only when no location was available; taps do nothing, and only long clicks place
     * a marker.
     */
    @Override
    public void onMapClick(LatLng latLng) {
    }

    /**
     * Places a marker at the pressed point and keeps the user's current zoom instead of resetting
     * it to 15.
     */
    @Override
    public void onMapLongClick(LatLng latLng) {
        Log.d("asdsaas", String.valueOf(markPresent));
        // Re-enables the save button that showMapFragment disables when no location is available.
        button5.setEnabled(true);
        float zoomLevel = mGoogleMap.getCameraPosition().zoom;
        double longitude = latLng.longitude;
        double latitude = latLng.latitude;
        MarkerOptions marker = new MarkerOptions().position(latLng).title(getAddress(latitude, longitude));
        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(zoomLevel).build();
        mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        // Earlier markers are removed according to flags. noMarker1 says marker1 was never made,
        // markPresent says a long-click marker exists, and onDrag says a drag marker exists. Once
        // the drag marker is gone, the save button follows the new marker again. Any failure
        // during removal is logged so the new marker is still added.
        try {
            if (noMarker1 != 1) marker1.remove();
            if (markPresent == 1) mark.remove();
            if (onDrag == 1) {
                markerDrag.remove();
                onDrag = 0;
                drag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The new marker is draggable, so onMarkerDrag and onMarkerDragEnd can replace it in turn.
        mark = mGoogleMap.addMarker(marker.draggable(true));
        mark.showInfoWindow();
        markPresent = 1;
        mGoogleMap.setOnMarkerDragListener(this);
        if (!drag) {
            onClickButton(mark);
        }
    }


    /**
     * Returns the first address line followed by the locality in parentheses, e.g. line "A" and
     * locality "B" give "A (B)". It returns an empty string when there is no match or the lookup
     * throws IOException.
     */
    private String getAddress(double latitude, double longitude) {
        StringBuilder result = new StringBuilder();
        try {
            Geocoder geocoder = new Geocoder(MapActivity.this, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses.size() > 0) {
                Address address = addresses.get(0);
                result.append(address.getAddressLine(0) + " (");
                result.append(address.getLocality()+")");
            }
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }
        return result.toString();
    }

    public int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the system dimension does not exist, so the height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * On KitKat and later, sets the view's bottom padding to the navigation bar inset and its
     * other padding to 0.
     */
    public static void setInsets(Activity context, View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(context);
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            view.setPadding(0, 0, 0, config.getPixelInsetBottom());
        }
    }

    /**
     * Compares the display's pixel size; for example 1080 by 1920 gives "portrait", and equal
     * sides give "square".
     */
    public void getScreenOrientation() {
        Display display = getWindowManager().getDefaultDisplay();
        orientamento = "";
        if (display.getWidth() == display.getHeight()) {
            orientamento = "square";
        } else if (display.getWidth() < display.getHeight()) {
            orientamento = "portrait";
        } else {
            orientamento = "landscape";
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Orientations other than landscape and portrait leave orientamento unchanged; the button
        // margin set in onCreate is not recomputed here.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            orientamento = "landscape";
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            orientamento = "portrait";
    }
}
