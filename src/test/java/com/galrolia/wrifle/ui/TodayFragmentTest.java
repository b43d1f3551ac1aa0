/*
 * Robolectric tests of the Today list in MainActivity. Row 0 is the write-diary row and the
 * following rows are today's calendar events, read through an in-memory events table registered
 * under the calendar authority. Tests insert events around today's local midnight, and in one case
 * under a time zone west of UTC, then check which titles appear and in what order. They also check
 * the preview dialog that a tap opens and the write row's launch of WriteDiaryActivity. tearDown
 * restores the default zone captured when the class loaded.
 */
package com.galrolia.wrifle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.ui.diary.write.WriteDiaryActivity;
import com.galrolia.wrifle.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TodayFragmentTest {

    private static final Uri EVENTS = Uri.parse("content://com.android.calendar/events");
    /**
     * Captured once at class load, so tearDown can undo the TimeZone.setDefault made in the New
     * York test.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    private Application mApp;
    private MainActivity mActivity;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        AppManager.allDelete();
        // Storing the tutorial's completion flag keeps its dialog from covering the list.
        PreferenceUtil.write(mApp, "showTutorialDialog", 1);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(ZONE);
    }

    private ListView startToday() {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TodayFragment f = (TodayFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return f.getListView();
    }

    private static String rowTitle(ListView list, int row) {
        View v = list.getAdapter().getView(row, null, list);
        return ((TextView) v.findViewById(R.id.title)).getText().toString();
    }

    private static void tap(ListView list, int row) {
        ListAdapter ad = list.getAdapter();
        // The adapter's own item id is passed, so the click handler sees the same id as a real
        // tap.
        list.performItemClick(ad.getView(row, null, list), row, ad.getItemId(row));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Local time on today's date: today(0) is local midnight, and today(0) - 1 is the last
     * millisecond of yesterday.
     */
    private static long today(int hour) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /** カレンダーと同じく、終日の予定はその日付の UTC 0 時に置く */
    private static long allDay(int days) {
        // Example in New York (five or four hours behind UTC): for local date D, allDay(0) is D
        // 00:00 UTC, which is the evening of D-1 locally. A plain local-day range would therefore
        // wrongly include allDay(1) and drop allDay(0).
        Calendar local = Calendar.getInstance();
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DATE));
        utc.add(Calendar.DATE, days);
        return utc.getTimeInMillis();
    }

    private void addEvent(String title, long start, boolean allDay, String location, String description) {
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Events.TITLE, title);
        v.put(CalendarContract.Events.DESCRIPTION, description);
        v.put(CalendarContract.Events.DTSTART, start);
        // Each event lasts one hour. The color and location are filled in so the row and dialog
        // have every field they read.
        v.put(CalendarContract.Events.DTEND, start + 3600000L);
        v.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);
        v.put(CalendarContract.Events.DISPLAY_COLOR, 0xff3366cc);
        v.put(CalendarContract.Events.EVENT_LOCATION, location);
        mApp.getContentResolver().insert(EVENTS, v);
    }

    @Test
    public void today_writeRowAndEventsAllDayFirstAndPreview() {
        // The provider must be registered before startToday, because the fragment queries the
        // calendar while it is being created.
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        addEvent("Lunch", today(12), false, "Cafe", "with Ken");
        addEvent("Holiday", allDay(0), true, null, null);
        ListView list = startToday();

        // One write row plus two events; the all-day Holiday is listed before the timed Lunch.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(mApp.getString(R.string.write_document), rowTitle(list, 0));
        assertEquals("Holiday", rowTitle(list, 1));
        assertEquals("Lunch", rowTitle(list, 2));

        tap(list, 2);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals("Lunch", shadowOf(d).getTitle().toString());
        assertEquals("Cafe", ((TextView) d.findViewById(R.id.locale)).getText().toString());
        assertEquals("with Ken", ((TextView) d.findViewById(R.id.description)).getText().toString());
        // The positive button closes the first preview before the next tap opens another dialog.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        tap(list, 1);
        d = ShadowAlertDialog.getLatestAlertDialog();
        // For an all-day event the dialog's date field shows the all-day label instead of a time.
        assertEquals(mApp.getString(R.string.schedule_all_day),
                ((TextView) d.findViewById(R.id.date)).getText().toString());

        tap(list, 0);
        assertEquals(WriteDiaryActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity()
                .getComponent().getClassName());
    }

    @Test
    public void today_listsOnlyTodaysEventsByStartTime() {
        // Of the seven events, Yesterday (1 ms before midnight), Tomorrow (exactly next midnight)
        // and yesterday's all-day event fall outside today. Midnight itself is included, leaving
        // four events plus the write row.
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        addEvent("Late", today(18), false, null, null);
        addEvent("Early", today(8), false, null, null);
        addEvent("Midnight", today(0), false, null, null);
        addEvent("Yesterday", today(0) - 1, false, null, null);
        addEvent("Tomorrow", today(0) + 24 * 3600000L, false, null, null);
        addEvent("Past all day", allDay(-1), true, null, null);
        addEvent(null, today(20), false, null, null);
        ListView list = startToday();

        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Midnight", rowTitle(list, 1));
        assertEquals("Early", rowTitle(list, 2));
        assertEquals("Late", rowTitle(list, 3));
        // スクロールで使い回された行でも、題のない予定に前の題は残らない
        View recycled = list.getAdapter().getView(3, null, list);
        View untitled = list.getAdapter().getView(4, recycled, list);
        assertEquals("", ((TextView) untitled.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void today_westOfUtcListsTodaysAllDayEventsNotTomorrows() {
        // The zone is switched before any time is computed, so today() and allDay() both use New
        // York dates.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        addEvent("Holiday", allDay(0), true, null, null);
        addEvent("Tomorrow", allDay(1), true, null, null);
        addEvent("Meeting", today(10), false, null, null);
        ListView list = startToday();

        // Only today's all-day Holiday and the timed Meeting join the write row; Tomorrow, which
        // is this evening in local time, is left out.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Holiday", rowTitle(list, 1));
        assertEquals("Meeting", rowTitle(list, 2));
    }

    @Test
    public void today_withoutCalendarShowsOnlyWriteRow() {
        ListView list = startToday();
        // With no calendar provider registered, the query finds nothing and only the write row
        // remains.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(mApp.getString(R.string.write_document), rowTitle(list, 0));
    }

    /** 端末のカレンダーの代わり: events テーブルを持つメモリ上の DB */
    public static class CalendarProvider extends TableProvider {
        /**
         * The column names match the CalendarContract.Events fields written by addEvent.
         */
        public CalendarProvider() {
            super("events", "_id integer primary key, title text, description text,"
                    + " dtstart integer, dtend integer, allDay integer, displayColor integer,"
                    + " eventLocation text");
        }
    }
}
