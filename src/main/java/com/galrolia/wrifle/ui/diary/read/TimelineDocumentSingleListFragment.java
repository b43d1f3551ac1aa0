/*
 * Timeline screen built on the single-list base. It returns every document newest first, and the
 * base groups them into day buckets. That order is required, because grouping joins only adjacent
 * same-day documents and setSelectionByDate stops at the first earlier bucket.
 */
package com.galrolia.wrifle.ui.diary.read;

import android.os.Bundle;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.bean.Document;
import com.galrolia.wrifle.database.AppDBHelper;
import com.galrolia.wrifle.database.DocumentTableHelper;
import com.galrolia.wrifle.utils.Util;

import java.util.List;

public class TimelineDocumentSingleListFragment extends AbstractDocumentSingleListFragment {

	public static TimelineDocumentSingleListFragment newInstance() {
		return new TimelineDocumentSingleListFragment();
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
		int paddingBottom = Util.dp2px(getContext(), 30);
		int paddingLeft = Util.dp2px(getContext(), 5);
		int paddingRight = paddingLeft;
		getListView().setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		// Rows can scroll into the padding rather than being clipped at it.
		getListView().setClipToPadding(false);
	}

	@Override
	public List<Document> getDocumentList() {
		// Descending order gives newest-first day rows.
		return DocumentTableHelper.readAllDocuments(getContext(), AppDBHelper.ODER.DESC);
	}

}
