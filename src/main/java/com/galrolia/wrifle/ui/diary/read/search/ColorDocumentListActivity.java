/*
 * Shows the documents that carry one color tag. open() starts this screen with the tag id in the
 * intent. On Lollipop and later with a view given, that view is animated in as the shared element
 * named "color". onCreate reads the id and loads the tag. It colors the toolbar and status bar and
 * sets the title, then adds one list fragment unless one was restored. On Lollipop and later the
 * fragment is added only after a 300 ms background wait; addFragment chooses the single or multi
 * column list from the timeline preference.
 */
package com.galrolia.wrifle.ui.diary.read.search;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.bean.ColorTag;
import com.galrolia.wrifle.database.TagColorTableHelper;
import com.galrolia.wrifle.ui.AppActivity;
import com.galrolia.wrifle.ui.diary.read.AbstractDocumentListFragment;
import com.galrolia.wrifle.utils.ColorUtil;
import com.galrolia.wrifle.utils.PreferenceUtil;
import com.galrolia.wrifle.utils.Util;

/**
 * 色タグに含まれるドキュメントリストの表示画面
 */
public class ColorDocumentListActivity extends AppActivity {
    /**
     * Intent extra key for the tag id; onCreate reads it back with 0 as the default when it is
     * absent.
     */
    private static final String SAVE_COLORID = "save_colorId";
    /**
     * Without Lollipop or without arcView, the screen opens with a plain start and no shared
     * element transition.
     */
    public static void open(Activity activity, long colorId, View arcView) {
        Intent intent = new Intent(activity, ColorDocumentListActivity.class);
        intent.putExtra(SAVE_COLORID, colorId);
        if(Util.hasLollipop() && arcView != null) {
            activity.startActivity(
                    intent, ActivityOptions.makeSceneTransitionAnimation(activity, arcView, "color").toBundle());
        } else {
            activity.startActivity(intent);
        }
    }
    /** 処理対象の色タグID */
    private long mColorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline_colors);

        //実行パラメータを取得
        mColorId = getIntent().getLongExtra(SAVE_COLORID, 0L);

        //DBから処理対象の色タグを取得する。
        ColorTag colorTag = TagColorTableHelper.findById(getApplicationContext(), mColorId);

        //Toolbarを追加する。
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        //色を変更
        final int actionbarColorCode = ColorUtil.visibleColorOnWhite(colorTag.getColor());
        // The up arrow enabled here is handled in onOptionsItemSelected, which finishes this
        // screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The toolbar and status bar both use the same converted color, so the two always match
        // for a given tag.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(actionbarColorCode));
        setTitle(colorTag.title);
        setStatusBarColor(actionbarColorCode);

        //フラグメントの追加（再生成時は復元されたものを使う）
        if(getSupportFragmentManager().findFragmentById(R.id.content) != null) {
            // After recreation the fragment manager has already restored the list, so returning
            // here avoids stacking a second fragment on top of it.
            return;
        }
        if(Util.hasLollipop()) {
            //遷移アニメーションを待ってからFragmentを追加する
            new AsyncTask<Void, Void, Void>(){
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // The sleep runs on a background thread, so the UI stays responsive;
                        // onPostExecute then runs on the main thread about 300 ms later.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // A screen destroyed during the wait (closed or rotated) gets no list; the
                    // recreated screen adds its own.
                    if(!isDestroyed()) {
                        addFragment();
                    }
                }
            }.execute();
        } else {
            addFragment();
        }
    }
    /**
     * Builds a list fragment for mColorId and adds it to the content container with enter and exit
     * animations.
     */
    private void addFragment() {
        //設定からシングルカラムか、マルチカラムかを判定する
        AbstractDocumentListFragment fragment = null;
        // Timeline type 1 selects the single column list; any other value gives the multi column
        // list.
        if(PreferenceUtil.getTimelineType(this) == 1) {
            fragment = ColorDocumentSingleListFragment.newInstance(mColorId);
        } else {
            fragment = ColorDocumentMultiListFragment.newInstance(mColorId);
        }

        //フラグメントを追加
        // 待機後の追加は状態の保存後にもなり得る（保存されなければ再生成時に追加し直す）
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                R.anim.fragment_drawer_menu_in, R.anim.fragment_drawer_menu_out);
        ft.add(R.id.content, fragment).commitAllowingStateLoss();
    }

    /**
     * The home button closes the screen and returns true; every other item goes to the superclass,
     * whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch(item.getItemId()) {
            case android.R.id.home:{
                finish();
                break;
            }
            default: {
                result = super.onOptionsItemSelected(item);
                break;
            }
        }
        return result;
    }
}
