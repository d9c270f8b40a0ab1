package com.norritra.yamb2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.Random;

/**
 * Starts MainActivity as a new process would (the game's statics back at their defaults) and
 * drives it through its views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class YambTestBase {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /**
     * Runs before each test: statics back to defaults, a fixed seed so dice rolls repeat from run
     * to run, and FileProvider's roots dropped.
     */
    @Before
    public void freshProcess() {
        resetStatics();
        Dice.random = new Random(7);
        clearFileProviderCache();
    }

    @After
    public void stop() {
        // Null when the test never started the activity, or after end() has already stopped it.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void end() {
        stop();
        // Nulled so that the @After stop() does not pause and destroy the same activity a second
        // time.
        controller = null;
        resetStatics();
    }

    /** FileProvider keeps its roots in a static map, which would point at another test's files. */
    private static void clearFileProviderCache() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            // sCache is private. A missing field fails the test rather than leaving another test's
            // roots in place.
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Every static the tests depend on must be listed here, or its value carries over from an
     * earlier test.
     */
    protected static void resetStatics() {
        Config.USE_DOWNWARD = true;
        Config.USE_FREE = true;
        Config.USE_UPWARD = true;
        Config.USE_ANNOUNCE = true;
        Config.USE_HAND = true;
        Config.USE_MAXIMUM = false;
        Config.USE_TRIPLE = false;
        Config.USE_RESPONSE = false;
        Config.USE_MIDDLE = false;
        Config.USE_UPDOWN = false;
        Settings.SETTINGS_SHOW_PREVIEW = true;
        Settings.SETTINGS_AUTO_FILL_ANNOUNCE = true;
        Settings.SETTINGS_UNDO_DELAY = 5;
        Settings.SETTINGS_DEBUG_OPTIONS = false;
        Settings.SETTINGS_AUTO_SWITCH_PLAYER = false;
        Game.table = null;
        Game.gamesData = new Game.GameData[8];
        Game.playersCount = 1;
        Game.currentPlayer = 0;
        Game.playerOnMove = 0;
        Game.gameType = Game.GameType.SINGLE;
        Game.lastTableBytes = null;
        Game.achievementsBuffer = null;
        Game.totalSum = 0;
        Game.botMode = false;
        Game.quickBot = false;
        Game.botMovesLeft = 99999;
        Game.botStopRequest = false;
        Game.announcedField = null;
        Game.lastAnimator = null;
        Game.hasEmptyFields = true;
        MainActivity.manualGameLoading = false;
        MainActivity.player = null;
        MainActivity.mAchievementsClient = null;
        GameTypeFragment.selectedGameType = Game.GameType.NONE;
        GameTypeFragment.playersCount = 2;
        GameTypeFragment.defaultTheme = 0;
    }

    protected MainActivity start() {
        // setup() runs create, start, resume and visible. Idling 2000 ms then runs whatever the
        // activity posted for that span.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(2000);
        return activity;
    }

    /** Stops the activity as leaving the app does, and starts it again as a new process. */
    protected MainActivity restart() {
        end();
        return start();
    }

    /** Ends this run and drops the saved games, for a second game in the same test. */
    protected void endWithoutSaves() {
        end();
        // Cleared after end(), so writes made while the activity stops are dropped too. commit,
        // not apply, so the file is empty before the next start() reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("yamb_prefs", 0).edit().clear().commit();
    }

    protected static void idle(long millis) {
        // Advances the paused main looper's clock and runs every task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void click(View view) {
        view.performClick();
        idle(50);
    }

    /** One press of the roll button, animation included. */
    protected static void roll() {
        Game.rollButton.view.performClick();
        idle(700);
    }

    protected static Field field(Column.column_type type, Subtype.kind_enum kind) {
        for (Column column : Game.table.columns) {
            if (column.type == type) return column.fieldBySubtype(kind);
        }
        return null;
    }

    /** The next intent the app started with this action, skipping others. */
    protected static Intent startedIntent(String action) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Each call consumes an intent, so skipped ones are gone for later calls. Null once the
        // queue runs out without a match.
        for (Intent intent = app.getNextStartedActivity(); intent != null; intent = app.getNextStartedActivity()) {
            if (action.equals(intent.getAction())) return intent;
        }
        return null;
    }

    protected void drawer(int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        slideDrawer();
        idle(500);
    }

    /** Robolectric draws no frames: runs the drawer's slide by hand. */
    protected void slideDrawer() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // 60 steps of 16 ms is about one second at 60 frames per second.
        for (int i = 0; i < 60; i++) {
            drawer.computeScroll();
            idle(16);
        }
    }

    protected GameTypeFragment openPicker() {
        drawer(R.id.new_game);
        // The tag must match the one the picker is shown with, or this is null.
        return (GameTypeFragment) activity.getSupportFragmentManager().findFragmentByTag("Select Game Type");
    }

    /** Starts a hotseat game from the picker, one player for each flag, bots where it is true. */
    protected void startHotseat(boolean... bots) {
        GameTypeFragment picker = openPicker();
        picker.tabHost.setCurrentTab(1);
        // Lets the tab switch settle. The loops below never end if the picker caps the count short
        // of bots.length.
        idle(100);
        while (GameTypeFragment.playersCount < bots.length) click(picker.buttonPlus);
        while (GameTypeFragment.playersCount > bots.length) click(picker.buttonMinus);
        ListView rows = picker.getView().findViewById(R.id.list);
        for (int i = 0; i < bots.length; i++) {
            // getChildAt counts laid-out rows only, so a row off screen gives null.
            ToggleButton bot = rows.getChildAt(i).findViewById(R.id.botToggle);
            if (bot.isChecked() != bots[i]) click(bot);
        }
        click(picker.getView().findViewById(R.id.btnStartHotseat));
        idle(500);
    }

    /** A human's move in a hotseat game: passes the turn on if it is due, else plays a turn. */
    protected static boolean hotseatTurn() {
        if (Game.rollButton.state == DiceRoll.roll_states.ROLL_NEXT) {
            roll();
            idle(1000);
            return true;
        }
        return playTurn();
    }

    /** Rolls once and scores the first field that takes the dice; false if none did. */
    protected static boolean playTurn() {
        roll();
        for (Column column : Game.table.columns) {
            if (column.type == Column.column_type.HEADER || column.type == Column.column_type.SUM) continue;
            for (Field field : column.fields) {
                // A value below zero marks an empty field. Filled and non-input fields are passed
                // over.
                if (field.type != Field.type_enum.INPUT || field.value >= 0) continue;
                click(field.view);
                // a call is announced by the first tap and scored by the second
                if (field.announced) click(field.view);
                // Still below zero means the field refused these dice, and the search goes on.
                if (field.value >= 0) return true;
            }
        }
        return false;
    }

    /** Rolls once, puts the dice on the given faces and taps the field. */
    protected static void scoreWith(Field field, int... faces) {
        roll();
        // Set after roll() has idled through the animation, so the roll cannot overwrite them.
        setDice(faces);
        click(field.view);
    }

    /** Puts the dice on the given faces, as a roll would have left them. */
    protected static void setDice(int... faces) {
        // Needs at least six faces, and extras are ignored. previewResult then shows the score the
        // new faces give.
        for (int i = 0; i < 6; i++) Game.dices.get(i).setValue(faces[i]);
        Game.previewResult();
        idle(10);
    }
}
