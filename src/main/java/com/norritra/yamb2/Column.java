package com.norritra.yamb2;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * One column of the table: a vertical layout of fields in row order, the same rows in every
 * column. The header column labels the rows and the sum column holds the table's totals.
 */
public class Column {

    enum column_type {HEADER, DOWNWARD, FREE, UPWARD, ANNOUNCE, HAND, MAXIMUM, SUM, REPLY, MIDDLE, UPDOWN}

    public column_type type;
    public String name;
    public LinearLayout view;
    public ArrayList<Field> fields;
    /**
     * Fields whose type is INPUT, counted once while the column is built; sum and label rows are
     * left out.
     */
    public int inputFields = 0;

    /**
     * Rows from top to bottom; TRIPLE only with Config.USE_TRIPLE.
     */
    private static final Subtype.kind_enum[] ROWS = {
            Subtype.kind_enum.HEADER, Subtype.kind_enum.ONE, Subtype.kind_enum.TWO, Subtype.kind_enum.THREE,
            Subtype.kind_enum.FOUR, Subtype.kind_enum.FIVE, Subtype.kind_enum.SIX, Subtype.kind_enum.SUM_NUMBERS,
            Subtype.kind_enum.MAX, Subtype.kind_enum.MIN, Subtype.kind_enum.SUM_MINMAX, Subtype.kind_enum.STRAIGHT,
            Subtype.kind_enum.TRIPLE, Subtype.kind_enum.FULL, Subtype.kind_enum.POKER, Subtype.kind_enum.YAMB,
            Subtype.kind_enum.SUM_BOTTOM};

    public Column(column_type type, Table table, String name, Theme theme) {
        this.type = type;
        this.name = name;

        view = new LinearLayout(table.view.getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        // Width 0 with weight 1, so every column gets an equal share of the table's width.
        view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        table.view.addView(view);

        fields = new ArrayList<>();
        for (Subtype.kind_enum kind : ROWS) {
            // Every column reads the same flag, so all columns keep the same rows in the same
            // order: 17 fields with TRIPLE, 16 without.
            if (kind == Subtype.kind_enum.TRIPLE && !Config.USE_TRIPLE) continue;
            Field field = new Field(this, kind, theme);
            fields.add(field);
            if (field.type == Field.type_enum.INPUT) inputFields++;
        }
    }

    public void applyTheme(Theme theme) {
        for (Field field : fields) field.applyTheme(theme);
    }

    /**
     * Returns null when the kind is not a row here, e.g. TRIPLE while Config.USE_TRIPLE is off.
     */
    public Field fieldBySubtype(Subtype.kind_enum kind) {
        for (Field field : fields) {
            if (field.subtype == kind) return field;
        }
        return null;
    }

    /**
     * Sets the three sum fields from the filled fields. A section's sum takes its value once all
     * of its fields hold one; until then it stays -1 and previews what is filled so far.
     */
    public void updateSums() {
        // The header only labels rows and the sum column holds totals, so neither has scores to
        // add up.
        if (type == column_type.HEADER || type == column_type.SUM) return;

        int numbers = 0, numbersFilled = 0;
        int bottom = 0, bottomFilled = 0, bottomFields = 0;
        for (Field field : fields) {
            switch (field.subtype) {
                case ONE:
                case TWO:
                case THREE:
                case FOUR:
                case FIVE:
                case SIX:
                    // A negative value marks an empty field, so only filled fields are added and
                    // counted.
                    if (field.value >= 0) {
                        numbers += field.value;
                        numbersFilled++;
                    }
                    break;
                case STRAIGHT:
                case TRIPLE:
                case FULL:
                case POKER:
                case YAMB:
                    // Counts the bottom rows actually present, so the section needs 5 fields with
                    // TRIPLE and 4 without.
                    bottomFields++;
                    if (field.value >= 0) {
                        bottom += field.value;
                        bottomFilled++;
                    }
                    break;
                default:
                    break;
            }
        }
        // Bonus of 30 once the numbers reach 60.
        if (numbers >= 60) numbers += 30;
        // The bonus also applies to the partial preview once the filled fields alone reach 60.
        // Example: 5+10+15+20+25+30 = 105, which becomes 135.
        setSum(Subtype.kind_enum.SUM_NUMBERS, numbers, numbersFilled, 6,
                Game.A_BIGNUMBERS, Game.MSG_A_BIG_NUMBERS, Game.A_MAXNUMBERS, Game.MSG_A_MAX_NUMBERS);
        // Integer.MAX_VALUE marks are never reached, so the bottom sum never sends an achievement.
        setSum(Subtype.kind_enum.SUM_BOTTOM, bottom, bottomFilled, bottomFields, Integer.MAX_VALUE, 0, Integer.MAX_VALUE, 0);

        // (MAX - MIN) times the ones; a MAX below MIN gives 0.
        Field one = fieldBySubtype(Subtype.kind_enum.ONE);
        Field max = fieldBySubtype(Subtype.kind_enum.MAX);
        Field min = fieldBySubtype(Subtype.kind_enum.MIN);
        // Counts how many of the three fields the min-max sum depends on are filled.
        int filled = (one.value >= 0 ? 1 : 0) + (max.value >= 0 ? 1 : 0) + (min.value >= 0 ? 1 : 0);
        // For the preview, an empty MAX or MIN counts as 0 and an empty ONE as 1. Example: MAX 30,
        // MIN 5, ONE 5 gives (30 - 5) * 5 = 125.
        int minmax = (Math.max(max.value, 0) - Math.max(min.value, 0)) * (one.value >= 0 ? one.value : 1);
        // Clamped at 0 so that a MAX below MIN never takes points away.
        setSum(Subtype.kind_enum.SUM_MINMAX, Math.max(minmax, 0), filled, 3,
                Game.A_BIGMINMAX, Game.MSG_A_BIG_MINMAX, Game.A_MAXMINMAX, Game.MSG_A_MAX_MINMAX);
    }

    /**
     * A sum that becomes complete at or above a mark sends that mark's achievement.
     */
    private void setSum(Subtype.kind_enum kind, int total, int filled, int needed,
                        int bigMark, int bigMessage, int maxMark, int maxMessage) {
        Field sum = fieldBySubtype(kind);
        if (filled == needed) {
            // Only on the step from empty to complete, so recomputing a finished sum never sends
            // the same achievement twice.
            if (sum.value < 0) {
                if (total >= bigMark) MainActivity.mainHandler.sendEmptyMessage(bigMessage);
                if (total >= maxMark) MainActivity.mainHandler.sendEmptyMessage(maxMessage);
            }
            sum.setValue(total);
        } else {
            sum.setValue(-1);
            // A partly filled section previews its running total; an empty one starts from -1.
            sum.setPreviewValue(filled > 0 ? total : -1);
            // an empty section shows nothing but counts as 0 for the bot's look-ahead
            if (filled == 0) sum.previewValue = 0;
        }
    }

    /**
     * Only INPUT fields count; sum and header fields never do.
     */
    public int getEmptyFieldsCount() {
        int count = 0;
        for (Field field : fields) {
            if (field.type == Field.type_enum.INPUT && field.value < 0) count++;
        }
        return count;
    }

    public boolean hasEmptyFields() {
        return getEmptyFieldsCount() > 0;
    }

    /**
     * A scored 0 counts as filled, unlike -1, which means empty.
     */
    public boolean hasZeroFields() {
        for (Field field : fields) {
            if (field.type == Field.type_enum.INPUT && field.value == 0) return true;
        }
        return false;
    }
}
