package it.cyber3.android.ehi.activity;

import static it.cyber3.android.ehi.Dispositivo.testo;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import it.cyber3.android.ehi.Dispositivo;
import it.cyber3.android.ehi.R;
import it.cyber3.android.ehi.server.ServerEhi;

/**
 * The app's start here, not one of the tests: MainActivity in Robolectric against the server
 * replacement (stubs/), with a GPS fix at -Dlat and -Dlon. It prints what the screen shows and
 * saves it to target/schermata.png.
 * mvn -B test -Dtest=AvvioEhi -Dlat=45.4642 -Dlon=9.19
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvvioEhi {

	@Test
	public void avvia() throws Exception {
		ServerEhi.avvia();
		Dispositivo.posizione(Double.parseDouble(System.getProperty("lat", "45.4642")), Double.parseDouble(System.getProperty("lon", "9.19")));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dispositivo.attendi(main.loader);
		// the thumbnails come from the server too
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}

		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		ListView lista = (ListView) main.findViewById(R.id.listView1);
		ListAdapter righe = lista.getAdapter();
		for (int i = 0; righe != null && i < righe.getCount(); i++) {
			View riga = righe.getView(i, null, lista);
			System.out.println(testo(riga, R.id.titolo) + " | " + testo(riga, R.id.scadenza) + " | " + testo(riga, R.id.distanza) + " | " + testo(riga, R.id.prezzo));
		}

		View schermo = main.getWindow().getDecorView();
		Bitmap schermata = Bitmap.createBitmap(schermo.getWidth(), schermo.getHeight(), Bitmap.Config.ARGB_8888);
		// Ion fades the images in from their first drawing
		schermo.draw(new Canvas(schermata));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		schermo.draw(new Canvas(schermata));
		try (OutputStream png = new FileOutputStream("target/schermata.png")) {
			schermata.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Schermata: target/schermata.png");
	}
}
