package location;

public final class FeatureKeys {
    public static final o5.d_2 currentLocationKey;
    public static final o5.d_2[] allKeys;

    static {
        o5.d_2 nameUlrPrivate = new o5.d_2("name_ulr_private");
        o5.d_2 nameSleepSegmentRequest = new o5.d_2("name_sleep_segment_request");
        o5.d_2 supportContextFeatureId = new o5.d_2("support_context_feature_id");
        currentLocationKey = new o5.d_2("get_current_location");
        // allKeys lists every key declared here; currentLocationKey is the only one also exposed
        // on its own.
        allKeys = new o5.d_2[]{nameUlrPrivate, nameSleepSegmentRequest, supportContextFeatureId,
                currentLocationKey};
    }
}
