/*
 * Defines nine menu item ids, numbered consecutively from Menu.FIRST so each one is distinct.
 */
package com.dorvodor.cameraruler;

import android.view.Menu;

public class MenuUtils {  
    /**
     * Adding an item means taking the next offset, Menu.FIRST+9, to keep the ids unique.
     */
    public static final int MENU_SETTINGS = Menu.FIRST;
    public static final int MENU_ABOUT = Menu.FIRST+1;
    public static final int MENU_CALIBRATE = Menu.FIRST+2;
    public static final int MENU_CAMERA = Menu.FIRST+3;
    public static final int MENU_HELP = Menu.FIRST+4;
    public static final int MENU_DISTANCE = Menu.FIRST+5;
    public static final int MENU_HEIGHT = Menu.FIRST+6;
    public static final int MENU_SAVE = Menu.FIRST+7;
    public static final int MENU_SHARE = Menu.FIRST+8;
}
