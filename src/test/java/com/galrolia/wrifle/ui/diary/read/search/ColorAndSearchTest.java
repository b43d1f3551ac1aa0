/*
 * Tests the Colors screen and the search screen reached from it. The Colors list shows one row per
 * color tag with its title and diary count. It opens ColorDocumentListActivity for a tag that has
 * diaries and renames a tag on long press. search() opens SearchDocumentListActivity from the
 * Colors header button and submits a word through the toolbar's SearchView. The tests then check
 * the matching rows, their highlighted text, and the preview, edit and delete actions. setUp makes
 * AsyncTasks run inline, except where a test swaps in its own executor.
 */
package com.galrolia.wrifle.ui.diary.read.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.bean.Document;
import com.galrolia.wrifle.database.DocumentTableHelper;
import com.galrolia.wrifle.database.TagColorTableHelper;
import com.galrolia.wrifle.ui.AppManager;
import com.galrolia.wrifle.ui.MainActivity;
import com.galrolia.wrifle.ui.diary.PreviewDiaryActivity;
import com.galrolia.wrifle.ui.diary.write.WriteDiaryActivity;
import com.galrolia.wrifle.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColorAndSearchTest {
    /**
     * 50 characters, so cutting the first 20 leaves exactly 30 before the search word.
     */
    private static final String FILLER = "abcdefghijabcdefghijabcdefghijabcdefghijabcdefghij";
    /**
     * 60 characters, more than the 30 kept after the word, so the excerpt's tail is cut and ends
     * in "...".
     */
    private static final String DIGITS = "012345678901234567890123456789012345678901234567890123456789";
    private Context mContext;

    @Before
    public void setUp() {
        // AsyncTask は呼び出し元スレッドで実行し、結果は idle で受け取る
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppManager.allDelete();
        mContext = RuntimeEnvironment.getApplication();
        PreferenceUtil.write(mContext, "showTutorialDialog", 1);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private Document addDiary(String title, String body, int colorId, int daysAgo) {
        Document doc = new Document();
        doc.title = title;
        doc.body = body;
        doc.colorId = colorId;
        // Moves the date a new Document starts with back by whole days. The 1000L makes the last
        // multiplication long, so 2 days becomes 172,800,000 ms as a long.
        doc.date -= daysAgo * 24 * 3600 * 1000L;
        doc.seq = DocumentTableHelper.doAddDocument(mContext, doc, null);
        return doc;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Colors メニュー（ドロワーの index 3、0 はヘッダー）を開き、色リストを返す */
    private static ListView openColors(MainActivity main) {
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 3, 0);
        idle();
        // The Colors fragment is a support ListFragment, so its ListView comes from getListView
        // rather than an id lookup.
        return ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListView();
    }

    private static AlertDialog latestDialog() {
        idle();
        // idle runs first, so the dialog opened by the last click exists before it is fetched.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void colorsListTagsWithCountsAndOpenTheirDiaries() {
        addDiary("r1", "red one", 1, 2);
        addDiary("r2", "red two", 1, 1);
        addDiary("w1", "white one", 0, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = openColors(main);

        // All eight tags are listed even though only two are used, in the order of the names array
        // below.
        assertEquals(8, list.getAdapter().getCount());
        int[] names = {R.string.color_name_default_default, R.string.color_name_default_red,
                R.string.color_name_default_orange, R.string.color_name_default_yellow,
                R.string.color_name_default_gray, R.string.color_name_default_sky,
                R.string.color_name_default_bluishgreen, R.string.color_name_default_green};
        for (int i = 0; i < names.length; i++) {
            assertEquals(mContext.getString(names[i]), text(list.getAdapter().getView(i, null, list), R.id.title));
        }
        // w1 has color 0, while r1 and r2 have color 1, giving "1 diary" and "2 diaries"; orange
        // at position 2 has none and shows the no-data subtitle.
        assertEquals("1 diary", text(list.getAdapter().getView(0, null, list), R.id.itemCnt));
        assertEquals("2 diaries", text(list.getAdapter().getView(1, null, list), R.id.itemCnt));
        assertEquals(mContext.getString(R.string.color_subtitle_nodata),
                text(list.getAdapter().getView(2, null, list), R.id.itemCnt));

        // 日記のないタグは何も開かない
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        // No intent is recorded, so a tag without diaries opens nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        // 赤 → その色の日記一覧（新しい順）
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent next = shadowOf(main).getNextStartedActivity();
        // 待ち中に閉じても落ちない。待ち中に回しても、一覧を足した後に回しても、一覧は 1 つ
        Robolectric.buildActivity(ColorDocumentListActivity.class, next).create().destroy();
        idle();
        ActivityController<ColorDocumentListActivity> controller =
                Robolectric.buildActivity(ColorDocumentListActivity.class, next).create();
        // Recreating once while loading and once after idle covers both orders. The check on
        // content below then expects a single child, so the list is added only once.
        controller.recreate();
        idle();
        ColorDocumentListActivity colors = controller.recreate().get();
        idle();
        assertEquals(1, ((ViewGroup) colors.findViewById(R.id.content)).getChildCount());
        assertEquals("Red", colors.getTitle().toString());
        AbsListView docs = (AbsListView) colors.findViewById(R.id.content).findViewById(R.id.list);
        assertEquals(2, docs.getAdapter().getCount());
        // r2 is one day old and r1 two, so r2 comes first.
        assertEquals("r2", ((Document) docs.getAdapter().getItem(0)).title);
        assertEquals("r1", ((Document) docs.getAdapter().getItem(1)).title);
    }

    @Test
    public void longPressRenamesTagAndEmptyNameKeepsIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = openColors(main);

        // Position 2 is the orange tag, and findById(mContext, 2) below reads the same tag, so
        // position and tag id coincide here.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText("Holiday");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Holiday", TagColorTableHelper.findById(mContext, 2).title);
        assertEquals("Holiday", text(list.getAdapter().getView(2, null, list), R.id.title));

        // 空のまま OK → 名前はそのまま
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        dialog = latestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Holiday", TagColorTableHelper.findById(mContext, 2).title);
    }

    /** Colors のヘッダーボタンで検索画面を開き、word を検索欄から送信する */
    private SearchDocumentListActivity search(String word) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openColors(main);
        // The header button on the Colors screen starts the search activity, whose intent is
        // replayed to build it.
        main.findViewById(R.id.main_header_btn).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        SearchDocumentListActivity search =
                Robolectric.buildActivity(SearchDocumentListActivity.class, next).setup().get();
        idle();
        Toolbar toolbar = (Toolbar) search.findViewById(R.id.tool_bar);
        // The SearchView is found by type among the toolbar's children; setQuery with submit set
        // to true submits the query as the keyboard search action would.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof SearchView) {
                ((SearchView) toolbar.getChildAt(i)).setQuery(word, true);
            }
        }
        idle();
        return search;
    }

    private static ListView resultList(SearchDocumentListActivity search) {
        return (ListView) search.findViewById(R.id.content).findViewById(R.id.list);
    }

    /** text の [start, end) がテーマ色で強調されている */
    private void assertHighlighted(CharSequence text, int start, int end) {
        Spanned spanned = (Spanned) text;
        ForegroundColorSpan[] spans = spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class);
        // Exactly one highlight span is allowed, so a second match or a duplicate span fails the
        // check.
        assertEquals(1, spans.length);
        assertEquals(start, spanned.getSpanStart(spans[0]));
        assertEquals(end, spanned.getSpanEnd(spans[0]));
        assertEquals(mContext.getResources().getColor(R.color.theme_color), spans[0].getForegroundColor());
    }

    @Test
    public void searchListsDiariesHoldingTheWordHighlighted() {
        addDiary("Trip to Kyoto", "Temples all day.", 0, 0);
        addDiary("Notes", FILLER + "Kyoto" + DIGITS, 0, 1);
        addDiary("Work", "Meetings.", 0, 2);
        SearchDocumentListActivity search = search("Kyoto");
        ListView list = resultList(search);

        // Work has no Kyoto, which leaves two matches, newest first.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        TextView title = (TextView) row.findViewById(R.id.diary_title);
        assertEquals("Trip to Kyoto", title.getText().toString());
        // "Trip to " is 8 characters, so Kyoto spans 8 to 13.
        assertHighlighted(title.getText(), 8, 13);
        // 本文は語の前後 30 文字の抜粋
        TextView body = (TextView) list.getChildAt(1).findViewById(R.id.diary_text);
        // FILLER.substring(20) is the 30 characters before the word and DIGITS.substring(0, 30)
        // the 30 after; both sides were cut, so both ends get "...".
        assertEquals("..." + FILLER.substring(20) + "Kyoto" + DIGITS.substring(0, 30) + "...",
                body.getText().toString());
        // Three dots plus 30 characters put Kyoto at 33 to 38 in the excerpt.
        assertHighlighted(body.getText(), 33, 38);

        // タップ → プレビュー
        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(search).getNextStartedActivity();
        PreviewDiaryActivity preview =
                Robolectric.buildActivity(PreviewDiaryActivity.class, next).setup().get();
        assertEquals("Trip to Kyoto", text(preview.findViewById(R.id.diary_content), R.id.diary_title));
    }

    @Test
    public void searchResultLongPressEditsOrDeletes() {
        Document kyoto = addDiary("Kyoto", "Temples.", 0, 0);
        Document nara = addDiary("Nara", "Deer, then Kyoto.", 0, 1);
        SearchDocumentListActivity search = search("Kyoto");
        ListView list = resultList(search);
        assertEquals(2, list.getAdapter().getCount());

        // 編集 → その日記の編集画面
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        // Item 0 of the long-press menu is edit.
        latestDialog().getListView().performItemClick(null, 0, 0);
        Intent next = shadowOf(search).getNextStartedActivity();
        WriteDiaryActivity write = Robolectric.buildActivity(WriteDiaryActivity.class, next).setup().get();
        assertEquals("Nara", text(write.findViewById(R.id.edit_diary), R.id.diary_title));

        // 削除 → 確認 → DB から消え、一覧も更新される
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // Item 1 is delete, and the next latest dialog is the confirmation.
        latestDialog().getListView().performItemClick(null, 1, 1);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(DocumentTableHelper.findDocumentById(mContext, kyoto.seq));
        // The same adapter now holds only Nara, so the list was reloaded after the delete.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(nara.seq, ((Document) list.getAdapter().getItem(0)).seq);
    }

    /** 日記の読み込みより先に送信した語も、読み込み後に検索される */
    @Test
    public void wordSentBeforeDiariesLoadIsSearched() {
        addDiary("Kyoto", "Temples.", 0, 0);
        addDiary("Nara", "Deer.", 0, 1);
        List<Runnable> tasks = new ArrayList<>();
        // Queues tasks instead of running them, replacing setUp's inline executor, so the activity
        // is set up before any diary has loaded.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        SearchDocumentListActivity search =
                Robolectric.buildActivity(SearchDocumentListActivity.class).setup().get();
        // The word arrives while the load is still queued.
        search.onQueryTextSubmit("Kyoto");
        // Runs queued tasks one at a time with an idle after each, until the queue stays empty,
        // including any task queued while an earlier one ran.
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
            idle();
        }
        ListView list = resultList(search);
        // Only Kyoto matches, because Nara's title and body lack the word.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Kyoto", ((Document) list.getAdapter().getItem(0)).title);
    }
}
