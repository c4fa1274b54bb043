/*
 * Shows the details of one promotion, which arrives as the serializable extra "promozione", and
 * offers action bar actions for the map, email, navigation, a phone call and a favourite star. The
 * shop and promotion images load through Ion while a spinning drawable plays behind them. Tapping
 * either image opens it in FullscreenActivity. Favourites are the same JSON map in the "ehi"
 * preferences: onCreate reads it, each star tap writes the whole map back, and the changed
 * promotion goes back to the caller as the activity result. isPrefered starts from the caller's
 * "Prefered" extra and sets the star icon when the menu is built.
 */
package it.cyber3.android.ehi.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;

import it.cyber3.android.ehi.R;
import it.cyber3.android.ehi.core.Constants;
import it.cyber3.android.ehi.gson.PromozioneVO;
import it.cyber3.android.ehi.util.RepeatSafeToast;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;

public class PromozioneActivity extends Activity {

	private SharedPreferences preferences;
	PromozioneVO prom;

	private HashMap<Long, PromozioneVO> prefered = new HashMap<Long, PromozioneVO>();

	private boolean isPrefered = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The stored favourites are read before the layout is built, so the star handler always
		// has a map to change.
		preferences = getApplicationContext().getSharedPreferences("ehi", Context.MODE_PRIVATE);
		String caricatedapreferenze = preferences.getString("promozioniPrefered", "");
		if (caricatedapreferenze != null && caricatedapreferenze.trim().length() > 0) {
			Type listType = new TypeToken<HashMap<Long, PromozioneVO>>() {
			}.getType();
			prefered = new Gson().fromJson(caricatedapreferenze, listType);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promozione);
		// Show the Up button in the action bar.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		Intent i = getIntent();
		prom = (PromozioneVO) i.getSerializableExtra("promozione");
		// getBoolean gives false when "Prefered" is missing, but getExtras must not be null.
		isPrefered = i.getExtras().getBoolean("Prefered");
		TextView titolo = (TextView) findViewById(R.id.textViewTitolo);
		titolo.setText(prom.getArticolo());

		TextView prezzo = (TextView) findViewById(R.id.textViewPrezzo);
		// The price shows only when it is positive and getComune() is 0. For example, prezzo 3.5
		// with comune 0 shows "€ 3.5"; any other case hides the field.
		if (prom.getPrezzo() > 0 && prom.getComune() == 0) {
			prezzo.setText("\u20AC " + prom.getPrezzo());
		} else {
			prezzo.setVisibility(View.GONE);
		}

		TextView quantità = (TextView) findViewById(R.id.textViewQuantita);
		if (prom.getPezzi() > 0) {
			quantità.setText(getResources().getText(R.string.aviability).toString() + " " + prom.getPezzi() + " " + getResources().getText(R.string.pieces).toString());
		} else {
			quantità.setVisibility(View.GONE);
		}

		TextView descrizione = (TextView) findViewById(R.id.textViewDescrizione);
		descrizione.setText(prom.getDescrizione());

		ImageView imageView = (ImageView) findViewById(R.id.imageViewPromotion);

		// mostriamo l'animazione di caricamento (image_loader è una lista di drawable che come un disco rotante permette di mostrare il caricamento dell'immagine)
		imageView.setBackgroundResource(R.drawable.image_loader);
		// The loader animation is the view's background, so it shows until Ion places the
		// downloaded image over it.
		AnimationDrawable anim = (AnimationDrawable) imageView.getBackground();
		anim.start();

		// carichiamo l'immagine e la posizioniamo nella ImageView
		Ion.with(imageView).load(Constants.HEI_IMG_PROMOZIONE + prom.getIdpromozione().toString());

		// Listen for ImageView
		imageView.setOnClickListener(new FullImageListener(prom.getIdpromozione().toString(), false));

		ImageView imageViewNegozio = (ImageView) findViewById(R.id.imageViewNegozio);
		imageViewNegozio.setBackgroundResource(R.drawable.image_loader);
		AnimationDrawable anim2 = (AnimationDrawable) imageViewNegozio.getBackground();
		anim2.start();
		// The shop image URL is the HEI_IMG_NEGOZIO prefix plus the shop id, and the true flag
		// tells FullscreenActivity that this is a shop image.
		Ion.with(imageViewNegozio).load(Constants.HEI_IMG_NEGOZIO + prom.getIdnegozio().toString());
		imageViewNegozio.setOnClickListener(new FullImageListener(prom.getIdnegozio().toString(), true));

		TextView negozio = (TextView) findViewById(R.id.textViewNegozio);
		negozio.setText(prom.getIntestatario());

		TextView indirizzo = (TextView) findViewById(R.id.textViewIndirizzo);
		indirizzo.setText(prom.getIndirizzo());

		TextView citta = (TextView) findViewById(R.id.textViewCitta);
		citta.setText(prom.getCitta());

		TextView sito = (TextView) findViewById(R.id.textViewLink);
		sito.setText(prom.getSito());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		String uri;
		boolean ret = true;
		switch (item.getItemId()) {
		
		case R.id.maps:
			// Locale.ENGLISH keeps a dot as the decimal separator, which geo URIs need. %f writes
			// six decimals, so a latitude of 45.5 becomes "45.500000". The shop name in
			// parentheses becomes the pin label.
			uri = String.format(Locale.ENGLISH, "geo:%f,%f?z=5&q=%f,%f(%s)", prom.getLatitudine(), prom.getLongitudine(), prom.getLatitudine(), prom.getLongitudine(), prom.getIntestatario());
			intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
			// If no installed app handles the URI, a toast is shown instead of a crash.
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				// No app on the device opens this kind of URI.
				RepeatSafeToast.show(getApplicationContext(), getResources().getText(R.string.position_error).toString());
			}
			break;
		case R.id.email:
			Intent email = new Intent(Intent.ACTION_SEND);
			email.putExtra(Intent.EXTRA_EMAIL, new String[] { prom.getEmail() });
			email.putExtra(Intent.EXTRA_SUBJECT, "EHI");
			email.putExtra(Intent.EXTRA_TEXT, "");
			// The message/rfc822 type limits the chooser to mail apps. The recipient goes in as a
			// one-element array because EXTRA_EMAIL expects an array.
			email.setType("message/rfc822");
			startActivity(Intent.createChooser(email, getResources().getText(R.string.email_service)));
			break;
		case R.id.navigator:
			// This URI asks the navigation app for driving directions to the coordinates.
			uri = String.format(Locale.ENGLISH, "google.navigation:q=%f, %f", prom.getLatitudine(), prom.getLongitudine());
			intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				// No app on the device opens this kind of URI.
				RepeatSafeToast.show(getApplicationContext(), getResources().getText(R.string.position_error).toString());
			}
			break;
		case R.id.phonecall:
			chiamataDialog();
			break;
		case R.id.star:
			// If isPrefered is true but the id is not in the map, nothing changes. The unchanged
			// map is still saved and the result is still set.
			if (isPrefered) {
				if (prefered.containsKey(prom.getIdpromozione())) {
					prefered.remove(prom.getIdpromozione());
					item.setIcon(R.drawable.ic_action_important);
					isPrefered = false;
					prom.setPrefered(false);
				}
			} else {
				prefered.put(prom.getIdpromozione(), prom);
				item.setIcon(R.drawable.ic_important_active);
				isPrefered = true;
				prom.setPrefered(true);
			}
			// The whole map is serialized again. commit writes it synchronously, so
			// PreferedActivity reads the new value when it resumes.
			String tojson = new Gson().toJson(prefered);
			preferences.edit().putString("promozioniPrefered", tojson).commit();
			// MainActivity applies the new state to its list on return.
			setResult(RESULT_OK, new Intent().putExtra("PromotionSetted", prom));
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.promozione, menu);
		// The star icon set here reflects the state at creation; later toggles change the icon
		// directly on the MenuItem.
		if (isPrefered) {
			MenuItem item = menu.findItem(R.id.star);
			item.setIcon(R.drawable.ic_important_active);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	
	
	/**
	 * Asks for confirmation before calling. ACTION_CALL dials straight away without the dialer
	 * screen, and this screen finishes once the call starts.
	 */
	private void chiamataDialog() {
		AlertDialog.Builder callDialog = new AlertDialog.Builder(this);
		callDialog.setTitle(getResources().getText(R.string.to_call) + " " + prom.getTelefono() + " ?");
		callDialog.setPositiveButton(getResources().getText(R.string.call), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent phoneIntent = new Intent(Intent.ACTION_CALL);
				phoneIntent.setData(Uri.parse("tel:" + prom.getTelefono()));
				try {
					startActivity(phoneIntent);
					finish();

				} catch (android.content.ActivityNotFoundException ex) {
					RepeatSafeToast.show(getApplicationContext(), getResources().getText(R.string.call_error).toString());
				}
			}
		});
		// The negative button's handler is empty, so pressing it only closes the dialog.
		callDialog.setNegativeButton(getResources().getText(R.string.undo), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		callDialog.show();
	}

	// Gestore eventi
	private class FullImageListener implements View.OnClickListener {

		/**
		 * idImage is the promotion or shop id as text, and isNegozio tells FullscreenActivity
		 * which kind of image to show.
		 */
		private String idImage;
		private boolean isNegozio;

		public FullImageListener(String idImage, boolean isNegozio) {
			this.idImage = idImage;
			this.isNegozio = isNegozio;
		}

		@Override
		public void onClick(View v) {
			Intent i = new Intent(PromozioneActivity.this, FullscreenActivity.class);
			i.putExtra("isNegozio", this.isNegozio);
			i.putExtra("idImage", this.idImage);
			startActivity(i);
		}

	}
	
	/**
	 * Returns the promotion taken from the intent, which is null before onCreate has run.
	 */
	public PromozioneVO getPromotion() {
		return this.prom;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
