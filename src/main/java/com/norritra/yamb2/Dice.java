package com.norritra.yamb2;

import android.graphics.Color;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.ImageView;

import java.util.Random;

/**
 * One die in the dice panel. value 0 is the blank die, 1..6 the faces; a selected (held) die is
 * left alone by the rolls.
 */
public class Dice {

    /**
     * Shared by all dice and replaceable, so a seeded Random makes every roll repeatable.
     */
    static Random random = new Random();

    /**
     * Used as an index into both glyph arrays, so it must stay within 0..6.
     */
    public int value = 0;
    public ImageView view;
    public boolean selected = false;

    /**
     * Faces 0..6 as drawables, shown until DiceRoll.generateGlyphs has drawn the themed ones.
     */
    private int[] glyphs;

    Dice(LinearLayout parent, int dice0, int dice1, int dice2, int dice3, int dice4, int dice5, int dice6) {
        glyphs = new int[]{dice0, dice1, dice2, dice3, dice4, dice5, dice6};

        view = new ImageView(parent.getContext());
        // Same weight scheme as the roll button, so the dice and the button share the panel.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.01f);
        view.setLayoutParams(lp);
        view.setPadding(4, 4, 4, 4);
        // The click sound is turned off here; the handler below plays its own sound, and only when
        // the sound setting is on.
        view.setSoundEffectsEnabled(false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dice can be held only between the rolls of a turn.
                if (Game.rollButton.state != DiceRoll.roll_states.ROLL_2 && Game.rollButton.state != DiceRoll.roll_states.ROLL_3) return;
                setSelected(!selected);
                if (MainActivity.settings_use_sound) Sound.Play(Sound.SOUND_SELECT);
            }
        });
        parent.addView(view);
        // Every die starts as the blank face 0.
        setValue(0);
    }

    public void setValue(int value) {
        this.value = value;
        // Uses the themed bitmap once it exists, and otherwise the drawable passed to the
        // constructor.
        if (DiceRoll.diceGlyphs[value] != null) view.setImageBitmap(DiceRoll.diceGlyphs[value]);
        else view.setImageResource(glyphs[value]);
    }

    public void setRandomValue() {
        // nextInt(6) gives 0..5, so the face is 1..6 and never the blank 0.
        setValue(random.nextInt(6) + 1);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        view.setBackgroundColor(selected ? Game.theme.COLOR_FIELD_HIGHLIGHTED_BACKGROUND : Color.TRANSPARENT);
    }

    /**
     * Rolls the die at once and spins its view briefly.
     */
    public void startAnimation() {
        // The value is final before the spin starts, while the view is still turning.
        setRandomValue();
        RotateAnimation spin = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(300);
        view.startAnimation(spin);
    }
}
