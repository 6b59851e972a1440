/* Stand-in for datatransport's generated encoder of the metrics holder, under the name the merged library code uses (not served here): writes the holder's metrics. */
package app.callbacks;

import java.io.IOException;
import java.io.OutputStream;

import encoders.ClassKeyedMap;

public final class ProfileStateFactory implements ClassKeyedMap.Encoder {
    public static final ProfileStateFactory INSTANCE = new ProfileStateFactory();

    @Override
    public void encode(Object value, ClassKeyedMap map, OutputStream out) throws IOException {
        map.encode(((ProfileComponent) value).state(), out);
    }
}
