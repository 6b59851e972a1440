/* Stand-in for datatransport's generated ClientMetrics encoder, under the name the merged library code uses (not served here): one line per log source and count. */
package app.callbacks;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import encoders.ClassKeyedMap;
import state.ProfileEvent;

public final class ProfileStateStore implements ClassKeyedMap.Encoder {
    public static final ProfileStateStore INSTANCE = new ProfileStateStore();

    @Override
    public void encode(Object value, ClassKeyedMap map, OutputStream out) throws IOException {
        for (Map.Entry<String, Long> entry : ((sessions.ProfileState) value).droppedEvents.entrySet()) {
            map.encode(new ProfileEvent(entry.getKey(), entry.getValue()), out);
        }
        out.write("\n".getBytes(StandardCharsets.UTF_8));
    }
}
