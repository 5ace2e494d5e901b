/*
 * Builds a statistics screen from the local database each time the fragment resumes. onResume
 * reads every list, counts its films and sums their running times, then appends a grand total
 * taken from all saved films. Names, counts and minute totals are kept in three parallel lists,
 * where index i always refers to the same list and the last index holds the total. Those lists
 * feed two text columns and, through openChart, two pie charts that leave the total out. dpToPx
 * must run before setInsets because both share the static pixel padding value.
 */
package com.sydavex.popmovies.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydavex.popmovies.R;
import com.sydavex.popmovies.app.MyActivity;
import com.sydavex.popmovies.database.DatabaseHelper;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class StatisticsFragment extends Fragment{
    private View rootView;
    private LinearLayout rl,rel;
    /**
     * Padding in pixels, derived from 6 dp by dpToPx. It is static so the static setInsets can
     * read it, which also means every instance shares it.
     */
    static int pixel;

    /**
     * The options menu is enabled here so that onCreateOptionsMenu is called for this fragment.
     */
    public StatisticsFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_statistics, container, false);
        // Retaining the instance keeps this fragment object across configuration changes such as
        // rotation instead of recreating it.
        setRetainInstance(true);
        return rootView;
    }


    /**
     * Converts dps to pixels with the screen density and stores the result in pixel instead of
     * returning it; for example 6 dp at density 2.0 gives 12, and at density 1.5 gives 9.
     */
    private void dpToPx(int dps){
        float density = rootView.getResources().getDisplayMetrics().density;
        pixel = Math.round(dps * density);
    }

    @Override
    public void onResume() {
        ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);
        // This must come before setInsets, which pads the scroll view with pixel.
        dpToPx(6);
        // When MyActivity.banner is false, the scroll view also gets the extra bottom padding for
        // the navigation bar.
        if (!MyActivity.banner)
            setInsets(getActivity(), scrollView);

        // Creo il db
        DatabaseHelper db = DatabaseHelper.getDatabaseHelper(rootView.getContext());
        ArrayList<String> liste = new ArrayList<>();
        ArrayList<Integer> count = new ArrayList<>();
        ArrayList<Integer> minuti = new ArrayList<>();
        int minutiFilm;

        // Creo un cursore con tutte le liste e salvo i nomi delle liste in un array e il numero dei film per ogni lista in un altro
        Cursor c = db.getList();
        try {
            // Column 1 of each list row is taken as the list name. For every name a second cursor
            // fetches that list's films, so count and minuti grow in step with liste.
            while (c.moveToNext()){
                String nome = c.getString(1);
                liste.add(nome);
                ArrayList<String> listaPerCursor = new ArrayList<>();
                listaPerCursor.add(nome);
                Cursor cursorLista = db.getFilmLista(listaPerCursor, "0");
                count.add(cursorLista.getCount());
                minutiFilm=0;
                //per ogni film calcolo la cifra totale delle i minuti e la salvo in un arrylist
                try{
                    while (cursorLista.moveToNext()) {

                        String durata = cursorLista.getString(10);
                        // Duration is text whose leading number before the first space is added,
                        // so text like "95 min" adds 95. Rows whose text is the literal "null" are
                        // skipped and add nothing.
                        if(!durata.equals("null")) {
                            String[] partea = durata.split(" ");
                            minutiFilm +=(Integer.parseInt(partea[0]));
                        }
                    }
                }finally {
                    // Closing in finally releases each per-list cursor even when parseInt throws
                    // on text that is not a number.
                    cursorLista.close();
                }
                minuti.add(minutiFilm);
            }
        }finally {
            c.close();
        }
        // The total entry is appended last, so every index loop below treats the final element as
        // the grand total. Its count is the number of rows returned by queueAll.
        liste.add(getString(R.string.filmTotali)); //aggiungo nell'ultimo elemento dell'arraylist il numero totale dei film vista
        Cursor cursorFilmTotale = db.queueAll();
        count.add(cursorFilmTotale.getCount());
        cursorFilmTotale.close();

        rl = (LinearLayout) rootView.findViewById(R.id.linear);
        // Clearing first keeps rows from piling up, since onResume runs again every time the
        // fragment returns to the foreground.
        rl.removeAllViews();
        int[] colors = new int[]{Color.parseColor("#3f51b5"), Color.parseColor("#03a9f4"), Color.parseColor("#009688"),
                Color.parseColor("#4caf50")};
        int j=0;
        // j is always i + 1, so normal rows cycle through the four colours by i % 4 (the fifth
        // list uses the first colour again). The last row, the total, uses textBold instead.
        for (int i=0; i< liste.size();i++){
            j++;
            TextView text1;
            text1 = new TextView(rootView.getContext());
            LinearLayout riga= new LinearLayout(rootView.getContext());
            riga.setOrientation(LinearLayout.HORIZONTAL);
            text1.setText(Html.fromHtml("<b>"+liste.get(i)+"</b>: "+count.get(i)));
            text1.setTextSize(18);
            if(j==liste.size())text1.setTextColor(getResources().getColor(R.color.textBold));
            else text1.setTextColor(colors[(j-1)%4]);
            // The text stays on one line with a marquee that repeats forever. setSelected(true) is
            // needed because a marquee only scrolls while its view is selected, so long names
            // scroll instead of wrapping.
            text1.setLines(1);
            text1.setHorizontallyScrolling(true);
            text1.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            text1.setMarqueeRepeatLimit(-1);
            text1.setSelected(true);
            riga.addView(text1);
            rl.addView(riga);
        }
        //calcolo la durata totale di tutti i film vista
        Cursor cursorMinutiFilmTotale = db.queueAll();
        minutiFilm=0;
        //per ogni film calcolo la cifra totale delle i minuti e la salvo in un arrylist
        try{
            while (cursorMinutiFilmTotale.moveToNext()) {

                String durata = cursorMinutiFilmTotale.getString(10);
                if(!durata.equals("null")) {
                    String[] partea = durata.split(" ");
                    minutiFilm +=(Integer.parseInt(partea[0]));
                }
            }
        }finally {
            cursorMinutiFilmTotale.close();
        }
        minuti.add(minutiFilm);


        rel = (LinearLayout) rootView.findViewById(R.id.linear2);
        rel.removeAllViews();
        j=0;
        for (int i=0; i< liste.size();i++){
            j++;
            TextView text1;
            text1 = new TextView(rootView.getContext());
            LinearLayout riga= new LinearLayout(rootView.getContext());
            riga.setOrientation(LinearLayout.HORIZONTAL);
            // Minutes are split into hours and a remainder: 135 becomes 2 hours and 15 minutes,
            // while 120 becomes just 2 hours, shown with the ore string and no minutes part.
            int oreFilm= minuti.get(i)/60;
            int minutiOreFilm= minuti.get(i)%60;
            if(minutiOreFilm!=0)
                text1.setText(Html.fromHtml("<b>"+liste.get(i)+"</b>: "+oreFilm+getString(R.string.oreE)+minutiOreFilm+getString(R.string.minuti) ));
            else
                text1.setText(Html.fromHtml("<b>"+liste.get(i)+"</b>: "+oreFilm+getString(R.string.ore)));
            text1.setTextSize(18);
            if(j==liste.size())text1.setTextColor(getResources().getColor(R.color.textBold));
            else text1.setTextColor(colors[(j-1)%4]);
            text1.setLines(1);
            text1.setHorizontallyScrolling(true);
            text1.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            text1.setMarqueeRepeatLimit(-1);
            text1.setSelected(true);
            riga.addView(text1);
            rel.addView(riga);
        }


        // The same liste is passed with each value list. The tipo string picks the target
        // container and the unit shown in the toast.
        openChart(liste,count,"numero");
        openChart(liste,minuti,"tempo");

        super.onResume();
    }

    /**
     * Builds a pie chart from parallel names and values, skipping the last element (the total) so
     * that the slices show only the individual lists.
     */
    private void openChart(final ArrayList<String> liste, final ArrayList<Integer> count, final String tipo){

        int[] colors = new int[]{Color.parseColor("#3f51b5"), Color.parseColor("#03a9f4"), Color.parseColor("#009688"),
                Color.parseColor("#4caf50")};
        final CategorySeries distributionSeries = new CategorySeries("Numero film");
        // Only indexes up to count.size() - 2 are added, so three lists plus the total (four
        // entries) give three slices.
        for (int i=0; i< count.size();i++){
            if(i!=count.size()-1)
                distributionSeries.add(liste.get(i), count.get(i));
        }
        final DefaultRenderer defaultRenderer=new DefaultRenderer();
        int j=0;
        for(int i=0; i< count.size();i++) //crea un renderer colorato per ogni lista, escluso il totale
        {
            // Renderers are added in the same order and colour sequence as the slices and text
            // rows, so slice i has the same colour as row i in the text columns.
            if(i!=count.size()-1) {
                j++;
                SimpleSeriesRenderer seriesRenderer = new SimpleSeriesRenderer();
                seriesRenderer.setColor(colors[(j-1)%4]);
                seriesRenderer.setDisplayChartValues(true);
                defaultRenderer.addSeriesRenderer(seriesRenderer);
            }
        }

        // Clicks are enabled so that getCurrentSeriesAndPoint can report the touched slice. The
        // selectable buffer widens the touch area, in-scroll mode lets the chart sit inside the
        // scroll view, and panning is off so swipes do not move it.
        defaultRenderer.setClickEnabled(true);
        defaultRenderer.setSelectableBuffer(10);
        defaultRenderer.setInScroll(true);
        defaultRenderer.setPanEnabled(false);
        defaultRenderer.setLabelsTextSize(45);
        defaultRenderer.setShowLegend(false);
        defaultRenderer.setLabelsColor(Color.BLACK);
        defaultRenderer.setMargins(new int[]{0, 0, 0, 0});
      defaultRenderer.setStartAngle(90);

        final LinearLayout layout;
        if (tipo.equals("numero"))
            layout = (LinearLayout) rootView.findViewById(R.id.chartNumeroFilm);
        else layout = (LinearLayout) rootView.findViewById(R.id.chartOreFilm);
        layout.removeAllViews();
        final GraphicalView mChartView = ChartFactory.getPieChartView(rootView.getContext(), distributionSeries, defaultRenderer);

        mChartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the touched slice is highlighted, by comparing each renderer index with the
                // selected point index. Its value is then shown as a whole number followed by the
                // film or minutes unit. A touch outside any slice gives null and does nothing.
                SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
                if (seriesSelection != null) {
                    for (int i = 0; i < distributionSeries.getItemCount(); i++) {
                       defaultRenderer.getSeriesRendererAt(i).setHighlighted(i == seriesSelection.getPointIndex());
                    }
                    if(tipo.equals("numero")) {
                        if((seriesSelection.getPointIndex() + 1)==1)
                            Toast.makeText(rootView.getContext(),(int) seriesSelection.getValue()+getString(R.string.film),Toast.LENGTH_SHORT).show();
                        else  Toast.makeText(rootView.getContext(),(int) seriesSelection.getValue()+getString(R.string.film) ,Toast.LENGTH_SHORT).show();
                    }
                    else {
                        if((seriesSelection.getPointIndex() + 1)==1)
                            Toast.makeText(rootView.getContext(),(int) seriesSelection.getValue()+ getString(R.string.Minuti),Toast.LENGTH_SHORT).show();
                        else  Toast.makeText(rootView.getContext(),(int) seriesSelection.getValue()+getString(R.string.Minuti),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        layout.addView(mChartView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }


    /**
     * Pads all sides by pixel and adds the navigation bar inset at the bottom on KitKat and later;
     * earlier versions keep the existing padding. It depends on dpToPx having set pixel.
     */
    public static void setInsets(Activity context,View view)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(context);
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            view.setPadding(pixel, pixel, pixel, pixel+config.getPixelInsetBottom());
        }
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
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

}
