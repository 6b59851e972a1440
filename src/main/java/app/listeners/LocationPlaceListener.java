/*
 * Places a map marker for a place picked in a place-search widget and recenters the location
 * screen on it, reporting search failures through the screen's error display. The listener keeps
 * the location screen and reads its map field only when a place is chosen, so it can exist before
 * the map is ready.
 */
package app.listeners;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.dorredor.faceting.R;
import com.dorredor.faceting.common.AtLastActivity;
import com.dorredor.faceting.user.LocationActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

public final class LocationPlaceListener implements PlaceSelectionListener {
    public final LocationActivity locationActivity;

    /**
     * Adds a marker for the selected place to the map and moves to its location.
     *
     * @param place The selected Place.
     */
    @Override
    public final void onPlaceSelected(Place place) {
        // A place without coordinates has nothing to mark or move to, so the selection is dropped
        // without any message.
        if (place.getLatLng() == null)
            return;

        String name = place.getName();
        // A missing name falls back to the localized unknown label so the marker still gets a
        // title.
        if (name == null) {
            name = locationActivity.getString(R.string.unknown);
        }
        String address = place.getAddress();
        LatLng latLng = place.getLatLng();
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title(name);
        markerOptions.snippet(address);
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker());
        GoogleMap googleMap = locationActivity.googleMap;
        // The map may not be loaded yet; the marker is then skipped, but the camera move below
        // still runs.
        if (googleMap != null) {
            googleMap.addMarker(markerOptions);
        }
        locationActivity.moveToLocation(latLng.latitude, latLng.longitude);
    }

    /**
     * Shows the error reported by the place selection.
     */
    @Override
    public final void onError(Status status) {
        locationActivity.showError("An error occurred: " + status, null, null);
    }

    public LocationPlaceListener(LocationActivity activity) {
        locationActivity = activity;
    }
}
