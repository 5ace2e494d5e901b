/*
 * Shows stored films in an animated list, filtered by a search query passed in the arguments, by
 * the lists whose selection flags are saved in a private preferences file, or otherwise showing
 * all films sorted by the film_order preference. onCreateView inflates the view and resets prima.
 * onResume works out which lists are selected, picks a cursor, and then either builds the list
 * through listViewUpdate on the first resume of each view or refreshes the existing adapter
 * through reloadAllData when the order changed or the Update flag is set. The static liste is
 * exposed through getListe, and the static pixel is written by dpToPx and read by setInsets.
 * Tapping a row opens a detail screen with its Db object, and the floating button opens another
 * screen.
 */
package com.sydavex.popmovies.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.BitmapAjaxCallback;
import com.sydavex.popmovies.R;
import com.sydavex.popmovies.adapter.DatabaseListAdapter;
import com.sydavex.popmovies.app.MyActivity;
import com.sydavex.popmovies.app.MyActivity2;
import com.sydavex.popmovies.app.MyActivity3;
import com.sydavex.popmovies.database.DatabaseHelper;
import com.sydavex.popmovies.support.Db;
import com.melnykov.fab.FloatingActionButton;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;

public class MainFragment extends Fragment  {


    /**
     * Retaining the instance keeps fields such as order and adapter across configuration changes,
     * while onCreateView still runs for each new view. The options-menu flag makes
     * onCreateOptionsMenu run.
     */
    public MainFragment() {
        setRetainInstance(true);
        setHasOptionsMenu(true);

    }

    /**
     * Search header row, inflated afresh in each onCreateView; listViewUpdate adds it and fills
     * its text and cancel button only when a query is shown.
     */
    private View header;
    private LayoutInflater inflater;
    private DatabaseListAdapter adapter;
    private ListView listView;
    private  Cursor c = null;
    View rootView;
    private  MenuItem item;
    ActionBar actionBar;
    /**
     * Holds "portrait", "landscape" or "square", set by getScreenOrientation and
     * onConfigurationChanged; listViewUpdate reads it to decide the floating button's bottom
     * margin.
     */
    private String orientamento;
    /**
     * Private preferences file for the keys listAggiornata, Update, list_size and list_0, list_1
     * and so on.
     */
    private static final String MY_PREFERENCES = "MyPref";
    /**
     * Names of the selected lists, rebuilt on each onResume and returned by getListe; being
     * static, it is shared by every instance of this fragment.
     */
    static ArrayList<String> liste;
    /**
     * False until the list has been built for the current view; onCreateView clears it so the next
     * onResume calls listViewUpdate instead of only reloading data.
     */
    private boolean prima;
    /**
     * Sort order the shown rows were loaded with; onResume compares it with the current film_order
     * value to decide whether to reload.
     */
    private String order;
    /**
     * 6 dp converted to pixels by dpToPx and used by the static setInsets for left, top and right
     * padding; it is 0 until dpToPx has run.
     */
    static int pixel;
    private String asd;

    private static final String LISTA_DATA_KEY = "Lista";



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        setRetainInstance(true);
        // Reads the display through getActivity(), so the fragment must already be attached, which
        // holds during onCreateView.
        getScreenOrientation();
        BitmapAjaxCallback.setCacheLimit(40);
        this.header = inflater.inflate(R.layout.search_main_header, null);
        prima = false;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Remembering the order here means the first onResume of this view sees no change, so it
        // does not call reloadAllData on top of listViewUpdate.
        order = pref.getString("film_order", "0");
        // Asks the host to rebuild the options menu so onCreateOptionsMenu installs this
        // fragment's menu.
        getActivity().supportInvalidateOptionsMenu();
        return rootView;
    }

    @Override
    public void onResume() {
        setRetainInstance(true);
        ArrayList<Boolean> lista;
        SharedPreferences p = getActivity().getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        // When listAggiornata is 1, the stored selection is discarded: every list is marked
        // unselected, the flag goes back to 0, and liste and lista stay empty, so all films are
        // shown.
        int listAggiornata = p.getInt("listAggiornata", 0);
        if (listAggiornata == 1) {
            lista = new ArrayList<Boolean>();
            DatabaseHelper db = DatabaseHelper.getDatabaseHelper(getActivity());
            Cursor c = db.getList();
            // One flag per row of getList, all false. For example, 3 rows give [false, false,
            // false], saved as list_0 to list_2.
            Boolean[] list = new Boolean[c.getCount()];
            liste = new ArrayList<String>();
            int j = 0;
            try {
                while (c.moveToNext()) {
                    String nome = c.getString(1);
                    list[j] = false;
                    j++;
                }
            } finally {
                c.close();
            }
            saveArray(list);
            SharedPreferences pr = getActivity().getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pr.edit();
            editor.putInt("listAggiornata", 0);
            editor.commit();

        } else {
        // The flags come back in the same order as the rows of getList, so flag i pairs with row i
        // of the cursor.
        lista = loadArray(); //carico booleani della lista
        if (lista.size() != 0) {
            DatabaseHelper db = DatabaseHelper.getDatabaseHelper(getActivity());
            Cursor c = db.getList();
            liste = new ArrayList<String>();
            int i = 0;
            try {
                while (c.moveToNext()) {
                    // Only names whose flag is true enter liste. With flags [true, false, true]
                    // and rows A, B, C, liste becomes [A, C].
                    if(lista.get(i)){
                    String nome = c.getString(1);
                    liste.add(nome);}
                    i++;
                }
            } finally {
                c.close();
            }
        }
            else{
            // No stored flags yet (list_size is 0): the same reset as above, but listAggiornata is
            // left untouched; lista stays empty, so all films are shown.
            lista = new ArrayList<Boolean>();
            DatabaseHelper db = DatabaseHelper.getDatabaseHelper(getActivity());
            Cursor c = db.getList();
            Boolean[] list = new Boolean[c.getCount()];
            liste = new ArrayList<String>();
            int j = 0;
            try {
                while (c.moveToNext()) {
                    String nome = c.getString(1);
                    list[j] = false;
                    j++;
                }
            } finally {
                c.close();
            }
            saveArray(list);
        }
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String orders = pref.getString("film_order", "0");//preferenza ordinamento
        SharedPreferences preferences =getActivity().getSharedPreferences (MY_PREFERENCES, Context. MODE_PRIVATE);
        // Pending-refresh flag from the private preferences; it is written back as false after the
        // list is built or reloaded.
        boolean update = preferences.getBoolean("Update",false);
        DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(rootView.getContext());
        // The literal string "null" marks that there is no search. It is kept when the fragment
        // has no arguments, because getArguments() then returns null and the resulting
        // NullPointerException is swallowed.
        String query = "null";
        try {
            query = getArguments().getString("query");
        }
        catch (NullPointerException e){

        }

        Cursor curs;
        // A search uses queueAllQuery and ignores the sort order. Otherwise, an empty flag list
        // shows all films sorted by orders, and stored flags restrict the rows to the lists in
        // liste, which is empty if no flag is true.
        if(query.equals("null")){
                if(lista.size()==0) {
                    curs = databaseHelper.queueAllOrdered(orders);
                }
                else{
                    curs = databaseHelper.getFilmLista(liste,orders);
                }
        }
        else{
            curs = databaseHelper.queueAllQuery(query);
        }
        // The first resume of this view builds the list and adapter, and listViewUpdate closes
        // curs. The Update flag is cleared because the fresh build already reflects the current
        // data.
        if (prima == false) {
            listViewUpdate(curs,query);
            prima = true;
            if (update) {
                preferences = rootView.getContext().getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                update = false;
                editor.putBoolean("Update", update);
                editor.commit();
            }
        }
        // The cursor is consumed and closed by listViewUpdate on first resume, so this branch only
        // runs on later resumes, when the order changed or an update is pending; otherwise the
        // cursor is not needed and is closed.
        if(!(orders.equals(order)) || update) {
            order = orders;
            reloadAllData(curs);
            preferences = rootView.getContext().getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            update = false;
            editor.putBoolean("Update", update);
            editor.commit();
        } else {
            curs.close();
        }
        super.onResume();
    }


   /**
    * Turns the cursor into Db objects and closes it, then wires up the list view: padding, an
    * adapter with a swing-in animation, an empty view or search header, the floating button and
    * row clicks. Later data changes go through reloadAllData, which reuses the adapter created
    * here.
    */
   public void listViewUpdate(Cursor c,String query) {
       ArrayList<Db> array = new ArrayList<Db>();
       try {
           // Columns 1 to 16 map in order onto the Db constructor arguments; column 0 is not read.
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


               Db film = new Db(codice,immagine, backdrop, nome, data, generi, trama,tagline,voti,durata,budget,incasso,caseproduzione,paesiproduzione, lista,posizione);
               array.add(film);
           }
       } finally {
           c.close();
       }

       listView = (ListView) rootView.findViewById(R.id.listView);

       listView.setClipToPadding(false);
       // Sets the static pixel before setInsets reads it.
       dpToPx(6);
       // With no banner, the list gets side and top padding of pixel and bottom padding equal to
       // the system bar inset.
       if(MyActivity.banner==false){
           setInsets(getActivity(), listView);
       }


       adapter = new DatabaseListAdapter(rootView.getContext(), R.layout.list_view, array);

       //poi faccio l empty view
       if(query.equals("null")) {
           // Searches get no empty view, so an empty search result shows just the header row.
           listView.setEmptyView(rootView.findViewById(R.id.empty_view));
       }

       // A search's header goes in before the adapter, as older platforms require. Removing first
       // keeps the header from being added twice when the list is rebuilt.
       if (!query.equals("null")) {
           listView.removeHeaderView(header);
           listView.addHeaderView(header, "header", false);
       }

       SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(adapter);
       animationAdapter.setAbsListView(listView);


       assert animationAdapter.getViewAnimator() != null;
       // The first row animation waits 300 ms before the rows swing in from the bottom.
       animationAdapter.getViewAnimator().setInitialDelayMillis(300);

       listView.setAdapter(animationAdapter);




       final FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
       fab.attachToListView(listView);
       fab.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               Intent intents = new Intent(rootView.getContext(), MyActivity3.class);
               startActivity(intents);
           }
       });
       // On portrait screens with on-screen keys and no banner, the button's bottom margin is set
       // to the navigation bar height; for example, a 48 px bar gives a 48 px margin.
       if(MyActivity.hasSoftKeys && MyActivity.banner==false && orientamento.equals("portrait")) {
           RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fab.getLayoutParams();
           lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, MyActivity.navbarheight);
           Log.d("qqqq", String.valueOf(MyActivity.navbarheight));
       }

       listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           public void onItemClick(AdapterView<?> adapter, View componente, int pos,
                                   long id) {
               // getItemAtPosition goes through the list's own adapter, so a search header at
               // position 0 does not shift which Db is read.
               Db rc = (Db) adapter.getItemAtPosition(pos);
               Intent intent = new Intent(rootView.getContext(), MyActivity2.class);

               intent.putExtra(".db", "si");
               // Db must be Serializable or Parcelable for this putExtra overload to apply.
               intent.putExtra(".dbObject", rc);
               startActivity(intent);
           }
       });
       if (!query.equals("null")) {
           this.inflater = (LayoutInflater) rootView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           TextView searchText = (TextView) header.findViewById(R.id.textViewSearch);
           searchText.setText(query);
           searchText.setSelected(true);
           ImageButton cancel = (ImageButton) header.findViewById(R.id.imageCancel);
           cancel.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                   FragmentTransaction ft = fragmentManager.beginTransaction();
                   // A fresh MainFragment without arguments has no query, so its onResume shows
                   // the unfiltered or list-filtered films again; the drawer's search is then
                   // closed.
                   ft.replace(R.id.container, new MainFragment());
                   ft.commit();
                   NavigationDrawerFragment.closeSearch();
               }
           });
       }
   }


    /**
     * Stores the result in the static pixel instead of returning it. For example, 6 dp at density
     * 2.0 gives 12 px, and at 1.5 gives 9 px.
     */
    private void dpToPx(int dp) {
        float density = rootView.getResources().getDisplayMetrics().density;
        pixel =  Math.round(dp * density);
    }


    /**
     * Only acts on KitKat and later; earlier versions leave the padding unchanged. It reads the
     * static pixel, so if dpToPx has not run, the side and top padding are 0.
     */
    public static void setInsets(Activity context, View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(context);
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            view.setPadding(pixel /* inset left */,
                    pixel /* inset top */,
                    pixel /* inset right */,
                    config.getPixelInsetBottom() /* inset bottom */);
        }
    }

    /**
     * Refreshes the existing adapter in place instead of building a new one, so listViewUpdate
     * must already have run for this view. The cursor is consumed and closed.
     */
    private void reloadAllData(Cursor c) {
        ArrayList<Db> array = new ArrayList<Db>();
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
                Db film = new Db(codice,immagine, backdrop, nome, data, generi, trama,tagline,voti,durata,budget,incasso,caseproduzione,paesiproduzione, lista,posizione);
                array.add(film);
            }
        } finally {
            c.close();
        }




        // Replacing the contents of the adapter's own list keeps the same adapter and animation
        // wrapper attached to the list view.
        adapter.getData().clear();
        adapter.getData().addAll(array);
        adapter.notifyDataSetChanged();
        // Rebuilding the menu re-evaluates whether the search item is enabled for the new row
        // count.
        getActivity().supportInvalidateOptionsMenu();

    }


    /**
     * Null until some instance has run onResume; after that it holds the names from the latest
     * run.
     */
    public static ArrayList<String> getListe() {
        return liste;
    }

    /**
     * Writes the length under list_size and each flag under list_<i>. Keys at or beyond a new,
     * shorter length are left in place but never read, because loadArray stops at list_size.
     */
    public void saveArray(Boolean[] list)
    {
        SharedPreferences settings = getActivity().getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        int size = list.length;
        editor.putInt("list_size", size);
        for (int i = 0; i < size; i++) {
            editor.remove("list_"+i);
        }
        for (int i = 0; i < size; i++) {
            editor.putBoolean("list_" + i, list[i]);
        }
        editor.commit();
    }

    /**
     * Returns list_size flags in index order, with missing entries defaulting to false. An empty
     * result means nothing was saved yet or an empty array was saved.
     */
    public ArrayList<Boolean> loadArray()
    {
        SharedPreferences file = getActivity().getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        ArrayList<Boolean> list = new ArrayList<Boolean>();
        int size = file.getInt("list_size", 0);
        for(int i=0;i<size;i++) {
            boolean bool = file.getBoolean("list_" + i, false);
            list.add(bool);
        }
        return list;
    }

    /**
     * Clears items other screens contributed, then inflates the main menu. The search item is
     * disabled while the adapter has no rows, which relies on listViewUpdate having created the
     * adapter.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.main, menu);
        item = menu.findItem(R.id.action_ric);
        if(adapter.isEmpty()) {
            item.setEnabled(false);
        }
        else{
            item.setEnabled(true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){
            // Returning true marks the search item as handled; any other item falls through to the
            // default handling.
            case R.id.action_ric:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Compares the default display's width and height in pixels: 1080 by 1920 gives "portrait",
     * 1920 by 1080 gives "landscape", and equal sides give "square".
     */
    public void getScreenOrientation()
    {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        orientamento="";
        if(display.getWidth()==display.getHeight()){
            orientamento = "square";
        } else{
            if(display.getWidth() < display.getHeight()){
                orientamento = "portrait";
            }else {
                orientamento = "landscape";
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if( newConfig.orientation== Configuration.ORIENTATION_LANDSCAPE){
            orientamento = "landscape";
            Toast.makeText(getActivity(),"landscape",Toast.LENGTH_SHORT).show();
        }
        else if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){
            orientamento = "portrait";
            Toast.makeText(getActivity(),"portrait",Toast.LENGTH_SHORT).show();
        }
    }
}
