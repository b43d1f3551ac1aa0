/*
 * Wraps one calendar event read from a Cursor with a fixed positional column order, and stays
 * Parcelable so it can be handed on. Values are read once and then only exposed through getters;
 * getDispDate turns the stored times into display text.
 */
package com.galrolia.wrifle.bean;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import com.galrolia.wrifle.R;

/**
 * カレンダーの予定
 */
public class Schedule implements Parcelable {

    private String mTitle;
    private String mDescription;
    private long mStart;
    private long mEnd;
    private boolean mAllDay;
    private int mColor;
    private String mLocation;

    /**
     * TodayFragmentの取得順: title, description, dtstart, dtend, allDay, displayColor, eventLocation
     */
    public Schedule(Cursor c) {
        // Columns are read by position, not by name, so a change in the caller's projection order
        // would silently mix up the fields.
        mTitle = c.getString(0);
        mDescription = c.getString(1);
        mStart = c.getLong(2);
        mEnd = c.getLong(3);
        // The all-day flag arrives as an integer, and only 1 counts as true.
        mAllDay = c.getInt(4) == 1;
        mColor = c.getInt(5);
        mLocation = c.getString(6);
    }

    private Schedule(Parcel in) {
        mTitle = in.readString();
        mDescription = in.readString();
        mStart = in.readLong();
        mEnd = in.readLong();
        mAllDay = in.readInt() == 1;
        mColor = in.readInt();
        mLocation = in.readString();
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getLocation() {
        return mLocation;
    }

    public int getColor() {
        return mColor;
    }

    /**
     * 終日の予定は「終日」、それ以外は開始〜終了時刻
     */
    public String getDispDate(Context context) {
        if (mAllDay) {
            return context.getString(R.string.schedule_all_day);
        }
        // Math.max keeps the range from running backwards: with start 5000 and end 3000 it becomes
        // 5000 to 5000 and shows a single time.
        return DateUtils.formatDateRange(context, mStart, Math.max(mStart, mEnd), DateUtils.FORMAT_SHOW_TIME);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeLong(mStart);
        dest.writeLong(mEnd);
        // The boolean is written as 1 or 0 to match the int read back in the Parcel constructor.
        dest.writeInt(mAllDay ? 1 : 0);
        dest.writeInt(mColor);
        dest.writeString(mLocation);
    }

    public static final Creator<Schedule> CREATOR = new Creator<Schedule>() {
        @Override
        public Schedule createFromParcel(Parcel in) {
            return new Schedule(in);
        }

        @Override
        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };
}
