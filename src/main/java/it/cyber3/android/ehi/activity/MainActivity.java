/*
 * Main screen that fetches nearby promotions from a web service, lists them, flags favourites and
 * saves the list in shared preferences. ricerca checks the network and takes a position from
 * GPSTracker. It then runs an AsyncTask that builds a request URL from preferences and reads the
 * reply into a string. In onPostExecute the reply is parsed with Gson into trovate, each item is
 * flagged against preferedMarked, and the list is shown through PromozioniAdapter. Opening an item
 * starts PromozioneActivity for a result; the returned item is kept in justMarked and applied by
 * loadPromotionsFromCache, which onResume calls.
 */
package it.cyber3.android.ehi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.cyber3.android.ehi.R;
import it.cyber3.android.ehi.adapter.PromozioniAdapter;
import it.cyber3.android.ehi.core.Constants;
import it.cyber3.android.ehi.fragment.NavigationDrawerFragment;
import it.cyber3.android.ehi.gson.PromozioneVO;
import it.cyber3.android.ehi.service.GPSTracker;
import it.cyber3.android.ehi.util.CustomUtils;
import it.cyber3.android.ehi.util.RepeatSafeToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MainActivity extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, SwipeRefreshLayout.OnRefreshListener
{
	/**
	 * Location source, created in onCreate, stopped in onDestroy and recreated in onResume when
	 * null.
	 */
	GPSTracker gps;

	SwipeRefreshLayout swipeLayout;
	/**
	 * Set by ricerca; when true a progress dialog opens before the fetch, and onPostExecute reads
	 * this field when the task ends to dismiss it.
	 */
	boolean showToast=false;
	protected static PackageInfo pi=null;
    /**
     * Last known position; both stay 0.0 when none is available, which the request builder treats
     * as no position.
     */
    double latitude,longitude;
    ProgressDialog dialog;
	/**
	 * Background fetch; ricerca assigns a new task each time it reaches the network branch.
	 */
	AsyncTask	<Void, Void, Void>loader;
	/**
	 * Set in onCreate: 0 when the env_test_checkbox preference is true, 1 otherwise.
	 */
	int server=0; 

	
	/**
	 * Promotions currently listed; set to null at the start of onPostExecute, then refilled only
	 * by a successful parse. It is what savePromotions writes and what loadPromotionsFromCache
	 * re-flags.
	 */
	List<PromozioneVO>trovate;

	private PromozioniAdapter promAdapter;
	
	SharedPreferences prefs;
	/**
	 * Static so that onRestart can dismiss the last GPS prompt.
	 */
	private static AlertDialog alert;
	
	private NavigationDrawerFragment mNavigationDrawerFragment;
	private CharSequence mTitle;

	/**
	 * Item returned by PromozioneActivity, held until loadPromotionsFromCache copies its favourite
	 * flag onto the matching listed item.
	 */
	private PromozioneVO justMarked;

	ListView listView;
	Gson gson;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		gps = new GPSTracker(this);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
		{
			// From API levels above Gingerbread, this lets network and disk work run on the main
			// thread.
			StrictMode.ThreadPolicy	policy	=new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();
		
		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
		
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(R.color.first_color, R.color.second_color, R.color.third_color, R.color.fourth_color);
		gson=new Gson();
		
		listView = (ListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				PromozioneVO item = (PromozioneVO) parent.getItemAtPosition(position);
				Intent myIntent = new Intent(MainActivity.this, PromozioneActivity.class); 
			    ImageView img = (ImageView) view.findViewById(R.id.image_setPrefer_icon);
			        // The extra is true only when the row's favourite icon carries the tag
			        // Prefered, compared ignoring case.
			        myIntent.putExtra("Prefered",  (img.getTag()!=null && ((String) img.getTag()).equalsIgnoreCase("Prefered")));
			    myIntent.putExtra("promozione", item);
			    // The result comes back in onActivityResult under request code 11.
			    startActivityForResult(myIntent, PROMOZIONE_ACTIVITY_CALL);				
				
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			  @Override
			  public void onScrollStateChanged(AbsListView view, int scrollState) {
			  }
			  @Override
			  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			    // pull-to-refresh only when the list is scrolled to the top
			    boolean enable = (firstVisibleItem == 0);
			    swipeLayout.setEnabled(enable);
			  }
			});
		
		
		
		// Favourites are stored as JSON keyed by promotion id; a blank string keeps the empty map
		// from the field initializer.
		String caricatedapreferenze = prefs.getString("promozioniPrefered", "");
		if (caricatedapreferenze!=null && caricatedapreferenze.trim().length()>0) {
			Type listType = new TypeToken<HashMap<Long, PromozioneVO>>(){}.getType();
			preferedMarked =  new Gson().fromJson(caricatedapreferenze, listType);
		}
		boolean valore = prefs.getBoolean("env_test_checkbox",false);
		
		if (valore){
			server=0;
	    	}
	    	else{
	    		server=1;
	    	}
		   // The inner else pairs with canGetLocation, so the GPS prompt appears both when GPS is
		   // unavailable and when it is available but gives no location.
		   if (CustomUtils.isGpsAvailable(getApplicationContext()))
			   if (gps.canGetLocation()){
	               // Getting Location Coordinates
			
	            latitude = gps.getLatitude();
	            longitude = gps.getLongitude();
	        }
	        else
	        {
	        	// can't get location
	        	// GPS or Network is not enabled
	        	// Ask user to enable GPS/network in settings
	            buildAlertMessageNoGps();
	        }
		   else buildAlertMessageNoGps();
		   
		   
		// Cerco se ci sono Promozioni salvate
		int salvate=loadPromotionsFromCache();
		// A zero count starts a search that shows the progress dialog; loadPromotionsFromCache
		// returns 0 while trovate is still null.
		if (salvate==0){
		//se non ci sono salvate faccio partire un ricerca
			ricerca(true);
		}
	} 

	@Override
	public void onRefresh() {
		// The spinner shows at once and the search starts 2000 ms later on the main thread. It
		// passes false, so no progress dialog opens; onPostExecute or the no-connection branch
		// stops the spinner.
		swipeLayout.setRefreshing(true);
		(new Handler()).postDelayed(new Runnable() {
		   public void run() {
			  ricerca(false);
		   }
		}, 2000);

	}


	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// Positions 1, 2 and 3 open settings, favourites and about; 0 and any other position do
		// nothing.
		switch (position){
		case 1:
		 
			
			Intent myIntent = new Intent(MainActivity.this, SettingsActivity.class); 
			
			startActivity(myIntent);	
		
		break;
		
		case 2:
			 startActivity(new Intent(this, PreferedActivity.class));
			 
			break;
		
		case 3:
			
		startActivity(new Intent(MainActivity.this, AboutActivity.class));	
		
			
		break;
			default:
			break;
		}
	}

	/**
	 * Called from onCreateOptionsMenu to put the stored activity title back on the action bar.
	 */
	public void restoreActionBar()
	{
		ActionBar	actionBar	=getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		if (!mNavigationDrawerFragment.isDrawerOpen())
		{
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.main, menu);
		
			
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		int id = item.getItemId();
		
		// Handled items return true; anything else is passed to the superclass.
		if (id == R.id.action_settings) {
			 startActivity(new Intent(this, SettingsActivity.class));
		} else if (id == R.id.action_about) {
			 startActivity(new Intent(this, AboutActivity.class));
		} else				return super.onOptionsItemSelected(item);
		return true;
	}

	/**
	 * Starts a fetch, and toast chooses whether a progress dialog is shown. Without a network it
	 * only shows an alert and stops the refresh spinner.
	 */
	public void ricerca(boolean toast)				{
		showToast=toast;
		if (!CustomUtils.isNetworkAvailable(getApplicationContext()))
         	{
         		buildAlertMessageNoConnection();
         		swipeLayout.setRefreshing(false);
             }
             else

         	{	
            	// check if GPS enabled		     
            	if(gps.getLocation() != null)
            	{
            		latitude = gps.getLatitude();
            		longitude = gps.getLongitude();
            		 		} else
            		      {
            		    	latitude = 0.0 ;
            		    	longitude = 0.0;
            		    	 RepeatSafeToast.show(getApplicationContext(),getResources().getText(R.string.toast_no_position).toString());
            		      }
            		
					 loader	= new AsyncTask<Void, Void, Void>()
					{
						String	esito="";
						@Override
						protected Void doInBackground(Void... arg0	)
						{
                            try
                            {
                            	SharedPreferences	prefs	
                            	= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
              
     	      	    		 	// The radius preference is stored as a string; a non-numeric value
     	      	    		 	// makes Integer.valueOf throw, and the catch below turns that into
     	      	    		 	// esito null.
     	      	    		 	String raggioStringa= prefs.getString("distanza_list", "-1");
     	      	    		 	String comuneId= prefs.getString("default_comune", "");
     	      	    		 	int raggio= Integer.valueOf(raggioStringa);
     	      	    		 	String lingua= prefs.getString("lingua_list", "it");
     	      	    		 	Set<String> selections = prefs.getStringSet("multi_pref", null);
     	      	    		 	String categorieselezionate = "";
     	      	    		 	// Non-empty categories are joined with commas and the trailing
     	      	    		 	// comma is cut; for example a and b give a,b, trimmed to a,b. If
     	      	    		 	// every entry is empty, the builder stays empty and substring(0,
     	      	    		 	// -1) throws into the catch.
     	      	    		 	if (selections !=null){
     	      	    		 		 if (selections.size()>0){
     	      	    		 			StringBuilder builder = new StringBuilder();
     	      	    		 		 	Iterator<String> iter = selections.iterator();
     	      	    		 		 	while (iter.hasNext()) {
     	      	    		 		 			String current = iter.next();
     	      	    		 		 				if (current !=null)
     	      	    		 		 					if (current.length()>0)
     	      	    		 		 						builder.append(current + ",");
     	      	    		 		 			}		      	    		 		 	
     	      	    		 			categorieselezionate =builder.toString();
     	      	    		 			categorieselezionate= categorieselezionate.substring(0,categorieselezionate.length() - 1);
     	      	    		 					}	
     	      	    		 	}
     	      	    		 	// When comuni_check is on, the comune variant of the URL also
     	      	    		 	// carries the default_comune id.
     	      	    		 	boolean valComuni= prefs.getBoolean("comuni_check",false);
     	      	    		 	
     	    					String	urlrequest;
     	    					// The non-short-circuit & still requires both coordinates to be
     	    					// non-zero. With either at 0 the radius is sent as -1; for example
     	    					// 45.1, 0.0 uses -1 instead of the preference.
     	    					if (latitude !=0 & longitude !=0){
     	    						if (valComuni )     	    				      	    		 	
     	    								urlrequest	=String.format(Locale.ENGLISH,Constants.HEI_GETPROMOZIONI_COMUNE,latitude,  longitude,raggio,categorieselezionate,lingua,comuneId);
     	    						else
     	      					 			urlrequest	=String.format(Locale.ENGLISH,Constants.HEI_GETPROMOZIONI,latitude,  longitude,raggio,categorieselezionate,lingua);
     	    					}
     	    					else  {
     	    						if (valComuni )
     	      					 			urlrequest	=String.format(Locale.ENGLISH,Constants.HEI_GETPROMOZIONI_COMUNE,latitude,  longitude,-1,categorieselezionate,lingua,comuneId);
     	    						else
     	      					 			urlrequest	=String.format(Locale.ENGLISH,Constants.HEI_GETPROMOZIONI,latitude,  longitude,-1,categorieselezionate,lingua);
     	    					}
                            	HttpParams my_httpParams = new BasicHttpParams();
                            	// The connect timeout is 8000 ms.
                            	HttpConnectionParams.setConnectionTimeout(my_httpParams,8000);
								HttpClient client 	=new DefaultHttpClient(my_httpParams);
    							HttpGet request =new HttpGet(urlrequest);
    							HttpResponse	response	=client.execute(request);
    							BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));	
                                // The whole body is joined line by line with the line breaks
                                // dropped. Any exception sets esito to null, dropping what was read.
                                for(String line =rd.readLine();line	!=null;line	=rd.readLine())		esito+=line;
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                                esito	=null;
                            }
                            return null;
						}

						@Override
						protected void onPostExecute(Void result)		
						{
							if (showToast)dialog.dismiss();
							// The list is cleared before any parsing, so a failed or empty reply
							// leaves the empty view showing.
							listView.setAdapter(null);
							trovate	=null;
							listView.setEmptyView(findViewById(R.id.empty_list_view));
	                	    swipeLayout.setRefreshing(false);
							// A failed request says so, rather than leaving only the empty view.
							if (esito ==null) RepeatSafeToast.show(getApplicationContext(),getResources().getText(R.string.generic_error).toString());

							// A reply of two characters or fewer, such as [], counts as no results
							// and leaves the list empty.
							if (esito !=null		&&	esito.length()	>2)
							{
								Type listType = new TypeToken<ArrayList<PromozioneVO>>(){}.getType();
								// A body containing iderrore is taken as a server error and is not
								// parsed.
								if (! esito.contains("iderrore")) {
									trovate	=new Gson().fromJson(esito,	listType);
									//Ricalcolo le promozioni preferite
									if (trovate!=null && !trovate.isEmpty()){
										for (int i=0;i<trovate.size();i++){
											PromozioneVO current=trovate.get(i);
											current.setPrefered(preferedMarked.containsKey(current.getIdpromozione()));
											trovate.set(i, current);
										}
										promAdapter	=new PromozioniAdapter(getBaseContext(),trovate);
										listView.setAdapter(promAdapter);
						              
									}
									//Le salvo in cache
									savePromotions();	
									// Reports how many promotions were parsed.
									RepeatSafeToast.show(getApplicationContext(),getResources().getText(R.string.found).toString()+" " +trovate.size()+" " + getResources().getText(R.string.pubblications).toString());			
								}
								else RepeatSafeToast.show(getApplicationContext(),getResources().getText(R.string.generic_error).toString());			
							}
					 // Runs on every completion; while trovate is null, savePromotions writes
					 // nothing, so the previously saved list stays.
					 savePromotions();
					}};
					// The dialog is indeterminate and cancelable, and it opens only when showToast
					// is set.
					if (loader.getStatus() != AsyncTask.Status.RUNNING)
					{
						if (showToast)
						{
							dialog	=ProgressDialog.show(this,getResources().getText(R.string.loading_pubblications),
									getResources().getText(R.string.wait), true, true);
						}
						loader.execute((Void) null);
					}

			}
		}


	/**
	 * Fragment that only inflates fragment_main; newInstance stores the section number in its
	 * arguments, which onCreateView does not read.
	 */
	public static class PlaceholderFragment extends Fragment
	{
		private static final String	ARG_SECTION_NUMBER	="section_number";

		public static PlaceholderFragment newInstance(int sectionNumber)
		{
			PlaceholderFragment fragment =new PlaceholderFragment();
			Bundle								args		=new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		public PlaceholderFragment()
		{
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View rootView = inflater.inflate(R.layout.fragment_main, container, false);
			return rootView;
		}
	}

	@Override
	public void onBackPressed() {
		openQuitDialog();
	}		
	
	private  void openQuitDialog() {
	    final   AlertDialog.Builder quitDialog =
	         new AlertDialog.Builder(this);
	    quitDialog.setTitle(getResources().getText(R.string.exit_question));

	    quitDialog.setPositiveButton(getResources().getText(R.string.exit),
	         new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	     			// The list is saved before finishing, so the stored JSON matches the last
	     			// fetch.
	     			savePromotions();
	     				finish();     				
	     				moveTaskToBack(true);   		
	           }
	    });

	    quitDialog.setNegativeButton(getResources().getText(R.string.undo),
	          new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	               // Do nothing
	            }
	    });

	    quitDialog.show();
	}	 
	
	/**
	 * Writes trovate as JSON under promozionisalvate in the ehi preferences. The else pairs with
	 * the size check, so an empty list writes an empty string and a null list writes nothing.
	 */
	protected void savePromotions()
	{
		SharedPreferences preferences = getSharedPreferences("ehi",MODE_PRIVATE);
		{	if (trovate !=null)
			if (trovate.size()>0){
				String tojson = new Gson().toJson(trovate);
			preferences.edit().putString("promozionisalvate",tojson).commit();
			}
			else preferences.edit().putString("promozionisalvate","").commit();
		}
	}
	
	/**
	 * Re-flags the in-memory list and refreshes the view, returning its size, or 0 when the saved
	 * string is blank or trovate is null. It first reloads the favourite map from
	 * promozioniPrefered in the ehi file, replacing the map read in onCreate when that value is
	 * non-blank.
	 */
	protected int loadPromotionsFromCache()
	{
		int risultato = 0;
		
		SharedPreferences preferences = getSharedPreferences("ehi",MODE_PRIVATE);
		
		String caricateMarked = preferences.getString("promozioniPrefered", "");
		if (caricateMarked!=null && caricateMarked.trim().length()>0)
		{
			Type listType = new TypeToken<HashMap<Long, PromozioneVO>>(){}.getType();
			preferedMarked =  new Gson().fromJson(caricateMarked, listType);
		}
		
		
		String caricatedapreferenze = preferences.getString("promozionisalvate", "");
		if (caricatedapreferenze!=null && caricatedapreferenze.trim().length()>0
				&&  this.trovate!=null  )
		{

			//Ricalcolo quelle preferite su quelle salvate in cache
			for (int i=0;i<trovate.size();i++){
				PromozioneVO current=trovate.get(i);
				// The item just returned by PromozioneActivity takes its flag from that result,
				// and justMarked is cleared after the first match; every other item follows
				// preferedMarked.
				if ( justMarked!=null &&  current.getIdpromozione().longValue() ==  justMarked.getIdpromozione().longValue()){
					current.setPrefered(justMarked.isPrefered());
					//scarto un dato che non mi occorre più
					justMarked=null;
				} else {
				
				current.setPrefered(preferedMarked.containsKey(current.getIdpromozione()));
			}
				trovate.set(i, current);
			}
            	// Items were changed in place, so an existing adapter is only told its data
            	// changed; otherwise a new adapter is attached.
            	if (listView.getAdapter() !=null)
            		((PromozioniAdapter)listView.getAdapter()).notifyDataSetChanged();
            	else {
            		listView.setAdapter(null);
            		promAdapter = new PromozioniAdapter(getBaseContext(),trovate);
            		listView.setAdapter(promAdapter);
             }
	
			risultato=trovate.size();
		}
		return risultato;
	}	
	   /**
	    * Informational alert whose OK button only closes it.
	    */
	   private void  buildAlertMessageNoConnection(){
	 	  AlertDialog.Builder	alertDialog	=new AlertDialog.Builder(this);
	 	     
	 	         alertDialog.setTitle(getResources().getText(R.string.warning));
	 	         alertDialog.setMessage(getResources().getText(R.string.connection_required));
	 	         alertDialog.setPositiveButton(getResources().getText(R.string.ok),new android.content.DialogInterface.OnClickListener()
	 	         {
	 	             public void onClick(DialogInterface dialog, int which)
	 	             {
	 	             }
	 	         });
	 	         alertDialog.setIcon(R.drawable.ic_action_warning);
	 	         alertDialog.show();
	   }
		/**
		 * Favourite promotions keyed by idpromozione; being present in the map sets an item's
		 * favourite flag.
		 */
		private HashMap<Long, PromozioneVO>  preferedMarked= new HashMap<Long, PromozioneVO>();

		//TODO: Cerca di abilitare il GPS se nn è attivo/stato settato.
		 private void buildAlertMessageNoGps() {
			 boolean val;
			 val=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("gps_checkbox",false);
			 // The prompt appears only when the gps_checkbox preference is true; yes opens the
			 // system location settings.
			 if (val){
			    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setTitle(getResources().getText(R.string.improve_preicsion) );
			    builder.setMessage(getResources().getText(R.string.enable_gps))
			           .setPositiveButton(getResources().getText(R.string.yes), new DialogInterface.OnClickListener() {
			               public void onClick(final DialogInterface dialog, final int id) {
			                   startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			                   dialog.cancel();
			               }
			           })
			           .setNegativeButton(getResources().getText(R.string.no), new DialogInterface.OnClickListener() {
			               public void onClick(final DialogInterface dialog, final int id) {
			                    dialog.cancel();
			               }
			           });
			    // Kept in a static field so onRestart can dismiss it after the user comes back from
			    // the location settings.
			    alert = builder.create();
			    alert.show();  
			 }
			}	 
		 
		 @Override
		 protected void onDestroy() {
		// Stops location updates before the activity is destroyed.
		if (gps != null)	 gps.stopUsingGPS();		    super.onDestroy();
		 }

		 /**
		  * Request code for PromozioneActivity, matched in onActivityResult.
		  */
		 final static int PROMOZIONE_ACTIVITY_CALL = 11;
		 
		 @Override
		 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		     super.onActivityResult(requestCode, resultCode, data);
		     switch (requestCode) {
		         case (PROMOZIONE_ACTIVITY_CALL) : {
		             // Only an OK result records the returned item. On return, onResume runs after
		             // this and applies it through loadPromotionsFromCache.
		             if (resultCode == Activity.RESULT_OK) {
		            	  justMarked =  (PromozioneVO)data.getSerializableExtra("PromotionSetted");
		               }
		             break;
		         }
		     }
		 }
		 @Override
		protected void onRestart() {
			 super.onRestart();
			 // Clears a GPS prompt left open when the user went to the settings screen. Not in
			 // onResume, which also runs right after onCreate and would close the prompt at once.
			 if (alert!=null)alert.dismiss();
		 }
		 @Override
		protected void onResume() {
			 super.onResume();
			 // Refreshes the favourite flags each time the screen returns to the foreground,
			 // including right after onCreate.
			 if (gps == null)	 gps = new GPSTracker(this);
			 loadPromotionsFromCache();
			}		 

}
