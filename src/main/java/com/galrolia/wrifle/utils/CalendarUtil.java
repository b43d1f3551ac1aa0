/*
 * Calendar helpers for the UI: a debug log of a date, the number of days in a month using the
 * Gregorian leap-year rule, and the string resource for a weekday, either returned or written into
 * a TextView in colour. Month numbering differs between methods. getDayCntForMonth takes a 0-based
 * month, while the year/month/day overloads of getWeekStrId and setWeek take a 1-based month and
 * subtract 1 before building a Calendar. Those overloads then delegate to their Calendar versions.
 */
package com.galrolia.wrifle.utils;

import android.graphics.Color;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.TextView;

import com.galrolia.wrifle.R;

import java.util.Calendar;

public class CalendarUtil {

    /**
     * ログ出力
     * @param c
     */
    public static void log(Calendar c) {
        // Formats only the date part, so the time of day does not appear in the log.
        Log.d("CalendarUtil", String.valueOf(DateFormat.format("yyyy/MM/dd", c.getTimeInMillis())));
    }


    //----------------------------------------------------------
    // MARK: - public static method - 

    /**
     * 月ごと日数を取得
     * @param year
     * @param month 0始まりの月
     * @return
     */
    public static int getDayCntForMonth(int year, int month) {
        // The month is 0-based, matching Calendar.MONTH: 0 is January and 1 is February.
        switch (month) {
        case 0:
        case 2:
        case 4:
        case 6:
        case 7:
        case 9:
        case 11:
            return 31;
        case 3:
        case 5:
        case 8:
        case 10:
            return 30;
        case 1:
        {
            int d;
            // A year is a leap year if it divides by 400, or by 4 but not by 100. For example,
            // year 400 gives 29, 100 gives 28, 8 gives 29 and 7 gives 28.
            if (year % 400 == 0) {
                d = 29;
            }
            else if (year % 4 == 0 && year % 100 != 0) {
                d = 29;
            } else {
                d = 28;
            }
            return d;
        }
        default:
            break;
        }
        // Months outside 0 to 11 are not rejected; they fall through to 31.
        return 31;
    }

    /**
     * 曜日を表す文字列IDを返す
     * @param year
     * @param month
     * @param day
     * @return
     */
    public static int getWeekStrId(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        // Starting from the current time only supplies the default zone and calendar, because
        // every date and time field is overwritten below.
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.YEAR, year);
        // The caller's month is 1-based while Calendar.MONTH is 0-based, so month 1 becomes
        // January. The default Calendar is lenient, so an out-of-range day rolls into the next
        // month instead of failing.
        cal.set(Calendar.MONTH, (month - 1));
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return getWeekStrId(cal);
    }

    /**
     * 曜日を表す文字列IDを返す
     * @param calendar
     * @return
     */
    public static int getWeekStrId(Calendar calendar) {
        // Sunday is both the starting value and the result for DAY_OF_WEEK 1.
        int weekTextId = R.string.week_sunday;
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
        case Calendar.SUNDAY:
            weekTextId = R.string.week_sunday;
            break;
        case Calendar.MONDAY:
            weekTextId = R.string.week_monday;
            break;
        case Calendar.TUESDAY:
            weekTextId = R.string.week_tuesday;
            break;
        case Calendar.WEDNESDAY:
            weekTextId = R.string.week_wednesday;
            break;
        case Calendar.THURSDAY:
            weekTextId = R.string.week_thursday;
            break;
        case Calendar.FRIDAY:
            weekTextId = R.string.week_friday;
            break;
        case Calendar.SATURDAY:
            weekTextId = R.string.week_saturday;
            break;
        }
        return weekTextId;
    }

    /**
     * 曜日セット
     * @param year
     * @param month
     * @param day
     * @param textView
     */
    public static void setWeek(int year, int month, int day, TextView textView) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.YEAR, year);
        // Same conversion from a 1-based to a 0-based month as in getWeekStrId.
        cal.set(Calendar.MONTH, (month - 1));
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        setWeek(cal, textView);
    }

    /**
     * 曜日セット
     * @param calendar
     * @param textView
     */
    public static void setWeek(Calendar calendar, TextView textView) {
        // Sunday is shown red, Saturday blue and other days black. The view colour set below
        // applies to the weekday name.
        int weekTextId = 0;
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
        case Calendar.SUNDAY:
            weekTextId = R.string.week_sunday;
            textView.setTextColor(Color.RED);
            break;
        case Calendar.MONDAY:
            weekTextId = R.string.week_monday;
            textView.setTextColor(Color.BLACK);
            break;
        case Calendar.TUESDAY:
            weekTextId = R.string.week_tuesday;
            textView.setTextColor(Color.BLACK);
            break;
        case Calendar.WEDNESDAY:
            weekTextId = R.string.week_wednesday;
            textView.setTextColor(Color.BLACK);
            break;
        case Calendar.THURSDAY:
            weekTextId = R.string.week_thursday;
            textView.setTextColor(Color.BLACK);
            break;
        case Calendar.FRIDAY:
            weekTextId = R.string.week_friday;
            textView.setTextColor(Color.BLACK);
            break;
        case Calendar.SATURDAY:
            weekTextId = R.string.week_saturday;
            textView.setTextColor(Color.BLUE);
            break;
        }
        // Wraps the weekday name in parentheses. The font tags keep the brackets black while the
        // name takes the view colour chosen above.
        textView.setText(Html.fromHtml("<font color=black>(</font>" 
                + textView.getContext().getText(weekTextId) 
                + "<font color=black>)</font>"));
    }

}
