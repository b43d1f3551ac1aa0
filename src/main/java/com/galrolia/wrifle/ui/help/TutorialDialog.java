/*
 * Runs a four-page, full-screen tutorial in a DialogFragment by alternating two content views: odd
 * pages go on mContent1 and even pages on mContent2. onCreateView fills page 1. Each tap on the
 * next button slides the current view up and calls changePage to fill the other view. The slide-in
 * animator then ends in textAnimation, which reveals the body lines and the button. The back key
 * reaches onBackPressed through OriginalDialog and steps back with reversePage. A tap on the last
 * page stores the "showTutorialDialog" preference as 1 and dismisses the dialog.
 */
package com.galrolia.wrifle.ui.help;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.utils.PreferenceUtil;
import com.galrolia.wrifle.utils.Util;

public class TutorialDialog extends DialogFragment implements View.OnClickListener {

	/**
	 * Page count; it is also the number of body TextViews on each page, since the text loops run
	 * over TEXT_LAYOUTID with this bound.
	 */
	private static final int PAGE_CNT = 4;
	/**
	 * Indexed by page minus one, so page 1 uses index 0.
	 */
	private static final int[] TITLE_STRINGID = {
							R.string.tutorial_p1_title,
							R.string.tutorial_p2_title,
							R.string.tutorial_p3_title,
							R.string.tutorial_p4_title};
	private static final int[] IMAGE_ID = {
							R.drawable.tutorial_p1_image,
							R.drawable.tutorial_p2_image,
							R.drawable.tutorial_p3_image,
							R.drawable.tutorial_p4_image};
	/**
	 * Body TextView ids inside each content view; entry i receives item i of the page's
	 * "tutorial_pN" array.
	 */
	private static final int[] TEXT_LAYOUTID = {
							R.id.body1,
							R.id.body2,
							R.id.body3,
							R.id.body4};
	/**
	 * The two cards that swap roles as pages turn; page parity decides which one is shown.
	 */
	private View mContent1, mContent2;
	/**
	 * One-based page number; it becomes PAGE_CNT + 1 after the tap on the last page, just before
	 * the dismiss.
	 */
	private int mCurrentPage = 1;

	/**
	 * Marks pages whose text fade has already played, so a page that is shown again gets its text
	 * at once.
	 */
	private boolean[] mShowPage = new boolean[]{false, false, false, false};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tutorial_main, container, false);
		mContent1 = view.findViewById(R.id.content1);
		mContent2 = view.findViewById(R.id.content2);
		// The first page waits 1500 ms before sliding in, against 200 ms for later pages.
		changePage(mContent1, 1, true);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Dialog dialog = getDialog();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Stretches the dialog window to the display size from Util.
		lp.width = Util.getDispWidth(getContext());
		lp.height = Util.getDispHeight(getContext());
		dialog.getWindow().setAttributes(lp);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The OriginalDialog subclass sends the back key to this fragment instead of cancelling
		// the dialog.
		Dialog dialog = new OriginalDialog(getActivity(), R.style.ContentDialog);
		return dialog;
	}

	public Context getContext() {
		// Returns the application context, or null once the fragment is no longer attached to an
		// activity.
		return (getActivity() != null) ? getActivity().getApplicationContext() : null;
	}

	/**
	 * Clears the body text and hides the button first, so they appear only after textAnimation
	 * runs at the end of the slide-in.
	 */
	private void changePage(final View contentView, final int posision, boolean isFirst) {

		// イメージセット
		ImageView image = (ImageView)contentView.findViewById(R.id.cover);
		image.setImageResource(IMAGE_ID[posision-1]);

		// タイトルセット
		TextView titleView = (TextView)contentView.findViewById(R.id.title);
		titleView.setText(TITLE_STRINGID[posision-1]);

		// テキスト初期化
		for(int i=0; i<PAGE_CNT; i++) {
			TextView text = (TextView)contentView.findViewById(TEXT_LAYOUTID[i]);
			text.setText("");
		}

		// ボタン初期化
		ImageView nextBtn = (ImageView)contentView.findViewById(R.id.nextBtn);
		nextBtn.setVisibility(View.GONE);
		if(posision == PAGE_CNT) {
			nextBtn.setImageResource(R.drawable.tutorial_complete);
		}else {
			nextBtn.setImageResource(R.drawable.tutorial_next);
		}

		// ページカウンター
		TextView pageCnt = (TextView)contentView.findViewById(R.id.pageCnt);
		// For example, position 2 shows "2/4".
		pageCnt.setText(posision + "/" + PAGE_CNT);

		contentView.setVisibility(View.VISIBLE);
		// The view becomes visible but stays transparent until the delayed animator starts.
		contentView.setAlpha(0f);

		Animator animator = AnimatorInflater.loadAnimator(getContext(), R.animator.card_slide_in);
		animator.setTarget(contentView);
		if(isFirst) {
			animator.setStartDelay(1500L);
		}else {
			animator.setStartDelay(200L);
		}
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {}

			@Override
			public void onAnimationRepeat(Animator arg0) {}

			@Override
			public void onAnimationEnd(Animator arg0) {
				// Closed during the slide-in: the fragment is gone, so the text is not shown.
				if(isAdded()) {
					textAnimation(contentView, posision);
				}
			}

			@Override
			public void onAnimationCancel(Animator arg0) {}
		});
		animator.start();
	}

	private void textAnimation(View contentView, int posision) {

		// Looks the text array up by name, for example position 3 gives "tutorial_p3"; each item
		// is a string resource id for one body line.
		int resId = getResources().getIdentifier("tutorial_p" + posision, "array", getContext().getPackageName());
		TypedArray textArray = getResources().obtainTypedArray(resId);
		ImageView nextBtn = (ImageView)contentView.findViewById(R.id.nextBtn);

		nextBtn.setVisibility(View.VISIBLE);
		nextBtn.setOnClickListener(this);
		if(!mShowPage[posision-1]) {
			for(int i=0; i<PAGE_CNT; i++) {
				TextView text = (TextView)contentView.findViewById(TEXT_LAYOUTID[i]);
				text.setText(textArray.getResourceId(i, -1));
				text.setAlpha(0f);
				ObjectAnimator anime = ObjectAnimator.ofFloat(text, "alpha", 0f, 1f);
				anime.setDuration(800L);
				if(i==0) {
					anime.setStartDelay(500L);
				}else {
					anime.setStartDelay((i+1)*1000);
				}
				anime.start();
			}
			nextBtn.setAlpha(0f);
			ObjectAnimator anime = ObjectAnimator.ofFloat(nextBtn, "alpha", 0f, 1f);
			anime.setDuration(300L);
			anime.setStartDelay(5000L);
			anime.start();
		}else {
			for(int i=0; i<PAGE_CNT; i++) {
				TextView text = (TextView)contentView.findViewById(TEXT_LAYOUTID[i]);
				text.setText(textArray.getResourceId(i, -1));
			}
			nextBtn.setAlpha(1f);
		}
		// The TypedArray is released only after every item has been read.
		textArray.recycle();
		mShowPage[posision-1] = true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.nextBtn:
			// The page slides out: a second tap on its button must not turn another page.
			// textAnimation or reversePage sets the listener again when the page comes back.
			v.setOnClickListener(null);
			mCurrentPage++;
			View outView, inView;
			// Parity after the increment picks the views: going from page 1 to page 2 slides
			// mContent1 up by the display height and fills mContent2.
			if(mCurrentPage % 2 == 0) {
				outView = mContent1;
				inView = mContent2;
			}else {
				outView = mContent2;
				inView = mContent1;
			}
			ObjectAnimator anime = ObjectAnimator.ofFloat(outView, "translationY", 0, -Util.getDispHeight(getContext()));
			anime.setDuration(500L);
			anime.start();
			if(mCurrentPage <= PAGE_CNT) {
				changePage(inView, mCurrentPage, false);
			}else {
				PreferenceUtil.write(getContext(), "showTutorialDialog", 1);
				getDialog().dismiss();
			}
			break;
		}
	}

	public void onBackPressed() {
		if(isCancelable()) {
			// On page 1, back cancels the dialog and also finishes the hosting activity.
			if(mCurrentPage <= 1) {
				getDialog().cancel();
				getActivity().finish();
			}else if(mCurrentPage <= PAGE_CNT) {
				reversePage();
			}else {
				getDialog().dismiss();
			}
		}
	}

	/**
	 * 逆方向の動きでページを戻す
	 */
	private void reversePage() {
		// Parity of the target page picks the views: from page 3 (on mContent1), prevPos 2 is
		// even, so mContent1 leaves and mContent2 receives page 2.
		int prevPos = mCurrentPage - 1;
		View outView, inView;
		if(prevPos % 2 == 0) {
			outView = mContent1;
			inView = mContent2;
		}else {
			outView = mContent2;
			inView = mContent1;
		}

		// 前ページの内容をセット
		inView.setVisibility(View.VISIBLE);
		inView.setAlpha(1f);
		outView.setVisibility(View.VISIBLE);
		outView.setAlpha(1f);

		// イメージセット
		ImageView image = (ImageView)inView.findViewById(R.id.cover);
		image.setImageResource(IMAGE_ID[prevPos-1]);

		// タイトルセット
		TextView titleView = (TextView)inView.findViewById(R.id.title);
		titleView.setText(TITLE_STRINGID[prevPos-1]);

		// テキストセット
		int resId = getResources().getIdentifier("tutorial_p" + prevPos, "array", getContext().getPackageName());
		TypedArray textArray = getResources().obtainTypedArray(resId);
		// The text is set directly with no fade, since the page was already shown once.
		for(int i=0; i<PAGE_CNT; i++) {
			TextView text = (TextView)inView.findViewById(TEXT_LAYOUTID[i]);
			text.setText(textArray.getResourceId(i, -1));
		}
		textArray.recycle();

		// ボタン初期化
		ImageView nextBtn = (ImageView)inView.findViewById(R.id.nextBtn);
		nextBtn.setVisibility(View.VISIBLE);
		nextBtn.setOnClickListener(this);
		if(prevPos == PAGE_CNT) {
			nextBtn.setImageResource(R.drawable.tutorial_complete);
		}else {
			nextBtn.setImageResource(R.drawable.tutorial_next);
		}

		// ページカウンター
		TextView pageCnt = (TextView)inView.findViewById(R.id.pageCnt);
		pageCnt.setText(prevPos + "/" + PAGE_CNT);

		// アニメーション
		Animator animator = AnimatorInflater.loadAnimator(getContext(), R.animator.card_slide_back);
		animator.setTarget(outView);
		animator.start();

		// Drops the incoming card from one display height above back to its place, reversing the
		// slide-up done in onClick.
		ObjectAnimator anime = ObjectAnimator.ofFloat(inView, "translationY", -Util.getDispHeight(getContext()), 0);
		anime.setDuration(500L);
		anime.start();

		// A single-value ObjectAnimator animates from the current rotationX to 0, undoing any tilt
		// left by earlier animations.
		ObjectAnimator.ofFloat(inView, "rotationX", 0).start();

		mCurrentPage = prevPos;
	}

	/**
	 * A Dialog whose back key calls the fragment's onBackPressed in place of the default cancel.
	 */
	class OriginalDialog extends Dialog {

		public OriginalDialog(Context context, int theme) {
			super(context, theme);
		}

		@Override
		public void onBackPressed() {
			TutorialDialog.this.onBackPressed();
		}

	}
}
