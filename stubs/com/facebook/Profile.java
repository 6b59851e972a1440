/*
 * Stand-in for the Facebook SDK (see AccessToken.java): the signed-in account's public profile,
 * as the test or the example hands it over with the access token.
 */
package com.facebook;

public final class Profile {
    private static Profile currentProfile;

    private final String id;
    private final String name;
    private final String email;

    public Profile(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public static synchronized Profile getCurrentProfile() {
        return currentProfile;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
