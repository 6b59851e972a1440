/* Stand-in for Firebase encoders' DataEncoder (not served here): writes a request body. */
package com.google.firebase.encoders;

import java.io.IOException;
import java.io.Writer;

public interface DataEncoder {
    void encode(Object obj, Writer writer) throws IOException;
}
