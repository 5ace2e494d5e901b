/*
 * Turns each MovieCredits item into a row with a small poster and a scrolling title. Row views are
 * reused: getView inflates a row only when no recycled view is passed in, and otherwise reads the
 * child views back from a holder stored in the view's tag. Posters load asynchronously through
 * Picasso, and the row's progress bar is hidden once the image is in place.
 */
package com.sydavex.popmovies.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydavex.popmovies.R;
import com.sydavex.popmovies.support.MovieCredits;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * MovieCreditsAdapter costruisce la lista di film partecipati dall’attore in “ActorActivity”: controlla la presenza
 * della locandina e, se disponibile, ne scarica una piccola versione (prelevata dall’id “poster_path”), altrimenti
 * mostra un’immagine predefinita. Il titolo viene fatto correre in modo ciclico grazie all’uso di marquee.
 */

public class MovieCreditsAdapter extends ArrayAdapter<MovieCredits> {

    /**
     * textViewResourceId is only handed to ArrayAdapter; getView inflates its own layout for every
     * row.
     */
    public MovieCreditsAdapter(Context context, int textViewResourceId, ArrayList<MovieCredits> objects) {
        super(context, textViewResourceId, objects);
    }

    /**
     * Caches the three child views of one row, so a recycled row is rebound without searching its
     * view tree again.
     */
    private class ViewHolder {
        public ImageView filmImage;
        public ProgressBar progressBar;
        public TextView titoloFilm;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.movie_credits_view, null);

            viewHolder = new ViewHolder();
            viewHolder.filmImage = (ImageView)convertView.findViewById(R.id.filmImage);
            viewHolder.progressBar = (ProgressBar)convertView.findViewById(R.id.progressBar4);
            viewHolder.titoloFilm = (TextView)convertView.findViewById(R.id.titoloFilm);

            // The else branch reads this tag back, so every row view must first pass through this
            // inflation path.
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MovieCredits c = getItem(position);

        // A download starts only when the path is neither empty nor the literal text "null", which
        // JSON parsing yields for a JSON null.
        if (!c.getPoster_path().equals("") && !c.getPoster_path().equals(null) && !c.getPoster_path().equals("null")) {
            // The path is appended to the fixed w154 size base; for example "/abc.jpg" becomes
            // ".../t/p/w154/abc.jpg".
            String url = "http://image.tmdb.org/t/p/w154" + c.getPoster_path();
            // The callback runs later, so it needs an effectively final reference to this row's
            // holder.
            final ViewHolder finalViewHolder = viewHolder;
            Picasso.with(getContext())
                    .load(url)
                    .into(viewHolder.filmImage, new Callback() {
                        public void onSuccess() {
                            finalViewHolder.progressBar.setVisibility(View.INVISIBLE);
                        }

                        // On a failed download nothing changes, so the progress bar stays visible.
                        public void onError() {
                            return;
                        }
                    });

        } else {
            Picasso.with(getContext())
                    .load(R.drawable.copertina_non_disponibile)
                    .into(viewHolder.filmImage);
            // The placeholder comes from local resources, so the bar is hidden at once instead of
            // in a callback.
            viewHolder.progressBar.setVisibility(View.INVISIBLE);
        }

        viewHolder.titoloFilm.setText(c.getTitle());
        // A marquee runs only while its TextView is selected; with horizontal scrolling and a
        // repeat limit of -1, the title scrolls without end.
        viewHolder.titoloFilm.setSelected(true);
        viewHolder.titoloFilm.setHorizontallyScrolling(true);
        viewHolder.titoloFilm.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        viewHolder.titoloFilm.setMarqueeRepeatLimit(-1);

        return convertView;

    }
}
