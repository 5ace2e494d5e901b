/*
 * Shows a banner ad view inflated from banner_ad and, once the activity exists, loads an ad into
 * it only when the pref_ad preference is on, which counts as on when it was never set.
 */
package com.sydavex.popmovies.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydavex.popmovies.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdFragment extends Fragment {
	
	/**
	 * Holds the last read pref_ad value, false until onActivityCreated runs.
	 */
	boolean banner = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.banner_ad, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//Sets preferences saved.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		//Preference for the ad
		banner = pref.getBoolean("pref_ad", true);
			//Ad
		if(banner){
			// getView() is non-null here because onActivityCreated runs after onCreateView has
			// returned the inflated layout.
			AdView mAdView = (AdView) getView().findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}

		
		
	}

}
