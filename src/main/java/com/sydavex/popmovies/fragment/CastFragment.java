/*
 * Loads the credits of one movie from a remote JSON endpoint and lists them, directors first and
 * then the cast; a tap on a row opens ActorActivity for that person. onCreateView takes the movie
 * id from MyActivity2, builds the request path and calls asyncJson, which shows a spinner and
 * sends the request through AQuery. The callback fills the shared array, wraps a CastAdapter in a
 * swing-in animation adapter and hides the spinner. When no response arrives, it shows an empty
 * list with a tappable header that retries. statusBarHeight is static and must be filled by
 * getStatusBarHeight before the padding code reads it.
 */
package com.sydavex.popmovies.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.sydavex.popmovies.R;
import com.sydavex.popmovies.adapter.CastAdapter;
import com.sydavex.popmovies.app.ActorActivity;
import com.sydavex.popmovies.app.MyActivity;
import com.sydavex.popmovies.app.MyActivity2;
import com.sydavex.popmovies.support.Cast;
import com.sydavex.popmovies.support.Db;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CastFragment extends Fragment {


	ProgressDialog dialog;

	private AQuery aq;
	private ListView listView;
	/**
	 * Credits collected by the callback, in display order; the array is created once per view and
	 * never cleared, so each request appends to it.
	 */
	ArrayList<Cast> array;
	String path;

	private ProgressBar progressBar;

	View rootView;

	/**
	 * Status bar height in pixels, shared by all instances because the static setInsets reads it;
	 * it is 0 until getStatusBarHeight runs, or when the system has no such dimension.
	 */
	static int statusBarHeight;

	public CastFragment() {
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_cast, container, false);

		getActivity().supportInvalidateOptionsMenu();

		String id;
		// When MyActivity2 reports si, the film comes from the local database and its id is the Db
		// code; otherwise the id of the film currently shown is used.
		if(MyActivity2.getDb().equals("si")){
			Db db= MyActivity2.getDbObject();
			id=db.getCodice();
		}else{
			id=MyActivity2.getCurrentId();
		}

		getStatusBarHeight();

		ListView listView = (ListView) rootView.findViewById(R.id.listView);


		// On API 19 and later the list is pushed down by the status bar height, so a 24 px bar
		// gives 24 px of top padding; setInsets may later replace this padding.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			Log.d("1", String.valueOf(statusBarHeight));


			listView.setPadding(0, statusBarHeight, 0, 0);

		}


		MyActivity2.updateColor();

		aq=new AQuery(rootView);
		array=new ArrayList<Cast>();

		path="https://api.themoviedb.org/3/movie/"+id+"/credits?api_key=YOUR_TMDB_API_KEY";

		asyncJson();

		return rootView;
	}
	public void asyncJson(){

		// Every call creates a new spinner and adds it to relativeCast, centered at 100 by 100
		// pixels; it is hidden, not removed, when the response arrives.
		progressBar = new ProgressBar(rootView.getContext(),null,android.R.attr.progressBarStyleLarge);
		/*Display spinner*/
		RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.relativeCast);
		progressBar.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100,100);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		rl.addView(progressBar,params);

		aq.ajax(path, JSONObject.class, new AjaxCallback<JSONObject>() {          

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				LayoutInflater inflater = (LayoutInflater) rootView.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
				// A null json means the request gave no usable JSON, for example when there is no
				// connection, and leads to the retry layout.
				if(json!=null){
					try {
						JSONArray crew=json.getJSONArray("crew");
						for(int i=0;i<crew.length();i++){
							JSONObject currentObj = crew.getJSONObject(i);
							String credit_id = currentObj.getString("credit_id");
							int id= currentObj.getInt("id");
							String job= currentObj.getString("job");
							String name= currentObj.getString("name");
							String profile_path= currentObj.getString("profile_path");
							// Only crew entries whose job is Director are kept, with cast id and
							// order 0 and the job text replaced by the localized director string.
							// A crew of 3 with one director and a cast of 5 gives 6 rows, with the
							// director first.
							if(job.equals("Director")){
								// getString throws if the fragment is no longer attached to an
								// activity, and the catch then keeps the raw Director text.
								try{
									job=getString(R.string.director);
								}catch(Exception e){}
								Cast castObj = new Cast (0,job,credit_id,id,name,0,profile_path);
								array.add(castObj);
							}
						}
						// Cast entries are added in response order, with the character name as the
						// second field.
						JSONArray cast=json.getJSONArray("cast");
						for(int i=0;i<cast.length();i++){
							JSONObject currentObj = cast.getJSONObject(i);
							int cast_id= currentObj.getInt("cast_id");
							String character = currentObj.getString("character");
							String credit_id = currentObj.getString("credit_id");
							int id= currentObj.getInt("id");
							String name= currentObj.getString("name");
							int order= currentObj.getInt("order");
							String profile_path= currentObj.getString("profile_path");
							Cast castObj = new Cast (cast_id,character,credit_id,id,name,order,profile_path);
							array.add(castObj);
						}

						progressBar.setVisibility(View.INVISIBLE);
						listView = (ListView) rootView.findViewById(R.id.listView);
						// Insets are applied only when MyActivity.banner is false.
						if(!MyActivity.banner)setInsets(getActivity(),listView);

						CastAdapter adapter = new CastAdapter(rootView.getContext(), R.layout.list_cast, array);

						// The animation adapter wraps CastAdapter and is given the list view
						// before the 300 ms delay for the first item is set and the adapter is
						// attached.
						final SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(adapter);
						animationAdapter.setAbsListView(listView);

						assert animationAdapter.getViewAnimator() != null;
						animationAdapter.getViewAnimator().setInitialDelayMillis(300);

						listView.setAdapter(animationAdapter);

						listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
							@Override
							public void onItemClick(AdapterView<?> adapter, View componente, int pos,long id) {
								Cast rc=(Cast) adapter.getItemAtPosition(pos);
								String nome=rc.getName();
								String immagineAttore=rc.getProfile_path();
								int idAttore=rc.getId();

								Intent intent = new Intent(getActivity(),ActorActivity.class);
								intent.putExtra(".nome", nome);
								intent.putExtra(".immagineAttore", immagineAttore);
								intent.putExtra(".idAttore", idAttore);
								startActivity(intent);

							}
						});




					} catch (JSONException e) {
						e.printStackTrace();
						progressBar.setVisibility(View.INVISIBLE);
					}

				}else{

					//layout di avviso nessuna connessione
					listView = (ListView) rootView.findViewById(R.id.listView);
					if(!MyActivity.banner)setInsets(getActivity(), listView);

					final View connection = inflater.inflate(R.layout.connection_not_enable, null);

					CastAdapter adapter = new CastAdapter(rootView.getContext(), R.layout.list_cast, array);

					final SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(adapter);
					animationAdapter.setAbsListView(listView);

					assert animationAdapter.getViewAnimator() != null;
					animationAdapter.getViewAnimator().setInitialDelayMillis(300);

					// The empty list gets the connection_not_enable view as its header, before the
					// adapter as older platforms require. Tapping it removes that header and calls
					// asyncJson again, which adds a new spinner and request. A failed load adds
					// nothing to the array, so the retry starts from an empty list.
					listView.addHeaderView(connection);
					listView.setAdapter(animationAdapter);

					progressBar.setVisibility(View.INVISIBLE);

					//tocco sull'avviso per riprovare
					connection.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {

							//riesegue la richiesta al server
							listView.removeHeaderView(connection);

							asyncJson();

						}
					});
					Toast.makeText(rootView.getContext(), getString(R.string.connection),Toast.LENGTH_LONG).show();
				}

			}
		});
	}
	/**
	 * On API 19 and later, sets the top padding to statusBarHeight plus 60 pixels and the bottom
	 * padding to the navigation bar inset reported by SystemBarTintManager; a 24 px status bar
	 * gives 84 px at the top. Earlier versions are left untouched.
	 */
	public static void setInsets(Activity context, View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SystemBarTintManager tintManager = new SystemBarTintManager(context);
			SystemBarTintManager.SystemBarConfig config = tintManager
					.getConfig();

			view.setPadding(0, statusBarHeight +60, 0,
					config.getPixelInsetBottom());
		}
	}
	/**
	 * True only when an active network exists and is connected or connecting; getActiveNetworkInfo
	 * is called twice, so both reads must see a network.
	 */
	public boolean isOnline() {
		ConnectivityManager cm =
				(ConnectivityManager) rootView.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null &&
				cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Inflate the menu; this adds items to the action bar if it is present.
		menu.clear();
		// Clearing first removes other items, and the my_activity menu is inflated in their place.
		getActivity().getMenuInflater().inflate(R.menu.my_activity, menu);
	}

	@Override
	public void onResume(){
		// updateColor runs on every resume, as it also does in onCreateView.
		MyActivity2.updateColor();

		super.onResume();

	}
	public void getStatusBarHeight() { 
		int result = 0;
		// Looks up the platform status_bar_height dimension by name; an id of 0 means it was not
		// found, and the height stays 0.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		} 

		statusBarHeight= result; 
	} 
}
