/*
 * Mutable bean holding a category's id, a description and a padre value through plain
 * getter/setter pairs, with no validation or logic of its own.
 */
package it.cyber3.android.ehi.gson;

public class CategoriaVO {
	
	private Integer idcategoria;
	private String descrizione;
	/**
	 * Boxed like idcategoria, so an unset value reads back as null; unboxing it without a check
	 * throws.
	 */
	private Integer padre;
	
	public Integer getIdcategoria() {
		return idcategoria;
	}
	public void setIdcategoria(Integer idcategoria) {
		this.idcategoria = idcategoria;
	}
	public String getDescrizione() {
		return descrizione;
	}
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
	public Integer getPadre() {
		return padre;
	}
	public void setPadre(Integer padre) {
		this.padre = padre;
	}
}
