/*
 * Robolectric tests of PreviewDiaryActivity. A diary is saved through DocumentTableHelper, the
 * preview is opened with createIntent, and the test checks the tag-colored window background, the
 * date, time, title and body texts, and the cover image. The first test follows a cover tap to
 * PreviewImageActivity. The second test rewrites the stored diary and sends the refresh broadcast,
 * then checks that the open preview reloads its fields and hides the title and cover.
 */
package com.galrolia.wrifle.ui.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.bean.Document;
import com.galrolia.wrifle.database.DocumentTableHelper;
import com.galrolia.wrifle.ui.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PreviewDiaryActivityTest {
    private Context mContext;

    @Before
    public void setUp() {
        AppManager.allDelete();
        mContext = RuntimeEnvironment.getApplication();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** 背景はタグ色（白は薄灰）、日付・時刻・タイトル・本文 */
    private void assertShows(PreviewDiaryActivity preview, int colorRes, Document doc) {
        // The window background must equal the tag's color resource; the time is formatted with
        // "kk:mm", a 24-hour clock running 01 to 24.
        int color = mContext.getResources().getColor(colorRes);
        assertEquals(color, ((ColorDrawable) preview.getWindow().getDecorView().getBackground()).getColor());
        View date = preview.findViewById(R.id.diary_date);
        assertEquals(android.text.format.DateFormat.getDateFormat(mContext).format(doc.date), text(date, R.id.date));
        assertEquals(android.text.format.DateFormat.format("kk:mm", doc.date).toString(), text(date, R.id.time));
        assertEquals(doc.body, text(preview.findViewById(R.id.diary_content), R.id.diary_text));
    }

    @Test
    public void previewShowsDiaryAndCoverOpensImage() {
        Document doc = new Document();
        doc.title = "Picnic";
        doc.body = "Sandwiches in the park.";
        // colorId 1 is shown with tag_color_red, as asserted below.
        doc.colorId = 1;
        // Moving the date three days back from the Document's initial date means the date text
        // cannot accidentally match one produced for the current time.
        doc.date -= 3 * 24 * 3600 * 1000L;
        // Saving with a 40×20 bitmap stores a cover image file and sets doc.imageName, which the
        // intent extra and the file check below rely on.
        doc.seq = DocumentTableHelper.doAddDocument(mContext, doc,
                Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));

        PreviewDiaryActivity preview = Robolectric.buildActivity(PreviewDiaryActivity.class,
                PreviewDiaryActivity.createIntent(mContext, doc)).setup().get();
        assertShows(preview, R.color.tag_color_red, doc);
        assertEquals("Picnic", text(preview.findViewById(R.id.diary_content), R.id.diary_title));

        // 表紙タップ → 画像プレビュー
        View cover = preview.findViewById(R.id.diary_cover);
        assertEquals(View.VISIBLE, cover.getVisibility());
        cover.performClick();
        Intent next = shadowOf(preview).getNextStartedActivity();
        assertEquals(PreviewImageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(doc.imageName, next.getStringExtra("save_imageName"));
        assertTrue(new File(AppManager.IMAGE_PATH, doc.imageName).exists());
        // Starting PreviewImageActivity with that intent checks that it can open the saved image.
        Robolectric.buildActivity(PreviewImageActivity.class, next).setup();
    }

    @Test
    public void previewReloadsWhenDiaryIsSavedElsewhere() {
        Document doc = new Document();
        doc.title = "Old";
        doc.body = "Old body";
        doc.seq = DocumentTableHelper.doAddDocument(mContext, doc,
                Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        // colorId is left at its default here, and the preview shows that tag as light gray.
        PreviewDiaryActivity preview = Robolectric.buildActivity(PreviewDiaryActivity.class,
                PreviewDiaryActivity.createIntent(mContext, doc)).setup().get();
        // 白いタグは薄灰の背景
        assertEquals(android.graphics.Color.LTGRAY,
                ((ColorDrawable) preview.getWindow().getDecorView().getBackground()).getColor());

        // 編集画面で保存された（画像を外し、タイトルを空に）
        doc.title = "";
        doc.body = "New body";
        doc.colorId = 5;
        doc.date -= 24 * 3600 * 1000L;
        // The diary is saved again with a null image and an empty title, with colorId 5 and the
        // date moved back one more day.
        DocumentTableHelper.doUpdateDocument(mContext, doc, true, null);
        // This broadcast tells the open preview to reload, and idling the looper delivers it.
        mContext.sendBroadcast(new Intent("RECEIVER_ACTION_REFRESH_DOCUMENT"));
        shadowOf(Looper.getMainLooper()).idle();

        // colorId 5 is now shown with tag_color_sky, and the texts follow the updated date and
        // body.
        assertShows(preview, R.color.tag_color_sky, doc);
        assertEquals(View.GONE, preview.findViewById(R.id.diary_title).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.diary_cover).getVisibility());
        // 画像のない表紙はタップしても何も開かない
        preview.findViewById(R.id.diary_cover).performClick();
        // With no image, tapping the hidden cover starts no activity.
        assertNull(shadowOf(preview).getNextStartedActivity());
    }
}
