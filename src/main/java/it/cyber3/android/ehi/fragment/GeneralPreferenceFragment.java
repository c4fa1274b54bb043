/*
 * Shows the general settings screen and, when the network is up, adds two preferences built from
 * server data: a multi-select list of categories and a single-choice list of comuni.
 * loadRemoteConfig starts two background GET requests, each under its own progress dialog. Each
 * task parses its JSON body with Gson into a field, then calls caricaCategorie or caricaComuni,
 * which turn that list into entries and values and add a preference. Without network only a
 * warning dialog is shown and no list is added.
 */
package it.cyber3.android.ehi.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.cyber3.android.ehi.R;
import it.cyber3.android.ehi.core.Constants;
import it.cyber3.android.ehi.gson.CategoriaVO;
import it.cyber3.android.ehi.gson.ComuneVO;
import it.cyber3.android.ehi.util.CustomUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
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

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GeneralPreferenceFragment extends PreferenceFragment {
	/**
	 * loader is reassigned to the comuni task, so after loadRemoteConfig returns it refers only to
	 * that task; dialog likewise ends up holding the comuni dialog.
	 */
	AsyncTask<Void, Void, Void> loader;
	ProgressDialog dialog;
	/**
	 * Set on the main thread by the tasks' onPostExecute and read by caricaCategorie and
	 * caricaComuni; null until a response parses.
	 */
	List<CategoriaVO> categorietrovate = null;
	List<ComuneVO> comunitrovati = null;
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.preference.PreferenceFragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_general);
		
		if (!CustomUtils.isNetworkAvailable(getActivity())) {

			buildAlertMessageNoConnection();

		} else {

			loadRemoteConfig();
		}

	}

	public void loadRemoteConfig() {

		loader = new AsyncTask<Void, Void, Void>() {

			String esito = "";
			// The dialog shown for this request, before the comuni request takes the field.
			ProgressDialog attesa;

			@Override
			protected void onPreExecute() {
				// onPreExecute runs inside execute, right after dialog was set to the categories
				// dialog, so this copy keeps that dialog once the field is reassigned below.
				attesa = dialog;
			}
			// qui effettua la chiamata in background
			@Override
			protected Void doInBackground(Void... params) {

				try {
					
					// inizializza le preferenze
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(getActivity()
									.getApplicationContext());
					// Categories use the device language, while the comuni task reads the
					// lingua_list preference instead.
					String lingua = Locale.getDefault().getLanguage();

					String urlrequest = String
							.format(Locale.ENGLISH,
									Constants.HEI_GETCATEGORIE,
									lingua);

					HttpParams my_httpParams = new BasicHttpParams();
					// Only the connection timeout is set here, at 8000 ms.
					HttpConnectionParams.setConnectionTimeout(my_httpParams,
							8000);

					HttpClient client = new DefaultHttpClient(my_httpParams);

					HttpGet request = new HttpGet(urlrequest);

					HttpResponse response = client.execute(request);
					BufferedReader rd = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent()));

					String line = "";

					// Lines are joined without separators, which the JSON parsing tolerates.
					while ((line = rd.readLine()) != null) {

						esito += line;
					}

				} catch (Exception e) {

					e.printStackTrace();
					// A body broken off by the error is dropped, as Gson could not read it.
					esito = "";
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				attesa.dismiss();
				// An empty body, from a failed request or an empty reply, leaves categorietrovate
				// unchanged and adds no preference.
				if (esito == null || esito.length() <= 0)
					return;

				Type listType = new TypeToken<ArrayList<CategoriaVO>>() {
				}.getType();

				 categorietrovate = new Gson().fromJson(esito, listType);

			
				Toast.makeText(getActivity().getApplicationContext(), "Trovate "+categorietrovate.size()+" categorie", Toast.LENGTH_LONG).show();
				
				caricaCategorie();

			}

		};

		// The task was just built, so its status is PENDING and it always starts; the dialog is
		// shown first so onPreExecute can capture it.
		if (loader.getStatus() != AsyncTask.Status.RUNNING) {
			dialog = ProgressDialog.show(getActivity(), "Caricamento Categorie",
					"Attendere", true, true);
			loader.execute((Void) null);
		}
		
		
		
		loader = new AsyncTask<Void, Void, Void>() {

			String esito = "";
			// qui effettua la chiamata in background
			@Override
			protected Void doInBackground(Void... params) {

				try {
					
					// inizializza le preferenze
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(getActivity()
									.getApplicationContext());
					// se non c'è la lingua usa quella italiana
					String lingua = prefs.getString("lingua_list", "it");

					// HEI_COMUNI has no format specifier, so String.format ignores the language
					// argument and returns the URL unchanged.
					String urlrequest = String
							.format(Locale.ENGLISH,
									Constants.HEI_COMUNI,
									lingua);

					HttpParams my_httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(my_httpParams,
							8000);

					HttpClient client = new DefaultHttpClient(my_httpParams);

					HttpGet request = new HttpGet(urlrequest);

					HttpResponse response = client.execute(request);
					BufferedReader rd = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent()));

					String line = "";

					while ((line = rd.readLine()) != null) {

						esito += line;
					}

				} catch (Exception e) {

					e.printStackTrace();
					// A body broken off by the error is dropped, as Gson could not read it.
					esito = "";
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				// By now dialog holds the comuni dialog, since it was set synchronously before
				// either task could finish.
				dialog.dismiss();
				if (esito == null || esito.length() <= 0)
					return;

				Type listType = new TypeToken<ArrayList<ComuneVO>>() {
				}.getType();

				 comunitrovati = new Gson().fromJson(esito, listType);

			
				Toast.makeText(getActivity().getApplicationContext(), "Trovati "+comunitrovati.size()+" comuni", Toast.LENGTH_LONG).show();
				
				caricaComuni();

			}

		};

		if (loader.getStatus() != AsyncTask.Status.RUNNING) {
			dialog = ProgressDialog.show(getActivity(), "Caricamento Comuni",
					"Attendere", true, true);
			loader.execute((Void) null);
		}
		
		
		
		
	}

	
	public void caricaCategorie(){
		 	
		String[] selections = null;
		String[] valori = null;
		
		
		Set<String> selectionSet = new HashSet<String>();
		if(categorietrovate!=null){
			
			
			
			
			// The arrays are parallel: entry i shows the category description and saves its id as
			// a string.
			selections = new String[categorietrovate.size()];
			valori = new String[categorietrovate.size()];
			
			for(int i=0; i<categorietrovate.size(); i++){
				
				selections[i] = categorietrovate.get(i).getDescrizione();
				valori[i] = categorietrovate.get(i).getIdcategoria().toString();
				
			}

		}
		
	
		
		// Every id goes into the default set, so with no saved value all categories start
		// selected.
		if(valori!=null)selectionSet.addAll(Arrays.asList( valori));
		
		MultiSelectListPreference multiSelectPref = new MultiSelectListPreference(
				getActivity());
		multiSelectPref.setKey("multi_pref");
		multiSelectPref.setTitle("Categorie");
		multiSelectPref.setDialogTitle("Scegli le categorie");
		multiSelectPref.setEntries(selections);
		
		multiSelectPref.setEntryValues(valori);
		multiSelectPref.setDefaultValue(selectionSet);
		
		// Each call adds another preference under the same key to the screen.
		getPreferenceScreen().addPreference(multiSelectPref);
	}
	
	
public void caricaComuni(){
		 	
		String[] selections = null;
		String[] valori = null;
		
		
		if(comunitrovati!=null){
			
			
			
			
			selections = new String[comunitrovati.size()];
			valori = new String[comunitrovati.size()];
			
			for(int i=0; i<comunitrovati.size(); i++){
				
				// The shown label is the holder name and the saved value is the store id as a
				// string.
				selections[i] = comunitrovati.get(i).getIntestatario();
				valori[i] = comunitrovati.get(i).getIdnegozio().toString();
				
			}

		}
		
	
		
		ListPreference listPref = new ListPreference(getActivity());
		listPref.setKey("default_comune");
		listPref.setTitle("Comuni");
		listPref.setDialogTitle("Scegli il comune");
		listPref.setEntries(selections);
		
		listPref.setEntryValues(valori);
		
		getPreferenceScreen().addPreference(listPref);
	}
	
	private void buildAlertMessageNoConnection() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

		// Setting Dialog Title
		alertDialog.setTitle(getResources().getText(R.string.warning));

		// Setting Dialog Message
		alertDialog.setMessage(getResources().getText(
				R.string.connection_required));

		// on pressing OK button
		alertDialog.setPositiveButton(getResources().getText(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		alertDialog.setIcon(R.drawable.ic_action_warning);

		// The OK listener is empty, so pressing it only closes the dialog.
		alertDialog.show();

	}

}
