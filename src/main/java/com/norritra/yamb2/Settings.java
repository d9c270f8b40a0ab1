/*
 * Holds app-wide options as mutable public static fields, so every part of the app shares one
 * copy, starting from these defaults.
 */
package com.norritra.yamb2;

public class Settings {
    public static Boolean SETTINGS_SHOW_PREVIEW = true;
    public static Boolean SETTINGS_AUTO_FILL_ANNOUNCE = true;
    public static Boolean SETTINGS_USE_GAME_CENTRE = true;
    public static int SETTINGS_UNDO_DELAY = 5;
    public static boolean SETTINGS_DEBUG_OPTIONS = false;
    public static boolean SETTINGS_AUTO_SWITCH_PLAYER = false;

    public static String fbAppID = "YOUR_FACEBOOK_APP_ID";
}
