/*
 * Holds one drawable resource id for the theme grid; package code reads resId directly, and other
 * code reads it through getResId.
 */
package com.draronor.lock.godzipperscreenlock.lockscreen;

public class ThemeItem {

    public int getResId() {
        return resId;
    }

    int resId;


    public ThemeItem(int id) {

        resId = id;
    }


}
