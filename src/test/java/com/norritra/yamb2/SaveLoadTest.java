/*
 * Robolectric tests for saving and loading. A paused single or hotseat game comes back with its
 * table, dice, roll state, announcement and players. Named CYSG_ saves are listed, deleted and
 * loaded through LoadList. A save with the triple row rebuilds the table, and unreadable saves
 * leave the game untouched. Every row kind survives LoadSave.columnToBytes and columnFromBytes.
 */
package com.norritra.yamb2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static com.norritra.yamb2.Column.column_type.ANNOUNCE;
import static com.norritra.yamb2.Column.column_type.FREE;
import static com.norritra.yamb2.Subtype.kind_enum.*;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SaveLoadTest extends YambTestBase {

    /**
     * Copies every field value by column and row, so whole tables can be compared with
     * assertArrayEquals.
     */
    private static int[][] tableValues() {
        int[][] values = new int[Game.table.columns.size()][];
        for (int c = 0; c < values.length; c++) {
            Column column = Game.table.columns.get(c);
            values[c] = new int[column.fields.size()];
            for (int f = 0; f < values[c].length; f++) values[c][f] = column.fields.get(f).value;
        }
        return values;
    }

    /**
     * Six faces in panel order, then six held flags (1 held, 0 free).
     */
    private static int[] diceState() {
        int[] state = new int[12];
        for (int i = 0; i < 6; i++) {
            state[i] = Game.dices.get(i).value;
            state[6 + i] = Game.dices.get(i).selected ? 1 : 0;
        }
        return state;
    }

    /**
     * Reads a save string by key from the app's preference file; it is null once deleted.
     */
    private String savedGame(String name) {
        return activity.getSharedPreferences("yamb_prefs", 0).getString(name, null);
    }

    @Test
    public void pausedSingleGameResumesAsItWas() {
        start();
        for (int i = 0; i < 5; i++) assertTrue(playTurn());
        roll();
        // An announced YAMB, a second roll and a held third die, so the restart must bring back
        // the announcement, the held die and ROLL_3.
        click(field(ANNOUNCE, YAMB).view);
        roll();
        click(Game.dices.get(2).view);
        int[][] table = tableValues();
        int[] dice = diceState();
        String total = activity.totalSum.getText().toString();

        restart();
        assertArrayEquals(table, tableValues());
        assertArrayEquals(dice, diceState());
        assertEquals(DiceRoll.roll_states.ROLL_3, Game.rollButton.state);
        assertEquals(field(ANNOUNCE, YAMB), Game.announcedField);
        assertTrue(Game.announcedField.announced);
        assertEquals(total, activity.totalSum.getText().toString());
    }

    @Test
    public void pausedHotseatGameResumesWithEveryPlayer() {
        start();
        startHotseat(false, false, true);
        for (int i = 0; i < 4; i++) assertTrue(hotseatTurn());
        // Lets the bot's turn finish, so play is back with player 1 before one more turn is
        // played.
        idle(20000);
        assertEquals("the bot has played", 0, Game.currentPlayer);
        assertTrue(hotseatTurn());
        int[][] table = tableValues();
        int[] done = new int[3];
        for (int i = 0; i < 3; i++) done[i] = Game.gamesData[i].finishedPercentage;

        restart();
        assertEquals(Game.GameType.MULTI_HOTSEAT, Game.gameType);
        assertEquals(3, activity.multiRadio.getChildCount());
        assertArrayEquals(table, tableValues());
        // After restart the table shown, the ROLL_NEXT state, each player's progress and bot flag,
        // and the radio labels with percentages all come back.
        assertEquals(DiceRoll.roll_states.ROLL_NEXT, Game.rollButton.state);
        for (int i = 0; i < 3; i++) {
            assertEquals(done[i], Game.gamesData[i].finishedPercentage);
            assertEquals(i == 2, Game.gamesData[i].isBot);
        }
        assertTrue(((RadioButton) activity.multiRadio.getChildAt(1)).getText().toString().startsWith("Player 2 ("));
    }

    @Test
    public void namedSaveIsListedLoadedAndDeleted() {
        start();
        for (int i = 0; i < 3; i++) assertTrue(playTurn());
        int[][] saved = tableValues();
        // Two named saves of the same position. The list must show only these two CYSG_ entries,
        // not defaultGame.
        LoadSave.saveGame(activity, "CYSG_2026-12-01_10:00 (0)");
        LoadSave.saveGame(activity, "CYSG_2026-12-02_10:00 (0)");
        for (int i = 0; i < 3; i++) assertTrue(playTurn());

        drawer(R.id.load_game);
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<LoadList> list = Robolectric.buildActivity(LoadList.class, open).setup();
        ListView rows = list.get().findViewById(R.id.list);
        assertEquals("only named saves", 2, rows.getAdapter().getCount());
        String first = (String) rows.getAdapter().getItem(0);
        String second = (String) rows.getAdapter().getItem(1);
        // Deleting the second row also removes its preference entry.
        rows.getChildAt(1).findViewById(R.id.delete).performClick();
        idle(100);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(null, savedGame(second));

        // Picking a row ends LoadList with RESULT_OK and the save's key in RESULT_STRING.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(list.get()).getResultCode());
        Intent answer = shadowOf(list.get()).getResultIntent();
        assertEquals(first, answer.getStringExtra("RESULT_STRING"));

        // The result is delivered between stop and start, as when coming back from LoadList. The
        // loaded table must match the one saved three turns earlier.
        controller.pause().stop();
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, answer);
        controller.start().resume();
        idle(1000);
        assertArrayEquals(saved, tableValues());
    }

    @Test
    public void saveWithTheTripleRowRebuildsTheTable() {
        // USE_TRIPLE is static and read when columns are built, so it is set before start. After
        // restart, 17 rows per column (Column's list including TRIPLE) show that it was read back
        // from the save.
        Config.USE_TRIPLE = true;
        start();
        scoreWith(field(FREE, TRIPLE), 4, 4, 4, 1, 2, 3);
        assertEquals(32, field(FREE, TRIPLE).value);

        restart();
        assertTrue(Config.USE_TRIPLE);
        assertEquals(17, Game.table.columns.get(0).fields.size());
        assertEquals(32, field(FREE, TRIPLE).value);
        assertEquals(65, Game.totalFields);
        assertTrue(playTurn());
    }

    @Test
    public void badSavesLeaveTheGameAsItWas() throws Exception {
        start();
        for (int i = 0; i < 2; i++) assertTrue(playTurn());
        int[][] table = tableValues();
        // The five raw bytes fail decryption itself, since they are not a whole AES block. The
        // 60-byte array is encrypted with the real key, so it decrypts, but its content is not a
        // valid save.
        byte[] wrongMark = new byte[60];
        wrongMark[0] = 'X';
        wrongMark[1] = 'Y';
        wrongMark[2] = 3;
        activity.getSharedPreferences("yamb_prefs", 0).edit()
                .putString("CYSG_broken", Base64.encodeToString(new byte[]{1, 2, 3, 4, 5}, Base64.DEFAULT))
                .putString("CYSG_other", Base64.encodeToString(AESencrp.encrypt(wrongMark), Base64.DEFAULT)).commit();
        activity.loadGame("CYSG_broken");
        activity.loadGame("CYSG_other");
        idle(100);
        // Both loads are refused; the running single game keeps its table and can still be played.
        assertArrayEquals(table, tableValues());
        assertEquals(Game.GameType.SINGLE, Game.gameType);
        assertTrue(playTurn());
    }

    @Test
    public void everyRowKindPacksAndUnpacks() {
        Config.USE_TRIPLE = true;
        start();
        Column column = field(FREE, ONE).column;
        Subtype.kind_enum[] kinds = {ONE, TWO, THREE, FOUR, FIVE, SIX, MAX, MIN, STRAIGHT, TRIPLE, FULL, POKER, YAMB};
        // The rows cover all zeros, high values, low non-zero values, values mixed with empty (-1)
        // fields, and all empty, so each kind round-trips at its edges.
        int[][] rows = {
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                {5, 10, 15, 20, 25, 30, 30, 30, 66, 38, 58, 64, 80},
                {1, 2, 3, 4, 5, 6, 5, 5, 46, 23, 37, 44, 55},
                {3, -1, 9, -1, 20, 12, 17, -1, 56, -1, 45, -1, 70},
                {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}};
        for (int[] row : rows) {
            // The table is cleared before the values are set and again before unpacking, so the
            // values read back come only from the bytes.
            Game.resetQuick(false);
            for (int k = 0; k < kinds.length; k++) column.fieldBySubtype(kinds[k]).setValue(row[k]);
            byte[] bytes = LoadSave.columnToBytes(column);
            Game.resetQuick(false);
            LoadSave.columnFromBytes(column, bytes);
            int[] back = new int[kinds.length];
            for (int k = 0; k < kinds.length; k++) back[k] = column.fieldBySubtype(kinds[k]).value;
            assertArrayEquals(row, back);
        }
    }
}
