/*
 * Drives MainActivity's Timeline screen under Robolectric. Each test fills the database through
 * DocumentTableHelper, builds the activity, opens Timeline from the left drawer and checks the
 * list it shows. The first test uses the default grid with one card per diary. The second switches
 * the setting_timeline_type preference to "1", which gives a list with one row per day. pickDate
 * goes through the header button and the date picker, and tapping a card leads to a
 * PreviewDiaryActivity built from the intent MainActivity started. setUp makes AsyncTasks run
 * inline and empties the data before every test.
 */
package com.galrolia.wrifle.ui.diary.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.galrolia.wrifle.ui.diary.write.DiaryTestHelper.tapDialogButton;
import static com.galrolia.wrifle.ui.diary.write.DiaryTestHelper.tapDialogItem;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.bean.Document;
import com.galrolia.wrifle.database.DocumentTableHelper;
import com.galrolia.wrifle.ui.AppManager;
import com.galrolia.wrifle.ui.MainActivity;
import com.galrolia.wrifle.ui.diary.PreviewDiaryActivity;
import com.galrolia.wrifle.utils.PreferenceUtil;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
    private Context mContext;

    @Before
    public void setUp() {
        // AsyncTask は呼び出し元スレッドで実行し、結果は idle で受け取る
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Empties stored data so the counts below see only the diaries this test adds.
        AppManager.allDelete();
        mContext = RuntimeEnvironment.getApplication();
        // Marks the tutorial as already shown, the same step DiaryTestHelper.reset takes, so the
        // tests start past it.
        PreferenceUtil.write(mContext, "showTutorialDialog", 1);
    }

    static void idle() {
        // Advances the paused main looper's clock by 500 ms and runs whatever falls due, so posted
        // work, including work delayed by up to 500 ms, has run before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** noon に足すと 23:50 */
    static final int LATE = 11 * 60 + 50;

    /** daysAgo 日前の 12:00 + minutes 分 */
    static long noon(int daysAgo, int minutes) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 12);
        // Minutes above 59 rely on Calendar's lenient rollover: noon(d, LATE) is 12:00 + 710 min =
        // 23:50, and LATE + 4 gives 23:54 on the same day; 720 or more would spill into the next
        // day.
        cal.set(Calendar.MINUTE, minutes);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // The day is moved after the time is fixed, so noon(10, 0) is 12:00 ten days before today.
        cal.add(Calendar.DATE, -daysAgo);
        return cal.getTimeInMillis();
    }

    private Document addDiary(String title, long date) {
        Document doc = new Document();
        doc.title = title;
        doc.body = "body of " + title;
        doc.date = date;
        // The new row's seq is written back so callers can find the diary again; null stores no
        // image.
        doc.seq = DocumentTableHelper.doAddDocument(mContext, doc, null);
        return doc;
    }

    /** Timeline メニュー（ドロワーの index 2、0 はヘッダー）を開き、そのリストを返す */
    private AbsListView openTimeline(MainActivity main) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 2, 0);
        idle();
        // Returned as AbsListView because the same fragment shows a GridView or a ListView
        // depending on the timeline setting.
        return (AbsListView) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getView().findViewById(R.id.list);
    }

    /** ヘッダーボタン → 日付ピッカーで日付を選び OK */
    private void pickDate(MainActivity main, long date) {
        main.findViewById(R.id.main_header_btn).performClick();
        idle();
        // The picker lives in the framework fragment manager, not the support one, and is taken as
        // its first fragment.
        DatePickerDialog dpd = (DatePickerDialog) main.getFragmentManager().getFragments().get(0);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        // The month comes straight from Calendar, so it is zero-based.
        dpd.onDayOfMonthSelected(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        // Tapping OK hands the date to the screen, and idle lets the resulting scroll finish.
        dpd.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        idle();
    }

    private static String titleOf(View card) {
        return ((TextView) card.findViewById(R.id.diary_title)).getText().toString();
    }

    @Test
    public void timelineListsNewestFirstOpensPreviewAndScrollsToPickedDate() {
        // 既定（"2"）はグリッド。1 日 1 件、10日前だけ 5 件。どれも夜遅く（23:50 台）
        for (int day = 0; day < 30; day++) {
            for (int i = 0; i < (day == 10 ? 5 : 1); i++) {
                addDiary("day" + day + "-" + i, noon(day, LATE + i));
            }
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AbsListView list = openTimeline(main);
        assertTrue(list instanceof GridView);
        // There are 30 days with one diary each, except day 10 with five: 29 + 5 = 34 items.
        // Newest first puts day N at index N up to day 9. Day 10's five fill indices 10 to 14,
        // with day10-4 (23:54) first, and day11-0 lands at 15.
        assertEquals(34, list.getAdapter().getCount());
        assertEquals("day0-0", ((Document) list.getAdapter().getItem(0)).title);
        assertEquals("day1-0", ((Document) list.getAdapter().getItem(1)).title);
        assertEquals("day10-4", ((Document) list.getAdapter().getItem(10)).title);
        assertEquals("day11-0", ((Document) list.getAdapter().getItem(15)).title);
        assertEquals("day0-0", titleOf(list.getChildAt(0)));

        // 末尾までスクロールしてから10日前を選ぶと、その日の最新の日記（index 10）まで戻る
        list.setSelection(33);
        idle();
        // Confirms the list really sits past index 10, so the jump below has to scroll backwards.
        assertTrue(list.getFirstVisiblePosition() > 10);
        // Picks 12:00 of day 10 although that day's diaries are at 23:50 to 23:54, so the match is
        // by calendar day and lands on index 10, the newest diary of that day.
        pickDate(main, noon(10, 0));
        assertTrue(list.getFirstVisiblePosition() <= 10);
        assertTrue(list.getLastVisiblePosition() >= 10);

        // タップでその日記のプレビュー
        View row = list.getChildAt(10 - list.getFirstVisiblePosition());
        list.performItemClick(row, 10, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        PreviewDiaryActivity preview =
                Robolectric.buildActivity(PreviewDiaryActivity.class, next).setup().get();
        assertEquals("day10-4", titleOf(preview.findViewById(R.id.diary_content)));
    }

    @Test
    public void singleTimelineGroupsDiariesPerDayIntoRows() {
        // commit() writes synchronously, so the value is in place when MainActivity is built
        // below.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString("setting_timeline_type", "1").commit();
        // 今日 1 件、昨日 3 件、一昨日 5 件、3日前はなし、それより前は 1 日 1 件
        int[] perDay = {1, 3, 5, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        for (int day = 0; day < perDay.length; day++) {
            for (int i = 0; i < perDay[day]; i++) {
                addDiary(day + "-" + i, noon(day, LATE + i));
            }
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) openTimeline(main);
        // 14 days minus the empty day 3 gives 13 rows; after index 2 rows stop matching day
        // numbers, so row 3 holds day 4.
        assertEquals(13, list.getAdapter().getCount());

        // 1 件の日は _1、3 件の日は _3 のレイアウト（中は新しい順）、5 件の日は _over
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("0-0", titleOf(row.findViewById(R.id.diary_content_1)));
        assertNull(row.findViewById(R.id.diary_content_2));
        View threeRow = list.getAdapter().getView(1, null, list);
        assertEquals("1-2", titleOf(threeRow.findViewById(R.id.diary_content_1)));
        assertEquals("1-0", titleOf(threeRow.findViewById(R.id.diary_content_3)));
        assertNull(threeRow.findViewById(R.id.diary_content_4));
        row = list.getAdapter().getView(2, null, list);
        LinearLayout container = (LinearLayout) row.findViewById(R.id.diary_container);
        // 日付 + カード 5 枚 + 区切り 4 本
        assertEquals(10, container.getChildCount());
        assertEquals("2-4", titleOf(container.getChildAt(1)));
        // Child 0 is the date, so cards sit at the odd indices 1, 3, 5, 7 and 9 with separators
        // between them; the first card is the newest, 2-4, and the last is the oldest, 2-0.
        assertEquals("2-0", titleOf(container.getChildAt(9)));

        // 日付ピッカーで 4日前 → その日の行がリスト上端（上余白の下）に来て、ヘッダーは隠れる
        pickDate(main, noon(4, 0));
        View top = list.getChildAt(3 - list.getFirstVisiblePosition());
        // Day 4 is row 3, and its top equals the list's top padding.
        assertEquals(list.getPaddingTop(), top.getTop());
        assertEquals("4-0", titleOf(top.findViewById(R.id.diary_content_1)));
        assertEquals(0f, main.findViewById(R.id.main_header_btn).getAlpha(), 0f);

        // 昨日の行の 2 枚目をタップ → その日記のプレビュー
        threeRow.findViewById(R.id.diary_content_2).performClick();
        // This picks up the preview started by clicking threeRow's middle card, which is diary
        // 1-1. threeRow was built through getAdapter().getView before the date pick and was never
        // attached to the list.
        Intent next = shadowOf(main).getNextStartedActivity();
        PreviewDiaryActivity preview =
                Robolectric.buildActivity(PreviewDiaryActivity.class, next).setup().get();
        assertEquals("1-1", titleOf(preview.findViewById(R.id.diary_content)));

        // 今日ただ 1 件の日記を長押し → 削除: その日の行ごと消える
        list.getAdapter().getView(0, null, list).findViewById(R.id.diary_content_1).performLongClick();
        // Dialog item 1 is delete, and the positive button confirms it.
        tapDialogItem(1);
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Removing today's only diary drops its whole row, 13 to 12, and yesterday's row moves to
        // the top.
        assertEquals(12, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("1-2", titleOf(first.findViewById(R.id.diary_content_1)));
    }
}
