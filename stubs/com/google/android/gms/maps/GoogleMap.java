/* Stand-in for Google Maps (not runnable here: it needs Play services): keeps the markers added and where the camera is. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    /**
     * Only stores the bare point, unlike the Maps SDK, whose moveCamera takes a CameraUpdate.
     */
    public void moveCamera(LatLng target) {
        cameraTarget = target;
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }
}
