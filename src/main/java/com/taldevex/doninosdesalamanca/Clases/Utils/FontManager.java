package com.taldevex.doninosdesalamanca.Clases.Utils;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {

    /**
     * Loads a font file from the app's assets, for example "fonts/fontawesome-webfont.ttf".
     */
    public static Typeface getTypeface(Context context, String font) {
        // A new Typeface is built on every call. createFromAsset throws if the asset path does not
        // exist.
        return Typeface.createFromAsset(context.getAssets(), font);
    }
}
