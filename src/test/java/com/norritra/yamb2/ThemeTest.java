/*
 * Checks that a theme chosen in the preferences before start colours the table fields, the main
 * layout and dice panel backgrounds, and the dice glyph bitmaps. The test reads colours from view
 * backgrounds through a local helper and takes a pixel from the cached glyph for a die face.
 */
package com.norritra.yamb2;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode gives the bitmaps real pixel data, which getPixel needs for the dot colour
 * check.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeTest extends YambTestBase {

    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void chosenThemeColoursTableDiceDotsAndBackground() {
        // Stored index 3 selects the fourth entry of Themes.themes, whose name is "theme4". It
        // must be written before start() so the activity loads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("yamb_prefs", 0).edit().putInt("themePlayerDefault", 3).commit();
        start();
        Theme theme = Themes.themes.get(3);
        assertEquals("theme4", Game.theme.name);
        assertEquals(theme.COLOR_FIELD_HEADER_BACKGROUND, background(field(Column.column_type.DOWNWARD, Subtype.kind_enum.HEADER).view));
        assertEquals(theme.COLOR_FIELD_INPUT_BACKGROUND, background(field(Column.column_type.FREE, Subtype.kind_enum.ONE).view));
        assertEquals(theme.COLOR_FIELD_SUM_BACKGROUND, background(field(Column.column_type.FREE, Subtype.kind_enum.SUM_BOTTOM).view));
        assertEquals(theme.COLOR_GAME_BACKGROUND, background(activity.mainLayout));
        assertEquals(theme.COLOR_GAME_BACKGROUND, background(activity.dicesView));

        roll();
        Dice die = Game.dices.get(0);
        Bitmap face = ((BitmapDrawable) die.view.getDrawable()).getBitmap();
        // A die's image is the shared glyph bitmap cached for its value, not a separate copy.
        assertEquals(DiceRoll.diceGlyphs[die.value], face);
        Bitmap one = DiceRoll.diceGlyphs[1];
        // The pixel just inside the centre of the one-dot glyph lies on its dot, so it must have
        // the theme's dot colour.
        assertEquals(theme.COLOR_DICE_DOT, one.getPixel((int) (one.getWidth() * 0.49), (int) (one.getHeight() * 0.49)));
    }
}
