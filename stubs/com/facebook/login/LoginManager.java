/*
 * Stand-in for Facebook Login (a sign-in service, not served): it keeps whether a Facebook session
 * is open; logging out ends it.
 */
package com.facebook.login;

public class LoginManager {
    private static LoginManager instance;
    private boolean loggedIn;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
        loggedIn = false;
    }
}
