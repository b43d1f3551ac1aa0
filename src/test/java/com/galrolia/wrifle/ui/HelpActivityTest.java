/*
 * Checks the review button on the Help screen and the review request shown after saving diaries,
 * running MainActivity, HelpActivity and the diary editor under Robolectric. Each test is
 * bracketed by reset() and clearReviewFlag() from DiaryTestHelper. Reaching the store is verified
 * only as an ACTION_VIEW intent through assertStoreIntent.
 */
package com.galrolia.wrifle.ui;

import static com.galrolia.wrifle.ui.diary.write.DiaryTestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.bean.Document;
import com.galrolia.wrifle.database.DocumentTableHelper;
import com.galrolia.wrifle.ui.diary.write.WriteDiaryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Before
    public void setUp() {
        reset();
    }

    @After
    public void tearDown() throws Exception {
        clearReviewFlag();
    }

    private static void assertStoreIntent(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.galrolia.wrifle", intent.getDataString());
    }

    /** 仕事17: ドロワー → Help → レビューボタンでストアを開く */
    @Test
    public void helpReviewOpensStore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Clicking position 5 of the drawer list is expected to start HelpActivity; the view from
        // getView serves only as the clicked view.
        drawer.performItemClick(drawer.getAdapter().getView(5, null, drawer), 5, 5);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started Intent, so HelpActivity is built from it here by
        // hand.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        help.findViewById(R.id.help_review).performClick();
        assertStoreIntent(shadowOf(help).getNextStartedActivity());
    }

    /** Today のヘッダーボタンから1件書いて保存し、メイン画面に戻る */
    private static void writeAndReturn(ActivityController<MainActivity> main) throws Exception {
        // Counting before the write lets the wait below detect exactly one new diary.
        int before = count();
        main.get().findViewById(R.id.main_header_btn).performClick();
        WriteDiaryActivity editor = openEditor(main.get());
        type(editor, R.id.diary_text, "body");
        tapDrawer(editor, FINISH);
        // Waiting until the table holds one more diary ensures the save has finished before
        // MainActivity resumes.
        waitFor(() -> count() == before + 1);
        // Pausing and resuming MainActivity mimics coming back from the editor.
        main.pause().resume();
        idle();
    }

    /** レビュー依頼は、保存後に日記が5件以上あれば1度だけ出る */
    @Test
    public void reviewRequestShowsOnceAfterSaveWithFiveDiaries() throws Exception {
        // Three stored diaries plus the first write make four, below five, so no dialog may appear
        // yet.
        for (int i = 0; i < 3; i++) {
            Document document = new Document();
            document.body = "body";
            DocumentTableHelper.doAddDocument(context(), document, null);
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        writeAndReturn(main);
        assertNull(ShadowDialog.getLatestDialog());

        // The second write makes five, which must bring up the review request.
        writeAndReturn(main);
        Dialog review = ShadowDialog.getLatestDialog();
        assertEquals(main.get().getString(R.string.review_request_title), shadowOf(review).getTitle());
        tapDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        assertStoreIntent(shadowOf(main.get()).getNextStartedActivity());

        // The third write, at six diaries, must not show a new dialog: the latest dialog is still
        // the same one, and only one was ever shown.
        writeAndReturn(main);
        assertSame(review, ShadowDialog.getLatestDialog());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /** ストアアプリのない端末: レビューボタンもレビュー依頼の「書く」も何も開かず、落ちない */
    @Test
    public void reviewWithoutStoreAppOpensNothing() throws Exception {
        // With activity checking on, Robolectric throws ActivityNotFoundException when no activity
        // resolves a started Intent, as on a device with no store app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.help_review).performClick();
        // The click must neither start anything nor crash the test.
        assertNull(shadowOf(help).getNextStartedActivity());

        // Four stored diaries plus one write reach five, so the review request appears and its
        // positive button is tapped.
        for (int i = 0; i < 4; i++) {
            Document document = new Document();
            document.body = "body";
            DocumentTableHelper.doAddDocument(context(), document, null);
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        writeAndReturn(main);
        tapDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }
}
