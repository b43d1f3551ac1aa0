/*
 * Runs the app's main screen: a navigation drawer switches the content area between three cached
 * list fragments (Today, Timeline and Search by color tag), while Settings and Help open separate
 * activities. A round header button changes its content and click action with the selected menu.
 * Behind the content, a Ken Burns slideshow shows up to four of today's photos from MediaStore, or
 * a bundled image. Every list fragment reports its scrolls back here, and onScroll moves the
 * header button, toolbar and background in parallax from them. mCurrentPosition ties this
 * together: selectItem sets it, and the header action, drawer highlight, back key and saved state
 * all read it.
 */
package com.galrolia.wrifle.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.flaviofaria.kenburnsview.Transition;
import com.galrolia.wrifle.R;
import com.galrolia.wrifle.alarm.AlarmReceiver;
import com.galrolia.wrifle.database.DocumentTableHelper;
import com.galrolia.wrifle.ui.dialog.ReviewRequestDialog;
import com.galrolia.wrifle.ui.diary.read.AbstractDocumentListFragment;
import com.galrolia.wrifle.ui.diary.read.TimelineDocumentMultiListFragment;
import com.galrolia.wrifle.ui.diary.read.TimelineDocumentSingleListFragment;
import com.galrolia.wrifle.ui.diary.read.search.ColorTagFragment;
import com.galrolia.wrifle.ui.diary.read.search.SearchDocumentListActivity;
import com.galrolia.wrifle.ui.diary.write.WriteDiaryActivity;
import com.galrolia.wrifle.ui.help.TutorialDialog;
import com.galrolia.wrifle.ui.setting.PasscodeLockActivity;
import com.galrolia.wrifle.ui.setting.SettingActivity;
import com.galrolia.wrifle.utils.PreferenceUtil;
import com.galrolia.wrifle.utils.StringUtil;
import com.galrolia.wrifle.utils.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The activity is the listener for its own header button, the drawer rows and the Ken Burns
 * transitions. Each list fragment it creates also gets it through setOnScrollListener, so one
 * onScroll serves whichever list is showing.
 */
public class MainActivity extends AppActivity implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        KenBurnsView.TransitionListener,
        AbsListView.OnScrollListener {
    /**
     * Bundle key for mCurrentPosition, written in onSaveInstanceState and read back in onCreate to
     * reopen the same menu after recreation.
     */
    private static final String SAVE_CURRENTPOS = "save_currentPosition";
    /**
     * The slideshow preference as last applied. onActivityResult compares it with the stored
     * preference and rebuilds the background only when they differ.
     */
    boolean mCurrentSlideshowSetting;
    /**
     * The timeline style as last applied. Value 1 selects the single-list timeline fragment; any
     * other value selects the multi-list one.
     */
    int mCurrentTimelineType;
    private Toolbar mToolbar;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView mDrawerList;
    private View mDrawerHeaderView;
    private DrawerMenuAdapter mDrawerAdapter;
    private View mTodayBtnView;
    private View mTimelineBtnView;
    private View mColorsBtnView;
    /**
     * Container for the header button. Its child view is swapped per menu, and onScroll and the
     * two animations drive its position, alpha and scale.
     */
    private FrameLayout mHeaderBtn;
    // メニュー、現在位置保持
    private int mCurrentPosition = -1;
    /**
     * Each fragment is created once and then reused, so returning to a menu only calls
     * resetSelection on the existing instance.
     */
    private TodayFragment mTodayListFragment;
    private AbstractDocumentListFragment mTimelineFragment;
    private ColorTagFragment mColorFragment;
    // スクロール位置から算出していたタイトルバーのアルファ値の基準値
    private int mHeaderBtnAlphaBaseNum;
    /**
     * Resting Y of the header button, read on the first scroll. While it is still zero, onScroll
     * takes that as "not yet measured".
     */
    private float mHeaderBtnFirstY;
    /**
     * True while a header scale animation runs. It stops onScroll from overwriting alpha and scale
     * in the middle of the animation.
     */
    private boolean mPlayingBtnAnim;
    private int mStatusBarHeight;
    private int mContentMarginTop;
    // Ken-Burns-View
    private ArrayList<File> mBgImageFileList;
    /**
     * Index into mBgImageFileList of the photo currently loaded. onTransitionEnd advances it and
     * wraps it to 0.
     */
    private int mCurrentImageIndex = 0;
    private ViewSwitcher mBgViewSwitcher;
    /**
     * Background Y last set while the list's first item was visible. Scroll offsets are added to
     * it once that item has scrolled away.
     */
    private int mBgViewKeepY = 0;
    // 背景がどのリスト表示に対するもんか見分ける為
    private int mBgViewStatePosition = 0;
    /**
     * Maximum number of today's photos to fetch for the slideshow. It is added to the query's sort
     * clause as a row limit.
     */
    private static final int BG_IMAGE_CNT = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppManager.init();
        // 写真表示に関する設定
        mCurrentSlideshowSetting = PreferenceUtil.showPhotoSlideshow(this);
        // タイムライン表示に関する設定
        mCurrentTimelineType = PreferenceUtil.getTimelineType(this);

        // ステータスバーの透過設定
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // Toolbar
        mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        // Must come before the getSupportActionBar() calls below; otherwise they would have no
        // action bar to configure.
        setSupportActionBar(mToolbar);
        // 未処理の通知全削除
        AlarmReceiver.deleteNotification(getContext());
        // パスコードが設定されていればロック画面を表示
        if (StringUtil.isNotEmpty(PreferenceUtil.read(getContext(), PasscodeLockActivity.PRE_PASSCODE_STR))) {
            // The lock screen is started on top of this activity. The rest of onCreate still runs
            // underneath it.
            Intent intent = new Intent(getContext(), PasscodeLockActivity.class);
            startActivity(intent);
        }
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow_left, Gravity.START);
        // Drawer row taps reach onItemClick. There, the header row added by setDrawerListItem
        // shifts every index up by one.
        mDrawerList.setOnItemClickListener(this);
        // ドロワーの選択色設定
        mDrawerList.setSelector(android.R.color.transparent);
        // Adds the header view before setAdapter. Older platform versions of ListView accept
        // header views only before an adapter is set.
        setDrawerListItem();
        // get rid of the titlebar
        getSupportActionBar().setTitle(null);
        // タイトルバーの表示設定
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // タイトルバーとDrawerの連動しているもの
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                R.string.drawer_open,
                R.string.drawer_close
        );
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        // Registering the toggle as drawer listener lets the home icon animate between its open
        // and closed states as the drawer slides.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mBgViewSwitcher = (ViewSwitcher) findViewById(R.id.bg_image_switcher);
        // Needs mBgViewSwitcher and mCurrentSlideshowSetting to be assigned first, which the lines
        // above do.
        setSlideshow();
        mHeaderBtn = (FrameLayout) findViewById(R.id.main_header_btn);
        mHeaderBtn.setOnClickListener(this);
        // A fresh start opens Today. isFirst=true makes the header button pop in from zero scale
        // instead of running the change animation.
        if (savedInstanceState == null) {
            selectItem(DrawerMenu.TODAY.position, true);
        } else {
            // 保存していた表示位置を復元
            int prevPosition = savedInstanceState.getInt(SAVE_CURRENTPOS);
            selectItem(prevPosition, true);
        }
        // チュートリアル未表示ならダイアログ表示（作り直しでは FragmentManager が前のダイアログを戻す）
        if (savedInstanceState == null && PreferenceUtil.readInt(getContext(), "showTutorialDialog") < 1) {
            TutorialDialog dialog = new TutorialDialog();
            dialog.show(getSupportFragmentManager(), null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(SAVE_CURRENTPOS, mCurrentPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // タイトルバーがクリックされたときのメニュー処理
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    private void setSlideshow() {
        // Clears the old children so repeated calls from onActivityResult don't pile up views.
        // onTransitionEnd relies on the child count to decide whether to rotate.
        mBgViewSwitcher.removeAllViews();
        if (mBgImageFileList != null) {
            mBgImageFileList.clear();
        }
        // A new list starts at its first (newest) photo.
        mCurrentImageIndex = 0;
        // With the slideshow off, the list stays cleared or null, so the default-image branch
        // below is taken.
        if (mCurrentSlideshowSetting) {
            mBgImageFileList = getBgImageFilePathList();
        }
        // A single child holding the bundled image. With one child, onTransitionEnd never switches
        // views, so Ken Burns keeps panning this one image.
        if (mBgImageFileList == null || mBgImageFileList.isEmpty()) {
            KenBurnsView bg = new KenBurnsView(this);
            Glide.with(this)
                 .load(R.drawable.main_bg_default)
                 .fitCenter()
                 .dontAnimate()
                 .into(bg);
            bg.setTransitionListener(this);
            mBgViewSwitcher.addView(bg);
        } else {
            // 画像数が1なら、1個だけ設定して交代させず
            KenBurnsView bg = new KenBurnsView(this);
            bg.setTransitionListener(this);
            mBgViewSwitcher.addView(bg);
            Glide.with(this)
                 .load(mBgImageFileList.get(mCurrentImageIndex))
                 .fitCenter()
                 .dontAnimate()
                 .into((ImageView)mBgViewSwitcher.getCurrentView());
            // A second child is added only when there are at least two photos. onTransitionEnd
            // loads each following photo into whichever child is hidden before flipping to it.
            if (mBgImageFileList.size() > 1) {
                KenBurnsView bg1 = new KenBurnsView(this);
                bg1.setTransitionListener(this);
                mBgViewSwitcher.addView(bg1);
            }
        }
    }

    private void setDrawerListItem() {
        mDrawerHeaderView = getDrawerHeaderView();
        mDrawerList.addHeaderView(mDrawerHeaderView);
        mDrawerAdapter = new DrawerMenuAdapter(getContext());
        // Rows follow the enum's declaration order, which matches each entry's position value 0 to
        // 4. So adapter index equals DrawerMenu.position.
        mDrawerAdapter.addAll(DrawerMenu.values());
        // add items to the list
        mDrawerList.setAdapter(mDrawerAdapter);
    }

    private View getDrawerHeaderView() {
        // Every header text is set to the English system font here. onResume fills in the three
        // count fields later.
        View header = getLayoutInflater().inflate(R.layout.drawer_list_header, null);
        TextView entries = (TextView) header.findViewById(R.id.entries);
        Util.setSystemEnFont(getContext(), entries);
        TextView all = (TextView) header.findViewById(R.id.all);
        Util.setSystemEnFont(getContext(), all);
        TextView allCnt = (TextView) header.findViewById(R.id.allCnt);
        Util.setSystemEnFont(getContext(), allCnt);
        TextView today = (TextView) header.findViewById(R.id.today);
        Util.setSystemEnFont(getContext(), today);
        TextView todayCnt = (TextView) header.findViewById(R.id.todayCnt);
        Util.setSystemEnFont(getContext(), todayCnt);
        TextView yesterday = (TextView) header.findViewById(R.id.yesterday);
        Util.setSystemEnFont(getContext(), yesterday);
        TextView yesterdayCnt = (TextView) header.findViewById(R.id.yesterdayCnt);
        Util.setSystemEnFont(getContext(), yesterdayCnt);
        return header;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the soft keyboard hidden whenever the main screen returns to the foreground.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );
        // ヘッダーの値を更新
        if (mDrawerHeaderView != null) {
            try {
                // Three counts: every record, then records in [today 00:00, tomorrow 00:00), then
                // records in [yesterday 00:00, today 00:00). For example, at 15:30 the first range
                // runs from 00:00 today for exactly 24 hours.
                Calendar cal = Calendar.getInstance();
                int itemCnt = DocumentTableHelper.getRecordCount(getContext());
                TextView allCnt = (TextView) mDrawerHeaderView.findViewById(R.id.allCnt);
                allCnt.setText(String.valueOf(itemCnt));
                // The calendar is reset to now because the add above moved it one day ahead. The
                // half-open range then ends at today's midnight.
                cal.setTimeInMillis(System.currentTimeMillis());
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                long startTime = cal.getTimeInMillis();
                cal.add(Calendar.DATE, 1);
                long endTime = cal.getTimeInMillis();
                itemCnt = DocumentTableHelper.getRecordCount(getContext(), startTime, endTime);
                TextView todayCnt = (TextView) mDrawerHeaderView.findViewById(R.id.todayCnt);
                todayCnt.setText(String.valueOf(itemCnt));
                cal.setTimeInMillis(System.currentTimeMillis());
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                endTime = cal.getTimeInMillis();
                cal.add(Calendar.DATE, -1);
                startTime = cal.getTimeInMillis();
                itemCnt = DocumentTableHelper.getRecordCount(getContext(), startTime, endTime);
                TextView yesterdayCnt = (TextView) mDrawerHeaderView.findViewById(R.id.yesterdayCnt);
                yesterdayCnt.setText(String.valueOf(itemCnt));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // レビューリクエスト
        ReviewRequestDialog.check(this);
        // Paired with onPause: only the currently shown background view has its Ken Burns
        // animation resumed or paused.
        KenBurnsView currentImage = (KenBurnsView) mBgViewSwitcher.getCurrentView();
        currentImage.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        KenBurnsView currentImage = (KenBurnsView) mBgViewSwitcher.getCurrentView();
        currentImage.pause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_header_btn:
                actHeaderBtn();
                break;
        }
    }

    private void actHeaderBtn() {
        // The action follows the menu on screen. Only the three fragment menus have a case, since
        // mCurrentPosition never holds Settings or Help.
        DrawerMenu menu = DrawerMenu.findByPosition(mCurrentPosition);
        switch (menu) {
            case TODAY:
                WriteDiaryActivity.open(this, mTodayListFragment.getScreenName(), "ヘッダーボタン");
                break;
            case TIMELINE:
                // Asks the timeline fragment to open its date picker, letting the user jump to a
                // date.
                mTimelineFragment.setSelectionOpenDatePicker();
                break;
            case SEARCH:
                // The header button view is passed along to the search activity.
                SearchDocumentListActivity.open(this, mHeaderBtn);
                break;
        }
    }

    // リスト選択時の処理
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 is the drawer header, so subtracting 1 turns the row index into
        // DrawerMenu.position. A tap on the header gives -1, which matches no entry and is
        // ignored.
        selectItem(position - 1, false);
    }

    /**
     * Does nothing when position is already current. Fragment menus swap the content with
     * animation, update the header button, check the row, close the drawer and record the
     * position. Settings and Help only launch their activity, so the drawer stays open and the
     * current list stays selected.
     */
    private void selectItem(int position, boolean isFirst) {
        if (mCurrentPosition != position) {
            DrawerMenu menu = DrawerMenu.findByPosition(position);
            if (menu != null) {
                Fragment fragment = null;
                switch (menu) {
                    case TODAY:
                        if (mTodayListFragment == null) {
                            mTodayListFragment = TodayFragment.newInstance();
                            mTodayListFragment.setOnScrollListener(this);
                        } else {
                            // 2回目以降なら表示位置を修正
                            mTodayListFragment.resetSelection();
                        }
                        fragment = mTodayListFragment;
                        break;
                    case TIMELINE:
                        if (mTimelineFragment == null) {
                            // Type 1 builds the single-list timeline; any other value builds the
                            // multi-list timeline. Because the choice is cached here,
                            // onActivityResult must null the field when the style changes.
                            if (mCurrentTimelineType == 1) {
                                mTimelineFragment = TimelineDocumentSingleListFragment.newInstance();
                            } else {
                                mTimelineFragment = TimelineDocumentMultiListFragment.newInstance();
                            }
                            mTimelineFragment.setOnScrollListener(this);
                        } else {
                            mTimelineFragment.resetSelection();
                        }
                        fragment = mTimelineFragment;
                        break;
                    case SEARCH:
                        if (mColorFragment == null) {
                            mColorFragment = ColorTagFragment.newInstance();
                            mColorFragment.setOnScrollListener(this);
                        } else {
                            mColorFragment.resetSelection();
                        }
                        fragment = mColorFragment;
                        break;
                    case SETTINGS:
                        SettingActivity.open(this);
                        break;
                    case HELP:
                        HelpActivity.open(this);
                        break;
                }
                // Fragment is null only for Settings and Help, which skips all of the content and
                // header updates below.
                if (fragment != null) {
                    if (isFirst) {
                        showHeaderBtn(menu);
                    } else {
                        changeHeaderBtn(menu);
                    }
                    // update the main content by replacing fragments
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // back stackを一旦削除
                    for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                        fragmentManager.popBackStack();
                    }
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    // Sets the enter and exit animations for the replace transaction committed
                    // just below.
                    ft.setCustomAnimations(
                            R.anim.fragment_drawer_menu_in,
                            R.anim.fragment_drawer_menu_out
                    );
                    ft.replace(R.id.content_frame, fragment).commit();
                    // update selected item, then close the drawer
                    mDrawerList.setItemChecked(position, true);
                    mDrawerLayout.closeDrawer(mDrawerList);
                    // Recorded only after the transaction is committed, so the header action, back
                    // key, drawer highlight and saved state all refer to the fragment now shown.
                    mCurrentPosition = position;
                }
            }
        }
    }

    /**
     * Each menu's button content is inflated once and cached, so switching back reuses the same
     * view. The Today date text is fixed when it is first inflated. Returns null for Settings and
     * Help, which selectItem never passes here.
     */
    private View getHeaderBtnContent(DrawerMenu menu) {
        View view = null;
        switch (menu) {
            case TODAY:
                if (mTodayBtnView == null) {
                    long now = System.currentTimeMillis();
                    mTodayBtnView = getLayoutInflater().inflate(R.layout.main_btn_today, null);
                    TextView month = (TextView) mTodayBtnView.findViewById(R.id.today_month);
                    // Month name uses the default locale and the day is two digits (e.g. "05").
                    // The weekday is forced to English and upper-cased, e.g. "Mon" becomes "MON".
                    month.setText(new SimpleDateFormat("MMM").format(now));
                    TextView day = (TextView) mTodayBtnView.findViewById(R.id.today_day);
                    day.setText(DateFormat.format("dd", now));
                    TextView week = (TextView) mTodayBtnView.findViewById(R.id.today_week);
                    SimpleDateFormat sdf = new SimpleDateFormat("E", Locale.ENGLISH);
                    week.setText(sdf.format(now).toUpperCase());
                }
                view = mTodayBtnView;
                break;
            case TIMELINE:
                if (mTimelineBtnView == null) {
                    mTimelineBtnView = getLayoutInflater().inflate(R.layout.main_btn_timeline, null);
                }
                view = mTimelineBtnView;
                break;
            case SEARCH:
                if (mColorsBtnView == null) {
                    mColorsBtnView = getLayoutInflater().inflate(R.layout.main_btn_search, null);
                }
                view = mColorsBtnView;
                break;
        }
        return view;
    }

    /**
     * Used for the first selection. The content is attached while the button is at scale 0, then
     * both axes grow to 1 together over 300 ms after a 500 ms delay.
     */
    private void showHeaderBtn(final DrawerMenu menu) {
        mHeaderBtn.setScaleX(0f);
        mHeaderBtn.setScaleY(0f);
        mHeaderBtn.addView(getHeaderBtnContent(menu));
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mHeaderBtn, "scaleX", 0f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mHeaderBtn, "scaleY", 0f, 1f);
        AnimatorSet scaleSet = new AnimatorSet();
        // 同時再生が設定されるように
        scaleSet.playTogether(scaleX, scaleY);
        scaleSet.setStartDelay(500);
        scaleSet.setDuration(300);
        // フラグ設定用のリスナ
        scaleSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mPlayingBtnAnim = true;
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                mPlayingBtnAnim = false;
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                mPlayingBtnAnim = false;
            }
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        scaleSet.start();
    }

    /**
     * Each scale animator runs 1→0, then repeats once in reverse 0→1, so the button shrinks away
     * and grows back. With 300 ms per pass this takes 600 ms. The content is swapped at the
     * repeat, when the button is invisible at scale 0.
     */
    private void changeHeaderBtn(final DrawerMenu menu) {
        // Full alpha is restored because onScroll may have faded the button. Otherwise the new
        // content could come back translucent.
        mHeaderBtn.setAlpha(1f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mHeaderBtn, "scaleX", 1f, 0f);
        scaleX.setRepeatMode(ValueAnimator.REVERSE);
        scaleX.setRepeatCount(1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mHeaderBtn, "scaleY", 1f, 0f);
        scaleY.setRepeatMode(ValueAnimator.REVERSE);
        scaleY.setRepeatCount(1);
        AnimatorSet scaleSet = new AnimatorSet();
        scaleSet.playTogether(scaleX, scaleY);
        scaleSet.setDuration(300);
        // Only scaleX carries the listener. scaleY has the same timing, so one set of callbacks
        // covers both.
        scaleX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mPlayingBtnAnim = true;
                if (Util.hasLollipop()) {
                    // On Lollipop and later, a circular reveal grows from the switcher's centre,
                    // starting at a 160 dp radius and ending at its diagonal. For example, a
                    // 1080×1920 px view ends at a radius of about 2203 px.
                    Animator animator = ViewAnimationUtils.createCircularReveal(
                            mBgViewSwitcher,
                            mBgViewSwitcher.getWidth() / 2,
                            mBgViewSwitcher.getHeight() / 2,
                            Util.dp2px(getContext(), 160),
                            (float) Math.hypot(mBgViewSwitcher.getWidth(), mBgViewSwitcher.getHeight())
                    );
                    animator.setDuration(500);
                    animator.start();
                }
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                mPlayingBtnAnim = false;
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                mPlayingBtnAnim = false;
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
                // 一旦削除して最新のみ表示にする
                mHeaderBtn.removeAllViews();
                mHeaderBtn.addView(getHeaderBtnContent(menu));
            }
        });
        scaleSet.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SettingActivity.REQUEST_CODE:
                switch (resultCode) {
                    default:
                        break;
                    case SettingActivity.RESULT_SETTING_CHANGED:
                        // 設定画面の変更チェック
                        // タイムライン表示スタイル
                        int newTimelineType = PreferenceUtil.getTimelineType(this);
                        if (mCurrentTimelineType != newTimelineType) {
                            mCurrentTimelineType = newTimelineType;
                            mTimelineFragment = null;
                            // timelineが現在表示されていたなら取り直しの処理を行う
                            if (mCurrentPosition == DrawerMenu.TIMELINE.position) {
                                // 一度初期化
                                mCurrentPosition = -1;
                                selectItem(DrawerMenu.TIMELINE.position, false);
                            }
                        }
                        // The slideshow is rebuilt only when its setting actually changed.
                        boolean newSlideshowSetting = PreferenceUtil.showPhotoSlideshow(this);
                        if (mCurrentSlideshowSetting != newSlideshowSetting) {
                            mCurrentSlideshowSetting = newSlideshowSetting;
                            setSlideshow();
                        }
                        break;
                }
                break;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Today以外の表示中に「戻る」を押下したらTodayに戻る
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            // ドロワーが出ていれば引っ込めて、アプリ終了処理とりやめ
            if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                mDrawerLayout.closeDrawers();
                return true;
            }
            // ドロワーを開いていないなら、何かを開いていないか確認(backstackカウントを参照)
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                // 何も開いていないなら、現在のリストがtodayかチェック
                if (mCurrentPosition != DrawerMenu.TODAY.position) {
                    // todayでないので、todayに戻る
                    selectItem(DrawerMenu.TODAY.position, false);
                    invalidateOptionsMenu();
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private ArrayList<File> getBgImageFilePathList() {
        // Builds today's window, from 00:00 to the next 00:00, in millis. It is divided by 1000
        // below because MediaStore's date_added is in seconds.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Long startMillis = cal.getTimeInMillis();
        cal.add(Calendar.DATE, 1);
        Long stopMillis = cal.getTimeInMillis();
        String[] proj = { MediaStore.Images.Media.DATA };
        String[] params = {
                String.valueOf(startMillis / 1000),
                String.valueOf(stopMillis / 1000)
        };
        // Reads only the file-path column. The limit is added to the sort clause, so at most
        // BG_IMAGE_CNT rows come back, newest first.
        Cursor imageCursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                proj,
                "date_added >= ? and date_added < ?",
                params,
                "date_added desc limit " + String.valueOf(BG_IMAGE_CNT));
        // Returns null when the cursor is null or has no rows. setSlideshow treats that the same
        // as an empty list.
        ArrayList<File> imageFileList = null;
        if (imageCursor != null && imageCursor.moveToFirst()) {
            imageFileList = new ArrayList<>();
            do {
                imageFileList.add(new File(imageCursor.getString(0)));
            } while (imageCursor.moveToNext());
        }
        if (imageCursor != null) {
            imageCursor.close();
        }
        return imageFileList;
    }

    @Override
    public void onTransitionStart(Transition transition) {
    }

    /**
     * Runs each time a Ken Burns pan finishes. With two children, it loads the next photo into the
     * hidden view and flips to it. Example with 3 photos: index 2 becomes 3, which is ≥3, so it
     * wraps to 0.
     */
    @Override
    public void onTransitionEnd(Transition transition) {
        // 画像が1個の場合は切り替えずにそのまま表示
        if (mBgViewSwitcher.getChildCount() != 1) {
            if (++mCurrentImageIndex >= mBgImageFileList.size()) {
                mCurrentImageIndex = 0;
            }
            Glide.with(this)
                 .load(mBgImageFileList.get(mCurrentImageIndex))
                 .fitCenter()
                 .dontAnimate()
                 .into((ImageView)mBgViewSwitcher.getNextView());
            mBgViewSwitcher.showNext();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * リストのスクロールを検知して、タイトルバーの色を変えるように
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Nothing happens while the list has no child views.
        if (view.getChildAt(0) != null) {
            // Sizes and the button's resting Y are only valid after layout, so they are read on
            // the first scroll. A zero value in either field triggers another read.
            if (mContentMarginTop == 0 || mHeaderBtnFirstY == 0) {
                // onCreate後、座標が設定されてから取得しないとダメなので、ここで１回取得
                mStatusBarHeight = Util.getStatusBarHeight(this);
                mContentMarginTop = getResources().getDimensionPixelSize(R.dimen.main_content_margin_top);
                mHeaderBtnFirstY = mHeaderBtn.getY();
                // アルファ値算出の基準値(120dp)
                mHeaderBtnAlphaBaseNum = Util.dp2px(getContext(), 120);
            }
            int contentTopY = view.getChildAt(0).getTop();
            if (firstVisibleItem == 0) {
                /**
                 * ヘッダーボタンのY座標をセットし、スクロール量からアルファ値を算出してセットする
                 */
                int btnTopY = contentTopY - mContentMarginTop;
                mHeaderBtn.setY(mHeaderBtnFirstY + btnTopY);
                // This works out to (top − M + B) / B, where M is the content margin and B is 120
                // dp. Alpha is 1 when top = M and 0 when top = M − B. Example with M=300 px and
                // B=360 px: top=120 gives (120−300+360)/360 = 0.5.
                float alphaAjust = (float) mContentMarginTop - (float) mHeaderBtnAlphaBaseNum;
                float btnAlpha = ((float) contentTopY - alphaAjust) / ((float) mContentMarginTop - alphaAjust);
                if (btnAlpha > 0 && !mPlayingBtnAnim) {
                    mHeaderBtn.setAlpha(btnAlpha);
                    mHeaderBtn.setScaleX(btnAlpha);
                    mHeaderBtn.setScaleY(btnAlpha);
                }
                // Once the content top rises above the toolbar plus status bar, the toolbar's
                // bottom edge is pinned to the content top, so the toolbar is pushed upward.
                if (contentTopY < mToolbar.getHeight() + mStatusBarHeight) {
                    int newToolbarY = contentTopY - mToolbar.getHeight();
                    mToolbar.setY(newToolbarY);
                    // スクロールして、tool_barが見えなくなる前にステータスバーの色を変更する
                    if (newToolbarY > -(mToolbar.getHeight() + mStatusBarHeight)) {
                        // 0.0-1.0の間で座標値を算出
                        float scrollPercent = contentTopY /
                                (float) (mToolbar.getHeight() + mStatusBarHeight);
                        // その値を変化させるための数字をかけてあげる
                        // magic number: 120
                        float alpha = 120 * (1 - scrollPercent);
                        setStatusBarColor(Color.argb((int)alpha, 0, 0, 0));
                    }
                } else {
                    // Otherwise the toolbar rests just below the status bar, and a transparent
                    // status bar is restored.
                    mToolbar.setY(mStatusBarHeight);
                    // 0はalphaがゼロの意味。
                    setStatusBarColor(0);
                }
            }

            /**
             * Ken Burns background image
             *
             * 上記のcontentTopY変数使いまわし
             */
            int minBgY = -(mBgViewSwitcher.getHeight() - mStatusBarHeight);
            if (firstVisibleItem == 0) {
                int btnTopY = contentTopY - mContentMarginTop;
                // The background moves half as far as the content for a parallax effect. Content
                // raised 200 px raises the background 100 px.
                int bgTopY = btnTopY / 2;
                if (bgTopY > minBgY) {
                    mBgViewSwitcher.setY(bgTopY);
                    mBgViewKeepY = bgTopY;
                    // Marks the background as bound to this list. When the next row becomes first
                    // visible, that row index matches 1.
                    mBgViewStatePosition = 1;
                }
            } else {
                // Past the first row, half of the first child's (non-positive) top is added to the
                // kept Y. This applies only when the first visible row matches the bound state.
                // State 0 adopts the current row; state -1 from hideHeader freezes the background
                // until the first row is visible again.
                int bgTopY = mBgViewKeepY + (contentTopY / 2);
                if (bgTopY > minBgY
                        && mBgViewStatePosition == firstVisibleItem) {
                    mBgViewSwitcher.setY(bgTopY);
                } else if (mBgViewStatePosition == 0){
                    // 違うリストに対してスクロールされる値を取得した場合は
                    // 無視するようにする。
                    mBgViewStatePosition = firstVisibleItem;
                }
            }
        }
    }

    /**
     * Moves the header button and toolbar fully off-screen and the background up to a status-bar
     * strip. It also unbinds the background so scrolls past the first row no longer move it.
     */
    public void hideHeader() {
        mHeaderBtn.setY(-mHeaderBtn.getHeight());
        mHeaderBtn.setAlpha(0f);
        mHeaderBtn.setScaleX(0f);
        mHeaderBtn.setScaleY(0f);
        mToolbar.setY(-mToolbar.getHeight());
        mBgViewSwitcher.setY(-mBgViewSwitcher.getHeight() + Util.getStatusBarHeight(this));
        // 背景をどのリストのスクロールにも追従させない
        mBgViewStatePosition = -1;
    }

    /**
     * Drawer row adapter using the view-holder pattern. It styles the row matching
     * mCurrentPosition in its menu's theme colour and every other row in the default colours.
     */
    private class DrawerMenuAdapter extends ArrayAdapter<DrawerMenu> {
        private LayoutInflater inflater;
        public DrawerMenuAdapter(Context context) {
            super(context, R.layout.drawer_list_item);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DrawerMenu item = getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.drawer_list_item, null);
                holder = new ViewHolder();
                holder.divider = convertView.findViewById(R.id.divider);
                holder.containerTopMargin = convertView.findViewById(R.id.container_top_margin);
                holder.container = convertView.findViewById(R.id.container);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.text = (TextView) convertView.findViewById(R.id.text);
                Util.setSystemEnFont(getContext(), holder.text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Today gets a top margin. Settings gets a divider and margin, which set it and Help
            // apart from the three list menus.
            switch (item) {
                case TODAY:
                    holder.divider.setVisibility(View.GONE);
                    holder.containerTopMargin.setVisibility(View.VISIBLE);
                    break;
                case SETTINGS:
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.containerTopMargin.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.divider.setVisibility(View.GONE);
                    holder.containerTopMargin.setVisibility(View.GONE);
                    break;
            }
            // Adapter positions exclude the header, so they compare directly with
            // mCurrentPosition. Only the three fragment menus can match, and only they have a
            // nonzero theme colour.
            if (position == mCurrentPosition) {
                holder.container.setBackgroundResource(R.color.drawer_bg_pressed);
                if (item.hasIcon()) {
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setImageResource(item.iconResId);
                    holder.icon.setColorFilter(getResources().getColor(item.themeColorResId));
                } else {
                    holder.icon.setVisibility(View.GONE);
                }
                holder.text.setText(item.nameResId);
                holder.text.setTextColor(
                        getContext().getResources().getColor(item.themeColorResId)
                );
            } else {
                holder.container.setBackgroundResource(R.drawable.drawer_list_bg);
                if (item.hasIcon()) {
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setImageResource(item.iconResId);
                    // The tint is cleared because a recycled row may still carry it from a
                    // previously selected row.
                    holder.icon.setColorFilter(null);
                } else {
                    holder.icon.setVisibility(View.GONE);
                }
                holder.text.setText(item.nameResId);
                holder.text.setTextColor(
                        getContext().getResources().getColor(R.color.black)
                );
            }
            return convertView;
        }
        private class ViewHolder {
            View divider;
            View containerTopMargin;
            View container;
            ImageView icon;
            TextView text;
        }
    }

    /**
     * Drawer entries in row order. Position is the adapter index; Settings and Help use 0 for icon
     * and colour, meaning they have neither.
     */
    private enum DrawerMenu {
        TODAY(
                0,
                R.string.en_top_today,
                R.drawable.ic_drawer_today_24dp,
                R.color.drawer_theme_today
        ),
        TIMELINE(
                1,
                R.string.drawer_menu_timeline,
                R.drawable.ic_drawer_timeline_24dp,
                R.color.drawer_theme_timeline
        ),
        SEARCH(
                2,
                R.string.drawer_menu_search,
                R.drawable.ic_drawer_search_24dp,
                R.color.drawer_theme_search
        ),
        SETTINGS(
                3,
                R.string.drawer_menu_setting,
                0, 0
        ),
        HELP(
                4,
                R.string.drawer_menu_help,
                0, 0
        );
        final int position;
        final int nameResId;
        final int iconResId;
        final int themeColorResId;

        DrawerMenu(int position, int nameResId, int iconResId, int themeColorResId) {
            this.position = position;
            this.nameResId = nameResId;
            this.iconResId = iconResId;
            this.themeColorResId = themeColorResId;
        }

        /**
         * Linear search by position. Returns null for any value not in the enum, such as -1 from
         * the header row or the initial state.
         */
        public static DrawerMenu findByPosition(int position) {
            DrawerMenu menu = null;
            for (DrawerMenu entry : values()) {
                if (entry.position == position) {
                    menu = entry;
                    break;
                }
            }
            return menu;
        }

        /**
         * An icon resource of 0 marks an entry without an icon. The adapter hides the icon view
         * for those rows.
         */
        public boolean hasIcon() {
            return iconResId != 0;
        }
    }
}
