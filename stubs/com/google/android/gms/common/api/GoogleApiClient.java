// Stand-in for Google Play services' API client (not served here): MainActivity keeps a field of
// this type, never set, and connects and disconnects it around onStart and onStop.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
    public abstract void connect();

    public abstract void disconnect();

    public abstract boolean isConnected();
}
