/* Stand-in for the Facebook SDK (see AccessToken.java): the outcome of a Facebook sign-in. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
