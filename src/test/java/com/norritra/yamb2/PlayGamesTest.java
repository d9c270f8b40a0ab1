/*
 * Robolectric tests for the game-service sign-in and what depends on it. The answer to the sign-in
 * intent sets the total label, the profile picture and the drawer items, and a cancelled answer
 * shows an error dialog. A finished signed-in game unlocks achievements and submits both scores,
 * while an undone score unlocks nothing. Turning the service off in settings signs the player out.
 */
package com.norritra.yamb2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static com.norritra.yamb2.Column.column_type.FREE;
import static com.norritra.yamb2.Subtype.kind_enum.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class PlayGamesTest extends YambTestBase {

    /**
     * Takes the sign-in intent the activity started, answers it with the given result code and
     * extras, then idles so the answer is handled.
     */
    private void answerSignIn(int result, Intent answer) {
        Intent request = startedIntent(GoogleSignInClient.ACTION_SIGN_IN);
        assertNotNull(request);
        shadowOf(activity).receiveResult(request, result, answer);
        idle(500);
    }

    /**
     * Opens the drawer with the menu button, checks that it opened on the start side and returns
     * its menu for the item checks.
     */
    private Menu openDrawer() {
        click(activity.menuButton);
        slideDrawer();
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    @Test
    public void playerSignsInThroughTheIntentAndStaysSignedIn() throws Exception {
        start();
        Menu menu = openDrawer();
        // Before sign-in, sign-in is enabled and the leaderboards item is not.
        assertTrue(menu.findItem(R.id.sign_in).isEnabled());
        assertFalse(menu.findItem(R.id.leaderboards).isEnabled());
        drawer(R.id.sign_in);

        // A small PNG in the cache directory is passed as photoUri and becomes the profile
        // drawable.
        File picture = new File(activity.getCacheDir(), "ana.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        answerSignIn(Activity.RESULT_OK, new Intent().putExtra("displayName", "Ana").putExtra("photoUri", Uri.fromFile(picture).toString()));
        assertTrue(activity.isSignedIn());
        // The total label shows the display name followed by " :".
        assertEquals("Ana :", activity.totalSumLabel.getText().toString());
        assertNotNull(activity.profileDrawable);
        assertEquals(activity.profileDrawable, activity.profileImage.getDrawable());
        assertEquals(View.VISIBLE, activity.profileImage.getVisibility());
        menu = openDrawer();
        assertFalse(menu.findItem(R.id.sign_in).isEnabled());
        assertTrue(menu.findItem(R.id.achievments).isEnabled());

        while (startedIntent(GoogleSignInClient.ACTION_SIGN_IN) != null) continue;
        restart();
        // The restarted activity signs in again without starting an intent and knows the display
        // name.
        assertNull("silent sign-in needs no intent", startedIntent(GoogleSignInClient.ACTION_SIGN_IN));
        assertTrue(MainActivity.player != null && "Ana".equals(MainActivity.player.getDisplayName()));
    }

    @Test
    public void cancelledSignInShowsTheError() {
        start();
        answerSignIn(Activity.RESULT_CANCELED, new Intent());
        assertFalse(activity.isSignedIn());
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.startsWith("Sign in error: ") && message.endsWith("Code: 16"));
    }

    @Test
    public void signedInGameUnlocksAchievementsAndSubmitsScores() {
        start();
        answerSignIn(Activity.RESULT_OK, new Intent().putExtra("displayName", "Ana"));
        for (int face = 1; face <= 6; face++) {
            // Each number row gets five dice of its face and one other; then come extreme MAX and
            // MIN rolls and a 6-6-6-5-5 full. The achievement checks below expect the big and max
            // marks for numbers and for min-max, plus the max full.
            scoreWith(field(FREE, Subtype.kind_enum.values()[face]), face, face, face, face, face, face == 1 ? 2 : 1);
        }
        scoreWith(field(FREE, MAX), 6, 6, 6, 6, 6, 1);
        scoreWith(field(FREE, MIN), 1, 1, 1, 1, 1, 6);
        scoreWith(field(FREE, FULL), 6, 6, 6, 5, 5, 1);
        while (Game.hasEmptyFields) assertTrue(playTurn());
        idle(500);
        assertEquals("Game Over", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        drawer(R.id.achievments);
        // The achievements intent carries the unlocked ids; the leaderboards intent carries
        // entries of the form "id: score".
        List<String> unlocked = startedIntent(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS).getStringArrayListExtra("achievements");
        for (int id : new int[]{R.string.achievement_big_numbers, R.string.achievement_max_numbers, R.string.achievement_big_minmax,
                R.string.achievement_max_minmax, R.string.achievement_max_full}) {
            assertTrue(unlocked.toString(), unlocked.contains(activity.getString(id)));
        }
        drawer(R.id.leaderboards);
        List<String> scores = startedIntent(LeaderboardsClient.ACTION_SHOW_LEADERBOARDS).getStringArrayListExtra("leaderboards");
        // The submitted scores must equal the game's final total and its numbers sum.
        assertTrue(scores.toString(), scores.contains(activity.getString(R.string.leaderboard_crko_yamb_top_scores) + ": " + Game.totalSum));
        assertTrue(scores.contains(activity.getString(R.string.leaderboard_top_numbers) + ": " + Game.sumNumbers));
    }

    @Test
    public void undoneScoreUnlocksNoAchievement() {
        start();
        answerSignIn(Activity.RESULT_OK, new Intent().putExtra("displayName", "Ana"));
        roll();
        setDice(6, 6, 6, 6, 6, 1);
        field(FREE, YAMB).view.performClick();
        activity.undoButton.performClick();
        Game.disableUndo(); // as the undone score's fade ends
        idle(500);
        // The undone YAMB field is empty again, and the max-yamb achievement is not in the
        // unlocked list.
        assertEquals(-1, field(FREE, YAMB).value);
        drawer(R.id.achievments);
        List<String> unlocked = startedIntent(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS).getStringArrayListExtra("achievements");
        assertFalse(unlocked.toString(), unlocked.contains(activity.getString(R.string.achievement_max_yamb)));
    }

    @Test
    public void switchingGameCentreOffSignsOut() {
        start();
        answerSignIn(Activity.RESULT_OK, new Intent().putExtra("displayName", "Ana"));
        assertTrue(activity.isSignedIn());
        // Turning use_game_centre off is read on resume and signs out; the label goes back to
        // "total: " and the picture is hidden.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("use_game_centre", false).commit();
        controller.pause();
        controller.resume();
        idle(500);
        assertFalse(activity.isSignedIn());
        assertEquals("total: ", activity.totalSumLabel.getText().toString());
        assertEquals(View.INVISIBLE, activity.profileImage.getVisibility());
    }
}
