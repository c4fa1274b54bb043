package it.cyber3.android.ehi.gson;

import java.io.Serializable;

/**
 * One promotion as the server sends it; the field names are the JSON keys. It travels as a
 * Serializable extra and is stored in the favourites map. The server never sends prefered, the app
 * keeps it. A comune other than 0 marks a comune's publication.
 */
public class PromozioneVO implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private Long idpromozione;
	private Integer idnegozio;
	private String articolo;
	private String descrizione;
	private String datascadenza;
	private String distanzaDescrizione;
	private double prezzo;
	private int pezzi;
	private int comune;
	private String intestatario;
	private String indirizzo;
	private String citta;
	private String sito;
	private String email;
	private String telefono;
	private double latitudine;
	private double longitudine;
	private boolean prefered;
	
	public Long getIdpromozione() {
		return idpromozione;
	}
	public Integer getIdnegozio() {
		return idnegozio;
	}
	public String getArticolo() {
		return articolo;
	}
	public String getDescrizione() {
		return descrizione;
	}
	public String getDatascadenza() {
		return datascadenza;
	}
	public String getDistanzaDescrizione() {
		return distanzaDescrizione;
	}
	public double getPrezzo() {
		return prezzo;
	}
	public int getPezzi() {
		return pezzi;
	}
	public int getComune() {
		return comune;
	}
	public String getIntestatario() {
		return intestatario;
	}
	public String getIndirizzo() {
		return indirizzo;
	}
	public String getCitta() {
		return citta;
	}
	public String getSito() {
		return sito;
	}
	public String getEmail() {
		return email;
	}
	public String getTelefono() {
		return telefono;
	}
	public double getLatitudine() {
		return latitudine;
	}
	public double getLongitudine() {
		return longitudine;
	}
	public boolean isPrefered() {
		return prefered;
	}
	public void setPrefered(boolean prefered) {
		this.prefered = prefered;
	}
}
