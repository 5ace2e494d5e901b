/*
 * The first section of MyActivity2: the detail page of one film. A saved film (MyActivity2.getDb()
 * "si") is shown from its Db object; any other film from MyActivity2's getters and then from the
 * web API's movie details. The page keeps the film in FilmTable column form (valori), so the same
 * values are shown, saved with insertFilm and, in Ricarica, written back with updateInfo. Whether
 * the film is saved is read from the database each time, so the buttons and the check-in item
 * follow saving and deleting on this page. Ricarica is called by MyActivity on a new instance that
 * is never attached, so it uses only the activity it is given.
 */
package com.sydavex.popmovies.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.sydavex.popmovies.R;
import com.sydavex.popmovies.app.ImageActivity;
import com.sydavex.popmovies.app.MyActivity;
import com.sydavex.popmovies.app.MyActivity2;
import com.sydavex.popmovies.database.DatabaseHelper;
import com.sydavex.popmovies.database.FilmListTable;
import com.sydavex.popmovies.support.Db;
import com.melnykov.fab.ObservableScrollView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListViewItemFragment extends Fragment {

    private static final String MY_PREFERENCES = "MyPref";
    private static final String POSTER = "http://image.tmdb.org/t/p/w342";
    private static final String BACKDROP = "http://image.tmdb.org/t/p/w500";

    View rootView;
    private AQuery aq;
    String codice;
    /**
     * The FilmTable columns from immagine to paesiproduzione, in that order: image columns as full
     * URLs, "" where the API gives nothing, durata "<minutes> min" or "null".
     */
    String[] valori;
    boolean salvato;

    /**
     * The views that show valori[2] to valori[12].
     */
    private static final int[] VISTE = {R.id.titolo, R.id.data, R.id.generi, R.id.trama, R.id.tagline,
            R.id.voti, R.id.durata, R.id.budget, R.id.incasso, R.id.caseProduzione, R.id.paesiProduzione};

    public ListViewItemFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_view_item, container, false);
        getActivity().supportInvalidateOptionsMenu();
        aq = new AQuery(rootView);

        // The page starts at the top: parallax baseline 0 and a transparent toolbar.
        MyActivity2.updateParallaxEffect(0);
        MyActivity2.updateDampedScroll();
        MyActivity2.updateActionBarTransparency(0);

        ObservableScrollView scrollView = (ObservableScrollView) rootView.findViewById(R.id.scrollView);
        if (!MyActivity.banner) MyActivity2.setInsets(getActivity(), scrollView);
        scrollView.setOnScrollChangedListener(new ObservableScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
                // The toolbar turns opaque as the backdrop scrolls away under it; the backdrop
                // moves down by half the scroll.
                ImageView back = (ImageView) rootView.findViewById(R.id.backdrop);
                int altezza = Math.max(back.getHeight() - MyActivity2.getHeight(), 1);
                MyActivity2.updateActionBarTransparency(Math.min(Math.max((float) t / altezza, 0), 1));
                back.setTranslationY(back.getTranslationY() - MyActivity2.updateParallaxEffect(t));
                MyActivity2.updateDampedScroll();
            }
        });

        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.poster:
                        apriImmagine(valori[0], "poster");
                        break;
                    case R.id.backdrop:
                        apriImmagine(valori[1], "backdrop");
                        break;
                    case R.id.buttonListe:
                        dialogListe();
                        break;
                    case R.id.buttonElimina:
                        elimina();
                        break;
                }
            }
        };
        rootView.findViewById(R.id.poster).setOnClickListener(click);
        rootView.findViewById(R.id.backdrop).setOnClickListener(click);
        rootView.findViewById(R.id.buttonListe).setOnClickListener(click);
        rootView.findViewById(R.id.buttonElimina).setOnClickListener(click);

        if (MyActivity2.getDb().equals("si")) {
            Db film = MyActivity2.getDbObject();
            codice = film.getCodice();
            valori = new String[]{film.getImmagine(), film.getBackdrop(), film.getNome(), film.getData(),
                    film.getGeneri(), film.getTrama(), film.getTagline(), film.getVoti(), film.getDurata(),
                    film.getBudget(), film.getIncasso(), film.getCaseproduzione(), film.getPaesiproduzione()};
            mostra();
        } else {
            // What the list gave is shown at once; saving waits for the details.
            codice = MyActivity2.getCurrentId();
            valori = new String[]{immagine(POSTER, MyActivity2.getPoster()), immagine(BACKDROP, MyActivity2.getBackdrop_path()),
                    MyActivity2.getTitolo(), MyActivity2.getData(), "", "", "", "", "null", "", "", "", ""};
            mostra();
            rootView.findViewById(R.id.buttonListe).setEnabled(false);
            asyncJson();
        }
        aggiornaStato();

        return rootView;
    }

    public void asyncJson() {
        aq.ajax("https://api.themoviedb.org/3/movie/" + codice + "?api_key=YOUR_TMDB_API_KEY", JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json != null) {
                    try {
                        valori = leggi(json);
                        mostra();
                        rootView.findViewById(R.id.buttonListe).setEnabled(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(rootView.getContext(), R.string.connection, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The FilmTable columns from immagine to paesiproduzione out of the web API's movie details.
     */
    static String[] leggi(JSONObject json) throws JSONException {
        String runtime = campo(json, "runtime");
        return new String[]{immagine(POSTER, campo(json, "poster_path")), immagine(BACKDROP, campo(json, "backdrop_path")),
                campo(json, "title"), campo(json, "release_date"), elenco(json, "genres"), campo(json, "overview"),
                campo(json, "tagline"), campo(json, "vote_average"), runtime.equals("") ? "null" : runtime + " min",
                campo(json, "budget"), campo(json, "revenue"), elenco(json, "production_companies"),
                elenco(json, "production_countries")};
    }

    private static String campo(JSONObject json, String nome) throws JSONException {
        return json.isNull(nome) ? "" : json.getString(nome);
    }

    /**
     * The "name" of each object of the array, joined by ", ".
     */
    private static String elenco(JSONObject json, String nome) throws JSONException {
        String testo = "";
        JSONArray array = json.optJSONArray(nome);
        for (int i = 0; array != null && i < array.length(); i++) {
            testo += (i == 0 ? "" : ", ") + array.getJSONObject(i).getString("name");
        }
        return testo;
    }

    /**
     * The full image URL, or "" when there is no path (ActorActivity sends "0" for no backdrop).
     */
    private static String immagine(String base, String path) {
        if (path == null || path.equals("") || path.equals("null") || path.equals("0")) return "";
        return base + path;
    }

    private void mostra() {
        for (int k = 0; k < VISTE.length; k++) {
            String valore = valori[k + 2];
            ((TextView) rootView.findViewById(VISTE[k])).setText(valore == null || valore.equals("null") ? "" : valore);
        }
        carica(R.id.poster, valori[0], codice + ".jpg", R.drawable.copertina_non_disponibile);
        carica(R.id.backdrop, valori[1], codice + "-back.jpg", 0);
    }

    /**
     * A finished local copy first (no ".tmp" beside it, as DatabaseListAdapter reads it), then the
     * URL, then the placeholder if there is one.
     */
    private void carica(int id, String url, String file, int vuota) {
        ImageView img = (ImageView) rootView.findViewById(id);
        File locale = new File(Environment.getExternalStorageDirectory() + "/PopMovies/images/" + file);
        if (url == null || url.equals("") || url.equals("null")) {
            if (vuota != 0) Picasso.with(rootView.getContext()).load(vuota).into(img);
        } else if (locale.exists() && !new File(locale.getPath() + ".tmp").exists()) {
            Picasso.with(rootView.getContext()).load(Uri.fromFile(locale)).into(img);
        } else {
            Picasso.with(rootView.getContext()).load(url).into(img);
        }
    }

    private void apriImmagine(String path, String tipo) {
        Intent intent = new Intent(getActivity(), ImageActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("id", codice);
        intent.putExtra("tipo", tipo);
        startActivity(intent);
    }

    /**
     * Reads from the database whether the film is saved and sets the buttons and the check-in
     * item to match.
     */
    private void aggiornaStato() {
        Cursor c = DatabaseHelper.getDatabaseHelper(getActivity()).getId(codice);
        salvato = c.getCount() != 0;
        c.close();
        ((Button) rootView.findViewById(R.id.buttonListe)).setText(salvato ? R.string.modificaListe : R.string.aggiungiListe);
        rootView.findViewById(R.id.buttonElimina).setVisibility(salvato ? View.VISIBLE : View.GONE);
        aggiornaCheckin();
    }

    private void aggiornaCheckin() {
        MenuItem item = MyActivity2.getItem();
        if (item != null) {
            item.setVisible(salvato);
            item.setEnabled(salvato);
        }
    }

    /**
     * After a change: MainFragment reloads on its next resume, and this page follows the database.
     */
    private void aggiornato() {
        SharedPreferences.Editor editor = getActivity().getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putBoolean("Update", true);
        editor.commit();
        aggiornaStato();
    }

    /**
     * One row per list of getList; a saved film starts from the lists joinFilmList gives. OK is
     * enabled only while at least one list is ticked: it saves an unsaved film into the ticked
     * lists, or sets the lists of a saved one.
     */
    private void dialogListe() {
        final DatabaseHelper db = DatabaseHelper.getDatabaseHelper(getActivity());
        Cursor c = db.getList();
        final CharSequence[] choice = new CharSequence[c.getCount()];
        final int[] id = new int[c.getCount()];
        try {
            for (int i = 0; c.moveToNext(); i++) {
                id[i] = c.getInt(0);
                choice[i] = c.getString(1);
            }
        } finally {
            c.close();
        }
        final boolean[] checkedItems = new boolean[choice.length];
        final ArrayList<Integer> mSelectedItems = new ArrayList<Integer>();
        if (salvato) {
            Cursor cursorListe = db.joinFilmList(codice);
            try {
                while (cursorListe.moveToNext()) {
                    String idLista = cursorListe.getString(cursorListe.getColumnIndex(FilmListTable.IDLISTA));
                    for (int i = 0; i < id.length; i++) {
                        if (String.valueOf(id[i]).equals(idLista) && !checkedItems[i]) {
                            checkedItems[i] = true;
                            mSelectedItems.add(i);
                        }
                    }
                }
            } finally {
                cursorListe.close();
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(salvato ? R.string.modificaListe : R.string.aggiungiListe)
                .setMultiChoiceItems(choice, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked) {
                            mSelectedItems.add(which);
                        } else {
                            mSelectedItems.remove(Integer.valueOf(which));
                        }
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(mSelectedItems.size() != 0);
                    }
                })
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ids for film_list, and the names joined for FilmTable.LISTA, in list order
                        ArrayList<Integer> liste = new ArrayList<Integer>();
                        String lista = "";
                        for (int i = 0; i < choice.length; i++) {
                            if (mSelectedItems.contains(i)) {
                                liste.add(id[i]);
                                lista += (lista.equals("") ? "" : ", ") + choice[i];
                            }
                        }
                        if (salvato) {
                            db.updateFilmList(codice, liste);
                        } else {
                            db.insertFilm(codice, valori[0], valori[1], valori[2], valori[3], valori[4], valori[5],
                                    valori[6], valori[7], valori[8], valori[9], valori[10], valori[11], valori[12],
                                    lista, "null", liste);
                        }
                        Toast.makeText(getActivity(), salvato ? R.string.listeAggiornate : R.string.filmSalvato, Toast.LENGTH_SHORT).show();
                        aggiornato();
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        AlertDialog alert = builder.create();
        alert.show();
        // The buttons exist only once the dialog is shown.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(mSelectedItems.size() != 0);
    }

    private void elimina() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.eliminaFilmConferma)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatabaseHelper.getDatabaseHelper(getActivity()).deleteFilm(codice);
                        Toast.makeText(getActivity(), R.string.filmEliminato, Toast.LENGTH_SHORT).show();
                        aggiornato();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Reloads each film's details and images from the web API, one film after the other: details,
     * updateInfo, poster, backdrop, then updateDialogText with its name. The first failed request
     * stops the run with dismissDialogInterrotto; the end of the list calls dismissDialog.
     */
    public void Ricarica(ArrayList<String> codici, ArrayList<String> nomi, Activity activity) {
        ricaricaFilm(codici, nomi, 0, new AQuery(activity), activity);
    }

    private void ricaricaFilm(final ArrayList<String> codici, final ArrayList<String> nomi, final int k,
                              final AQuery aq, final Activity activity) {
        if (k == codici.size()) {
            fine(activity, true);
            return;
        }
        final String codice = codici.get(k);
        aq.ajax("https://api.themoviedb.org/3/movie/" + codice + "?api_key=YOUR_TMDB_API_KEY", JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json == null || status.getCode() != 200) {
                    fine(activity, false);
                    return;
                }
                final String[] v;
                try {
                    v = leggi(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    fine(activity, false);
                    return;
                }
                DatabaseHelper.getDatabaseHelper(activity).updateInfo(codice, v[0], v[1], v[2], v[3], v[4], v[5],
                        v[6], v[7], v[8], v[9], v[10], v[11], v[12]);
                scarica(aq, v[0], codice + ".jpg", activity, new Runnable() {
                    @Override
                    public void run() {
                        scarica(aq, v[1], codice + "-back.jpg", activity, new Runnable() {
                            @Override
                            public void run() {
                                MyActivity.updateDialogText(nomi.get(k));
                                ricaricaFilm(codici, nomi, k + 1, aq, activity);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Downloads url to PopMovies/images/<file> with "<file>.tmp" beside it while it runs, then goes
     * on with dopo; an empty url has nothing to download. A failed download leaves no file.
     */
    private void scarica(AQuery aq, String url, String file, final Activity activity, final Runnable dopo) {
        if (url.equals("")) {
            dopo.run();
            return;
        }
        File cartella = new File(Environment.getExternalStorageDirectory(), "/PopMovies/images/");
        cartella.mkdirs();
        final File target = new File(cartella, file);
        final File tmp = new File(cartella, file + ".tmp");
        try {
            // .nomedia keeps the images out of the media scanner, as DatabaseListAdapter does
            new File(cartella, ".nomedia").createNewFile();
            tmp.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        aq.download(url, target, new AjaxCallback<File>() {
            @Override
            public void callback(String url, File file, AjaxStatus status) {
                tmp.delete();
                if (file == null || status.getCode() != 200) {
                    target.delete();
                    fine(activity, false);
                } else {
                    dopo.run();
                }
            }
        });
    }

    private void fine(Activity activity, boolean completato) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putBoolean("Update", true);
        editor.commit();
        if (completato) {
            MyActivity.dismissDialog(true);
        } else {
            MyActivity.dismissDialogInterrotto(false);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        aggiornaCheckin();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MyActivity2) activity).onSectionAttached(1);
    }

    @Override
    public void onResume() {
        MyActivity2.updateColorWhite();
        super.onResume();
    }
}
