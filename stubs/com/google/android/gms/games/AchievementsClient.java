// Stand-in for Play Games' achievements client (see PlayGames): records each unlocked id, and its
// intent lists them.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AchievementsClient {

    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.STAND_IN_SHOW_ACHIEVEMENTS";

    private final SharedPreferences prefs;

    AchievementsClient(Context context) {
        prefs = context.getSharedPreferences("play_games_records", Context.MODE_PRIVATE);
    }

    /**
     * Unlike Play Games, which records an unlock on its servers, this only adds the id to a set
     * kept in preferences.
     */
    public void unlock(String id) {
        Set<String> unlocked = new HashSet<>(prefs.getStringSet("achievements", new HashSet<String>()));
        unlocked.add(id);
        prefs.edit().putStringSet("achievements", unlocked).commit();
    }

    public Task<Intent> getAchievementsIntent() {
        ArrayList<String> unlocked = new ArrayList<>(prefs.getStringSet("achievements", new HashSet<String>()));
        Collections.sort(unlocked);
        return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS).putStringArrayListExtra("achievements", unlocked));
    }
}
