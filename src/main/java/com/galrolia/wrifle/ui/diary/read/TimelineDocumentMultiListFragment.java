/*
 * Timeline screen built on the multi-list base. Its data is every stored document, read newest
 * first. After the activity is created it pads the list: top padding from a dimension resource,
 * 30dp at the bottom and 5dp on each side.
 */
package com.galrolia.wrifle.ui.diary.read;

import android.os.Bundle;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.bean.Document;
import com.galrolia.wrifle.database.AppDBHelper;
import com.galrolia.wrifle.database.DocumentTableHelper;
import com.galrolia.wrifle.utils.Util;

import java.util.ArrayList;

public class TimelineDocumentMultiListFragment extends AbstractDocumentMultiListFragment {

	public static TimelineDocumentMultiListFragment newInstance() {
		TimelineDocumentMultiListFragment fragment = new TimelineDocumentMultiListFragment();
		return fragment;
	}

	@Override
	public String getScreenName() {
		return "(メインメニュー)タイムライン画面";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// listView Only
		int paddingTop = getResources().getDimensionPixelSize(R.dimen.main_content_margin_top);
		// These values are converted from dp, so the padding scales with screen density.
		int paddingBottom = Util.dp2px(getContext(), 30);
		int paddingLeft = Util.dp2px(getContext(), 5);
		int paddingRight = paddingLeft;
		getListView().setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		// Turning off padding clipping lets rows scroll through the padded area instead of being
		// cut off at its edge.
		getListView().setClipToPadding(false);
	}

	@Override
	protected ArrayList<Document> getDataList() {
		// Reads all documents again on each call, newest first.
		return DocumentTableHelper.readAllDocuments(getContext(), AppDBHelper.ODER.DESC);
	}
}
