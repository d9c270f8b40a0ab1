package com.norritra.yamb2;

/**
 * One drawer row: an icon (drawable id) and a name, shown by DrawerItemCustomAdapter.
 */
public class DataModel {
    /**
     * A drawable resource id, not a loaded image.
     */
    public int icon;
    public String name;

    public DataModel(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }
}
