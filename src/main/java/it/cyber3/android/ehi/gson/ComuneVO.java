package it.cyber3.android.ehi.gson;

/**
 * A comune as the COMUNI request sends it. idnegozio is the value a search sends as comune=, and
 * intestatario is the name shown in the list.
 */
public class ComuneVO {
	
	private Integer idnegozio;
	private String intestatario;
	
	public Integer getIdnegozio() {
		return idnegozio;
	}
	public String getIntestatario() {
		return intestatario;
	}
}
