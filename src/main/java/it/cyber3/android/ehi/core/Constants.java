/*
 * Holds the server base address, image servlet addresses and request URL templates for the
 * promotion service, plus two storage key names and an integer identifier. Image addresses end in
 * a query parameter so an id can be appended.
 */
package it.cyber3.android.ehi.core;

public class Constants {

	public static final String HEI_SERVER = "http://promozioni.example";
	
	public static final String HEI_IMG = "http://promozioni.example/ImgServlet?idpromozione=t";
	
	public static final String HEI_IMG_COMPLETA = "http://promozioni.example/ImgServlet?idpromozione=";
	
	public static final String HEI_IMG_NEGOZIO = "http://promozioni.example/ImgNegozioServlet?idnegozio=t";
	
	public static final String HEI_IMG_NEGOZIO_COMPLETA = "http://promozioni.example/ImgNegozioServlet?idnegozio=";
	
	public static final String HEI_IMG_PROMOZIONE = "http://promozioni.example/ImgServlet?idpromozione=m";
	
	public static final String HEI_GETCATEGORIE = HEI_SERVER + "/Customer?command=CM&lang=%s";
	
	public static final String HEI_COMUNI = HEI_SERVER + "/Customer?command=COMUNI";
	
	public static final String HEI_GETPROMOZIONE = HEI_SERVER + "/Customer?command=PRO&id=";
	
	/**
	 * Filled by String.format with latitude and longitude at six decimals, an integer radius and
	 * strings for c and lang; Locale.ENGLISH keeps a dot as decimal sign, e.g. 45.5 gives
	 * 45.500000.
	 */
	public static final String HEI_GETPROMOZIONI = HEI_SERVER + "/Customer?command=P&lat=%3.6f&long=%3.6f&r=%d&c=%s&lang=%s";
	
	public static final String HEI_GETPROMOZIONI_COMUNE = HEI_SERVER + "/Customer?command=P&lat=%3.6f&long=%3.6f&r=%d&c=%s&lang=%s&comune=%s";
	
	public static final String LONGITUDE_STORED = "LAST_LOGNITUDE";

	public static final String LATITUTE_STORED = "LAST_LATITUDE";
	public static final int PROM_ID_IDENTIFIER = 11;

}
