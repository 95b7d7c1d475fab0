/*
 * Static helpers for checking network connectivity, building server URLs, and deciding whether a
 * link is external. Both URL helpers read their base URLs and device token from the Usuario
 * singleton.
 */
package com.taldevex.doninosdesalamanca.Clases.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.taldevex.doninosdesalamanca.Clases.Usuario;

public class Funciones {

    /**
     * Returns true only when there is an active network and it reports being connected. A missing
     * active network counts as offline.
     */
    public static boolean comprobarConexion(Context contexto) {

        ConnectivityManager manager = (ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null) {
            if (info.isConnected())
                return true;
        }
        return false;
    }

    /**
     * Prefixes the root URL and appends the app=1 and deviceToken query parameters. When
     * tieneInterrogacion is true, "&" is used without inspecting the url. Otherwise the separator
     * depends on the url: "/a?b=1" gets "&app=1&deviceToken=…", while "/a" gets
     * "?app=1&deviceToken=…".
     */
    public static String devolverURL(String url, boolean tieneInterrogacion) {
        if (tieneInterrogacion) {
            return Usuario.getInstance().getUrlRaiz()+url+ "&app=1&deviceToken="+ Usuario.getInstance().getDeviceToken();
        } else {
            if (url.contains("?")){
                return Usuario.getInstance().getUrlRaiz()+url+"&app=1&deviceToken="+Usuario.getInstance().getDeviceToken();
            }else {
                return Usuario.getInstance().getUrlRaiz()+url+"?app=1&deviceToken="+Usuario.getInstance().getDeviceToken();
            }
        }
    }

    /**
     * Returns true only for absolute http or https links whose text begins with neither the root
     * URL nor the web URL. A relative path such as "/x" therefore returns false, as does a link
     * under either base URL.
     */
    public static boolean abrirEnNuevaPestana(String texto) {
        if ((texto.startsWith("https://") || texto.startsWith("http://")) && !texto.startsWith(Usuario.getInstance().getUrlRaiz()) && !texto.startsWith(Usuario.getInstance().getUrlWeb())){
            return true;
        }else {
            return false;
        }
    }
}
