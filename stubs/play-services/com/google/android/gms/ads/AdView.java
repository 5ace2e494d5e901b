/*
 * Stand-in for Google Play services' AdView: a plain FrameLayout box that, once loadAd is called,
 * shows a placeholder banner line instead of a served ad, so the app's code runs without the real
 * library.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private AdRequest request;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps the request and fills the box with a banner line (one child TextView reading
     * "Annuncio"); a second call replaces it.
     */
    public void loadAd(AdRequest adRequest) {
        request = adRequest;
        removeAllViews();
        TextView banner = new TextView(getContext());
        banner.setText("Annuncio");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.parseColor("#FFE082"));
        banner.setMinHeight(Math.round(50 * getResources().getDisplayMetrics().density));
        addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
