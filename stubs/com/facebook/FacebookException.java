/* Stand-in for the Facebook SDK (see AccessToken.java): a failed Facebook call. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
