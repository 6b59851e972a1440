/*
 * Holds two fixed analytics tables: a set that callers check by membership, and internal event
 * names paired by index with public names. The pairs are loaded into a map once, when the class
 * loads, and publicName looks them up.
 */
package analytics;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/** The connector's event lists: events it never forwards, and the public names of internal events. */
public final class EventLists {
    public static final HashSet<String> excludedEvents = new HashSet<>(Arrays.asList(
            "_in", "_xa", "_xu", "_aq", "_aa", "_ai", "_ac", "campaign_details", "_ug", "_iapx",
            "_exp_set", "_exp_clear", "_exp_activate", "_exp_timeout", "_exp_expire"));

    /**
     * Paired with PUBLIC_NAMES by index, so INTERNAL_NAMES[i] maps to PUBLIC_NAMES[i]: "_ae"
     * (index 7) becomes "app_exception" and "_s" (index 20) becomes "session_start".
     */
    private static final String[] INTERNAL_NAMES = {"_aa", "_ac", "_xa", "_aq", "_xu", "_ab", "_cd",
            "_ae", "_ui", "_ug", "_au", "_err", "_f", "_v", "_iap", "_nd", "_nf", "_no", "_nr", "_ou",
            "_s", "_e", "_ai", "_vs", "_cmp"};
    private static final String[] PUBLIC_NAMES = {"ad_activeview", "ad_click", "ad_exposure",
            "ad_query", "adunit_exposure", "app_background", "app_clear_data", "app_exception",
            "app_remove", "app_upgrade", "app_update", "error", "first_open", "first_visit",
            "in_app_purchase", "notification_dismiss", "notification_foreground", "notification_open",
            "notification_receive", "os_update", "session_start", "user_engagement", "ad_impression",
            "screen_view", "firebase_campaign"};
    private static final Map<String, String> PUBLIC_BY_INTERNAL = new HashMap<>();

    static {
        // The loop runs over INTERNAL_NAMES' length, so PUBLIC_NAMES must be at least as long or
        // class loading fails; both now hold 25 names.
        for (int i = 0; i < INTERNAL_NAMES.length; i++) {
            PUBLIC_BY_INTERNAL.put(INTERNAL_NAMES[i], PUBLIC_NAMES[i]);
        }
    }

    private EventLists() {
    }

    /** The public name of an internal event name, or null when it has none. */
    public static String publicName(String internalName) {
        // An unknown or null name gives null, since the map holds no null key.
        return PUBLIC_BY_INTERNAL.get(internalName);
    }
}
