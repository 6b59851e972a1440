/* Stand-in for Google Maps (not runnable here: it needs Play services): makes marker icons. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker() {
        // Works without any map setup here, unlike Maps, which throws before MapsInitializer has
        // run.
        return new BitmapDescriptor(HUE_RED);
    }
}
