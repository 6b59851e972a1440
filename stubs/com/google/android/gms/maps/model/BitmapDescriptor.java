/* Stand-in for Google Maps (not runnable here: it needs Play services): a marker icon. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
