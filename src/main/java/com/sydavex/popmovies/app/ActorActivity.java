/*
 * Shows one actor's page. The name, photo path and id arrive in the launching intent, while the
 * biography, dates, birthplace and filmography come from one JSON request. onCreate sets up the
 * toolbar, draws what the intent carries, opens a progress dialog and calls asyncJson. Its
 * callback fills the views, sorts the films newest first, binds MovieCreditsAdapter and dismisses
 * the dialog on success, on a JSONException and on a failed download. Tapping a film opens
 * MyActivity2 with either a Db record from the local database or the few values known from the
 * JSON.
 */
package com.sydavex.popmovies.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.sydavex.popmovies.adapter.MovieCreditsAdapter;
import com.sydavex.popmovies.database.DatabaseHelper;
import com.sydavex.popmovies.support.Db;
import com.sydavex.popmovies.support.MovieCredits;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lucasr.twowayview.TwoWayView;

public class ActorActivity extends ActionBarActivity {

    /**
     * Read from the ".idAttore" extra, defaulting to -1 when absent; the value is inserted into
     * the request URL either way.
     */
    int idAttore;
    /**
     * Shared with the download callback, which dismisses it once loading ends.
     */
    ProgressDialog dialog;
    private AQuery aq;
    /**
     * Captured once in onCreate, so that onResume can restore it to full opacity.
     */
    private Drawable toolbarBackgroundDrawable;
    private Toolbar toolbar;
    String url;
    String url2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actor);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        // From Lollipop on, this flag lets the window paint the status bar background itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, the toolbar is padded down by the status bar height so its content
            // sits below it; toolbar is used without a null check here, so the layout must provide
            // R.id.toolbar.
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        }

        toolbarBackgroundDrawable = toolbar.getBackground();

        ActionBar actionBar = getSupportActionBar();
        // The up arrow arrives as android.R.id.home and is handled in onOptionsItemSelected by
        // finishing the activity.
        actionBar.setDisplayHomeAsUpEnabled(true);

        //Recupero le informazioni passate con l'intent
        Intent intent = getIntent();
        String nome = intent.getStringExtra(".nome");
        setTitle(nome);
        final String immagineAttore = intent.getStringExtra(".immagineAttore");
        idAttore = intent.getIntExtra(".idAttore", -1);
        // The dialog is indeterminate; the key listener below consumes every key by returning
        // true, so Back only closes the dialog and does not leave the activity.
        dialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), true);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK){
                    dialog.dismiss();
                }
                return true;
            }
        });

        TextView view = (TextView)findViewById(R.id.nomeAttore);
        view.setText(nome);
        view.setSelected(true);
        view.setHorizontallyScrolling(true);
        view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        view.setMarqueeRepeatLimit(-1);

        ImageView img = (ImageView)findViewById(R.id.imageView);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ImageActivity.class);
                // The photo is sent at the w342 size; tipo "attore" makes ImageActivity take its
                // final branch, which loads the path directly.
                intent.putExtra("path", "http://image.tmdb.org/t/p/w342"+ immagineAttore);
                intent.putExtra("tipo", "attore");
                startActivity(intent);

            }
        });
        Picasso.with(this)
                .load("http://image.tmdb.org/t/p/w342" + immagineAttore)
                .into(img);


        aq = new AQuery(this);
        // One call returns both the person and, through append_to_response=movie_credits, the
        // filmography under "movie_credits"; language=it asks for Italian texts.
        url = "https://api.themoviedb.org/3/person/" + idAttore + "?api_key=YOUR_TMDB_API_KEY&append_to_response=movie_credits&language=it";

        asyncJson();
    }


    /**
     * effettuo il download del file json con la libreria androidquery. Utilizzando poi l'adapter
     * "MovieCreditsAdapter" riempio la list view contenente l'elenco dei film dell'attore.
     */

    public void asyncJson(){
            // The callback runs once the download finishes. A null json means the request failed:
            // a toast tells of the missing connection and the dialog is closed.
            aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    if (json != null) {
                        try {
                            //Recupero al descrizione dell'attore
                            String biografia = json.getString("biography");
                            //Recupero il compleanno dell'attore
                            String dataNascita = json.getString("birthday");
                            //Recupero la data di morte
                            String dataMorte = json.getString("deathday");
                            //Recupero il luogo di nascita
                            String LuogoNascita = json.getString("place_of_birth");

                            // The date shows only when a birthday exists. With a death date it
                            // becomes "birth - death", e.g. "1930-05-31 - 2008-01-22". A living
                            // person's deathday is the API's null, read as "null".
                            if(!(dataNascita.equals("")) && !(dataNascita.equals(null)) && !(dataNascita.equals("null"))) {
                                // Only the death date is tested here, because the outer test has
                                // already ruled out an empty or "null" birthday.
                                if (dataMorte.equals("") || dataMorte.equals("null")) {
                                    TextView data = (TextView) findViewById(R.id.data);
                                    data.setText(dataNascita);
                                    data.setSelected(true);
                                    data.setHorizontallyScrolling(true);
                                    data.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                    data.setMarqueeRepeatLimit(-1);
                                } else {
                                    TextView data = (TextView) findViewById(R.id.data);
                                    data.setText(dataNascita + " - " + dataMorte);
                                    data.setSelected(true);
                                    data.setHorizontallyScrolling(true);
                                    data.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                    data.setMarqueeRepeatLimit(-1);
                                }
                            }

                            if(!(LuogoNascita.equals("")) && !(LuogoNascita.equals(null)) && !(LuogoNascita.equals("null"))) {
                                TextView luogo = (TextView) findViewById(R.id.luogo);
                                luogo.setText(LuogoNascita);
                                luogo.setSelected(true);
                                luogo.setHorizontallyScrolling(true);
                                luogo.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                luogo.setMarqueeRepeatLimit(-1);
                            }

                            ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
                            //Controllo che la biografia non sia vuota
                            if(biografia.equals("") || biografia.equals(null) || biografia.equals("null")){
                                TextView biography = (TextView) findViewById(R.id.biografia);
                                biography.setText(R.string.biography_error);
                                progressBar.setVisibility(View.INVISIBLE);
                            }else {
                                TextView biography = (TextView) findViewById(R.id.biografia);
                                biography.setText(biografia);
                                // Lets a long biography scroll inside its own TextView instead of
                                // growing the layout.
                                biography.setMovementMethod(new ScrollingMovementMethod());
                                progressBar.setVisibility(View.INVISIBLE);
                            }

                            //Recupero i nomi dei film e le immagini corrisondenti
                            JSONObject movieCredits = json.getJSONObject("movie_credits");
                            // A response without "movie_credits" or "cast" throws here, and the
                            // list stays empty.
                            JSONArray jArray = movieCredits.getJSONArray("cast");

                            ArrayList<MovieCredits> items = new ArrayList<MovieCredits>();

                            // A key missing from a cast entry (e.g. release_date of a film with no
                            // date) is read as "", so one entry does not stop all further filling.
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject currentObj = jArray.getJSONObject(i);
                                String id = currentObj.optString("id");
                                String poster = currentObj.optString("poster_path");
                                String data = currentObj.optString("release_date");
                                String title = currentObj.optString("title");

                                MovieCredits mc = new MovieCredits(id, poster, data, title);
                                items.add(mc);
                            }

                            // Films with a usable date compare as text; for year-month-day dates,
                            // text order is date order. An undated film counts as older than any
                            // dated one. For example, "2001-05-01", "" and "1999-12-31" sort to
                            // "", "1999-12-31", "2001-05-01", and the reverse below turns this
                            // into newest first with undated films last.
                            Collections.sort(items, new Comparator<MovieCredits>() {
                                public int compare(MovieCredits o1, MovieCredits o2) {
                                    if(o1.getRelease_date() != null && !(o1.getRelease_date().equals("")) && !(o1.getRelease_date().equals("null"))){
                                        if(o2.getRelease_date() != null && !(o2.getRelease_date().equals("")) && !(o2.getRelease_date().equals("null"))){
                                            return o1.getRelease_date().compareTo(o2.getRelease_date());
                                        }else{
                                            return 1;
                                        }
                                    }else{
                                        if(o2.getRelease_date() != null && !(o2.getRelease_date().equals("")) && !(o2.getRelease_date().equals("null"))){
                                            return -1;
                                        }else{
                                            return 0;
                                        }
                                    }
                                }
                            });
                            Collections.reverse(items);

                            MovieCreditsAdapter adapter = new MovieCreditsAdapter(getApplicationContext(), R.layout.movie_credits_view, items);
                            TwoWayView lvItems = (TwoWayView) findViewById(R.id.lvItems);
                            // Sets a margin of 10 between the horizontal list's items.
                            lvItems.setItemMargin(10);
                            lvItems.setAdapter(adapter);

                            /**
                             * Facendo il click su un elemento della lista viene passato alla prossima activity (se presente l'oggetto
                             * Db con le informazioni dal database, senza dei valori vuoti "0").
                             */
                            lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                public void onItemClick(AdapterView<?> adapter, View componente, int pos, long id) {
                                    Intent intent = new Intent(getApplicationContext(), MyActivity2.class);
                                    // The item is read from the adapter, so it reflects the sorted
                                    // order and not the JSON order.
                                    MovieCredits rc = (MovieCredits)adapter.getItemAtPosition(pos);

                                    String idFilm = rc.getId();
                                    // The film counts as saved only when exactly one row matches
                                    // its id; otherwise it is sent with the JSON values.
                                    DatabaseHelper db = DatabaseHelper.getDatabaseHelper(getApplicationContext());
                                    if (db != null) {
                                        Cursor cursor = db.getId(idFilm);
                                        int count = cursor.getCount();
                                        cursor.close();
                                        if (count == 1) {
                                            Cursor c = db.getFilmById(idFilm);
                                            try {
                                                while (c.moveToNext()) {
                                                    // Columns are read by index, 1 to 16, so they must
                                                    // follow the table's column order; index 0 is not
                                                    // passed on.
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

                                                    Db film = new Db(codice, immagine, backdrop, nome, data, generi, trama, tagline, voti, durata, budget, incasso, caseproduzione, paesiproduzione, lista, posizione);
                                                    // ".db" set to "si" tells MyActivity2 to read the
                                                    // full record from ".dbObject".
                                                    intent.putExtra(".db", "si");
                                                    intent.putExtra(".dbObject", film);
                                                }

                                            } finally {
                                                c.close();
                                            }
                                        } else {
                                            //Passo le informazioni alla prossima intent (MyActivity2)
                                            //Recupero i valori dal json
                                            String poster = rc.getPoster_path();
                                            String titolo = rc.getTitle();
                                            String data = rc.getRelease_date();
                                            // The cast entry carries no backdrop, so "0" is sent
                                            // as its empty value.
                                            String backdrop = "0";

                                            intent.putExtra(".db", "no");
                                            intent.putExtra(".poster", poster);
                                            intent.putExtra(".titolo", titolo);
                                            // An id read as "" from a missing key makes parseInt
                                            // throw NumberFormatException here.
                                            intent.putExtra(".idFilm", Integer.parseInt(idFilm));
                                            intent.putExtra(".data", data);
                                            intent.putExtra(".backdrop", backdrop);
                                        }
                                    }
                                    // When getDatabaseHelper returns null, neither branch runs and
                                    // the intent starts with no extras.
                                    startActivity(intent);
                                }
                            });
                            dialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialog.dismiss();
                        }

                    } else {
                        // A null json means the download failed; the connection message is shown
                        // and the dialog is closed.
                        Toast.makeText(ActorActivity.this, ActorActivity.this.getResources().getString(R.string.connection), Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                }
            });
    }

    //Controllo se l'app è attualmente connessa a internet o no.
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and the check
        // short-circuits before isConnectedOrConnecting is called.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();

        switch(id) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            case R.id.action_pref:
                Intent i = new Intent(this, SettingsActivity.class);
                startActivity(i);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;

    }

    @Override
    protected void onResume() {
        // 255 is full opacity for a Drawable's alpha, so the toolbar reappears fully drawn on
        // every resume.
        toolbarBackgroundDrawable.setAlpha(255);
        toolbar.setBackground(toolbarBackgroundDrawable);
        super.onResume();
    }

    public int getStatusBarHeight() {
        int result = 0;
        // The platform's status_bar_height dimension is looked up by name; getIdentifier returns 0
        // when it is not found, leaving a height of 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

}
