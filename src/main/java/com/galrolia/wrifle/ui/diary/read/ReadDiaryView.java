/*
 * Full diary view. It hides the title when it is empty and can trim the body to 400 characters on
 * request. It also exposes a click listener for the cover inherited from the base view.
 */
package com.galrolia.wrifle.ui.diary.read;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.bean.Document;
import com.galrolia.wrifle.ui.diary.AbstractDiaryView;
import com.galrolia.wrifle.utils.StringUtil;

public class ReadDiaryView extends AbstractDiaryView {

	public ReadDiaryView(Context context) {
		super(context);
	}

	public ReadDiaryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.diary_read;
	}

	public void setDocument(Document document, boolean isShortBody) {
		// Runs the override below first, so the 400-character truncation replaces the full body it
		// sets.
		setDocument(document);
		if (isShortBody
				&& document.body.length() > 400) {
			mBody.setText(document.body.substring(0, 400));
		}
	}

	@Override
	public void setDocument(Document document) {
		super.setDocument(document);

		if (StringUtil.isNotEmpty(document.title)) {
			mTitle.setVisibility(VISIBLE);
		} else {
			mTitle.setVisibility(GONE);
		}
	}

	public void setOnClickCoverListener(View.OnClickListener listener) {
		// mCover is the inherited cover view, so callers can react to taps on the image.
		mCover.setOnClickListener(listener);
	}

}
