// Stand-in for Play Games' leaderboards client (see PlayGames): keeps the best score of each
// leaderboard, and its intent lists them as "id: score".
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class LeaderboardsClient {

    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.STAND_IN_SHOW_LEADERBOARDS";

    private final SharedPreferences prefs;

    LeaderboardsClient(Context context) {
        prefs = context.getSharedPreferences("play_games_scores", Context.MODE_PRIVATE);
    }

    public void submitScore(String leaderboardId, long score) {
        // Keeps only the larger score for each id, whereas Play Games sends every score to its
        // servers, which rank it by the leaderboard's own order.
        if (!prefs.contains(leaderboardId) || prefs.getLong(leaderboardId, 0) < score) {
            prefs.edit().putLong(leaderboardId, score).commit();
        }
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        ArrayList<String> scores = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            scores.add(entry.getKey() + ": " + entry.getValue());
        }
        Collections.sort(scores);
        return Tasks.forResult(new Intent(ACTION_SHOW_LEADERBOARDS).putStringArrayListExtra("leaderboards", scores));
    }
}
