// Stand-in for Google Maps' BitmapDescriptorFactory (Play services are not served here).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    /**
     * The hue is ignored here; the real factory tints the marker with it.
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor();
    }
}
