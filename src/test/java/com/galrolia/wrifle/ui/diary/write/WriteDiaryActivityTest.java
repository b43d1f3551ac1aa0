/*
 * Drives the diary editor under Robolectric through each drawer action it offers (Finish, back
 * key, Colors, Image, Date, Trash) and checks the outcome in the document table, not only on
 * screen. Each test opens an editor, enters text through the shared helper statics, and then
 * asserts on toasts, on whether the editor is finishing, and on the Document that saved() reads
 * back. Row counts and list sizes are polled with waitFor, so no test assumes a save has finished
 * when Finish returns. The helper's reset runs before each test and clearReviewFlag runs after it.
 */
package com.galrolia.wrifle.ui.diary.write;

import static com.galrolia.wrifle.ui.diary.write.DiaryTestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.bean.ColorTag;
import com.galrolia.wrifle.bean.Document;
import com.galrolia.wrifle.database.AppDBHelper;
import com.galrolia.wrifle.database.DocumentTableHelper;
import com.galrolia.wrifle.ui.AppManager;
import com.galrolia.wrifle.ui.MainActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WriteDiaryActivityTest {

    @Before
    public void setUp() {
        reset();
    }

    @After
    public void tearDown() throws Exception {
        clearReviewFlag();
    }

    /**
     * Builds the editor with no intent extras and runs it to the resumed state, so the tests treat
     * it as a diary that has not been saved yet.
     */
    private static WriteDiaryActivity newEditor() {
        return Robolectric.buildActivity(WriteDiaryActivity.class).setup().get();
    }

    /**
     * Reads the first document in ascending order; with an empty table get(0) fails, which is why
     * callers first wait for count() to reach one.
     */
    private static Document saved() {
        return DocumentTableHelper.readAllDocuments(context(), AppDBHelper.ODER.ASC).get(0);
    }

    /** 仕事6: Today のヘッダーボタン → 書いて Finish → 保存、暗号化、更新の通知、もう一度開いた一覧に出る */
    @Test
    public void writeDiaryFromTodayHeader() throws Exception {
        // Starts from the real main screen, so the editor is opened by the header button and not
        // launched directly.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 一度 Timeline（空）を開いて Today に戻ってから書く
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 2, 0);
        idle();
        drawer.performItemClick(null, 1, 0);
        idle();
        main.findViewById(R.id.main_header_btn).performClick();
        WriteDiaryActivity editor = openEditor(main);
        type(editor, R.id.diary_title, "Sunny day");
        type(editor, R.id.diary_text, "Went to the sea.");
        tapDrawer(editor, FINISH);
        // The toast and isFinishing are checked at once, but the row is only awaited, because it
        // can appear after Finish returns.
        assertEquals(editor.getString(R.string.write_diary_save_finish), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        waitFor(() -> count() == 1);
        Document document = saved();
        assertEquals("Sunny day", document.title);
        assertEquals("Went to the sea.", document.body);
        // No image was picked in this flow, so imageName must stay null.
        assertNull(document.imageName);

        // DB の行は暗号化されている
        Cursor c = AppDBHelper.getDatabase(context()).query("document_table",
                new String[] {"title", "body"}, null, null, null, null, null);
        // Queries SQLite directly rather than through DocumentTableHelper, so the stored columns
        // must not hold the plain words that saved() returned.
        assertTrue(c.moveToFirst());
        assertFalse(c.getString(0).contains("Sunny"));
        assertFalse(c.getString(1).contains("sea"));
        c.close();

        // Waits for the refresh broadcast; its action is matched as a literal string, so a renamed
        // action in the app makes this wait time out.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "RECEIVER_ACTION_REFRESH_DOCUMENT".equals(i.getAction())));

        // Opening Timeline again must show a list whose adapter holds exactly the one saved diary.
        drawer.performItemClick(null, 2, 0);
        idle();
        AbsListView list = (AbsListView) main.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame).getView().findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }

    /** 本文が空なら Finish は断り、何も保存しない */
    @Test
    public void emptyBodyIsRefused() throws Exception {
        WriteDiaryActivity editor = newEditor();
        type(editor, R.id.diary_title, "only a title");
        tapDrawer(editor, FINISH);
        // Title text alone does not count as content. The body decides, so the editor stays open
        // and no row is written.
        assertEquals(editor.getString(R.string.error_nothing_body_save_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertEquals(0, count());
    }

    /** 戻るは1回目で確認のトースト、2回目で保存して閉じる */
    @Test
    public void backTwiceSavesAndCloses() throws Exception {
        WriteDiaryActivity editor = newEditor();
        type(editor, R.id.diary_text, "body");
        // Only ACTION_UP events are sent. The first back press only warns with a toast, and
        // nothing is saved yet.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(editor.getString(R.string.write_diary_finish_check), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertEquals(0, count());
        // The second back press saves and closes; the row still arrives later, so it is polled.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(editor.isFinishing());
        waitFor(() -> count() == 1);
        assertEquals("body", saved().body);
    }

    /** Colors で選んだタグが colorId として保存される */
    @Test
    public void colorsPicksTag() throws Exception {
        WriteDiaryActivity editor = newEditor();
        type(editor, R.id.diary_text, "body");
        tapDrawer(editor, COLORS);
        // Colors opens a dialog whose view is a ListView of ColorTag items.
        assertEquals(editor.getString(R.string.colorpicker_title), shadowOf(dialog()).getTitle());
        ListView list = (ListView) shadowOf(dialog()).getView();
        // Tags fill the adapter after the dialog opens, so the test waits for all eight before
        // picking one.
        waitFor(() -> list.getAdapter().getCount() == 8);
        ColorTag tag = (ColorTag) list.getAdapter().getItem(3);
        // Clicks position 3, the fourth tag, and passes a row view built by the adapter itself.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        idle();
        // The choice is set on the editor's Document at once, before any save, and Finish keeps it
        // as colorId.
        assertEquals(tag.getTagseq(), editor.getDocument().colorId);
        tapDrawer(editor, FINISH);
        waitFor(() -> count() == 1);
        assertEquals(tag.getTagseq(), saved().colorId);
    }

    /** Image でギャラリーの画像を選んで保存。画像があれば2回目の Image は削除を尋ねる */
    @Test
    public void imagePickedAndSaved() throws Exception {
        WriteDiaryActivity editor = newEditor();
        type(editor, R.id.diary_text, "body");
        tapDrawer(editor, IMAGE);
        pickImage(editor);
        EditDiaryView view = editView(editor);
        // The picked bitmap is awaited in the edit view, and the cover view must then be visible.
        waitFor(() -> view.getBitmapImage() != null);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.diary_cover).getVisibility());

        tapDrawer(editor, IMAGE);
        // With an image already present, Image asks whether to delete it instead of starting the
        // gallery again, so no activity is started.
        assertEquals(editor.getString(R.string.write_diary_delete_image_check), shadowOf(dialog()).getMessage());
        assertNull(shadowOf(editor).getNextStartedActivity());
        // Answering no keeps the image, so the saved document must name an existing file under
        // AppManager.IMAGE_PATH.
        tapDialogButton(DialogInterface.BUTTON_NEGATIVE);

        tapDrawer(editor, FINISH);
        waitFor(() -> count() == 1);
        assertTrue(new File(AppManager.IMAGE_PATH, saved().imageName).exists());
    }

    /** Date → 日付ダイアログ → 時刻ダイアログで日時が決まる */
    @Test
    public void dateThenTimeSetsDate() throws Exception {
        WriteDiaryActivity editor = newEditor();
        type(editor, R.id.diary_text, "body");
        tapDrawer(editor, DATE);
        // The date picker is a platform fragment and not a support one, so it is looked up with
        // shownPlatformFragment.
        DatePickerDialog datePicker = (DatePickerDialog) shownPlatformFragment(editor, DatePickerDialog.class);
        // Calls the callbacks directly instead of working the picker UI; the month is zero-based,
        // which is why Calendar.MARCH is used.
        editor.onDateSet(datePicker, 2015, Calendar.MARCH, 4);
        idle();
        // Setting the date must bring up the time picker; only its presence is checked, and
        // onTimeSet is given a null view.
        shownPlatformFragment(editor, TimePickerDialog.class);
        editor.onTimeSet(null, 14, 25);
        tapDrawer(editor, FINISH);
        waitFor(() -> count() == 1);
        // The stored milliseconds are read back in the default time zone, and each field set above
        // must come back unchanged.
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(saved().date);
        assertEquals(2015, date.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, date.get(Calendar.MONTH));
        assertEquals(4, date.get(Calendar.DAY_OF_MONTH));
        assertEquals(14, date.get(Calendar.HOUR_OF_DAY));
        assertEquals(25, date.get(Calendar.MINUTE));
    }

    /**
     * Executes pending transactions on the platform FragmentManager so a dialog that was just
     * shown is attached, then returns the first added fragment of the given class. If there is
     * none, it throws an AssertionError that names the class.
     */
    private static android.app.Fragment shownPlatformFragment(WriteDiaryActivity editor, Class<?> type) {
        editor.getFragmentManager().executePendingTransactions();
        for (android.app.Fragment f : editor.getFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return f;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** 新しい日記の Trash は確認して何も保存せず閉じる */
    @Test
    public void trashDiscardsNewDiary() throws Exception {
        WriteDiaryActivity editor = newEditor();
        type(editor, R.id.diary_text, "body");
        tapDrawer(editor, TRASH);
        assertEquals(editor.getString(R.string.alert_check_delete), shadowOf(dialog()).getMessage());
        // Confirming the delete closes the editor and leaves the table empty, because this diary
        // was never stored.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        assertEquals(0, count());
    }
}
