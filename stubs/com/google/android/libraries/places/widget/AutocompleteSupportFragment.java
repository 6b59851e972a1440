/* Stand-in for Google Places (not runnable here: it needs Play services and a key): the place search box. Nothing can be searched here; the place that a test or the example picks is handed to the listener. */
package com.google.android.libraries.places.widget;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

public class AutocompleteSupportFragment extends Fragment {
    private PlaceSelectionListener listener;

    public AutocompleteSupportFragment setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
        return this;
    }

    /** The user picked this place. */
    public void pick(Place place) {
        if (listener != null) {
            listener.onPlaceSelected(place);
        }
    }

    /** The search failed. */
    public void fail(Status status) {
        if (listener != null) {
            listener.onError(status);
        }
    }
}
