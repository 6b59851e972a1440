package app.listeners;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.dorredor.faceting.R;
import com.dorredor.faceting.common.AtLastActivity;
import com.dorredor.faceting.user.LocationActivity;

import s5.n_2;

public final class LocationPlaceListener implements PlaceSelectionListener {
    public final LocationActivity locationActivity;

    /**
     * Adds a marker for the selected place to the map and moves to its location.
     *
     * @param place The selected Place.
     */
    @Override
    public final void onPlaceSelected(Place place) {
        // Without coordinates there is nothing to mark or move to, so the selection is ignored.
        if (place.getLatLng() == null)
            return;

        String name = place.getName();
        // A place with no name uses the localized unknown label as the marker title.
        if (name == null) {
            name = locationActivity.getString(R.string.unknown);
        }
        String address = place.getAddress();
        LatLng latLng = place.getLatLng();
        u6.b_2 markerOptions = new u6.b_2();
        markerOptions.l = latLng;
        markerOptions.m = name;
        markerOptions.n = address;
        b3.b_2 markerIcon;
        try {
            k6.c_2 descriptorFactory = o8.a_2.l;
            n_2.i(descriptorFactory, "IBitmapDescriptorFactory is not initialized");
            z5.b_2 iconWrapper = descriptorFactory.zza();
            markerIcon = new b3.b_2(iconWrapper);
        } catch (RemoteException e) {
            // The remote failure is wrapped and rethrown, not swallowed.
            throw new k1.c_2(e);
        }
        markerOptions.o = markerIcon;
        s6.a_2 googleMap = locationActivity.googleMap;
        // If the map is not ready the marker is skipped, but moveToLocation still runs.
        if (googleMap != null) {
            try {
                googleMap.a.w(markerOptions);
            } catch (RemoteException e) {
                throw new k1.c_2(e);
            }
        }
        locationActivity.moveToLocation(latLng.latitude, latLng.longitude);
    }

    /**
     * Shows the error reported by the place selection.
     */
    @Override
    public final void onError(Status status) {
        // The mask 6 makes the Kotlin default stub use defaults for the two null arguments.
        locationActivity.showError("An error occurred: " + status, null, null);
    }

    public LocationPlaceListener(LocationActivity activity) {
        locationActivity = activity;
    }
}
