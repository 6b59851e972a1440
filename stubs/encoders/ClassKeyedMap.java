/* Stand-in for Firebase encoders' ProtobufEncoder, under the name the merged library code uses (not served here): writes an object with the encoder registered for its class. */
package encoders;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class ClassKeyedMap {
    /** Writes one value. */
    public interface Encoder {
        void encode(Object value, ClassKeyedMap map, OutputStream out) throws IOException;
    }

    protected final Map<Class<?>, Encoder> encoders;

    public ClassKeyedMap(Map<Class<?>, Encoder> encoders) {
        this.encoders = new HashMap<>(encoders);
    }

    public void encode(Object value, OutputStream out) throws IOException {
        for (Class<?> type = value.getClass(); type != null; type = type.getSuperclass()) {
            Encoder encoder = encoders.get(type);
            if (encoder != null) {
                encoder.encode(value, this, out);
                return;
            }
        }
        throw new IOException("No encoder for " + value.getClass());
    }
}
