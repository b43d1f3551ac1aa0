/*
 * Shared steps for diary screen tests: resetting data and the tutorial flag, and clearing a static
 * review flag between tests. It also waits for background AsyncTasks while pumping the main looper
 * and opens the editor from a started intent. It taps right-drawer items and the latest
 * AlertDialog, and fakes a gallery pick or a stored diary with an image. Unlike TimelineTest's
 * idle, idle here runs only tasks already due and does not move the clock.
 */
package com.galrolia.wrifle.ui.diary.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.bean.Document;
import com.galrolia.wrifle.database.DocumentTableHelper;
import com.galrolia.wrifle.ui.AppManager;
import com.galrolia.wrifle.ui.dialog.ReviewRequestDialog;
import com.galrolia.wrifle.utils.PreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** 日記画面のテストの共通手順 */
public final class DiaryTestHelper {
    /**
     * Right drawer positions passed to tapDrawer; the tests rely on IMAGE asking before removing
     * the image and TRASH offering discard or delete.
     */
    public static final int FINISH = 0, COLORS = 1, IMAGE = 2, DATE = 3, TRASH = 4;

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** データを空にし、チュートリアルを表示済みにする */
    public static void reset() {
        AppManager.allDelete();
        PreferenceUtil.write(context(), "showTutorialDialog", 1);
    }

    /** 保存で立つレビューのフラグ(static)を消し、後のテストに残さない */
    public static void clearReviewFlag() throws Exception {
        // getDeclaredField plus setAccessible reaches the field whatever its visibility, and null
        // is the target because the field is static.
        java.lang.reflect.Field f = ReviewRequestDialog.class.getDeclaredField("showReview");
        f.setAccessible(true);
        f.setBoolean(null, false);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** AsyncTask は別スレッドで動くので、メインルーパーを回しながら待つ */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of idle plus a 10 ms sleep, about 10 seconds; the condition is
        // checked before each round, so an already true condition returns at once.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        // Fails with "timed out" when the loop ran out before the condition held.
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static int count() {
        return DocumentTableHelper.getRecordCount(context());
    }

    /** from が開いたエディタを起動する */
    public static WriteDiaryActivity openEditor(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(WriteDiaryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WriteDiaryActivity.class, intent).setup().get();
    }

    public static EditDiaryView editView(Activity editor) {
        return (EditDiaryView) editor.findViewById(R.id.edit_diary);
    }

    public static void type(Activity editor, int id, String text) {
        ((EditText) editor.findViewById(id)).setText(text);
    }

    /** 右ドロワーの項目をタップ */
    public static void tapDrawer(Activity editor, int position) {
        GridView grid = (GridView) editor.findViewById(R.id.right_drawer);
        // A fresh view for the position is built from the adapter and passed as the clicked view,
        // so the grid needs no layout pass.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
    }

    public static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static void tapDialogItem(int which) {
        ListView list = dialog().getListView();
        // Same pattern as tapDrawer: the adapter builds the row passed to the click, and idle lets
        // the dialog's handler run.
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
        idle();
    }

    public static void tapDialogButton(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    /** ギャラリーを開いたことを確かめ、PNG ファイルの Uri を選択結果として返す */
    public static void pickImage(Activity editor) throws Exception {
        Intent gallery = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        // A real 40×20 PNG in the editor's cache dir, so decoding the picked Uri yields an image.
        File file = File.createTempFile("pick", ".png", editor.getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Delivers the file Uri to the editor as the RESULT_OK answer to that same gallery intent.
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** 画像付きの日記を保存しておく */
    public static Document addDocument(String body) {
        Document document = new Document();
        document.title = "title";
        document.body = body;
        Bitmap image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        document.seq = DocumentTableHelper.doAddDocument(context(), document, image);
        // doAddDocument must set imageName and write the file under AppManager.IMAGE_PATH; tests
        // later check that this file disappears.
        assertTrue(new File(AppManager.IMAGE_PATH, document.imageName).exists());
        return document;
    }
}
