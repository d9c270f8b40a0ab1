/*
 * Robolectric tests for holding dice. With fixed seeds, two held dice keep their faces over
 * repeated rolls while at least one free die changes, and the free column's MAX preview follows
 * the faces shown. Taps before the first roll or after the third hold nothing.
 */
package com.norritra.yamb2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import java.util.Random;

public class DiceTest extends YambTestBase {

    private static int[] faces() {
        int[] faces = new int[6];
        for (int i = 0; i < 6; i++) faces[i] = Game.dices.get(i).value;
        return faces;
    }

    @Test
    public void rollsChangeTheFreeDiceAndLeaveTheHeldOnes() {
        // Each seed makes the rolls repeatable; with either one, some free die must change within
        // the four turns.
        for (long seed : new long[]{3, 11}) {
            Dice.random = new Random(seed);
            start();
            roll();
            click(Game.dices.get(1).view);
            click(Game.dices.get(4).view);
            assertTrue(Game.dices.get(1).selected);
            assertTrue(shadowOf(Sound.sp).wasResourcePlayed(R.raw.dice_tap_sound));
            int[] before = faces();
            boolean changed = false;
            for (int i = 0; i < 4; i++) {
                roll();
                roll();
                int[] after = faces();
                assertEquals(before[1], after[1]);
                assertEquals(before[4], after[4]);
                for (int d : new int[]{0, 2, 3, 5}) changed |= after[d] != before[d];
                // The preview must equal Subtype.getValue for the faces now shown, so previews are
                // recomputed from the dice after every roll.
                assertEquals("the previews match the dice shown", Subtype.getValue(Subtype.kind_enum.MAX, after, 3),
                        field(Column.column_type.FREE, Subtype.kind_enum.MAX).previewValue);
                // the result frees the dice; start another turn holding the same two
                click(field(Column.column_type.FREE, Subtype.kind_enum.values()[i + 1]).view);
                // A new turn's roll sets every die, so the two held dice get their earlier faces
                // back by hand and are held again; this keeps before[1] and before[4] valid for
                // the next turn's checks.
                roll();
                Game.dices.get(1).setValue(before[1]);
                Game.dices.get(4).setValue(before[4]);
                click(Game.dices.get(1).view);
                click(Game.dices.get(4).view);
            }
            assertTrue(changed);
            endWithoutSaves();
        }
    }

    @Test
    public void tapsOutsideTheRollsChangeNothing() {
        start();
        Dice die = Game.dices.get(2);
        click(die.view);
        assertFalse("before the first roll", die.selected);
        roll();
        roll();
        roll();
        assertEquals(DiceRoll.roll_states.ROLL_RESULT, Game.rollButton.state);
        click(die.view);
        assertFalse("after the third roll", die.selected);
        assertNotEquals(0, die.value);
    }
}
