/* Stand-in for Google datatransport's EventInternal (merged into this app by its minifier; not served here): one event with its encoded payload. */
package com.google.android.datatransport.runtime;

import java.util.HashMap;
import java.util.Map;

public final class EventInternal {
    private final String transportName;
    private final EncodedPayload encodedPayload;
    private final long eventMillis;
    private final long uptimeMillis;
    private final Integer code;
    private final Map<String, String> metadata = new HashMap<>();

    public EventInternal(String transportName, EncodedPayload encodedPayload, long eventMillis, long uptimeMillis, Integer code) {
        this.transportName = transportName;
        this.encodedPayload = encodedPayload;
        this.eventMillis = eventMillis;
        this.uptimeMillis = uptimeMillis;
        this.code = code;
    }

    public String getTransportName() {
        return transportName;
    }

    public EncodedPayload getEncodedPayload() {
        return encodedPayload;
    }

    public long getEventMillis() {
        return eventMillis;
    }

    public long getUptimeMillis() {
        return uptimeMillis;
    }

    public Integer getCode() {
        return code;
    }

    public Map<String, String> getMetadata() {
        // Gives the live map; the library returns an unmodifiable view.
        return metadata;
    }
}
