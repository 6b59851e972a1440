/*
 * Keeps two pieces of state: the coordinates from the last moveToLocation call, and the map's
 * marker list, whose last marker gives both the shown name and the returned address. onCreate
 * builds the map and the place search, hands the search's listener this activity, and binds the
 * done button to returnLocation. Until moveToLocation has run, location stays null, so the done
 * button ends the screen with a cancel.
 */
package com.dorredor.faceting.user;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.dorredor.faceting.R;
import com.dorredor.faceting.common.AtLastActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;

import java.util.List;

import app.listeners.LocationPlaceListener;

/**
 * Picks the user's location: a place search over a map. The picked place is marked and the map
 * moves to it; OK returns its name as "address" with its "latitude" and "longitude".
 */
public final class LocationActivity extends AtLastActivity {
    public GoogleMap googleMap;
    public AutocompleteSupportFragment autocompleteFragment;
    private LatLng location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        googleMap = new GoogleMap();
        autocompleteFragment = new AutocompleteSupportFragment();
        autocompleteFragment.setOnPlaceSelectedListener(new LocationPlaceListener(this));
        // commitNow puts the search fragment into its container before onCreate goes on, not on a
        // later pass of the main thread.
        getSupportFragmentManager().beginTransaction().replace(R.id.location_autocomplete, autocompleteFragment).commitNow();
        ((Button) findViewById(R.id.location_done)).setOnClickListener(view -> returnLocation());
    }

    /** Centres the map on the picked place and shows its name. */
    public void moveToLocation(double latitude, double longitude) {
        location = new LatLng(latitude, longitude);
        googleMap.moveCamera(location);
        List<Marker> markers = googleMap.getMarkers();
        // With no marker yet the label is left as it was; otherwise it shows the newest marker's
        // title, the same one returnLocation sends back.
        if (!markers.isEmpty()) {
            ((TextView) findViewById(R.id.location_selected)).setText(markers.get(markers.size() - 1).getTitle());
        }
    }

    /** Without a picked place, the screen closes with no result. */
    private void returnLocation() {
        if (location == null) {
            setResult(RESULT_CANCELED);
        } else {
            List<Marker> markers = googleMap.getMarkers();
            Intent data = new Intent();
            // The address is the title of the last marker in the map's list, the marker whose
            // title moveToLocation shows in the label.
            data.putExtra("address", markers.get(markers.size() - 1).getTitle());
            data.putExtra("latitude", location.latitude);
            data.putExtra("longitude", location.longitude);
            setResult(RESULT_OK, data);
        }
        // finish runs on both branches, so the caller gets back either a cancel or the place,
        // never nothing.
        finish();
    }
}
