/*
 * Binds film search results to rows that show a title, the release year, a poster, a backdrop
 * behind the text and a mark for films flagged as saved. Each row's views are cached in a
 * ViewHolder kept as the view's tag, and every bind resets the two spinners and the mark before
 * the item's values are applied. Poster and backdrop load independently through Picasso, each
 * hiding its own spinner on success. When a path is missing, a local placeholder is used and that
 * spinner is hidden at once.
 */
package com.sydavex.popmovies.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydavex.popmovies.R;
import com.sydavex.popmovies.support.FilmSearch;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CustomAdapter extends ArrayAdapter<FilmSearch> {

    /**
     * The same list object given to the constructor, which ArrayAdapter also uses as its backing
     * store.
     */
    ArrayList<FilmSearch> data;

    public CustomAdapter(Context context, int textViewResourceId,
                         ArrayList<FilmSearch> objects) {
        super(context, textViewResourceId, objects);

        data=objects;

    }

    /**
     * Changes made through the returned list show only after notifyDataSetChanged, because the
     * adapter reads from the same list.
     */
    public ArrayList<FilmSearch> getData(){

        return data;
    }

    /**
     * Caches the seven child views of one row, covering text, poster, backdrop, both spinners and
     * the saved mark.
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
            viewHolder.filmImage = (ImageView) convertView.findViewById(R.id.filmImage);
            viewHolder.progressBar= (ProgressBar) convertView.findViewById(R.id.progressBar4);
            viewHolder.backImage = (ImageView) convertView.findViewById(R.id.imageView2);
            viewHolder.progressBarBack= (ProgressBar) convertView.findViewById(R.id.progressBar);
            viewHolder.check = (ImageView) convertView.findViewById(R.id.imageView11);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        FilmSearch c = getItem(position);



        viewHolder.titoloFilm.setText(c.getTitle());

        viewHolder.titoloFilm.setSelected(true);
        viewHolder.titoloFilm.setHorizontallyScrolling(true);
        viewHolder.titoloFilm.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        viewHolder.titoloFilm.setMarqueeRepeatLimit(-1);

        // Both spinners and the mark are reset here because a recycled row keeps whatever state it
        // had for its previous film.
        viewHolder.progressBar.setVisibility(View.VISIBLE);
        viewHolder.progressBarBack.setVisibility(View.VISIBLE);
        viewHolder.check.setVisibility(View.INVISIBLE);

        String anno;



        boolean salvato = c.isSalvato();

        // Takes the text before the first dash as the year, so "2014-11-05" shows "2014"; an empty
        // date or the text "null" shows nothing.
        if (!(c.getRelease_date().equals("") || c.getRelease_date().equals(null) || c.getRelease_date().equals("null"))) {
            anno = c.getRelease_date().split("-")[0];
        } else anno = "";

        viewHolder.annoFilm.setText(anno);

        // The mark follows isSalvato on every bind, so a recycled row never keeps a mark from
        // another film.
        if (salvato) {

            viewHolder.check.setVisibility(View.VISIBLE);

        } else {

            viewHolder.check.setVisibility(View.INVISIBLE);

        }

        // Poster loads need a path that is non-empty and not "null"; the path is appended to the
        // base URL with the w154 size segment.
        if(!(c.getPoster_path().equals("") || c.getPoster_path().equals(null) || c.getPoster_path().equals("null"))) {

            String url = "http://image.tmdb.org/t/p/w154"+c.getPoster_path();

            // A local copy that is never reassigned, so the Callback can capture it.
            final ViewHolder finalViewHolder = viewHolder;

            Picasso.with(getContext()).
                    load(url).
                    into(viewHolder.filmImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            finalViewHolder.progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError() {

                        }

                    });
        }
        else {

            // A missing poster gets the bundled "cover not available" drawable, and the spinner is
            // hidden because nothing is pending.
            Picasso.with(getContext()).
                    load(R.drawable.copertina_non_disponibile).
                    into(viewHolder.filmImage);

            viewHolder.progressBar.setVisibility(View.INVISIBLE);

        }


        // The backdrop uses the w500 size segment and its own spinner, so poster and backdrop
        // finish independently.
        if(!(c.getBackdrop_path().equals("") || c.getBackdrop_path().equals(null) || c.getBackdrop_path().equals("null"))) {

            String urls = "http://image.tmdb.org/t/p/w500"+c.getBackdrop_path();

            final ViewHolder finalViewHolderBack = viewHolder;

            Picasso.with(getContext()).
                    load(urls).
                    into(viewHolder.backImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            finalViewHolderBack.progressBarBack.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError() {

                        }

                    });

            // White text with a black shadow of radius 5, offset by one pixel on each axis, stays
            // readable on both a photo and the white placeholder.
            viewHolder.titoloFilm.setTextColor(Color.WHITE);
            viewHolder.titoloFilm.setShadowLayer(5, 1, 1, Color.BLACK);

            viewHolder.annoFilm.setShadowLayer(5, 1, 1, Color.BLACK);


        }
        else {
            // Without a backdrop, the area is filled with white and keeps the same white, shadowed
            // title styling as the image branch.
            Picasso.with(getContext()).
                    load(R.color.white).
                    into(viewHolder.backImage);

            viewHolder.titoloFilm.setTextColor(Color.WHITE);
            viewHolder.titoloFilm.setShadowLayer(5, 1, 1, Color.BLACK);

            viewHolder.annoFilm.setShadowLayer(5, 1, 1, Color.BLACK);

            viewHolder.progressBarBack.setVisibility(View.INVISIBLE);
        }



        return convertView;
    }
}
