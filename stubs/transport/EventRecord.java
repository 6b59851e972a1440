/* Stand-in for datatransport's EventInternal, under the name the merged library code uses (not served here): one event with its encoded payload. */
package transport;

import com.google.android.datatransport.Encoding;

import java.util.HashMap;
import java.util.Map;

public final class EventRecord {
    /** An encoded payload. */
    public static final class Payload {
        public final Encoding encoding;
        public final byte[] bytes;

        public Payload(Encoding encoding, byte[] bytes) {
            this.encoding = encoding;
            this.bytes = bytes;
        }
    }

    private final String transportName;
    private final Payload payload;
    private final long eventMillis;
    private final long uptimeMillis;
    private final Integer code;
    private final Map<String, String> metadata = new HashMap<>();

    public EventRecord(String transportName, Payload payload, long eventMillis, long uptimeMillis, Integer code) {
        this.transportName = transportName;
        this.payload = payload;
        this.eventMillis = eventMillis;
        this.uptimeMillis = uptimeMillis;
        this.code = code;
    }

    public String getTransportName() {
        return transportName;
    }

    public Payload getPayload() {
        return payload;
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
        return metadata;
    }
}
