/*
 * Displays a date, a weekday and a time for one timestamp, each part switched on or off by XML
 * attributes, with text sizes taken from three presets. readOption must run before setLayout,
 * because setLayout applies the stored visibility flags and size when it inflates the three text
 * views. setDate then fills in only the parts whose flags are true.
 */
package com.galrolia.wrifle.ui.diary;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.IntDef;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.utils.CalendarUtil;
import com.galrolia.wrifle.utils.Util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DateFormat;
import java.util.Calendar;

/**
 * 日時表示ビュー.
 */
public class DateFormatView extends LinearLayout {

    /**
     * Int values of the size attribute. readOption defaults to MIDDLE.
     */
    public static final int SMALL = 0;
    public static final int MIDDLE = 1;
    public static final int LARGE = 2;

    /**
     * Fixed when the view is built: the setVisibility methods change only the views, so setDate
     * still skips a part whose flag is false even after it is made visible.
     */
    private boolean mDateShown;
    private boolean mWeeklyShown;
    private boolean mTimeShown;

    /** サイズ */
    private int mSize;
    private TextView mDateView;
    private TextView mWeekView;
    private TextView mTimeView;

    /**
     * readOption is skipped, so all three flags stay false and the size is 0 (SMALL): every part
     * is hidden and setDate fills none of them.
     */
    public DateFormatView(Context context) {
        super(context);
        setLayout(context);
    }

    public DateFormatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // xmlレイアウトからのオプション値を読み込む
        readOption(context, attrs);
        setLayout(context);
    }

    public DateFormatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readOption(context, attrs);
        setLayout(context);
    }

    private void readOption(Context context, AttributeSet attrs) {
        // オプション値のロード
        TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.DateFormatView);
        // Every part is shown by default.
        mDateShown = tArray.getBoolean(R.styleable.DateFormatView_dateShown, true);
        mWeeklyShown = tArray.getBoolean(R.styleable.DateFormatView_weekShown, true);
        mTimeShown = tArray.getBoolean(R.styleable.DateFormatView_timeShown, true);
        // A size value outside the three presets reaches the default branch of setSize and leaves
        // the layout's own text sizes.
        mSize = tArray.getInt(R.styleable.DateFormatView_size, MIDDLE);
        tArray.recycle();
    }

    private void setLayout(Context context) {
        // structureレイアウト設定
        View parentView = LayoutInflater.from(context).inflate(R.layout.date_format, this);

        // モデルコンポーネントの取得
        mDateView = (TextView) parentView.findViewById(R.id.date);
        mWeekView = (TextView) parentView.findViewById(R.id.week);
        mTimeView = (TextView) parentView.findViewById(R.id.time);

        mDateView.setVisibility(mDateShown ? VISIBLE : GONE);
        mWeekView.setVisibility(mWeeklyShown ? VISIBLE : GONE);
        mTimeView.setVisibility(mTimeShown ? VISIBLE : GONE);

        // フォント設定
        Util.setTimeFont(getContext(), mDateView);
        // Only the date and time get the time font; the weekday keeps the layout's font.
        Util.setTimeFont(getContext(), mTimeView);

        setSize(mSize);
    }

    /**
     * 日時設定.<br>
     * 事前にビュー表示設定が必要.
     * @param date 時間
     */
    public void setDate(long date) {
        // 日付の表示
        if (mDateShown) {
            Context context = getContext();
            // Uses the date format from the user's locale and system settings.
            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
            String textDate = dateFormat.format(date);
            mDateView.setText(textDate);
        }

        // 曜日の表示
        if (mWeeklyShown) {
            // Builds a Calendar in the default time zone and hands it, with the weekday view, to
            // CalendarUtil.setWeek, which produces the weekday text.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(date);
            CalendarUtil.setWeek(cal, mWeekView);
        }

        // 時間の表示
        if (mTimeShown) {
            // A fixed two-digit hour and minute pattern without am/pm, so the user's 12/24-hour
            // setting is not consulted.
            CharSequence textTime = android.text.format.DateFormat.format("kk:mm", date);
            mTimeView.setText(textTime);
        }
    }

    /**
     * サイズ設定.<br>
     * @param size サイズ
     */
    public void setSize(@Size int size) {
        // Sizes are in sp, the unit setTextSize(float) uses: MIDDLE gives date 22, weekday 14 and
        // time 18; other values change nothing.
        switch (size) {
            case SMALL:
                mDateView.setTextSize(18);
                mWeekView.setTextSize(10);
                mTimeView.setTextSize(14);
                break;
            case MIDDLE:
                mDateView.setTextSize(22);
                mWeekView.setTextSize(14);
                mTimeView.setTextSize(18);
                break;
            case LARGE:
                mDateView.setTextSize(28);
                mWeekView.setTextSize(20);
                mTimeView.setTextSize(24);
                break;
            default:
                break;
        }
    }

    /**
     * 日付の可視設定.<br>
     * @param visibility VISIBLE/INVISIBLE/GONE
     */
    public void setVisibilityDate(@Visibility int visibility) {
        // Changes only the view; mDateShown and what setDate writes stay as they were.
        mDateView.setVisibility(visibility);
    }

    /**
     * 曜日の可視設定.<br>
     * @param visibility VISIBLE/INVISIBLE/GONE
     */
    public void setVisibilityWeek(@Visibility int visibility) {
        mWeekView.setVisibility(visibility);
            }

    /**
     * 時間の可視設定.<br>
     * @param visibility VISIBLE/INVISIBLE/GONE
     */
    public void setVisibilityTime(@Visibility int visibility) {
        mTimeView.setVisibility(visibility);
            }

    /**
     * サイズ.<br>
     * IntDef による代用列挙型定義を利用
     */
    @IntDef({
            // Without @Retention this annotation keeps Java's default class retention, while
            // Visibility is kept in source only.
            SMALL,
            MIDDLE,
            LARGE
    })
    public @interface Size {

    }

    /**
     * 可視選択.<br>
     * IntDef による代用列挙型定義を利用.
     */
    @IntDef({
            // Limits callers, under lint's IntDef checks, to the three View visibility constants.
            View.VISIBLE,
            View.INVISIBLE,
            View.GONE
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Visibility {
    }
}
