/*
 * Stand-in for the Facebook SDK (see AccessToken.java): the signed-in account's public profile,
 * as the test or the example hands it over with the access token. Its picture (JPEG bytes, or
 * null) is served at the Graph API's picture address by GraphPictureServer.
 */
package com.facebook;

public final class Profile {
    private static Profile currentProfile;

    private final String id;
    private final String name;
    private final String email;
    private final byte[] picture;

    public Profile(String id, String name, String email, byte[] picture) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.picture = picture;
    }

    public static synchronized Profile getCurrentProfile() {
        return currentProfile;
    }

    /**
     * Kept only in memory here, where the SDK also caches the current profile across launches.
     */
    public static synchronized void setCurrentProfile(Profile profile) {
        currentProfile = profile;
        if (profile != null && profile.picture != null) {
            GraphPictureServer.start();
        }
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

    byte[] getPicture() {
        return picture;
    }
}
