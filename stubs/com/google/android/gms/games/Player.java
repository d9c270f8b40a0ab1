// Stand-in for Play Games' player (see PlayGames): the signed-in player's name and picture.
package com.google.android.gms.games;

import android.net.Uri;

public class Player {
    private final String displayName;
    private final Uri iconImageUri;

    Player(String displayName, Uri iconImageUri) {
        this.displayName = displayName;
        this.iconImageUri = iconImageUri;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getIconImageUri() {
        return iconImageUri;
    }
}
