/*
 * Robolectric tests for the screens reached from the main activity: the settings screen, the about
 * screen, the options menu and the drawer's list adapter. Each test calls the inherited start()
 * and then works the UI through inherited helpers such as drawer, roll and scoreWith. Robolectric
 * records started activities without opening them, so the settings and about tests take the
 * recorded intent and build the target activity themselves. The settings test pauses and stops the
 * main activity while SettingsActivity runs, then starts and resumes it, so the changed preference
 * is read on return.
 */
package com.norritra.yamb2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ScreensTest extends YambTestBase {

    @Test
    public void settingSwitchedOffIsInForceAfterReturning() {
        start();
        drawer(R.id.settings);
        // Takes the intent that the drawer item started; the next line checks that it targets
        // SettingsActivity before the test builds that activity from the same intent.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
        // The main activity is paused and stopped, so the later start().resume() goes through the
        // path taken when returning from another screen.
        controller.pause().stop();

        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, open).setup();
        ListView list = settings.get().getListView();
        CheckBoxPreference showScores = (CheckBoxPreference) settings.get().findPreference("show_scores");
        assertTrue(showScores.isChecked());
        // The loop finds the checkbox's row in the adapter instead of assuming a fixed position in
        // the list.
        int position = 0;
        while (list.getAdapter().getItem(position) != showScores) position++;
        // Clicking the row toggles the checkbox, which writes false under "show_scores" to the
        // default shared preferences, as the next line checks.
        list.performItemClick(list.getChildAt(position), position, 0);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("show_scores", true));
        settings.pause().stop().destroy();

        controller.start().resume();
        // Lets pending main-looper work run after the resume, before the first roll reads the
        // setting.
        idle(500);
        roll();
        // With scores hidden, every INPUT field's previewValue must stay -1 after a roll, whatever
        // the dice show.
        for (Column column : Game.table.columns) {
            for (Field field : column.fields) {
                if (field.type == Field.type_enum.INPUT) assertEquals(-1, field.previewValue);
            }
        }
        assertTrue(playTurn());
        scoreWith(field(Column.column_type.FREE, Subtype.kind_enum.YAMB), 6, 6, 6, 6, 6, 1);
        scoreWith(field(Column.column_type.FREE, Subtype.kind_enum.POKER), 6, 6, 6, 6, 2, 1);
        scoreWith(field(Column.column_type.FREE, Subtype.kind_enum.FULL), 6, 6, 6, 5, 5, 1);
        scoreWith(field(Column.column_type.FREE, Subtype.kind_enum.STRAIGHT), 1, 2, 3, 4, 5, 6);
        // 80, 64, 58 and 66 are the yamb, poker, full and straight values for these dice, the same
        // values TableRulesTest expects, so scoring and the total still work while previews are
        // hidden.
        assertEquals("the total still counts", "" + (80 + 64 + 58 + 66), activity.totalSum.getText().toString());
    }

    @Test
    public void aboutSaysWhatTheAppIsAndItsVersion() {
        start();
        drawer(R.id.about);
        Intent open = shadowOf(activity).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, open).setup().get();
        String text = ((TextView) about.findViewById(R.id.aboutText)).getText().toString();
        assertTrue(text, text.startsWith("Yamb") && text.contains("Version 1.0."));
    }

    @Test
    public void choosingAnOptionsMenuItemLeavesTheAppRunning() {
        start();
        activity.openOptionsMenu();
        // clickMenuItem returning false means the activity's handler did not consume the about
        // item, and the app must not be finishing afterwards.
        assertFalse("the toggle passes a plain item on", shadowOf(activity).clickMenuItem(R.id.about));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void drawerAdapterFillsARowWithIconAndName() {
        start();
        DataModel[] items = {new DataModel(R.drawable.user, "Player"), new DataModel(R.drawable.bot_green, "Bot")};
        DrawerItemCustomAdapter adapter = new DrawerItemCustomAdapter(activity, R.layout.list_view_item_row, items);
        // A null convertView makes the adapter inflate a new row, and position 1 selects the
        // second DataModel, the bot entry.
        View row = adapter.getView(1, null, new LinearLayout(activity));
        assertEquals("Bot", ((TextView) row.findViewById(R.id.textViewName)).getText().toString());
        // getCreatedFromResId checks that the icon was loaded from the bot_green resource, without
        // comparing drawable objects.
        assertEquals(R.drawable.bot_green, shadowOf(((ImageView) row.findViewById(R.id.imageViewIcon)).getDrawable()).getCreatedFromResId());
    }
}
