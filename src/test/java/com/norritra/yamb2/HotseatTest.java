/*
 * Robolectric tests for hotseat play. They cover the player setup in the game-type picker, turns
 * passing to each player's own table and theme, looking at another player's table, and bots
 * playing by themselves, quick, with previews off, or stopped and started again. They also check
 * saving around a bot's turn and whole games played to the winner dialog. The helpers count filled
 * fields in the play columns and check the winner dialog's ranking.
 */
package com.norritra.yamb2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Random;

public class HotseatTest extends YambTestBase {

    /**
     * The app's own preference file, where the tests find picker choices, defaultGame and the
     * CYSG_ saves.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("yamb_prefs", 0);
    }

    /**
     * The switcher's child index equals the player index, as the assertions on players 1 and 2
     * show.
     */
    private RadioButton radio(int player) {
        return (RadioButton) activity.multiRadio.getChildAt(player);
    }

    private static int filledFields() {
        int filled = 0;
        // The first and last columns are skipped; each column in between adds its input fields
        // that hold a value.
        for (Column column : Game.table.columns.subList(1, Game.table.columns.size() - 1)) {
            filled += column.inputFields - column.getEmptyFieldsCount();
        }
        return filled;
    }

    /** The humans score the first field that takes their first roll; bots play by themselves. */
    private static AlertDialog playToTheWinner() {
        // Each step either plays one human turn or lets 1000 ms pass for the bots, and the loop
        // returns as soon as a dialog is showing. A human plays only when the player on move is
        // not a bot, their own table is shown and bot mode is off.
        for (int i = 0; i < 3000; i++) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) return dialog;
            if (!Game.gamesData[Game.playerOnMove].isBot && Game.currentPlayer == Game.playerOnMove && !Game.botMode) {
                assertTrue(hotseatTurn());
            } else {
                idle(1000);
            }
        }
        // fail throws, so the return after it is never reached.
        fail("no winner");
        return null;
    }

    private static void assertWinner(AlertDialog dialog, int players) {
        assertTrue(shadowOf(dialog).getTitle().toString().startsWith("Winner: "));
        // The message holds one "name: score" entry per player, with blank lines between them.
        // trim drops the outer whitespace, so the split gives exactly one entry per player.
        String[] lines = shadowOf(dialog).getMessage().toString().trim().split("\n\n");
        assertEquals(players, lines.length);
        for (int i = 1; i < players; i++) {
            // Cutting everything up to the last ": " leaves the score. The scores must not rise
            // down the list, so 312 followed by 298 passes.
            int higher = Integer.parseInt(lines[i - 1].replaceAll(".*: ", ""));
            assertTrue(higher >= Integer.parseInt(lines[i].replaceAll(".*: ", "")));
        }
        // The title names the first entry's player; removing its trailing ": score" gives that
        // name.
        assertEquals(shadowOf(dialog).getTitle().toString(), "Winner: " + lines[0].replaceAll(": \\d+$", ""));
        // Every table must be fully played once the winner dialog shows.
        for (int i = 0; i < players; i++) assertEquals(100, Game.gamesData[i].finishedPercentage);
    }

    @Test
    public void hotseatSetupKeepsCountNamesBotsAndThemes() {
        start();
        GameTypeFragment picker = openPicker();
        picker.tabHost.setCurrentTab(1);
        idle(100);
        ListView rows = picker.getView().findViewById(R.id.list);
        assertEquals(4, rows.getChildCount());
        // The count stays within 2 to 4: three minus taps stop at 2 and three plus taps stop at 4.
        for (int i = 0; i < 3; i++) click(picker.buttonMinus);
        assertEquals(2, GameTypeFragment.playersCount);
        for (int i = 0; i < 3; i++) click(picker.buttonPlus);
        assertEquals("4", picker.playersCountNumber.getText().toString());

        assertFalse("the first player is never a bot", rows.getChildAt(0).findViewById(R.id.botToggle).isEnabled());
        ((EditText) rows.getChildAt(2).findViewById(R.id.playerName)).setText("Cleo");
        // Row 3's bot switch is stored as botPlayer3, and row 1's fourth theme as themePlayer1 =
        // 3, so the bot and theme keys count players and themes from 0.
        click(rows.getChildAt(3).findViewById(R.id.botToggle));
        assertTrue(prefs().getBoolean("botPlayer3", false));
        click(rows.getChildAt(1).findViewById(R.id.theme4));
        assertEquals(3, prefs().getInt("themePlayer1", 0));

        idle(100);
        // Switching off rows 1 to 3 leaves one player and disables the hotseat button; switching
        // row 2 back on makes two players and enables it.
        for (int i = 1; i < 4; i++) {
            click(rows.getChildAt(i).findViewById(R.id.enabled));
            idle(100);
        }
        assertFalse("one player is not enough", GameTypeFragment.hotseatButton.isEnabled());
        click(rows.getChildAt(2).findViewById(R.id.enabled));
        assertTrue(GameTypeFragment.hotseatButton.isEnabled());

        click(GameTypeFragment.hotseatButton);
        // Name keys count players from 1: the name typed in row 2 goes to playerName3, and the bot
        // row's key holds Bot4.
        assertEquals("Cleo", prefs().getString("playerName3", null));
        assertEquals("Bot4", prefs().getString("playerName4", null));
        assertEquals(4, activity.multiRadio.getChildCount());
        assertEquals(View.VISIBLE, activity.multiRadio.getVisibility());
        assertTrue(Game.gamesData[3].isBot);
        assertEquals("theme4", Game.gamesData[1].theme.name);
    }

    @Test
    public void turnPassesToTheNextPlayersTableInTheirThemeAndOthersCanBeViewed() {
        start();
        startHotseat(false, false);
        // One scored field shows as 1% in player 1's radio, and the button waits in ROLL_NEXT for
        // the hand-over.
        assertTrue(playTurn());
        int scored = filledFields();
        assertEquals(DiceRoll.roll_states.ROLL_NEXT, Game.rollButton.state);
        assertTrue(radio(0).getText().toString().startsWith("Player 1 (1%): "));

        // The next turn shows player 2's own empty table with theme index 1's background and the
        // player's name as the total label.
        assertTrue(hotseatTurn());
        assertEquals(1, Game.currentPlayer);
        assertEquals(1, Game.playerOnMove);
        assertEquals(0, filledFields());
        assertEquals("theme2", Game.theme.name);
        assertEquals(Themes.themes.get(1).COLOR_GAME_BACKGROUND, ((ColorDrawable) activity.tableParent.getBackground()).getColor());
        assertEquals("Player 2:", activity.totalSumLabel.getText().toString());
        assertTrue(Game.rollButton.view.isEnabled());

        // Tapping player 1's radio only changes the table shown. Player 2 stays on move and
        // rolling is disabled until that player's table is shown again.
        click(radio(0));
        idle(1000);
        assertEquals("a look at the other table", 0, Game.currentPlayer);
        assertEquals(scored, filledFields());
        assertEquals(1, Game.playerOnMove);
        assertFalse(Game.rollButton.view.isEnabled());
        click(radio(1));
        idle(1000);

        // The pause and resume make the activity read auto_switch_player; with it on, the table
        // returns to player 1 after player 2's turn without a tap.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("auto_switch_player", true).commit();
        controller.pause();
        controller.resume();
        idle(1000);
        assertEquals(1, Game.currentPlayer);
        assertTrue(playTurn());
        idle(2000);
        assertEquals("switched by itself", 0, Game.currentPlayer);
        assertEquals(0, Game.playerOnMove);
    }

    @Test
    public void twoHumansPlayToTheWinner() {
        // Two seeds give two different repeatable games. Afterwards the winner's radio is bold,
        // the other radio shows only the name and score, and the negative button opens the picker.
        for (long seed : new long[]{1, 2}) {
            Dice.random = new Random(seed);
            start();
            startHotseat(false, false);
            AlertDialog winner = playToTheWinner();
            assertWinner(winner, 2);
            assertEquals(Typeface.BOLD, radio(0).getTypeface().getStyle());
            assertTrue(radio(1).getText().toString().matches("Player 2: \\d+"));
            winner.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle(500);
            assertTrue("New Game opens the picker", activity.getSupportFragmentManager().findFragmentByTag("Select Game Type").isAdded());
            endWithoutSaves();
        }
    }

    @Test
    public void humanAndBotPlayToTheWinner() {
        for (long seed : new long[]{5, 6}) {
            Dice.random = new Random(seed);
            // Only the second seed turns quick_bot on, so both bot speeds are played to the end.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("quick_bot", seed == 6).commit();
            start();
            startHotseat(false, true);
            AlertDialog winner = playToTheWinner();
            assertWinner(winner, 2);
            // The neutral button stores the finished game under a key starting with CYSG_.
            winner.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            idle(100);
            boolean saved = false;
            for (String key : prefs().getAll().keySet()) saved |= key.startsWith("CYSG_");
            assertTrue(saved);
            endWithoutSaves();
        }
    }

    @Test
    public void quickBotsPlayWithoutDelays() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("quick_bot", true).commit();
        start();
        startHotseat(false, true);
        // With quick_bot on, no idle is needed: right after the roll the bot's turn is over, and
        // its table holds one field (1%).
        assertTrue(hotseatTurn());
        roll();
        assertEquals("the bot's turn is over at once", 0, Game.currentPlayer);
        assertEquals(1, Game.gamesData[1].finishedPercentage);
    }

    @Test
    public void botPlaysWithThePreviewsSwitchedOff() {
        // With show_scores off the bot still finishes its turn, and the human's field then shows
        // no preview (-1).
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("show_scores", false).commit();
        start();
        startHotseat(false, true);
        assertTrue(hotseatTurn());
        assertTrue(hotseatTurn());
        idle(20000);
        assertEquals(0, Game.currentPlayer);
        assertEquals(1, Game.gamesData[1].finishedPercentage);
        roll();
        assertEquals("none for the human", -1, field(Column.column_type.FREE, Subtype.kind_enum.ONE).previewValue);
    }

    @Test
    public void startStopButtonStopsTheBotsAndStartsThemAgain() {
        start();
        startHotseat(false, true, true);
        assertTrue(hotseatTurn());
        assertTrue(hotseatTurn());
        assertEquals(1, Game.currentPlayer);
        assertEquals(View.VISIBLE, activity.startStopButton.getVisibility());
        // The button stays disabled until the stop takes effect at the next table. Player 3's
        // table is then shown, still empty, with bot mode off.
        click(activity.startStopButton);
        assertFalse(activity.startStopButton.isEnabled());
        idle(20000);
        assertEquals("the stop waits for the next table", 2, Game.currentPlayer);
        assertEquals(0, filledFields());
        assertTrue(activity.startStopButton.isEnabled());
        assertFalse(Game.botMode);

        // A second press starts the bots again; player 3's bot plays its turn and play returns to
        // player 1.
        click(activity.startStopButton);
        idle(20000);
        assertEquals(0, Game.currentPlayer);
        assertEquals(1, Game.gamesData[2].finishedPercentage);
    }

    @Test
    public void pausingDuringABotTurnSavesAfterTheSwitch() {
        start();
        startHotseat(false, true);
        assertTrue(hotseatTurn());
        roll();
        assertTrue(Game.botMode);
        String before = prefs().getString("defaultGame", null);
        // Pausing while the bot is mid-turn leaves defaultGame unchanged. The save happens once
        // the turn passes back, and a fresh start from it restores player 1 on move with the bot's
        // field kept.
        controller.pause();
        assertEquals("no save in the middle of the bot's turn", before, prefs().getString("defaultGame", null));
        idle(5000);
        assertNotEquals(before, prefs().getString("defaultGame", null));
        assertEquals(0, Game.currentPlayer);

        controller.stop().destroy();
        resetStatics();
        start();
        assertEquals(0, Game.currentPlayer);
        assertEquals(1, Game.gamesData[1].finishedPercentage);
    }

    @Test
    public void drawerBotPlaysTheSingleGameToTheEnd() {
        // debugOptions shows the bot item in the drawer. The bot then fills the whole single-game
        // table and ends with Game Over, and the full table survives a restart.
        prefs().edit().putBoolean("debugOptions", true).commit();
        start();
        click(activity.menuButton);
        slideDrawer();
        assertTrue(((com.google.android.material.navigation.NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.bot).isVisible());
        drawer(R.id.bot);
        idle(400000);
        assertFalse(Game.hasEmptyFields);
        assertEquals("Game Over", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        restart();
        assertFalse("the full table was saved", Game.hasEmptyFields);
    }
}
