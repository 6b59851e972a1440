/* Stand-in for Firebase encoders' ObjectEncoder (not served here): adds one object's fields to the context it is written into. */
package com.google.firebase.encoders;

import java.io.IOException;

public interface ObjectEncoder<T> {
    void encode(T obj, ObjectEncoderContext context) throws IOException;
}
