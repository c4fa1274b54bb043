package it.cyber3.android.ehi.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * The device's position from the platform's LocationManager. The position is looked up as soon as
 * the tracker is created, and kept up to date by the location updates it asks for until
 * stopUsingGPS().
 */
public class GPSTracker implements LocationListener {

	private static final long MIN_TIME_BW_UPDATES = 60000;
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final Context mContext;
	private LocationManager locationManager;
	private Location location;
	private boolean canGetLocation = false;
	private double latitude, longitude;

	public GPSTracker(Context context) {
		mContext = context;
		getLocation();
	}

	/**
	 * Asks each enabled provider for updates and takes the first last known position, GPS before
	 * network. Returns null when no provider has one.
	 */
	public Location getLocation() {
		locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		canGetLocation = false;
		location = null;
		for (String provider : PROVIDERS) {
			if (!locationManager.isProviderEnabled(provider))
				continue;
			canGetLocation = true;
			try {
				locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
				if (location == null)
					location = locationManager.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
		return location;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * True when the GPS or the network provider is enabled, as found by the last look-up.
	 */
	public boolean canGetLocation() {
		return canGetLocation;
	}

	public void stopUsingGPS() {
		if (locationManager != null)
			locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location nuova) {
		location = nuova;
		latitude = nuova.getLatitude();
		longitude = nuova.getLongitude();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
