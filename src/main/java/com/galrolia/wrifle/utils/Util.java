/*
 * Collects stateless helpers for unit conversion, screen and package queries, SDK version checks,
 * fonts and the soft keyboard; each reads what it needs from the Context or View it is given.
 */
package com.galrolia.wrifle.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class Util {

    /**
     * dp → px
     */
    public static int dp2px(Context context, float dp) {
        // The int cast truncates: at density 2.0, 10.4dp becomes 20.8 and then 20.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * sp → px
     */
    public static float sp2px(Context context, float sp) {
        // Unlike dp2px, the result stays a float and is not truncated.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * 画面の幅(px)
     */
    public static int getDispWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 画面の高さ(px)
     */
    public static int getDispHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * ステータスバーの高さ(px)。取れなければ0
     */
    public static int getStatusBarHeight(Context context) {
        // The system dimension is looked up by name; getIdentifier returns 0 when it does not
        // exist, and the method then returns 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Falls back to 0, and getVersionName to an empty string, when the package info cannot be
        // read.
        return info != null ? info.versionCode : 0;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : "";
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Queries the app's own package with flags 0; on NameNotFoundException it prints the
            // trace and returns null, which both callers turn into their defaults.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * 英数字用の細いシステムフォント
     */
    public static void setSystemEnFont(Context context, TextView view) {
        // The font is chosen by system family name through Typeface.create, in normal style.
        view.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }

    /**
     * 日付・時刻用のフォント
     */
    public static void setTimeFont(Context context, TextView view) {
        view.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
    }

    /**
     * 日記の文章用のフォント
     */
    public static void setWriteFont(Context context, TextView view) {
        view.setTypeface(Typeface.SERIF);
    }

    public static void showSoftkeybord(Context context, EditText view) {
        // Focus is requested first because the input method shows the keyboard only for a focused
        // view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not coming directly from the user.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftkeybord(Context context, EditText view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view's window token picks the window whose keyboard is hidden; flags 0 adds no
        // condition to hiding it.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
