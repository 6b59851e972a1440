/* Stand-in for Firebase encoders' ProtobufEncoder and its builder, under the name the merged library code uses (not served here). */
package registry;

import java.util.HashMap;
import java.util.Map;

public class ClassKeyedMap extends encoders.ClassKeyedMap {
    public ClassKeyedMap(Map<Class<?>, Encoder> encoders) {
        super(encoders);
    }

    public static final class Builder {
        private final Map<Class<?>, Encoder> encoders = new HashMap<>();

        public Builder put(Class<?> type, Encoder encoder) {
            encoders.put(type, encoder);
            return this;
        }

        public ClassKeyedMap build() {
            return new ClassKeyedMap(encoders);
        }
    }
}
