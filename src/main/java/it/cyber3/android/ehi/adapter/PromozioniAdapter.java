/*
 * Binds a list of promotions to rows of the list_promozioni layout and lets the user star or
 * unstar each row. getView reuses row views through a ViewHolder kept in the view tag, fills in
 * text, background colour and price, starts an image load and attaches a PreferedListener carrying
 * the row position. getView and the listener share the star icon's tag as the row's starred flag.
 * The listener keeps starred promotions as a JSON map from id to promotion in the "ehi"
 * preferences under "promozioniPrefered".
 */
package it.cyber3.android.ehi.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;

import it.cyber3.android.ehi.R;
import it.cyber3.android.ehi.core.Constants;
import it.cyber3.android.ehi.gson.PromozioneVO;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class PromozioniAdapter extends ArrayAdapter<PromozioneVO> {

	private final Context context;

	/**
	 * Every override here reads this field directly rather than the superclass, and getCount
	 * treats a null list as zero rows.
	 */
	private final List<PromozioneVO> trovate;
	private LayoutInflater inflater = null;

	private AnimationDrawable anim;

	private SharedPreferences preferences;

	public PromozioniAdapter(Context contesto, List<PromozioneVO> promozioni) {
		super(contesto, R.layout.list_promozioni, promozioni);
		context = contesto;
		trovate = promozioni;
		preferences = contesto.getSharedPreferences("ehi", Context.MODE_PRIVATE);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return (trovate == null) ? 0 : trovate.size();
	}

	@Override
	public PromozioneVO getItem(int position) {

		return trovate.get(position);
	}

	@Override
	public long getItemId(int position) {
		return trovate.get(position).getIdpromozione();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		// A recycled view without a holder tag is handled like no view at all and a fresh row is
		// inflated; passing false keeps inflate from attaching the row to parent, since the list
		// view adds it itself.
		if (convertView == null || convertView.getTag() == null) {

			holder = new ViewHolder();

			vi = inflater.inflate(R.layout.list_promozioni, parent, false);

			holder.articolo = (TextView) vi.findViewById(R.id.titolo); // title
			holder.scadenza = (TextView) vi.findViewById(R.id.scadenza); // scadenza
			holder.imageView = (ImageView) vi.findViewById(R.id.thumbnail); // thumb
			holder.distanza = (TextView) vi.findViewById(R.id.distanza);
			holder.prezzo = (TextView) vi.findViewById(R.id.prezzo);
			holder.preferdIcon = (ImageView) vi
					.findViewById(R.id.image_setPrefer_icon);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();

		}

		final PromozioneVO prom = getItem(position);

		holder.distanza.setText(prom.getDistanzaDescrizione());

		if (prom.getComune() != 0)
			vi.setBackgroundColor(context.getResources().getColor(
					R.color.product_list_item_bg_comune));
		else
			vi.setBackgroundColor(context.getResources().getColor(
					R.color.product_list_item_bg));

		// The listener reads this tag, not the promotion's flag, to decide which way to toggle, so
		// the two are set together here.
		if (prom.isPrefered()) {
			holder.preferdIcon.setTag("Prefered");
			holder.preferdIcon.setImageResource(R.drawable.ic_important_active);

		} else {
			holder.preferdIcon.setTag("");
			holder.preferdIcon.setImageResource(R.drawable.ic_important);
		}
		// A new listener is attached on each bind so a recycled icon always toggles the promotion
		// now shown at this position.
		holder.preferdIcon.setOnClickListener(new PreferedListener(position));

		// Setting all values in listview
		String particolo = prom.getArticolo();
		if (particolo.length() > 15)
			particolo = particolo.substring(0, 15);
		// A price of 2.5 on a promotion whose comune is 0 renders as "€ 2.5" through
		// double-to-string; a zero price or a nonzero comune clears the text.
		if (prom.getPrezzo() > 0.0 && prom.getComune() == 0)
			holder.prezzo.setText("€ " + prom.getPrezzo());
		else
			holder.prezzo.setText(null);

		holder.articolo.setText(prom.getArticolo());
		String scade = prom.getDatascadenza();

		holder.scadenza.setText(context.getResources().getText(R.string.expires)
				+ " " + scade);

		// The animated loader plays as the background while Ion fetches the picture, whose URL is
		// HEI_IMG with the promotion id appended, e.g. id 42 adds "42" to its end.
		holder.imageView.setBackgroundResource(R.drawable.image_loader);
		holder.aDrawable = (AnimationDrawable) holder.imageView
				.getBackground();
		holder.aDrawable.start();

		Ion.with(holder.imageView).load(
				Constants.HEI_IMG + prom.getIdpromozione().toString());
		return vi;
	}

	/**
	 * Caches a row's child views so rebinding skips findViewById; it lives in the row view's tag.
	 */
	static class ViewHolder {
		TextView articolo, distanza;
		PromozioneVO promozione;
		TextView scadenza;
		TextView prezzo;
		ImageView imageView;
		ImageView preferdIcon;
		AnimationDrawable aDrawable;
		
		int position; // holder
						// posizionale
	}

	private class PreferedListener implements View.OnClickListener {

		private int position;

		/**
		 * @param position
		 *            posizione
		 */
		public PreferedListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			PromozioneVO prom = getItem(position);

			HashMap<Long, PromozioneVO> prefered = new HashMap<Long, PromozioneVO>();
			// A missing or blank stored string leaves the map empty instead of handing it to Gson.
			String caricatedapreferenze = preferences.getString(
					"promozioniPrefered", "");
			if (caricatedapreferenze != null
					&& caricatedapreferenze.trim().length() > 0) {
				Type listType = new TypeToken<HashMap<Long, PromozioneVO>>() {
				}.getType();

				prefered = new Gson().fromJson(caricatedapreferenze, listType);
			}

			// The listener is set on the icon itself, so v is that icon and findViewById finds v
			// by its own id.
			ImageView imgB = (ImageView) v
					.findViewById(R.id.image_setPrefer_icon);

			if (imgB.getTag() instanceof String
					&& ((String) imgB.getTag()).equalsIgnoreCase("Prefered")) {
				imgB.setImageResource(R.drawable.ic_important);
				// The icon, flag and tag turn inactive in every case, so the row can be starred
				// again; the map entry goes only when the stored map holds this id.
				prom.setPrefered(false);
				imgB.setTag(null);
				if (prefered.containsKey(prom.getIdpromozione())) {
					prefered.remove(prom.getIdpromozione());
				}
			} else {
				prom.setPrefered(true);
				imgB.setImageResource(R.drawable.ic_important_active);
				imgB.setTag("Prefered");
				prefered.put(prom.getIdpromozione(), prom);
			}
			trovate.set(position, prom);

			// salva di nuovo
			String tojson = new Gson().toJson(prefered);
			// commit writes synchronously on the main thread, and the whole map is rewritten on
			// each click.
			preferences.edit().putString("promozioniPrefered", tojson).commit();
		}

	}

}
