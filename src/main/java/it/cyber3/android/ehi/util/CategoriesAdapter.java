package it.cyber3.android.ehi.util;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.MultiSelectListPreference;

public class CategoriesAdapter extends MultiSelectListPreference{
	private MultiSelectListPreference mPreference;
	private String [] valStrings;
	
	/**
	 * mPref is the preference whose entry values onClick rewrites; entryvalues is kept so they can
	 * be restored.
	 */
	public CategoriesAdapter(Context context, MultiSelectListPreference mPref, String [] entryvalues) {
		super(context);
		mPreference = mPref;
		valStrings = entryvalues;
		
	}

	public CategoriesAdapter(Context context) {
		super(context);
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Records the button, so that closing after the positive one saves the selection.
		super.onClick(dialog, which);
		// Any other button or list index falls through and changes nothing.
		switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
        	dialog.dismiss();
            break;

        // A null getValues() takes the else branch, so the entry values are blanked.
        case DialogInterface.BUTTON_NEGATIVE:
        	// Built with the context alone, there is no preference to rewrite.
        	if (mPreference == null)
        		break;
        	// Restore the entry values when nothing is selected, otherwise blank them out
        	if (mPreference.getValues()!=null && mPreference.getValues().isEmpty())
        		mPreference.setEntryValues(valStrings);
        	else
        	{
        		String [] strEmpty = {""};
        		mPreference.setEntryValues(strEmpty);
        	}
            
            break;
		}
	   }
}
