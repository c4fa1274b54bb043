/*
 * Static helpers that ask Android system services about device state. One reports whether a Wi‑Fi
 * or mobile data connection is currently up, and the other reports whether the GPS location
 * provider is enabled. Both take any Context and keep no state between calls.
 */
package it.cyber3.android.ehi.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CustomUtils {
	
	public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager = 
              (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
     
        // Only these two network types are queried, so a device connected solely through another
        // type, such as Ethernet, gets false.
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        
        // Either network type may be absent on devices lacking that radio
        return (networkInfo != null && networkInfo.isConnected())
                || (mobileInfo != null && mobileInfo.isConnected());
    }
	
	public static boolean isGpsAvailable(Context ctx)
	{
		 LocationManager locationManager = (LocationManager) ctx.getSystemService ( Context.LOCATION_SERVICE ); 
         // This reports only whether the provider is switched on, not whether a location fix
         // exists yet.
         boolean statusOfGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER); 
         
         return statusOfGPS;
	}

}
