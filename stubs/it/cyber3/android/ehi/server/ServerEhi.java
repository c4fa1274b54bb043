package it.cyber3.android.ehi.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Replacement of the app's server (Constants.HEI_SERVER), for the tests and the start only. It
 * answers the requests that the app makes from the data in stubs/dati.json, on 127.0.0.1:80;
 * stubs/hosts points the server's name here.
 */
public class ServerEhi {

	private static HttpServer server;
	private static JsonObject dati;
	/** The query of the last /Customer request, so a test can see what the app asked. */
	public static volatile String ultimaRichiesta;
	/** When set, /Customer answers break off halfway, as when the connection drops. */
	public static volatile boolean interrompi;

	public static synchronized void avvia() throws IOException {
		if (server != null)
			return;
		try (Reader reader = new FileReader("stubs/dati.json", StandardCharsets.UTF_8)) {
			dati = new Gson().fromJson(reader, JsonObject.class);
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException e) {
			return; // already serving in this JVM, from another class loader
		}
		server.createContext("/Customer", ServerEhi::customer);
		server.createContext("/ImgServlet", e -> immagine(e, "idpromozione", "promozioni"));
		server.createContext("/ImgNegozioServlet", e -> immagine(e, "idnegozio", "negozi"));
		server.start();
	}

	private static void customer(HttpExchange e) throws IOException {
		Map<String, String> q = parametri(e);
		ultimaRichiesta = e.getRequestURI().getRawQuery();
		JsonElement risposta;
		try {
			String command = q.getOrDefault("command", "");
			if (command.equals("P"))
				risposta = promozioni(q);
			else if (command.equals("CM"))
				risposta = categorie(q.getOrDefault("lang", "it"));
			else if (command.equals("COMUNI"))
				risposta = comuni();
			else
				throw new IllegalArgumentException("comando sconosciuto: " + command);
		} catch (RuntimeException ex) {
			JsonObject errore = new JsonObject();
			errore.addProperty("iderrore", 1);
			errore.addProperty("descrizione", "Richiesta non valida: " + ex.getMessage());
			risposta = errore;
		}
		// a line per field, as the app reads the body line by line
		byte[] corpo = new GsonBuilder().setPrettyPrinting().create().toJson(risposta).getBytes(StandardCharsets.UTF_8);
		if (interrompi) {
			e.sendResponseHeaders(200, corpo.length);
			e.getResponseBody().write(corpo, 0, corpo.length / 2);
			e.getResponseBody().flush();
			e.close();
			return;
		}
		rispondi(e, 200, "application/json; charset=utf-8", corpo);
	}

	private static JsonArray promozioni(Map<String, String> q) {
		double lat = Double.parseDouble(q.get("lat"));
		double lon = Double.parseDouble(q.get("long"));
		int raggio = Integer.parseInt(q.get("r"));
		boolean posizione = lat != 0 || lon != 0;
		Set<Integer> categorie = new HashSet<Integer>();
		for (String c : q.getOrDefault("c", "").split(","))
			if (!c.isEmpty())
				categorie.add(Integer.valueOf(c));
		String comune = q.get("comune");
		if (comune != null && comune.isEmpty())
			throw new IllegalArgumentException("comune vuoto");

		List<JsonObject> trovate = new ArrayList<JsonObject>();
		for (JsonElement elemento : dati.getAsJsonArray("promozioni")) {
			JsonObject p = elemento.getAsJsonObject();
			JsonObject negozio = cerca("negozi", "idnegozio", p.get("idnegozio").getAsLong());
			boolean diComune = negozio.has("comune") && negozio.get("comune").getAsBoolean();
			if (diComune && !negozio.get("idnegozio").getAsString().equals(comune))
				continue;
			if (!categorie.isEmpty() && !categorie.contains(p.get("idcategoria").getAsInt()))
				continue;
			double km = distanza(lat, lon, negozio.get("latitudine").getAsDouble(), negozio.get("longitudine").getAsDouble());
			if (posizione && raggio > 0 && km > raggio)
				continue;
			JsonObject vo = p.deepCopy();
			for (String campo : negozio.keySet())
				if (!campo.equals("comune"))
					vo.add(campo, negozio.get(campo));
			vo.addProperty("comune", diComune ? negozio.get("idnegozio").getAsInt() : 0);
			vo.addProperty("distanza", km);
			vo.addProperty("distanzaDescrizione", posizione ? String.format(Locale.ITALIAN, "%.1f km", km) : "");
			trovate.add(vo);
		}
		if (posizione)
			trovate.sort((a, b) -> Double.compare(a.get("distanza").getAsDouble(), b.get("distanza").getAsDouble()));
		JsonArray risultato = new JsonArray();
		for (JsonObject vo : trovate) {
			vo.remove("distanza");
			risultato.add(vo);
		}
		return risultato;
	}

	/** Haversine distance in km. */
	private static double distanza(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static JsonArray categorie(String lingua) {
		JsonArray risultato = new JsonArray();
		for (JsonElement elemento : dati.getAsJsonArray("categorie")) {
			JsonObject c = elemento.getAsJsonObject().deepCopy();
			JsonObject descrizioni = c.getAsJsonObject("descrizione");
			c.add("descrizione", descrizioni.has(lingua) ? descrizioni.get(lingua) : descrizioni.get("it"));
			risultato.add(c);
		}
		return risultato;
	}

	private static JsonArray comuni() {
		JsonArray risultato = new JsonArray();
		for (JsonElement elemento : dati.getAsJsonArray("negozi")) {
			JsonObject n = elemento.getAsJsonObject();
			if (n.has("comune") && n.get("comune").getAsBoolean()) {
				JsonObject c = new JsonObject();
				c.add("idnegozio", n.get("idnegozio"));
				c.add("intestatario", n.get("intestatario"));
				risultato.add(c);
			}
		}
		return risultato;
	}

	/** A solid PNG per id: t a thumbnail, m a medium image, no letter the full image. */
	private static void immagine(HttpExchange e, String parametro, String tabella) throws IOException {
		String valore = parametri(e).getOrDefault(parametro, "");
		int lato = 480;
		if (valore.startsWith("t") || valore.startsWith("m")) {
			lato = valore.startsWith("t") ? 64 : 240;
			valore = valore.substring(1);
		}
		JsonObject trovato;
		try {
			trovato = cerca(tabella, parametro, Long.parseLong(valore));
		} catch (RuntimeException ex) {
			trovato = null;
		}
		if (trovato == null) {
			rispondi(e, 404, "text/plain", "non trovata".getBytes(StandardCharsets.UTF_8));
			return;
		}
		BufferedImage img = new BufferedImage(lato, lato, BufferedImage.TYPE_INT_RGB);
		int colore = Color.HSBtoRGB((Long.parseLong(valore) * 0.13f) % 1, 0.6f, 0.9f);
		for (int x = 0; x < lato; x++)
			for (int y = 0; y < lato; y++)
				img.setRGB(x, y, colore);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		rispondi(e, 200, "image/png", png.toByteArray());
	}

	private static JsonObject cerca(String tabella, String chiave, long id) {
		for (JsonElement elemento : dati.getAsJsonArray(tabella))
			if (elemento.getAsJsonObject().get(chiave).getAsLong() == id)
				return elemento.getAsJsonObject();
		return null;
	}

	private static Map<String, String> parametri(HttpExchange e) {
		Map<String, String> q = new HashMap<String, String>();
		String query = e.getRequestURI().getRawQuery();
		if (query != null)
			for (String coppia : query.split("&")) {
				int uguale = coppia.indexOf('=');
				if (uguale > 0)
					q.put(coppia.substring(0, uguale), URLDecoder.decode(coppia.substring(uguale + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	private static void rispondi(HttpExchange e, int stato, String tipo, byte[] corpo) throws IOException {
		e.getResponseHeaders().set("Content-Type", tipo);
		e.sendResponseHeaders(stato, corpo.length);
		try (OutputStream out = e.getResponseBody()) {
			out.write(corpo);
		}
	}
}
