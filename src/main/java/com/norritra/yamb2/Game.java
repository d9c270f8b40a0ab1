/*
 * Holds the whole game state in static fields shared by the UI, and drives one turn of scoring.
 * buildTable creates the columns and six dice, and needs theme and totalSumView set first. A tap
 * goes through processFieldTouch, which checks the roll button and any announcement, saves the
 * table bytes for undo, scores the dice with Subtype.getValue, and locks the field. previewResult
 * then writes a possible score into each open field and calls updateSums, which totals the
 * columns, recomputes the empty-field flags, and posts game-over and turn messages to
 * MainActivity.mainHandler. undo, disableUndo, reset and resetQuick roll back or clear this shared
 * state.
 */
package com.norritra.yamb2;

import android.animation.ValueAnimator;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class Game
{

    public static final boolean DEBUG = false;

    public static Table         table;              // Yamb table

    /**
     * Filled by buildTable with exactly six Dice and cleared by reset before it rebuilds them;
     * indices 0 to 5 are copied into dicesValues before each scoring.
     */
    public static ArrayList<Dice> dices;            // Dice

    /**
     * The six dice values that Subtype.getValue scores. buildTable seeds them with fixed values,
     * and processFieldTouch and previewResult overwrite them from the dice before each use.
     */
    public static int[]         dicesValues = new int[6];
    /**
     * Its state decides which fields accept a tap and which roll number is passed to scoring.
     */
    public static DiceRoll      rollButton;

    public static Theme         theme;

    public static LinearLayout  tView, dView;       // Table view, dice view
    public static TextView      totalSumView;       // Total sum displayed on table

    /**
     * These flags are rebuilt by every updateSums call, and reset and resetQuick set them back to
     * true; hasEmptyFields turning false is what posts MSG_GAMEOVER.
     */
    public static boolean       hasEmptyFields          = true;     // has empty fields
    public static boolean       hasFieldWithZero        = false;    // has field which contains zero

    public static boolean       hasEmptyFieldsExceptHand = true;    // has empty fields except in hand column
    public static boolean       hasEmptyFieldsExceptAnnounce = true;
    public static boolean       hasEmptyFieldsExceptAnnounceAndHand = true;

    /**
     * Indexed by currentPlayer; processFieldTouch reads isBot and, in hotseat games, writes
     * finishedPercentage.
     */
    public static GameData[]    gamesData = new GameData[8];    // max 8 players
    public static int           playersCount = 1;
    public static int           currentPlayer = 0;              // current switched player id
    public static int           playerOnMove = 0;

    public static GameType      gameType = GameType.SINGLE;

    /**
     * Taken before a tap is applied; non-null exactly while undo is available, and cleared by undo
     * and disableUndo, so only one step can be undone.
     */
    public static byte[]        lastTableBytes = null;          // Last table bytes (used by undo feature, filled on field touch)
    /**
     * Holds achievement message codes while an undo delay is set, so an undone score does not earn
     * them; disableUndo posts them and undo drops them.
     */
    public static ArrayList<Integer> achievementsBuffer = null; // Buffered achievements, sent when undo is disabled

    /**
     * Kept as long but cast to int when written into the summary fields.
     */
    public static long totalSum = 0;                 // total sum
    public static long sumBottom = 0;                // sum of bottom sections
    public static long sumNumbers = 0;               // sum of numbers sections
    public static long sumMinmax = 0;                // sum of minmax sections

    public static boolean       botMode = false;
    public static boolean       quickBot = false;
    /**
     * Decremented once for each field filled while botMode is on.
     */
    public static int           botMovesLeft = 99999;       // number of bot moves left
    public static boolean       botStopRequest = false;

    public static Field         lastTouchedField;   // last touched field
    public static Field         announcedField;     // announced field

    /**
     * Counts only the input fields of the optional playing columns, summed by buildTable from each
     * column's inputFields.
     */
    public static int totalFields = 0;              // total number of fields on table
    /**
     * Recomputed from scratch on each updateSums call.
     */
    public static int totalEmptyFields = 0;         // number of empty fields on table
    public static int getFinishedPercentage() {
        // Integer division, so the result rounds down. For example, 30 fields with
        // 7 empty gives 23*100/30 = 76. A totalFields of 0 throws ArithmeticException, so
        // buildTable must run first.
        return (totalFields - totalEmptyFields) * 100 / totalFields;
    }

    public static ValueAnimator lastAnimator = null;

    // Message types
    public static final int MSG_GAMEOVER = 10000;
    /**
     * Posted at the end of every updateSums call, so each preview and each filled field sends a
     * turn message.
     */
    public static final int MSG_SEND_TURN = 10001;
    /**
     * Posted whenever lastTableBytes or an announcement changes, so the UI can refresh the undo
     * control.
     */
    public static final int MSG_UPDATE_UNDO = 30000;

    /**
     * Achievement codes are posted to MainActivity.mainHandler straight away when
     * SETTINGS_UNDO_DELAY is 0, and otherwise queued in achievementsBuffer.
     */
    public static final int MSG_A_FIVE_ONES         = 20001;
    public static final int MSG_A_FIVE_TWOS         = 20002;
    public static final int MSG_A_FIVE_THREES       = 20003;
    public static final int MSG_A_FIVE_FOURS        = 20004;
    public static final int MSG_A_FIVE_FIVES        = 20005;
    public static final int MSG_A_FIVE_SIXES        = 20006;
    public static final int MSG_A_SIX_ONES          = 20007;
    public static final int MSG_A_SIX_TWOS          = 20008;
    public static final int MSG_A_SIX_THREES        = 20009;
    public static final int MSG_A_SIX_FOURS         = 20010;
    public static final int MSG_A_SIX_FIVES         = 20011;
    public static final int MSG_A_SIX_SIXES         = 20012;
    public static final int MSG_A_BIG_NUMBERS       = 20013;
    public static final int MSG_A_MAX_NUMBERS       = 20014;
    public static final int MSG_A_BIG_MINMAX        = 20015;
    public static final int MSG_A_MAX_MINMAX        = 20016;
    public static final int MSG_A_MAX_STRAIGHT      = 20017;
    public static final int MSG_A_MAX_FULL          = 20018;
    public static final int MSG_A_MAX_POKER         = 20019;
    public static final int MSG_A_FULL_STRAIGHT     = 20020;
    public static final int MSG_A_MAX_YAMB          = 20021;

    public static final int A_BIG_SCORE             = 1800;
    public static final int A_HUGE_SCORE            = 2000;
    public static final int A_INSANE_SCORE          = 2300;
    public static final int A_BIGNUMBERS            = 111;
    public static final int A_MAXNUMBERS            = 135;
    public static final int A_BIGMINMAX             = 90;
    public static final int A_MAXMINMAX             = 125;

    /**
     * Message codes used by the bot flow through the main handler.
     */
    public static final int MSG_BOT_DICE_ROLLED     = 40000;    // reports dice values
    public static final int MSG_BOT_DICE_ROLL       = 40001;    // request from bot to roll the dice
    public static final int MSG_BOT_FIELD_TOUCHED   = 40002;    // request from bot to select field
    public static final int MSG_BOT_MOVE_FINISHED   = 40003;    // reports end of a bot move
    public static final int MSG_BOT_PLAY            = 40004;    // request from bot to play

    /**
     * Player-switch codes; processFieldTouch posts MSG_NEXT_PLAYER with arg1 set to 1 after a one
     * second delay.
     */
    public static final int MSG_PLAYER_CHANGED      = 60000;    // when player is changed
    public static final int MSG_NEXT_PLAYER         = 60001;    // request to switch player
    public static final int MSG_UPDATE_SUMS         = 60002;    // update summary row displayed to all players


    /**
     * Does not change currentPlayer itself; it only posts MSG_PLAYER_CHANGED for the handler, with
     * arg1 as the target player and arg2 as the direction.
     */
    public static void switchToPlayer(int newPlayer) {

        Message msg = new Message();
        msg.what = MSG_PLAYER_CHANGED;
        msg.arg1 = newPlayer;
        // arg2 is 1 only when moving to a higher index. Switching from player 2 to player 0 gives
        // -1, and switching to the same player also gives -1.
        if (newPlayer > currentPlayer) msg.arg2 = 1;
        else msg.arg2 = -1;
        MainActivity.mainHandler.sendMessageDelayed(msg, 0);
    }

    /**
     * Apply theme to whole table
     */
    public static void applyThemeToTable(Theme theme)
    {
        // Stored first so that later builds and dice glyphs use the new theme. The table and
        // rollButton must already exist, because both are dereferenced below.
        Game.theme = theme;

        for (Column column : Game.table.columns)
        {
            column.applyTheme(theme);
        }

        // Redraw dices
        DiceRoll.generateGlyphs(DiceRoll.parentView.getContext());
        for (int i = 0; i < rollButton.dices.size(); i++)
        {
            // Each die's image is looked up in the regenerated diceGlyphs array by the die's
            // current value, so the shown faces keep their values after the theme change.
            Game.rollButton.dices.get(i).view.setImageBitmap(DiceRoll.diceGlyphs[Game.rollButton.dices.get(i).value]);
        }
    }

    /**
     * Build table
     */
    public static void buildTable(LinearLayout _tView, final LinearLayout _dView)
    {
        // Create cells on table
        table = new Table();
        // tView and dView are kept statically because reset and updateLayouts reuse them after
        // this call returns.
        table.view = _tView;
        tView = _tView;
        dView = _dView;

        // Zeroed here so that a rebuild through reset does not add onto the previous count.
        totalFields = 0;

        table.columns = new ArrayList<>();
        // HEADER is always at index 0 and SUM is always last. previewResult and resetQuick start
        // at index 1 to skip the header, and updateSums writes totals into the last column.
        // Optional columns sit in between, in the Config order shown, and only they add to
        // totalFields.
        table.columns.add(new Column(Column.column_type.HEADER, table, "", theme));
        if (Config.USE_DOWNWARD)    {Column col = new Column(Column.column_type.DOWNWARD,  table, "\u0120",   theme);    table.columns.add(col); totalFields += col.inputFields; }
        if (Config.USE_FREE)        {Column col = new Column(Column.column_type.FREE,      table, "\u0121",   theme);    table.columns.add(col); totalFields += col.inputFields; }
        if (Config.USE_UPWARD)      {Column col = new Column(Column.column_type.UPWARD,    table, "\u0123",   theme);    table.columns.add(col); totalFields += col.inputFields; }
        if (Config.USE_ANNOUNCE)    {Column col = new Column(Column.column_type.ANNOUNCE,  table, "call",     theme);    table.columns.add(col); totalFields += col.inputFields; }
        if (Config.USE_HAND)        {Column col = new Column(Column.column_type.HAND,      table, "hand",     theme);    table.columns.add(col); totalFields += col.inputFields; }
        if (Config.USE_MAXIMUM)     {Column col = new Column(Column.column_type.MAXIMUM,   table, "max",      theme);    table.columns.add(col); totalFields += col.inputFields; }
        table.columns.add(new Column(Column.column_type.SUM, table, "", theme));

        // Create dices and Hold button
        Game.dices = new ArrayList<>();

        // Six dice, matching the six slots of dicesValues.
        for (int i = 0; i < 6; i++)
        {
            final Dice dice = new Dice(
                    dView,
                    R.drawable.dice0, R.drawable.dice1, R.drawable.dice2, R.drawable.dice3, R.drawable.dice4, R.drawable.dice5, R.drawable.dice6);
            Game.dices.add(dice);
        }

        // rollButton
        rollButton = new DiceRoll(dView, Game.dices, R.drawable.roll0, R.drawable.roll1, R.drawable.roll2, R.drawable.enter_result, R.drawable.roll_next, theme);

        // Set temporary values
        Game.dicesValues[0] = 1;
        Game.dicesValues[1] = 2;
        Game.dicesValues[2] = 2;
        Game.dicesValues[3] = 2;
        Game.dicesValues[4] = 5;
        Game.dicesValues[5] = 5;

        // totalSumView must be assigned before buildTable runs, because it is written here
        // unconditionally.
        totalSumView.setText ("0");
    }

    /**
     * Input field is touched
     */
    public static void processFieldTouch(Field field)
    {
        // check if field is not on header
        if (field.column.type == Column.column_type.HEADER) return;

        // check if field is of type Input
        if (field.type != Field.type_enum.INPUT) return;

        // check if field is not locked
        if (field.state == Field.state_enum.LOCKED) return;

        // check if field is empty (has no value)
        if (field.value >= 0) return;

        // HAND fields can only be filled in ROLL_2 state
        if (field.column.type == Column.column_type.HAND && rollButton.state != DiceRoll.roll_states.ROLL_2) return;

        // check if button state is not ROLL_1 or ROLL_NEXT
        if (rollButton.state == DiceRoll.roll_states.ROLL_1 || rollButton.state == DiceRoll.roll_states.ROLL_NEXT) return;

        // check if another field is announced
        if (announcedField != null && announcedField != field) return;

        // save current state in buffer
        lastTableBytes = LoadSave.tableToBytes(Game.table);
        // The snapshot above is taken only after every guard has passed, so a rejected tap leaves
        // the previous undo point alone. Clearing the buffer makes this touch start with no queued
        // achievements.
        achievementsBuffer = null;

        // if this is announce request
        if (rollButton.state == DiceRoll.roll_states.ROLL_2 && Game.announcedField == null)
        {
            // In ROLL_2 with no announcement yet, a tap on an empty ANNOUNCE field only marks it
            // as announced and returns without scoring. The snapshot already exists, so the
            // announcement itself can be undone. Fields in other columns fall through and are
            // scored as usual.
            if (field.value < 0 && field.column.type == Column.column_type.ANNOUNCE)
            {
                field.setAnnounced(true);
                Game.announcedField = field;

                MainActivity.mainHandler.sendEmptyMessage(MSG_UPDATE_UNDO);
                return;
            }
        }

        // check if it is not disabled via announce
        if (!field.enabled) return;

        // announce being processed
        if (field.announced)
        {
            // Filling the announced field clears the announcement; otherwise the announcedField
            // guard above would reject every other field afterwards.
            field.setAnnounced(false);
            Game.announcedField = null;
        }

        // new dice values
        rollButton.locked = false;
        // The real dice values are copied here because scoring reads dicesValues, not the Dice
        // objects.
        Game.dicesValues[0] = Game.dices.get(0).value;
        Game.dicesValues[1] = Game.dices.get(1).value;
        Game.dicesValues[2] = Game.dices.get(2).value;
        Game.dicesValues[3] = Game.dices.get(3).value;
        Game.dicesValues[4] = Game.dices.get(4).value;
        Game.dicesValues[5] = Game.dices.get(5).value;

        // calculate value
        int rollNumber = 1;
        // ROLL_1 maps to 1, ROLL_3 to 2 and ROLL_RESULT to 3, and every other state keeps the
        // default of 1. For example, a HAND field can only be filled in ROLL_2, so it is always
        // scored with rollNumber 1.
        switch (rollButton.state)
        {
            case ROLL_1:    rollNumber = 1; break;
            case ROLL_3:    rollNumber = 2; break;
            case ROLL_RESULT:    rollNumber = 3; break;
        }
        // value is the score of this subtype for the six dice and roll number, and it is also what
        // the achievement checks below compare against.
        int value = Subtype.getValue(field.subtype, dicesValues, rollNumber);

        // process achievements
        if (achievementsBuffer == null) achievementsBuffer = new ArrayList<Integer>();

        // 1. Full
        if (field.subtype == Subtype.kind_enum.FULL && value == 58)     {     if (Settings.SETTINGS_UNDO_DELAY == 0) MainActivity.mainHandler.sendEmptyMessage(MSG_A_MAX_FULL);     else achievementsBuffer.add(MSG_A_MAX_FULL);   }

        // 2. Max Straight
        if (field.subtype == Subtype.kind_enum.STRAIGHT && value == 30+36)       {     if (Settings.SETTINGS_UNDO_DELAY == 0) MainActivity.mainHandler.sendEmptyMessage(MSG_A_MAX_STRAIGHT);     else achievementsBuffer.add(MSG_A_MAX_STRAIGHT);   }

        // 3. Full Straight
        if (field.subtype == Subtype.kind_enum.STRAIGHT && Subtype.getCountOf(1, dicesValues) == 1 && Subtype.getCountOf(2, dicesValues) == 1 && Subtype.getCountOf(3, dicesValues) == 1 && Subtype.getCountOf(4, dicesValues) == 1 && Subtype.getCountOf(5, dicesValues) == 1 && Subtype.getCountOf(6, dicesValues) == 1)
        {
            // Requires each face from 1 to 6 to appear exactly once among the six dice. It is
            // posted at once, even when an undo delay is set, so undo does not withdraw it.
            MainActivity.mainHandler.sendEmptyMessage(MSG_A_FULL_STRAIGHT);
        }

        // 4. Max Poker
        if (field.subtype == Subtype.kind_enum.POKER && value == 64)
        {
            // With no undo delay there is no undo window, so the achievement is sent now;
            // otherwise it waits in the buffer until disableUndo.
            if (Settings.SETTINGS_UNDO_DELAY == 0) MainActivity.mainHandler.sendEmptyMessage(MSG_A_MAX_POKER);
            else achievementsBuffer.add(MSG_A_MAX_POKER);
        }

        // 5. Max Yamb
        if (field.subtype == Subtype.kind_enum.YAMB && value == 80)
        {
            // Same rule as Max Poker, for a Yamb scored at 80.
            if (Settings.SETTINGS_UNDO_DELAY == 0) MainActivity.mainHandler.sendEmptyMessage(MSG_A_MAX_YAMB);
            else achievementsBuffer.add(MSG_A_MAX_YAMB);
        }

        // Set state to field
        field.setValueAnimated(value);
        // Marking the field LOCKED makes later taps and previewResult skip it. The column sums are
        // refreshed before the preview pass below.
        lastTouchedField = field;
        field.state = Field.state_enum.LOCKED;
        field.column.updateSums();

        // Reset roll button for new dices
        rollButton.setState(DiceRoll.roll_states.ROLL_1, true, false);

        // Count the bot move
        if (botMode) botMovesLeft--;

        // Set state for ROLL_NEXT button
        if (playersCount > 1)
        {
            // With several players, the button moves on to ROLL_NEXT so the next tap passes the
            // turn. For a human player with auto switch on, the button is also locked, and
            // MSG_NEXT_PLAYER is posted after 1000 ms.
            rollButton.setState(DiceRoll.roll_states.ROLL_NEXT, true, false);

            if (!gamesData[currentPlayer].isBot && Settings.SETTINGS_AUTO_SWITCH_PLAYER)
            {
                rollButton.locked = true;
                MainActivity.mainHandler.sendMessageDelayed(MainActivity.mainHandler.obtainMessage(MSG_NEXT_PLAYER, 1, 0), 1000);
            }
        }

        // Update preview
        previewResult();

        // In hotseat games, each player's progress is stored in their GameData, and every player's
        // summary row is asked to refresh.
        if (gameType == GameType.MULTI_HOTSEAT)
        {
            // getFinishedPercentage uses totalEmptyFields, which updateSums refreshed through
            // previewResult.
            gamesData[currentPlayer].finishedPercentage = getFinishedPercentage();
            MainActivity.mainHandler.sendEmptyMessage(MSG_UPDATE_SUMS);
        }

        // Activate undo
        MainActivity.mainHandler.sendEmptyMessage(MSG_UPDATE_UNDO);
    }

    /**
     * Disables undo - removes buffered data
     */
    public static void disableUndo()
    {
        // process buffered achievements
        if (achievementsBuffer != null && achievementsBuffer.size() > 0)
        {
            // Queued achievements are posted in the order they were earned. Clearing
            // lastTableBytes afterwards makes the move final, and MSG_UPDATE_UNDO tells the UI.
            for (Integer a : achievementsBuffer)
            {
                MainActivity.mainHandler.sendEmptyMessage(a);
            }
        }
        achievementsBuffer = null;

        lastTableBytes = null;
        MainActivity.mainHandler.sendEmptyMessage(MSG_UPDATE_UNDO);
    }

    /**
     * Undo last input field touch
     */
    public static void undo()
    {
        // Restores the table saved before the last accepted tap, including a tap that only made an
        // announcement.
        if (lastTableBytes != null)
        {
            LoadSave.tableFromBytes(Game.table, lastTableBytes);
            achievementsBuffer = null; // the undone score's achievements are not sent
            // Recomputes previews, sums and flags for the restored table.
            previewResult();
            // Clearing the snapshot makes undo single-level, so a second call does nothing.
            lastTableBytes = null;
            MainActivity.mainHandler.sendEmptyMessage(MSG_UPDATE_UNDO);
        }
    }
    /**
     * True only between an accepted tap and the next undo or disableUndo.
     */
    public static boolean isUndoAvailable()
    {
        return (lastTableBytes != null);
    }

    /**
     * Preview possible results from current rolled dices
     * - runs (for each empty field) every time dice values are changed (roll)
     */
    public static void previewResult()
    {
        // Check settings; without previews the sums and the total are still brought up to date,
        // and a bot, which chooses from the previews, still gets them
        if (!Settings.SETTINGS_SHOW_PREVIEW && !botMode) { updateSums(); return; }

        // Check if table has some empty fields
        if (!hasEmptyFields) return;

        // Read current dice values
        Game.dicesValues[0] = Game.dices.get(0).value;
        // Fresh dice values are read on every call, because this runs after each roll.
        Game.dicesValues[1] = Game.dices.get(1).value;
        Game.dicesValues[2] = Game.dices.get(2).value;
        Game.dicesValues[3] = Game.dices.get(3).value;
        Game.dicesValues[4] = Game.dices.get(4).value;
        Game.dicesValues[5] = Game.dices.get(5).value;

        // Same state-to-roll-number mapping as in processFieldTouch, so a preview shows exactly
        // what a tap would score.
        int rollNumber = 1;
        switch (rollButton.state)
        {
            case ROLL_1:    rollNumber = 1; break;
            case ROLL_3:    rollNumber = 2; break;
            case ROLL_RESULT:    rollNumber = 3; break;
        }

        // Run through all fields
        for (int c = 1; c < Game.table.columns.size(); c++)
        {
            Field field = null;
            for (int f = 1; f < Game.table.columns.get(c).fields.size(); f++)
            {
                field = Game.table.columns.get(c).fields.get(f);

                if (field.type != Field.type_enum.INPUT) continue;
                if (field.state == Field.state_enum.LOCKED) continue;
                if (field.value >= 0) continue;

                // No dice have been rolled for this turn in ROLL_1 or ROLL_NEXT, so every open
                // field is cleared instead of previewed.
                if (rollButton.state == DiceRoll.roll_states.ROLL_1 || rollButton.state == DiceRoll.roll_states.ROLL_NEXT)
                {
                    field.setPreviewValue(-1);
                    continue;
                }

                // Mirrors the tap rule that HAND fields only accept a score in ROLL_2.
                if (field.column.type == Column.column_type.HAND && rollButton.state != DiceRoll.roll_states.ROLL_2)
                {
                    field.setPreviewValue(-1);
                    continue;
                }

                // if announced field exists and this is not announced field, lock the preview
                if (Game.announcedField != null && Game.announcedField != field)
                {
                    field.setPreviewValue(-1);
                    continue;
                }

                // Disabled fields get no preview, except ANNOUNCE fields in ROLL_2, which show
                // what announcing them could score, since processFieldTouch lets them be announced
                // before the enabled check.
                if (!field.enabled)
                {
                    // exception from locked check is, if field is from ANNOUNCE column
                    if (!(field.column.type == Column.column_type.ANNOUNCE && rollButton.state == DiceRoll.roll_states.ROLL_2))
                    {
                        field.setPreviewValue(-1);
                        continue;
                    }
                }

                int value = Subtype.getValue(field.subtype, dicesValues, rollNumber);
                field.setPreviewValue(value);
            }
            // When the inner loop ends, field holds a field of column c, so this refreshes that
            // column's sums.
            field.column.updateSums();
        }
        // The table-wide totals and flags are rebuilt after every column has its column sums.
        updateSums();
    }

    /**
     * Update field contained in summary row
     */
    public static void updateSums()
    {
        // Every total and flag is rebuilt from scratch; the flags start as false and any column
        // with an empty field sets them back to true.
        totalEmptyFields = 0;

        sumNumbers = 0;
        sumMinmax = 0;
        sumBottom = 0;

        hasEmptyFields = false;

        hasEmptyFieldsExceptHand = false;
        hasEmptyFieldsExceptAnnounce = false;
        hasEmptyFieldsExceptAnnounceAndHand = false;

        hasFieldWithZero = false;

        // A summary value can be 0 and still be filled, so these record whether any column had a
        // sum of 0 or more. This lets a total of 0 be shown too.
        boolean hasSumNumbers = false;
        boolean hasSumMinmax = false;
        boolean hasSumBottom = false;

        for (int c = 0; c < Game.table.columns.size(); c++)
        {
            Column column = Game.table.columns.get(c);

            // to get TotalEmptyFields count
            if (column.type != Column.column_type.HEADER && column.type != Column.column_type.SUM)
            {
                // Only the playing columns count, matching how buildTable counts totalFields.
                totalEmptyFields += column.getEmptyFieldsCount();
            }

            // except HEADER and SUM
            if (column.type != Column.column_type.HEADER && column.type != Column.column_type.SUM)
            {
                if (column.hasZeroFields()) hasFieldWithZero = true;

                // Sum for numbers
                Field numbers = column.fieldBySubtype(Subtype.kind_enum.SUM_NUMBERS);
                // A negative value marks an empty sum field, since resetQuick sets fields to -1,
                // so it is left out of the total.
                if (numbers.value >= 0)
                {
                    sumNumbers += numbers.value;
                    hasSumNumbers = true;
                }

                // Sum for minmax
                Field minmax = column.fieldBySubtype(Subtype.kind_enum.SUM_MINMAX);
                if (minmax.value >= 0)
                {
                    sumMinmax += minmax.value;
                    hasSumMinmax = true;
                }

                // Sum for bottom
                Field bottom = column.fieldBySubtype(Subtype.kind_enum.SUM_BOTTOM);
                if (bottom.value >= 0)
                {
                    sumBottom += bottom.value;
                    hasSumBottom = true;
                }

                // Creates the possibility of a standard game over
                if (column.type != Column.column_type.HEADER && column.type != Column.column_type.SUM)
                {
                    // A standard game over needs hasEmptyFields to be false. The other three flags
                    // report whether empty fields remain outside the HAND column, the ANNOUNCE
                    // column, or both.
                    if (column.hasEmptyFields()) hasEmptyFields = true;
                }
                if (column.type != Column.column_type.HEADER && column.type != Column.column_type.SUM && column.type != Column.column_type.HAND)
                {
                    if (column.hasEmptyFields()) hasEmptyFieldsExceptHand = true;
                }
                if (column.type != Column.column_type.HEADER && column.type != Column.column_type.SUM && column.type != Column.column_type.ANNOUNCE)
                {
                    if (column.hasEmptyFields()) hasEmptyFieldsExceptAnnounce = true;
                }
                if (column.type != Column.column_type.HEADER && column.type != Column.column_type.SUM && column.type != Column.column_type.ANNOUNCE && column.type != Column.column_type.HAND)
                {
                    if (column.hasEmptyFields()) hasEmptyFieldsExceptAnnounceAndHand = true;
                }

            }
        }

        // Summary fields
        if (sumNumbers > 0 || hasSumNumbers) { Field sumField = Game.table.columns.get(Game.table.columns.size() - 1).fieldBySubtype(Subtype.kind_enum.SUM_NUMBERS); sumField.setValue((int)sumNumbers); }
        // Totals go into the last column, which buildTable always makes the SUM column.
        if (sumMinmax  > 0 || hasSumMinmax ) { Field sumField = Game.table.columns.get(Game.table.columns.size() - 1).fieldBySubtype(Subtype.kind_enum.SUM_MINMAX);  sumField.setValue((int)sumMinmax);  }
        if (sumBottom  > 0 || hasSumBottom ) { Field sumField = Game.table.columns.get(Game.table.columns.size() - 1).fieldBySubtype(Subtype.kind_enum.SUM_BOTTOM);  sumField.setValue((int)sumBottom);  }

        // For example, sums of 100 for numbers, 60 for minmax and 200 for bottom display 360.
        totalSum = sumNumbers+sumMinmax+sumBottom;
        totalSumView.setText (String.valueOf(totalSum));

        // Posted on every call while the table is full, not just once.
        if (!Game.hasEmptyFields)
        {
            MainActivity.mainHandler.sendEmptyMessage(MSG_GAMEOVER);
        }

        MainActivity.mainHandler.sendEmptyMessage(MSG_SEND_TURN);
    }

    /**
     * Reset table and set down all table parameters
     */
    public static void reset(boolean buildTable)
    {
        // remove all views from table and dices
        if (table != null)
        {
            // Each column's own view is emptied before the table view, then the dice view; dView
            // and dices must already exist, so reset needs a prior buildTable.
            for (int c = 0; c < table.columns.size(); c++) table.columns.get(c).view.removeAllViews();
            table.view.removeAllViews();
        }
        dView.removeAllViews();

        // clear dices
        dices.clear();

        // rebuild table and dices
        buildTable(tView, dView);

        // reset other UI
        rollButton.setState(DiceRoll.roll_states.ROLL_1, true, false);
        // buildTable does not touch the roll lock, the announcement or the empty flags, so they
        // are set here.
        rollButton.locked = false;
        announcedField = null;

        // update layouts
        if (buildTable) updateLayouts();

        // set parameters
        totalSumView.setText ("0");
        // The flags go back to true so the fresh table is not treated as finished before
        // updateSums runs.
        hasEmptyFields = true;
        hasEmptyFieldsExceptHand = true;
        hasEmptyFieldsExceptAnnounce = true;
        hasEmptyFieldsExceptAnnounceAndHand = true;
        totalSum = 0;
    }
    /**
     * Clears the values on the existing table without rebuilding any views. Each INPUT and
     * CALCULATED field goes back to -1 with no preview, its enabled state restored and its
     * announcement removed, and every die is set to 0.
     */
    public static void resetQuick(boolean buildTable)
    {
        // set parameters
        totalSumView.setText("0");
        hasEmptyFields = true;
        hasEmptyFieldsExceptHand = true;
        hasEmptyFieldsExceptAnnounce = true;
        hasEmptyFieldsExceptAnnounceAndHand = true;

        if (table != null)
        {
            // Starting at 1 skips the header column and the header row. The SUM column's
            // calculated fields are cleared too.
            for (int c = 1; c < Game.table.columns.size(); c++)
            {
                for (int f = 1; f < Game.table.columns.get(c).fields.size(); f++)
                {
                    Field field = Game.table.columns.get(c).fields.get(f);
                    if (field.type != Field.type_enum.INPUT && field.type != Field.type_enum.CALCULATED) continue;

                    // Set default parameters
                    field.setValue(-1);
                    field.setPreviewValue(-1);
                    // Restores the field's enabled state to whatever enabledOnReset returns.
                    field.enabled = field.enabledOnReset();
                    if (field.announced) field.setAnnounced(false);
                    field.state = Field.state_enum.EMPTY;
                }
            }
        }

        // Every die goes back to 0.
        for (Dice d : dices)
        {
            d.setValue(0);
        }

        // reset other UI
        rollButton.setState(DiceRoll.roll_states.ROLL_1, true, false);
        rollButton.locked = false;
        announcedField = null;

        totalSum = 0;
    }

    /**
     * Update layouts
     */
    public static void updateLayouts()
    {
        // Resize dice layout
        dView.post(new Runnable()
        {
            @Override
            public void run()
            {
                // post defers this until after layout, so getWidth returns the measured width. The
                // dice row is 1/7.5 of that width, so a 750 px wide view gives a 100 px high row.
                float diceSize = dView.getWidth() / 7.5f;

                // The cast requires dView to sit inside a RelativeLayout; any other parent makes
                // it throw ClassCastException.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dView.getLayoutParams();
                params.height = (int)diceSize;
                dView.setLayoutParams(params);
            }
        });

        // Update layout parameters and text size to fit screen
        tView.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The table is split evenly. The row count comes from the header column, so every
                // column is assumed to have the same number of fields; 1200 px of height with 20
                // rows gives 60 px rows.
                float viewHeight = tView.getHeight();
                float viewWidth = tView.getWidth();
                int colCount = Game.table.columns.size();
                int rowCount = Game.table.columns.get(0).fields.size();
                float colWidth = viewWidth / colCount;
                float rowHeight = viewHeight / rowCount;

                for (int c = 0; c < colCount; c++)
                {
                    Column column = Game.table.columns.get(c);
                    for (int f = 0; f < rowCount; f++)
                    {
                        Field field = column.fields.get(f);
                        field.view.setGravity(Gravity.CENTER);

                        // Theme font sizes are fractions of the row height. A field that matches
                        // no rule keeps 1, or one full row. A CALCULATED field overrides the
                        // others, and the header column uses the header size, so with
                        // FONT_SIZE_INPUT at 0.5 and 60 px rows an input field gets 30 px text.
                        float textSize = 1f;

                        // update text size
                        if (field.subtype == Subtype.kind_enum.HEADER) textSize = theme.FONT_SIZE_HEADER;

                        if (field.column.type == Column.column_type.HEADER)
                        {
                            textSize = theme.FONT_SIZE_HEADER;
                        }
                        else
                        {
                            if (field.type == Field.type_enum.INPUT) textSize = theme.FONT_SIZE_INPUT;
                        }

                        if (field.type == Field.type_enum.CALCULATED) textSize = theme.FONT_SIZE_SUM;

                        field.view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize*rowHeight);

                        // Five percent of the column width on each side; a 100 px column gets 5 px
                        // of left and right padding.
                        field.view.setPadding((int)(0.05*colWidth), 0, (int)(0.05*colWidth), 0);
                    }
                }
            }
        });
    }

    /**
     * processFieldTouch checks for MULTI_HOTSEAT to store each player's progress.
     */
    public enum GameType
    {
        NONE,
        SINGLE,

        MULTI_HOTSEAT,
        MULTI_ONLINE
    }

    /**
     * Per-player record stored in gamesData; finishedPercentage is written by processFieldTouch in
     * hotseat games, and isBot decides whether the turn passes automatically.
     */
    public static class GameData
    {
        public String playerName;
        public int finishedPercentage;
        public byte[] gameBytes;
        public int totalSum;
        public boolean isBot = false;
        public Theme theme;
    }
}
