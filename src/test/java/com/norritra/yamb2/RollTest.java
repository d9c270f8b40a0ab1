package com.norritra.yamb2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RollTest extends YambTestBase {
    @Test
    public void threeRollsThenResult() {
        start();
        assertEquals(DiceRoll.roll_states.ROLL_1, Game.rollButton.state);
        roll();
        assertEquals(DiceRoll.roll_states.ROLL_2, Game.rollButton.state);
        for (Dice d : Game.dices) assertTrue(d.value >= 1 && d.value <= 6);
        System.out.println("preview free one " + field(Column.column_type.FREE, Subtype.kind_enum.ONE).previewValue);
        roll();
        assertEquals(DiceRoll.roll_states.ROLL_3, Game.rollButton.state);
        roll();
        assertEquals(DiceRoll.roll_states.ROLL_RESULT, Game.rollButton.state);
    }
}
