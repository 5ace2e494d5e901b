/*
 * Shows a month calendar in which every day that has a film in the local database is colored, with
 * one color preference for days that carry a reminder flag and another for the rest. setCalendar
 * builds a new CaldroidFragment, puts it in the calendar1 container, paints the days from
 * DatabaseHelper.queueAll and attaches a listener: a tap lists that day's films in a dialog, and a
 * long press sets or cancels the day's reminder. The fragment is retained across rotation.
 * onResume calls setCalendar the first time a view exists and again whenever either color
 * preference has changed. Reminder flags live in the MyPref preferences file, keyed by the day as
 * yyyyMMdd.
 */
package com.sydavex.popmovies.fragment;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.sydavex.popmovies.R;
import com.sydavex.popmovies.adapter.DatabaseListAdapter;
import com.sydavex.popmovies.app.MyActivity2;
import com.sydavex.popmovies.database.DatabaseHelper;
import com.sydavex.popmovies.support.AlarmHelper;
import com.sydavex.popmovies.support.Db;
import com.sydavex.popmovies.support.MyReceiver;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarFragment extends Fragment {

	/**
	 * Name of the private preferences file that holds one boolean per day, keyed yyyyMMdd, which
	 * is true while a reminder is set for that day.
	 */
	private static final String MY_PREFERENCES = "MyPref";
	View rootView;
	LayoutInflater inflat;

	/**
	 * Color preference values last used to paint the calendar; onResume compares them with the
	 * current preferences to decide whether to rebuild.
	 */
	private String coloreCalendar;
	private String coloreNotifiche;

	CaldroidFragment caldroidFragment;

	/**
	 * False until setCalendar has run for the current view; onCreateView resets it so each new
	 * view gets its calendar built on the next resume.
	 */
	private boolean prima;

	private PendingIntent pendingIntent;

	private boolean undo = false;

	/**
	 * Retaining the instance keeps fields such as caldroidFragment across configuration changes,
	 * and setHasOptionsMenu makes the system call onCreateOptionsMenu for this fragment.
	 */
	public CalendarFragment(){
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_calendar, container, false);

		//This means that the consruct onCreate and onDestroy are not called when the screen rotated
		setRetainInstance(true);

		this.inflat=inflater;

		//Obtain the shared Preference
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// Snapshot of the colors when the view is created, so the first onResume sees no change
		// and builds the calendar only once, through the prima check.
		this.coloreCalendar=pre.getString("coloreCalendar", "blue");
		this.coloreNotifiche=pre.getString("coloreNotifiche", "lightblue");

		prima = false;

		return rootView;
	}
	@Override
	public void onResume(){
		setRetainInstance(true);

		//Obtain the shared Preference
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(getActivity());

		String coloreCal = pre.getString("coloreCalendar", "blue");
		String coloreNot = pre.getString("coloreNotifiche", "lightblue");

		// The first resume for this view builds the calendar; a later resume rebuilds it only when
		// a color preference differs from the stored snapshot, and then the snapshot is updated.
		if(!prima){
			setCalendar();
			prima = true;
		}

		if(!(coloreCalendar.equals(coloreCal)) || !(coloreNotifiche.equals(coloreNot))){
			setCalendar();
			coloreCalendar = coloreCal;
			coloreNotifiche = coloreNot;
		}
		super.onResume();
	}
	/**
	 * Wraps a Date in a Calendar of the default time zone so its day, month and year fields can be
	 * compared.
	 */
	public static Calendar DateToCalendar(Date date){ 
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	/**
	 * Each call creates a new CaldroidFragment and replaces whatever sat in calendar1, so the
	 * listener and all day colors are set again from scratch; caldroidFragment always points to
	 * the newest one.
	 */
	public void setCalendar(){
		final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

		// Setup caldroid fragment
		caldroidFragment = new CaldroidFragment();

		// Set Caldroid attributes
		Bundle args = new Bundle();
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH is zero-based while the argument here is given as 1 to 12, hence the +1:
		// January, 0 in Calendar, is passed as 1.
		args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
		args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
		args.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.MONDAY);

		caldroidFragment.setArguments(args);

		FragmentTransaction t = getActivity()
				.getSupportFragmentManager().beginTransaction();
		t.replace(R.id.calendar1, caldroidFragment);
		t.commit();
		DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(rootView.getContext());
		Cursor c= databaseHelper.queueAll();
		try{
			// Column 5 holds the film date as yyyy-MM-dd; a value that fails to parse is logged
			// and only that row is skipped, and the other rows are still painted.
			while (c.moveToNext()) {
				String data=c.getString(5);
				Date d;
				try {
					d = formatter.parse(data);
					SharedPreferences p= getActivity().getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);

					String[] arr=data.split("-");
					// Joins the three date parts into the yyyyMMdd key used in MyPref, the same
					// key that formatterid produces on a long press.
					String stringId=arr[0]+arr[1]+arr[2];
					boolean notificaPresente=p.getBoolean(stringId, false);
					if(notificaPresente){
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
						String colore=prefs.getString("coloreNotifiche", "lightblue");
						// getIdentifier turns the color name stored in preferences into a color
						// resource id of this package; an unknown name yields 0.
						caldroidFragment.setBackgroundDrawableForDate(rootView.getContext().getResources().getDrawable(rootView.getContext().getResources().getIdentifier(colore,  
								"color", rootView.getContext().getPackageName())),  
								d);
						caldroidFragment.setTextColorForDate(R.color.white, d);
					}else{
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
						String colore=prefs.getString("coloreCalendar", "blue");
						caldroidFragment.setBackgroundDrawableForDate(rootView.getContext().getResources().getDrawable(rootView.getContext().getResources().getIdentifier(colore,  
								"color", rootView.getContext().getPackageName())),  
								d);
						caldroidFragment.setTextColorForDate(R.color.white, d);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		} finally {
			// The cursor is closed even if a row throws: parse errors are caught per row, but any
			// other exception would leave the loop.
			c.close();
		}



		final CaldroidListener listener = new CaldroidListener() {
			@Override
			public void onSelectDate(Date date, View view) {
				// A tap queries that day's films in the order set by the film_order preference,
				// copies columns 1 to 16 of each row into a Db and counts the rows in i.
				ArrayList<Db> array=new ArrayList<Db>();
				DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(rootView.getContext());
				SharedPreferences pref =PreferenceManager.getDefaultSharedPreferences(rootView.getContext());
				String order=pref.getString("film_order", "0");

				Cursor c= databaseHelper.getFilmByDate(formatter.format(date),order);
				int i=0;

				try{
					while (c.moveToNext()) {

						String codice=c.getString(1);
						String immagine=c.getString(2);
						String backdrop=c.getString(3);
						String nome=c.getString(4);
						String data=c.getString(5);
						String generi=c.getString(6);
						String trama=c.getString(7);
						String tagline=c.getString(8);
						String voti=c.getString(9);
						String durata=c.getString(10);
						String budget=c.getString(11);
						String incasso=c.getString(12);
						String caseproduzione=c.getString(13);
						String paesiproduzione=c.getString(14);
						String lista=c.getString(15);
						String posizione=c.getString(16);
						Db film = new Db(codice, immagine, backdrop, nome, data, generi, trama, tagline, voti, durata,budget,incasso,caseproduzione,paesiproduzione,lista,posizione);
						array.add(film);

						i++;	
					}
				} finally {
					c.close();
				}

				// When there is at least one film, a dialog titled with the date as dd/MM/yyyy
				// lists them; the yyyy-MM-dd parts [year, month, day] are reversed into
				// day/month/year. When there are none, only a toast is shown.
				if (i!=0) {
					final Dialog alertDialog=new Dialog(rootView.getContext());

					final View convertView = inflat.inflate(R.layout.popup_layout, null);


					alertDialog.setContentView(convertView);
					String data=formatter.format(date);
					String arr[]=data.split("-");
					data=arr[2]+"/"+arr[1]+"/"+arr[0];
					alertDialog.setTitle(data);
					alertDialog.setCanceledOnTouchOutside(true);



					ListView lv=(ListView) convertView.findViewById(R.id.listView);
					DatabaseListAdapter adapter = new DatabaseListAdapter(view.getContext(), R.layout.list_view, array);

					lv.setAdapter(adapter);
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> adapter, View componente, int pos,long id) {
							// Opens MyActivity2 for the chosen film: .db set to si marks that the
							// film comes from the database, and the Db object is passed as
							// .dbObject.
							Db rc=(Db) adapter.getItemAtPosition(pos);
							Intent intent = new Intent(rootView.getContext(),MyActivity2.class);
							intent.putExtra(".db", "si");
							intent.putExtra(".dbObject", rc);
							startActivity(intent);

						}
					});
					alertDialog.show();
				}else{
					Toast.makeText(rootView.getContext(), getString(R.string.calendarFilmNotPres),
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onChangeMonth(int month, int year) {

			}

			@Override
			public void onLongClickDate(Date date, View view) {
				DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(rootView.getContext());
				SharedPreferences pref =PreferenceManager.getDefaultSharedPreferences(rootView.getContext());
				String order=pref.getString("film_order", "0");

				Cursor c= databaseHelper.getFilmByDate(formatter.format(date),order);
				// Only the number of films on that day is needed here, so the rows are counted and
				// not read.
				int i=0;
				try{
					while (c.moveToNext()) {

						i++;	
					}
				} finally {
					c.close();
				}

				SharedPreferences p= getActivity().getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);

				SimpleDateFormat formatterid = new SimpleDateFormat("yyyyMMdd");
				String stringId=formatterid.format(date);
				boolean notificaPresente=p.getBoolean(stringId, false);


				// nonPassato is true when the pressed day is today or later. A same-day date
				// usually compares as before the current instant, so today is accepted through an
				// explicit match of day, month and year; any strictly earlier day leaves nonPassato
				// false.
				Calendar calPress=DateToCalendar(date);
				Calendar calCurrent = Calendar.getInstance();
				Boolean nonPassato=false;

				if(calPress.before(calCurrent)){
					System.out.println("La prima data è minore della seconda");
					int nuovo=calPress.get(Calendar.DAY_OF_MONTH);
					int old=calCurrent.get(Calendar.DAY_OF_MONTH);
					if(nuovo==old && calPress.get(Calendar.MONTH)==calCurrent.get(Calendar.MONTH)
							&& calPress.get(Calendar.YEAR)==calCurrent.get(Calendar.YEAR)){
						System.out.println("Le due date sono uguali");
						nonPassato=true;
					}
				}else if(calPress.after(calCurrent)){
					System.out.println("La prima data è maggiore della seconda");

					nonPassato=true;
				}

				// Four outcomes. Films, no reminder and a day not in the past set an alarm and
				// paint the notification color. Films with a reminder cancel it whatever the day.
				// No films gives one toast. Films on a past day without a reminder give another
				// toast. This branch writes no MyPref flag itself.
				if ( i!=0 &&!notificaPresente && nonPassato) {
					String data=formatter.format(date);
					AlarmHelper.setAlarm(rootView.getContext(), data, stringId, false, false);
					SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(getActivity());
					String colore=pre.getString("coloreNotifiche", "lightblue");
					caldroidFragment.setBackgroundDrawableForDate(rootView.getContext().getResources().getDrawable(rootView.getContext().getResources().getIdentifier(colore,  
							"color", rootView.getContext().getPackageName())),  
							date);
					caldroidFragment.setTextColorForDate(R.color.white, date);
					// refreshView redraws the grid so the new cell color appears at once.
					caldroidFragment.refreshView();
					Toast.makeText(rootView.getContext(), getString(R.string.calendarNotifAgg),
							Toast.LENGTH_SHORT).show();

				}else if( i!=0 &&notificaPresente){ 
					String data=formatter.format(date);
					// The yyyyMMdd key has at most eight digits, so it fits in an int, and it
					// serves as the PendingIntent request code, giving each day its own alarm.
					int id=Integer.parseInt(stringId);
					Intent myIntent = new Intent(rootView.getContext(), MyReceiver.class);
					myIntent.putExtra("id", stringId);
					myIntent.putExtra("data", data);
					// AlarmManager.cancel matches pending alarms by request code and intent
					// target, not by extras, so this cancels an alarm for this day that was
					// scheduled as a MyReceiver broadcast under the same request code.
					PendingIntent pendingIntent = PendingIntent.getBroadcast(rootView.getContext(), id, myIntent, 0);
					AlarmManager alarmManager = (AlarmManager) rootView.getContext().getSystemService(Context.ALARM_SERVICE);
					alarmManager.cancel(pendingIntent);

					SharedPreferences.Editor editor = rootView.getContext().getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE).edit();
					// commit writes the cleared flag synchronously, so the next rebuild of
					// setCalendar paints the day in the calendar color.
					editor.putBoolean(stringId, false);
					editor.commit();
					SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(getActivity());
					String colore=pre.getString("coloreCalendar", "blue");
					caldroidFragment.setBackgroundDrawableForDate(rootView.getContext().getResources().getDrawable(rootView.getContext().getResources().getIdentifier(colore,  
							"color", rootView.getContext().getPackageName())),  
							date);
					caldroidFragment.setTextColorForDate(R.color.white, date);
					caldroidFragment.refreshView();
					Toast.makeText(rootView.getContext(), getString(R.string.calendarNotifRim),
							Toast.LENGTH_SHORT).show();

				}else if( i==0){

					Toast.makeText(rootView.getContext(), getString(R.string.calendarNotifInutile),
							Toast.LENGTH_SHORT).show();

				}else{
					Toast.makeText(rootView.getContext(), getString(R.string.calendarNotifGiornoInut),
							Toast.LENGTH_SHORT).show();

				}
			}

			@Override
			public void onCaldroidViewCreated() {

			}
		};
		caldroidFragment.setCaldroidListener(listener);
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first drops items added by the activity or by other fragments, so only the
		// calendar menu shows.
		menu.clear();
		// Inflate the menu; this adds items to the action bar if it is present.
		 getActivity().getMenuInflater().inflate(R.menu.calendar, menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// The info item shows the calendar1 help string as a long toast and consumes the event;
		// other items go to the default handling.
		case R.id.action_info:
		{
			Toast.makeText(rootView.getContext(), getString(R.string.calendar1),
					Toast.LENGTH_LONG).show();

			return true;}

		default:
			return super.onOptionsItemSelected(item);


		}
	}
}
