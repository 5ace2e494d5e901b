/*
 * Shows the YouTube trailers of one film, fetched from the TMDB videos endpoint. onCreateView
 * resolves the film id through MyActivity2 and starts asyncJson for the Italian results. Its
 * callback then chains a second request without a language, and the done flag makes the chain run
 * only once. Both responses append to the same array; only after the second one does the first
 * trailer go to an embedded TrailerYouTube player, while the rest fill the list.
 * getStatusBarHeight stores the height that the static setInsets later reads, so it must run
 * first.
 */
package com.sydavex.popmovies.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.sydavex.popmovies.R;
import com.sydavex.popmovies.adapter.TrailerAdapter;
import com.sydavex.popmovies.app.MyActivity;
import com.sydavex.popmovies.app.MyActivity2;
import com.sydavex.popmovies.support.Db;
import com.sydavex.popmovies.support.Trailer;
import com.google.android.youtube.player.YouTubeIntents;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrailerFragment extends Fragment {
    FragmentActivity myContext;
    ListView listView;
    View rootView;
    LayoutInflater inflat;
    /**
     * Filled by getStatusBarHeight and read by the static setInsets. It stays 0 until
     * getStatusBarHeight runs and finds the resource.
     */
    static int statusBarHeight;
    ArrayList<Trailer> array;
    String id;
    private AQuery aq;
    String path;
    String lang;
    /**
     * This is 0 until the Italian response has chained the second request, then 1. The callback
     * uses it to tell which response it is handling.
     */
    int done=0;
    ProgressBar progressBar;

    public TrailerFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_trailer, container, false);
        inflat=inflater;
        getActivity().supportInvalidateOptionsMenu();

        // Recupero l'id del film
        if (MyActivity2.getDb().equals("si")) {
            Db db = MyActivity2.getDbObject();
            id = db.getCodice();
        } else {
            id = MyActivity2.getCurrentId();
        }

        // This local list view only receives the status bar padding; the listView field is
        // assigned later in the request callback.
        ListView listView = (ListView) rootView.findViewById(R.id.trailerListView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            listView.setPadding(0, getStatusBarHeight(), 0, 0);
        }

        MyActivity2.updateColor();

        array = new ArrayList<>();
        aq = new AQuery(rootView);
        // Starts the two-step request chain with the Italian results.
        asyncJson("it");

        return rootView;
    }

   @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        // The cast requires the host to be a FragmentActivity; any other activity throws
        // ClassCastException here.
        myContext=(FragmentActivity) activity;
        super.onAttach(activity);
    }

    // Recupero i trailer
    public void asyncJson(String language) {
        // The language is stored so that the callback can check lang. Only "it" adds a language
        // parameter to the request.
        lang=language;
        if (language.equals("it"))
            path = "https://api.themoviedb.org/3/movie/" + id + "/videos?api_key=YOUR_TMDB_API_KEY&language=it";
        else
            path = "https://api.themoviedb.org/3/movie/" + id + "/videos?api_key=YOUR_TMDB_API_KEY";


        // Creo la ProgressBar
        progressBar = new ProgressBar(rootView.getContext(), null, android.R.attr.progressBarStyleLarge);
        RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.relativeLayout);
        progressBar.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl.addView(progressBar, params);
        aq.ajax(path, JSONObject.class, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                // A null json means the request failed, which is reported with a toast; JSON
                // parsing errors are only printed.
                if (json != null) {
                    // chiamata riuscita, leggo i trailer
                    try {
                        JSONObject trailer;
                        progressBar.setVisibility(View.INVISIBLE);
                        JSONArray trailers = json.getJSONArray("results");
                        for (int i = 0; i < trailers.length(); i++) {
                            trailer = trailers.getJSONObject(i);
                            String id;
                            String iso_639_1;
                            String key;
                            String name;
                            String site;
                            int size;
                            String type;
                            id = trailer.getString("id");
                            iso_639_1 = trailer.getString("iso_639_1");
                            key = trailer.getString("key");
                            // Only the part of the key before the first '#' is kept: "abc#1"
                            // becomes "abc", and a key without '#' is unchanged.
                            String[] keys = key.split("#");
                            key = keys[0];
                            name = trailer.getString("name");
                            site = trailer.getString("site");
                            size = trailer.getInt("size");
                            type = trailer.getString("type");
                            Trailer trailerObj = new Trailer(id, iso_639_1, key, name, site, size, type);
                            // Only trailers whose site is YouTube are kept, since they are later
                            // played through YouTube intents.
                            if (site.equals("YouTube"))
                            array.add(trailerObj);
                        }

                        // On the first (Italian) response the second request is issued and done
                        // becomes 1. The request is asynchronous, so its callback sees done
                        // already set and takes the else branch that builds the UI.
                        if(done==0)
                        {
                            if(lang.equals("it")) {
                                asyncJson("en");
                                done = 1;
                            }
                        }
                        else
                        {
                            // When neither response contained a YouTube trailer, nothing is shown
                            // beyond the hidden spinner.
                            if(array.size()>0) {
                                String keyF = array.get(0).getKey();
                                TrailerYouTube f = TrailerYouTube.newInstance(keyF);
                                listView = (ListView) rootView.findViewById(R.id.trailerListView);
                                View header= inflat.inflate(R.layout.trailer_header,null);
                                // The header is added as not selectable, so taps on it do not
                                // reach the click listener.
                                listView.addHeaderView(header, "header",false);

                                // Setto l'aspetto della finestra se la pubblicità non è presente
                                if(!MyActivity.banner)
                                    setInsets(getActivity(), listView);

                                try {
                                    FragmentManager myFragmentManager = getActivity().getSupportFragmentManager();
                                    // commitAllowingStateLoss avoids the exception a plain commit
                                    // throws when the response arrives after the activity has
                                    // saved its state. Other failures, such as a missing activity,
                                    // are caught and logged with the key.
                                    myFragmentManager.beginTransaction().replace(R.id.fragment, f).commitAllowingStateLoss();
                                } catch (Exception e) {
                                    Log.d("eccezione", keyF);
                                }
                                // The first trailer plays in the embedded player, so it is removed
                                // and the list shows only the others.
                                array.remove(0);
                            TrailerAdapter adapter = new TrailerAdapter(rootView.getContext(), R.layout.list_trailer, array);
                                SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(adapter);
                                animationAdapter.setAbsListView(listView);
                                assert animationAdapter.getViewAnimator() != null;
                                animationAdapter.getViewAnimator().setInitialDelayMillis(300);
                            listView.setAdapter(animationAdapter);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                                    // getItemAtPosition goes through the list's header-aware
                                    // adapter, so the header offset is accounted for and each
                                    // position maps to the right trailer.
                                    Trailer tr = (Trailer) adapter.getItemAtPosition(position);
                                    // Starts playback of the tapped trailer's key through a
                                    // YouTube intent.
                                    Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(rootView.getContext(), tr.getKey(), true, false);
                                    startActivity(intent);
                                }
                            });
                        }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                         }
                } else {
                    // errore di connessione
                    progressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(rootView.getContext(), getString(R.string.connection), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    // Controllo se il dispositivo è connesso
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager)rootView.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true only when an active network exists and is connected or connecting;
        // getActiveNetworkInfo returns null when there is no network.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    // Creo il menù
    @Override
    public  void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is cleared before the activity's menu is inflated into it, so its entries are
        // not added twice.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.my_activity, menu);
    }

    @Override
    public void onResume() {
        // Colours are refreshed on every resume, not only when the view is created.
        MyActivity2.updateColor();
        super.onResume();
    }

    // Recupero l'altezza in pixel della translucid bar
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform status_bar_height dimension by name. If it is missing, the result
        // stays 0 and statusBarHeight keeps its previous value.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
            statusBarHeight=result;
        }
        return result;
    }

    // Setto l'aspetto della finestra
    public static void setInsets(Activity context,View view)
    {
        // On KitKat and later, the top padding is the status bar height plus 60 pixels and the
        // bottom padding is the navigation bar inset; left and right are reset to 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(context);
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            view.setPadding(0, statusBarHeight+60, 0, config.getPixelInsetBottom());
        }
    }
}
