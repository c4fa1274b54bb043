/*
 * Fills the content area with the general preference fragment.
 */
package it.cyber3.android.ehi.activity;

import android.app.Activity;
import android.os.Bundle;

import it.cyber3.android.ehi.fragment.GeneralPreferenceFragment;

/**
 * Settings screen: it only hosts GeneralPreferenceFragment.
 */
public class SettingsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the fragment itself; adding it again would
		// stack a second one.
		if (savedInstanceState == null)
			getFragmentManager().beginTransaction().replace(android.R.id.content, new GeneralPreferenceFragment()).commit();
	}
}
