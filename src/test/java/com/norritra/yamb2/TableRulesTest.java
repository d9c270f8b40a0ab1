/*
 * Tests the table's rules: every column has the same 16 rows, each column takes fields only in its
 * own order and only after the right roll, and the section sums and the grand total work as
 * expected. Scores are set with the inherited scoreWith helper, and the sums are then read from
 * the FREE, HAND and SUM columns. The test calls run on one table in sequence, so later expected
 * values depend on the earlier scores.
 */
package com.norritra.yamb2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static com.norritra.yamb2.Column.column_type.DOWNWARD;
import static com.norritra.yamb2.Column.column_type.FREE;
import static com.norritra.yamb2.Column.column_type.HAND;
import static com.norritra.yamb2.Column.column_type.SUM;
import static com.norritra.yamb2.Column.column_type.UPWARD;
import static com.norritra.yamb2.Subtype.kind_enum.*;

import org.junit.Test;

public class TableRulesTest extends YambTestBase {

    @Test
    public void everyColumnHasTheSameRowsInOrder() {
        start();
        Subtype.kind_enum[] rows = {Subtype.kind_enum.HEADER, ONE, TWO, THREE, FOUR, FIVE, SIX, SUM_NUMBERS, MAX, MIN, SUM_MINMAX,
                STRAIGHT, FULL, POKER, YAMB, SUM_BOTTOM};
        for (Column column : Game.table.columns) {
            assertEquals(rows.length, column.fields.size());
            for (int i = 0; i < rows.length; i++) assertEquals(rows[i], column.fields.get(i).subtype);
        }
        // The 60 expected fields are the input fields of the five scoring columns, 12 in each.
        assertEquals(60, Game.totalFields);
    }

    @Test
    public void columnsTakeFieldsInTheirOrder() {
        start();
        Field downOne = field(DOWNWARD, ONE), downTwo = field(DOWNWARD, TWO);
        click(downOne.view);
        assertEquals("nothing before the first roll", -1, downOne.value);

        roll();
        // DOWNWARD accepts only its top open row and UPWARD only its bottom one, so these two
        // clicks are refused. A valid click then scores and ends the turn.
        click(downTwo.view);
        click(field(UPWARD, ONE).view);
        assertEquals(-1, downTwo.value);
        assertEquals(-1, field(UPWARD, ONE).value);
        click(downOne.view);
        assertTrue(downOne.value >= 0);
        assertEquals(DiceRoll.roll_states.ROLL_1, Game.rollButton.state);

        roll();
        click(downTwo.view);
        assertTrue("downward goes on below", downTwo.value >= 0);

        roll();
        roll();
        Field hand = field(HAND, FIVE);
        click(hand.view);
        // After two rolls HAND refuses. UPWARD YAMB still accepts because it is that column's
        // bottom row.
        assertEquals("hand only right after the first roll", -1, hand.value);
        Field upYamb = field(UPWARD, YAMB);
        click(upYamb.view);
        assertTrue(upYamb.value >= 0);

        roll();
        Field freeMin = field(FREE, MIN);
        click(freeMin.view);
        assertTrue("free in any order", freeMin.value >= 0);

        roll();
        int filled = freeMin.value;
        click(freeMin.view);
        // Clicks on a scored field, a sum field, the HEADER column or the SUM column are all
        // refused without ending the turn. HAND then accepts the click because only one roll has
        // been made.
        click(field(FREE, SUM_NUMBERS).view);
        click(field(Column.column_type.HEADER, SIX).view);
        click(field(SUM, SUM_BOTTOM).view);
        assertEquals(filled, freeMin.value);
        assertEquals("a refused tap leaves the turn running", DiceRoll.roll_states.ROLL_2, Game.rollButton.state);
        click(hand.view);
        assertTrue(hand.value >= 0);
    }

    @Test
    public void sumsFollowTheSectionRules() {
        start();
        scoreWith(field(FREE, SIX), 6, 6, 6, 6, 6, 1);
        scoreWith(field(FREE, FIVE), 5, 5, 5, 5, 1, 2);
        scoreWith(field(FREE, FOUR), 4, 4, 1, 2, 3, 5);
        scoreWith(field(FREE, TWO), 3, 3, 1, 4, 5, 6);
        scoreWith(field(FREE, THREE), 1, 1, 2, 4, 5, 6);
        Field numbers = field(FREE, SUM_NUMBERS);
        assertEquals("incomplete", -1, numbers.value);
        // The FREE numbers so far are 30 + 20 + 8 + 0 + 0 = 58. The preview shows this, but the
        // value stays -1 until ONE is filled.
        assertEquals(58, numbers.previewValue);
        scoreWith(field(FREE, ONE), 1, 1, 2, 3, 4, 5);
        // Two ones add 2, making 60, which reaches the limit for the bonus: 60 + 30 = 90.
        assertEquals("60 gets the bonus of 30", 90, numbers.value);

        scoreWith(field(HAND, SIX), 6, 6, 6, 6, 6, 1);
        scoreWith(field(HAND, FIVE), 5, 5, 5, 5, 5, 1);
        scoreWith(field(HAND, FOUR), 4, 1, 2, 3, 5, 6);
        scoreWith(field(HAND, THREE), 1, 2, 4, 5, 6, 6);
        scoreWith(field(HAND, TWO), 1, 3, 4, 5, 6, 6);
        scoreWith(field(HAND, ONE), 2, 3, 4, 5, 6, 6);
        // The HAND numbers are 30 + 25 + 4 + 0 + 0 + 0 = 59, which is below 60, so no bonus is
        // added.
        assertEquals("59 gets none", 59, field(HAND, SUM_NUMBERS).value);

        scoreWith(field(FREE, MAX), 6, 6, 6, 5, 5, 1);
        assertEquals(-1, field(FREE, SUM_MINMAX).value);
        scoreWith(field(FREE, MIN), 1, 1, 1, 2, 2, 6);
        // MAX takes 6+6+6+5+5 = 28 and MIN takes 1+1+1+2+2 = 7. The difference of 21 is multiplied
        // by the 2 scored in FREE ONE.
        assertEquals("(28 - 7) x 2 ones", 42, field(FREE, SUM_MINMAX).value);

        scoreWith(field(FREE, STRAIGHT), 1, 2, 3, 4, 5, 6);
        scoreWith(field(FREE, FULL), 6, 6, 6, 5, 5, 1);
        scoreWith(field(FREE, POKER), 6, 6, 6, 6, 1, 2);
        assertEquals(-1, field(FREE, SUM_BOTTOM).value);
        scoreWith(field(FREE, YAMB), 5, 5, 5, 5, 5, 1);
        // Straight 66, full 58, poker 64 and yamb 75 (five fives and 50) total 263, counted only
        // once all four are filled.
        assertEquals(66 + 58 + 64 + 75, field(FREE, SUM_BOTTOM).value);

        // The SUM column adds the columns up: numbers 90 + 59 = 149, MIN/MAX 42 from FREE only,
        // bottom 263. The total is 149 + 42 + 263 = 454.
        assertEquals(149, field(SUM, SUM_NUMBERS).value);
        assertEquals(42, field(SUM, SUM_MINMAX).value);
        assertEquals(263, field(SUM, SUM_BOTTOM).value);
        assertEquals("454", activity.totalSum.getText().toString());
        // TWO and THREE in FREE scored 0, which sets hasFieldWithZero.
        assertTrue(Game.hasFieldWithZero);
    }
}
