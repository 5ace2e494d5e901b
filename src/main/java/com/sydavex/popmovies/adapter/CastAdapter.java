/*
 * Binds each cast member to a row, showing the actor's name and character as looping marquee text
 * and a profile picture loaded with Picasso. Child views are looked up once and cached in a
 * ViewHolder stored as the row's tag, so recycled rows reuse them. A spinner is shown at every
 * bind and hidden when the remote picture arrives, or at once when there is no picture path.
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
import com.sydavex.popmovies.support.Cast;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CastAdapter  extends ArrayAdapter<Cast> {

    public CastAdapter(Context context, int textViewResourceId,ArrayList<Cast> objects) {
        super(context, textViewResourceId, objects);
    }

    /**
     * Holds one row's four child views so a recycled row reaches them through getTag instead of
     * findViewById.
     */
    private class ViewHolder {
        public TextView nomeAttore;
        public TextView personaggio;
        public ImageView actorImage;
        public ProgressBar progressBar;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_cast, null);

            viewHolder = new ViewHolder();
            viewHolder.nomeAttore = (TextView) convertView.findViewById(R.id.nomeAttore);
            viewHolder.personaggio = (TextView) convertView.findViewById(R.id.personaggio);
            viewHolder.actorImage = (ImageView) convertView.findViewById(R.id.actorImage);
            viewHolder.progressBar= (ProgressBar) convertView.findViewById(R.id.progressBar4);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Cast c = getItem(position);

        // Reset on every bind because a recycled row may still have its spinner hidden from the
        // member it showed before.
        viewHolder.progressBar.setVisibility(View.VISIBLE);

        viewHolder.nomeAttore.setText(c.getName());
        viewHolder.personaggio.setText(c.getCharacter());

        // A marquee TextView only scrolls while selected, and a repeat limit of -1 makes it loop
        // without end.
        viewHolder.nomeAttore.setSelected(true);
        viewHolder.nomeAttore.setHorizontallyScrolling(true);
        viewHolder.nomeAttore.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        viewHolder.nomeAttore.setMarqueeRepeatLimit(-1);

        viewHolder.personaggio.setSelected(true);
        viewHolder.personaggio.setHorizontallyScrolling(true);
        viewHolder.personaggio.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        viewHolder.personaggio.setMarqueeRepeatLimit(-1);


        // A remote load happens only when the profile path is non-empty and not the literal text
        // "null"; otherwise the image is set to plain white.
        if(!(c.getProfile_path().equals("") || c.getProfile_path().equals(null) || c.getProfile_path().equals("null"))) {

            // Copied into a local that is never reassigned so the anonymous Callback can capture
            // it, since viewHolder is assigned on two branches.
            final ViewHolder finalViewHolder = viewHolder;

            // The profile path is appended to a fixed image base URL, and Picasso ties the request
            // to this ImageView.
            Picasso.with(getContext()).
                    load("http://image.tmdb.org/t/p/w154"+c.getProfile_path()).
                    into(viewHolder.actorImage, new Callback() {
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

            Picasso.with(getContext()).
                    load(R.color.white).
                    into(viewHolder.actorImage);

            viewHolder.progressBar.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

}
