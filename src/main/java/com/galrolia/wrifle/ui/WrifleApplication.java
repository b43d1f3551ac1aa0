/*
 * Application subclass that creates the analytics Tracker on first request and hands every caller
 * of getTracker that same instance.
 */
package com.galrolia.wrifle.ui;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * アプリケーションクラス
 * GAのトラッカーを保持する
 */
public class WrifleApplication extends Application {
    /** GAのトラッキングID */
    private static final String GA_TRACKING_ID = "UA-00000000-1";

    private Tracker mTracker;

    /**
     * トラッカーは初回呼び出し時に一度だけ生成する。
     * 保存処理のバックグラウンドスレッドからも呼ばれるため同期する。
     * @return
     */
    public synchronized Tracker getTracker() {
        if (mTracker == null) {
            // Built from the Application itself, so the tracker lives as long as the app process.
            mTracker = GoogleAnalytics.getInstance(this).newTracker(GA_TRACKING_ID);
        }
        return mTracker;
    }
}
