/*
 * Builds and keeps one cell of a score sheet: a TextView added to its column's layout. The cell's
 * kind (input, calculated or header) comes from its subtype, and its colours and margins come from
 * the column type and the theme. Clicks on cells in playable columns go to Game.processFieldTouch,
 * which gets the Field back from the view's tag. Each field holds a committed value and a preview
 * value, where -1 means empty. In DOWNWARD and UPWARD columns, setValue enables the next field in
 * the column's fixed order, and enabledOnReset gives the starting enablement. The constructor
 * needs column.view to exist already, because it adds its view there.
 */
package com.norritra.yamb2;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Field {

  /**
   * INPUT fields take dice results, CALCULATED fields hold totals and HEADER fields are labels;
   * only the constructor picks the type, from the subtype.
   */
  enum type_enum {INPUT, CALCULATED, HEADER}
  enum state_enum {EMPTY, SELECTED, LOCKED}

  public Theme                theme;
  public type_enum            type;
  public Subtype.kind_enum    subtype;
  public Column               column;
  public state_enum           state;
  /**
   * A negative value means no result; setValue shows it as blank text.
   */
  public int                  value;
  /**
   * Uses the same -1 convention as value, but is drawn in the preview font colours.
   */
  public int                  previewValue;
  public TextView             view;

  /**
   * Whether the field may be filled now; it is set by enabledOnReset, by a neighbour's setValue
   * and by setAnnounced.
   */
  public boolean              enabled = false;
  public boolean              announced = false;

  public int ID;

  public Field(Column parentColumn, Subtype.kind_enum parentSubtype, Theme parentTheme) {
    theme = parentTheme;
    subtype = parentSubtype;
    column = parentColumn;
    state = state_enum.EMPTY;
    value = -1;
    previewValue = -1;

    // The thirteen scoring subtypes listed below become INPUT; any subtype not named here, such as
    // the sum rows, falls to CALCULATED.
    switch (subtype) {
      case HEADER:
        type = type_enum.HEADER;
        break;
      case ONE:
      case TWO:
      case THREE:
      case FOUR:
      case FIVE:
      case SIX:
      case MAX:
      case MIN:
      case STRAIGHT:
      case TRIPLE:
      case FULL:
      case POKER:
      case YAMB:
        type = type_enum.INPUT;
        break;
      default:
        type = type_enum.CALCULATED;
        break;
    }

    // Needs column already assigned, because the result depends on column.type.
    enabled = enabledOnReset();

    view = new TextView(column.view.getContext());
    LinearLayout.LayoutParams layoutParams;
    // Every field gets the same small weight, so the cells of one column share its space by equal
    // weight.
    layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                 ViewGroup.LayoutParams.MATCH_PARENT,
                                                 0.01f);
    // By default each cell keeps a one-pixel gap on its right and bottom; the header row adds a
    // top gap and the header column adds a left gap.
    int left = 0;
    int top = 0;
    int right = 1;
    int bottom = 1;
    // The typefaces are static on Theme, so the first field built loads them from assets and all
    // later fields reuse them.
    if((Theme.customTypeface1 == null) && (Theme.CUSTOM_FONT1 != "")) {
      Theme.customTypeface1 = Typeface.createFromAsset(column.view.getContext().getAssets(), Theme.CUSTOM_FONT1);
    }
    if((Theme.customTypeface2 == null) && (Theme.CUSTOM_FONT2 != "")) {
      Theme.customTypeface2 = Typeface.createFromAsset(column.view.getContext().getAssets(), Theme.CUSTOM_FONT2);
    }
    view.setTypeface(Theme.customTypeface1);
    view.setSoundEffectsEnabled(false);
    // The header row shows the column's name, and the three directional columns use the second
    // typeface for it.
    if (subtype == Subtype.kind_enum.HEADER) {
      view.setBackgroundColor(theme.COLOR_FIELD_HEADER_BACKGROUND);
      view.setText(column.name);
      view.setTextColor(theme.COLOR_FONT_HEADER);
      view.setGravity(Gravity.CENTER_HORIZONTAL);
      if (column.type == Column.column_type.DOWNWARD ||
          column.type == Column.column_type.FREE     ||
          column.type == Column.column_type.UPWARD) {
        view.setTypeface(Theme.customTypeface2);

      }
      top = 1;
    }
    // This runs after the header-row branch, so the header column's top cell ends up with the
    // subtype name as its text rather than the column name.
    if (column.type == Column.column_type.HEADER) {
      view.setBackgroundColor(theme.COLOR_FIELD_HEADER_BACKGROUND);
      view.setTextColor(theme.COLOR_FONT_HEADER);
      view.setText(Subtype.getName(subtype));
      left = 1;
    } else {
      if (type == type_enum.INPUT) {
        view.setBackgroundColor(theme.COLOR_FIELD_INPUT_BACKGROUND);
        view.setTextColor(theme.COLOR_FONT_INPUT);
      }
    }
    // Applied after the branches above, so a sum row in the header column ends with sum colours in
    // place of header colours, and gets the second typeface below.
    if (type == type_enum.CALCULATED) {
      view.setBackgroundColor(theme.COLOR_FIELD_SUM_BACKGROUND);
      view.setTextColor(theme.COLOR_FONT_SUM);
    }
    if ((column.type == Column.column_type.HEADER) && (type == type_enum.CALCULATED)) {
      view.setTypeface(Theme.customTypeface2);
    }
    // In the SUM column, total cells get a top gap; every other cell takes the game background
    // with no margins, so it blends into the board.
    if (column.type == Column.column_type.SUM) {
      if (type == type_enum.CALCULATED) {
        top = 1;
      } else {
        view.setBackgroundColor(theme.COLOR_GAME_BACKGROUND);
        left = 0;
        top = 0;
        right = 0;
        bottom = 0;
      }
    }
    layoutParams.setMargins(left, top, right, bottom);
    view.setLayoutParams(layoutParams);
    view.setPadding(0, 0, 0, 0);
    // The tag lets one shared click handler recover the Field from whichever view was touched.
    view.setTag(this);

    // Cells in SUM and HEADER columns get no click listener, so touches on them do nothing.
    if ((column.type != Column.column_type.SUM) && (column.type != Column.column_type.HEADER)) {
      view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Game.processFieldTouch((Field)v.getTag());
          }
      });
    }
    // Cells appear in the column in the order the fields are constructed.
    column.view.addView(view);
  }

  /**
   * Repeats the constructor's colour precedence for the new theme but leaves text, typefaces and
   * margins as they are.
   */
  public void applyTheme(Theme newTheme) {
    theme = newTheme;
    if (subtype == Subtype.kind_enum.HEADER) {
      view.setBackgroundColor(theme.COLOR_FIELD_HEADER_BACKGROUND);
      view.setTextColor(theme.COLOR_FONT_HEADER);
    }
    if (column.type == Column.column_type.HEADER) {
      view.setBackgroundColor(theme.COLOR_FIELD_HEADER_BACKGROUND);
      view.setTextColor(theme.COLOR_FONT_HEADER);
    } else if (type == type_enum.INPUT) {
      view.setBackgroundColor(theme.COLOR_FIELD_INPUT_BACKGROUND);
      view.setTextColor(theme.COLOR_FONT_INPUT);
    }
    if (type == type_enum.CALCULATED) {
      view.setBackgroundColor(theme.COLOR_FIELD_SUM_BACKGROUND);
      view.setTextColor(theme.COLOR_FONT_SUM);
    }
    if ((column.type == Column.column_type.SUM) && (type != type_enum.CALCULATED)) {
      view.setBackgroundColor(theme.COLOR_GAME_BACKGROUND);
    }
  }

  /**
   * FREE and HAND columns start with every field enabled, DOWNWARD with only ONE, UPWARD with only
   * YAMB; any other column type starts with nothing enabled.
   */
  public boolean enabledOnReset() {
    boolean result = false;

    if      (column.type == Column.column_type.FREE) {
      result = true;
    }
    else if (column.type == Column.column_type.DOWNWARD) {
      if (subtype == Subtype.kind_enum.ONE) { //we enforce enabling between fields when setting a value
        result = true;
      }
    }
    else if (column.type == Column.column_type.UPWARD) {
      if (subtype == Subtype.kind_enum.YAMB) { //we enforce enabling between fields when setting a value
        result = true;
      }
    }
    else if (column.type == Column.column_type.HAND) {
      result = true;
    }

    return result;
  }

  /**
   * Keeps at most one announced field per column by clearing any other announced field before
   * marking this one.
   */
  public void toggleAnnounced() {
    if (announced == true) {
      setAnnounced(false);
    } else {
      for (Field field : column.fields) {
        if (field.announced == true) {
          field.setAnnounced(false);
        }
      }
      setAnnounced(true);
    }
  }

  /**
   * Announcing enables the field and colours it; clearing sets the input background and disables
   * it, whatever its enabled state was before.
   */
  public void setAnnounced(boolean value) {
    announced = value;
    if (announced == true) {
      view.setBackgroundColor(theme.COLOR_FIELD_ANNOUNCED_BACKGROUND);
      enabled = true;
    } else {
      view.setBackgroundColor(theme.COLOR_FIELD_INPUT_BACKGROUND);
      enabled = false;
    }
  }

  /**
   * Commits the value, then fades the background from the highlight colour to the input colour
   * over two seconds, and stores the animator in Game.lastAnimator.
   */
  public void setValueAnimated(int value) {
    setValue(value);
    Integer colorFrom = theme.COLOR_FIELD_HIGHLIGHTED_BACKGROUND;
    Integer colorTo = theme.COLOR_FIELD_INPUT_BACKGROUND;
    ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
    colorAnimation.setDuration(2000); // milliseconds
    colorAnimation.setInterpolator(new DecelerateInterpolator());
    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
          view.setBackgroundColor((Integer)animator.getAnimatedValue());
        }
      });
    colorAnimation.start();
    Game.lastAnimator = colorAnimation;
  }

  /**
   * A negative value only clears the text; a non-negative one shows the number and may enable the
   * next field in a directional column.
   */
  public void setValue(int value) {
    this.value = value;
    if (this.value >= 0) {
      if (type == type_enum.INPUT) {
        view.setTextColor(theme.COLOR_FONT_INPUT);
      } else if (type == type_enum.CALCULATED) {
        view.setTextColor(theme.COLOR_FONT_SUM);
      }
      view.setText(String.valueOf(value));

      if (column.type == Column.column_type.DOWNWARD) {
        // Filling a field in a downward column unlocks the next field below it. The chain runs ONE
        // to YAMB, and YAMB has no successor. TRIPLE is skipped when Config.USE_TRIPLE is off.
        switch (subtype) { // enable following fields if enablement is enforced
          case ONE:
            column.fieldBySubtype(Subtype.kind_enum.TWO).enabled = true;
            break;
          case TWO:
            column.fieldBySubtype(Subtype.kind_enum.THREE).enabled = true;
            break;
          case THREE:
            column.fieldBySubtype(Subtype.kind_enum.FOUR).enabled = true;
            break;
          case FOUR:
            column.fieldBySubtype(Subtype.kind_enum.FIVE).enabled = true;
            break;
          case FIVE:
            column.fieldBySubtype(Subtype.kind_enum.SIX).enabled = true;
            break;
          case SIX:
            column.fieldBySubtype(Subtype.kind_enum.MAX).enabled = true;
            break;
          case MAX:
            column.fieldBySubtype(Subtype.kind_enum.MIN).enabled = true;
            break;
          case MIN:
            column.fieldBySubtype(Subtype.kind_enum.STRAIGHT).enabled = true;
            break;
          case STRAIGHT:
            if (Config.USE_TRIPLE) {
              column.fieldBySubtype(Subtype.kind_enum.TRIPLE).enabled = true;
            } else {
              column.fieldBySubtype(Subtype.kind_enum.FULL).enabled = true;
            }
            break;
          case TRIPLE:
            column.fieldBySubtype(Subtype.kind_enum.FULL).enabled = true;
            break;
          case FULL:
            column.fieldBySubtype(Subtype.kind_enum.POKER).enabled = true;
            break;
          case POKER:
            column.fieldBySubtype(Subtype.kind_enum.YAMB).enabled = true;
            break;
        }
      }

      // The upward chain runs from YAMB back to ONE, and ONE has no successor. When
      // Config.USE_TRIPLE is off, FULL skips TRIPLE: writing FULL enables STRAIGHT.
      if (column.type == Column.column_type.UPWARD) {
        switch (subtype) { // enable following fields if enablement is enforced
          case TWO:
            column.fieldBySubtype(Subtype.kind_enum.ONE).enabled = true;
            break;
          case THREE:
            column.fieldBySubtype(Subtype.kind_enum.TWO).enabled = true;
            break;
          case FOUR:
            column.fieldBySubtype(Subtype.kind_enum.THREE).enabled = true;
            break;
          case FIVE:
            column.fieldBySubtype(Subtype.kind_enum.FOUR).enabled = true;
            break;
          case SIX:
            column.fieldBySubtype(Subtype.kind_enum.FIVE).enabled = true;
            break;
          case MAX:
            column.fieldBySubtype(Subtype.kind_enum.SIX).enabled = true;
            break;
          case MIN:
            column.fieldBySubtype(Subtype.kind_enum.MAX).enabled = true;
            break;
          case STRAIGHT:
            column.fieldBySubtype(Subtype.kind_enum.MIN).enabled = true;
            break;
          case TRIPLE:
            column.fieldBySubtype(Subtype.kind_enum.STRAIGHT).enabled = true;
            break;
          case FULL:
            if (Config.USE_TRIPLE) {
              column.fieldBySubtype(Subtype.kind_enum.TRIPLE).enabled = true;
            } else {
              column.fieldBySubtype(Subtype.kind_enum.STRAIGHT).enabled = true;
            }
            break;
          case POKER:
            column.fieldBySubtype(Subtype.kind_enum.FULL).enabled = true;
            break;
          case YAMB:
            column.fieldBySubtype(Subtype.kind_enum.POKER).enabled = true;
            break;
        }
      }
    } else {
      view.setText(""); // in case of no result
    }
  }

  /**
   * Changes only the displayed text and colour, never value or enablement; a negative preview
   * clears the text whatever value holds.
   */
  public void setPreviewValue(int value) {
    this.previewValue = value;
    if (this.previewValue >= 0) {
      if (type == type_enum.INPUT) {
        view.setTextColor(theme.COLOR_FONT_INPUT_PREVIEW);
      } else if (type == type_enum.CALCULATED) {
        view.setTextColor(theme.COLOR_FONT_SUM_PREVIEW);
      }
      view.setText(String.valueOf(this.previewValue));
    } else {
      view.setText(""); // in case of no result
    }
  }
}
