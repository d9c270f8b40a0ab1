// Stand-in for Play Games' events client (see PlayGames): MainActivity only keeps it.
package com.google.android.gms.games;

public class EventsClient {
    EventsClient() {
    }
}
