/*
 * Serializable data holder for one navigation menu entry: its label text, icon and icon code,
 * target URL, a language id, and flags for how the entry is treated. Every field is set and read
 * through plain getters and setters. Nothing here checks values or links one field to another.
 */
package com.taldevex.doninosdesalamanca.Clases;

import java.io.Serializable;

public class MenuElement implements Serializable {

    private String texto;
    private String icono;
    private String url;
    private String codigoIcono;
    /**
     * The five boolean flags (telefono, email, mapa, principal, enlaceExterno) are independent and
     * all start false, so nothing stops an entry from having several set at once or none.
     */
    private boolean telefono;
    private boolean email;
    private boolean mapa;
    private boolean principal;
    /**
     * Starts at 0 until setIdIdioma is called; it can be compared with MenuGovify's default
     * language id.
     */
    private int idIdioma;
    private boolean enlaceExterno;

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public String getIcono() {
        return icono;
    }

    public void setIcono(String icono) {
        this.icono = icono;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCodigoIcono() {
        return codigoIcono;
    }

    public void setCodigoIcono(String codigoIcono) {
        this.codigoIcono = codigoIcono;
    }

    public boolean isTelefono() {
        return telefono;
    }

    public void setTelefono(boolean telefono) {
        this.telefono = telefono;
    }

    public boolean isEmail() {
        return email;
    }

    public void setEmail(boolean email) {
        this.email = email;
    }

    public boolean isMapa() {
        return mapa;
    }

    public void setMapa(boolean mapa) {
        this.mapa = mapa;
    }

    public boolean isPrincipal() {
        return principal;
    }

    public void setPrincipal(boolean principal) {
        this.principal = principal;
    }

    public int getIdIdioma() {
        return idIdioma;
    }

    public void setIdIdioma(int idIdioma) {
        this.idIdioma = idIdioma;
    }

    public boolean isEnlaceExterno() {
        return enlaceExterno;
    }

    public void setEnlaceExterno(boolean enlaceExterno) {
        this.enlaceExterno = enlaceExterno;
    }
}
