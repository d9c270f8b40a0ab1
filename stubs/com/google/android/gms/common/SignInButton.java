// Stand-in for Google Play services' sign-in button (not served here): MainActivity only keeps a
// field of this type.
package com.google.android.gms.common;

import android.content.Context;
import android.widget.Button;

public class SignInButton extends Button {
    public SignInButton(Context context) {
        super(context);
    }
}
