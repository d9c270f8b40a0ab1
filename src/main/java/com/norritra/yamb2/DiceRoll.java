/*
 * Builds the roll button, an ImageView added to the dice panel, and runs the turn's roll state
 * machine on it. A click reaches the static rollDices, which gets the instance back from the
 * view's tag, checks game guards and calls setNextState. That moves ROLL_1 → ROLL_2 → ROLL_3 →
 * ROLL_RESULT → ROLL_1, and ROLL_NEXT → ROLL_1. setState then either animates or swaps the glyph
 * silently. An animated roll ends in animationEnd, which copies the dice values into Game, posts
 * five- and six-of-a-kind messages and shows the glyph for the new state. The dice face bitmaps,
 * the dialog parent and the sound counter are static and shared by every instance.
 */
package com.norritra.yamb2;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Random;

public class DiceRoll {



    /**
     * Indices follow the roll_states order: 0 ROLL_1, 1 ROLL_2, 2 ROLL_3, 3 ROLL_RESULT, 4
     * ROLL_NEXT. Both state switches rely on this mapping.
     */
    private int[] glyphs = new int[5]; //roll states (1,2,3), roll result state and all dices locked (no avail. rolls)
    /**
     * Index 0 is the blank face and index i (1..6) shows i dots. The array is static, so every
     * construction rebuilds the shared faces.
     */
    public static Bitmap[] diceGlyphs = new Bitmap[7]; // glyphs for single dices

    public ArrayList<Dice> dices;
    /**
     * Starts true and is set true again when ROLL_3 advances to ROLL_RESULT. rollDices does
     * nothing while it is true.
     */
    public Boolean locked = true; //roll is locked for any action
    private LinearLayout dicesPanel;
    public ImageView view; //imageview for button graphics (drawable scaled resource)

    public Theme theme;

    /**
     * Static and overwritten by each new instance, so dialogs always use the panel of the most
     * recently constructed roll.
     */
    public static LinearLayout parentView; // For AlertDialogs() since they cant call v.getContext()








    private MediaPlayer mp;

    /**
     * Reset at the start of each animated roll and compared against that roll's maxSounds by the
     * delayed runnables.
     */
    public static int soundsPlayed;
    enum roll_states { // state machine - next state is set on each click
        ROLL_1,
        ROLL_2,
        ROLL_3,
        ROLL_RESULT, // ROLL_3 + Locked status - for Roll State Button
        ROLL_NEXT
    }
    /**
     * Never null after construction, because the constructor sets ROLL_1. setNextState switches on
     * it directly.
     */
    public roll_states state;





    /**
     * The five glyph ids are stored in the glyphs order. dices must hold at least six entries,
     * since every loop indexes 0..5. Dot colour comes from Game.theme in generateGlyphs, not from
     * the theme argument, so Game.theme must already be set.
     */
    DiceRoll(LinearLayout parent, ArrayList<Dice> dices, int glyph_rs_1, int glyph_rs_2, int glyph_rs_3, int glyph_rs_res, int glyph_rs_nx_player, Theme theme)
    {

        this.theme = theme;

        this.glyphs[0] = glyph_rs_1;
        this.glyphs[1] = glyph_rs_2;
        this.glyphs[2] = glyph_rs_3;
        this.glyphs[3] = glyph_rs_res;
        this.glyphs[4] = glyph_rs_nx_player;

        this.dices = dices; //dices holding this roll

        parentView = parent;
        dicesPanel = parent;
        view = new ImageView(dicesPanel.getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.01f);
        view.setLayoutParams(lp);
        view.setPadding(0, 0, 0, 0);
        // The tag is how the static rollDices finds this instance from the clicked view.
        view.setTag(this);

        // Turns off the platform click sound. Roll audio comes only from the Sound calls in
        // setState.
        view.setSoundEffectsEnabled(false);



        view.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {DiceRoll.rollDices(v);}});






        dicesPanel.addView(view);


        // create dice bitmaps (base dice with dots drawn on top)
        DiceRoll.generateGlyphs(parentView.getContext());



        // A silent, non-animated call: it shows glyphs[0] and resets each die to value 0,
        // unselected.
        this.setState(roll_states.ROLL_1, true, false); // for canvas bg
    }

    public static void rollDices(View v)
    {

        // The guards below run in order. Only after all of them pass is undo cleared and the state
        // advanced.
        DiceRoll roll = (DiceRoll) v.getTag(); //pointer to roll instance if anything to roll at all
        if (!roll.locked)
        {
            // MSG_NEXT_PLAYER is posted but execution continues, so the same click also advances the
            // state below.
            if (Game.rollButton.state == roll_states.ROLL_NEXT)
            {
                MainActivity.mainHandler.sendMessage(MainActivity.mainHandler.obtainMessage(Game.MSG_NEXT_PLAYER, 1, 0));
            }


            // This return comes after the next-player message may already have been posted.
            if (!Game.hasEmptyFields){ return; }


            // The three dialog checks fire only in ROLL_2, so they block the third roll. Example:
            // with hand enabled and every non-hand field filled, a click in ROLL_2 shows the
            // warning and the state stays ROLL_2.
            if (Config.USE_HAND && !Game.hasEmptyFieldsExceptHand && Game.rollButton.state == roll_states.ROLL_2) //second chance for hand
            {
                new AlertDialog.Builder(parentView.getContext()).setMessage(parentView.getContext().getResources().getString(R.string.warning_onlyhandleft)).
                        setCancelable(true).setNegativeButton("Close", null).show();


                return; //ne daj da zacne rollat ko je handle samo "ON"
            }


            if (Config.USE_ANNOUNCE && !Game.hasEmptyFieldsExceptAnnounce && Game.rollButton.state == roll_states.ROLL_2 && Game.announcedField == null) //second chance for announce
            {
                new AlertDialog.Builder(parentView.getContext()).setMessage(parentView.getContext().getResources().getString(R.string.warning_onlyannounceleft)).
                        setCancelable(true).setNegativeButton("Close", null).show();


                return; //ne daj da zacne rollat ko je announce samo "ON"
            }

            if (Config.USE_ANNOUNCE && Config.USE_HAND && !Game.hasEmptyFieldsExceptAnnounceAndHand && Game.rollButton.state == roll_states.ROLL_2 && Game.announcedField == null) //second chance for announce or hand
            {
                new AlertDialog.Builder(parentView.getContext()).setMessage(parentView.getContext().getResources().getString(R.string.warning_onlyannounceorhandleft)).
                        setCancelable(true).setNegativeButton("Close", null).show();


                return; //ne daj da zacne rollat ko sta announce in handle samo "ON"
            }


            // Every blocked path above returns before this point, so undo is cleared only when the
            // click really advances the roll.
            Game.disableUndo(); //reset undo state
            roll.setNextState();

        }

    }

    /**
     * Draws dots as fractions of the base bitmap's size. For a 100x100 face, the centre dot sits
     * at (49,49) with radius 9. Corner dots sit at x 28 or 71 and y 27 or 71. Each call decodes
     * the resources again and replaces entries 0..6.
     */
    public static void generateGlyphs(Context context)
    {
        Bitmap diceFaceBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.dice); //base dice bitmap without dots


        int bit_width = diceFaceBitmap.getWidth();
        int bit_height = diceFaceBitmap.getHeight();

        diceGlyphs[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.dice0); //flat blank dice

        //generate 6 dice bitmaps with dots
        for(int i=1; i < 7; i++)
        {

            if (diceGlyphs[i] != null)
            {
                diceGlyphs[i] = null;
            }

            diceGlyphs[i] = Bitmap.createBitmap(bit_width, bit_height, Bitmap.Config.ARGB_8888);

            Canvas tempCanvas = new Canvas(diceGlyphs[i]);
            Paint paintCircle = new Paint(); //tukaj boji kolor pik
            paintCircle.setAntiAlias(true);

            tempCanvas.drawBitmap(diceFaceBitmap, 0,0, paintCircle); //base blank dice
            // The colour is set only after the base face is drawn, so only the dots use the theme
            // dot colour.
            paintCircle.setColor(Game.theme.COLOR_DICE_DOT);

            //center dot for 1, 3 and 5
            if (i == 1 || i == 3 || i == 5)
            {
                tempCanvas.drawCircle((int) (bit_width * 0.49), (int) (bit_height * 0.49), (int) (bit_height * 0.09), paintCircle);
            }
            //first diagonal for 2 and up
            if (i > 1){
                // The layers combine: 3 is the centre plus one diagonal, 5 is the centre plus both
                // diagonals, and 6 is both diagonals plus the middle row with no centre.
                tempCanvas.drawCircle((int) (bit_width * 0.28), (int) (bit_height * 0.27), (int) (bit_height * 0.09), paintCircle);
                tempCanvas.drawCircle((int) (bit_width * 0.71), (int) (bit_height * 0.71), (int) (bit_height * 0.09), paintCircle);
            }

            //second diagonal for 4 and up
            if (i > 3){
                tempCanvas.drawCircle((int) (bit_width * 0.71), (int) (bit_height * 0.27), (int) (bit_height * 0.09), paintCircle);
                tempCanvas.drawCircle((int) (bit_width * 0.28), (int) (bit_height * 0.71), (int) (bit_height * 0.09), paintCircle);
            }

            //middle row for 6
            if (i==6){
                tempCanvas.drawCircle((int) (bit_width * 0.28), (int) (bit_height * 0.49), (int) (bit_height * 0.09), paintCircle);
                tempCanvas.drawCircle((int) (bit_width * 0.71), (int) (bit_height * 0.49), (int) (bit_height * 0.09), paintCircle);
            }

        }

    }



    /**
     * Leaving ROLL_NEXT calls setState silently without animation, so the dice are reset. Every
     * other transition, including ROLL_RESULT → ROLL_1, animates with sound, and its glyph changes
     * in animationEnd.
     */
    public void setNextState()
    {

        roll_states previousState = state;

        switch (state)
        {
            case ROLL_1:
                this.state = roll_states.ROLL_2;
                break;

            case ROLL_2:
                this.state = roll_states.ROLL_3;
                break;

            case ROLL_3:
                this.state = roll_states.ROLL_RESULT; //vrna na ziher status za field selection
                // Of the transitions here, only this one sets locked.
                locked = true;
                break;

            case ROLL_RESULT:
                this.state = roll_states.ROLL_1;
                break;

            case ROLL_NEXT:
                this.state = roll_states.ROLL_1;
                break;
        }

        if (previousState == roll_states.ROLL_NEXT)
        {
            setState(this.state, true, false); //silent, no animation
        }
        else
        {
            setState(this.state, false, true); //use sound, animate
        }

    }


    //finalize the roll once the animation is over
    private void animationEnd()
    {

        // previewResult runs before the values are copied into Game.dicesValues below.
        Game.previewResult();

        // The six copied values feed the counts below.
        Game.dicesValues[0] = Game.dices.get(0).value;
        Game.dicesValues[1] = Game.dices.get(1).value;
        Game.dicesValues[2] = Game.dices.get(2).value;
        Game.dicesValues[3] = Game.dices.get(3).value;
        Game.dicesValues[4] = Game.dices.get(4).value;
        Game.dicesValues[5] = Game.dices.get(5).value;

        // The checks use >= 5, so six of a kind posts both messages. Example: six 1s give a count
        // of 6, which posts MSG_A_FIVE_ONES and then MSG_A_SIX_ONES.
        if (Subtype.getCountOf(1, Game.dicesValues) >= 5) { MainActivity.mainHandler.sendEmptyMessage(Game.MSG_A_FIVE_ONES); }
        if (Subtype.getCountOf(1, Game.dicesValues) == 6) { MainActivity.mainHandler.sendEmptyMessage(Game.MSG_A_SIX_ONES); }

        if (Subtype.getCountOf(2, Game.dicesValues) >= 5) { MainActivity.mainHandler.sendEmptyMessage(Game.MSG_A_FIVE_TWOS); }
        if (Subtype.getCountOf(2, Game.dicesValues) == 6) { MainActivity.mainHandler.sendEmptyMessage(Game.MSG_A_SIX_TWOS); }

        if (Subtype.getCountOf(3, Game.dicesValues) >= 5) { MainActivity.mainHandler.sendEmptyMessage(Game.MSG_A_FIVE_THREES); }
        if (Subtype.getCountOf(3, Game.dicesValues) == 6) { MainActivity.mainHandler.sendEmptyMessage(Game.MSG_A_SIX_THREES); }

        if (Subtype.getCountOf(4, Game.dicesValues) >= 5) { MainActivity.mainHandler.sendEmptyMessage(Game.MSG_A_FIVE_FOURS); }
        if (Subtype.getCountOf(4, Game.dicesValues) == 6) { MainActivity.mainHandler.sendEmptyMessage(Game.MSG_A_SIX_FOURS); }

        if (Subtype.getCountOf(5, Game.dicesValues) >= 5) { MainActivity.mainHandler.sendEmptyMessage(Game.MSG_A_FIVE_FIVES); }
        if (Subtype.getCountOf(5, Game.dicesValues) == 6) { MainActivity.mainHandler.sendEmptyMessage(Game.MSG_A_SIX_FIVES); }

        if (Subtype.getCountOf(6, Game.dicesValues) >= 5) { MainActivity.mainHandler.sendEmptyMessage(Game.MSG_A_FIVE_SIXES); }
        if (Subtype.getCountOf(6, Game.dicesValues) == 6) { MainActivity.mainHandler.sendEmptyMessage(Game.MSG_A_SIX_SIXES); }


        // The button glyph changes only here, after the roll has finished, so it shows the state
        // that setState stored.
        switch (state)
        {
            case ROLL_1:
                view.setImageResource(glyphs[0]);
                break;

            case ROLL_2:
                view.setImageResource(glyphs[1]);
                break;

            case ROLL_3:
                view.setImageResource(glyphs[2]);


                break;

            case ROLL_RESULT:
                view.setImageResource(glyphs[3]); // rs_result is needed to confirm field

                for (int i=0; i < 6; i++) { this.dices.get(i).setSelected(false); } //unselect them all


                //autofill last ANNOUNCE upon roll end
                if (Settings.SETTINGS_AUTO_FILL_ANNOUNCE && !Game.botMode && Game.rollButton.state == roll_states.ROLL_RESULT && Game.announcedField != null)
                {

                    Game.processFieldTouch(Game.announcedField);

                }

                break;

            case ROLL_NEXT:
                view.setImageResource(glyphs[4]);

                break;
        }



        if (Game.botMode)
        {

            // A 500 ms delay in normal bot mode, the same as the animation duration. Quick bot
            // mode uses no delay.
            MainActivity.mainHandler.sendEmptyMessageDelayed(Game.MSG_BOT_DICE_ROLLED, Game.quickBot ? 0 : 500);
        }


    }


    /**
     * The state is stored first, because animationEnd and the silent branch both read this.state.
     * With animate set and the quick bot on, unselected dice are randomized and animationEnd runs
     * synchronously, with no rotation or sound. Otherwise a 500 ms rotation calls animationEnd
     * when it ends.
     */
    public void setState(final roll_states state, final boolean silent, final boolean animate)
    {
        this.state = state; // prepare initial or set zero state




        if (animate)
        {



                // A full counter-clockwise turn, pivoting on the view's centre.
                RotateAnimation anim = new RotateAnimation(0f, -360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);


                if (Game.botMode && Game.quickBot) //rise ekspres roll
                {

                    anim.setDuration(0); //cut animation short
                    anim.setRepeatCount(0);

                    for (int i = 0; i < 6; i++)
                    {
                        if (!this.dices.get(i).selected) { this.dices.get(i).setRandomValue(); }

                    }
                }
                else
                {
                    anim.setDuration(500);
                }

                anim.setInterpolator(new DecelerateInterpolator());

                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animationEnd();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        // Rerolls the unselected dice each time the rotation repeats.
                        for (int i = 0; i < 6; i++) {
                            if (!dices.get(i).selected) {
                                dices.get(i).setRandomValue();
                            }
                        }
                    }
                });

                if (Game.botMode && Game.quickBot) { animationEnd(); } //SPEEDROLL for BOT
                else { view.startAnimation(anim); }



                // Counts the unselected dice, the ones that will roll.
                int rollingCount = 0;
                // Only unselected dice roll, and this count sets the sound cap.
                for (int i=0; i < 6; i++) { if (!dices.get(i).selected) { rollingCount++; } }

                //rise ekspres roll
                if (!Game.botMode || !Game.quickBot)
                {

                    // The cap is half the rolling dice, rounded up: 5 rolling gives 3 sounds, 1
                    // gives 1, and 0 gives 0.
                    final int maxSounds = (rollingCount+1)/2;

                    soundsPlayed = 0;

                    for (int i = 0; i < 6; i++)
                    {
                        if (!dices.get(i).selected)
                        {
                            // A delay from 0 to 99 ms staggers each die's animation and sound, so
                            // they do not start together.
                            int rand = new Random().nextInt(100);

                            final Dice dice = this.dices.get(i);


                            // Handler() binds to the calling thread's Looper, so this must run on
                            // a thread that has one, such as the UI thread.
                            new Handler().postDelayed(new Runnable(){
                                @Override
                                public void run()
                                {
                                    dice.startAnimation();
                                    if (!silent && MainActivity.settings_use_sound && !(Game.botMode & Game.quickBot) && soundsPlayed < maxSounds)
                                    {

                                        Sound.PlayRandomRoll(); soundsPlayed++;

                                    }
                                }
                            }, rand);

                        }
                    }
                } //skip sounds and animation if bot runs on speedroll




        }
        else
        {

            //silent state change without animation
            switch (this.state)
            {
                case ROLL_1:
                    view.setImageResource(glyphs[0]);
                    break;

                case ROLL_2:
                    view.setImageResource(glyphs[1]);
                    break;

                case ROLL_3:
                    view.setImageResource(glyphs[2]);
                    break;

                case ROLL_RESULT:
                    view.setImageResource(glyphs[3]);
                    break;

                case ROLL_NEXT:
                    view.setImageResource(glyphs[4]);
                    break;
            }

            // ROLL_1 and ROLL_NEXT clear every die to value 0 and deselect it. The other states
            // reroll only the unselected dice, without animation.
            if (this.state == roll_states.ROLL_1 || this.state == roll_states.ROLL_NEXT) //resetiraj dices select clearure
            {
                for (int i = 0; i < 6; i++)
                {
                    this.dices.get(i).setValue(0);
                    this.dices.get(i).setSelected(false);
                }

            }
            else //reroll unselected dices
            {



                // One roll sound is played for the whole reroll, not one per die.
                if (!silent && !Game.quickBot && MainActivity.settings_use_sound) { Sound.Play(Sound.SOUND_ROLL); }

                for (int i = 0; i < 6; i++)
                {
                    if (!this.dices.get(i).selected) { this.dices.get(i).setRandomValue(); }
                }
            }

        }

    }


}
