/*
 * Drives the game screen: onCreate builds the table and dice views through Game and creates
 * mainHandler, the main-thread Handler that carries bot steps, hotseat player switches, score
 * updates, game over and the Play Games profile. A bot turn is a message loop: botPlay queues a
 * roll, each MSG_BOT_DICE_ROLLED runs botMove to write a field or choose dice to keep, and rolling
 * repeats while Game.botMovesLeft is above 0. Hotseat players share one Game.table, so each switch
 * saves the leaving player's table as bytes in Game.gamesData and loads the next. onResume loads
 * the saved game and may start a silent sign-in; onPause requests a bot stop and saves.
 */
package com.norritra.yamb2;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.view.WindowCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements DialogInterface.OnDismissListener so that onDismiss can apply the game type chosen in
 * GameTypeFragment. Most state lives in static fields of this class and of Game, and instance
 * holds the activity most recently created in onCreate.
 */
public class MainActivity extends AppCompatActivity implements DialogInterface.OnDismissListener {


    /**
     * Handler message code for a loaded Play Games profile; mainHandler reads msg.obj as the
     * Player and updates the label and avatar.
     */
    public static final int MSG_UPDATE_PROFILE = 12000;
    private static final String TAG = "Yamb";
    /**
     * Request codes that onActivityResult matches: the interactive sign-in screen and the
     * saved-game list.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_LOADGAME = 9002;

    /**
     * Set in onConnected and nulled in onDisconnected; unlockAchievement only uses it while
     * gameCenterAvailable is true.
     */
    public static AchievementsClient mAchievementsClient;
    public static boolean settings_quick_bot = false;
    public static Cursor mProfileCursor;
    public static String[] mProjection;
    public static boolean tableLoaded;
    public static boolean dicesLoaded;
    /**
     * Assigned this in onCreate, so it points at the most recently created activity.
     */
    public static MainActivity instance;
    public static boolean settings_show_scores = true;
    public static boolean settings_use_sound = true;
    /**
     * Created in onCreate on the main thread, so every message it handles runs on the UI thread;
     * anything that posts to it has to run after onCreate.
     */
    public static Handler mainHandler;
    /**
     * Snapshot of the table shown in tableBitmap during an animated player switch; recycled and
     * nulled when the slide ends.
     */
    public static Bitmap tmpBitmap;
    public static boolean settings_auto_switch_player = false;
    public static DrawerLayout menu;
    public static boolean useGameCentre = true;
    /**
     * Play Games profile, set when MSG_UPDATE_PROFILE arrives; while it is null the total label
     * reads "total:" instead of the display name.
     */
    public static Player player;
    public static int undoActive = 0;
    /**
     * Set after a save is picked from the load list so that the onResume following
     * onActivityResult does not load the autosave over it; onResume clears it again.
     */
    public static boolean manualGameLoading = false;
    /**
     * Index of the player the last animated switch moved to; the slide and the animation-end code
     * read it.
     */
    public static int playerIndex = 0;
    /**
     * Silent sign-in retries used so far; signInSilently stops retrying at 3, and onResume starts
     * a silent sign-in only while it is 0.
     */
    public int silentRetries = 0;
    public LinearLayout tableView;
    /**
     * Avatar from the Play Games profile, shown for player 0 and in single games; null until the
     * image has loaded.
     */
    public Drawable profileDrawable = null;
    public LinearLayout dicesView;
    public ImageButton startStopButton;
    public RelativeLayout mainLayout;
    public RelativeLayout menuBar;
    public TextView totalSum;
    public TextView totalSumLabel;
    public ArrayList<MenuItem> menuItems;
    /**
     * True while a game-over dialog is open, so repeated MSG_GAMEOVER messages do not stack
     * dialogs; every dialog button and cancel clears it.
     */
    public boolean gameoverDialogActive = false;
    /**
     * Theme whose sum font colour setupRadioButton uses for player radio text; set from the chosen
     * or saved single-player theme.
     */
    public Theme defaultTheme;
    public ImageButton menuButton;
    public RadioGroup multiRadio;
    public ImageView profileImage;
    /**
     * Overlay image view that holds tmpBitmap above or below the live table while a player switch
     * slides.
     */
    public ImageView tableBitmap;
    public View tableParent;
    /**
     * Created and acquired anew in each onResume and released in onPause.
     */
    public PowerManager.WakeLock wakeLock;
    public ImageButton undoButton;
    SignInButton loginButton;
    private GoogleSignInClient mGoogleSignInClient;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private String[] mNavigationDrawerItemTitles;
    private PlayersClient mPlayersClient;
    private EventsClient mEventsClient;
    private LeaderboardsClient mLeaderboardsClient;
    /**
     * True from onConnected until onDisconnected; gates achievement unlocks, the bot leaderboard
     * submit and the drawer's achievements and leaderboards actions.
     */
    private boolean gameCenterAvailable = false;
    ActionBarDrawerToggle mDrawerToggle;
    GoogleApiClient mGoogleApiClient;

    public MainActivity() {
    }

    /**
     * Shows or hides the per-player radio strip and relabels each player with score and
     * completion. A non-negative checkedRadio checks that player's radio, and -1 leaves the
     * selection as it is.
     */
    public void updateMultiResults(int checkedRadio) {
        // NONE and SINGLE have no players to list, so the strip is hidden and nothing else
        // changes.
        if (Game.gameType == Game.GameType.SINGLE || Game.gameType == Game.GameType.NONE) {
            multiRadio.setVisibility(View.GONE);
            return;
        }
        multiRadio.setVisibility(View.VISIBLE);

        // Only hotseat relabels the buttons; any other multiplayer type leaves the strip visible
        // with its labels unchanged. A radio child is expected for every index below
        // Game.playersCount.
        if (Game.gameType != Game.GameType.MULTI_HOTSEAT) return;
        for (int i = 0; i < Game.playersCount; i++) {
            RadioButton radio = (RadioButton) multiRadio.getChildAt(i);
            // A finished player shows in bold as name and total; an unfinished one also shows the
            // percentage, e.g. finishedPercentage 40 and totalSum 87 for a player named P2 give
            // "P2 (40%): 87".
            if (Game.gamesData[i].finishedPercentage == 100) {
                radio.setTypeface(null, Typeface.BOLD);
                radio.setText(Game.gamesData[i].playerName + ": " + String.valueOf(Game.gamesData[i].totalSum));
            } else {
                radio.setTypeface(null, Typeface.NORMAL);
                radio.setText(Game.gamesData[i].playerName + " (" + String.valueOf(Game.gamesData[i].finishedPercentage) + "%): " + String.valueOf(Game.gamesData[i].totalSum));
            }
        }
        if (checkedRadio >= 0) {
            ((RadioButton) multiRadio.getChildAt(checkedRadio)).setChecked(true);
        }
        // The avatar follows the player whose table is shown: a bot gets the bot image on a
        // transparent background, player 0 gets profileDrawable, and any other seat gets the
        // generic user image.
        if (Game.gamesData[Game.currentPlayer].isBot) {
            profileImage.setImageResource(R.drawable.bot_green);
            profileImage.setBackgroundColor(0);
        } else {
            if (Game.currentPlayer == 0) {
                profileImage.setImageDrawable(profileDrawable);
            } else {
                profileImage.setImageResource(R.drawable.user);
            }
        }
    }

    /**
     * Applies the picker's choice once the GameTypeFragment dialog closes, reading its static
     * selectedGameType, playersCount, players and defaultTheme. Any type other than SINGLE or
     * MULTI_HOTSEAT leaves the current game untouched.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (GameTypeFragment.selectedGameType == Game.GameType.SINGLE) {
            // Single play: one human at index 0 with bot mode off; screen and table take the theme
            // at the fragment's defaultTheme index.
            Game.playersCount = 1;
            Game.currentPlayer = 0;
            Game.playerOnMove = 0;
            Game.botMode = false;
            Game.theme = Themes.themes.get(GameTypeFragment.defaultTheme);
            if (profileDrawable != null) profileImage.setImageDrawable(profileDrawable);
            // Also kept in defaultTheme, whose font colour later radio buttons use.
            defaultTheme = Game.theme;
            applyTheme(defaultTheme);
            Game.applyThemeToTable(Game.theme);
            Game.gameType = Game.GameType.SINGLE;
            multiRadio.setVisibility(View.GONE);
            Game.updateLayouts();
            Game.resetQuick(true);
            if (player == null) totalSumLabel.setText("total:");
            else totalSumLabel.setText(player.getDisplayName() + ":");
            // The start/stop button is hidden and the roll button enabled, since a single game has
            // no bot turn to start.
            startStopButton.setVisibility(View.INVISIBLE);
            Game.rollButton.view.setEnabled(true);
        }
        if (GameTypeFragment.selectedGameType == Game.GameType.MULTI_HOTSEAT) {

            // Hotseat: the radio strip is rebuilt from scratch with one button per enabled player.
            multiRadio.removeAllViews();
            multiRadio.setVisibility(View.VISIBLE);

            Game.gameType = Game.GameType.MULTI_HOTSEAT;
            // The fragment keeps four player slots; the first playersCount are enabled and the
            // rest disabled, so GameTypeFragment.players must hold at least four entries.
            for (int i = 0; i < 4; i++) {
                GameTypeFragment.players.get(i).playerEnabled = i < GameTypeFragment.playersCount;
            }
            int j = 0;
            // Enabled players are packed into gamesData slots 0 to j-1 with fresh GameData, name,
            // bot flag and theme. Each radio's tag is its slot index, which the group listener
            // passes to Game.switchToPlayer. Because the enabled slots are exactly the first
            // playersCount, j ends equal to playersCount.
            for (int i = 0; i < GameTypeFragment.playersCount; i++) {
                if (GameTypeFragment.players.get(i).playerEnabled) {
                    Game.gamesData[j] = new Game.GameData();
                    Game.gamesData[j].gameBytes = null;
                    Game.gamesData[j].playerName = GameTypeFragment.players.get(i).playerName;
                    Game.gamesData[j].isBot = GameTypeFragment.players.get(i).isBot;
                    Game.gamesData[j].totalSum = 0;
                    Game.gamesData[j].finishedPercentage = 0;
                    Game.gamesData[j].theme = Themes.themes.get(GameTypeFragment.players.get(i).themeIndex);

                    RadioButton radioButton = new RadioButton(MainActivity.this);
                    radioButton.setTag(Integer.valueOf(j));
                    radioButton.setText(GameTypeFragment.players.get(j).playerName);
                    setupRadioButton(radioButton);
                    multiRadio.addView(radioButton);
                    j++;
                }
            }
            Game.playersCount = j;
            Game.currentPlayer = 0;
            Game.playerOnMove = 0;
            ((RadioButton) multiRadio.getChildAt(0)).setChecked(true);
            Game.updateLayouts();
            Game.resetQuick(true);
            // After the reset every player's saved table is the same empty table in bytes, so a
            // later switch restores it from bytes rather than taking the null-bytes reset path.
            for (int i = 0; i < j; i++) {
                if (GameTypeFragment.players.get(i).playerEnabled) {
                    Game.gamesData[i].gameBytes = LoadSave.tableToBytes(Game.table);
                    Game.gamesData[i].totalSum = 0;
                }
            }
            updateMultiResults(0);
            // A bot in the first seat plays one move at once; a human gets the roll button.
            if (Game.gamesData[Game.currentPlayer].isBot) {
                botPlay(1);
            } else {
                Game.rollButton.view.setEnabled(true);
            }
        }
    }

    /**
     * Recomputes layouts half a second after a configuration change: message code 50000 makes
     * mainHandler call Game.updateLayouts.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MainActivity.mainHandler.sendEmptyMessageDelayed(50000, 500);
    }

    /**
     * Handles the saved-game list and the sign-in screen. A picked save is loaded by the name in
     * the RESULT_STRING extra (a null extra loads the autosave), and manualGameLoading stops the
     * onResume that follows from loading the autosave on top of it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == RC_LOADGAME) {
            if (resultCode == RESULT_OK) {
                loadGame(intent.getStringExtra("RESULT_STRING"));
                manualGameLoading = true;
            }
        }

        // getResult throws ApiException when sign-in failed or was cancelled; the clients are then
        // cleared and a dialog shows the localized message with the status code.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(intent);
            try {
                GoogleSignInAccount account =
                        task.getResult(ApiException.class);
                onConnected(account);
            } catch (ApiException apiException) {
                String message = apiException.getLocalizedMessage();
                String code = "Sign in error: " + message + ". Code: " + String.valueOf(apiException.getStatusCode());
                if (code == null || code.isEmpty()) {
                    code = "Sign in error";
                }
                onDisconnected();
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage(code)
                        .setNeutralButton(android.R.string.ok, null)
                        .show();
            }
        }
        //update changes
        Game.updateLayouts();
    }

    /**
     * True while Google Sign-In has a cached account; the drawer and the options menu use it to
     * offer sign-in or the Play Games screens.
     */
    public boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }

    /**
     * Try to sign in without displaying dialogs to the user. If the user has
     * already granted access to Google Games, it should succeed. If the user
     * has not yet granted access, it will fail silently. In that case, you can
     * call startSignInIntent to allow the user to grant access.
     */
    private void signInSilently() {
        Log.d(TAG, "signInSilently()");

        // The listener runs on the activity's main thread. On failure it clears the clients and
        // retries after 300 ms, up to three times; once silentRetries has reached 3 it falls back
        // to the interactive sign-in screen.
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(this,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInSilently(): success");
                            onConnected(task.getResult());
                        } else {
                            Log.d(TAG, "signInSilently(): failure", task.getException());
                            onDisconnected();
                            if (silentRetries < 3) {
                                silentRetries++;
                                // The no-argument Handler binds to the looper of the main thread,
                                // where this completion listener runs, so the retry also runs
                                // there.
                                new Handler().postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                signInSilently();
                                            }
                                        }, 300);
                            } else {
                                startSignInIntent();
                                AlertDialog.Builder dlg = new AlertDialog.Builder(MainActivity.this);
                                dlg.setTitle("Error signing in to Game Centre");
                                dlg.setMessage("Error signing in to Game Centre. Do you want to try manually? Also check if you have latest version of Google Play Games app. You can always sign in later from main menu.");
                                dlg.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startSignInIntent();
                                        dialog.dismiss();
                                    }
                                });
                                // Declining stores use_game_centre false in the default
                                // preferences; onResume then signs out a signed-in account and no
                                // longer starts silent sign-in.
                                dlg.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                                        sharedPreferences.edit().putBoolean("use_game_centre", false).apply();
                                        dialog.dismiss();
                                    }
                                });
                                dlg.create();
                            }
                        }
                    }
                });
    }

    /**
     * Start a sign in activity. The result is handled in onActivityResult.
     */
    private void startSignInIntent() {
        // Builds a client with the games sign-in defaults, the same options given to
        // mGoogleSignInClient in onCreate; the result arrives in onActivityResult under
        // RC_SIGN_IN.
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this,
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        Intent intent = signInClient.getSignInIntent();
        startActivityForResult(intent, RC_SIGN_IN);
    }

    /**
     * Set up the Play Games clients and request the current player's profile.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.d(TAG, "onConnected(): connected to Google APIs");

        // The Play Games clients are created and gameCenterAvailable set before the profile
        // request, so achievements and leaderboards can be used without waiting for the profile.
        mAchievementsClient = PlayGames.getAchievementsClient(this);
        mLeaderboardsClient = PlayGames.getLeaderboardsClient(this);
        mEventsClient = PlayGames.getEventsClient(this);
        mPlayersClient = PlayGames.getPlayersClient(this);
        gameCenterAvailable = true;
        // The profile reaches the UI through mainHandler as MSG_UPDATE_PROFILE with the Player in
        // obj; on failure the label and avatar stay as they are.
        mPlayersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
            @Override
            public void onComplete(@NonNull Task<Player> task) {
                if (task.isSuccessful()) {
                    Message m = new Message();
                    m.what = MSG_UPDATE_PROFILE;
                    m.obj = task.getResult();
                    mainHandler.sendMessage(m);
                } else {
                    Exception e = task.getException();
                }
            }
        });
    }

    /**
     * Clears gameCenterAvailable and the achievements, leaderboards and players clients;
     * unlockAchievement checks the flag before using its client.
     */
    private void onDisconnected() {
        Log.d(TAG, "onDisconnected()");

        gameCenterAvailable = false;

        mAchievementsClient = null;
        mLeaderboardsClient = null;
        mPlayersClient = null;
    }

    /**
     * Selects every die showing value and deselects the rest, for the ONE to SIX rows. Like the
     * other keep methods it walks exactly the first six entries of Game.dices.
     */
    public void keepSingle(int value) {
        for (int i = 0; i < 6; i++) {
            if (Game.dices.get(i).value == value) Game.dices.get(i).setSelected(true);
            else Game.dices.get(i).setSelected(false);
        }
    }

    /**
     * Selects dice showing 4 to 6 and deselects those showing 1 to 3, for the MAX row.
     */
    public void keepMax() {
        for (int i = 0; i < 6; i++) {
            if (Game.dices.get(i).value >= 4) Game.dices.get(i).setSelected(true);
            else Game.dices.get(i).setSelected(false);
        }
    }

    /**
     * Selects dice showing 1 to 3 and deselects those showing 4 to 6, for the MIN row.
     */
    public void keepMin() {
        for (int i = 0; i < 6; i++) {
            if (Game.dices.get(i).value <= 3) Game.dices.get(i).setSelected(true);
            else Game.dices.get(i).setSelected(false);
        }
    }

    /**
     * When the field already previews a positive straight score, all six dice are selected.
     * Otherwise faces are counted, the longest run of consecutive faces present is found (maxi its
     * top face, maxn its length, a later run winning only if strictly longer), and one die per
     * face from maxi-maxn to maxi is selected. Example: 1,2,3,4,6,6 gives run 1 to 4, maxi 4, maxn
     * 4; one each of 1, 2, 3 and 4 is selected and both sixes stay deselected.
     */
    public void keepStraight(Field field) {
        if (field.previewValue > 0) {
            for (int i = 0; i < 6; i++) {
                Game.dices.get(i).setSelected(true);
            }
            return;
        }
        // Counts are indexed by face, so index 0 stays empty for dice showing 1 to 6.
        byte[] values = new byte[7];
        for (int j = 0; j < 7; j++) values[j] = 0;
        for (int i = 0; i < 6; i++) {
            values[Game.dices.get(i).value]++;
        }
        int max = 0;
        int maxi = 0;
        int maxn = 0;
        for (int i = 1; i < 7; i++) {
            if (values[i] > 0) {
                max++;
                if (max > maxn) {
                    maxn = max;
                    maxi = i;
                }
            } else max = 0;
        }
        // tmp marks faces already taken, so a duplicate inside the run, such as a second 3, stays
        // deselected.
        byte[] tmp = new byte[7];
        for (int j = 0; j < 7; j++) tmp[j] = 0;

        for (int i = 0; i < 6; i++) Game.dices.get(i).setSelected(false);
        for (int i = 0; i < 6; i++) {
            if (Game.dices.get(i).value >= maxi - maxn && Game.dices.get(i).value <= maxi && tmp[Game.dices.get(i).value] == 0) {
                Game.dices.get(i).setSelected(true);
                tmp[Game.dices.get(i).value] = 1;
            }
        }
    }

    /**
     * Selects all dice showing the most frequent face; because of >= a tie goes to the higher
     * face, e.g. 2,2,5,5,1,3 keeps both fives. Used for POKER and YAMB.
     */
    public void keepSame() {
        byte[] values = new byte[7];
        for (int i = 0; i < 7; i++) values[i] = 0;
        for (int i = 0; i < 6; i++) {
            values[Game.dices.get(i).value]++;
        }
        byte maxv = 0;
        int maxi = -1;

        for (int i = 1; i < 7; i++) {
            if (values[i] >= maxv) {
                maxv = values[i];
                maxi = i;
            }
        }

        for (int i = 0; i < 6; i++) {
            if (Game.dices.get(i).value == maxi) Game.dices.get(i).setSelected(true);
            else Game.dices.get(i).setSelected(false);
        }
    }

    /**
     * Picks the most frequent face, then the most frequent of the others (ties to the higher face
     * in both passes), and selects at most three dice of the first and two of the second. Example:
     * 4,4,4,4,2,2 selects the first three fours and both twos; the fourth four is deselected
     * because countmax1 already reached 3.
     */
    public void keepFull() {
        byte[] values = new byte[7];
        for (int i = 0; i < 7; i++) values[i] = 0;
        for (int i = 0; i < 6; i++) {
            values[Game.dices.get(i).value]++;
        }
        byte maxv1 = 0;
        byte maxv2 = 0;
        int maxi1 = -1;
        int maxi2 = -1;

        for (int i = 1; i < 7; i++) {
            if (values[i] >= maxv1) {
                maxv1 = values[i];
                maxi1 = i;
            }
        }

        for (int i = 1; i < 7; i++) {
            if (i != maxi1) {
                if (values[i] >= maxv2) {
                    maxv2 = values[i];
                    maxi2 = i;
                }
            }
        }
        int countmax1 = 0;
        int countmax2 = 0;
        for (int i = 0; i < 6; i++) {
            if (Game.dices.get(i).value == maxi1 && countmax1 < 3) {
                countmax1++;
                Game.dices.get(i).setSelected(true);
            } else {
                if (Game.dices.get(i).value == maxi2 && countmax2 < 2) {
                    countmax2++;
                    Game.dices.get(i).setSelected(true);
                } else {
                    Game.dices.get(i).setSelected(false);
                }
            }
        }
    }

    /**
     * Maps the target field's row to a keep strategy. POKER and YAMB share keepSame; any other
     * row, such as a sum row, leaves the current selection as it is.
     */
    public void keepDices(Field field, Column.column_type type) {
        switch (field.subtype) {
            case ONE:
                keepSingle(1);
                break;
            case TWO:
                keepSingle(2);
                break;
            case THREE:
                keepSingle(3);
                break;
            case FOUR:
                keepSingle(4);
                break;
            case FIVE:
                keepSingle(5);
                break;
            case SIX:
                keepSingle(6);
                break;
            case MAX:
                keepMax();
                break;
            case MIN:
                keepMin();
                break;
            case STRAIGHT:
                keepStraight(field);
                break;
            case POKER:
            case YAMB:
                keepSame();
                break;
            case FULL:
                keepFull();
                break;
            default:
                break;
        }
    }

    /**
     * Returns how many dice show the most common face, 1 to 6 for six dice; e.g. 3,3,3,1,2,6 gives
     * 3. botMove uses it to favour POKER, FULL and YAMB when they would score zero.
     */
    public int sameCount() {
        byte[] values = new byte[7];
        for (int i = 0; i < 7; i++) values[i] = 0;
        for (int i = 0; i < 6; i++) {
            values[Game.dices.get(i).value]++;
        }
        byte maxv = 0;

        for (int i = 1; i < 7; i++) {
            if (values[i] >= maxv) {
                maxv = values[i];
            }
        }
        return maxv;
    }


    /**
     * Chooses one field for the bot and acts on it; action is the roll state the caller passes,
     * and ROLL_RESULT means a field must be written now. Returns true when a field was found and
     * false when nothing can be played, after which the MSG_BOT_DICE_ROLLED handler ends bot mode.
     */
    public boolean botMove(DiceRoll.roll_states action) {
        // Each empty field (value below 0) that the current dice may fill (previewValue 0 or
        // more), excluding CALCULATED sums, gets a weight built from multiplied factors. The first
        // field with the strictly highest weight wins, and only weights above 0 count.
        Field bestField = null;
        float bestweight = 0;
        for (Column col : Game.table.columns) {
            for (Field f : col.fields) {
                if (f.type == Field.type_enum.CALCULATED) continue;
                if ((f.value < 0) && (f.previewValue >= 0)) {
                    float weight = 1;
                    // A zero score weighs 0.02, and 0.001 in the HAND column, so zero scores rank
                    // low.
                    if (f.previewValue == 0) weight = 0.02f;
                    if (f.previewValue == 0 && col.type == Column.column_type.HAND)
                        weight *= 0.05;

                    // While the roll button is not in ROLL_RESULT, a zero-scoring row outside HAND
                    // is boosted when dice already match: YAMB by 20 with four alike, POKER and
                    // FULL by 20 and 10 with three, by 7 and 4 with two. ANNOUNCE halves the
                    // weight of any zero field in each of these cases.
                    if (f.previewValue == 0 && Game.rollButton.state != DiceRoll.roll_states.ROLL_RESULT) {
                        if (sameCount() == 4) {
                            if (f.subtype == Subtype.kind_enum.YAMB && col.type != Column.column_type.HAND)
                                weight *= 20;
                            if (col.type == Column.column_type.ANNOUNCE) weight *= 0.5;
                        }

                        if (sameCount() == 3) {
                            if (f.subtype == Subtype.kind_enum.POKER && col.type != Column.column_type.HAND)
                                weight *= 20;
                            if (f.subtype == Subtype.kind_enum.FULL && col.type != Column.column_type.HAND)
                                weight *= 10;
                            if (col.type == Column.column_type.ANNOUNCE) weight *= 0.5;
                        }

                        if (sameCount() == 2) {
                            if (f.subtype == Subtype.kind_enum.POKER && col.type != Column.column_type.HAND)
                                weight *= 7;
                            if (f.subtype == Subtype.kind_enum.FULL && col.type != Column.column_type.HAND)
                                weight *= 4;
                            if (col.type == Column.column_type.ANNOUNCE) weight *= 0.5;
                        }
                    }

                    // Column factors: HAND 0.6, ANNOUNCE 0.5, FREE 0.45, DOWNWARD 0.5, UPWARD
                    // 0.55. Worked example: ONE in FREE with preview 4 gives 1 × 0.45 × 4/2 × 4 ×
                    // 2 = 7.2, and 14.4 if 4 plus the column's SUM_NUMBERS preview reaches 60.
                    if (col.type == Column.column_type.HAND) weight *= 0.6;
                    if (col.type == Column.column_type.ANNOUNCE) weight *= 0.5;
                    if (col.type == Column.column_type.FREE) weight *= 0.45;
                    if (col.type == Column.column_type.DOWNWARD) weight *= 0.5;
                    if (col.type == Column.column_type.UPWARD) weight *= 0.55;

                    // YAMB rows are multiplied by 15, doubled in UPWARD, and by another 30 in HAND
                    // when the preview is positive.
                    if (f.subtype == Subtype.kind_enum.YAMB) {
                        weight *= 15;
                        if (f.column.type == Column.column_type.UPWARD) weight *= 2;
                        if (col.type == Column.column_type.HAND) {
                            if (f.previewValue > 0) weight *= 30;
                            else weight *= 1;
                        }
                    }
                    // POKER gets 5, doubled at a preview of 46 or more and tripled in HAND; FULL
                    // below gets 4, doubled at 52 or more and doubled in HAND.
                    if (f.subtype == Subtype.kind_enum.POKER) {
                        weight *= 5;
                        if (f.previewValue >= 46) weight *= 2;
                        if (col.type == Column.column_type.HAND) weight *= 3;
                    }
                    if (f.subtype == Subtype.kind_enum.FULL) {
                        weight *= 4;
                        if (f.previewValue >= 52) weight *= 2;
                        if (col.type == Column.column_type.HAND) weight *= 2;
                    }
                    // Only the three straight previews listed raise the weight, by 7, 9 or 10; any
                    // other preview, including 0, leaves it unchanged.
                    if (f.subtype == Subtype.kind_enum.STRAIGHT) {
                        switch (f.previewValue) {
                            case 46:
                                weight *= 7;
                                break;
                            case 56:
                                weight *= 9;
                                break;
                            case 66:
                                weight *= 10;
                                break;
                        }
                    }
                    // MAX scales with preview minus 5 and MIN with 30 minus preview, each divided
                    // by 5 past its threshold and by 15 otherwise, so a large MAX or a small MIN
                    // total ranks higher.
                    if (f.subtype == Subtype.kind_enum.MAX) {
                        if (f.previewValue > 22) weight *= (f.previewValue - 5) / 5;
                        else weight *= (f.previewValue - 5) / 15;
                    }
                    if (f.subtype == Subtype.kind_enum.MIN)
                        weight *= (f.previewValue < 9) ? (30 - f.previewValue) / 5 : (30 - f.previewValue) / 15;
                    // The ONE to SIX rows scale with preview over twice the face, e.g. THREE with
                    // preview 9 gives 1.5. Three or more matching dice add a bonus (4 for ONE, 2.5
                    // for TWO and THREE, 3 for FOUR to SIX), doubled in HAND; fewer are cut in
                    // HAND by 0.3, or 0.5 for TWO. ONE doubles again at four dice.
                    if (f.subtype == Subtype.kind_enum.ONE) {
                        weight *= (float) f.previewValue / 2;
                        if (f.previewValue >= 3) {
                            weight *= 4;
                            if (col.type == Column.column_type.HAND) weight *= 2;
                        } else {
                            if (col.type == Column.column_type.HAND) weight *= 0.3;
                        }
                        if (f.previewValue >= 4) weight *= 2;
                    }
                    if (f.subtype == Subtype.kind_enum.TWO) {
                        weight *= (float) f.previewValue / 4;
                        if (f.previewValue >= 6) {
                            weight *= 2.5;
                            if (col.type == Column.column_type.HAND) weight *= 2;
                        } else {
                            if (col.type == Column.column_type.HAND) weight *= 0.5;
                        }

                    }
                    if (f.subtype == Subtype.kind_enum.THREE) {
                        weight *= (float) f.previewValue / 6;
                        if (f.previewValue >= 9) {
                            weight *= 2.5;
                            if (col.type == Column.column_type.HAND) weight *= 2;
                        } else {
                            if (col.type == Column.column_type.HAND) weight *= 0.3;
                        }
                    }
                    if (f.subtype == Subtype.kind_enum.FOUR) {
                        weight *= (float) f.previewValue / 8;
                        if (f.previewValue >= 12) {
                            weight *= 3;
                            if (col.type == Column.column_type.HAND) weight *= 2;
                        } else {
                            if (col.type == Column.column_type.HAND) weight *= 0.3;
                        }
                    }
                    if (f.subtype == Subtype.kind_enum.FIVE) {
                        weight *= (float) f.previewValue / 10;
                        if (f.previewValue >= 15) {
                            weight *= 3;
                            if (col.type == Column.column_type.HAND) weight *= 2;
                        } else {
                            if (col.type == Column.column_type.HAND) weight *= 0.3;
                        }
                    }
                    if (f.subtype == Subtype.kind_enum.SIX) {
                        weight *= (float) f.previewValue / 12;
                        if (f.previewValue >= 18) {
                            weight *= 3;
                            if (col.type == Column.column_type.HAND) weight *= 2;
                        } else {
                            if (col.type == Column.column_type.HAND) weight *= 0.3;
                        }
                    }
                    // Number rows double when this preview plus the column's SUM_NUMBERS preview
                    // reaches 60; fieldBySubtype has to find that row in every column holding
                    // number rows.
                    if (f.subtype == Subtype.kind_enum.ONE || f.subtype == Subtype.kind_enum.TWO || f.subtype == Subtype.kind_enum.THREE || f.subtype == Subtype.kind_enum.FOUR || f.subtype == Subtype.kind_enum.FIVE || f.subtype == Subtype.kind_enum.SIX) {
                        Field tmpField = f.column.fieldBySubtype(Subtype.kind_enum.SUM_NUMBERS);
                        if (f.previewValue + tmpField.previewValue >= 60) weight *= 2;
                    }

                    if (weight > bestweight) {
                        bestweight = weight;
                        bestField = f;
                    }

                }
            }
        }
        boolean selectedField = false;
        if (bestField != null) {
            String rollstring = "[";
            for (int i = 0; i < 6; i++) {
                rollstring += String.valueOf(Game.dices.get(i).value);
                if (i < 5) rollstring += " ";
            }
            rollstring += "]";
            Log.i("weight", bestField.subtype + "/" + bestField.column.type + "/" + String.valueOf(bestweight) + ": " + rollstring + ":" + String.valueOf(bestField.previewValue) + " " + Game.rollButton.state);


            // An ANNOUNCE field chosen while the roll button is in ROLL_2 is touched here, before
            // the branch below, which touches it again when action is ROLL_RESULT.
            if (bestField.column.type == Column.column_type.ANNOUNCE && Game.rollButton.state == DiceRoll.roll_states.ROLL_2) {
                Game.processFieldTouch(bestField);
            }
            // On ROLL_RESULT, or for any HAND field, the field is written now; the hand-poker log
            // only reports a zero written to POKER in HAND.
            if (action == DiceRoll.roll_states.ROLL_RESULT || bestField.column.type == Column.column_type.HAND) {
                if (bestField.column.type == Column.column_type.HAND && bestField.subtype == Subtype.kind_enum.POKER && bestField.previewValue == 0) {
                    Log.i("hand poker", "error");
                }
                Game.processFieldTouch(bestField);
            } else {

                // Earlier in the turn a straight that already scores is written at once; any other
                // choice only selects dice to keep for the next roll.
                if (bestField.subtype == Subtype.kind_enum.STRAIGHT && bestField.previewValue > 0) {
                    Game.processFieldTouch(bestField);
                } else {
                    keepDices(bestField, Column.column_type.ANNOUNCE);
                }
            }
            return true;
        } else {
            // No field weighed above 0. The fallback walks empty, fillable, non-calculated fields
            // in table order: ANNOUNCE ones are touched first; on ROLL_RESULT each is touched and
            // the scan continues, otherwise the first one found returns true.
            for (Column col : Game.table.columns) {
                for (Field f : col.fields) {

                    if (f.value >= 0 && !(col.type == Column.column_type.ANNOUNCE && f.value == -1))
                        continue;
                    if (f.previewValue < 0) continue;
                    if (f.type == Field.type_enum.CALCULATED) continue;


                    selectedField = true;
                    if (col.type == Column.column_type.ANNOUNCE) {
                        Game.processFieldTouch(f);
                    }
                    if (action == DiceRoll.roll_states.ROLL_RESULT) {
                        Game.processFieldTouch(f);
                    } else return true;
                }

            }
        }
        Log.i("has field", String.valueOf(selectedField));

        // False only when the fallback found no empty, fillable, non-calculated field.
        return selectedField;
    }

    /**
     * setTheme runs before super.onCreate so the style is in place before any view is inflated,
     * and Themes.init has to run before Themes.themes is read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("yamb_prefs", MODE_PRIVATE);
        Settings.SETTINGS_DEBUG_OPTIONS = prefs.getBoolean("debugOptions", false);
        Themes.init();
        Game.theme = Themes.themes.get(0);
        defaultTheme = Game.theme;
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);

        setContentView(R.layout.activity_main);

        silentRetries = 0;
        profileImage = (ImageView) findViewById(R.id.profileImage);
        tableBitmap = (ImageView) findViewById(R.id.tableBitmap);
        tableParent = findViewById(R.id.tableParent);
        profileImage.setImageResource(R.drawable.user);


        // Logs a base64 SHA digest of each signing certificate of this package; any failure only
        // prints a stack trace.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.norritra.yamb2",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(),
                        Base64.DEFAULT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        instance = this;
        tableView = (LinearLayout) findViewById(R.id.tableView);
        dicesView = (LinearLayout) findViewById(R.id.dicesPanel);
        totalSum = (TextView) findViewById(R.id.totalSum);
        totalSumLabel = (TextView) findViewById(R.id.totalLabel);
        // Game keeps this view as the score display; the single-player game-over dialog reads its
        // text.
        Game.totalSumView = totalSum;

        Game.buildTable(tableView, dicesView);
        Game.rollButton.locked = false;


        Display display = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        int displayWidth = screenSize.x;
        int displayHeight = screenSize.y;
        menuBar = (RelativeLayout) findViewById(R.id.menuBar);
        menuButton = (ImageButton) findViewById(R.id.menuButton);
        menuButton.setSoundEffectsEnabled(false);
        // Opens the navigation drawer from the start edge; click sounds are off for this button
        // and for undo.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(Gravity.START);
            }
        });
        startStopButton = (ImageButton) findViewById(R.id.startStop);
        startStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a bot plays, the button only requests a stop; otherwise it starts the
                // player on move.
                if (Game.botMode) {
                    botStop();
                } else {
                    // The start button moves to the player on move, with the 0x100 turn-change
                    // flag set. This starts the bot's turn through MSG_PLAYER_CHANGED.
                    mainHandler.sendMessage(mainHandler.obtainMessage(Game.MSG_PLAYER_CHANGED, 0x100 | Game.playerOnMove, 0));

                }
            }
        });
        undoButton = (ImageButton) findViewById(R.id.undoButton);

        undoButton.setSoundEffectsEnabled(false);
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Game.undo();
            }
        });


        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

        // Restores a profile image saved in app storage as profileImage; a missing file only
        // prints a trace, and an undecodable file leaves the default user image.
        try {
            FileInputStream fis = this.openFileInput("profileImage");
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
            if (bitmap != null) {
                profileImage.setImageBitmap(bitmap);
                profileImage.setVisibility(View.VISIBLE);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Client for silent sign-in and sign-out, built with the games sign-in defaults.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                signInOptions);


        multiRadio = (RadioGroup) findViewById(R.id.multiRadio);
        // The strip shows only when more than one player is set at creation; updateMultiResults
        // keeps it in step later.
        if (Game.playersCount > 1) multiRadio.setVisibility(View.VISIBLE);
        else multiRadio.setVisibility(View.GONE);
        multiRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any radio change disables undo; the checked button's tag is its gamesData index,
                // which Game.switchToPlayer receives, and updateMultiResults(-1) relabels without
                // changing the check.
                Game.disableUndo();
                RadioButton checked = group.findViewById(checkedId);
                if (checked.isChecked()) {
                    Game.switchToPlayer((Integer) checked.getTag());
                    updateMultiResults(-1);
                }
            }
        });


        Game.updateLayouts();
        // Handles every message posted to mainHandler. A message passes through the achievement
        // switch, then the main switch, then the separate checks for game over, profile and undo,
        // so each code acts only where it is matched.
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Achievement messages MSG_A_* are handled only when Game Centre is
                // connected and the current player is a human.
                if (gameCenterAvailable) {
                    // SINGLE is tested first because a single game has no gamesData entry to
                    // check; in multiplayer a null entry also blocks unlocks.
                    if (Game.gameType == Game.GameType.SINGLE || (Game.gamesData[Game.currentPlayer] != null && !Game.gamesData[Game.currentPlayer].isBot)) {
                        switch (msg.what) {
                            case Game.MSG_A_FIVE_ONES:
                                unlockAchievement(R.string.achievement_five_ones);
                                break;
                            case Game.MSG_A_FIVE_TWOS:
                                unlockAchievement(R.string.achievement_five_twos);
                                break;
                            case Game.MSG_A_FIVE_THREES:
                                unlockAchievement(R.string.achievement_five_threes);
                                break;
                            case Game.MSG_A_FIVE_FOURS:
                                unlockAchievement(R.string.achievement_five_fours);
                                break;
                            case Game.MSG_A_FIVE_FIVES:
                                unlockAchievement(R.string.achievement_five_fives);
                                break;
                            case Game.MSG_A_FIVE_SIXES:
                                unlockAchievement(R.string.achievement_five_sixes);
                                break;
                            case Game.MSG_A_SIX_ONES:
                                unlockAchievement(R.string.achievement_six_ones);
                                break;
                            case Game.MSG_A_SIX_TWOS:
                                unlockAchievement(R.string.achievement_six_twos);
                                break;
                            case Game.MSG_A_SIX_THREES:
                                unlockAchievement(R.string.achievement_six_threes);
                                break;
                            case Game.MSG_A_SIX_FOURS:
                                unlockAchievement(R.string.achievement_six_fours);
                                break;
                            case Game.MSG_A_SIX_FIVES:
                                unlockAchievement(R.string.achievement_six_fives);
                                break;
                            case Game.MSG_A_SIX_SIXES:
                                unlockAchievement(R.string.achievement_six_sixes);
                                break;
                            case Game.MSG_A_BIG_NUMBERS:
                                unlockAchievement(R.string.achievement_big_numbers);
                                break;
                            case Game.MSG_A_MAX_NUMBERS:
                                unlockAchievement(R.string.achievement_max_numbers);
                                break;
                            case Game.MSG_A_BIG_MINMAX:
                                unlockAchievement(R.string.achievement_big_minmax);
                                break;
                            case Game.MSG_A_MAX_MINMAX:
                                unlockAchievement(R.string.achievement_max_minmax);
                                break;
                            case Game.MSG_A_MAX_STRAIGHT:
                                unlockAchievement(R.string.achievement_max_straight);
                                break;
                            case Game.MSG_A_MAX_FULL:
                                unlockAchievement(R.string.achievement_max_full);
                                break;
                            case Game.MSG_A_MAX_POKER:
                                unlockAchievement(R.string.achievement_max_poker);
                                break;
                            case Game.MSG_A_FULL_STRAIGHT:
                                unlockAchievement(R.string.achievement_full_straight);
                                break;
                            case Game.MSG_A_MAX_YAMB:
                                unlockAchievement(R.string.achievement_max_yamb);
                                break;

                        }
                    }
                }
                switch (msg.what) {
                    // MSG_BOT_DICE_ROLLED performs one bot move. When no moves are left it
                    // schedules MSG_BOT_MOVE_FINISHED to stop, with no delay in quick-bot mode.
                    case Game.MSG_BOT_DICE_ROLLED:
                        if (Game.botMovesLeft <= 0) {
                            MainActivity.mainHandler.sendEmptyMessageDelayed(Game.MSG_BOT_MOVE_FINISHED, Game.quickBot ? 0 : 1000);
                            return;
                        }
                        // botMove returns false when no field can be filled; bot mode then ends
                        // and the start/stop button is hidden instead of queueing another roll.
                        if (MainActivity.this.botMove(Game.rollButton.state)) {
                            MainActivity.mainHandler.sendEmptyMessageDelayed(Game.MSG_BOT_DICE_ROLL, Game.quickBot ? 0 : 500);
                        } else {
                            Game.botMode = false;
                            botStopped();
                            startStopButton.setVisibility(View.INVISIBLE);
                        }
                        break;
                    // MSG_BOT_DICE_ROLL rolls again while moves remain. When moves run out in
                    // multiplayer, it sends MSG_NEXT_PLAYER with arg1 = 1 to pass the turn; a
                    // pending stop request is kept for the end of the switch.
                    case Game.MSG_BOT_DICE_ROLL:
                        if (Game.botMovesLeft > 0) {
                            // Rolls through the same entry point as the roll button, passing its
                            // view.
                            DiceRoll.rollDices(Game.rollButton.view);
                        } else {
                            Game.botMode = false;
                            if (Game.playersCount > 1) mainHandler.sendMessage(obtainMessage(Game.MSG_NEXT_PLAYER, 1, 0));
                        }
                        break;
                    case Game.MSG_BOT_MOVE_FINISHED:
                        // Ends the bot run and turns the stop button back into start.
                        Game.botMode = false;
                        botStopped();
                        break;
                    // arg1 is the number of moves to play.
                    case Game.MSG_BOT_PLAY:
                        botPlay(msg.arg1);
                        break;
                    // Posted with delays by onConfigurationChanged and onResume to recompute
                    // layouts.
                    case 50000:
                        Game.updateLayouts();
                        break;
                    // MSG_PLAYER_CHANGED switches the displayed table to another player. arg1 carries
                    // the player index in its low byte, and bit 0x100 marks a real turn change
                    // rather than a peek. arg2 picks the slide direction: 1 slides in from the
                    // right, anything else slides the snapshot out.
                    case Game.MSG_PLAYER_CHANGED:
                        // arg1: player index in the low byte, 0x100 marks a turn change
                        RadioButton radio = (RadioButton) multiRadio.getChildAt(msg.arg1 & 0xff);
                        // Checking the radio, if it was not already checked, fires the group
                        // listener, which calls Game.switchToPlayer with the same index.
                        radio.setChecked(true);
                        // Same player as shown: no animation. The table is saved to its bytes and
                        // loaded back from them after the theme is applied; a flagged turn change
                        // sets the player on move and calls botPlay(1).
                        if (Game.currentPlayer == (msg.arg1 & 0xff)) {
                            Game.gamesData[Game.currentPlayer].gameBytes = LoadSave.tableToBytes(Game.table);
                            Game.gamesData[Game.currentPlayer].totalSum = (int) Game.totalSum;

                            Game.applyThemeToTable(Game.gamesData[msg.arg1 & 0xff].theme);
                            tableParent.setBackgroundColor(Game.gamesData[msg.arg1 & 0xff].theme.COLOR_GAME_BACKGROUND);
                            dicesView.setBackgroundColor(Game.gamesData[msg.arg1 & 0xff].theme.COLOR_GAME_BACKGROUND);
                            if (Game.gamesData[msg.arg1 & 0xff].gameBytes == null) Game.resetQuick(false);
                            else {
                                LoadSave.tableFromBytes(Game.table, Game.gamesData[msg.arg1 & 0xff].gameBytes);
                            }
                            Game.currentPlayer = msg.arg1 & 0xff;
                            if ((msg.arg1 & 0x100) > 0) {
                                Game.playerOnMove = Game.currentPlayer;
                                botPlay(1);
                            }
                            if (Game.gamesData[Game.playerOnMove].isBot) {
                                startStopButton.setVisibility(View.VISIBLE);
                            } else {
                                startStopButton.setVisibility(View.INVISIBLE);
                            }

                            updateMultiResults(-1);
                            totalSumLabel.setText(Game.gamesData[msg.arg1 & 0xff].playerName + ":");
                        } else {
                            // Different player: a snapshot of the table's container goes into the
                            // overlay, the current table is saved, the new player's table is
                            // loaded in front of or behind the snapshot, and then the slide runs.
                            int oldPlayer = Game.currentPlayer;
                            playerIndex = msg.arg1 & 0xff;
                            tableBitmap.setVisibility(View.INVISIBLE);

                            // Software layer while the snapshot is drawn; a hardware layer is set
                            // for the animation and dropped again when it ends.
                            tableView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                            tmpBitmap = LoadSave.getBitmapFromView((View) tableView.getParent());
                            tableBitmap.setImageBitmap(tmpBitmap);
                            tableBitmap.setVisibility(View.VISIBLE);
                            if ((msg.arg1 & 0x100) > 0) {
                                Game.rollButton.setState(DiceRoll.roll_states.ROLL_1, true, false);
                            }
                            // The leaving player's table and total are saved before tableFromBytes
                            // or resetQuick overwrites the shared Game.table; without this that
                            // player's moves would be lost.
                            Game.gamesData[Game.currentPlayer].gameBytes = LoadSave.tableToBytes(Game.table);
                            Game.gamesData[Game.currentPlayer].totalSum = (int) Game.totalSum;
                            boolean restorePlayer = false;
                            // arg2 1 puts the live table in front so it slides in over the
                            // snapshot; otherwise the snapshot is in front and slides away to
                            // reveal the new table.
                            if (msg.arg2 == 1) tableParent.bringToFront();
                            else tableBitmap.bringToFront();
                            Game.applyThemeToTable(Game.gamesData[playerIndex].theme);
                            tableParent.setBackgroundColor(Game.gamesData[playerIndex].theme.COLOR_GAME_BACKGROUND);
                            dicesView.setBackgroundColor(Game.gamesData[playerIndex].theme.COLOR_GAME_BACKGROUND);
                            // A player with no saved bytes gets a cleared table through
                            // resetQuick(false).
                            if (Game.gamesData[playerIndex].gameBytes == null) Game.resetQuick(false);
                            else LoadSave.tableFromBytes(Game.table, Game.gamesData[playerIndex].gameBytes);
                            Game.currentPlayer = playerIndex;
                            if ((msg.arg1 & 0x100) > 0) {
                                Game.playerOnMove = Game.currentPlayer;
                                restorePlayer = true;
                            }
                            if (Game.gamesData[Game.playerOnMove].isBot) {
                                startStopButton.setVisibility(View.VISIBLE);
                            } else {
                                startStopButton.setVisibility(View.INVISIBLE);
                            }
                            // 300 ms normally, 0 when the player being left is a bot in quick-bot
                            // mode, so fast bot games switch at once.
                            int duration = 300;
                            if (Game.gamesData[oldPlayer].isBot && Game.quickBot) duration = 0;
                            tableView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                            final boolean turnChanged = restorePlayer;
                            ObjectAnimator slide = null;
                            if (msg.arg2 == 1) {
                                // Slides the container from x 1500 to 0 while scaling from 1.2
                                // down to 1; the other branch runs the mirror on the snapshot, 0
                                // to 1500 and 1 to 1.2.
                                slide = ObjectAnimator.ofFloat(tableView.getParent(), "x", 1500, 0);
                                slide.setInterpolator(new DecelerateInterpolator());
                                ObjectAnimator scaleY = ObjectAnimator.ofFloat(tableView.getParent(), "scaleY", 1.2f, 1f);
                                scaleY.setInterpolator(new DecelerateInterpolator());
                                scaleY.setDuration(duration);
                                scaleY.start();
                                ObjectAnimator scaleX = ObjectAnimator.ofFloat(tableView.getParent(), "scaleX", 1.2f, 1f);
                                scaleX.setInterpolator(new DecelerateInterpolator());
                                scaleX.setDuration(duration);
                                scaleX.start();
                            } else {
                                slide = ObjectAnimator.ofFloat(tableBitmap, "x", 0, 1500);
                                slide.setInterpolator(new AccelerateInterpolator());
                                ObjectAnimator scaleY = ObjectAnimator.ofFloat(tableBitmap, "scaleY", 1f, 1.2f);
                                scaleY.setInterpolator(new AccelerateInterpolator());
                                scaleY.setDuration(duration);
                                scaleY.start();
                                ObjectAnimator scaleX = ObjectAnimator.ofFloat(tableBitmap, "scaleX", 1f, 1.2f);
                                scaleX.setInterpolator(new AccelerateInterpolator());
                                scaleX.setDuration(duration);
                                scaleX.start();
                            }


                            slide.setDuration(duration);
                            slide.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Drops and recycles the snapshot, hides the overlay and
                                    // returns the table to a software layer.
                                    tableBitmap.setImageBitmap(null);
                                    tableBitmap.setImageDrawable(null);
                                    if (tmpBitmap != null) {
                                        tmpBitmap.recycle();
                                        tmpBitmap = null;
                                    }
                                    tableBitmap.setVisibility(View.INVISIBLE);
                                    tableView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                                    // After a slide-out the overlay itself has moved, so it is put
                                    // back at x 0 and scale 1 with zero-length animators, ready
                                    // for the next switch.
                                    if (((ObjectAnimator) animation).getTarget().equals(tableBitmap)) {
                                        animation.setDuration(0);
                                        ObjectAnimator slide2 = ObjectAnimator.ofFloat(tableBitmap, "x", 1500, 0);
                                        slide2.removeAllListeners();
                                        slide2.start();
                                        ObjectAnimator scale2 = ObjectAnimator.ofFloat(tableBitmap, "scaleY", 1.2f, 1f);
                                        scale2.setDuration(0);
                                        scale2.start();

                                        ObjectAnimator scale3 = ObjectAnimator.ofFloat(tableBitmap, "scaleX", 1.2f, 1f);
                                        scale3.setDuration(0);
                                        scale3.start();
                                    }
                                    updateMultiResults(-1);
                                    // The roll button works only when the shown player is a human
                                    // and is the player on move.
                                    if (Game.gamesData[Game.currentPlayer].isBot || Game.currentPlayer != Game.playerOnMove)
                                        Game.rollButton.view.setEnabled(false);
                                    else Game.rollButton.view.setEnabled(true);
                                    // A bot that just got the turn plays one move unless a stop
                                    // was requested.
                                    if (Game.gamesData[Game.currentPlayer].isBot && turnChanged && !Game.botStopRequest) {
                                        MainActivity.this.botPlay(1);
                                    }
                                    // A pending stop request is finished here: the game is saved
                                    // (onPause skips its own save for a hotseat game with a stop
                                    // pending) and the start/stop button is reset.
                                    if (Game.botStopRequest) {
                                        Log.i("app", "Exiting on bot stop request");
                                        LoadSave.saveGame(MainActivity.this);
                                        botStopped();
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                            slide.start();
                            // The label names the player switched to.
                            totalSumLabel.setText(Game.gamesData[msg.arg1 & 0xff].playerName + ":");

                        }
                        break;
                    case Game.MSG_NEXT_PLAYER:
                        // Cancels the animator Game last started before the next switch.
                        if (Game.lastAnimator != null) Game.lastAnimator.cancel();
                        // The next index wraps to 0; moving to a higher index slides in (arg2 1),
                        // wrapping back slides out (arg2 -1). With three players, current 2 gives
                        // next 0 and arg2 -1. arg1 1 on this message sets the 0x100 turn-change
                        // flag.
                        int next = Game.currentPlayer + 1;
                        if (next >= Game.playersCount) next = 0;
                        Message msgResult = new Message();
                        msgResult.what = Game.MSG_PLAYER_CHANGED;
                        msgResult.arg1 = next;
                        if (msg.arg1 == 1) msgResult.arg1 |= 0x100;
                        if (next > Game.currentPlayer) msgResult.arg2 = 1;
                        else msgResult.arg2 = -1;
                        mainHandler.sendMessage(msgResult);
                        // Checks the next player's radio and relabels now, ahead of the queued
                        // MSG_PLAYER_CHANGED.
                        updateMultiResults(next);
                        break;
                    case Game.MSG_UPDATE_SUMS:
                        // Copies the running total into the current player's data so the strip
                        // label shows it.
                        Game.gamesData[Game.currentPlayer].totalSum = (int) Game.totalSum;
                        updateMultiResults(-1);
                        break;
                }
                // Game over: bot mode stops, and unless a game-over dialog is already open, undo
                // is disabled, achievements and scores are posted and a results dialog is shown.
                if (msg.what == Game.MSG_GAMEOVER) {   //Game over
                    Game.botMode = false;
                    startStopButton.setVisibility(View.INVISIBLE);
                    if (!gameoverDialogActive) {
                        Game.disableUndo();
                        try {
                            // A human player, or a single game, may unlock score achievements and
                            // submit the total and section sums to the leaderboards; any exception
                            // from these calls is swallowed so the dialog still follows.
                            if ((gameCenterAvailable && Game.gamesData[Game.currentPlayer] != null && !Game.gamesData[Game.currentPlayer].isBot) || Game.gameType == Game.GameType.SINGLE) {
                                if (Game.totalSum >= Game.A_BIG_SCORE) {
                                    unlockAchievement(R.string.achievement_big_score);
                                }
                                if (Game.totalSum >= Game.A_HUGE_SCORE) {
                                    unlockAchievement(R.string.achievement_huge_score);
                                }
                                if (Game.totalSum >= Game.A_INSANE_SCORE) {
                                    unlockAchievement(R.string.achievement_insane_score);
                                }
                                if (Game.totalSum == 0) {
                                    unlockAchievement(R.string.achievement_zero_master);
                                }
                                if (!Game.hasFieldWithZero) {
                                    unlockAchievement(R.string.achievement_zero_free);
                                }

                                mLeaderboardsClient.submitScore(getString(R.string.leaderboard_crko_yamb_top_scores),
                                        Game.totalSum);
                                mLeaderboardsClient.submitScore(getString(R.string.leaderboard_top_numbers),
                                        Game.sumNumbers);
                                mLeaderboardsClient.submitScore(getString(R.string.leaderboard_top_minmax),
                                        Game.sumMinmax);
                                mLeaderboardsClient.submitScore(getString(R.string.leaderboard_top_lower_section),
                                        Game.sumBottom);
                            }
                            // A bot's total goes only to the bot leaderboard.
                            if (gameCenterAvailable && Game.gamesData[Game.currentPlayer] != null && Game.gamesData[Game.currentPlayer].isBot)
                                mLeaderboardsClient.submitScore(getString(R.string.leaderboard_bots_top_scores),
                                        Game.totalSum);
                        } catch (Exception e) {

                        }
                        // Hotseat: the handler returns before any dialog while a player is below
                        // 100 percent, so only the last player to finish sees the results.
                        if (Game.gameType == Game.GameType.MULTI_HOTSEAT) {
                            int max = 0;
                            for (int i = 0; i < Game.playersCount; i++) {
                                if (Game.gamesData[i].finishedPercentage != 100) {
                                    return;
                                }
                                if (Game.gamesData[i].totalSum > max) max = Game.gamesData[i].totalSum;
                            }
                            // The finishing player's table and total are saved before the scores
                            // are read.
                            Game.gamesData[Game.currentPlayer].gameBytes = LoadSave.tableToBytes(Game.table);
                            Game.gamesData[Game.currentPlayer].totalSum = (int) Game.totalSum;
                            gameoverDialogActive = true;
                            String[] names = new String[Game.playersCount];
                            int[] scores = new int[Game.playersCount];
                            for (int i = 0; i < Game.playersCount; i++) {
                                names[i] = Game.gamesData[i].playerName;
                                scores[i] = Game.gamesData[i].totalSum;
                            }
                            // Bubble sort by score, highest first, swapping names in step; strict
                            // < keeps tied players in seat order. Scores 120, 240, 180 sort to
                            // 240, 180, 120, and names[0] is the winner.
                            for (int i = 0; i < Game.playersCount - 1; i++) {
                                for (int j = 0; j < Game.playersCount - 1; j++) {
                                    if (scores[j] < scores[j + 1]) {
                                        int t = scores[j];
                                        scores[j] = scores[j + 1];
                                        scores[j + 1] = t;
                                        String tmp = names[j];
                                        names[j] = names[j + 1];
                                        names[j + 1] = tmp;
                                    }
                                }
                            }
                            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(MainActivity.this);

                            // Each player is listed as name and score, with a blank line between
                            // entries.
                            dlgAlert.setTitle("Winner: " + names[0]);
                            String message = "";
                            for (int i = 0; i < Game.playersCount; i++) {
                                message += names[i] + ": " + String.valueOf(scores[i]);
                                message += "\n\n";
                            }
                            dlgAlert.setMessage(message);
                            dlgAlert.setCancelable(true);
                            // New Game opens the game-type picker; Save Game writes a save named
                            // from a fixed prefix, the current date and time, and the total in
                            // parentheses.
                            dlgAlert.setNegativeButton("New Game", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    gameoverDialogActive = false;
                                    newGamePicker();
                                }
                            });
                            dlgAlert.setNeutralButton("Save Game", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    gameoverDialogActive = false;
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm");
                                    String date = dateFormat.format(new Date(System.currentTimeMillis()));
                                    String fileName = "CYSG_" + date + " (" + String.valueOf(Game.totalSum) + ")";
                                    LoadSave.saveGame(MainActivity.this, fileName);

                                }
                            });
                            dlgAlert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    gameoverDialogActive = false;
                                }
                            });
                            dlgAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    gameoverDialogActive = false;
                                }
                            });
                            dlgAlert.show();
                        } else {

                            // Single game: the score is read from the total view's text, and New
                            // Game clears the table directly instead of opening the picker.
                            gameoverDialogActive = true;
                            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(MainActivity.this);

                            dlgAlert.setTitle("Game Over");
                            dlgAlert.setMessage("Score: " + Game.totalSumView.getText());
                            dlgAlert.setCancelable(true);
                            dlgAlert.setNegativeButton("New Game", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    gameoverDialogActive = false;
                                    Game.resetQuick(true);
                                }
                            });
                            dlgAlert.setNeutralButton("Save Game", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    gameoverDialogActive = false;
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm");
                                    String date = dateFormat.format(new Date(System.currentTimeMillis()));
                                    String fileName = "CYSG_" + date + " (" + String.valueOf(Game.totalSum) + ")";
                                    LoadSave.saveGame(MainActivity.this, fileName);

                                }
                            });
                            dlgAlert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    gameoverDialogActive = false;
                                }
                            });
                            dlgAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    gameoverDialogActive = false;
                                }
                            });
                            dlgAlert.show();
                        }

                    }
                }
                if (msg.what == Game.MSG_SEND_TURN) {
                    try {
                        if (gameCenterAvailable) {

                        }
                    } catch (Exception e) {

                    }
                }
                // Stores the profile, puts its display name in the label for single games, and
                // loads the icon asynchronously; the drawable is also kept in profileDrawable for
                // later avatar updates.
                if (msg.what == MSG_UPDATE_PROFILE) {
                    player = (Player) msg.obj;
                    String displayName = player.getDisplayName();
                    if (Game.gameType == Game.GameType.SINGLE) {
                        totalSumLabel.setText(displayName + " :");
                    }
                    Uri uri = player.getIconImageUri();
                    if (uri != null) {
                        ImageManager mgr = ImageManager.create(MainActivity.this);
                        mgr.loadImage(new ImageManager.OnImageLoadedListener() {
                            @Override
                            public void onImageLoaded(Uri uri, Drawable drawable, boolean b) {
                                profileDrawable = drawable;
                                profileImage.setImageDrawable(drawable);
                                profileImage.setVisibility(View.VISIBLE);
                            }
                        }, uri);
                    }
                }
                if (msg.what == Game.MSG_UPDATE_UNDO) {
                    // Undo state is left alone while a bot plays.
                    if (!Game.botMode) updateUndo();
                }
            }
        };

        // Drawer items are found by position: index 1 sign-in, 2 leaderboards, 3 achievements, and
        // the last item is the bot entry, so the order of the drawer menu resource matters.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        final NavigationView nvDrawer = (NavigationView) findViewById(R.id.nav_view);
        final Menu m = nvDrawer.getMenu();

        final MenuItem navigationSign = m.getItem(1);
        final MenuItem navigationLeaderboard = m.getItem(2);
        final MenuItem navigationAchievements = m.getItem(3);
        final MenuItem navigationbot = m.getItem(m.size() - 1);

        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                // The bot entry shows only with debug options on, and any drawer movement requests
                // a bot stop.
                navigationbot.setVisible(Settings.SETTINGS_DEBUG_OPTIONS);
                // Respond when the drawer's position changes

                if (Game.botMode) botStop();
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // Respond when the drawer is opened
                boolean isLoggedIn = isSignedIn();
                // Sign-in is offered only while signed out; leaderboards and achievements only
                // while signed in.
                navigationSign.setEnabled(!isLoggedIn);
                navigationLeaderboard.setEnabled(isLoggedIn);
                navigationAchievements.setEnabled(isLoggedIn);


            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                // Respond when the drawer is closed

            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // Respond when the drawer motion state changes

            }
        });
        // Setup drawer view
        nvDrawer.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // Each item is unchecked and made uncheckable, and the drawer closes after
                        // any choice.
                        menuItem.setChecked(false);
                        menuItem.setCheckable(false);
                        switch (menuItem.getItemId()) {
                            case R.id.sign_in:
                                // Signing in from the menu sets the use_game_centre preference
                                // back to true, which declining in signInSilently may have
                                // cleared.
                                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                                sharedPreferences.edit().putBoolean("use_game_centre", true).apply();
                                startSignInIntent();
                                break;
                            case R.id.achievments:
                                if (gameCenterAvailable) {
                                    // Achievements and leaderboards open only while connected; a
                                    // failure to get the screen is reported in a toast.
                                    mAchievementsClient.getAchievementsIntent()
                                            .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                                @Override
                                                public void onSuccess(Intent intent) {
                                                    startActivityForResult(intent, 0);
                                                }
                                            })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception ex) {
                                                    Toast.makeText(MainActivity.this, "Achievements error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                                                }
                                            });

                                }
                                break;
                            case R.id.leaderboards:
                                if (gameCenterAvailable) {
                                    mLeaderboardsClient.getAllLeaderboardsIntent()
                                            .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                                @Override
                                                public void onSuccess(Intent intent) {
                                                    startActivityForResult(intent, 0);
                                                }
                                            })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception ex) {
                                                    Toast.makeText(MainActivity.this, "Leaderboard error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                                                }
                                            });

                                }
                                break;

                            case R.id.share_game:
                                // Shares a PNG snapshot of the whole main layout, stored as
                                // game.png.
                                Bitmap b = LoadSave.getBitmapFromView(findViewById(R.id.mainLayout));
                                File shareFile = LoadSave.storeBitmap(MainActivity.this, b, "game.png");
                                LoadSave.shareImage(MainActivity.this, shareFile);
                                break;
                            case R.id.bot:
                                // Toggles bot mode, then botPlay(99) runs up to 99 bot moves.
                                Game.botMode = !Game.botMode;
                                botPlay(99);
                                break;
                            case R.id.new_game:
                                newGamePicker();
                                break;
                            case R.id.load_game:
                                // The chosen save comes back through onActivityResult under
                                // RC_LOADGAME.
                                Intent intentLoadGame = new Intent(MainActivity.this, LoadList.class);
                                startActivityForResult(intentLoadGame, RC_LOADGAME);
                                break;
                            case R.id.settings:
                                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                                startActivity(intent);
                                break;
                            case R.id.rate:
                                rateUs();
                                break;
                            case R.id.feedback:
                                // Opens an email client addressed for feedback with a fixed
                                // subject.
                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                                emailIntent.setData(Uri.parse("mailto:feedback@yamb-app.example"));
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Yamb Feedback");
                                startActivity(emailIntent);
                                break;
                            case R.id.about:
                                Intent aboutIntent = new Intent(MainActivity.this, AboutActivity.class);
                                startActivity(aboutIntent);
                            default:
                                break;
                        }
                        mDrawerLayout.closeDrawers();
                        return true;
                    }
                });
        // Sets the undo button's enabled state and fade for the start of the screen.
        updateUndo();
    }

    /**
     * Starts bot play for the given number of moves by queueing a roll (MSG_BOT_DICE_ROLL). The
     * delay is 0 in quick-bot mode and 500 ms otherwise.
     */
    public void botPlay(int moves) {
        // Marks bot mode and the move budget that MSG_BOT_DICE_ROLL and MSG_BOT_DICE_ROLLED check;
        // the start/stop button turns into a stop button.
        Game.botMode = true;
        Game.botMovesLeft = moves;
        startStopButton.setVisibility(View.VISIBLE);
        startStopButton.setImageResource(R.drawable.stop);
        mainHandler.sendEmptyMessageDelayed(Game.MSG_BOT_DICE_ROLL, Game.quickBot ? 0 : 500);
    }

    /**
     * Only requests a stop: it sets Game.botStopRequest and dims and disables the button until
     * botStopped runs. Does nothing when no bot is playing.
     */
    public void botStop() {
        if (Game.botMode) {
            Game.botStopRequest = true;
            startStopButton.setEnabled(false);
            startStopButton.setAlpha(0.25f);
        }
    }

    /**
     * Clears the stop request and turns the button back into an enabled start button.
     */
    public void botStopped() {
        Game.botStopRequest = false;
        startStopButton.setImageResource(R.drawable.start);
        startStopButton.setEnabled(true);
        startStopButton.setAlpha(1);
    }

    /**
     * Opens GameTypeFragment; onDismiss reads its static selection when the dialog closes.
     */
    public void newGamePicker() {
        FragmentManager fm = getSupportFragmentManager();
        GameTypeFragment dlg = new GameTypeFragment();
        dlg.show(fm, "Select Game Type");

    }

    /**
     * Shows the undo button and fades it out over Settings.SETTINGS_UNDO_DELAY seconds (3 gives
     * 3000 ms); when the fade ends undo is disabled, and fillAfter keeps it faded. Without undo
     * the button is disabled and fully transparent.
     */
    public void updateUndo() {
        undoButton.setEnabled(Game.isUndoAvailable());
        if (Game.isUndoAvailable()) {
            undoButton.setAlpha(1f);
            AlphaAnimation anim = new AlphaAnimation(1f, 0f);
            anim.setDuration(Settings.SETTINGS_UNDO_DELAY * 1000);
            anim.setFillAfter(true);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Game.disableUndo();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            undoButton.startAnimation(anim);
        } else undoButton.setAlpha(0);
    }

    /**
     * Unlocks the achievement whose identifier is the string resource id.
     */
    public void unlockAchievement(int id) {
        // A single game has no gamesData; its player is never a bot.
        if (gameCenterAvailable && (Game.gameType == Game.GameType.SINGLE || !Game.gamesData[Game.currentPlayer].isBot)) {
            mAchievementsClient.unlock(getString(id));
        }
    }

    /**
     * Opens the store page for this package through the store app scheme; if no app handles it,
     * the same page opens through the web instead.
     */
    public void rateUs() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Sign-in in the options menu is enabled only while signed out.
        MenuItem item = menu.findItem(R.id.sign_in);
        if (isSignedIn()) {
            item.setEnabled(false);
        } else {
            item.setEnabled(true);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.drawer_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles its own item first.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return(super.onOptionsItemSelected(item));
    }

    @Override
    protected void onPause() {
        // A running bot gets a stop request, and quick-bot mode is forced so a pending slide
        // finishes with zero duration.
        if (Game.botMode) {
            botStop();
            Game.quickBot = true; //if paused, always switch to quick bots
        }
        Log.i("app", "On pause start");
        Log.i("app", "On pause continue");
        super.onPause();
        // The game is saved here unless a stop is pending in a hotseat game; then the save
        // happens after the switch animation completes. A single game has no switch.
        if (!Game.botStopRequest || Game.gameType != Game.GameType.MULTI_HOTSEAT) LoadSave.saveGame(MainActivity.this);
        // Sounds are released, and the wake lock acquired in onResume is released.
        Sound.deInit();
        wakeLock.release();

    }

    /**
     * Styles a player radio: text in defaultTheme's sum font colour, the dummy drawable in place
     * of the radio mark and radio_background behind it; padding and margins are in pixels.
     */
    public void setupRadioButton(RadioButton button) {
        button.setTextColor(defaultTheme.COLOR_FONT_SUM);
        button.setPadding(15, 2, 15, 2);
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 2, 5, 1);
        button.setLayoutParams(params);
        button.setButtonDrawable(R.drawable.dummy);
        button.setBackgroundResource(R.drawable.radio_background);
    }

    public void loadGame(String fileName) {
        // A null name loads the autosave, otherwise the named save.
        if (fileName == null) LoadSave.loadGame(this);
        else LoadSave.loadGame(this, fileName);
        // Hotseat: the radio strip is rebuilt; names come from yamb_prefs keys playerName1,
        // playerName2 and so on, defaulting to "Player 1" and up, and themes cycle through the
        // first four by seat, so seat index 4 gets theme 0.
        if (Game.gameType == Game.GameType.MULTI_HOTSEAT) {
            multiRadio.removeAllViews();
            SharedPreferences sharedPrefs = getSharedPreferences("yamb_prefs", MODE_PRIVATE);

            for (int i = 0; i < Game.playersCount; i++) {
                String playerName = sharedPrefs.getString("playerName" + String.valueOf(i + 1), "Player " + String.valueOf(i + 1));
                Game.gamesData[i].playerName = playerName;
                Game.gamesData[i].theme = Themes.themes.get(i % 4);
                RadioButton radioButton = new RadioButton(MainActivity.this);
                radioButton.setText(Game.gamesData[i].playerName);
                radioButton.setTag(Integer.valueOf(i));
                setupRadioButton(radioButton);
                multiRadio.addView(radioButton);
                // Each player's table is loaded into the shared Game.table only to read its
                // finished percentage and total; the current player's table is loaded back
                // afterwards.
                LoadSave.tableFromBytes(Game.table, Game.gamesData[i].gameBytes);
                Game.gamesData[i].finishedPercentage = Game.getFinishedPercentage();
                Game.gamesData[i].totalSum = (int) Game.totalSum;
            }
            LoadSave.tableFromBytes(Game.table, Game.gamesData[Game.currentPlayer].gameBytes);

            // A bot on move with empty fields resumes with one move; otherwise the start/stop
            // button is hidden and reset to start.
            if (Game.gamesData[Game.currentPlayer].isBot && Game.hasEmptyFields) {

                botPlay(1);
            } else {
                startStopButton.setVisibility(View.INVISIBLE);
                startStopButton.setImageResource(R.drawable.start);
            }
        } else {
            // Single game: the label, then the theme saved as themePlayerDefault, applied to
            // screen and table.
            if (player == null) totalSumLabel.setText("total:");
            else totalSumLabel.setText(player.getDisplayName() + ":");
            startStopButton.setVisibility(View.INVISIBLE);
            SharedPreferences sharedPrefs = getSharedPreferences("yamb_prefs", MODE_PRIVATE);
            int themePlayer = sharedPrefs.getInt("themePlayerDefault", 0);
            Game.theme = Themes.themes.get(themePlayer);
            defaultTheme = Game.theme;
            applyTheme(defaultTheme);
            Game.applyThemeToTable(Game.theme);

        }
        // Checks the current player's radio in hotseat or hides the strip, then refreshes layouts
        // and score previews.
        updateMultiResults(Game.currentPlayer);
        Game.updateLayouts();
        Game.previewResult();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A stop request left over from onPause is cleared before anything resumes.
        Game.botStopRequest = false;
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A new full wake lock each resume keeps the screen on while the game is visible; onPause
        // releases it.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        wakeLock.acquire();
        Sound.initSounds(MainActivity.this);
        // The autosave is loaded unless onActivityResult has just loaded a chosen save.
        if (!manualGameLoading) {
            loadGame(null);
        }
        manualGameLoading = false;

        applyTheme(Game.theme);

        // Layouts are recomputed again after 1.5 s through message code 50000.
        mainHandler.sendEmptyMessageDelayed(50000, 1500);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Preferences are copied into the static settings read elsewhere; quick_bot also sets
        // Game.quickBot.
        settings_show_scores = sharedPreferences.getBoolean("show_scores", true);
        settings_use_sound = sharedPreferences.getBoolean("use_sound", true);
        settings_quick_bot = sharedPreferences.getBoolean("quick_bot", false);
        settings_auto_switch_player = sharedPreferences.getBoolean("auto_switch_player", false);
        Settings.SETTINGS_SHOW_PREVIEW = settings_show_scores;
        Settings.SETTINGS_AUTO_SWITCH_PLAYER = settings_auto_switch_player;
        Game.quickBot = settings_quick_bot;
        Settings.SETTINGS_USE_GAME_CENTRE = sharedPreferences.getBoolean("use_game_centre", true);
        // With Play Games turned off but an account still signed in, the account is signed out,
        // and the avatar is hidden and the label reset once that completes.
        if (!Settings.SETTINGS_USE_GAME_CENTRE && isSignedIn()) {
            mGoogleSignInClient.signOut().addOnCompleteListener(MainActivity.this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    profileImage.setVisibility(View.INVISIBLE);
                    totalSumLabel.setText("total: ");
                }
            });
        }
        if (Settings.SETTINGS_USE_GAME_CENTRE) {
            // Silent sign-in starts only before any retry has been used; the retry chain in
            // signInSilently continues on its own.
            if (silentRetries == 0) signInSilently();
        }

    }

    /**
     * Paints the main, table and dice backgrounds in the theme's game colour and styles the total
     * and its label with the toolbar font colour and Theme.customTypeface1.
     */
    public void applyTheme(Theme theme) {
        mainLayout.setBackgroundColor(theme.COLOR_GAME_BACKGROUND);
        tableParent.setBackgroundColor(theme.COLOR_GAME_BACKGROUND);
        dicesView.setBackgroundColor(theme.COLOR_GAME_BACKGROUND);
        totalSum.setTypeface(Theme.customTypeface1, Typeface.BOLD);
        totalSum.setTextColor(theme.COLOR_FONT_TOOLBAR);
        totalSumLabel.setTypeface(Theme.customTypeface1);
        totalSumLabel.setTextColor(theme.COLOR_FONT_TOOLBAR);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("app", "On destroy");
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("app", "On stop");
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) mGoogleApiClient.disconnect();
        }

    }

    /**
     * For a URI with an authority, opens it through the content resolver, decodes it and inserts
     * it into MediaStore images, returning the new URI as a string. Returns null without an
     * authority or when any step throws, including a stream that does not decode; the stream is
     * closed in finally.
     */
    public static String getImageUrlWithAuthority(Context context, Uri uri) {
        InputStream is = null;
        if (uri.getAuthority() != null) {
            try {
                is = context.getContentResolver().openInputStream(uri);
                Bitmap bmp = BitmapFactory.decodeStream(is);

                return writeToTempImageAndGetPathUri(context, bmp).toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) is.close();
                } catch (IOException e) {
                    e.printStackTrace();

                }

            }
        }

        return null;

    }

    /**
     * Inserts the bitmap into MediaStore images with the title Title and returns the URI that
     * MediaStore reports.
     */
    public static Uri writeToTempImageAndGetPathUri(Context inContext, Bitmap inImage) {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);


        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }


    enum menu_functions {MF_CLEAR, MF_CREATE_GAME, MF_JOIN_GAME, MF_EXIT_GAME, MF_LOAD, MF_SAVE, MF_ABOUT, MF_FACEBOOK, MF_GOOGLE_LOGIN, MF_LEADERBOARD, MF_ACHIEVEMENTS}

    static class menuViewHolder {
        TextView title;
        TextView detail;
    }

}
