/*
 * Robolectric tests for app helpers that have no screen of their own: the title picker dialog,
 * notifications, calendar and analytics helpers, the storage folder and user icon, and the friend
 * and friend-tag tables. setUp runs before every test, so each test gets a fresh application
 * context after AppManager.allDelete and a showTutorialDialog preference of 1. The table test
 * chains its steps: the ids returned by the inserts are reused in every later lookup, update, tag
 * and delete.
 */
package com.galrolia.wrifle.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.bean.Document;
import com.galrolia.wrifle.bean.Friend;
import com.galrolia.wrifle.database.AppDBHelper;
import com.galrolia.wrifle.database.DocumentTableHelper;
import com.galrolia.wrifle.database.FriendTableHelper;
import com.galrolia.wrifle.database.TagCharacterTableHelper;
import com.galrolia.wrifle.ui.AppManager;
import com.galrolia.wrifle.ui.MainActivity;
import com.galrolia.wrifle.ui.diary.write.TitleAddPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Callables with no screen of their own. */
@RunWith(RobolectricTestRunner.class)
public class CallablesTest {

    /**
     * The Robolectric application context. It is reassigned in setUp before each test and used for
     * every helper call.
     */
    private Context mContext;

    @Before
    public void setUp() {
        AppManager.allDelete();
        mContext = RuntimeEnvironment.getApplication();
        PreferenceUtil.write(mContext, "showTutorialDialog", 1);
    }

    @Test
    public void titleAddPickerReturnsTypedTitle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda store the title, because a lambda may only capture
        // effectively final locals.
        String[] result = new String[1];
        TitleAddPicker picker = TitleAddPicker.create("old");
        picker.setOnAddTitleListener(title -> result[0] = title);
        picker.show(activity.getFragmentManager(), null);
        // show() only commits a fragment transaction, so the main looper is idled to create the
        // dialog before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The field starts with the title given to create(), here "old".
        EditText edit = (EditText) dialog.findViewById(R.id.title);
        assertEquals("old", edit.getText().toString());
        edit.setText("new title");
        // AlertDialog button clicks reach their listener through the dialog's handler, so the
        // looper is idled again before result[0] is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("new title", result[0]);
    }

    @Test
    public void notificationsPostedAndRemovedAtStart() {
        NotificationUtil.showNotification(mContext, "title", "message", 1);
        NotificationUtil.talkNotification(mContext, "hello", 2);
        // The ids differ (1 and 2), so both notifications stay posted; a second post with the same
        // id would replace the first and leave size at 1.
        ShadowNotificationManager manager = shadowOf((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(2, manager.size());
        Notification n = manager.getNotification(1);
        assertEquals("title", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("message", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // Notification 1's tap intent targets MainActivity, read back from the PendingIntent's
        // saved intent.
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("hello", String.valueOf(manager.getNotification(2).extras.getCharSequence(Notification.EXTRA_TEXT)));

        // AlarmReceiver.deleteNotification は起動時に呼ばれる
        Robolectric.buildActivity(MainActivity.class).setup();
        // Both ids are cleared, not just the first.
        assertEquals(0, manager.size());
    }

    @Test
    public void calendarUtil() {
        // getDayCntForMonth takes a 0-based month, unlike getWeekStrId and setWeek below: 1 is
        // February, 3 April, 11 December. The three February cases cover the leap rules: 2000
        // divides by 400 (29), 1900 by 100 but not 400 (28), 2024 by 4 (29).
        assertEquals(29, CalendarUtil.getDayCntForMonth(2000, 1));
        assertEquals(28, CalendarUtil.getDayCntForMonth(1900, 1));
        assertEquals(29, CalendarUtil.getDayCntForMonth(2024, 1));
        assertEquals(30, CalendarUtil.getDayCntForMonth(2023, 3));
        assertEquals(31, CalendarUtil.getDayCntForMonth(2023, 11));
        // 2024/1/1 は月曜、2024/1/7 は日曜(月は1始まり)
        assertEquals(R.string.week_monday, CalendarUtil.getWeekStrId(2024, 1, 1));
        TextView week = new TextView(mContext);
        CalendarUtil.setWeek(2024, 1, 7, week);
        assertEquals("(" + mContext.getString(R.string.week_sunday) + ")", week.getText().toString());
        // setWeek wraps the day name in parentheses and colours Sunday red.
        assertEquals(Color.RED, week.getCurrentTextColor());
    }

    @Test
    public void gaUtilRoundingAndNetworkType() {
        // timeRounding maps seconds to labelled ranges. 2 gives the 2 to 2.99 second range, 59
        // still falls in 40 seconds to 1 minute, 60 starts the 1 to 2 minute range, and 1200 (20
        // minutes) gives the open-ended top label.
        assertEquals("2秒 ~ 2.99秒", GAUtil.timeRounding(2));
        assertEquals("40秒 ~ 1分", GAUtil.timeRounding(59));
        assertEquals("1分 ~ 2分", GAUtil.timeRounding(60));
        assertEquals("20分以上", GAUtil.timeRounding(1200));

        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_ETHERNET};
        String[] names = {"WiFi", "3G", "その他"};
        for (int i = 0; i < types.length; i++) {
            // Each pass installs a connected network of one type. Wi-Fi gives "WiFi", mobile gives
            // "3G", and ethernet falls to the catch-all label.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    types[i], 0, true, NetworkInfo.State.CONNECTED));
            assertEquals(names[i], GAUtil.getNewtworkType(mContext));
        }
        // With no active network the result is the same catch-all label as an unlisted type.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("その他", GAUtil.getNewtworkType(mContext));
    }

    @Test
    public void fileUtilAndUserIcon() {
        File sd = FileUtil.getSDFile();
        // getSDFile both names and creates FOLDER_NAME under external storage, as isDirectory
        // asserts.
        assertEquals(new File(Environment.getExternalStorageDirectory(), FileUtil.FOLDER_NAME), sd);
        assertTrue(sd.isDirectory());

        // Saving for id 7 writes 7_icon.png under USER_IMAGE_PATH with some content. A null bitmap
        // returns false instead of writing.
        assertTrue(AppManager.saveUserIcon(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 7));
        assertTrue(new File(AppManager.USER_IMAGE_PATH, "7_icon.png").length() > 0);
        assertFalse(AppManager.saveUserIcon(null, 8));
    }

    @Test
    public void friendAndFriendLinkTables() {
        Friend alice = new Friend("Alice");
        alice.nickname = "Ali";
        alice.memo = "memo";
        alice.isFavorite = true;
        alice.registDate = 10;
        alice.lastWriteDate = 20;
        // doAddEntry returns the new row id, which every later lookup and tag call uses.
        long aliceId = FriendTableHelper.doAddEntry(mContext, alice);
        long bobId = FriendTableHelper.doAddEntry(mContext, new Friend("Bob"));

        // 暗号化して保存
        Cursor c = AppDBHelper.getDatabase(mContext).rawQuery(
                "select name, nickname, memo from friend_table where _id = ?", new String[]{String.valueOf(aliceId)});
        assertTrue(c.moveToFirst());
        assertNotEquals("Alice", c.getString(0));
        assertNotEquals("Ali", c.getString(1));
        assertNotEquals("memo", c.getString(2));
        c.close();

        // The helper turns the stored columns back into the plain values, and also keeps the flag
        // and both dates.
        Friend read = FriendTableHelper.findFriendById(mContext, aliceId);
        assertEquals("Alice", read.name);
        assertEquals("Ali", read.nickname);
        assertEquals("memo", read.memo);
        assertTrue(read.isFavorite);
        assertEquals(10, read.registDate);
        assertEquals(20, read.lastWriteDate);

        read.name = "Alicia";
        read.isFavorite = false;
        // The update targets the row by read's id, so the count below stays at 2 rather than
        // gaining a row.
        FriendTableHelper.doUpdateEntry(mContext, read);
        assertEquals("Alicia", FriendTableHelper.findNameById(mContext, aliceId));
        assertFalse(FriendTableHelper.findFriendById(mContext, aliceId).isFavorite);
        assertEquals(2, FriendTableHelper.getRecordCount(mContext));
        assertEquals(2, FriendTableHelper.readAllFriends(mContext, AppDBHelper.ODER.ASC).size());

        Document doc = new Document();
        doc.title = "with friends";
        long docId = DocumentTableHelper.doAddDocument(mContext, doc, null);
        // An empty friend list adds no tag rows and returns false.
        assertFalse(TagCharacterTableHelper.doAddTag(mContext, docId, new ArrayList<Long>()));
        assertTrue(TagCharacterTableHelper.doAddTag(mContext, docId, new ArrayList<>(Arrays.asList(aliceId, bobId))));
        assertEquals(2, TagCharacterTableHelper.findFriendsByDocument(mContext, docId).size());
        // readFriends lists friends that have a tag row: both here, and none once the two deletes
        // below remove every row.
        assertEquals(2, TagCharacterTableHelper.readFriends(mContext).size());
        assertEquals("with friends", TagCharacterTableHelper.findDocumentsByFriend(mContext, aliceId).get(0).title);
        assertEquals(1, TagCharacterTableHelper.getRecordCountByFriend(mContext, bobId));

        // doDeleteFriend returns the number of tag rows it removed for Bob (1). doDeleteDialy then
        // removes the document's remaining row, Alice's (1).
        assertEquals(1, TagCharacterTableHelper.doDeleteFriend(mContext, bobId));
        assertEquals(0, TagCharacterTableHelper.getRecordCountByFriend(mContext, bobId));
        assertEquals(1, TagCharacterTableHelper.doDeleteDialy(mContext, docId));
        assertTrue(TagCharacterTableHelper.readFriends(mContext).isEmpty());
    }
}
