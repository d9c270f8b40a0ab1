package com.norritra.yamb2;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;
import com.google.android.material.navigation.NavigationView;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import static org.robolectric.Shadows.shadowOf;

public class ExploreTest extends YambTestBase {
    @Test
    public void humanAndBot() {
        start();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.new_game, 0);
        idle(500);
        GameTypeFragment f = (GameTypeFragment) activity.getSupportFragmentManager().findFragmentByTag("Select Game Type");
        View v = f.getView();
        f.tabHost.setCurrentTab(1);
        idle(100);
        ListView lv = v.findViewById(R.id.list);
        ToggleButton t = lv.getChildAt(1).findViewById(R.id.botToggle);
        click(t);
        System.out.println("bot toggle " + t.isChecked() + " first enabled " + lv.getChildAt(0).findViewById(R.id.botToggle).isEnabled());
        click(v.findViewById(R.id.btnStartHotseat));
        idle(1000);
        System.out.println("type " + Game.gameType + " players " + Game.playersCount + " bot1 " + Game.gamesData[1].isBot);
        int turns = 0;
        while (turns < 600) {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && d.isShowing()) break;
            if (Game.currentPlayer == 0 && Game.playerOnMove == 0 && !Game.botMode) {
                if (Game.rollButton.state == DiceRoll.roll_states.ROLL_NEXT) { roll(); idle(1000); continue; }
                if (!playTurn()) { System.out.println("human stuck state " + Game.rollButton.state + " empty " + Game.hasEmptyFields); idle(3000); }
                turns++;
            } else {
                idle(1000);
                turns++;
            }
        }
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("turns " + turns + " dialog " + (d == null ? null : shadowOf(d).getTitle() + " / " + shadowOf(d).getMessage()));
        System.out.println("pct " + Game.gamesData[0].finishedPercentage + " " + Game.gamesData[1].finishedPercentage + " cur " + Game.currentPlayer + " onmove " + Game.playerOnMove + " botMode " + Game.botMode + " state " + Game.rollButton.state);
    }
}
