package com.drateno.sdk.kit;

/**
 * The user's privacy choices. Until the game says otherwise, the user has not consented and is
 * not age restricted.
 */
public class Yodo1Privacy {

    private boolean hasUserConsent;
    private boolean ageRestrictedUser;

    public boolean isHasUserConsent() {
        return hasUserConsent;
    }

    public void setHasUserConsent(boolean hasUserConsent) {
        this.hasUserConsent = hasUserConsent;
    }

    public boolean isAgeRestrictedUser() {
        return ageRestrictedUser;
    }

    public void setAgeRestrictedUser(boolean ageRestrictedUser) {
        this.ageRestrictedUser = ageRestrictedUser;
    }
}
