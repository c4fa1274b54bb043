/*
 * Both show overloads check one static map of last-shown times, keyed by the resource id or by the
 * text itself, so an id and the string it resolves to are tracked separately. Because the methods
 * are synchronized, each check and its timestamp update happen together.
 */
package it.cyber3.android.ehi.util;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows toasts while suppressing repeats of the same message within DURATION milliseconds.
 */
public class RepeatSafeToast {
	
	  private static final int DURATION = 2000;
	  private static final Map<Object, Long> lastShown = new HashMap<Object, Long>();
	 
	  private static boolean isRecent(Object key) {
	    boolean isRecent = false;
	    Long lastShownTime = lastShown.get(key);
	    if (lastShownTime != null) {
	      long now = System.currentTimeMillis();
	      // The bound is inclusive: after a show at 1000 ms, a repeat at 3000 is dropped and one
	      // at 3001 is shown.
	      if ( (lastShownTime + DURATION) >= now) {
	        isRecent = true;
	      }
	    }    
	    return isRecent;
	  }
	 
	  public static synchronized void show(Context context, int resId) {
	    if (!isRecent(resId)) {
	      Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	      // Only an actual show resets the time, so suppressed calls never extend the window.
	      lastShown.put(resId, System.currentTimeMillis());    
	    }
	  }
	 
	  public static synchronized void show(Context context, String text) {
	    if (!isRecent(text)) {
	      Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	      lastShown.put(text, System.currentTimeMillis());    
	    }
	  }

}
