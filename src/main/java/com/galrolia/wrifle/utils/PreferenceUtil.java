/*
 * Reads and writes single values in named SharedPreferences files, defaulting to the
 * app_preference file. It also reads three settings from the default preferences that the settings
 * screen stores. Each value type has a short form that passes MAIN_PREFERENCE to a long form,
 * which opens the file through the application context in private mode. Writes commit
 * synchronously and do nothing for a null context, while reads, deletes and the default-preference
 * getters require a non-null context. Reads return a fixed fallback of null, -1 or false both for
 * a missing key and for a key stored with a different type.
 */
package com.galrolia.wrifle.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galrolia.wrifle.ui.setting.SettingFragment;

import java.util.Map;

public class PreferenceUtil {

    /**
     * メインで使用するPreferenceNameの固定値
     */
    private static final String MAIN_PREFERENCE = "app_preference";

    //----------------------------------------------------------
    // MARK: - public static method - 

    /**
     * Preferenceに保存
     * @param context
     * @param key
     * @param value
     */
    public static void write(Context context, String key, String value) {
        write(context, MAIN_PREFERENCE, key, value);
    }

    /**
     * Preferenceに保存
     * @param context
     * @param key
     * @param value
     */
    public static void write(Context context, String preferenceName, String key, String value) {
        if (context != null) {
            // Going through the application context reaches the same file whatever context is
            // passed.
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, value);
            // commit writes to disk synchronously, and its boolean success result is discarded.
            editor.commit();
        }
    }

    /**
     * Preferenceに保存
     * @param context
     * @param key
     * @param value
     */
    public static void write(Context context, String key, int value) {
        write(context, MAIN_PREFERENCE, key, value);
    }

    /**
     * Preferenceに保存
     * @param context
     * @param key
     * @param value
     */
    public static void write(Context context, String preferenceName, String key, int value) {
        if (context != null) {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    /**
     * Preferenceに保存
     * @param context
     * @param key
     * @param value
     */
    public static void write(Context context, String key, long value) {
        write(context, MAIN_PREFERENCE, key, value);
    }

    /**
     * Preferenceに保存
     * @param context
     * @param key
     * @param value
     */
    public static void write(Context context, String preferenceName, String key, long value) {
        if (context != null) {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    /**
     * Preferenceに保存
     * @param context
     * @param key
     * @param value
     */
    public static void write(Context context, String key, boolean value) {
        write(context, MAIN_PREFERENCE, key, value);
    }

    /**
     * Preferenceに保存
     * @param context
     * @param key
     * @param value
     */
    public static void write(Context context, String preferenceName, String key, boolean value) {
        if (context != null) {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * Preferenceから読み取り
     * @param context
     * @param key
     * @return
     */
    public static String read(Context context, String key) {
        return read(context, MAIN_PREFERENCE, key);
    }

    /**
     * Preferenceから読み取り
     * @param context
     * @param key
     * @return
     */
    public static String read(Context context, String preferenceName, String key) {
        // Yields null both when the key is absent and, through the caught ClassCastException, when
        // the stored value is not a String.
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        String result = null;
        try {
            result = pref.getString(key, null);
        } catch (ClassCastException e) {
            // 型不正の場合
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Preferenceから読み取り
     * @param context
     * @param key
     * @return
     */
    public static int readInt(Context context, String key) {
        return readInt(context, MAIN_PREFERENCE, key);
    }

    /**
     * Preferenceから読み取り
     * @param context
     * @param key
     * @return
     */
    public static int readInt(Context context, String preferenceName, String key) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // -1 also means not found, so a stored -1 cannot be told apart from a missing key.
        int num = -1;
        try {
            num = pref.getInt(key, -1);
        } catch (ClassCastException e) {
            // 型不正の場合
            e.printStackTrace();
        }
        return num;
    }

    /**
     * Preferenceから読み取り
     * @param context
     * @param key
     * @return
     */
    public static long readLong(Context context, String key) {
        return readLong(context, MAIN_PREFERENCE, key);
    }

    /**
     * Preferenceから読み取り
     * @param context
     * @param key
     * @return
     */
    public static long readLong(Context context, String preferenceName, String key) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // Same -1 fallback as readInt for missing or mistyped values.
        long num = -1;
        try {
            num = pref.getLong(key, -1);
        } catch (ClassCastException e) {
            // 型不正の場合
            e.printStackTrace();
        }
        return num;
    }

    /**
     * Preferenceから読み取り
     * @param context
     * @param key
     * @return
     */
    public static boolean readBoolean(Context context, String key) {
        return readBoolean(context, MAIN_PREFERENCE, key);
    }

    /**
     * Preferenceから読み取り
     * @param context
     * @param key
     * @return
     */
    public static boolean readBoolean(Context context, String preferenceName, String key) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // A missing or non-boolean key yields false, which looks the same as a stored false.
        boolean result = false;
        try {
            result = pref.getBoolean(key, false);
        } catch (ClassCastException e) {
            // 型不正の場合
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Preference全削除
     * @param context
     */
    public static void allDelete(Context context) {
        allDelete(context, MAIN_PREFERENCE);
    }

    /**
     * Preference全削除
     * @param context
     */
    public static void allDelete(Context context, String preferenceName) {
        // Removes every key returned by getAll from the named file only; other files and the
        // default preferences are untouched. Nothing is committed when the file is empty.
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Map<String, ?> keys = sharedPreferences.getAll();
        if (keys.size() > 0) {
            for(String key: keys.keySet()){
                editor.remove(key);
            }
            editor.commit();
        }
    }

    /**
     * Preference削除
     * @param context
     * @param key
     */
    public static void delete(Context context, String key) {
        delete(context, MAIN_PREFERENCE, key);
    }

    /**
     * Preference削除
     * @param context
     * @param key
     */
    public static void delete(Context context, String preferenceName, String key) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Scans all keys and removes the one equal to key. If key is absent nothing changes, but
        // the empty edit is still committed when the file has other entries.
        Map<String, ?> keys = sharedPreferences.getAll();
        if (keys.size() > 0) {
            for(String k: keys.keySet()){
                if (k.equals(key)) {
                    editor.remove(key);
                }
            }
            editor.commit();
        }
    }


    //----------------------------------------------------------
    // MARK: - PreferenceManager -

    /**
     * タイムラインのタイプを返す
     * @param context
     */
    public static int getTimelineType(Context context) {
        // The settings list stores its value as a string, so it is parsed here; with nothing
        // stored, the default "2" gives 2. A stored value that is not numeric makes parseInt throw
        // NumberFormatException.
        String type = PreferenceManager.getDefaultSharedPreferences(context).getString(SettingFragment.PRE_TIMELINE_TYPE, "2");
        return Integer.parseInt(type);
    }

    /**
     * 写真スライドが表示されるか返す
     * @param context
     * @return
     */
    public static boolean showPhotoSlideshow(Context context) {
        // Defaults to true, so the slideshow shows photos until the user unticks the checkbox.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SettingFragment.PRE_SLIDESHOW_PHOTO, true);
    }

    /**
     * 通知の是非
     * @param context
     */
    public static boolean showNotification(Context context) {
        // Reads a key that is not among SettingFragment's constants; with nothing stored it
        // defaults to true.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("setting_notification", true);
    }

}
