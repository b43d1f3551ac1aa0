/*
 * Sends Google Analytics screen views and events through the Tracker held by WrifleApplication,
 * and formats values used in event fields. Both kinds of hit fetch the tracker from the
 * application object. The Activity and Service overloads of sendEvent cast their application and
 * pass it to one private method, which replaces null fields with empty strings or 0 before
 * building the hit. Null tracker and illegal-state failures are printed and swallowed. The cast in
 * the public sendEvent overloads happens outside any try block, so a ClassCastException there
 * reaches the caller.
 */
package com.galrolia.wrifle.utils;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galrolia.wrifle.ui.WrifleApplication;

public class GAUtil {

    //----------------------------------------------------------
    // MARK: - Screen Send -

    /**
     * GAの画面遷移データ送信
     * @param activity
     * @param screenName
     */
    public static void sendView(Activity activity, String screenName) {
        try {
            // If the application is not a WrifleApplication, the ClassCastException is caught
            // below and only printed.
            WrifleApplication application = (WrifleApplication)activity.getApplication();
            Tracker tracker = application.getTracker();
            // The screen name is set on the shared tracker before sending, so it stays set for
            // later hits from the same tracker.
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.AppViewBuilder().build());
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


    //----------------------------------------------------------
    // MARK: - Event Send -

    /**
     * GAのイベントトラッキング
     * @param activity
     * @param category
     * @param action
     * @param label
     * @param value
     */
    public static void sendEvent(Activity activity, String category, String action, String label, Long value) {
        // The cast runs here, before the private overload's try block, so an Application of
        // another type throws ClassCastException to the caller.
        sendEvent((WrifleApplication)activity.getApplication(), category, action, label, value);
    }

    /**
     * GAのイベントトラッキング
     * サービス版
     * @param service
     * @param category
     * @param action
     * @param label
     * @param value
     */
    public static void sendEvent(Service service, String category, String action, String label, Long value) {
        sendEvent((WrifleApplication)service.getApplication(), category, action, label, value);
    }

    /**
     * GAのイベントトラッキング
     * 他より呼び出し用
     * @param application
     * @param category
     * @param action
     * @param label
     * @param value
     */
    private static void sendEvent(WrifleApplication application, String category, String action, String label, Long value) {
        // Nulls become empty strings and a null value becomes 0, so each hit carries all four
        // fields. For example, sendEvent with category "x" and everything else null sends action
        // "", label "" and value 0.
        category = (category == null) ? "" : category;
        action = (action == null) ? "" : action;
        label = (label == null) ? "" : label;
        Long lvalue = value != null ? value.longValue() : 0L;

        try {
            Tracker tracker = application.getTracker();
            tracker.send(new HitBuilders.EventBuilder()
                            .setCategory(category)
                            .setAction(action)
                            .setLabel(label)
                            .setValue(lvalue)
                            .build());
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


    //----------------------------------------------------------
    // MARK: - public static method -

    /**
     * 接続タイプ取得
     * @return
     */
    public static String getNewtworkType(Context context) {
        // getActiveNetworkInfo returns null when no network is active. That case falls through to
        // the "その他" result, as do network types other than mobile and Wi-Fi.
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                // Any mobile connection is reported as "3G", whatever its actual generation.
                return "3G";
            case ConnectivityManager.TYPE_WIFI:
                return "WiFi";
            }
        }
        return "その他";
    }

    /**
     * 編集文時間をまるめる
     * @param time
     * @return
     */
    public static String timeRounding(int time) {
        // Buckets a time in seconds into a label, with each upper bound exclusive. For example, 4
        // gives "3秒 ~ 4.99秒", 60 gives "1分 ~ 2分", and 1200 or more gives "20分以上". Below 3 the
        // label names the exact second, so 2 gives "2秒 ~ 2.99秒", and negative inputs land in that
        // branch too.
        String s;
        if (time < 3) {
            s = time + "秒 ~ " + time + ".99秒";
        } else if (time < 5) {
            s = "3秒 ~ 4.99秒";
        } else if (time < 8) {
            s = "5秒 ~ 7.99秒";
        } else if (time < 12) {
            s = "8秒 ~ 11.99秒";
        } else if (time < 20) {
            s = "12秒 ~ 19.99秒";
        } else if (time < 30) {
            s = "20秒 ~ 29.99秒";
        } else if (time < 40) {
            s = "30秒 ~ 39.99秒";
        } else if (time < 60) {
            s = "40秒 ~ 1分";
        } else if (time < 120) {
            s = "1分 ~ 2分";
        } else if (time < 180) {
            s = "2分 ~ 3分";
        } else if (time < 300) {
            s = "3分 ~ 5分";
        } else if (time < 480) {
            s = "5分 ~ 8分";
        } else if (time < 720) {
            s = "8分 ~ 12分";
        } else if (time < 1200) {
            s = "12分 ~ 20分";
        } else {
            s = "20分以上";
        }
        return s;
    }
}
