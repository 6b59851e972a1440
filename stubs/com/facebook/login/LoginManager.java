/*
 * Stand-in for Facebook Login (see ../AccessToken.java): a sign-in succeeds with the account the
 * test or the example has handed over (AccessToken and Profile), and is cancelled when none was.
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Answers at once from the current token; the SDK instead opens a sign-in screen and reports
     * back later.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (callback == null) {
            return;
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || token.isExpired()) {
            callback.onCancel();
        } else {
            callback.onSuccess(new LoginResult(token));
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
