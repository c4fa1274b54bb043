/*
 * Checks that the about screen shows each entry of About_list_items as a group whose one child is
 * the About_list_values entry at the same index, and that the team line is filled.
 */
package it.cyber3.android.ehi.activity;

import static it.cyber3.android.ehi.Dispositivo.testo;
import static org.junit.Assert.*;

import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import it.cyber3.android.ehi.R;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void mostraOgniVoceConIlSuoValoreEIlTeam() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		String[] voci = about.getResources().getStringArray(R.array.About_list_items);
		String[] valori = about.getResources().getStringArray(R.array.About_list_values);
		ExpandableListAdapter adapter = about.getExpandableListView().getExpandableListAdapter();
		assertEquals(voci.length, adapter.getGroupCount());
		// Items and values pair by index, so a values array shorter than the items fails here with
		// an index error.
		for (int i = 0; i < voci.length; i++) {
			assertEquals(voci[i], testo(adapter.getGroupView(i, false, null, about.getExpandableListView()), android.R.id.text1));
			assertEquals(1, adapter.getChildrenCount(i));
			assertEquals(valori[i], testo(adapter.getChildView(i, 0, true, null, about.getExpandableListView()), android.R.id.text1));
		}
		String team = ((TextView) about.findViewById(R.id.develop_team)).getText().toString();
		// The shown text is the failure message.
		assertTrue(team, team.startsWith("Sviluppato da Cyber3"));
	}
}
