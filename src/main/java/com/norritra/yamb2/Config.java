package com.norritra.yamb2;

/**
 * Which columns and rows the table is built with. Downward, free and upward are always stored in
 * a save; the others are read back from it (LoadSave.gameFromBytes).
 */
public class Config {
    public static boolean USE_DOWNWARD = true;
    public static boolean USE_FREE = true;
    public static boolean USE_UPWARD = true;
    public static boolean USE_ANNOUNCE = true;
    public static boolean USE_HAND = true;
    public static boolean USE_MAXIMUM = false;
    /**
     * These flags are static and only read when columns are built, so a change takes effect with
     * the next table.
     */
    public static boolean USE_TRIPLE = false;
    public static boolean USE_RESPONSE = false;
    public static boolean USE_MIDDLE = false;
    public static boolean USE_UPDOWN = false;
}
