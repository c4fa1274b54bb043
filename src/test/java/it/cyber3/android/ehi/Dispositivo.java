package it.cyber3.android.ehi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import it.cyber3.android.ehi.server.ServerEhi;

/**
 * The device's part in the tests: the server replacement, the network and the GPS fix.
 */
public class Dispositivo {

	public static final double DUOMO_LAT = 45.4642, DUOMO_LON = 9.19;

	/** Starts the server replacement and gives a GPS fix at the Duomo of Milano. */
	public static void prepara() throws Exception {
		ServerEhi.avvia();
		ServerEhi.ultimaRichiesta = null;
		ServerEhi.interrompi = false;
		posizione(DUOMO_LAT, DUOMO_LON);
	}

	public static void posizione(double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		shadowOf(contesto().getSystemService(LocationManager.class)).simulateLocation(fix);
	}

	public static void senzaRete() {
		ConnectivityManager cm = contesto().getSystemService(ConnectivityManager.class);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
	}

	/** Runs the main looper until the task has finished, onPostExecute included. */
	public static void attendi(AsyncTask<?, ?, ?> task) throws InterruptedException {
		attendi(() -> task.getStatus() == AsyncTask.Status.FINISHED);
	}

	/** Runs the main looper until fatto holds, for 15 seconds at most. */
	public static void attendi(BooleanSupplier fatto) throws InterruptedException {
		long fine = System.currentTimeMillis() + 15000;
		while (!fatto.getAsBoolean() && System.currentTimeMillis() < fine) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String testo(View vista, int id) {
		return ((TextView) vista.findViewById(id)).getText().toString();
	}

	public static Context contesto() {
		return RuntimeEnvironment.getApplication();
	}
}
