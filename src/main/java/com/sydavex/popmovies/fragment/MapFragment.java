/*
 * Shows a map with a marker for each stored film that has a position, centred on the device's
 * location. onCreateView builds a Google API client for location services; it connects in onStart
 * and disconnects in onStop. Once connected, onConnected records the last known fix, sets up the
 * map through showMapFragment, then requests high-accuracy updates that onLocationChanged stores.
 * The map is created and filled with markers only while mGoogleMap is null, which onDestroyView
 * restores for the next view. onResume checks that Play services are available and shows their
 * error dialog if not.
 */
package com.sydavex.popmovies.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sydavex.popmovies.R;
import com.sydavex.popmovies.database.DatabaseHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapFragment extends Fragment implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Null until showMapFragment obtains the map; while it is non-null, later calls to
     * showMapFragment add no markers and do not move the camera.
     */
    private GoogleMap mGoogleMap;
    private Location mCurrentLocation;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    private static final long UPDATE_INTERVAL = 1000;
    private static final long FASTEST_UPDATE_INTERVAL = 800;

    private static final String TAG_LOG = MapFragment.class.getName();
    /**
     * Request code passed to startResolutionForResult; onActivityResult here does not check for
     * it.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 999;
    /**
     * Request code for the Play services error dialog; onActivityResult logs only results that
     * carry this code.
     */
    private static final int PLAY_DOWNLOAD_REQUEST_ID = 1;
    private Dialog mErrorDialog;
    View rootView;
    /**
     * Last known fix read in onConnected; the camera uses it only when no live update has arrived
     * yet.
     */
    private double ultimaLat;
    private double ultimaLon;
    /**
     * Set when onConnected finds no last known location and never cleared, so from then on this
     * instance skips the camera move even after fixes arrive.
     */
    private boolean posNotAvailable;
    /**
     * Set by the first live update; when true, it takes priority over the last known fix when the
     * camera is placed.
     */
    private boolean posCurrAvailable;
    private boolean posLastAvailable;
    ViewGroup previousContainer;
    /**
     * Latest live fix, written by onLocationChanged.
     */
    double latitudine;
    double longitudine;


    public MapFragment() {
        setHasOptionsMenu(true);
    }



    /**
     * The returned fragment's own constructor already enables its options menu.
     */
    public MapFragment newInstance() {
        MapFragment fragment = new MapFragment();
        setHasOptionsMenu(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_map, container, false);

        // Built here but connected only in onStart; this fragment receives the connected,
        // suspended and failed callbacks.
        mGoogleApiClient = new GoogleApiClient.Builder(rootView.getContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        getActivity().supportInvalidateOptionsMenu();
        return rootView;
    }

    @Override
    public void onConnected(Bundle bundle) {
        /** GooglePlayServices connected with this device */
        Log.d(TAG_LOG, "Connected with Google Play Services");
        // May return null when no fix has been recorded; either outcome goes on to set up the map.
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
        // Create the LocationRequest object
        mLocationRequest = LocationRequest.create();
        // Use high accuracy
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Set the update interval to 1 second
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        // Set the fastest update interval to 800 milliseconds
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL);

        // Updates go to onLocationChanged. They are requested after showMapFragment, so the first
        // camera placement can use at most a live fix stored during an earlier connection.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i("Google Maps", "GoogleApiClient connection has failed");
        // A resolvable failure starts the Play services resolution flow from the host activity;
        // otherwise only the error code is shown.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(getActivity(), CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                Toast.makeText(getActivity(), "Resolution Intent deleted!", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getActivity(), "Error with code " + connectionResult.getErrorCode(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        longitudine = location.getLongitude();
        latitudine = location.getLatitude();
        posCurrAvailable = true;
    }



    /**
     * Does its work only while mGoogleMap is null: it gets the map from the child
     * SupportMapFragment with id map, turns on the my-location layer, adds one marker per stored
     * film with a position, and zooms to level 15 on the best known location.
     */
    private void showMapFragment() {

        if (mGoogleMap == null) {
            // getMap can return null when the map is not ready, in which case no markers are
            // added.
            mGoogleMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();
            if (mGoogleMap != null) {
            mGoogleMap.setMyLocationEnabled(true);
            DatabaseHelper db = DatabaseHelper.getDatabaseHelper(rootView.getContext());
            Cursor c = db.queueAll();
            try {
                while (c.moveToNext()) {
                    String nome = c.getString(4);
                    String pos = c.getString(16);
                    // Column 16 holds the position as "lat,lon", with the literal text "null" for
                    // none. For example, "45.46,9.19" gives a marker at latitude 45.46, longitude
                    // 9.19, titled with the film name from column 4.
                    if (!pos.equals("null"))
                    {
                        String[] arr = pos.split(",");
                        double lat = Double.parseDouble(arr[0]);
                        double lon = Double.parseDouble(arr[1]);
                        MarkerOptions marker = new MarkerOptions().position(new LatLng(lat, lon)).title(nome);
                        mGoogleMap.addMarker(marker);
                    }
                }
            } finally {
                c.close();
            }

            // A live fix wins over the last known one; with neither, or once posNotAvailable is
            // set, the camera stays where the map placed it.
            if (!posNotAvailable && posCurrAvailable) {
                // Creating a LatLng object for the current location
                CameraPosition cameraPosition = new CameraPosition.Builder().target(
                        new LatLng(latitudine, longitudine)).zoom(15).build();
                mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } else if (!posNotAvailable && posLastAvailable) {
                CameraPosition cameraPosition = new CameraPosition.Builder().target(
                        new LatLng(ultimaLat, ultimaLon)).zoom(15).build();
                mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            }
            }


            if (mGoogleMap == null) {
                Toast.makeText(getActivity(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
            }
        }
        // Checked on every call, including calls where the map already existed from an earlier
        // one.
        if (mGoogleMap == null) {
            Toast.makeText(rootView.getContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting leads to onConnected or onConnectionFailed; each start reconnects after the
        // disconnect in onStop.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        // Pairs with connect in onStart, so the client is connected only between start and stop.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume; any result other than SUCCESS asks Play services for a matching
        // error dialog tied to PLAY_DOWNLOAD_REQUEST_ID.
        int checkPlayStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (checkPlayStatus == ConnectionResult.SUCCESS) {

            Log.d("PlayServiceStatus", "Everything is ok!");
        } else {

            mErrorDialog = GooglePlayServicesUtil.getErrorDialog(checkPlayStatus, getActivity(), PLAY_DOWNLOAD_REQUEST_ID, new DialogInterface.OnCancelListener() {
                // Cancelling the dialog does nothing further.
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });

            // No dialog exists for an error the user can't resolve.
            if (mErrorDialog != null) mErrorDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        /** Download from Google Play Services finished */
        if (requestCode == PLAY_DOWNLOAD_REQUEST_ID) {
            if (resultCode == Activity.RESULT_OK) {

                Log.d("Download", "Result OK!");

            } else if (resultCode == Activity.RESULT_CANCELED) {

                Log.d("Download", "Cancelled!");

            } else {

                Log.d("Download", "Dunno!!");
            }
        }
    }


    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first replaces any items added by the host or other screens with the
        // my_activity menu.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.my_activity, menu);
    }




    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The map belonged to this view; a new view sets up its own map.
        mGoogleMap = null;
        // Looks in the activity's fragment manager, while showMapFragment looks in the child
        // manager; only a map fragment the activity holds under that id is removed.
        SupportMapFragment f = ((SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.map));
        if (f != null)
            getActivity().getSupportFragmentManager().beginTransaction().remove(f).commit();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
