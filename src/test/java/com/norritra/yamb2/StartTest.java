package com.norritra.yamb2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void mainActivityStartsWithTableDiceAndRollButton() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout table = activity.findViewById(R.id.tableView);
        // header, five play columns, sum column
        assertEquals(7, table.getChildCount());
        LinearLayout dice = activity.findViewById(R.id.dicesPanel);
        assertEquals(7, dice.getChildCount());
        assertNotNull(Game.rollButton);
    }
}
