/*
 * Resets Glide's singleton by calling its static tearDown through reflection, with access checks
 * turned off.
 */
package com.galrolia.wrifle;

import com.bumptech.glide.Glide;

import java.lang.reflect.Method;

/**
 * Glide は最初のテストの Application を持ち続けるので、テストごとに作り直させる
 */
public class TestGlide {

    public static void reset() throws Exception {
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }
}
