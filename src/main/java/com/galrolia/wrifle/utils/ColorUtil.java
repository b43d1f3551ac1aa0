/*
 * Maps white to light grey so a colour stays visible on a white background; any other colour is
 * returned unchanged.
 */
package com.galrolia.wrifle.utils;

import android.graphics.Color;

public class ColorUtil {

    /**
     * 白背景で見えるような色に変換
     * @param colorCode
     * @return
     */
    public static int visibleColorOnWhite(int colorCode) {
        switch (colorCode) {
        case Color.WHITE:
            colorCode = Color.LTGRAY;
            break;
        }
        return colorCode;
    }
}
