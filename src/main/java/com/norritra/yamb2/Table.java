/*
 * Groups an owner string, a LinearLayout and a list of Column objects.
 */
package com.norritra.yamb2;

import android.widget.LinearLayout;

import java.util.ArrayList;

public class Table {
    public String Owner;
    public LinearLayout view;
    public ArrayList<Column> columns;
}
