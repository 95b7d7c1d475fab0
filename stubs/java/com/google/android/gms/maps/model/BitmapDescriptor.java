// Stand-in for Google Maps' BitmapDescriptor (Play services are not served here): a marker icon,
// which this map, drawing nothing, has no use for.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
