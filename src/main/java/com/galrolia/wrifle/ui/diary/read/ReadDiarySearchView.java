/*
 * Search-result version of the small diary view. It shows the body without a line cap and colours
 * the first match of the search word in the theme colour. In the title the match is coloured in
 * place. In the body it is coloured inside an excerpt trimmed around the match.
 */
package com.galrolia.wrifle.ui.diary.read;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.bean.Document;
import com.galrolia.wrifle.utils.StringUtil;

public class ReadDiarySearchView extends ReadDiarySmallView {

	private static final int SEARCH_TEXT_EXTRA = 30;
	private static final String SEARCH_TEXT_ELLIPSIZE = "...";

	public ReadDiarySearchView(Context context) {
		super(context);
	}

	public ReadDiarySearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void setLayout(Context context) {
		super.setLayout(context);

		// Lifts the body's line cap so the whole excerpt can show.
		mBody.setMaxLines(Integer.MAX_VALUE);
	}

	public void setDocument(Document document, String searchWord) {
		super.setDocument(document);

		// An empty search word leaves the text set by the parent unchanged.
		if (!StringUtil.isEmpty(searchWord)) {
			String title = document.title;
			if (StringUtil.isNotEmpty(title)
					&& title.contains(searchWord)) {
				// Only the first occurrence is highlighted.
				int searchIndex = title.indexOf(searchWord);

				try {
					SpannableString spannable = new SpannableString(title);
					ForegroundColorSpan span = new ForegroundColorSpan(
							getResources().getColor(R.color.theme_color));
					spannable.setSpan(span, searchIndex, searchIndex + searchWord.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					mTitle.setText(spannable);

				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}

			}

			String body = document.body;
			if (body.contains(searchWord)) {

				// excerpt around the match with SEARCH_TEXT_EXTRA characters on each side
				StringBuffer bodyShortText = new StringBuffer();
				// For a 100-character body with a 4-character match at 50, the end is 84 and a
				// trailing "..." is added. Since 50 > 30, the text is "..." + body[20,84) + "...",
				// and the span starts at 3 + 30 = 33. A match at 10 instead gives body[0,84) with
				// the span at 10.
				int searchIndex = body.indexOf(searchWord);
				int spanStart = searchIndex;
				int endSearchIndex = spanStart + searchWord.length() + SEARCH_TEXT_EXTRA;
				boolean doEndEllipsize = true;
				if (body.length() < endSearchIndex) {
					endSearchIndex = body.length();
					doEndEllipsize = false;
				}
				if (searchIndex > SEARCH_TEXT_EXTRA) {
					bodyShortText.append(SEARCH_TEXT_ELLIPSIZE);
					spanStart = SEARCH_TEXT_ELLIPSIZE.length() + SEARCH_TEXT_EXTRA;
					bodyShortText.append(body.substring(searchIndex - SEARCH_TEXT_EXTRA, endSearchIndex));
				} else {
					bodyShortText.append(body.substring(0, endSearchIndex));
				}
				if (doEndEllipsize) {
					bodyShortText.append(SEARCH_TEXT_ELLIPSIZE);
				}

				try {
					SpannableString spannable = new SpannableString(bodyShortText.toString());
					ForegroundColorSpan span = new ForegroundColorSpan(
							getResources().getColor(R.color.theme_color));
					spannable.setSpan(span, spanStart, spanStart + searchWord.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					mBody.setText(spannable);

				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}

			}

		}
	}

}
