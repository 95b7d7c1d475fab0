/*
 * Keeps one map per process behind a lazily created static instance: its message, zoom, centre and
 * marker list. Because instance is public, tests set it to null so that the next getInstance
 * builds an empty map.
 */
package com.taldevex.doninosdesalamanca.Clases;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Process-wide holder for the loaded map, filled by SplashActivity and read by MainActivity; the
 * marker list is empty until a map arrives.
 */
public class Mapa {

    public static Mapa instance;
    private String mensaje;
    private int zoom;
    private LatLng centro;
    /**
     * Starts as an empty list, so getMarkersGovify gives null only after setMarkersGovify(null).
     */
    private ArrayList<MarkerGovify> markersGovify = new ArrayList<>();

    public static Mapa getInstance() {
        if (instance == null)
            instance = new Mapa();
        return instance;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public LatLng getCentro() {
        return centro;
    }

    public void setCentro(LatLng centro) {
        this.centro = centro;
    }

    public ArrayList<MarkerGovify> getMarkersGovify() {
        return markersGovify;
    }

    /**
     * Replaces the list reference, so a caller still holding the old list does not see the new
     * markers.
     */
    public void setMarkersGovify(ArrayList<MarkerGovify> markersGovify) {
        this.markersGovify = markersGovify;
    }
}
