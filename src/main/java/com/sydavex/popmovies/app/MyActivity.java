/*
 * Runs the main screen: a toolbar, a navigation drawer that swaps content fragments into the
 * container, an optional ad view, and a first-run guided tour of the toolbar actions. The three
 * toolbar actions do the following: one starts a bulk download over the films of the selected
 * lists, one opens a multi-choice dialog that picks which lists to show and saves that choice in
 * private preferences, and one opens the search screen. Download progress lives in static fields
 * (the progress dialog, the notification builder, the counter processed and arraySize), so other
 * classes can call updateDialogText, restartNotif and the dismiss methods while the work runs.
 * Those calls need the download dialog's OK handler to have run first. ricaricaDisable keeps the
 * download action disabled from that OK until a dismiss method clears it.
 */
package com.sydavex.popmovies.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sydavex.popmovies.database.DatabaseHelper;
import com.sydavex.popmovies.fragment.CalendarFragment;
import com.sydavex.popmovies.fragment.ListViewItemFragment;
import com.sydavex.popmovies.fragment.MainFragment;
import com.sydavex.popmovies.fragment.MapFragment;
import com.sydavex.popmovies.fragment.NavigationDrawerFragment;
import com.sydavex.popmovies.fragment.StatisticsFragment;
import com.github.amlcurran.showcaseview.ApiUtils;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.melnykov.fab.FloatingActionButton;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;

/**
 * Implements the drawer callback, so choosing a drawer row replaces the fragment shown in
 * R.id.container.
 */
public class MyActivity extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {


    private NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Key in the default shared preferences that tour step 3 sets to true; onCreate skips the tour
     * once it is set.
     */
    private final static String DEMO_MAIN = "DemoMain";
    /**
     * Name of the private preferences file that holds the saved list selection (list_size and
     * list_0…list_n) and the listAggiornata flag.
     */
    private final static String MY_PREFERENCES = "MyPref";
    /**
     * Static so the static dismiss and update methods can reach it; it stays null until the first
     * download is confirmed.
     */
    public static ProgressDialog dial;
    private static NotificationManager mNotifyManager;
    /**
     * All updates go to notification id 1 through this builder, so each one replaces the previous
     * notification.
     */
    private static NotificationCompat.Builder mBuilder;
    /**
     * Set in the download OK handler and cleared by dismissDialog or dismissDialogInterrotto;
     * while true, onCreateOptionsMenu disables the download action.
     */
    private static boolean ricaricaDisable = false;
    private MenuItem item;
    private Toolbar toolbar;
    /**
     * Last created instance. The static methods use it for strings, toasts and menu invalidation.
     */
    static Activity activity;
    /**
     * Title applied by restoreActionBar. It is set by drawer selection, onSectionAttached or
     * setmTitle.
     */
    public static CharSequence mTitle;
    private boolean demoMain;
    /**
     * Number of films processed in the current download. updateDialogText adds one, the dismiss
     * methods reset it to 0, and progress is shown as processed out of arraySize.
     */
    static int processed = 0;
    private static int arraySize;
    /**
     * Positive button of the list dialog. It can only be fetched after the dialog has been shown.
     */
    private Button buttonPositiveListe;
    /**
     * Read from the pref_ad preference, which defaults to true; when false the ad view is removed
     * from the layout.
     */
    public static boolean banner;

    /**
     * Last drawer position received; onSaveInstanceState stores it under "titolo".
     */
    int positions;
    MainFragment mainFragment = new MainFragment();
    MapFragment mapFragment = new MapFragment();
    CalendarFragment calFragment = new CalendarFragment();
    private ShowcaseView showcaseView;
    /**
     * Current tour step. Each touch-down on the showcase advances it by one.
     */
    private int counter = 0;

    /**
     * Toolbar background captured in onCreate so onResume can reset it to full opacity.
     */
    private Drawable toolbarBackgroundDrawable;

    private final ApiUtils apiUtils = new ApiUtils();

    public static boolean hasSoftKeys;

    /**
     * Lets other classes set the title that the next restoreActionBar call shows.
     */
    public static void setmTitle(CharSequence title) {
        mTitle = title;
    }

    private static final String LISTA_DATA_KEY = "Lista";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters below: the toolbar becomes the support action bar, then system bar sizes
        // are measured, then the drawer is wired. The tour needs the toolbar's menu items to
        // exist, which inflateMenu guarantees.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);

        //Setup toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.main);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        // On API 21+ the window draws its own system bar backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19+ the toolbar gets top padding equal to the status bar height, so its items
            // start below the status bar area.
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        }

        toolbarBackgroundDrawable = toolbar.getBackground();
        // Fills the static navbarheight; the method stores the value instead of returning it.
        this.getNavBarHeight();

        WindowManager win = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);

        hasSoftKeys = hasSoftKeys(win);

        // Assigned before any download can start, because the static progress methods depend on
        // it.
        activity = this;

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        demoMain = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(DEMO_MAIN, false);

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        //Setup pubblicità
        banner = PreferenceManager.getDefaultSharedPreferences(MyActivity.this).getBoolean("pref_ad", true);

        // When ads are off the ad view is removed from the root layout. Otherwise it is padded at
        // the bottom by the navigation bar inset through setInsets.
        if (banner == false) {
            RelativeLayout root = (RelativeLayout) findViewById(R.id.layout_main);
            root.removeView(root.findViewById(R.id.adFragment));
        } else {
            View fr = findViewById(R.id.adFragment);
            setInsets(this, fr);
        }

        //For the demo
        if (!demoMain) {
            // The tour starts on the download action. The built-in button is hidden and touching
            // outside does not close the tour, so only the touch listener below can advance or end
            // it.
            ViewTarget target = new ViewTarget(toolbar.findViewById(R.id.action_ric));
            showcaseView = new ShowcaseView.Builder(MyActivity.this)
                    .setTarget(target)
                    .setContentTitle(getString(R.string.scaricInfo))
                    .setContentText(getString(R.string.scaricInfo2))
                    .setStyle(R.style.Trasparenza)
                    .build();
            showcaseView.hideButton();
            showcaseView.setHideOnTouchOutside(false);
            showcaseView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_DOWN moves the tour forward, so a tap advances exactly one step
                    // and its move and up events are ignored.
                    final int action = event.getActionMasked();

                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // Steps 0 to 2 move the highlight to the lists action, the add action
                            // and the floating button in turn. Step 3 ends the tour.
                            switch (counter) {
                                case 0:
                                    ViewTarget targetListe = new ViewTarget(toolbar.findViewById(R.id.action_liste));
                                    showcaseView.setShowcase(targetListe, true);
                                    showcaseView.setContentTitle(getString(R.string.title_activity_list_settings));
                                    showcaseView.setContentText(getString(R.string.listmostr));

                                    break;
                                case 1:
                                    ViewTarget targetAdd = new ViewTarget(toolbar.findViewById(R.id.action_add));
                                    showcaseView.setShowcase(targetAdd, true);
                                    showcaseView.setContentTitle(getString(R.string.addFilm));
                                    showcaseView.setContentText(getString(R.string.esplFilm));

                                    break;
                                case 2:
                                    final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
                                    ViewTarget targetRicerca = new ViewTarget(fab);
                                    showcaseView.setShowcase(targetRicerca, true);
                                    showcaseView.setContentTitle(getString(R.string.title_activity_list_view));
                                    showcaseView.setContentText(getString(R.string.ricFilm));
                                    // On the floating-button step, the showcase button moves to
                                    // the bottom-left corner so it does not cover the highlighted
                                    // button.
                                    RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT
                                    );
                                    lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                    lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                                    // Converts 12 dp to pixels, truncating any fraction. For
                                    // example, density 1.5 gives 18 px and density 2.0 gives 24
                                    // px.
                                    int margin = Float.valueOf(getResources().getDisplayMetrics().density * 12).intValue();
                                    lps.setMargins(margin, margin, margin, margin);
                                    showcaseView.setButtonPosition(lps);

                                    // Dims the first three toolbar children to 40% while the
                                    // floating button is highlighted. Step 3 sets them back to
                                    // 100%.
                                    setAlpha(0.4f, toolbar.getChildAt(2), toolbar.getChildAt(1), toolbar.getChildAt(0));
                                    break;
                                case 3:

                                    showcaseView.hide();
                                    setAlpha(1.0f, toolbar.getChildAt(2), toolbar.getChildAt(1), toolbar.getChildAt(0));

                                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplication());
                                    // Stores completion so later launches skip the tour. apply
                                    // writes in the background.
                                    sp.edit().putBoolean(DEMO_MAIN, true).apply();
                                    break;
                            }

                            // Increments after every handled touch-down. After step 3 the counter
                            // reaches 4 and no case matches anymore.
                            counter++;
                            break;
                    }

                    // Returning false leaves the touch event unconsumed by this listener.
                    return false;
                }
            });

        } //end of demo part
    } //end onCreate

    /**
     * On API 19+ this sets the view's bottom padding to the bottom system bar inset reported by
     * SystemBarTintManager, and sets its other padding to zero. Below API 19 the view is left
     * unchanged.
     */
    public static void setInsets(Activity context, View view) {
        SystemBarTintManager tintManager;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            tintManager = new SystemBarTintManager(context);

            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            view.setPadding(0, 0, 0, config.getPixelInsetBottom());
        }
    }

    /**
     * Positions 1 to 4 map to the main, map, calendar and statistics screens. Each selection sets
     * the title and commits a new fragment instance into the container. Any other position only
     * updates positions and leaves the content and title as they were.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {

        FragmentTransaction ft;
        FragmentManager fragmentManager = getSupportFragmentManager();

        positions = position;
        // update the main content by replacing fragments
        switch (position) {
            case 1:
                mTitle = getString(R.string.title_section1);
                ft = fragmentManager.beginTransaction();
                ft.replace(R.id.container, new MainFragment());
                ft.commit();
                break;
            case 2:
                mTitle = getString(R.string.title_section2);
                ft = fragmentManager.beginTransaction();
                ft.replace(R.id.container, new MapFragment());
                ft.commit();
                break;
            case 3:
                mTitle = getString(R.string.title_section3);
                ft = fragmentManager.beginTransaction();
                ft.replace(R.id.container, new CalendarFragment());
                ft.commit();
                break;
            case 4:
                mTitle = getString(R.string.title_section4);
                ft = fragmentManager.beginTransaction();
                ft.replace(R.id.container, new StatisticsFragment());
                ft.commit();
                break;
        }

    }

    /**
     * Uses the same 1-to-4 mapping as drawer selection but changes only the title. Other numbers
     * leave mTitle untouched.
     */
    public void onSectionAttached(int number) {
        switch (number) {
            case 1:
                mTitle = getString(R.string.title_section1);
                break;
            case 2:
                mTitle = getString(R.string.title_section2);
                break;
            case 3:
                mTitle = getString(R.string.title_section3);
                break;
            case 4:
                mTitle = getString(R.string.title_section4);
                break;
        }
    }

    /**
     * Applies mTitle to the support action bar in standard navigation mode with the title visible.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }

    /**
     * Same as restoreActionBar, but always shows the fixed title "Home".
     */
    public void restoreActionBars() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("Home");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The action items are inflated only while the drawer is closed. With the drawer open the
        // superclass handles the menu.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.main, menu);
            // During a download the download action is shown disabled.
            // supportInvalidateOptionsMenu and the dismiss methods trigger this rebuild.
            if (ricaricaDisable == true) {
                item = menu.findItem(R.id.action_ric);
                Log.d("", "asdsdasadasd");
                item.setEnabled(false);
            }
            restoreActionBar();

            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // MainFragment inflates the menu again after onCreateOptionsMenu and enables the download
        // action whenever its list has films, so the refresh disables it again here.
        if (ricaricaDisable && menu.findItem(R.id.action_ric) != null) {
            menu.findItem(R.id.action_ric).setEnabled(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Asks for confirmation first. Only the OK handler starts the download; cancel does
            // nothing.
            case R.id.action_ric:
                AlertDialog.Builder build = new AlertDialog.Builder(MyActivity.this);
                build.setTitle(getString(R.string.scarInfo))
                        .setMessage(getString(R.string.scarInfo1) + "\n" + getString(R.string.scarInfo2))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Sets the flag and rebuilds the menu at once, so the download
                                // action is disabled before the work begins.
                                ricaricaDisable = true;
                                supportInvalidateOptionsMenu();
                                DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(activity);
                                ArrayList<String> liste = MainFragment.getListe();

                                // Reads the films of the lists returned by MainFragment.getListe.
                                // Column 1 goes to arrayFilm and column 4 to arrayNomiFilm, so
                                // entry k of both lists describes the same film.
                                Cursor curs = databaseHelper.getFilmLista(liste, "0");
                                final ArrayList<String> arrayFilm = new ArrayList<String>();
                                final ArrayList<String> arrayNomiFilm = new ArrayList<String>();

                                try {
                                    while (curs.moveToNext()) {
                                        String codice = curs.getString(1);
                                        String nome = curs.getString(4);

                                        arrayFilm.add(codice);
                                        arrayNomiFilm.add(nome);
                                    }
                                } finally {
                                    // The cursor is closed even if reading a row fails.
                                    curs.close();
                                }
                                // Sets the total for the progress bar. The bar starts at processed
                                // out of arraySize, and processed is 0 after any earlier dismiss.
                                arraySize = arrayFilm.size();
                                mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                mBuilder = new NotificationCompat.Builder(MyActivity.this);
                                mBuilder.setContentTitle(getString(R.string.scarInfo3))
                                        .setContentText(getString(R.string.scarInfo4))
                                        .setSmallIcon(R.drawable.ic_launcher);
                                mBuilder.setProgress(arraySize, processed, false);
                                mNotifyManager.notify(1, mBuilder.build());

                                // Shows an indeterminate progress dialog. updateDialogText later
                                // adds the current item's text to its message.
                                dial = ProgressDialog.show(activity, "", getString(R.string.scarInfo5), true);
                                dial.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {

                                        // Back dismisses only the dialog. Returning true consumes
                                        // every key, so other keys do nothing while it is shown.
                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                            dial.dismiss();
                                        }
                                        return true;
                                    }
                                });


                                ListViewItemFragment listViewItem = new ListViewItemFragment();
                                // Hands the two parallel lists and the activity to Ricarica, which
                                // runs the download itself.
                                listViewItem.Ricarica(arrayFilm, arrayNomiFilm, activity);

                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                            }
                        });
                AlertDialog dialog = build.create();

                dialog.show();
                return true;
            case R.id.action_liste:
                // create an alert builder
                SharedPreferences p = getSharedPreferences(MY_PREFERENCES, MODE_PRIVATE);
                // A listAggiornata value of 1 means every list starts checked, and the flag is
                // reset to 0 so this happens only once.
                int listAggiornata = p.getInt("listAggiornata", 0);

                DatabaseHelper db = DatabaseHelper.getDatabaseHelper(this);
                Cursor c = db.getList();
                // One dialog row per list row. The names come from column 1 and the order follows
                // the cursor.
                final CharSequence[] choice = new CharSequence[c.getCount()];

                int i = 0;
                try {
                    while (c.moveToNext()) {
                        String nome = c.getString(1);
                        choice[i] = nome;
                        i++;
                    }
                } finally {
                    c.close();
                }
                // checkedItems and mSelectedItems both start from the same saved state: the first
                // as per-row booleans, the second as checked row indexes.
                final boolean[] checkedItems = new boolean[c.getCount()];
                final ArrayList<Integer> mSelectedItems = new ArrayList<Integer>();

                if (listAggiornata == 1) {
                    for (int j = 0; j < choice.length; j++) {
                        checkedItems[j] = true;
                        mSelectedItems.add(j);
                    }

                    SharedPreferences pr = getSharedPreferences(MY_PREFERENCES, MODE_PRIVATE);
                    SharedPreferences.Editor editor = pr.edit();
                    editor.putInt("listAggiornata", 0);
                    editor.commit();

                } else {
                    // An empty saved list (nothing stored yet) checks every row. Otherwise row j
                    // takes saved value j; for example, saved [true, false, true] gives
                    // checkedItems [t, f, t] and mSelectedItems [0, 2].
                    ArrayList<Boolean> list = loadArray();

                    if (list.size() == 0) {
                        for (int j = 0; j < choice.length; j++) {
                            checkedItems[j] = true;
                            mSelectedItems.add(j);
                        }
                    } else {
                        for (int j = 0; j < list.size(); j++) {
                            if (list.get(j).equals(true)) {
                                checkedItems[j] = true;
                                mSelectedItems.add(j);
                            } else {
                                checkedItems[j] = false;
                            }
                        }

                    }

                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.sceltList))
                        .setMultiChoiceItems(choice, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // Keeps mSelectedItems in step with the checkboxes. Passing
                                // Integer.valueOf(which) removes the value rather than the
                                // position: with [0, 2] and which = 2, the 2 is removed, not index
                                // 2.
                                if (isChecked) {
                                    mSelectedItems.add(which);
                                } else if (mSelectedItems.contains(which)) {
                                    mSelectedItems.remove(Integer.valueOf(which));
                                }

                                // Enables the OK button whenever at least one row is checked.
                                if (mSelectedItems.size() != 0) {
                                    buttonPositiveListe.setEnabled(true);
                                }

                            }
                        })
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // Turns the selected indexes back into one flag per list. For
                                // example, three lists with selection [2, 0] give [true, false,
                                // true].
                                Boolean finalChoice[] = new Boolean[choice.length];

                                for (int j = 0; j < choice.length; j++) {
                                    finalChoice[j] = false;
                                }

                                for (int j = 0; j < choice.length; j++) {
                                    for (int k = 0; k < mSelectedItems.size(); k++) {
                                        if (j == mSelectedItems.get(k)) {
                                            finalChoice[j] = true;
                                            break;
                                        }

                                    }
                                }

                                // Saves the flags, then commits a new MainFragment so the main
                                // screen is rebuilt after the new selection has been saved.
                                saveArray(finalChoice);


                                FragmentManager fragmentManager = getSupportFragmentManager();
                                FragmentTransaction ft = fragmentManager.beginTransaction();
                                ft.replace(R.id.container, new MainFragment());
                                ft.commit();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                            }
                        });
                AlertDialog alertListe = builder.create();
                alertListe.show();

                // Fetched after show(), because the dialog's buttons exist only once it has been
                // created and shown.
                buttonPositiveListe = alertListe.getButton(AlertDialog.BUTTON_POSITIVE);

                return true;
            case R.id.action_add:
                // Opens SearchActivityMaterial on top of this activity.
                Intent intent = new Intent(MyActivity.this, SearchActivityMaterial.class);
                MyActivity.this.startActivity(intent);

                return true;
            default:
                return super.onOptionsItemSelected(item);


        }

    }

    /**
     * Ends a download. It resets processed, closes the dialog, and replaces the notification text
     * with a completed or interrupted message. setProgress(0, 0, false) removes the progress bar.
     * It then shows a matching toast, clears the flag and rebuilds the menu so the download action
     * is enabled again. dial, mBuilder, mNotifyManager and activity must already be set.
     */
    public static void dismissDialog(boolean completato) {
        processed = 0;
        dial.dismiss();
        if (completato == true) {
            mBuilder.setContentText(activity.getString(R.string.scarCompl)).setProgress(0, 0, false);
            Toast.makeText(activity, activity.getString(R.string.scarCompl), Toast.LENGTH_SHORT).show();
        } else {
            mBuilder.setContentText(activity.getString(R.string.scarInterr)).setProgress(0, 0, false);
            Toast.makeText(activity, activity.getString(R.string.scarInterr), Toast.LENGTH_SHORT).show();
        }
        mNotifyManager.notify(1, mBuilder.build());
        ricaricaDisable = false;
        activity.invalidateOptionsMenu();
    }

    /**
     * Does the same as the interrupted branch of dismissDialog. The completato argument is never
     * read.
     */
    public static void dismissDialogInterrotto(boolean completato) {
        processed = 0;
        dial.dismiss();
        mBuilder.setContentText(activity.getString(R.string.scarInterr)).setProgress(0, 0, false);
        Toast.makeText(activity, activity.getString(R.string.scarInterr), Toast.LENGTH_SHORT).show();
        mNotifyManager.notify(1, mBuilder.build());
        ricaricaDisable = false;
        activity.invalidateOptionsMenu();

    }

    /**
     * Replaces the notification text and redraws progress at the current processed count without
     * advancing it.
     */
    public static void restartNotif(String text) {
        mBuilder.setContentText(text);
        mBuilder.setProgress(arraySize, processed, false);
        mNotifyManager.notify(1, mBuilder.build());

    }

    /**
     * Records one finished item. For example, with arraySize 10 the third call shows 3 out of 10.
     * The text also goes into the notification and on a new line under the dialog's base message.
     */
    public static void updateDialogText(String text) {
        processed++;
        mBuilder.setContentText(text);
        mBuilder.setProgress(arraySize, processed, false);
        mNotifyManager.notify(1, mBuilder.build());
        dial.setMessage(activity.getString(R.string.scarInfo5) + "\n" + text);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Only when the drawer is already closed does it finish
        // the activity.
        if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.close();
        } else {
            finish();
            super.onBackPressed();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the last drawer position under "titolo"; nothing in this class reads it back.
        outState.putInt("titolo", positions);
    }

    /**
     * Stores list_size and then one boolean per index under list_0…list_n, matching the format
     * loadArray reads. Entries above a smaller new size stay stored, but they are never read
     * because loadArray stops at list_size. commit writes synchronously, before the caller
     * rebuilds the main screen.
     */
    public void saveArray(Boolean[] list) {
        SharedPreferences settings = getSharedPreferences(MY_PREFERENCES, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        int size = list.length;
        editor.putInt("list_size", size);
        for (int i = 0; i < size; i++) editor.remove("list_" + i);
        for (int i = 0; i < size; i++)
            editor.putBoolean("list_" + i, list[i]);
        editor.commit();
    }

    /**
     * loads dialog box save status
     */
    public ArrayList<Boolean> loadArray() {
        // Returns list_size booleans. When nothing has been saved the size is 0 and the empty
        // result makes the caller check every list.
        SharedPreferences file = getSharedPreferences(MY_PREFERENCES, MODE_PRIVATE);
        ArrayList<Boolean> list = new ArrayList<Boolean>();
        int size = file.getInt("list_size", 0);
        for (int i = 0; i < size; i++) {
            boolean bool = file.getBoolean("list_" + i, false);
            list.add(bool);
        }

        return list;
    }

    /**
     * Changes alpha only when ApiUtils reports Honeycomb compatibility; otherwise it does nothing.
     */
    private void setAlpha(float alpha, View... views) {
        if (apiUtils.isCompatWithHoneycomb()) {
            for (View view : views) {
                view.setAlpha(alpha);
            }
        }
    }

    @Override
    protected void onResume() {
        // Resets the toolbar background to full opacity (255) each time the activity resumes.
        toolbarBackgroundDrawable.setAlpha(255);
        toolbar.setBackground(toolbarBackgroundDrawable);

        super.onResume();
    }

    /**
     * Looks up the platform's status_bar_height dimension. It returns 0 when the resource is not
     * found, so the toolbar then gets no top padding.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int navbarheight;

    /**
     * Uses the same lookup for navigation_bar_height and stores the result in navbarheight instead
     * of returning it; the value is 0 when the resource is missing.
     */
    public void getNavBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        navbarheight = result;
    }

    public static boolean hasSoftKeys(WindowManager windowManager) {
        Display d = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);

        // The real metrics include space taken by on-screen keys and the plain metrics do not. For
        // example, a real height of 1920 against a usable height of 1776 returns true.
        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        // the usable area is smaller than the real screen when on-screen keys take space
        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only delegates to the superclass; no layout is rebuilt here.
        super.onConfigurationChanged(newConfig);
    }

}
