/*
 * Process-wide singleton holding connection settings: the root and web base URLs, the web-service
 * base URL, QR-ticket and map URLs, the device token and an entity id. Defaults are set in the
 * field initializers, and setters can override them at run time. The private constructor leaves
 * getInstance as the only way to obtain the shared object. Because the class is Serializable,
 * deserializing a copy yields a separate object that getInstance does not return.
 */
package com.taldevex.doninosdesalamanca.Clases;

import java.io.Serializable;

public class Usuario implements Serializable {

    private static Usuario instance = null;

    private String urlRaiz = "https://municipio.example";
    private String urlWeb = "https://municipio-web.example";
    private String urlQrEntradas;
    private String urlMapa;
    private String urlWS = "https://servicios.example/funcioneswebservice.asmx/";
    /**
     * Null until setDeviceToken is called. Funciones.devolverURL concatenates it directly, so an
     * unset token appears in URLs as the text "null".
     */
    private String deviceToken;
    /**
     * Defaults to 11 unless setIdEntidad changes it.
     */
    private int idEntidad = 11;

    public static Usuario getInstance() {
        if (instance == null)
            instance = new Usuario();
        return instance;
    }

    private Usuario() {}

    public String getUrlRaiz() {
        return urlRaiz;
    }

    public void setUrlRaiz(String urlRaiz) {
        this.urlRaiz = urlRaiz;
    }

    public String getUrlWS() {
        return urlWS;
    }

    public void setUrlWS(String urlWS) {
        this.urlWS = urlWS;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public int getIdEntidad() {
        return idEntidad;
    }

    public void setIdEntidad(int idEntidad) {
        this.idEntidad = idEntidad;
    }

    public String getUrlWeb() {
        return urlWeb;
    }

    public void setUrlWeb(String urlWeb) {
        this.urlWeb = urlWeb;
    }

    /**
     * Both the QR-ticket and map URLs have no default and stay null until set.
     */
    public String getUrlQrEntradas() {
        return urlQrEntradas;
    }

    public void setUrlQrEntradas(String urlQrEntradas) {
        this.urlQrEntradas = urlQrEntradas;
    }

    public String getUrlMapa() {
        return urlMapa;
    }

    public void setUrlMapa(String urlMapa) {
        this.urlMapa = urlMapa;
    }
}
