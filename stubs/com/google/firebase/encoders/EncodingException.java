/* Stand-in for Firebase encoders' EncodingException (not served here): a value that cannot be encoded. */
package com.google.firebase.encoders;

public final class EncodingException extends RuntimeException {
    public EncodingException(String message) {
        super(message);
    }
}
