/*
 * Shows the user's saved favourite promotions as a list, read from a JSON map of promotion id to
 * promotion stored under "promozioniPrefered" in the "ehi" shared preferences. The list is rebuilt
 * in onResume, so a favourite removed or added in the detail screen shows up when the user comes
 * back. Tapping a row opens PromozioneActivity with that promotion and its current star state.
 */
package it.cyber3.android.ehi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.cyber3.android.ehi.R;
import it.cyber3.android.ehi.adapter.PromozioniAdapter;
import it.cyber3.android.ehi.gson.PromozioneVO;
import it.cyber3.android.ehi.service.GPSTracker;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PreferedActivity extends Activity {

	int server = 0;
	GPSTracker gps;
	protected static PackageInfo pi = null;
	ProgressDialog dialog;
	ListView listView;
	AsyncTask<Void, Void, Void> loader;
	List<PromozioneVO> trovate;
	
	
	Gson gson;
	
	double latitude, longitude;
	
	private HashMap<Long, PromozioneVO> prefered = new HashMap<Long, PromozioneVO>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prefered);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// permitAll turns off every StrictMode thread check, so disk or network work on the main
		// thread is not reported.
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);

		}
		gson = new Gson();
		listView = (ListView) findViewById(R.id.listView1);
	}

	public void loadPreferedPromotions() {
		String caricatedapreferenze = getApplicationContext().getSharedPreferences("ehi", Context.MODE_PRIVATE).getString("promozioniPrefered", "");
		// On an empty string the map keeps its previous contents, which start out empty, and the
		// empty view is shown.
		if (caricatedapreferenze != null && caricatedapreferenze.trim().length() > 0) {
			Type listType = new TypeToken<HashMap<Long, PromozioneVO>>() {
			}.getType();
			prefered = new Gson().fromJson(caricatedapreferenze, listType);
		}
		// Rows follow HashMap iteration order, not the order in which favourites were added.
		List<PromozioneVO> beans = new ArrayList<PromozioneVO>(prefered.values());
		listView.setAdapter(new PromozioniAdapter(this.getBaseContext(), beans));
		listView.setEmptyView(findViewById(R.id.empty_list_view));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				final PromozioneVO item = (PromozioneVO) parent.getItemAtPosition(position);
				final ImageView imgB = (ImageView) view.findViewById(R.id.image_setPrefer_icon);
				Intent intent = new Intent(PreferedActivity.this, PromozioneActivity.class);
				intent.putExtra("promozione", item);
				intent.putExtra("fromPreferedList", true);
				// The flag is true when the row's star image carries any tag at all; the tag's
				// value is not checked.
				intent.putExtra("Prefered", (imgB.getTag() != null));
				startActivityForResult(intent, MainActivity.PROMOZIONE_ACTIVITY_CALL);
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		loadPreferedPromotions();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * The Up button in the action bar behaves like the back key; other items go to the default
	 * handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
}
