package com.taldevex.doninosdesalamanca.Clases;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * One map marker: the page it opens and the etiquetas that decide on which maps it is shown.
 */
public class MarkerGovify {

    /**
     * This is 0 until setId is called.
     */
    private int id;
    private LatLng latLng;
    private String url;
    /**
     * This is null until setEtiquetas is called. The setter stores the given list itself, so later
     * changes to that list show here.
     */
    private ArrayList<String> etiquetas;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ArrayList<String> getEtiquetas() {
        return etiquetas;
    }

    public void setEtiquetas(ArrayList<String> etiquetas) {
        this.etiquetas = etiquetas;
    }
}
