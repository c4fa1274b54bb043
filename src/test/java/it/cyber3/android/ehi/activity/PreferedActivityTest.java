/*
 * Marks one promotion as a favourite from the main list, then opens the favourites screen with the
 * intent that the drawer started. It checks that only that promotion is listed. It also checks
 * that tapping it asks for PromozioneActivity with the promotion and the Prefered flag.
 */
package it.cyber3.android.ehi.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import it.cyber3.android.ehi.Dispositivo;
import it.cyber3.android.ehi.R;
import it.cyber3.android.ehi.gson.PromozioneVO;

@RunWith(RobolectricTestRunner.class)
public class PreferedActivityTest {

	@Test
	public void ilCassettoApreIPreferitiEUnoApreIlSuoDettaglio() throws Exception {
		Dispositivo.prepara();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dispositivo.attendi(main.loader);
		ListView lista = (ListView) main.findViewById(R.id.listView1);
		// Row 3 is promotion 104, Cuffie senza fili; tapping its star is what puts it among the
		// favourites.
		lista.getAdapter().getView(3, null, lista).findViewById(R.id.image_setPrefer_icon).performClick();

		((ListView) main.findViewById(R.id.navigation_drawer)).performItemClick(null, 2, 2);
		// The favourites screen is built from the intent that the drawer's position 2 started,
		// since Robolectric launches nothing by itself.
		PreferedActivity preferiti = Robolectric.buildActivity(PreferedActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView elenco = (ListView) preferiti.findViewById(R.id.listView1);
		ListAdapter righe = elenco.getAdapter();
		assertEquals(1, righe.getCount());
		assertEquals("Cuffie senza fili", ((PromozioneVO) righe.getItem(0)).getArticolo());

		elenco.performItemClick(righe.getView(0, null, elenco), 0, righe.getItemId(0));
		Intent dettaglio = shadowOf(preferiti).getNextStartedActivityForResult().intent;
		assertEquals(PromozioneActivity.class.getName(), dettaglio.getComponent().getClassName());
		assertEquals(104L, (long) ((PromozioneVO) dettaglio.getSerializableExtra("promozione")).getIdpromozione());
		assertTrue(dettaglio.getBooleanExtra("Prefered", false));
	}
}
