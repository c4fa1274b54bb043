/*
 * Tests the settings screen that MainActivity opens from its menu, using Robolectric. Each test
 * calls Dispositivo.prepara first, builds MainActivity, and opens the screen through apri, which
 * returns the GeneralPreferenceFragment. The tests then wait with Dispositivo.attendi for the
 * lists loaded from ServerEhi and check the preferences, the dialogs and the search query. Setting
 * ServerEhi.interrompi or calling Dispositivo.senzaRete before apri changes what the screen
 * receives.
 */
package it.cyber3.android.ehi.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import it.cyber3.android.ehi.Dispositivo;
import it.cyber3.android.ehi.R;
import it.cyber3.android.ehi.fragment.GeneralPreferenceFragment;
import it.cyber3.android.ehi.server.ServerEhi;
import it.cyber3.android.ehi.util.CategoriesAdapter;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * Clicks the settings menu item, builds SettingsActivity from the intent that click started,
	 * and returns the fragment shown in android.R.id.content; the cast fails if that fragment is
	 * of another type.
	 */
	private GeneralPreferenceFragment apri(MainActivity main) {
		shadowOf(main).clickMenuItem(R.id.action_settings);
		SettingsActivity impostazioni = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		return (GeneralPreferenceFragment) impostazioni.getFragmentManager().findFragmentById(android.R.id.content);
	}

	@Test
	public void caricaCategorieEComuniELaSceltaCambiaLaRicerca() throws Exception {
		Dispositivo.prepara();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dispositivo.attendi(main.loader);
		GeneralPreferenceFragment frammento = apri(main);
		// The comuni list is the signal that loading has finished, so the checks below run only
		// after the lists are on the screen.
		Dispositivo.attendi(() -> frammento.findPreference("default_comune") != null);
		// By this point every dialog shown so far, including the waiting dialog, must be closed.
		for (Dialog attesa : ShadowDialog.getShownDialogs())
			assertFalse(attesa.isShowing());

		MultiSelectListPreference categorie = (MultiSelectListPreference) frammento.findPreference("multi_pref");
		assertEquals(Arrays.asList("Groceries", "Clothing", "Elettronica", "Events"), Arrays.asList(categorie.getEntries()));
		ListPreference comuni = (ListPreference) frammento.findPreference("default_comune");
		assertEquals(Arrays.asList("Comune di Milano", "Comune di Roma"), Arrays.asList(comuni.getEntries()));

		((ListPreference) frammento.findPreference("distanza_list")).setValue("5");
		((ListPreference) frammento.findPreference("lingua_list")).setValue("en");
		((CheckBoxPreference) frammento.findPreference("comuni_check")).setChecked(true);
		// The values "2" and "4" reach the query as c=2,4; the value "5" for comuni reaches it as
		// comune=5.
		categorie.setValues(new HashSet<String>(Arrays.asList("2", "4")));
		comuni.setValue("5");
		// Starts a search with the new settings, and the next line waits for its loader.
		main.ricerca(false);
		Dispositivo.attendi(main.loader);
		// Each setting made above shows up in the query the stub recorded: r=5 from distanza_list,
		// c=2,4, lang=en, and comune=5 because comuni_check is ticked.
		assertEquals("command=P&lat=45.464200&long=9.190000&r=5&c=2,4&lang=en&comune=5", ServerEhi.ultimaRichiesta);
		// The filtered answer fills the list with two rows.
		assertEquals(2, ((ListView) main.findViewById(R.id.listView1)).getAdapter().getCount());
	}

	@Test
	public void unaRispostaInterrottaNonAggiungeLeListe() throws Exception {
		Dispositivo.prepara();
		// Must be set before the screen opens, so the stub sends only half of each /Customer body.
		ServerEhi.interrompi = true;
		GeneralPreferenceFragment frammento = apri(Robolectric.buildActivity(MainActivity.class).setup().get());
		// No preference will ever appear here, so the test waits for every shown dialog to close
		// instead.
		Dispositivo.attendi(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		assertNull(frammento.findPreference("multi_pref"));
		assertNull(frammento.findPreference("default_comune"));
	}

	@Test
	public void unaListaDiCategorieSalvaConOkEAnnullaSenzaErrori() throws Exception {
		Dispositivo.prepara();
		GeneralPreferenceFragment frammento = apri(Robolectric.buildActivity(MainActivity.class).setup().get());
		Dispositivo.attendi(() -> frammento.findPreference("default_comune") != null);
		CategoriesAdapter categorie = new CategoriesAdapter(frammento.getActivity());
		categorie.setKey("categorie_scelte");
		categorie.setEntries(new String[] { "Groceries", "Clothing" });
		categorie.setEntryValues(new String[] { "1", "2" });
		frammento.getPreferenceScreen().addPreference(categorie);

		// Opens the multi-choice dialog of the added preference.
		categorie.performClick(frammento.getPreferenceScreen());
		AlertDialog scelta = (AlertDialog) categorie.getDialog();
		// Position 1 is "Clothing", whose value is "2".
		scelta.getListView().performItemClick(null, 1, 1);
		scelta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work queued on the main looper, so the stored value can be read after OK.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singleton("2"), PreferenceManager.getDefaultSharedPreferences(Dispositivo.contesto()).getStringSet("categorie_scelte", null));

		categorie.performClick(frammento.getPreferenceScreen());
		((AlertDialog) categorie.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(categorie.getDialog());
	}

	@Test
	public void senzaReteSoloLAvviso() throws Exception {
		Dispositivo.prepara();
		// The network is turned off before the screen opens, so only the notice should appear.
		Dispositivo.senzaRete();
		GeneralPreferenceFragment frammento = apri(Robolectric.buildActivity(MainActivity.class).setup().get());
		assertEquals(frammento.getString(R.string.connection_required), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(frammento.findPreference("multi_pref"));
	}
}
