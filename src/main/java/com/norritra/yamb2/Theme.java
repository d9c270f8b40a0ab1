/*
 * Holds one colour and font-size scheme per instance, plus two typefaces shared by all instances.
 * initialize must run before customTypeface1 or customTypeface2 is read, since they stay null
 * until then.
 */
package com.norritra.yamb2;

import android.content.Context;
import android.graphics.Typeface;

public class Theme {

    public static String CUSTOM_FONT1 = "museo500.ttf";
    public static String CUSTOM_FONT2 = "Typeface.ttf";
    public static Typeface customTypeface1;
    public static Typeface customTypeface2;

    public String name = "theme1";

    public int COLOR_FONT_INPUT = 0xFF212A36;
    public int COLOR_FONT_INPUT_PREVIEW ;
    public int COLOR_FONT_HEADER = 0xFFFBF3E3;
    public int COLOR_FONT_SUM = 0xFFFBF3E3;
    public int COLOR_FONT_SUM_PREVIEW ;
    public int COLOR_FONT_TOOLBAR = 0xFFFBF3E3;
    public int COLOR_FIELD_INPUT_BACKGROUND = 0xFF7F8994;
    public int COLOR_FIELD_HEADER_BACKGROUND = 0xFF9F4351;
    public int COLOR_FIELD_SUM_BACKGROUND = 0xFF92333F;
    public int COLOR_GAME_BACKGROUND = 0xFF475666;
    public int COLOR_TABLE_BORDER = 0xFFFBF3E3;
    public int COLOR_DICE_DOT = 0xFF9F4351;
    public int COLOR_FIELD_ANNOUNCED_BACKGROUND = 0xFFFCE6B2;
    public int COLOR_FIELD_HIGHLIGHTED_BACKGROUND = 0xFF62D3BD;
    public float FONT_SIZE_HEADER = 0.48f;
    public float FONT_SIZE_INPUT = 0.48f;
    public float FONT_SIZE_SUM = 0.48f;

    public static Context c;

    /**
     * Keeps the context in the static c and loads both typefaces from the app's assets.
     */
    public static void initialize(Context context) {
        c = context;
        customTypeface1 = Typeface.createFromAsset(c.getAssets(), CUSTOM_FONT1);
        customTypeface2= Typeface.createFromAsset(c.getAssets(), CUSTOM_FONT1);
    }
    /**
     * The field initialisers run before this body, so the preview colours come from the default
     * values: 0xFF212A36 becomes 0x40212A36. Later changes to COLOR_FONT_INPUT or COLOR_FONT_SUM
     * don't update the previews.
     */
    Theme(){
        COLOR_FONT_INPUT_PREVIEW = COLOR_FONT_INPUT; //adding transparency bits to each
        COLOR_FONT_INPUT_PREVIEW = (COLOR_FONT_INPUT_PREVIEW&0x00FFFFFF)|0x40000000;	//to calculate alpha

        COLOR_FONT_SUM_PREVIEW = COLOR_FONT_SUM;
        COLOR_FONT_SUM_PREVIEW = (COLOR_FONT_SUM_PREVIEW&0x00FFFFFF)|0x40000000;
    }
}
