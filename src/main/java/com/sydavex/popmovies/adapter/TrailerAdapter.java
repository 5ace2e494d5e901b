package com.sydavex.popmovies.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydavex.popmovies.R;
import com.sydavex.popmovies.support.Trailer;

import java.util.ArrayList;

/**
 * ArrayAdapter that shows one Trailer per row of list_trailer: its name and its type (Trailer,
 * Teaser, Clip...).
 */
public class TrailerAdapter extends ArrayAdapter<Trailer> {

    public TrailerAdapter(Context context, int textViewResourceId, ArrayList<Trailer> objects) {
        super(context, textViewResourceId, objects);
    }

    private class ViewHolder {
        public TextView nomeTrailer;
        public TextView tipoTrailer;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Rows are recycled: the children are looked up once and the holder rides along in the
        // view tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_trailer, null);

            viewHolder = new ViewHolder();
            viewHolder.nomeTrailer = (TextView) convertView.findViewById(R.id.nomeTrailer);
            viewHolder.tipoTrailer = (TextView) convertView.findViewById(R.id.tipoTrailer);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Trailer t = getItem(position);

        viewHolder.nomeTrailer.setText(t.getName());
        viewHolder.tipoTrailer.setText(t.getType());

        // Long names scroll without end, as in the other lists.
        viewHolder.nomeTrailer.setSelected(true);
        viewHolder.nomeTrailer.setHorizontallyScrolling(true);
        viewHolder.nomeTrailer.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        viewHolder.nomeTrailer.setMarqueeRepeatLimit(-1);

        return convertView;
    }

}
