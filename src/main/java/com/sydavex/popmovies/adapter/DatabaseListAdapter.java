/*
 * Binds saved films to rows that show a title, a formatted release date, a poster and a backdrop.
 * It prefers image copies kept under PopMovies/images on external storage, named by the film's
 * code. When a copy is absent, or has a .tmp file beside it, getView shows white placeholders and
 * calls saveimage. saveimage downloads the poster and then the backdrop with AQuery, writes an
 * empty .nomedia file, and meanwhile loads both remote images into the row with Picasso. The check
 * view is visible while those downloads run, and the backdrop callback hides it only if the row
 * still shows the same film.
 */
package com.sydavex.popmovies.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.sydavex.popmovies.R;
import com.sydavex.popmovies.support.Db;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

public class DatabaseListAdapter extends ArrayAdapter<Db> {

    /**
     * Kept for reading the month-name string array when formatting dates.
     */
    private final Context mContext;
    /**
     * The same list passed to the constructor, which ArrayAdapter also reads its items from.
     */
    ArrayList<Db> data;

    public DatabaseListAdapter(Context context, int textViewResourceId,ArrayList<Db> objects) {
        super(context, textViewResourceId, objects);
        this.data = objects;
        this.mContext = context;

    }

    /**
     * Hands out the backing list itself, so edits appear only after notifyDataSetChanged.
     */
    public ArrayList<Db> getData(){

        return data;
    }



    /**
     * Caches a row's views, and the check view here uses its own tag to hold the code of the film
     * being bound.
     */
    private class ViewHolder {
        public TextView titoloFilm;
        public TextView annoFilm;
        public ImageView filmImage;
        public ProgressBar progressBar;
        public ImageView backImage;
        public ProgressBar progressBarBack;
        public ImageView check;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_view, null);

            viewHolder = new ViewHolder();
            viewHolder.titoloFilm = (TextView) convertView.findViewById(R.id.titoloFilm);
            viewHolder.annoFilm = (TextView) convertView.findViewById(R.id.annoFilm);
            viewHolder.filmImage= (ImageView) convertView.findViewById(R.id.filmImage);
            viewHolder.progressBar= (ProgressBar) convertView.findViewById(R.id.progressBar4);
            viewHolder.backImage = (ImageView) convertView.findViewById(R.id.imageView2);
            viewHolder.progressBarBack= (ProgressBar) convertView.findViewById(R.id.progressBar);
            viewHolder.check = (ImageView) convertView.findViewById(R.id.imageView12);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Db c = getItem(position);

            viewHolder.titoloFilm.setText(c.getNome());

            viewHolder.titoloFilm.setSelected(true);
            viewHolder.titoloFilm.setHorizontallyScrolling(true);
            viewHolder.titoloFilm.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            viewHolder.titoloFilm.setMarqueeRepeatLimit(-1);

            // Both spinners start visible on every bind, and each branch below decides whether to
            // hide them.
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.progressBarBack.setVisibility(View.VISIBLE);

            viewHolder.check.setVisibility(View.INVISIBLE);
            // The film this row now shows, so a download for the row's earlier film leaves its
            // mark alone.
            viewHolder.check.setTag(c.getCodice());

            String[] arr;

            String mese=null;

            // Expects dates like "2015-06-19", which split into year, month and day; that example
            // shows "19", the sixth entry of mesi_array, then "2015".
            if (!c.getData().equals("")) {
                arr = c.getData().split("-");

                String giorno = arr[2];


                Resources res = mContext.getResources();
                String[] mesi = res.getStringArray(R.array.mesi_array);

                // The month text is parsed as an int, so "06" becomes 6 and selects mesi[5].
                int numeroMese = Integer.parseInt(arr[1]);

                // Month 1 maps to index 0 and so on up to 12; any other value leaves mese null,
                // which is concatenated as the text "null".
                switch (numeroMese) {

                    case 1:
                        mese = mesi[0];
                        break;
                    case 2:
                        mese = mesi[1];
                        break;
                    case 3:
                        mese = mesi[2];
                        break;
                    case 4:
                        mese = mesi[3];
                        break;
                    case 5:
                        mese = mesi[4];
                        break;
                    case 6:
                        mese = mesi[5];
                        break;
                    case 7:
                        mese = mesi[6];
                        break;
                    case 8:
                        mese = mesi[7];
                        break;
                    case 9:
                        mese = mesi[8];
                        break;
                    case 10:
                        mese = mesi[9];
                        break;
                    case 11:
                        mese = mesi[10];
                        break;
                    case 12:
                        mese = mesi[11];
                        break;
                }

                String anno = arr[0];

                viewHolder.annoFilm.setText(giorno + " " + mese + " " + anno);
            }
            else{
                viewHolder.annoFilm.setText("");
            }

        // The raw remote values are kept and passed to saveimage as the download sources.
        String backdropdbtx = c.getBackdrop();
        // Each counter becomes 1 when its image has no complete local copy, and either one being 1
        // starts a download.
        int backCount=0;

        int posterCount =0;

            // A backdrop counts as present when its path is non-empty and not "null"; otherwise
            // the row shows white with no pending work.
            if (!(c.getBackdrop().equals("") || c.getBackdrop().equals(null) || c.getBackdrop().equals("null"))) {
                // The local copy is named from the film code with a "-back.jpg" suffix, and a
                // ".tmp" file beside it marks that copy as incomplete.
                File imageBack = new File(Environment.getExternalStorageDirectory()+"/PopMovies/images/" + c.getCodice() + "-back.jpg");
                File imageBackTemp = new File(Environment.getExternalStorageDirectory()+"/PopMovies/images/" + c.getCodice() + "-back.jpg.tmp");


                if (imageBack.exists()) {
                    // A .tmp sibling means the copy is treated as unfinished, so a blank image is
                    // shown, the spinner stays up and a new download is requested.
                    if(imageBackTemp.exists()) {
                        backCount++;

                        Picasso.with(getContext()).load(R.color.white).
                                into(viewHolder.backImage);

                        viewHolder.titoloFilm.setTextColor(Color.WHITE);
                        viewHolder.titoloFilm.setShadowLayer(5, 1, 1, Color.BLACK);

                        viewHolder.annoFilm.setShadowLayer(5, 1, 1, Color.BLACK);
                    }
                    else {

                        // A complete local copy is loaded from the file, and the spinner is hidden
                        // without waiting for Picasso.
                        Uri uri

                                = Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/PopMovies/images/" + c.getCodice() + "-back.jpg"));


                        Picasso.with(getContext()).
                                load(uri).
                                into(viewHolder.backImage);

                        viewHolder.progressBarBack.setVisibility(View.INVISIBLE);

                        viewHolder.titoloFilm.setTextColor(Color.WHITE);
                        viewHolder.titoloFilm.setShadowLayer(5, 1, 1, Color.BLACK);

                        viewHolder.annoFilm.setShadowLayer(5, 1, 1, Color.BLACK);


                    }
                } else {
                    // With no local file, the row shows white and queues a download.
                    backCount++;

                    Picasso.with(getContext()).load(R.color.white).
                            into(viewHolder.backImage);

                    viewHolder.titoloFilm.setTextColor(Color.WHITE);
                    viewHolder.titoloFilm.setShadowLayer(5, 1, 1, Color.BLACK);

                    viewHolder.annoFilm.setShadowLayer(5, 1, 1, Color.BLACK);


                }

            } else {



                Picasso.with(getContext()).
                        load(R.color.white).
                        into(viewHolder.backImage);

                viewHolder.titoloFilm.setTextColor(Color.WHITE);
                viewHolder.titoloFilm.setShadowLayer(5, 1, 1, Color.BLACK);

                viewHolder.annoFilm.setShadowLayer(5, 1, 1, Color.BLACK);

                viewHolder.progressBarBack.setVisibility(View.INVISIBLE);
            }


        String posterdbtx = c.getImmagine();

            // The poster follows the same three cases as the backdrop, using the file name
            // <code>.jpg.
            if (!(c.getImmagine().equals("") || c.getImmagine().equals(null) || c.getImmagine().equals("null"))) {

                File imagePoster = new File(Environment.getExternalStorageDirectory()+"/PopMovies/images/" + c.getCodice() + ".jpg");
                File imagePosterTemp = new File(Environment.getExternalStorageDirectory()+"/PopMovies/images/" + c.getCodice() + ".jpg.tmp");


                if (imagePoster.exists()) {
                    if(imagePosterTemp.exists()) {
                        posterCount++;

                        // An incomplete poster copy is replaced by plain white, and the spinner
                        // stays visible until saveimage's remote load succeeds.
                        viewHolder.filmImage.setImageResource(R.color.white);
                    }

                    else{
                        Uri uri

                                = Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/PopMovies/images/" + c.getCodice() + ".jpg"));


                        Picasso.with(getContext()).
                                load(uri).
                                into(viewHolder.filmImage);
                        viewHolder.progressBar.setVisibility(View.INVISIBLE);
                    }

                } else {
                    posterCount++;

                    viewHolder.filmImage.setImageResource(R.color.white);

                }

            } else {

               // A film with no poster path shows the bundled "cover not available" drawable
               // instead of white.
               Picasso.with(getContext()).
                        load(R.drawable.copertina_non_disponibile).
                        into(viewHolder.filmImage);

                viewHolder.progressBar.setVisibility(View.INVISIBLE);
            }


        // One saveimage call covers both images, even when only one of them lacks a complete copy.
        if(backCount==1 || posterCount==1)

        {

            saveimage(posterdbtx, backdropdbtx, c.getCodice(),convertView,viewHolder);

            // The check stays visible until the backdrop download callback hides it for this same
            // film.
            viewHolder.check.setVisibility(View.VISIBLE);

        }






        return convertView;
    }
    /**
     * Downloads run in sequence, with the backdrop request sent only from the poster's completion
     * callback. Both callbacks run whatever the download status. The Picasso loads at the end
     * start at once and fill the row from the remote URLs without waiting for the files.
     */
    public void saveimage(final String poster, final String backdrop, final String id, View convertView, final ViewHolder viewHolder){

        File ext = Environment.getExternalStorageDirectory();


        // The poster is saved under the film id with a ".jpg" suffix, which is the same name
        // getView checks.
        File targetPoster = new File(ext,  "/PopMovies/images/" + id+".jpg");




        AQuery aqr;
        // AQuery is bound to the row view that saveimage receives.
        aqr = new AQuery(convertView);

     aqr.download(poster, targetPoster, new AjaxCallback<File>(){


                @Override
                public void callback(String url, File file, AjaxStatus status) {


                    if (!(poster.equals("") || poster.equals(null) || poster.equals("null"))) {
                        if(poster.isEmpty()){

                        }
                    }




                    // The backdrop target uses the "-back.jpg" name that getView looks for.
                    File targetBack = new File(ext,  "/PopMovies/images/" + id+"-back.jpg");
                    aqr.download(backdrop, targetBack, new AjaxCallback<File>(){
                        @Override
                        public void callback(String url, File file, AjaxStatus status) {


                            // Both branches hide the check once the backdrop download ends,
                            // unless the row has since been given another film.
                            if (!id.equals(viewHolder.check.getTag())) return;
                            if (!(backdrop.equals("") || backdrop.equals(null) || backdrop.equals("null"))) {
                                viewHolder.check.setVisibility(View.INVISIBLE);
                            }
                            else{
                                viewHolder.check.setVisibility(View.INVISIBLE);
                            }

                        }
                    });


                }

            });


            // Keeps the saved images out of the media scanner
            File nomedia = new File(ext, "/PopMovies/images/" + ".nomedia");
            // This runs right after the download is queued, so the .nomedia file is written
            // whether or not any download succeeds. If the folder does not exist, the
            // FileNotFoundException is only printed.
            try {
                // Opening and closing the stream leaves an empty file.
                new PrintStream(new FileOutputStream(nomedia)).close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();

            }




        if (!(poster.equals("") || poster.equals(null) || poster.equals("null"))) {
            if(poster.isEmpty()){

            }
            else{
                // Here the stored poster value is used directly as the load source, with no base
                // URL added.
                Picasso.with(getContext()).
                        load(poster).
                        into(viewHolder.filmImage, new Callback() {
                            @Override
                            public void onSuccess() {
                                viewHolder.progressBar.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onError() {

                                // A failed load keeps the poster spinner visible.
                                viewHolder.progressBar.setVisibility(View.VISIBLE);

                            }

                        });

            }
        }

        if (!(backdrop.equals("") || backdrop.equals(null) || backdrop.equals("null"))) {
            if(backdrop.isEmpty()){

            }
            else{
                // The backdrop is loaded straight from its stored value, and the spinner is hidden
                // only on success.
                Picasso.with(getContext()).
                        load(backdrop).
                        into(viewHolder.backImage, new Callback() {
                            @Override
                            public void onSuccess() {
                                viewHolder.progressBarBack.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onError() {

                                viewHolder.progressBarBack.setVisibility(View.VISIBLE);

                            }

                        });

            }
        }







        }


}
