/*
 * Declares four Play services Feature descriptors, each at version 1, exposing
 * get_current_location on its own and all four together in allKeys.
 */
package location;

import com.google.android.gms.common.Feature;

public final class FeatureKeys {
    public static final Feature currentLocationKey;
    public static final Feature[] allKeys;

    static {
        Feature nameUlrPrivate = new Feature("name_ulr_private", 1L);
        Feature nameSleepSegmentRequest = new Feature("name_sleep_segment_request", 1L);
        Feature supportContextFeatureId = new Feature("support_context_feature_id", 1L);
        currentLocationKey = new Feature("get_current_location", 1L);
        // currentLocationKey is placed in allKeys too, so both refer to one object.
        allKeys = new Feature[]{nameUlrPrivate, nameSleepSegmentRequest, supportContextFeatureId,
                currentLocationKey};
    }
}
