/*
 * Shows a paged list of films fetched as JSON from the URL in the fragment arguments, under a
 * header chosen by the "tipo" argument. onCreateView either starts asyncJson for the first page
 * or, when the retained instance already holds films, rebuilds the list from array1. asyncJson
 * parses the first response into array1, sets the adapter and installs a scroll listener that
 * calls asyncJson2 for each later page. asyncJson2 appends to that same array1 and notifies the
 * shared adapter. The fields page, total_pages and isLoading are shared between the scroll
 * listeners and asyncJson2 and drive the paging, and tapping a film opens MyActivity2 with either
 * its stored database record or the list's own fields.
 */
package com.sydavex.popmovies.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.sydavex.popmovies.R;
import com.sydavex.popmovies.adapter.CustomAdapter;
import com.sydavex.popmovies.app.MyActivity;
import com.sydavex.popmovies.app.MyActivity2;
import com.sydavex.popmovies.database.DatabaseHelper;
import com.sydavex.popmovies.support.Db;
import com.sydavex.popmovies.support.FilmSearch;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds its list state in fields rather than in a saved Bundle, and relies on setRetainInstance to
 * keep that state across rotation.
 */
public class ExploreFragment extends Fragment {

    /**
     * Top padding in pixels, written by dpToPx and read by the static setInsets. It is static, so
     * every instance writes the same value, and it stays 0 until dpToPx has run.
     */
    static int pixel;
    View rootView;

    ListView listView;

    /**
     * Number of the last page requested. The scroll listeners increment it before calling
     * asyncJson2, so the first extra load asks for page 2.
     */
    int page = 1;
    /**
     * Lets the scroll listeners start only one next-page load at a time. It is set there and
     * cleared in asyncJson2 only after a page has parsed. The footer's click listener calls
     * asyncJson2 directly, without checking it.
     */
    boolean isLoading = false;
    /**
     * Footer row shown while a page loads. It is inflated in asyncJson's response callback, so it
     * exists only after the first response. The retained-instance path of onCreateView reuses it.
     */
    View loading;
    ProgressBar progressBar;
    /**
     * Read once, when the fragment is created, and used only for the first request.
     */
    String language = Locale.getDefault().getLanguage();


    private AQuery aq;

    /**
     * Backing list of the adapter. The scroll listeners test its size, asyncJson2 appends to it
     * and onDestroy empties it.
     */
    ArrayList<FilmSearch> array1 = new ArrayList<FilmSearch>();
    private CustomAdapter adapter;
    /**
     * Starts as the response's total_pages and drops by one for each extra page loaded. Paging
     * stops when it reaches 1. For example, a value of 3 allows two more loads (pages 2 and 3): 3
     * → 2 → 1.
     */
    private int total_pages;
    /**
     * Base request URL from the arguments. Each request is this value with '&'-joined parameters
     * appended.
     */
    private String urls;
    /**
     * Last URL built. The first request uses the value set in onCreateView, and asyncJson2
     * overwrites it for each page.
     */
    String url = null;
    /**
     * Reread from the default SharedPreferences on every response. When true, lists other than
     * "search" skip films already stored in the database.
     */
    private boolean removeFilmList;
    /**
     * Selects the header layout and the filtering rule. Any value other than the three named lists
     * gets the generic header. "search" keeps stored films even when removeFilmList is set.
     */
    String tipo;
    View header;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated again on every call, including after rotation, so views are
        // looked up again while data fields carry over.
        rootView = inflater.inflate(R.layout.fragment_explore, container, false);
        // Retaining the instance keeps array1, loading, page and total_pages across activity
        // recreation, so a rotation rebuilds the list from memory instead of refetching.
        setRetainInstance(true);
        // The arguments must exist and carry "url" and "tipo". A null tipo would fail at the first
        // equals call below.
        urls = this.getArguments().getString("url");
        tipo = this.getArguments().getString("tipo");
        // The first request sends no page parameter, so the server's default page is used; the
        // locale's language code (for example "it") is appended as the language.
        url = urls + "&language=" + language;
        aq = new AQuery(rootView);

        // Must come before any setInsets call, which reads pixel. For example, 6 dp at density 2.0
        // gives 12 px, and at density 1.5 gives 9 px.
        dpToPx(6);


        // A non-empty array1 can only come from a retained instance that already loaded films, so
        // the list is rebuilt instead of requested.
        if (array1.size() == 0) {

            asyncJson();


        } else {
            // Looks up the list of the newly inflated layout, because the previous ListView
            // belonged to the destroyed view.
            listView = (ListView) rootView.findViewById(R.id.filmListView);
            if (!MyActivity.banner){
                setInsets(getActivity(), listView);
            }

            // Reuses the retained array1, so no new request is made on this path. The field holds
            // the new adapter, the one asyncJson2 notifies of later pages.
            adapter = new CustomAdapter(rootView.getContext(), R.layout.list_view, array1);
            if (tipo.equals("popular")) {
                header = inflater.inflate(R.layout.header_popular, null);
            } else if (tipo.equals("nowPlaying")) {
                header = inflater.inflate(R.layout.header_now_playing, null);
            } else if (tipo.equals("upcoming")) {
                header = inflater.inflate(R.layout.header_upcoming, null);
            } else {
                header = inflater.inflate(R.layout.header, null);
            }
            // The header is added before setAdapter and marked not selectable, so taps on it are
            // not treated as film selections.
            listView.addHeaderView(header, "header", false);
            // Adding the footer before setAdapter, then removing it right after the adapter is
            // set, leaves the list able to add and remove the footer later. The footer is
            // therefore hidden until a load starts.
            listView.addFooterView(loading, "footer", false);
            // A tap on the footer requests the current page again without touching page or
            // total_pages.
            loading.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    asyncJson2();
                }
            });



            // Wraps the adapter so rows slide in from the bottom, with the animation starting 300
            // ms after first display.
            SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(adapter);
            animationAdapter.setAbsListView(listView);
            assert animationAdapter.getViewAnimator() != null;
            animationAdapter.getViewAnimator().setInitialDelayMillis(300);
            listView.setAdapter(animationAdapter);
            listView.removeFooterView(loading);
            // pos counts the header row, and getItemAtPosition on the ListView maps it back to the
            // film in array1.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View componente, int pos, long id) {
                    FilmSearch rc = (FilmSearch) adapter.getItemAtPosition(pos);
                    Intent intent = new Intent(rootView.getContext(), MyActivity2.class);
                    int idFilm = rc.getId();
                    // When DatabaseHelper returns null, the intent starts with no extras at all.
                    DatabaseHelper db = DatabaseHelper.getDatabaseHelper(rootView.getContext());
                    if (db != null) {
                        Cursor cursor = db.getId(String.valueOf(idFilm));
                        int count = cursor.getCount();
                        cursor.close();
                        // Exactly one stored row means the film is saved, and its full record is
                        // sent. A count of 0, or of more than one, falls back to the list's own
                        // fields.
                        if (count == 1) {
                            Cursor c = db.getFilmById(String.valueOf(idFilm));
                            try {
                                // Column 0 is skipped, and columns 1 to 16 feed the Db constructor
                                // in order. If getFilmById returns several rows, the last row's
                                // extras overwrite the earlier ones.
                                while (c.moveToNext()) {
                                    String codice = c.getString(1);
                                    String immagine = c.getString(2);
                                    String backdrop = c.getString(3);
                                    String nome = c.getString(4);
                                    String data = c.getString(5);
                                    String generi = c.getString(6);
                                    String trama = c.getString(7);
                                    String tagline = c.getString(8);
                                    String voti = c.getString(9);
                                    String durata = c.getString(10);
                                    String budget = c.getString(11);
                                    String incasso = c.getString(12);
                                    String caseproduzione = c.getString(13);
                                    String paesiproduzione = c.getString(14);
                                    String lista = c.getString(15);
                                    String posizione = c.getString(16);
                                    Db film = new Db(codice, immagine, backdrop,
                                            nome, data, generi, trama,
                                            tagline, voti, durata, budget,
                                            incasso, caseproduzione, paesiproduzione, lista,
                                            posizione);
                                    // The ".db" flag tells MyActivity2 which group of extras is
                                    // present: "si" with a Db object, or "no" with the separate
                                    // list fields.
                                    intent.putExtra(".db", "si");
                                    intent.putExtra(".dbObject", film);
                                }
                            } finally {
                                c.close();
                            }
                        } else {
                            String poster = rc.getPoster_path();
                            String titolo = rc.getTitle();
                            String data = rc.getRelease_date();
                            String backdrop_path = rc.getBackdrop_path();
                            intent.putExtra(".db", "no");
                            intent.putExtra(".poster", poster);
                            intent.putExtra(".titolo", titolo);
                            intent.putExtra(".idFilm", idFilm);
                            intent.putExtra(".data", data);
                            intent.putExtra(".backdrop", backdrop_path);
                        }
                    }
                    startActivity(intent);
                }
            });

            // Loads the next page once the end of the list is reached
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // True once the last visible position reaches the row count, which includes
                    // the header and any footer. For example, firstVisibleItem 10 plus
                    // visibleItemCount 6 against totalItemCount 16 gives true.
                    boolean canScrollDown = (firstVisibleItem + visibleItemCount >= totalItemCount);
                    // As in asyncJson, each load uses up one of the retained total_pages.
                    if (total_pages != 1 && canScrollDown) {
                        if (!isLoading) {
                            isLoading = true;
                            listView.addFooterView(loading, "footer", false);
                            loading.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    asyncJson2();
                                }
                            });
                            // The counters change before the call, so asyncJson2 builds its URL
                            // with the new page number.
                            total_pages--;
                            page++;
                            asyncJson2();
                        }
                    }
                }
            });
        }


        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            array1.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the first page. It adds the header, shows a spinner and sends the request, then in the
     * callback either builds the list and paging listeners or shows a tappable connection notice
     * that calls this method again.
     */
    public void asyncJson() {

        LayoutInflater inflater = (LayoutInflater) rootView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (tipo.equals("popular")) {
            listView = (ListView) rootView.findViewById(R.id.filmListView);
            header = inflater.inflate(R.layout.header_popular, null);
        } else if (tipo.equals("nowPlaying")) {
            listView = (ListView) rootView.findViewById(R.id.filmListView);
            header = inflater.inflate(R.layout.header_now_playing, null);
        } else if (tipo.equals("upcoming")) {
            listView = (ListView) rootView.findViewById(R.id.filmListView);
            header = inflater.inflate(R.layout.header_upcoming, null);
        } else {
            listView = (ListView) rootView.findViewById(R.id.filmListView);
            header = inflater.inflate(R.layout.header, null);
        }
        // Added before any adapter is set; a retry after a failure removes it again.
        listView.addHeaderView(header, "header", false);

        if (!MyActivity.banner){
            setInsets(getActivity(), listView);
        }

        // The spinner is 100 by 100 pixels, centred in the fragment_search_item layout. It is
        // hidden again in both the success and the failure branch.
        progressBar = new ProgressBar(rootView.getContext(), null, android.R.attr.progressBarStyleLarge);
        RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.fragment_search_item);
        progressBar.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl.addView(progressBar, params);


        // AQuery passes a null json to the callback when the request or its parsing fails, which
        // selects the retry branch below.
        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                LayoutInflater inflater = (LayoutInflater) rootView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A new footer is inflated on each first-page response, replacing the one held in
                // loading.
                loading = inflater.inflate(R.layout.layout_footer, null);


                if (json != null) {
                    try {

                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(rootView.getContext());
                        removeFilmList = sp.getBoolean("pref_removeFilmList", false);

                        JSONArray film = json.getJSONArray("results");

                        // The first page starts the list: an earlier request still answering (the
                        // screen was turned while it loaded) must not add its films twice.
                        array1.clear();
                        // A missing or mistyped field of a film is read as "", false or 0, so one
                        // film does not stop the page and the list setup below.
                        for (int i = 0; i < film.length(); i++) {
                            JSONObject currentobj = film.getJSONObject(i);

                            boolean adult = currentobj.optBoolean("adult");
                            String backdrop_path = currentobj.optString("backdrop_path");
                            int id = currentobj.optInt("id");

                            String original_title = currentobj.optString("original_title");
                            String release_date = currentobj.optString("release_date");
                            String poster_path = currentobj.optString("poster_path");
                            // optInt truncates decimals: a popularity of 12.9 becomes 12, and a
                            // vote_average of 7.8 becomes 7.
                            int popularity = currentobj.optInt("popularity");
                            String title = currentobj.optString("title");
                            int vote_average = currentobj.optInt("vote_average");
                            int vote_count = currentobj.optInt("vote_count");
                            // salvato marks a film already present in the database. daRimuovere is
                            // set only when removeFilmList is also true. For example, a stored
                            // film with the preference on is dropped from the popular list but
                            // kept in search.
                            boolean daRimuovere = false;
                            boolean salvato;
                            DatabaseHelper db = DatabaseHelper.getDatabaseHelper(getActivity());
                            Cursor c = db.getId(String.valueOf(id));
                            int count = c.getCount();
                            c.close();
                            if (count == 0) {
                                salvato = false;
                            } else {
                                salvato = true;
                                if (removeFilmList) {
                                    daRimuovere = true;
                                }
                            }


                            if (tipo.equals("search")) {
                                FilmSearch fl = new FilmSearch(adult, backdrop_path, id, original_title, release_date, poster_path, popularity, title, vote_average, vote_count, salvato);
                                array1.add(fl);
                                Log.d("entrato1", title);
                            } else {
                                if (!daRimuovere) {
                                    FilmSearch fl = new FilmSearch(adult, backdrop_path, id, original_title, release_date, poster_path, popularity, title, vote_average, vote_count, salvato);
                                    array1.add(fl);
                                    Log.d("entrato2", title);
                                }
                            }

                        }

                        progressBar.setVisibility(View.INVISIBLE);


                        // Once this succeeds, the films parsed above become visible through a new
                        // adapter on the list.
                        total_pages = json.getInt("total_pages");
                        Log.d("total_pages", String.valueOf(total_pages));
                        adapter = new CustomAdapter(rootView.getContext(), R.layout.list_view, array1);
                        SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(adapter);
                        animationAdapter.setAbsListView(listView);
                        assert animationAdapter.getViewAnimator() != null;
                        animationAdapter.getViewAnimator().setInitialDelayMillis(300);
                        listView.setAdapter(animationAdapter);
                        // With a single page, no footer or scroll listener is installed, so the
                        // list never asks for more.
                        if (total_pages > 1) {

                            // The footer is added only when the first page produced at least one
                            // film. For example, all films filtered out leaves no footer.
                            if (array1.size() != 0) {
                                Log.d("Size array ", String.valueOf(array1.size()));
                                listView.addFooterView(loading, "footer", false);
                            }
                            loading.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    asyncJson2();
                                }
                            });

                            // The first animation adapter is replaced by a second one wrapping the
                            // same CustomAdapter, now set after the footer was added. The footer
                            // is then removed so it shows only while loading.
                            SwingBottomInAnimationAdapter animationAdapter2 = new SwingBottomInAnimationAdapter(adapter);
                            animationAdapter2.setAbsListView(listView);
                            assert animationAdapter2.getViewAnimator() != null;
                            animationAdapter2.getViewAnimator().setInitialDelayMillis(300);
                            listView.setAdapter(animationAdapter2);

                            listView.removeFooterView(loading);


                            // Loads the next page once the end of the list is reached, while pages remain
                            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(AbsListView view, int scrollState) {

                                }

                                @Override
                                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                    boolean canScrollDown = (firstVisibleItem + visibleItemCount >= totalItemCount);
                                    if (total_pages != 1 && canScrollDown) {
                                        if (!isLoading) {
                                            isLoading = true;
                                            // Same paging rule as in onCreateView, except that the
                                            // footer is added only when the list is non-empty.
                                            if (array1.size() != 0) {
                                                listView.addFooterView(loading, "footer", false);
                                            }

                                            loading.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View arg0) {
                                                    asyncJson2();
                                                }
                                            });
                                            total_pages--;
                                            page++;
                                            asyncJson2();
                                        }
                                    }


                                }
                            });

                        }
                        // Same detail-opening logic as the listener in onCreateView, for the list
                        // built from the first response.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapter, View componente, int pos, long id) {
                                FilmSearch rc = (FilmSearch) adapter.getItemAtPosition(pos);
                                Intent intent = new Intent(rootView.getContext(), MyActivity2.class);

                                int idFilm = rc.getId();
                                DatabaseHelper db = DatabaseHelper.getDatabaseHelper(rootView.getContext());
                                if (db != null) {
                                    Cursor cursor = db.getId(String.valueOf(idFilm));
                                    int count = cursor.getCount();
                                    cursor.close();
                                    if (count == 1) {
                                        Cursor c = db.getFilmById(String.valueOf(idFilm));
                                        try {
                                            while (c.moveToNext()) {
                                                String codice = c.getString(1);
                                                String immagine = c.getString(2);
                                                String backdrop = c.getString(3);
                                                String nome = c.getString(4);
                                                String data = c.getString(5);
                                                String generi = c.getString(6);
                                                String trama = c.getString(7);
                                                String tagline = c.getString(8);
                                                String voti = c.getString(9);
                                                String durata = c.getString(10);
                                                String budget = c.getString(11);
                                                String incasso = c.getString(12);
                                                String caseproduzione = c.getString(13);
                                                String paesiproduzione = c.getString(14);
                                                String lista = c.getString(15);
                                                String posizione = c.getString(16);
                                                Db film = new Db(codice, immagine, backdrop,
                                                        nome, data, generi, trama,
                                                        tagline, voti, durata, budget,
                                                        incasso, caseproduzione, paesiproduzione, lista,
                                                        posizione);
                                                intent.putExtra(".db", "si");
                                                intent.putExtra(".dbObject", film);
                                            }
                                        } finally {
                                            c.close();
                                        }
                                    } else {
                                        String poster = rc.getPoster_path();
                                        String titolo = rc.getTitle();
                                        String data = rc.getRelease_date();
                                        String backdrop_path = rc.getBackdrop_path();
                                        intent.putExtra(".db", "no");
                                        intent.putExtra(".poster", poster);
                                        intent.putExtra(".titolo", titolo);
                                        intent.putExtra(".idFilm", idFilm);
                                        intent.putExtra(".data", data);
                                        intent.putExtra(".backdrop", backdrop_path);
                                    }
                                }
                                startActivity(intent);
                            }
                        });

                    } catch (JSONException ignored) {
                    }
                } else {
                    // Failure path: shows an empty list with a connection notice as a tappable
                    // header, and a toast.
                    listView = (ListView) rootView.findViewById(R.id.filmListView);
                    if (!MyActivity.banner){
                        setInsets(getActivity(), listView);
                    }

                    final View connection = inflater.inflate(R.layout.connection_not_enable, null);

                    // A local adapter shadows the field, so the field keeps whatever it held
                    // before.
                    CustomAdapter adapter = new CustomAdapter(rootView.getContext(), R.layout.list_view, array1);
                    SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(adapter);
                    animationAdapter.setAbsListView(listView);
                    assert animationAdapter.getViewAnimator() != null;
                    animationAdapter.getViewAnimator().setInitialDelayMillis(300);
                    // The notice goes in before the adapter, as older platforms require.
                    listView.addHeaderView(connection);
                    listView.setAdapter(animationAdapter);
                    progressBar.setVisibility(View.INVISIBLE);
                    connection.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View arg0) {
                            // Both headers are removed before the retry, because asyncJson adds a
                            // fresh header each time it runs.
                            listView.removeHeaderView(header);
                            listView.removeHeaderView(connection);
                            asyncJson();
                        }
                    });
                    Toast toast = Toast.makeText(rootView.getContext(), getString(R.string.connection), Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });

    }

    /**
     * Fetches the page number held in page, filters films as asyncJson does, and appends them to
     * array1. It then hides the footer and clears isLoading.
     */
    public void asyncJson2() {
        // The page number is sent together with the locale language, matching the first
        // request's language.
        String language = Locale.getDefault().getLanguage();
        // For example, page 2 with an English locale produces urls followed by
        // "&page=2&language=en".
        url = urls + "&page=" + page + "&language=" + language;

        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json != null) {
                    try {
                        Log.d("JsonParse2Load", "1");

                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(rootView.getContext());
                        removeFilmList = sp.getBoolean("pref_removeFilmList", false);

                        JSONArray film = json.getJSONArray("results");

                        // Films are appended to the same array1 the adapter holds, so
                        // notifyDataSetChanged below is enough to show them. Fields are read as in
                        // asyncJson.
                        for (int i = 0; i < film.length(); i++) {
                            JSONObject currentobj = film.getJSONObject(i);

                            boolean adult = currentobj.optBoolean("adult");
                            String backdrop_path = currentobj.optString("backdrop_path");
                            int id = currentobj.optInt("id");

                            String original_title = currentobj.optString("original_title");
                            String release_date = currentobj.optString("release_date");
                            String poster_path = currentobj.optString("poster_path");
                            int popularity = currentobj.optInt("popularity");
                            String title = currentobj.optString("title");
                            int vote_average = currentobj.optInt("vote_average");
                            int vote_count = currentobj.optInt("vote_count");
                            boolean daRimuovere = false;
                            boolean salvato;
                            DatabaseHelper db = DatabaseHelper.getDatabaseHelper(getActivity());
                            Cursor c = db.getId(String.valueOf(id));
                            int count = c.getCount();
                            c.close();
                            if (count == 0) {
                                salvato = false;
                            } else {
                                salvato = true;
                                if (removeFilmList) {
                                    daRimuovere = true;
                                }
                            }



                            if (tipo.equals("search")) {
                                FilmSearch fl = new FilmSearch(adult, backdrop_path, id, original_title, release_date, poster_path, popularity, title, vote_average, vote_count, salvato);
                                array1.add(fl);
                                Log.d("entrato11", title);
                            } else {
                                if (!daRimuovere) {
                                    FilmSearch fl = new FilmSearch(adult, backdrop_path, id, original_title, release_date, poster_path, popularity, title, vote_average, vote_count, salvato);
                                    array1.add(fl);
                                    Log.d("entrato2", title);
                                }
                            }


                        }
                        // The footer comes off and isLoading is cleared only here, after a page
                        // has been parsed, so the next end-of-list scroll can start another load.
                        adapter.notifyDataSetChanged();
                        listView.removeFooterView(loading);
                        isLoading = false;
                    } catch (JSONException ignored) {
                    }
                } else {
                    // On failure the footer and isLoading stay as they are. Tapping the footer
                    // calls asyncJson2 again with the same page, since page was not changed.
                    Toast toast = Toast.makeText(rootView.getContext(), getString(R.string.connection), Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });
    }

    /**
     * Stores the result in the static pixel instead of returning it, rounding to the nearest
     * pixel.
     */
    private void dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        pixel = Math.round(dp * density);
    }

    /**
     * From KitKat on, pads the view at the top by pixel and at the bottom by the navigation bar
     * inset that SystemBarTintManager reports. Older versions get no padding.
     */
    public static void setInsets(Activity context, View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(context);
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            view.setPadding(0, pixel, 0, config.getPixelInsetBottom());
        }
    }


    /**
     * Returns true when an active network is connected or connecting, and false when there is no
     * active network.
     */
    public boolean isOnline() {
        ConnectivityManager cm;
        cm = (ConnectivityManager) rootView.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
