/*
 * Shows a diary search screen. A SearchView placed in the toolbar collects a query and, on submit,
 * hands it to the SearchDocumentListFragment held in R.id.content. The open method starts the
 * screen, and onCreate builds the toolbar, then the search field and then the fragment. The search
 * field is created from the toolbar's context so it takes the toolbar's theme, and the Up button
 * only finishes this activity.
 */
package com.galrolia.wrifle.ui.diary.read.search;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.ui.AppActivity;
import com.galrolia.wrifle.utils.StringUtil;
import com.galrolia.wrifle.utils.Util;

/**
 * 日記の検索画面
 */
public class SearchDocumentListActivity extends AppActivity implements SearchView.OnQueryTextListener {
    public static void open(Activity activity, View arcView) {
        Intent intent = new Intent(activity, SearchDocumentListActivity.class);
        // The layout is shared with ColorDocumentListActivity, so is its transition name "color".
        if(Util.hasLollipop() && arcView != null) {
            activity.startActivity(
                    intent, ActivityOptions.makeSceneTransitionAnimation(activity, arcView, "color").toBundle());
        } else {
            activity.startActivity(intent);
        }
    }
    /** 検索結果の一覧 */
    private SearchDocumentListFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline_colors);

        //Toolbarを追加する。
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        //色を変更
        final int actionbarColorCode = getResources().getColor(R.color.drawer_theme_search);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Hiding the title leaves the toolbar space to the search field added below.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(actionbarColorCode));
        setStatusBarColor(actionbarColorCode);

        //検索欄をToolbarに追加する。
        SearchView searchView = new SearchView(toolbar.getContext());
        // Not iconified means the field appears expanded rather than as a search icon.
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getString(R.string.main_btn_search));
        searchView.setOnQueryTextListener(this);
        toolbar.addView(searchView);

        //フラグメントの追加（再生成時は復元されたものを使う）
        mFragment = (SearchDocumentListFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if(mFragment == null) {
            // A fragment is added only when none was restored; adding one on every recreation
            // would put a second list into R.id.content.
            mFragment = SearchDocumentListFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.content, mFragment).commit();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // 空の検索語では検索しない
        if(StringUtil.isNotEmpty(query)) {
            // mFragment is always set in onCreate, before any query can be submitted.
            mFragment.search(query);
        }
        // Returning false leaves the SearchView to run its default handling after the search.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Nothing runs while typing; only a submitted query updates the list.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch(item.getItemId()) {
            // The Up button closes this screen instead of navigating to a parent activity.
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
