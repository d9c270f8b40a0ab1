// Stand-in for Google Sign-In's client (see GoogleSignIn): silent sign-in, the sign-in screen's
// intent and sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.STAND_IN_SIGN_IN";

    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        return GoogleSignIn.silentSignIn(context);
    }

    public Intent getSignInIntent() {
        // Unlike Google Sign-In, whose intent opens its account screen, this intent only carries
        // ACTION_SIGN_IN.
        return new Intent(ACTION_SIGN_IN);
    }

    public Task<Void> signOut() {
        GoogleSignIn.prefs(context).edit().remove("displayName").remove("photoUri").commit();
        return Tasks.forResult(null);
    }
}
