/*
 * Scores a roll of dice for each row kind of a score sheet and gives each kind a short label.
 * getValue switches on kind_enum and passes the dice array to one static helper. The helpers count
 * faces through getCountOf or a direct scan. No state is shared. The instance fields only carry a
 * name, an image and a kind.
 */
package com.norritra.yamb2;

import android.media.Image;

public class Subtype {
    public String name;
    public Image glyph;
    public kind_enum kind;

    /**
     * HEADER and the three SUM kinds have no case in getValue, so they score 0 there.
     */
    enum kind_enum{HEADER,ONE,TWO,THREE,FOUR,FIVE,SIX,MAX,MIN,STRAIGHT,TRIPLE,FULL,POKER,YAMB,SUM_NUMBERS,SUM_MINMAX,SUM_BOTTOM}

    public static String getName(kind_enum k) {
        // The SUM kinds keep this initial string because their case only breaks; HEADER is the one
        // kind that reaches default and gets an empty string.
        String result = "\u0122";
        switch (k) {
            case ONE:
                result = "1";
                break;
            case TWO:
                result = "2";
                break;
            case THREE:
                result = "3";
                break;
            case FOUR:
                result = "4";
                break;
            case FIVE:
                result = "5";
                break;
            case SIX:
                result = "6";
                break;
            case MIN:
                result = "min";
                break;
            case MAX:
                result = "max";
                break;
            case STRAIGHT:
                result = "str.";
                break;
            case TRIPLE:
                result = "x3";
                break;
            case POKER:
                result = "poker";
                break;
            case FULL:
                result = "full";
                break;
            case YAMB:
                result = "yamb";
                break;
            case SUM_NUMBERS:
            case SUM_MINMAX:
            case SUM_BOTTOM:
                break;
            default:
                result = "";
                break;
        }
        return result;
    }

    /**
     * Number rows add up the dice showing that face, capped at five of them, so six dice showing 1
     * sum to 6 but score 5.
     */
    public static int getValue(kind_enum k, int[] dice,int STRAIGHT_TYPE) {
        int result = 0;
        switch (k) {
            case ONE:
                result = getSumOf(1,dice);
                if (result > 5) result = 5;
                break;
            case TWO:
                result = getSumOf(2,dice);
                if (result > 10) result = 10;
                break;
            case THREE:
                result = getSumOf(3,dice);
                if (result > 15) result = 15;
                break;
            case FOUR:
                result = getSumOf(4,dice);
                if (result > 20) result = 20;
                break;
            case FIVE:
                result = getSumOf(5,dice);
                if (result > 25) result = 25;
                break;
            case SIX:
                result = getSumOf(6,dice);
                if (result > 30) result = 30;
                break;
            case MAX:
                result = getMax(dice);
                break;
            case MIN:
                result = getMin(dice);
                break;
            case TRIPLE:
                result = getTriple(dice);
                break;
            case POKER:
                result = getPoker(dice);
                break;
            case FULL:
                result = getFull(dice);
                break;
            case STRAIGHT:
                result = getStraight(dice,STRAIGHT_TYPE);
                break;
            case YAMB:
                result = getYamb(dice);
                break;
        }
        return result;
    }


    /*------- Control funcs -------*/

    public static int getSumOf(int number, int[] came) {
        int result = 0;
        int counter = 0;

        // Reads indexes 0 to 5 only, so the array must hold at least six values or this throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 6; i++) {
            if (came[i] == number && counter < 6) {
                result = result + number;
                counter++;
            }
        }
        return result;
    }
    /**
     * Counts how many of the first six entries equal number, from 0 to 6.
     */
    public static int getCountOf(int number, int[] came) {
        int result = 0;
        for (int i = 0; i < 6; i++) {
            if (came[i] == number && result < 6) result++;
        }
        return result;
    }

    //returns sum of all nums except smallest one
    public static int getMax(int[] came) {
        int result = 0;
        int tempSmallNum=6;
        int tempIndex=-1;

        // With <= the last copy of the smallest value is dropped, and only that one: {1,3,5,6,6,1}
        // drops index 5 and gives 21.
        for (int i=0;i<6;i++){
            if(came[i]<=tempSmallNum) {
                tempSmallNum=came[i];
                tempIndex=i;
            }
        }
        for (int i=0;i<6;i++){
            if(i!=tempIndex) result=result+came[i];
        }
        return result;
    }

    //returns sum of all nums except biggest one
    public static int getMin(int[] came) {
        int result = 0;
        int tempBigNum=1;
        int tempIndex=-1;

        for (int i=0;i<6;i++){
            // With >= the last copy of the largest value is dropped: {6,2,3,6,1,4} drops index 3
            // and gives 16.
            if(came[i]>=tempBigNum) {
                tempBigNum=came[i];
                tempIndex=i;
            }
        }
        for (int i=0;i<6;i++){
            if(i!=tempIndex) result=result+came[i];
        }
        return result;
    }

    //returns nums sum in case of combination/zero in any other case
    public static int getTriple(int[] came) {
        boolean match = false;
        int result = 0;
        int highest = 6;
        // Searching down from 6 scores the highest face seen three or more times: three 4s and
        // three 6s give 6*3+20 = 38; with no such face the result stays 0.
        while (!match && highest >= 1) {
            if (getCountOf(highest, came) >= 3) {
                match = true;
                result = highest * 3 + 20;
            }
            highest--;
        }
        return result;
    }
    public static int getPoker(int[] came) {
        boolean match = false;
        int result = 0;
        int highest = 6;
        // Needs four of a face; four 5s give 5*4+40 = 60.
        while (!match && highest >= 1) {
            if (getCountOf(highest, came) >= 4) {
                match = true;
                result = highest * 4 + 40;
            }
            highest--;
        }
        return result;
    }
    public static int getYamb(int[] came){
        boolean match = false;
        int result = 0;
        int highest = 6;
        // Six of a face also qualifies here, since the test is >= 5; five 2s give 60.
        while (!match && highest >= 1) {
            if (getCountOf(highest, came) >= 5) {
                match = true;
                result = highest * 5 + 50;
            }
            highest--;
        }
        return result;
    }
    public static int getFull(int[] came) {
        boolean match = false;
        int result = 0;
        int highest2 = 6;
        int highest3 = 6;

        // The pair loop below skips highest3, so one face can't be both the triple and the pair.
        while (!match && highest3 >= 1) {
            if (getCountOf(highest3, came) >= 3) match = true;
            else highest3--;
        }
        if (!match) return result;

        match = false;

        while (!match && highest2 >= 1) {
            if (highest2 != highest3) {
                if (getCountOf(highest2, came) >= 2) match = true;
                else highest2--;
            } else highest2--;
        }
        if (!match) return result;

        // {6,6,6,2,2,1} gives 2*2+6*3+30 = 52; {5,5,5,3,3,3} takes 5 as the triple and 3 as the
        // pair, giving 51.
        result = highest2 * 2 + highest3 * 3 + 30;
        return result;
    }

    //defines all possible combinations for straight
    public static int getStraight(int[] came, int STRAIGHT_TYPE) {
        boolean match = true;
        int result = 0;
        int numberOfMissing=0;

        // Faces 2 to 5 must all appear, and at most one of 1 and 6 may be absent: {1,2,3,4,5,5}
        // passes, {2,3,4,5,2,3} fails.
        for (int i = 1; i <= 6; i++) {
            if (getCountOf(i, came) < 1){
                if(i==1 || i==6) numberOfMissing++;
                else {
                    match = false;
                    break;
                }
            }
        }

        if (!match || numberOfMissing>1) return result;
        else {
            // A matching straight scores 0 when STRAIGHT_TYPE is 0 or any value other than 1, 2 or
            // 3.
            switch (STRAIGHT_TYPE) {
                case 0:
                    break;
                case 1:
                    result = 66;
                    break;
                case 2:
                    result = 56;
                    break;
                case 3:
                    result = 46;
                    break;
            }
        }
        return result;
    }
}
