/*
 * Robolectric tests that play a single-player game through the main activity. They cover rolling
 * with and without sound, field previews, announced calls, warnings when only some columns are
 * left, undo, game over with save and restart, starting a new game with a theme, share, rate and
 * feedback intents, the drawer, rotation, and the image helper. The tests read and set the static
 * Game state directly (table, dices, rollButton, announcedField, totalSum), so each one depends on
 * start() for its starting position. Two local helpers support them: diceShown captures the
 * current faces, and fillAllBut sets the table up so that only chosen columns stay open.
 */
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


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.util.Arrays;

public class SingleGameTest extends YambTestBase {

    /**
     * Copies the values of the first six dice into an array that Subtype.getValue can take, so it
     * assumes Game.dices holds at least six dice.
     */
    private static int[] diceShown() {
        int[] faces = new int[6];
        for (int i = 0; i < 6; i++) faces[i] = Game.dices.get(i).value;
        return faces;
    }

    /**
     * Returns the most recent AlertDialog that Robolectric recorded, including one that has since
     * been closed, or null if no dialog has been shown.
     */
    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void rollButtonRollsThreeTimesWithSoundAndPreviewsAllowedFields() {
        start();
        // The shadow of the shared SoundPool records which raw resources were played, so sounds
        // can be checked after rolls.
        ShadowSoundPool sounds = shadowOf(Sound.sp);
        roll();
        assertEquals(DiceRoll.roll_states.ROLL_2, Game.rollButton.state);
        assertTrue(sounds.wasResourcePlayed(R.raw.roll1));
        int[] faces = diceShown();
        // Preview values are checked against Subtype.getValue with roll count 1. DOWNWARD previews
        // only its first open row, ONE, while TWO stays -1. UPWARD previews its bottom row, YAMB.
        assertEquals(Subtype.getValue(ONE, faces, 1), field(DOWNWARD, ONE).previewValue);
        assertEquals(-1, field(DOWNWARD, TWO).previewValue);
        assertEquals(Subtype.getValue(YAMB, faces, 1), field(UPWARD, YAMB).previewValue);
        assertEquals(Subtype.getValue(FULL, faces, 1), field(HAND, FULL).previewValue);
        assertEquals("a call may be announced now", Subtype.getValue(MAX, faces, 1), field(ANNOUNCE, MAX).previewValue);

        roll();
        assertEquals(DiceRoll.roll_states.ROLL_3, Game.rollButton.state);
        // After the second roll, HAND and ANNOUNCE fields stop previewing (they show -1), while
        // FREE fields are previewed with roll count 2.
        assertEquals(-1, field(HAND, FULL).previewValue);
        assertEquals(-1, field(ANNOUNCE, MAX).previewValue);
        assertEquals(Subtype.getValue(MIN, diceShown(), 2), field(FREE, MIN).previewValue);

        // Setting the dice recomputes previews. A 1 to 6 straight on the second roll previews 56,
        // and after the third roll 2, 3, 4, 5, 6, 6 previews 46.
        setDice(1, 2, 3, 4, 5, 6);
        assertEquals("second roll's straight", 56, field(FREE, STRAIGHT).previewValue);
        roll();
        assertEquals(DiceRoll.roll_states.ROLL_RESULT, Game.rollButton.state);
        setDice(2, 3, 4, 5, 6, 6);
        assertEquals(46, field(FREE, STRAIGHT).previewValue);
        // Clicking stores the preview as the value. Because the rest of FREE's bottom section is
        // empty, SUM_BOTTOM previews that 46. The click also ends the turn, so the button returns
        // to ROLL_1 and the first die shows 0.
        click(field(FREE, STRAIGHT).view);
        assertEquals(46, field(FREE, STRAIGHT).value);
        assertEquals(46, field(FREE, SUM_BOTTOM).previewValue);
        assertEquals("the next turn starts", DiceRoll.roll_states.ROLL_1, Game.rollButton.state);
        assertEquals(0, Game.dices.get(0).value);
    }

    @Test
    public void rollsAreSilentWithSoundOff() {
        // The sound preference is written before start() so that the activity sees it turned off
        // from creation.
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
        // Before the first roll a click on an ANNOUNCE field must not announce it.
        click(call.view);
        assertFalse("no call before the first roll", call.announced);
        roll();
        // After the first roll the click announces the call, and Game.announcedField points to it.
        click(call.view);
        assertTrue(call.announced);
        assertEquals(call, Game.announcedField);
        // While a call is open, clicks on other fields are refused, so FREE ONE keeps its empty
        // value of -1.
        click(field(FREE, ONE).view);
        assertEquals(-1, field(FREE, ONE).value);
        roll();
        Field other = field(ANNOUNCE, YAMB);
        // A second announcement is refused while the first call is open.
        click(other.view);
        assertFalse(other.announced);
        // The third roll scores the call by itself, using Subtype.getValue on Game.dicesValues
        // with roll count 3. It then clears the call and starts the next turn.
        roll();
        assertEquals(Subtype.getValue(POKER, Game.dicesValues, 3), call.value);
        assertFalse(call.announced);
        assertNull(Game.announcedField);
        assertEquals(DiceRoll.roll_states.ROLL_1, Game.rollButton.state);
    }

    /**
     * Sets every empty INPUT field outside the listed columns to 0 and leaves fields already
     * scored alone. With no columns listed it fills the whole table. Game.previewResult then
     * recomputes sums and previews, so the game sees only the listed columns as open.
     */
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
        // The three messages are collected as each roll happens and compared together at the end.
        String[] warnings = new String[3];
        fillAllBut(ANNOUNCE, HAND);
        // The first roll is allowed. The second shows a warning because only ANNOUNCE and HAND are
        // left, and the state stays ROLL_2.
        roll();
        roll();
        warnings[0] = shadowOf(latestDialog()).getMessage().toString();
        assertEquals(DiceRoll.roll_states.ROLL_2, Game.rollButton.state);
        // Filling HAND as well leaves only ANNOUNCE, so the next roll, which would be the second,
        // warns instead.
        fillAllBut(ANNOUNCE);
        roll();
        warnings[1] = shadowOf(latestDialog()).getMessage().toString();
        // Announcing ANNOUNCE ONE is still possible after the first roll, and once a call is open
        // the second roll goes through to ROLL_3.
        click(field(ANNOUNCE, ONE).view);
        roll();
        assertEquals("a call lets the roll go on", DiceRoll.roll_states.ROLL_3, Game.rollButton.state);

        // The game is reset between cases; the table is then refilled so that only HAND is open
        // and the roll state starts over.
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
        for (int face = 2; face <= 6; face++) {
            // values()[face] relies on kind_enum declaring HEADER, ONE, TWO and so on in that
            // order, so face 2 selects TWO. Four dice show the face. For face 3 the last die is 2
            // rather than 3 so that there are not five threes. This scores 8, 12, 16, 20 and 24.
            scoreWith(field(FREE, Subtype.kind_enum.values()[face]), face, face, face, face, 1, face == 3 ? 2 : 3);
        }
        Field one = field(FREE, ONE);
        roll();
        setDice(1, 1, 1, 1, 2, 3);
        // performClick is used instead of click so that no idle runs and the undo fade has not
        // finished yet.
        one.view.performClick();
        // 1, 1, 1, 1, 2, 3 scores 4 in ONE, so the section totals 84, which reaches 60 and gets
        // the 30 bonus: 114.
        assertEquals(4 + 8 + 12 + 16 + 20 + 24 + 30, field(FREE, SUM_NUMBERS).value);
        // Undo empties ONE and the completed sum, returns the turn to ROLL_2 with the dice as they
        // were set, and uses the undo up.
        activity.undoButton.performClick();
        idle(10);
        assertEquals(-1, one.value);
        assertEquals("the section is no longer complete", -1, field(FREE, SUM_NUMBERS).value);
        assertEquals(DiceRoll.roll_states.ROLL_2, Game.rollButton.state);
        assertEquals(1, Game.dices.get(0).value);
        assertFalse(Game.isUndoAvailable());

        click(one.view);
        assertEquals(4, one.value);
        // Waits SETTINGS_UNDO_DELAY seconds, converted to milliseconds, plus 500 ms. After that
        // undo is gone, the button is disabled and a click on it leaves the score unchanged.
        idle(Settings.SETTINGS_UNDO_DELAY * 1000 + 500);
        assertFalse("gone after the fade", Game.isUndoAvailable());
        assertFalse(activity.undoButton.isEnabled());
        activity.undoButton.performClick();
        assertEquals(4, one.value);

        roll();
        setDice(6, 6, 6, 6, 6, 6);
        field(FREE, MAX).view.performClick();
        // A roll after scoring also ends undo, and the score in MAX stays.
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
        // The neutral button saves the game to the "yamb_prefs" store, under a key with the prefix
        // checked below and the final score in brackets at the end.
        over.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(100);
        boolean saved = false;
        for (String key : activity.getSharedPreferences("yamb_prefs", 0).getAll().keySet()) {
            saved |= key.startsWith("CYSG_") && key.endsWith(" (" + Game.totalSum + ")");
        }
        assertTrue(saved);

        // After a restart the table is still full, so the game-over dialog shows again. Its
        // positive button closes it and clears gameoverDialogActive.
        restart();
        over = latestDialog();
        assertTrue(over.isShowing());
        over.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(over.isShowing());
        assertFalse(activity.gameoverDialogActive);

        restart();
        // The negative button starts a new game: the table has empty fields again and the total
        // shows "0".
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertTrue(Game.hasEmptyFields);
        assertEquals(-1, field(FREE, YAMB).value);
        assertEquals("0", activity.totalSum.getText().toString());
    }

    /**
     * Assumes that the view's background is a ColorDrawable; a background of any other type makes
     * the cast throw.
     */
    private static int background(android.view.View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void newGameFromTheDrawerStartsAnEmptyTableInTheChosenTheme() {
        start();
        assertTrue(playTurn());
        drawer(R.id.new_game);
        // The game type picker is found by the tag it is added under.
        GameTypeFragment picker = (GameTypeFragment) activity.getSupportFragmentManager().findFragmentByTag("Select Game Type");
        click(picker.getView().findViewById(R.id.theme3));
        click(picker.getView().findViewById(R.id.btnStartSingle));
        assertFalse(picker.isAdded());
        int empty = 0;
        // subList(1, 6) takes columns 1 to 5, leaving out the HEADER and SUM columns. Each of
        // these has 12 input rows out of 16, so an empty table has 5 × 12 = 60 open fields.
        for (Column column : Game.table.columns.subList(1, 6)) empty += column.getEmptyFieldsCount();
        assertEquals(60, empty);
        assertEquals("theme3", Game.theme.name);
        // "theme3" is at index 2 of Themes.themes, and its header colour must now be painted on
        // the table.
        assertEquals(Themes.themes.get(2).COLOR_FIELD_HEADER_BACKGROUND, background(field(FREE, Subtype.kind_enum.HEADER).view));

        restart();
        assertEquals("remembered", "theme3", Game.theme.name);
        drawer(R.id.new_game);
        picker = (GameTypeFragment) activity.getSupportFragmentManager().findFragmentByTag("Select Game Type");
        // After a restart the picker marks the remembered theme's button with "X".
        assertEquals("X", ((android.widget.Button) picker.getView().findViewById(R.id.theme3)).getText().toString());
    }

    @Test
    public void shareWritesTheScreenAndOffersItWithTheScore() {
        start();
        assertTrue(playTurn());
        drawer(R.id.share_game);
        // Share writes a screenshot into the cache directory, and a file length above zero shows
        // that it was written.
        File png = new File(activity.getCacheDir(), "images/game.png");
        assertTrue(png.length() > 0);
        // The chooser wraps a SEND intent whose stream is the FileProvider uri of that file and
        // whose text ends with the current total.
        Intent chooser = startedIntent(Intent.ACTION_CHOOSER);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://com.norritra.yamb2/images/game.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(": " + Game.totalSum));
    }

    @Test
    public void rateOpensTheStoreOrItsWebPageAndFeedbackWritesAMail() {
        start();
        drawer(R.id.feedback);
        // Feedback starts a SENDTO intent with a mail uri, and rate first starts a VIEW intent for
        // the store.
        assertEquals(Uri.parse("mailto:feedback@yamb-app.example"), startedIntent(Intent.ACTION_SENDTO).getData());
        drawer(R.id.rate);
        assertEquals(Uri.parse("market://details?id=com.norritra.yamb2"), startedIntent(Intent.ACTION_VIEW).getData());

        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.norritra.yamb2");
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web page uri has an activity registered. With checkActivities on, Robolectric
        // throws for a started intent that nothing resolves, so the store intent fails and rate
        // has to fall back to the web page.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        drawer(R.id.rate);
        assertEquals("no store answers", web, startedIntent(Intent.ACTION_VIEW).getData());
    }

    @Test
    public void menuButtonOpensTheDrawerAndRotationLaysTheTableOutAgain() {
        start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        click(activity.menuButton);
        // The menu button starts opening the drawer, and slideDrawer lets the drawer finish
        // opening before it is checked.
        slideDrawer();
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        int portraitWidth = activity.dicesView.getWidth();
        RuntimeEnvironment.setQualifiers("+land");
        // Landscape qualifiers are set and the change is passed to the running activity. The final
        // assertion requires the same activity instance afterwards, so the activity handles the
        // change itself instead of being recreated.
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        idle(1000);
        assertTrue(activity.dicesView.getWidth() > portraitWidth);
        // The dice panel's height is its width divided by 7.5, truncated: for example a width of
        // 750 gives 100.
        assertEquals((int) (activity.dicesView.getWidth() / 7.5f), activity.dicesView.getHeight());
        assertTrue(controller.get() == activity);
    }

    @Test
    public void imageHelpersCopyAContentImageIntoTheMediaStore() throws Exception {
        start();
        File picture = new File(activity.getCacheDir(), "images/picture.png");
        picture.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file is exposed through FileProvider under the app's authority, so the uri has
        // content scheme and an authority.
        Uri content = androidx.core.content.FileProvider.getUriForFile(activity, "com.norritra.yamb2", picture);
        // The helper copies the image behind a content uri into the MediaStore and returns the new
        // uri. A uri without an authority returns null instead.
        String copy = MainActivity.getImageUrlWithAuthority(activity, content);
        assertNotNull(copy);
        assertTrue(copy, copy.startsWith("content://media/"));
        assertNull("a uri without authority", MainActivity.getImageUrlWithAuthority(activity, Uri.parse("images/picture.png")));
    }
}
