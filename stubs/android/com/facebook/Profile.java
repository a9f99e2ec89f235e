/* Stand-in for the Facebook SDK's Profile: the signed-in user's name; trackers hear of changes. */
package com.facebook;

public class Profile {

    private static Profile currentProfile;

    private final String name;

    public Profile(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = currentProfile;
        currentProfile = profile;
        // Notifies even when unchanged, unlike the SDK.
        ProfileTracker.notifyChanged(old, profile);
    }
}
