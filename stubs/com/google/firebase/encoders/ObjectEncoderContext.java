/* Stand-in for Firebase encoders' ObjectEncoderContext (not served here): where an encoder adds an object's fields by name. */
package com.google.firebase.encoders;

import java.io.IOException;

public interface ObjectEncoderContext {
    ObjectEncoderContext add(String name, Object obj) throws IOException;
}
