/*
 * Runs MainActivity under Robolectric against the test server and GPS fix set up by
 * Dispositivo.prepara. It checks the request sent, the rows and toasts shown, dialogs,
 * pull-to-refresh, the star, the drawer and menu, and the exit prompt. Preferences are written
 * before avvia because the first search starts while the activity is set up.
 * ServerEhi.ultimaRichiesta keeps the last query the server received, so tests compare it as a
 * literal string.
 */
package it.cyber3.android.ehi.activity;

import static it.cyber3.android.ehi.Dispositivo.testo;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import it.cyber3.android.ehi.Dispositivo;
import it.cyber3.android.ehi.R;
import it.cyber3.android.ehi.server.ServerEhi;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity main;

	@Before
	public void prepara() throws Exception {
		Dispositivo.prepara();
	}

	private void avvia() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// loader is null when no search was started, as with no network, so the wait is skipped.
		if (main.loader != null)
			Dispositivo.attendi(main.loader);
	}

	private SharedPreferences impostazioni() {
		return PreferenceManager.getDefaultSharedPreferences(Dispositivo.contesto());
	}

	private ListView lista() {
		return (ListView) main.findViewById(R.id.listView1);
	}

	private View riga(int i) {
		return lista().getAdapter().getView(i, null, lista());
	}

	@Test
	public void avvioElencaLePromozioniVicineEQuelleDelComune() throws Exception {
		// Comune 5 adds comune=5 to the query and adds one row, a comune's publication, to the six
		// nearby ones.
		impostazioni().edit().putBoolean("comuni_check", true).putString("default_comune", "5").commit();
		avvia();
		// Coordinates go out with six decimals: 45.4642 as 45.464200, 9.19 as 9.190000.
		assertEquals("command=P&lat=45.464200&long=9.190000&r=-1&c=&lang=it&comune=5", ServerEhi.ultimaRichiesta);
		assertEquals(7, lista().getAdapter().getCount());
		View prima = riga(0);
		assertEquals("Panettone artigianale", testo(prima, R.id.titolo));
		assertEquals("Scade il 31/12/2026", testo(prima, R.id.scadenza));
		assertEquals("0,3 km", testo(prima, R.id.distanza));
		assertEquals("€ 12.5", testo(prima, R.id.prezzo));
		View comune = riga(2);
		assertEquals("Mercatino di Natale", testo(comune, R.id.titolo));
		// Such a row differs by its background colour and an empty price.
		assertEquals(main.getResources().getColor(R.color.product_list_item_bg_comune), ((ColorDrawable) comune.getBackground()).getColor());
		assertEquals("", testo(comune, R.id.prezzo));
		assertEquals("Trovate 7 pubblicazioni", ShadowToast.getTextOfLatestToast());
		// The fetched list is also kept under promozionisalvate in the ehi preferences.
		assertTrue(main.getSharedPreferences("ehi", 0).getString("promozionisalvate", "").contains("Mercatino di Natale"));
	}

	@Test
	public void senzaReteAvvisaENonCerca() throws Exception {
		Dispositivo.senzaRete();
		avvia();
		// No network means no loader and nothing sent; only the connection_required dialog
		// appears.
		assertNull(main.loader);
		assertNull(ServerEhi.ultimaRichiesta);
		assertEquals(main.getText(R.string.connection_required), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void senzaPosizioneCercaAQualsiasiDistanza() throws Exception {
		// With no last known fix, the query carries zero coordinates and the toast_no_position
		// toast shows.
		shadowOf(Dispositivo.contesto().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		impostazioni().edit().putString("distanza_list", "5").commit();
		avvia();
		assertTrue(ShadowToast.showedToast(main.getString(R.string.toast_no_position)));
		// Though distanza_list is 5, r stays -1 without a position, and rows show no distance.
		assertEquals("command=P&lat=0.000000&long=0.000000&r=-1&c=&lang=it", ServerEhi.ultimaRichiesta);
		assertEquals(6, lista().getAdapter().getCount());
		assertEquals("", testo(riga(0), R.id.distanza));
	}

	@Test
	public void unaRispostaDiErroreOInterrottaLasciaLElencoVuoto() throws Exception {
		// comuni_check acceso senza un comune scelto: il server non sa rispondere
		impostazioni().edit().putBoolean("comuni_check", true).commit();
		avvia();
		assertEquals(main.getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());
		// An error leaves no adapter at all, not an empty one.
		assertNull(lista().getAdapter());

		// una risposta interrotta a metà lascia l'elenco vuoto
		impostazioni().edit().putBoolean("comuni_check", false).commit();
		ServerEhi.interrompi = true;
		// This starts a new loader, so main.loader is read again after the call to wait for that
		// task.
		main.ricerca(false);
		Dispositivo.attendi(main.loader);
		assertNull(lista().getAdapter());
	}

	@Test
	public void conIlGpsSpentoProponeLeImpostazioniDiLocalizzazione() throws Exception {
		shadowOf(Dispositivo.contesto().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// GPS is off while gps_checkbox asks for it, so the activity offers the location settings.
		impostazioni().edit().putBoolean("gps_checkbox", true).commit();
		avvia();
		// the progress dialog of the search comes after it
		AlertDialog proposta = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertTrue(proposta.isShowing());
		assertEquals(main.getText(R.string.enable_gps), shadowOf(proposta).getMessage());
		proposta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void trascinareCercaDiNuovoConPosizioneERaggioCorrenti() throws Exception {
		avvia();
		assertEquals(6, lista().getAdapter().getCount());
		// After moving to Rome with radius 1, only one promotion is in range, so onRefresh must
		// read both values again instead of reusing the start-up ones.
		Dispositivo.posizione(41.8905, 12.4955);
		impostazioni().edit().putString("distanza_list", "1").commit();
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_container);
		main.onRefresh();
		assertTrue(swipe.isRefreshing());
		// The looper runs two seconds ahead before the wait, and the spinner must be off once the
		// new list is shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Dispositivo.attendi(main.loader);
		assertEquals(1, lista().getAdapter().getCount());
		assertEquals("Olio extravergine", testo(riga(0), R.id.titolo));
		assertFalse(swipe.isRefreshing());
	}

	@Test
	public void laStellaDiUnaRigaSegnaEToglieIlPreferito() throws Exception {
		avvia();
		SharedPreferences ehi = main.getSharedPreferences("ehi", 0);
		// Row 0 is promotion 101; the star adds or removes key "101" in the JSON map under
		// promozioniPrefered.
		View stella = riga(0).findViewById(R.id.image_setPrefer_icon);
		stella.performClick();
		assertTrue(ehi.getString("promozioniPrefered", "").contains("\"101\":"));
		stella.performClick();
		assertFalse(ehi.getString("promozioniPrefered", "").contains("\"101\":"));

		// segnata di nuovo, poi tolta dal dettaglio: la stella la toglie e la segna ancora
		stella.performClick();
		// The star keeps its marked tag while the map is emptied, so the next tap unmarks it
		// despite the missing entry, and the one after stores it again.
		ehi.edit().putString("promozioniPrefered", "{}").commit();
		stella.performClick();
		assertNull(stella.getTag());
		stella.performClick();
		assertTrue(ehi.getString("promozioniPrefered", "").contains("\"101\":"));
	}

	@Test
	public void ilCassettoEIlMenuApronoGliAltriSchermi() throws Exception {
		avvia();
		ListView voci = (ListView) main.findViewById(R.id.navigation_drawer);
		// Position 0 is the list already shown, so no screen starts; positions 1 to 3 open these
		// three screens in order.
		voci.performItemClick(null, 0, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
		Class<?>[] schermi = { SettingsActivity.class, PreferedActivity.class, AboutActivity.class };
		for (int i = 1; i <= 3; i++) {
			voci.performItemClick(null, i, i);
			assertEquals(schermi[i - 1].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// The options menu reaches the same settings and about screens.
		shadowOf(main).clickMenuItem(R.id.action_settings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.id.action_about);
		assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void indietroChiedeSeUscireEEsciSalvaLElenco() throws Exception {
		avvia();
		SharedPreferences ehi = main.getSharedPreferences("ehi", 0);
		// Removing the saved list shows that confirming the exit writes it again.
		ehi.edit().remove("promozionisalvate").commit();
		main.onBackPressed();
		// The negative button keeps the activity open; only the positive one finishes it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertTrue(ehi.getString("promozionisalvate", "").contains("Panettone artigianale"));
	}
}
