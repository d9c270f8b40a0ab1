/*
 * Builds the fixed list of four themes that the static themes field exposes. init creates each
 * Theme, so the constructor's derived preview colours apply first, and then overwrites chosen
 * fields. Fields a theme doesn't set keep the Theme initial values.
 */
package com.norritra.yamb2;

import java.util.ArrayList;

public class Themes {
    public static ArrayList<Theme> themes;

    public static void init(){

        // themes is null until the first call, and each later call swaps in a new list of new
        // objects, leaving older references on the previous ones.
        themes=new ArrayList<>();

        Theme t1=new Theme();

        t1.name="theme1";
        t1.COLOR_FONT_INPUT = 0xFF212A36;
        // Set explicitly with alpha 0x50, replacing the 0x40 the constructor derived.
        t1.COLOR_FONT_INPUT_PREVIEW =0x50212A36;
        t1.COLOR_FONT_HEADER = 0xFFFBF3E3;
        t1.COLOR_FONT_SUM = 0xFFFBF3E3;
        t1.COLOR_FONT_SUM_PREVIEW=0x40FBF3E3;
        t1.COLOR_FONT_TOOLBAR = 0xFFFBF3E3;
        t1.COLOR_FIELD_INPUT_BACKGROUND = 0xFF7F8994;
        t1.COLOR_FIELD_HEADER_BACKGROUND = 0xFF9F4351;
        t1.COLOR_FIELD_SUM_BACKGROUND = 0xFF92333F;
        t1.COLOR_GAME_BACKGROUND = 0xFF475666;
        t1.COLOR_TABLE_BORDER = 0xFFFBF3E3;
        t1.COLOR_DICE_DOT = 0xFF9F4351;
        t1.COLOR_FIELD_ANNOUNCED_BACKGROUND = 0xFFFCE6B2;
        t1.COLOR_FIELD_HIGHLIGHTED_BACKGROUND = 0xFF62D3BD;
        t1.FONT_SIZE_HEADER = 0.48f;
        t1.FONT_SIZE_INPUT = 0.52f;
        t1.FONT_SIZE_SUM = 0.52f;

        // The order of the add calls fixes the indexes: theme1 at 0 through theme4 at 3.
        themes.add(t1);

        //theme 2
        Theme t2=new Theme();

        // Theme2 to theme4 never set COLOR_TABLE_BORDER, COLOR_FIELD_ANNOUNCED_BACKGROUND or
        // COLOR_FIELD_HIGHLIGHTED_BACKGROUND, so they share theme1's values from the Theme field
        // initialisers.
        t2.name="theme2";
        t2.COLOR_FONT_INPUT = 0xFF212A36;
        // Input preview alpha is 0x60 here and in theme3 and theme4, against 0x50 in theme1; the
        // sum preview keeps 0x40 in all four.
        t2.COLOR_FONT_INPUT_PREVIEW =0x60212A36;
        t2.COLOR_FONT_HEADER = 0xFFFBF3E3;
        t2.COLOR_FONT_SUM = 0xFFFBF3E3;
        t2.COLOR_FONT_SUM_PREVIEW=0x40FBF3E3;
        t2.COLOR_FONT_TOOLBAR = 0xFFFBF3E3;
        t2.COLOR_FIELD_INPUT_BACKGROUND = 0xFF939A95;
        t2.COLOR_FIELD_HEADER_BACKGROUND = 0xFF368157;
        t2.COLOR_FIELD_SUM_BACKGROUND = 0xFF2A774C;
        t2.COLOR_GAME_BACKGROUND = 0xFF3E4F55;
        t2.COLOR_DICE_DOT = 0xFF2F704B;
        t2.FONT_SIZE_HEADER = 0.48f;
        t2.FONT_SIZE_INPUT = 0.52f;
        t2.FONT_SIZE_SUM = 0.52f;

        themes.add(t2);

        //theme 3
        Theme t3=new Theme();

        t3.name="theme3";
        t3.COLOR_FONT_INPUT = 0xFF212A36;
        t3.COLOR_FONT_INPUT_PREVIEW =0x60212A36;
        t3.COLOR_FONT_HEADER = 0xFFFBF3E3;
        t3.COLOR_FONT_SUM = 0xFFFBF3E3;
        t3.COLOR_FONT_SUM_PREVIEW=0x40FBF3E3;
        t3.COLOR_FONT_TOOLBAR = 0xFFFBF3E3;
        t3.COLOR_FIELD_INPUT_BACKGROUND = 0xFF8F99A4;
        t3.COLOR_FIELD_HEADER_BACKGROUND = 0xFF3C678E;
        t3.COLOR_FIELD_SUM_BACKGROUND = 0xFF305780;
        t3.COLOR_GAME_BACKGROUND = 0xFF475666;
        t3.COLOR_DICE_DOT = 0xFF365C7F;
        t3.FONT_SIZE_HEADER = 0.48f;
        t3.FONT_SIZE_INPUT = 0.52f;
        t3.FONT_SIZE_SUM = 0.52f;

        themes.add(t3);

        //theme 4
        Theme t4=new Theme();

        t4.name="theme4";
        t4.COLOR_FONT_INPUT = 0xFF212A36;
        t4.COLOR_FONT_INPUT_PREVIEW =0x60212A36;
        t4.COLOR_FONT_HEADER = 0xFFFBF3E3;
        t4.COLOR_FONT_SUM = 0xFFFBF3E3;
        t4.COLOR_FONT_SUM_PREVIEW=0x40FBF3E3;
        t4.COLOR_FONT_TOOLBAR = 0xFFFBF3E3;
        t4.COLOR_FIELD_INPUT_BACKGROUND = 0xFF968E85;
        t4.COLOR_FIELD_HEADER_BACKGROUND = 0xFFA46600;
        t4.COLOR_FIELD_SUM_BACKGROUND = 0xFF915E00;
        t4.COLOR_GAME_BACKGROUND = 0xFF53483C;
        t4.COLOR_DICE_DOT = 0xFFA16A0F;
        // All four themes use the same font sizes, and the input and sum sizes here differ from
        // the Theme defaults of 0.48f.
        t4.FONT_SIZE_HEADER = 0.48f;
        t4.FONT_SIZE_INPUT = 0.52f;
        t4.FONT_SIZE_SUM = 0.52f;

        themes.add(t4);
    }
}
