/*
 * Tests editing and deleting a stored diary from the preview, the editor and the Timeline grid.
 * setUp stores one diary with an image file and one link to character FRIEND. assertDeleted checks
 * that the row, the whole table count, the image file and the link are all gone. AsyncTasks run on
 * their own threads here, so waits go through waitFor, which keeps the main looper turning.
 * mPreviewController keeps the preview alive under the editor, so tests can check how it reacts to
 * a save or delete.
 */
package com.galrolia.wrifle.ui.diary.write;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.galrolia.wrifle.ui.diary.write.DiaryTestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.bean.Document;
import com.galrolia.wrifle.database.DocumentTableHelper;
import com.galrolia.wrifle.database.TagCharacterTableHelper;
import com.galrolia.wrifle.ui.AppManager;
import com.galrolia.wrifle.ui.MainActivity;
import com.galrolia.wrifle.ui.diary.PreviewDiaryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class EditDeleteDiaryTest {
    /**
     * Character id used only for the link row; its link count must be 1 after setUp and 0 after a
     * delete.
     */
    private static final long FRIEND = 7;

    private Document mDocument;
    private File mImage;
    private MainActivity mMain;
    private ActivityController<PreviewDiaryActivity> mPreviewController;

    /** 画像と登場人物のリンクを持つ日記を1件用意する */
    @Before
    public void setUp() {
        reset();
        mDocument = addDocument("old body");
        mImage = new File(AppManager.IMAGE_PATH, mDocument.imageName);
        TagCharacterTableHelper.doAddTag(context(), mDocument.seq, new ArrayList<>(Collections.singletonList(FRIEND)));
        // Precondition: the link exists, so a count of 0 later proves the delete removed it.
        assertEquals(1, TagCharacterTableHelper.getRecordCountByFriend(context(), FRIEND));
    }

    @After
    public void tearDown() throws Exception {
        clearReviewFlag();
    }

    private Document stored() {
        return DocumentTableHelper.findDocumentById(context(), mDocument.seq);
    }

    private void assertDeleted() {
        assertNull(stored());
        // count() covers the whole table, so 0 also shows that no other row was made.
        assertEquals(0, count());
        assertFalse(mImage.exists());
        assertEquals(0, TagCharacterTableHelper.getRecordCountByFriend(context(), FRIEND));
    }

    /** intent のプレビューを開いて長押しする */
    private PreviewDiaryActivity longPressPreview(Intent intent) {
        mPreviewController = Robolectric.buildActivity(PreviewDiaryActivity.class, intent).setup();
        PreviewDiaryActivity preview = mPreviewController.get();
        preview.findViewById(R.id.diary_content).performLongClick();
        idle();
        return preview;
    }

    /** プレビューの長押し → 編集。エディタの下でプレビューは止まる。保存画像が読み込まれるまで待つ */
    private WriteDiaryActivity editFromPreview() throws Exception {
        PreviewDiaryActivity preview = longPressPreview(PreviewDiaryActivity.createIntent(context(), mDocument));
        tapDialogItem(0);
        WriteDiaryActivity editor = openEditor(preview);
        // Moves the preview to the stopped state it would be in under the editor, while keeping
        // the controller for later checks.
        mPreviewController.pause().stop();
        EditDiaryView view = editView(editor);
        assertEquals("old body", view.getBody());
        // The saved image loads in the background, and later steps that remove or replace it need
        // it present first.
        waitFor(() -> view.getBitmapImage() != null);
        return editor;
    }

    /** ランチャーから Timeline を開き、1 件の日記のグリッドを返す */
    private GridView openTimeline() throws Exception {
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) mMain.findViewById(R.id.left_drawer);
        // Position 2 opens Timeline, and the clicked view comes from the adapter.
        drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 2);
        idle();
        GridView grid = (GridView) mMain.findViewById(R.id.list);
        // The grid's adapter fills asynchronously, so this waits for exactly the one diary from
        // setUp.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        return grid;
    }

    /** 仕事7: プレビューの長押し → 編集 → 本文を変え画像を外して Finish → 同じ行が更新される */
    @Test
    public void editFromPreviewUpdatesSameRow() throws Exception {
        WriteDiaryActivity editor = editFromPreview();
        type(editor, R.id.diary_text, "new body");
        tapDrawer(editor, IMAGE);
        // IMAGE on a diary that has an image asks before removing it.
        assertEquals(editor.getString(R.string.write_diary_delete_image_check), shadowOf(dialog()).getMessage());
        tapDialogButton(BUTTON_POSITIVE);
        assertNull(editView(editor).getBitmapImage());
        tapDrawer(editor, FINISH);
        // Saving runs in the background, so the changed body signals that it has finished.
        waitFor(() -> "new body".equals(stored().body));
        // Still one row, so Finish updated the diary rather than inserting a new one.
        assertEquals(1, count());
        assertNull(stored().imageName);
        assertFalse(mImage.exists());
        // 下のプレビューも保存を受けて読み直している
        PreviewDiaryActivity preview = mPreviewController.get();
        waitFor(() -> "new body".equals(((TextView) preview.findViewById(R.id.diary_text)).getText().toString()));
    }

    /** 表紙のタップで画像を替えると、新しい画像で同じ行を更新し古い画像は消える */
    @Test
    public void coverTapChangesImage() throws Exception {
        WriteDiaryActivity editor = editFromPreview();
        editor.findViewById(R.id.diary_cover).performClick();
        pickImage(editor);
        waitFor(() -> editView(editor).isIsChangedImage());
        assertNotNull(editView(editor).getBitmapImage());
        tapDrawer(editor, FINISH);
        // The stored imageName changes once the new image has been written.
        waitFor(() -> !mImage.getName().equals(stored().imageName));
        assertEquals(1, count());
        assertTrue(new File(AppManager.IMAGE_PATH, stored().imageName).exists());
        assertFalse(mImage.exists());
    }

    /** 画像を替えて回しても、外して回しても、その通りに保存される */
    @Test
    public void imageEditsSurviveRotation() throws Exception {
        PreviewDiaryActivity preview = longPressPreview(PreviewDiaryActivity.createIntent(context(), mDocument));
        tapDialogItem(0);
        ActivityController<WriteDiaryActivity> editor = Robolectric.buildActivity(
                WriteDiaryActivity.class, shadowOf(preview).getNextStartedActivity()).setup();
        waitFor(() -> editView(editor.get()).getBitmapImage() != null);
        editor.get().findViewById(R.id.diary_cover).performClick();
        pickImage(editor.get());
        waitFor(() -> editView(editor.get()).isIsChangedImage());
        // Recreating after the pick must bring back both the picked image and its changed flag.
        editor.recreate();
        waitFor(() -> editView(editor.get()).getBitmapImage() != null);
        assertTrue(editView(editor.get()).isIsChangedImage());

        // Next the image is removed and the editor recreated again; reloading the saved image must
        // not undo the removal.
        tapDrawer(editor.get(), IMAGE);
        tapDialogButton(BUTTON_POSITIVE);
        editor.recreate();
        // 保存画像の読み込み（直列の AsyncTask）が終わるまで待つ
        AtomicBoolean done = new AtomicBoolean();
        // A marker on the same serial executor runs only after the tasks queued before it, so done
        // means the earlier load has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor(done::get);
        // idle delivers that load's result on the main thread before the null check.
        idle();
        assertNull(editView(editor.get()).getBitmapImage());
        tapDrawer(editor.get(), FINISH);
        waitFor(() -> stored().imageName == null);
        assertFalse(mImage.exists());
    }

    /** 仕事8: タイムラインの長押し → 削除 → 確認で、行・画像・リンクが消え一覧からも消える */
    @Test
    public void deleteFromTimelineLongPress() throws Exception {
        GridView grid = openTimeline();
        // Calls the long-click listener directly with an adapter-built view for position 0.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(0, null, grid), 0, 0);
        idle();
        // Item 1 is delete, and a confirmation with alert_check_delete follows.
        tapDialogItem(1);
        assertEquals(mMain.getString(R.string.alert_check_delete), shadowOf(dialog()).getMessage());
        tapDialogButton(BUTTON_POSITIVE);
        assertDeleted();
        // The same adapter is empty right after the confirmation, without any wait.
        assertEquals(0, grid.getAdapter().getCount());
    }

    /** タイムライン → プレビューの長押し → 削除 → 確認で消えて、プレビューは閉じ、一覧も読み直す */
    @Test
    public void deleteFromPreview() throws Exception {
        GridView grid = openTimeline();
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        PreviewDiaryActivity preview = longPressPreview(shadowOf(mMain).getNextStartedActivity());
        tapDialogItem(1);
        tapDialogButton(BUTTON_POSITIVE);
        assertTrue(preview.isFinishing());
        assertDeleted();
        // The grid reloads in the background, so this waits for the count to reach 0.
        waitFor(() -> grid.getAdapter().getCount() == 0);
    }

    /** 保存済みの日記の Trash: 「変更を破棄」は行を残して閉じ、「日記を削除」は行ごと消す */
    @Test
    public void trashInEditor() throws Exception {
        WriteDiaryActivity editor = editFromPreview();
        type(editor, R.id.diary_text, "changed");
        tapDrawer(editor, TRASH);
        // Item 0 discards the edit after an alert_check_update_delete confirmation; the stored
        // body and image stay unchanged.
        tapDialogItem(0);
        assertEquals(editor.getString(R.string.alert_check_update_delete), shadowOf(dialog()).getMessage());
        tapDialogButton(BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        assertEquals("old body", stored().body);
        assertTrue(mImage.exists());

        // A second editor is opened from a new preview, and this time item 1 deletes the diary.
        editor = editFromPreview();
        tapDrawer(editor, TRASH);
        tapDialogItem(1);
        tapDialogButton(BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        assertDeleted();
        // 下のプレビューは消えた日記を読み直さずに閉じる
        assertTrue(mPreviewController.get().isFinishing());
    }
}
