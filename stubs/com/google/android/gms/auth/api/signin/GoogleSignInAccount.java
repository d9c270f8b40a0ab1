// Stand-in for Google Sign-In's account (see GoogleSignIn): the signed-in player's name and picture.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String displayName;
    private final String photoUri;

    GoogleSignInAccount(String displayName, String photoUri) {
        this.displayName = displayName;
        this.photoUri = photoUri;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUri == null ? null : Uri.parse(photoUri);
    }
}
