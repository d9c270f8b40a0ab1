/*
 * Checks the main activity's first layout: the table view holds the seven column views in
 * Game.table order from HEADER to SUM, the dice panel holds the six dice views followed by the
 * roll button, the roll state is ROLL_1, the total shows "0" and the multiplayer radio is hidden.
 */
package com.norritra.yamb2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;

public class StartTest extends YambTestBase {
    @Test
    public void mainActivityStartsWithItsTableDiceAndRollButton() {
        start();
        LinearLayout table = activity.findViewById(R.id.tableView);
        // Seven children are expected: the HEADER column, five scoring columns and the SUM column.
        assertEquals(7, table.getChildCount());
        assertEquals(Column.column_type.HEADER, Game.table.columns.get(0).type);
        assertEquals(Column.column_type.SUM, Game.table.columns.get(6).type);
        for (int i = 0; i < 7; i++) assertEquals(Game.table.columns.get(i).view, table.getChildAt(i));
        LinearLayout dice = activity.findViewById(R.id.dicesPanel);
        assertEquals(7, dice.getChildCount());
        for (int i = 0; i < 6; i++) assertEquals(Game.dices.get(i).view, dice.getChildAt(i));
        assertEquals(Game.rollButton.view, dice.getChildAt(6));
        assertEquals(DiceRoll.roll_states.ROLL_1, Game.rollButton.state);
        assertEquals("0", activity.totalSum.getText().toString());
        assertEquals(View.GONE, activity.multiRadio.getVisibility());
        assertNotNull(activity.findViewById(R.id.menuBar));
    }
}
