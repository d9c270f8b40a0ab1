package com.norritra.yamb2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static com.norritra.yamb2.Column.column_type.ANNOUNCE;
import static com.norritra.yamb2.Column.column_type.DOWNWARD;
import static com.norritra.yamb2.Column.column_type.FREE;
import static com.norritra.yamb2.Column.column_type.HAND;
import static com.norritra.yamb2.Column.column_type.UPWARD;
import static com.norritra.yamb2.Subtype.kind_enum.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.util.Arrays;

public class SingleGameTest extends YambTestBase {

    private static int[] diceShown() {
        int[] faces = new int[6];
        for (int i = 0; i < 6; i++) faces[i] = Game.dices.get(i).value;
        return faces;
    }

    private void drawer(int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        idle(500);
    }

    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void rollButtonRollsThreeTimesWithSoundAndPreviewsAllowedFields() {
        start();
        ShadowSoundPool sounds = shadowOf(Sound.sp);
        roll();
        assertEquals(DiceRoll.roll_states.ROLL_2, Game.rollButton.state);
        assertTrue(sounds.wasResourcePlayed(R.raw.roll1));
        int[] faces = diceShown();
        assertEquals(Subtype.getValue(ONE, faces, 1), field(DOWNWARD, ONE).previewValue);
        assertEquals(-1, field(DOWNWARD, TWO).previewValue);
        assertEquals(Subtype.getValue(YAMB, faces, 1), field(UPWARD, YAMB).previewValue);
        assertEquals(Subtype.getValue(FULL, faces, 1), field(HAND, FULL).previewValue);
        assertEquals("a call may be announced now", Subtype.getValue(MAX, faces, 1), field(ANNOUNCE, MAX).previewValue);

        roll();
        assertEquals(DiceRoll.roll_states.ROLL_3, Game.rollButton.state);
        assertEquals(-1, field(HAND, FULL).previewValue);
        assertEquals(-1, field(ANNOUNCE, MAX).previewValue);
        assertEquals(Subtype.getValue(MIN, diceShown(), 2), field(FREE, MIN).previewValue);

        setDice(1, 2, 3, 4, 5, 6);
        assertEquals("second roll's straight", 56, field(FREE, STRAIGHT).previewValue);
        roll();
        assertEquals(DiceRoll.roll_states.ROLL_RESULT, Game.rollButton.state);
        setDice(2, 3, 4, 5, 6, 6);
        assertEquals(46, field(FREE, STRAIGHT).previewValue);
        click(field(FREE, STRAIGHT).view);
        assertEquals(46, field(FREE, STRAIGHT).value);
        assertEquals(46, field(FREE, SUM_BOTTOM).previewValue);
        assertEquals("the next turn starts", DiceRoll.roll_states.ROLL_1, Game.rollButton.state);
        assertEquals(0, Game.dices.get(0).value);
    }

    @Test
    public void rollsAreSilentWithSoundOff() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("use_sound", false).commit();
        start();
        roll();
        roll();
        assertEquals(DiceRoll.roll_states.ROLL_3, Game.rollButton.state);
        ShadowSoundPool sounds = shadowOf(Sound.sp);
        for (int sound : new int[]{R.raw.roll_sound, R.raw.roll1, R.raw.roll2, R.raw.roll3}) {
            assertFalse(sounds.wasResourcePlayed(sound));
        }
    }

    @Test
    public void announcedCallIsTheOnlyFieldScoredAndFillsItselfAfterTheThirdRoll() {
        start();
        Field call = field(ANNOUNCE, POKER);
        click(call.view);
        assertFalse("no call before the first roll", call.announced);
        roll();
        click(call.view);
        assertTrue(call.announced);
        assertEquals(call, Game.announcedField);
        click(field(FREE, ONE).view);
        assertEquals(-1, field(FREE, ONE).value);
        roll();
        Field other = field(ANNOUNCE, YAMB);
        click(other.view);
        assertFalse(other.announced);
        roll();
        assertEquals(Subtype.getValue(POKER, Game.dicesValues, 3), call.value);
        assertFalse(call.announced);
        assertNull(Game.announcedField);
        assertEquals(DiceRoll.roll_states.ROLL_1, Game.rollButton.state);
    }

    private static void fillAllBut(Column.column_type... open) {
        for (Column column : Game.table.columns) {
            if (Arrays.asList(open).contains(column.type)) continue;
            for (Field field : column.fields) {
                if (field.type == Field.type_enum.INPUT && field.value < 0) field.setValue(0);
            }
        }
        Game.previewResult();
    }

    @Test
    public void secondRollWarnsWhenOnlyCallOrHandFieldsAreLeft() {
        start();
        String[] warnings = new String[3];
        fillAllBut(ANNOUNCE, HAND);
        roll();
        roll();
        warnings[0] = shadowOf(latestDialog()).getMessage().toString();
        assertEquals(DiceRoll.roll_states.ROLL_2, Game.rollButton.state);
        fillAllBut(ANNOUNCE);
        roll();
        warnings[1] = shadowOf(latestDialog()).getMessage().toString();
        click(field(ANNOUNCE, ONE).view);
        roll();
        assertEquals("a call lets the roll go on", DiceRoll.roll_states.ROLL_3, Game.rollButton.state);

        Game.resetQuick(true);
        fillAllBut(HAND);
        roll();
        roll();
        warnings[2] = shadowOf(latestDialog()).getMessage().toString();
        assertEquals(DiceRoll.roll_states.ROLL_2, Game.rollButton.state);
        assertEquals(activity.getString(R.string.warning_onlyannounceorhandleft), warnings[0]);
        assertEquals(activity.getString(R.string.warning_onlyannounceleft), warnings[1]);
        assertEquals(activity.getString(R.string.warning_onlyhandleft), warnings[2]);
    }

    @Test
    public void undoBringsTheTableBackUntilTheFadeOrARoll() {
        // Robolectric runs the undo button's fade to its end at the next idle, so the undo
        // comes right after the score.
        start();
        scoreWith(field(FREE, SIX), 6, 6, 6, 6, 1, 2);
        scoreWith(field(FREE, FIVE), 5, 5, 5, 5, 1, 2);
        scoreWith(field(FREE, FOUR), 4, 4, 4, 4, 1, 2);
        scoreWith(field(FREE, THREE), 3, 3, 3, 3, 1, 2);
        scoreWith(field(FREE, TWO), 2, 2, 2, 2, 1, 3);
        Field one = field(FREE, ONE);
        roll();
        setDice(1, 1, 1, 1, 2, 3);
        one.view.performClick();
        assertEquals(4 + 8 + 12 + 16 + 20 + 24 + 30, field(FREE, SUM_NUMBERS).value);
        activity.undoButton.performClick();
        idle(10);
        assertEquals(-1, one.value);
        assertEquals("the section is no longer complete", -1, field(FREE, SUM_NUMBERS).value);
        assertEquals(DiceRoll.roll_states.ROLL_2, Game.rollButton.state);
        assertEquals(1, Game.dices.get(0).value);
        assertFalse(Game.isUndoAvailable());

        click(one.view);
        assertEquals(4, one.value);
        idle(Settings.SETTINGS_UNDO_DELAY * 1000 + 500);
        assertFalse("gone after the fade", Game.isUndoAvailable());
        assertFalse(activity.undoButton.isEnabled());
        activity.undoButton.performClick();
        assertEquals(4, one.value);

        roll();
        setDice(6, 6, 6, 6, 6, 6);
        field(FREE, MAX).view.performClick();
        roll();
        assertFalse("gone after a roll", Game.isUndoAvailable());
        assertEquals(30, field(FREE, MAX).value);
    }

    @Test
    public void fullTableEndsTheGameWithNewSaveAndClose() {
        start();
        while (Game.hasEmptyFields) assertTrue(playTurn());
        idle(100);
        AlertDialog over = latestDialog();
        assertEquals("Game Over", shadowOf(over).getTitle().toString());
        assertEquals("Score: " + Game.totalSum, shadowOf(over).getMessage().toString());
        over.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(100);
        boolean saved = false;
        for (String key : activity.getSharedPreferences("yamb_prefs", 0).getAll().keySet()) {
            saved |= key.startsWith("CYSG_") && key.endsWith(" (" + Game.totalSum + ")");
        }
        assertTrue(saved);

        restart();
        over = latestDialog();
        assertTrue(over.isShowing());
        over.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(over.isShowing());
        assertFalse(activity.gameoverDialogActive);

        restart();
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertTrue(Game.hasEmptyFields);
        assertEquals(-1, field(FREE, YAMB).value);
        assertEquals("0", activity.totalSum.getText().toString());
    }
}
