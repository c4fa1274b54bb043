package it.cyber3.android.ehi.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;

import it.cyber3.android.ehi.core.Constants;

/**
 * Shows the full image of a promotion, or of a shop when the "isNegozio" extra is true. The id
 * comes in the "idImage" extra.
 */
public class FullscreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView immagine = new ImageView(this);
		immagine.setBackgroundColor(Color.BLACK);
		setContentView(immagine);

		String idImage = getIntent().getStringExtra("idImage");
		boolean isNegozio = getIntent().getBooleanExtra("isNegozio", false);
		// carichiamo l'immagine completa del negozio o della promozione
		Ion.with(immagine).load((isNegozio ? Constants.HEI_IMG_NEGOZIO_COMPLETA : Constants.HEI_IMG_COMPLETA) + idImage);
	}
}
