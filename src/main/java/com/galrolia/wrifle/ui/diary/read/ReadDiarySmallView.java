/*
 * Compact diary view used in list rows. It keeps only the first 200 characters of the body and
 * hides the title when it is empty. When the cover is shown, the title text is turned black.
 */
package com.galrolia.wrifle.ui.diary.read;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.bean.Document;
import com.galrolia.wrifle.ui.diary.AbstractDiaryView;
import com.galrolia.wrifle.utils.StringUtil;

public class ReadDiarySmallView extends AbstractDiaryView {

	public ReadDiarySmallView(Context context) {
		super(context);
	}

	public ReadDiarySmallView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.diary_read_small;
	}

	@Override
	public void setDocument(Document document) {
		super.setDocument(document);

		// This overwrites the full body set by super. A 250-character body shows characters 0 to
		// 199.
		if (document.body.length() > 200) {
			mBody.setText(document.body.substring(0, 200));
		}

		if (StringUtil.isNotEmpty(document.title)) {
			mTitle.setVisibility(VISIBLE);
		} else {
			mTitle.setVisibility(GONE);
		}

	}

	@Override
	public void showCoverView() {
		// Black title and hint colours are applied only when the cover is shown.
		mCover.setVisibility(VISIBLE);
		mTitle.setTextColor(Color.BLACK);
		mTitle.setHintTextColor(Color.BLACK);
	}
}
