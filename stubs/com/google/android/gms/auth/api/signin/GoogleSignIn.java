// Stand-in for Google Sign-In (it needs the Google Play services app, which these machines lack):
// keeps the signed-in player in this app's preferences, so that sign-in outlives a restart.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private static Context appContext;

    private GoogleSignIn() {
    }

    static SharedPreferences prefs(Context context) {
        appContext = context.getApplicationContext();
        return appContext.getSharedPreferences("play_games_standin", Context.MODE_PRIVATE);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        prefs(activity);
        return new GoogleSignInClient(activity);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        String name = prefs.getString("displayName", null);
        if (name == null) return null;
        return new GoogleSignInAccount(name, prefs.getString("photoUri", null));
    }

    /**
     * Reads the sign-in screen's answer: the player's display name and, if given, a picture uri.
     * An answer without a name is a cancelled sign-in.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra("displayName");
        if (name == null || name.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED, "Sign-in cancelled")));
        }
        String photo = data.getStringExtra("photoUri");
        prefs(appContext).edit().putString("displayName", name).putString("photoUri", photo).commit();
        return Tasks.forResult(new GoogleSignInAccount(name, photo));
    }

    static Task<GoogleSignInAccount> silentSignIn(Context context) {
        GoogleSignInAccount account = getLastSignedInAccount(context);
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "Sign-in required")));
        }
        return Tasks.forResult(account);
    }
}
