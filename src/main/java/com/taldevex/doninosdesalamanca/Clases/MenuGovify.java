/*
 * Holds one shared menu: the list of MenuElement entries and a default language id. Callers reach
 * it through getInstance, which creates it on first use.
 */
package com.taldevex.doninosdesalamanca.Clases;

import java.util.ArrayList;

public class MenuGovify {

    /**
     * The field is public, so code that assigns it directly replaces what every later getInstance
     * call returns.
     */
    public static MenuGovify instance;
    private ArrayList<MenuElement> menuElements;
    private int idiomaPorDefecto;

    public static MenuGovify getInstance() {
        if (instance == null)
            instance = new MenuGovify();
        return instance;
    }

    /**
     * Returns the stored list itself, so changes made through it are seen by every user of the
     * singleton. It is null until setMenuElements runs.
     */
    public ArrayList<MenuElement> getMenuElements() {
        return menuElements;
    }

    public void setMenuElements(ArrayList<MenuElement> menuElements) {
        this.menuElements = menuElements;
    }

    public int getIdiomaPorDefecto() {
        return idiomaPorDefecto;
    }

    public void setIdiomaPorDefecto(int idiomaPorDefecto) {
        this.idiomaPorDefecto = idiomaPorDefecto;
    }
}
