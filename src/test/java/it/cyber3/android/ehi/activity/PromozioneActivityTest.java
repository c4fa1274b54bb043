/*
 * Opens the detail screen the way the app does: a tap on a row of MainActivity's list, whose
 * started intent is then fed to a new PromozioneActivity. Tests read the fields shown, the hidden
 * price and quantity, the intents of the menu items, the favourite star and its result back to the
 * list, and the images loaded from the test server. The main activity's controller is kept so that
 * one test can pause it and deliver the detail's result as the platform would.
 */
package it.cyber3.android.ehi.activity;

import static it.cyber3.android.ehi.Dispositivo.testo;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import it.cyber3.android.ehi.Dispositivo;
import it.cyber3.android.ehi.R;
import it.cyber3.android.ehi.gson.PromozioneVO;

@RunWith(RobolectricTestRunner.class)
public class PromozioneActivityTest {

	/**
	 * Kept so a test can drive the main activity through pause, stop and restart around a result.
	 */
	private ActivityController<MainActivity> controllo;
	private MainActivity main;
	/**
	 * The intent of the last apri, needed again as the request when handing a result back to main.
	 */
	private Intent richiesta;

	@Before
	public void prepara() throws Exception {
		Dispositivo.prepara();
		controllo = Robolectric.buildActivity(MainActivity.class).setup();
		main = controllo.get();
		Dispositivo.attendi(main.loader);
	}

	private View riga(int i) {
		ListView lista = (ListView) main.findViewById(R.id.listView1);
		return lista.getAdapter().getView(i, null, lista);
	}

	/** Taps row i of the list and opens the detail screen that the list asks for. */
	private PromozioneActivity apri(int i) {
		ListView lista = (ListView) main.findViewById(R.id.listView1);
		lista.performItemClick(riga(i), i, lista.getAdapter().getItemId(i));
		richiesta = shadowOf(main).getNextStartedActivityForResult().intent;
		// Clearing main's queue makes later reads of its started activities begin empty.
		shadowOf(main).clearNextStartedActivities();
		return Robolectric.buildActivity(PromozioneActivity.class, richiesta).setup().get();
	}

	@Test
	public void toccareUnaRigaApreIlDettaglio() {
		View schermo = apri(0).findViewById(android.R.id.content);
		assertEquals("Panettone artigianale", testo(schermo, R.id.textViewTitolo));
		assertEquals("€ 12.5", testo(schermo, R.id.textViewPrezzo));
		assertEquals("Disponibili 20 pezzi", testo(schermo, R.id.textViewQuantita));
		assertEquals("Panettone di un chilo con uvetta e canditi.", testo(schermo, R.id.textViewDescrizione));
		assertEquals("Forno Duomo", testo(schermo, R.id.textViewNegozio));
		assertEquals("Via Torino 2", testo(schermo, R.id.textViewIndirizzo));
		assertEquals("Milano", testo(schermo, R.id.textViewCitta));
		assertEquals("http://forno.example", testo(schermo, R.id.textViewLink));
	}

	@Test
	public void senzaPrezzoNePezziLiNasconde() {
		// Row 4, Riparazioni, has neither price nor pieces, so both views are hidden rather than
		// left blank.
		PromozioneActivity dettaglio = apri(4);
		assertEquals("Riparazioni", testo(dettaglio.findViewById(android.R.id.content), R.id.textViewTitolo));
		assertEquals(View.GONE, dettaglio.findViewById(R.id.textViewPrezzo).getVisibility());
		assertEquals(View.GONE, dettaglio.findViewById(R.id.textViewQuantita).getVisibility());
	}

	@Test
	public void ilMenuApreMappaNavigatoreEmailEChiamata() {
		PromozioneActivity dettaglio = apri(0);
		ShadowActivity schermo = shadowOf(dettaglio);
		schermo.clickMenuItem(R.id.maps);
		Intent mappa = schermo.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mappa.getAction());
		// The geo URI carries the shop's coordinates with six decimals twice, a zoom of 5, and the
		// shop name as the label.
		assertEquals("geo:45.463700,9.186800?z=5&q=45.463700,9.186800(Forno Duomo)", mappa.getDataString());
		schermo.clickMenuItem(R.id.navigator);
		// Navigation puts a comma and a space between latitude and longitude, unlike the geo URI.
		assertEquals("google.navigation:q=45.463700, 9.186800", schermo.getNextStartedActivity().getDataString());
		schermo.clickMenuItem(R.id.email);
		Intent scelta = schermo.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, scelta.getAction());
		Intent email = scelta.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] { "forno@negozi.example" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// A call starts nothing at once: it asks first, and only the positive button starts
		// ACTION_CALL, after which the detail finishes.
		schermo.clickMenuItem(R.id.phonecall);
		assertNull(schermo.getNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent chiamata = schermo.getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, chiamata.getAction());
		assertEquals("tel:021234567", chiamata.getDataString());
		assertTrue(dettaglio.isFinishing());
	}

	@Test
	public void senzaUnNavigatoreLoDice() {
		PromozioneActivity dettaglio = apri(0);
		// With activity checking on, no installed activity handles the navigation intent, so the
		// detail must show position_error instead of failing.
		shadowOf(dettaglio.getApplication()).checkActivities(true);
		shadowOf(dettaglio).clickMenuItem(R.id.navigator);
		assertEquals(dettaglio.getString(R.string.position_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void laStellaCambiaIlPreferitoEIlElencoLoMostraAlRitorno() {
		PromozioneActivity dettaglio = apri(0);
		// The star stores promotion 101 at once and sets RESULT_OK with the changed promotion
		// under PromotionSetted.
		shadowOf(dettaglio).clickMenuItem(R.id.star);
		assertTrue(main.getSharedPreferences("ehi", 0).getString("promozioniPrefered", "").contains("\"101\":"));
		assertEquals(Activity.RESULT_OK, shadowOf(dettaglio).getResultCode());
		Intent risultato = shadowOf(dettaglio).getResultIntent();
		assertTrue(((PromozioneVO) risultato.getSerializableExtra("PromotionSetted")).isPrefered());

		// The list is paused and stopped before the result arrives and resumed after, as when
		// returning from the detail; only then must its row carry the Prefered tag.
		controllo.pause().stop();
		shadowOf(main).receiveResult(richiesta, Activity.RESULT_OK, risultato);
		controllo.restart().start().resume();
		assertEquals("Prefered", riga(0).findViewById(R.id.image_setPrefer_icon).getTag());

		// A second tap on the same detail removes it from the stored favourites again.
		shadowOf(dettaglio).clickMenuItem(R.id.star);
		assertFalse(main.getSharedPreferences("ehi", 0).getString("promozioniPrefered", "").contains("\"101\":"));
	}

	@Test
	public void toccareLeImmaginiLeApreAPienoSchermo() throws Exception {
		PromozioneActivity dettaglio = apri(0);
		dettaglio.findViewById(R.id.imageViewPromotion).performClick();
		Intent promozione = shadowOf(dettaglio).getNextStartedActivity();
		assertEquals(FullscreenActivity.class.getName(), promozione.getComponent().getClassName());
		// The promotion image sends its promotion id; the shop image sends the shop id with
		// isNegozio true.
		assertEquals("101", promozione.getStringExtra("idImage"));
		assertFalse(promozione.getBooleanExtra("isNegozio", true));

		dettaglio.findViewById(R.id.imageViewNegozio).performClick();
		Intent negozio = shadowOf(dettaglio).getNextStartedActivity();
		assertEquals("1", negozio.getStringExtra("idImage"));
		assertTrue(negozio.getBooleanExtra("isNegozio", false));

		// the server's images: the promotion's medium one, the shop's thumbnail, then the full one
		assertCaricata(240, (ImageView) dettaglio.findViewById(R.id.imageViewPromotion));
		assertCaricata(64, (ImageView) dettaglio.findViewById(R.id.imageViewNegozio));
		FullscreenActivity schermo = Robolectric.buildActivity(FullscreenActivity.class, negozio).setup().get();
		assertCaricata(480, (ImageView) ((ViewGroup) schermo.findViewById(android.R.id.content)).getChildAt(0));
	}

	/**
	 * Ion fills the view asynchronously, so this waits up to fifteen seconds for a drawable of the
	 * expected width. The width is how the test tells which image arrived, and the assert then
	 * reports the width actually reached.
	 */
	private static void assertCaricata(int lato, ImageView immagine) throws InterruptedException {
		Dispositivo.attendi(() -> immagine.getDrawable() != null && immagine.getDrawable().getIntrinsicWidth() == lato);
		assertEquals(lato, immagine.getDrawable().getIntrinsicWidth());
	}
}
