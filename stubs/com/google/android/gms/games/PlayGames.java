// Stand-in for Google Play Games (not served here; a sign-in service): hands out the clients, which
// keep achievements and leaderboard scores in this app's preferences.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {

    private PlayGames() {
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient(activity);
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient(activity);
    }

    public static EventsClient getEventsClient(Activity activity) {
        // Ignores the activity, to which Play Games binds its own client.
        return new EventsClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient(activity);
    }
}
