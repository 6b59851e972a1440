/* Stand-in for datatransport's generated LogEventDropped encoder, under the name the merged library code uses (not served here). */
package app.callbacks;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import encoders.ClassKeyedMap;
import state.ProfileEvent;

public final class ProfileStateSink implements ClassKeyedMap.Encoder {
    public static final ProfileStateSink INSTANCE = new ProfileStateSink();

    @Override
    public void encode(Object value, ClassKeyedMap map, OutputStream out) throws IOException {
        ProfileEvent event = (ProfileEvent) value;
        out.write((event.logSource + "=" + event.count + ";").getBytes(StandardCharsets.UTF_8));
    }
}
