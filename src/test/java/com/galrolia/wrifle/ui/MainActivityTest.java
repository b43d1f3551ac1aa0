/*
 * Robolectric tests that launch MainActivity and check its drawer, tutorial dialog, background
 * slideshow, back-key handling and tracker hits. setUp calls AppManager.allDelete and
 * TestGlide.reset before each test. The helpers build the activity from the package's launch
 * intent, drain the paused main looper, and simulate drawer taps and back presses. Tests that are
 * not about the tutorial store 1 under "showTutorialDialog" so the dialog stays away. Slideshow
 * photos go into an in-memory MediaStore table, and waitShape polls the shown drawable until Glide
 * has delivered it.
 */
package com.galrolia.wrifle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ViewSwitcher;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.flaviofaria.kenburnsview.RandomTransitionGenerator;
import com.galrolia.wrifle.R;
import com.galrolia.wrifle.TestGlide;
import com.galrolia.wrifle.bean.Document;
import com.galrolia.wrifle.database.DocumentTableHelper;
import com.galrolia.wrifle.ui.diary.read.TimelineDocumentMultiListFragment;
import com.galrolia.wrifle.ui.diary.read.search.ColorTagFragment;
import com.galrolia.wrifle.ui.diary.write.WriteDiaryActivity;
import com.galrolia.wrifle.ui.help.TutorialDialog;
import com.galrolia.wrifle.ui.setting.SettingActivity;
import com.galrolia.wrifle.ui.setting.SettingFragment;
import com.galrolia.wrifle.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Robolectric application for the current test, used for preferences, the content resolver and
     * the cache directory.
     */
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        AppManager.allDelete();
        TestGlide.reset();
    }

    // ---- helpers ----

    private MainActivity start() {
        // Launching with the launcher intent gives the activity the same action and category as a
        // start from the home screen.
        Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        MainActivity a = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // setup() runs create through resume, and idle() then runs main-looper tasks that are
        // already due; delayed posts such as the tutorial's page slide still need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private MainActivity startWithoutTutorial() {
        // 1 is the value the tutorial stores on completion (asserted in
        // tutorial_fourPagesThenDoneStoresFlag), so the launch behaves as if it was already
        // finished.
        PreferenceUtil.write(mApp, "showTutorialDialog", 1);
        return start();
    }

    private static void idle(int seconds) {
        // Advances the paused looper's clock by that many seconds and runs every post that falls
        // due, so animations and delays finish without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** ドロワーの行をタップ (0 はヘッダー) */
    private static void tapDrawer(MainActivity a, int row) {
        ListView list = (ListView) a.findViewById(R.id.left_drawer);
        // Tests use these rows: 1 Today, 2 Timeline, 3 Colors, 4 Settings, 5 Help. The position is
        // also passed as the id, and idle(1) lets the fragment swap settle.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle(1);
    }

    private static void pressBack(MainActivity a) {
        // Both halves of the key press are sent, so the activity sees a complete back press
        // whether it reacts to the down or the up event.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(1);
    }

    private static Fragment content(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String headerBtnText(MainActivity a) {
        // On Today the button's child holds a today_day text showing the day of the month; on
        // Timeline and Colors the child is a plain TextView holding the screen's label.
        View v = ((FrameLayout) a.findViewById(R.id.main_header_btn)).getChildAt(0);
        return v instanceof TextView ? ((TextView) v).getText().toString()
                : ((TextView) v.findViewById(R.id.today_day)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Fixing 12:00 keeps offsets of a few seconds on the same calendar day: noon(0) + 3000 is
     * still today and noon(-1) is yesterday.
     */
    private static long noon(int dayOffset) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 12);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DATE, dayOffset);
        return cal.getTimeInMillis();
    }

    /**
     * Minimal diary at the given time with no image (null bitmap); only its date matters for the
     * drawer counts.
     */
    private void addDiary(long date) {
        Document d = new Document();
        d.title = "t";
        d.body = "b";
        d.date = date;
        DocumentTableHelper.doAddDocument(mApp, d, null);
    }

    // ---- user flows ----

    @Test
    public void start_showsMainScreenAndMakesFolders() {
        // Removing the whole SD_PATH tree makes the folder checks below prove that launch
        // recreates them.
        AppManager.deleteFile(new File(AppManager.SD_PATH));
        // The expected header text is the current two-digit day of the month, captured before
        // launch.
        String day = DateFormat.format("dd", System.currentTimeMillis()).toString();
        MainActivity a = startWithoutTutorial();

        assertTrue(a.findViewById(R.id.tool_bar) instanceof Toolbar);
        assertNotNull(a.getSupportActionBar());
        // ヘッダー + Today/Timeline/Colors/Settings/Help
        assertEquals(6, ((ListView) a.findViewById(R.id.left_drawer)).getAdapter().getCount());
        assertEquals(day, headerBtnText(a));
        ViewSwitcher bg = (ViewSwitcher) a.findViewById(R.id.bg_image_switcher);
        // With no photos in the media table the switcher holds a single KenBurnsView showing the
        // default image.
        assertEquals(1, bg.getChildCount());
        assertTrue(bg.getCurrentView() instanceof KenBurnsView);
        assertTrue(content(a) instanceof TodayFragment);
        for (String p : new String[] {AppManager.DATA_PATH, AppManager.IMAGE_PATH, AppManager.USER_IMAGE_PATH}) {
            assertTrue(p, new File(p).isDirectory());
        }
        assertTrue(new File(AppManager.IMAGE_PATH, ".nomedia").exists());
    }

    @Test
    public void tutorial_fourPagesThenDoneStoresFlag() {
        // 画面を回して作り直しても、FragmentManager が戻したチュートリアル 1 つだけ
        Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        // recreate() destroys and rebuilds the activity, and the loop below asserts that only one
        // TutorialDialog fragment exists afterwards, not one restored plus one new.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, launch).setup().recreate().get();
        // The tutorial appears after a delay, so three seconds of looper time are needed before
        // the dialog can be inspected.
        idle(3);
        TutorialDialog tutorial = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof TutorialDialog) {
                assertEquals(null, tutorial);
                tutorial = (TutorialDialog) f;
            }
        }
        Dialog d = tutorial.getDialog();
        assertTrue(d.isShowing());
        View c1 = d.findViewById(R.id.content1), c2 = d.findViewById(R.id.content2);
        assertEquals("1/4", text(c1, R.id.pageCnt));
        assertEquals(a.getString(R.string.tutorial_p1_title), text(c1, R.id.title));
        assertEquals(a.getString(R.string.tutorial_p1_t1), text(c1, R.id.body1));
        assertEquals(a.getString(R.string.tutorial_p1_t4), text(c1, R.id.body4));
        // 奇数ページは content1、偶数ページは content2
        View[] pages = {c1, c2, c1, c2};
        // Trace for p = 2: the next button on c1 (page 1) is pressed, and c2 must then show "2/4";
        // p = 4 presses c2 and expects c1's successor c2 to show "4/4".
        for (int p = 2; p <= 4; p++) {
            pages[p - 2].findViewById(R.id.nextBtn).performClick();
            idle(1);
            assertEquals(p + "/4", text(pages[p - 1], R.id.pageCnt));
        }
        assertEquals(a.getString(R.string.tutorial_p4_t1), text(c2, R.id.body1));
        // Pressing next on the last page closes the dialog and stores the completion flag checked
        // below.
        c2.findViewById(R.id.nextBtn).performClick();
        idle(1);
        assertFalse(d.isShowing());
        assertEquals(1, PreferenceUtil.readInt(mApp, "showTutorialDialog"));

        // 次の起動では出ない
        MainActivity next = start();
        for (Fragment f : next.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof TutorialDialog);
        }
    }

    @Test
    public void drawer_countsSwitchesAndOpensScreens() {
        // One diary yesterday, one today and one two days ago give all = 3, today = 1 and
        // yesterday = 1 in the drawer header.
        addDiary(noon(-1));
        addDiary(noon(0));
        addDiary(noon(-2));
        MainActivity a = startWithoutTutorial();
        // The header is row 0, built fresh from the adapter so its counts can be read without
        // scrolling.
        View header = ((ListView) a.findViewById(R.id.left_drawer)).getAdapter().getView(0, null, null);
        assertEquals("3", text(header, R.id.allCnt));
        assertEquals("1", text(header, R.id.todayCnt));
        assertEquals("1", text(header, R.id.yesterdayCnt));

        tapDrawer(a, 2);
        assertTrue(content(a) instanceof TimelineDocumentMultiListFragment);
        assertEquals(a.getString(R.string.main_btn_timeline), headerBtnText(a));
        tapDrawer(a, 3);
        assertTrue(content(a) instanceof ColorTagFragment);
        assertEquals(a.getString(R.string.main_btn_search), headerBtnText(a));
        tapDrawer(a, 1);
        assertTrue(content(a) instanceof TodayFragment);

        // Settings and Help start separate activities instead of swapping the content fragment,
        // which is why Today is still shown afterwards.
        tapDrawer(a, 4);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        tapDrawer(a, 5);
        assertEquals(HelpActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // 別画面を開いても Today のまま
        assertTrue(content(a) instanceof TodayFragment);
    }

    @Test
    @Config(shadows = RealViewAnimator.class)
    public void background_slideshowShowsTodaysPhotosInTurn() throws Exception {
        Uri media = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Registers the in-memory table under the "media" authority that EXTERNAL_CONTENT_URI
        // resolves to, before the activity queries it.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Width and height set the shape waitShape reports. The three photos from today are shown
        // newest first (wide, tall, square), and yesterday's photo is left out.
        addPhoto(media, "wide", 60, 20, noon(0) + 3000);
        addPhoto(media, "tall", 20, 60, noon(0) + 2000);
        addPhoto(media, "square", 40, 40, noon(0) + 1000);
        addPhoto(media, "old", 20, 60, noon(-1)); // 昨日の写真は出ない
        MainActivity a = startWithoutTutorial();
        ViewSwitcher bg = (ViewSwitcher) a.findViewById(R.id.bg_image_switcher);
        // With several of today's photos the switcher holds two KenBurnsViews that take turns.
        assertEquals(2, bg.getChildCount());
        // 実時間 10 秒での自然な切り替えを止め、切り替えはテストが onTransitionEnd で起こす
        for (int i = 0; i < 2; i++) {
            ((KenBurnsView) bg.getChildAt(i)).setTransitionGenerator(
                    new RandomTransitionGenerator(3600000L, new LinearInterpolator()));
        }

        // Until the test calls onTransitionEnd, the newest photo stays on the first view.
        assertEquals("wide", waitShape(bg, "wide"));
        String[] turns = {"tall", "square", "wide", "tall", "square"};
        for (int i = 0; i < turns.length; i++) {
            // Each call swaps to the other view, so the displayed child goes 1, 0, 1, ... while
            // the photos cycle through the three in order and wrap from square back to wide.
            a.onTransitionEnd(null);
            assertEquals((i + 1) % 2, bg.getDisplayedChild());
            assertEquals(turns[i], waitShape(bg, turns[i]));
        }

        // 3 枚目を表示中に設定でスライドショーを切り、2 枚がギャラリーから消えてから入れ直す:
        // 新しいリストの先頭（残った 1 枚）から
        mApp.getContentResolver().delete(media, "_data not like ?", new String[] {"%square.png"});
        setSlideshow(a, false);
        // With the slideshow off, the switcher drops back to one view showing the default image.
        assertEquals(1, bg.getChildCount());
        setSlideshow(a, true);
        // After turning it back on, the photo list is reloaded and holds only the square photo, so
        // one view is used and it shows that photo.
        assertEquals(1, bg.getChildCount());
        assertEquals("square", waitShape(bg, "square"));
    }

    /** ドロワー → Settings でスライドショーを切り替えて戻る */
    private static void setSlideshow(MainActivity a, boolean on) {
        tapDrawer(a, 4);
        // Settings is started for a result, so the test writes the preference itself and then
        // returns RESULT_SETTING_CHANGED, which makes the activity reload the background.
        IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        PreferenceManager.getDefaultSharedPreferences(a).edit()
                .putBoolean(SettingFragment.PRE_SLIDESHOW_PHOTO, on).commit();
        shadowOf(a).receiveResult(request.intent, SettingActivity.RESULT_SETTING_CHANGED, null);
        idle(1);
    }

    // ---- rules ----

    @Test
    public void backKey_fromTimelineAndColorsReturnsToToday() {
        MainActivity a = startWithoutTutorial();
        String todayBtn = headerBtnText(a);
        // Rows 2 and 3 are Timeline and Colors; back from each must restore Today and its
        // day-number header without finishing.
        for (int row : new int[] {2, 3}) {
            tapDrawer(a, row);
            assertFalse(content(a) instanceof TodayFragment);
            pressBack(a);
            assertTrue(content(a) instanceof TodayFragment);
            assertEquals(todayBtn, headerBtnText(a));
            assertFalse(a.isFinishing());
        }
        // Today での戻るはアプリを閉じる
        pressBack(a);
        // On Today, back is not consumed by the activity and it finishes.
        assertTrue(a.isFinishing());
    }

    @Test
    public void tutorial_backReturnsPageAndOnFirstPageFinishes() {
        // No flag is stored here, so the tutorial shows, and idle(3) waits until its first page
        // has slid in.
        MainActivity a = start();
        idle(3);
        Dialog d = ShadowDialog.getLatestDialog();
        View c1 = d.findViewById(R.id.content1);
        // 滑り出ていくページのボタンを続けて押しても、ページは飛ばない
        c1.findViewById(R.id.nextBtn).performClick();
        // The second click lands while page 1 is sliding out, and the check below shows it is
        // ignored: only one page is advanced.
        c1.findViewById(R.id.nextBtn).performClick();
        idle(1);
        assertEquals("2/4", text(d.findViewById(R.id.content2), R.id.pageCnt));
        // Back on page 2 returns to page 1 instead of closing, and page 1's texts are shown again.
        d.onBackPressed();
        idle(1);
        assertEquals("1/4", text(c1, R.id.pageCnt));
        assertEquals(a.getString(R.string.tutorial_p1_t2), text(c1, R.id.body2));
        // 戻ったページの次へもまた効く
        c1.findViewById(R.id.nextBtn).performClick();
        idle(1);
        d.onBackPressed();
        idle(1);
        assertFalse(a.isFinishing());
        // Back on page 1 closes the dialog and also finishes the activity.
        d.onBackPressed();
        idle(1);
        assertFalse(d.isShowing());
        assertTrue(a.isFinishing());
        // 完了していないのでフラグは立たない
        assertEquals(-1, PreferenceUtil.readInt(mApp, "showTutorialDialog"));
    }

    /** 最初のページが滑り込む前 (1.5 秒) に戻るを押しても、閉じて終わるだけ */
    @Test
    public void tutorial_backBeforeFirstPageSlidesInFinishes() {
        Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        // The lifecycle is driven by hand and the looper is not idled, so back is pressed while
        // the first page's delayed slide-in is still pending.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, launch)
                .create().start().postCreate(null).resume().get();
        ShadowDialog.getLatestDialog().onBackPressed();
        // Idling afterwards runs the pending slide-in post, and the activity must still end up
        // finishing.
        idle(3);
        assertTrue(a.isFinishing());
    }

    @Test
    public void background_defaultImageWhenSlideshowOff() throws Exception {
        // Photos exist, but the slideshow preference is off before launch, so the background must
        // ignore them.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Uri media = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        addPhoto(media, "wide", 60, 20, noon(0));
        addPhoto(media, "tall", 20, 60, noon(0) + 1000);
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean(SettingFragment.PRE_SLIDESHOW_PHOTO, false).commit();
        MainActivity a = startWithoutTutorial();
        ViewSwitcher bg = (ViewSwitcher) a.findViewById(R.id.bg_image_switcher);
        assertEquals(1, bg.getChildCount());
        // main_bg_default は正方形
        assertEquals("square", waitShape(bg, "square"));
        // With a single view, ending a transition leaves child 0 displayed.
        a.onTransitionEnd(null);
        assertEquals(0, bg.getDisplayedChild());
    }

    @Test
    public void analytics_screenViewAndEventReachTracker() {
        MainActivity a = startWithoutTutorial();
        // The header button on Today opens the diary editor and also sends a tracker event.
        a.findViewById(R.id.main_header_btn).performClick();
        assertEquals(WriteDiaryActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        List<Map<String, String>> hits = ((WrifleApplication) a.getApplication()).getTracker().getHits();
        Map<String, String> view = null;
        // Keeps the last screenview hit, which must be the Today screen.
        for (Map<String, String> h : hits) {
            if ("screenview".equals(h.get("hitType"))) {
                view = h;
            }
        }
        assertNotNull(view);
        assertEquals("(メインメニュー)Today画面", view.get("screenName"));
        // The click's event is the most recent hit, and its fields name the editor, the Today
        // screen and the header button.
        Map<String, String> event = hits.get(hits.size() - 1);
        assertEquals("event", event.get("hitType"));
        assertEquals("日記画面を開く", event.get("category"));
        assertEquals("(メインメニュー)Today画面", event.get("action"));
        assertEquals("ヘッダーボタン", event.get("label"));
    }

    // ---- MediaStore ----

    private void addPhoto(Uri media, String name, int w, int h, long dateMillis) throws Exception {
        File f = new File(mApp.getCacheDir(), name + ".png");
        // Writes a real w×h PNG using the JVM's ImageIO, so Glide can decode a file whose aspect
        // ratio is known.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, f.getAbsolutePath());
        // MediaStore keeps date_added in seconds, so the millisecond time is divided by 1000.
        v.put(MediaStore.Images.Media.DATE_ADDED, dateMillis / 1000);
        mApp.getContentResolver().insert(media, v);
    }

    /** 表示中の背景画像の形 (Glide の読み込みを待つ) */
    private static String waitShape(ViewSwitcher bg, String expected) {
        String shape = null;
        // Glide decodes off the main thread, so each round drains the looper and then sleeps 10 ms
        // in real time, allowing up to about 10 s. The loop stops early once the expected shape
        // appears.
        for (int i = 0; i < 1000 && !expected.equals(shape); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Drawable d = ((KenBurnsView) bg.getCurrentView()).getDrawable();
            // A wider drawable is "wide", a taller one "tall", equal sides "square", and null
            // means nothing has loaded yet.
            shape = d == null ? null
                    : d.getIntrinsicWidth() > d.getIntrinsicHeight() ? "wide"
                    : d.getIntrinsicWidth() < d.getIntrinsicHeight() ? "tall" : "square";
            if (!expected.equals(shape)) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // The last shape seen, possibly null or a different shape, is returned so the caller's
        // assertEquals reports what was actually shown.
        return shape;
    }

    /**
     * Robolectric の ShadowViewAnimator は表示中の子を自前で持ち、ViewSwitcher.getNextView が
     * 常に 2 番目の子を返してしまう。端末どおり ViewAnimator の実装で動かす。
     */
    @Implements(ViewAnimator.class)
    public static class RealViewAnimator extends ShadowViewGroup {
    }

    /** 端末の MediaStore の代わり: images テーブルを持つメモリ上の DB */
    public static class MediaProvider extends TableProvider {
        /**
         * The column names match MediaStore's DATA ("_data") and DATE_ADDED ("date_added") fields
         * that addPhoto fills and the slideshow test deletes by.
         */
        public MediaProvider() {
            super("images", "_id integer primary key, _data text, date_added integer");
        }
    }
}
