/*
 * Binds saved films to grid cells showing a poster and a marquee title. Cell views are cached in a
 * ViewHolder kept as the view's tag. A poster path that is present triggers a Picasso load whose
 * success hides the cell's spinner. Otherwise a bundled placeholder is set directly and the
 * spinner is hidden.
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
import com.sydavex.popmovies.support.Db;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The resource id given to the constructor is passed to ArrayAdapter, but getView inflates its own
 * cell layout.
 */
public class DatabaseGridListAdapter extends ArrayAdapter<Db> {

      public DatabaseGridListAdapter(Context context, int textViewResourceId,
                         ArrayList<Db> objects) {
        super(context, textViewResourceId, objects);
    }

    /**
     * Caches a cell's poster, spinner and title so recycled cells skip the view lookups.
     */
    private class ViewHolder {
        public ImageView filmImage;
        public ProgressBar progressBar;
        public TextView titoloFilm;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.movie_credits_view, null);

            viewHolder = new ViewHolder();
            viewHolder.filmImage = (ImageView) convertView.findViewById(R.id.filmImage);
            viewHolder.progressBar= (ProgressBar) convertView.findViewById(R.id.progressBar4);
            viewHolder.titoloFilm = (TextView) convertView.findViewById(R.id.titoloFilm);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Db c = getItem(position);

        // A path counts as present only when it is non-empty and not the literal text "null".
        if(!(c.getImmagine().equals("") || c.getImmagine().equals(null) || c.getImmagine().equals("null"))) {

            // The stored path is appended to the base URL with the w342 size segment.
            String url = "http://image.tmdb.org/t/p/w342"+c.getImmagine();

            // Copied into a local that is never reassigned so the anonymous Callback below can
            // capture it.
            final ViewHolder finalViewHolder = viewHolder;

            // A recycled cell may have hidden its spinner for an earlier poster.
            viewHolder.progressBar.setVisibility(View.VISIBLE);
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

            // A recycled cell's pending poster load is cancelled, so it can't replace the
            // placeholder.
            Picasso.with(getContext()).cancelRequest(viewHolder.filmImage);
            viewHolder.filmImage.setImageResource(R.drawable.copertina_non_disponibile);

            viewHolder.progressBar.setVisibility(View.INVISIBLE);

        }



            // The title is set on every bind, and it keeps looping as a marquee while it stays
            // selected.
            viewHolder.titoloFilm.setText(c.getNome());

        viewHolder.titoloFilm.setSelected(true);
        viewHolder.titoloFilm.setHorizontallyScrolling(true);
        viewHolder.titoloFilm.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        viewHolder.titoloFilm.setMarqueeRepeatLimit(-1);


        return convertView;
    }

}
