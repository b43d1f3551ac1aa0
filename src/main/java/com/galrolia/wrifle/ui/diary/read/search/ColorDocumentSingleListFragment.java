/*
 * Lists the documents of one color tag in the single column layout. newInstance stores the tag id
 * in the fragment arguments, and onCreate reads it into mColorId. getDocumentList then queries the
 * documents for that id whenever the base list asks for data, so onCreate must have run first.
 * onActivityCreated pads the list view.
 */
package com.galrolia.wrifle.ui.diary.read.search;

import android.os.Bundle;

import com.galrolia.wrifle.bean.Document;
import com.galrolia.wrifle.database.DocumentTableHelper;
import com.galrolia.wrifle.ui.diary.read.AbstractDocumentSingleListFragment;
import com.galrolia.wrifle.utils.Util;

import java.util.List;

/**
 * 色タグに含まれるドキュメントリストの表示画面
 */
public class ColorDocumentSingleListFragment extends AbstractDocumentSingleListFragment {
    /**
     * Argument key for the tag id; arguments are kept across recreation, so the id comes back
     * without savedInstanceState.
     */
    private static final String SAVE_COLORID = "save_colorId";
    /** 色タグID */
    private long mColorId;

    /**
     * コンストラクター
     */
    public static ColorDocumentSingleListFragment newInstance(long colorId) {
        ColorDocumentSingleListFragment fragment = new ColorDocumentSingleListFragment();
        final Bundle saveData = new Bundle();
        saveData.putLong(SAVE_COLORID, colorId);
        fragment.setArguments(saveData);
        return fragment;
    }

    @Override
    public String getScreenName() {
        // Same screen name as the multi column list, so both layouts report as one screen.
        return "色タグのタイムライン";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //実行パラメータを受け取る
        mColorId = getArguments().getLong(SAVE_COLORID);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Padding is 10dp at the top, 30dp at the bottom and 5dp at each side, converted to
        // pixels.
        final int paddingTop = Util.dp2px(getContext(), 10);
        final int paddingBottom = Util.dp2px(getContext(), 30);
        final int padddingSide = Util.dp2px(getContext(), 5);
        getListView().setPadding(padddingSide, paddingTop, padddingSide, paddingBottom);
        // Turning clipping off lets rows draw inside the padded area while scrolling instead of
        // being cut at its edge.
        getListView().setClipToPadding(false);
    }

    @Override
    public List<Document> getDocumentList() {
        //色タグ付きの日記を取得
        return DocumentTableHelper.findDocumentsByColor(getContext(), mColorId);
    }
}
