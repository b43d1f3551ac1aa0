/*
 * Base layout for a diary entry's cover image, title and body, inflated from a layout each
 * subclass supplies. Options read from XML attributes or passed to setters decide the sizes, and
 * setSize turns them into view sizes: the cover box comes from the display width, cover scale and
 * margin, and the same step applies text size and padding. setDocument reruns setSize, binds the
 * text and shows or hides the cover, and the cover bitmap loads asynchronously through Glide.
 * Options and displayed text go into a Bundle on save and are read back on restore, after which
 * setSize runs again.
 */
package com.galrolia.wrifle.ui.diary;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.galrolia.wrifle.R;
import com.galrolia.wrifle.bean.Document;
import com.galrolia.wrifle.utils.StringUtil;
import com.galrolia.wrifle.utils.Util;

import java.io.File;

/**
 * 日記詳細内容ベースビュー.<br>
 */
public abstract class AbstractDiaryView extends LinearLayout {
    /** コンテンツ幅と画像高さ比率(ポートレート) */
    private static final float OPTION_CONTENT_RATIO_PORTRAIT = 0.5f;
    /** コンテンツ幅と画像高さ比率(ランドスケープ) */
    private static final float OPTION_CONTENT_RATIO_LANDSCAPE = 0.3f;

    /** 内部保存 */
    private static final String BUNDLE_PARENT = "bundle_parent";
    private static final String BUNDLE_TITLE = "bundle_title";
    private static final String BUNDLE_BODY = "bundle_body";
    private static final String BUNDLE_PARENT_MARGIN = "bundle_parentMargin";
    private static final String BUNDLE_COVER_SCALE = "bundle_coverScale";
    private static final String BUNDLE_TITLE_TEXT_SIZE = "bundle_titleTextSize";
    private static final String BUNDLE_BODY_TEXT_SIZE = "bundle_bodyTextSize";
    private static final String BUNDLE_TEXT_PADDING = "bundle_TextPadding";
    private static final String BUNDLE_COVER_WIDTH_PX = "bundle_coverWidthPX";
    /**
     * Saved with the other options, but setSize recomputes both cover sizes on restore.
     */
    private static final String BUNDLE_COVER_HEIGHT_PX = "bundle_coverHeightPX";

    /** ブックメイン部分 */
    protected ImageView mCover;
    /**
     * setLayout looks these three views up by id, so the layout from getLayoutResId must define
     * diary_cover, diary_title and diary_text, or setSize hits a null view.
     */
    protected TextView mTitle;
    protected TextView mBody;

    /** オプション：余白 */
    private float mParentMargin;
    /** オプション：カバースケール */
    private int mCoverScale;
    /** オプション：タイトルサイズ */
    private float mTitleTextSize;
    /** オプション：本文サイズ */
    private float mBodyTextSize;
    /** オプション：テキスト余白 */
    private int mTextPadding;
    /** オプション：カバー幅(px) */
    private int mCoverWidthPX;
    /** オプション：カバー高さ(px) */
    private int mCoverHeightPX;

    /**
     * readOption is skipped here, so every option stays at zero: no fixed cover sizing, zero text
     * sizes and no padding until setters are called.
     */
    public AbstractDiaryView(Context context) {
        super(context);
        // setLayout runs inside this constructor, so a subclass's getLayoutResId is called before
        // the subclass's own fields are initialised.
        setLayout(context);
    }

    public AbstractDiaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // xmlレイアウトからのオプション値を読み込む
        readOption(context, attrs);
        setLayout(context);
    }

    public AbstractDiaryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readOption(context, attrs);
        setLayout(context);
    }

    private void readOption(Context context, AttributeSet attrs) {
        // オプション値の取得
        TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.AbstractDiaryView);
        // The defaults 26, 22 and 8 are raw pixels.
        mParentMargin = tArray.getDimension(R.styleable.AbstractDiaryView_parentMargin, 0);
        // A scale of 0, the default, tells setSize not to fix the cover and title widths.
        mCoverScale = tArray.getInt(R.styleable.AbstractDiaryView_coverScale, 0);
        mTitleTextSize = tArray.getDimension(R.styleable.AbstractDiaryView_titleTextSize, 26);
        mBodyTextSize = tArray.getDimension(R.styleable.AbstractDiaryView_bodyTextSize, 22);
        // The padding dimension is truncated to whole pixels.
        mTextPadding = (int) tArray.getDimension(R.styleable.AbstractDiaryView_textPadding, 8);
        tArray.recycle();
    }

    /**
     * コンテンツ外枠余白設定.
     * @param parentMargin 余白
     */
    public void setParentMargin(float parentMargin) {
        mParentMargin = parentMargin;
        setSize();
    }

    /**
     * カバースケール設定.
     * @param coverScale カバー画像縮尺
     */
    public void setCoverScale(int coverScale) {
        // Unlike the other setters this does not call setSize, so the new scale takes effect at
        // the next setSize, for example from setDocument.
        mCoverScale = coverScale;
    }

    /**
     * タイトル文字サイズ設定.
     * @param titleTextSize タイトル文字サイズ
     */
    public void setTitleTextSize(float titleTextSize) {
        mTitleTextSize = titleTextSize;
        setSize();
    }

    /**
     * 本文文字サイズ設定.
     * @param bodyTextSize 本文文字サイズ
     */
    public void setBodyTextSize(float bodyTextSize) {
        mBodyTextSize = bodyTextSize;
        setSize();
    }

    /**
     * テキストエリア余白設定.
     * @param textPadding テキストエリア余白
     */
    public void setTextPadding(int textPadding) {
        mTextPadding = textPadding;
        setSize();
    }

    /**
     * コンテンツ幅を基準とした現在のデバイスの向きで適切な画像サイズ比を返す.
     * @return 画像サイズ比
     */
    private float getOptionContentRatio() {
        float currentRatio;

        // Any orientation other than landscape, including an undefined one, falls to the portrait
        // ratio 0.5.
        int orientation = getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                currentRatio = OPTION_CONTENT_RATIO_LANDSCAPE;
                break;
            case Configuration.ORIENTATION_PORTRAIT:
            default:
                currentRatio = OPTION_CONTENT_RATIO_PORTRAIT;
        }
        return currentRatio;
    }

    /**
     * レイアウト設定.
     */
    protected void setLayout(Context context) {
        // structureレイアウト設定
        View parentLayout = LayoutInflater.from(context).inflate(this.getLayoutResId(), this);
        // モデルコンポーネントの取得
        mCover = (ImageView) parentLayout.findViewById(R.id.diary_cover);
        // Title and body get the writing font; the cover stays hidden until setDocument finds an
        // image name.
        mTitle = (TextView) parentLayout.findViewById(R.id.diary_title);
        mBody = (TextView) parentLayout.findViewById(R.id.diary_text);

        // サイズ調整
        setSize();

        // フォント設定
        Util.setWriteFont(getContext(), mTitle);
        Util.setWriteFont(getContext(), mBody);
        // カバーの表示・非表示設定。初期設定は非表示
        hideCoverView();
    }

    /**
     * レイアウトサイズ設定.
     */
    private void setSize() {
        // Example: display width 1080, scale 2, margin 20 gives 1080 / 2 = 540 by integer
        // division, minus 40 = 500 px wide; portrait ratio 0.5 makes the cover 250 px high and
        // landscape ratio 0.3 makes it 150 px.
        if (mCoverScale > 0) {
            //   mCoverScaleで表界面の原稿横幅のスケーリングを指定する。以下計算
            //       親要素マージン指定ありの場合実際の原稿幅が取れないので逆算で算出(mParentMargin × 2)
            int containerWidthPX = (int) ((Util.getDispWidth(getContext()) / mCoverScale) - mParentMargin * 2);

            // カバー領域
            ViewGroup.LayoutParams coverLP = mCover.getLayoutParams();
            mCoverWidthPX = containerWidthPX;
            mCoverHeightPX = (int) (mCoverWidthPX * getOptionContentRatio());
            coverLP.width = mCoverWidthPX;
            coverLP.height = mCoverHeightPX;
            mCover.setLayoutParams(coverLP);

            // タイトル領域
            ViewGroup.LayoutParams titleLP = mTitle.getLayoutParams();
            // Only the width is fixed, so the title overlaid on the cover matches the cover's
            // width.
            titleLP.width = containerWidthPX;
            mTitle.setLayoutParams(titleLP);
        } else {
            // Here both sizes become MATCH_PARENT (-1) but are not applied to the cover's layout
            // params; onResourceReady checks the scale before using them.
            mCoverWidthPX = LinearLayout.LayoutParams.MATCH_PARENT;
            mCoverHeightPX = LinearLayout.LayoutParams.MATCH_PARENT;
        }

        // 最低本文高さ
        mBody.setMinHeight((int) (mCoverHeightPX * 1.8f));

        // タイトルテキストサイズ設定
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleTextSize);
        // タイトルテキスト余白
        mTitle.setPadding(mTextPadding, mTextPadding, mTextPadding, mTextPadding);


        // 本文テキストサイズ設定
        mBody.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBodyTextSize);
        // 本文テキスト余白
        mBody.setPadding(mTextPadding, mTextPadding, mTextPadding, mTextPadding);
    }

    /**
     * 日記ドキュメント設定.
     * @param document Document
     */
    public void setDocument(Document document) {
        // レイアウトサイズ設定
        setSize();

        //ドキュメントの表紙画像の設定
        if (StringUtil.isNotEmpty(document.imageName)) {
            // イメージあり
            showCoverView();
            // The cover is made visible and the title turned white before the load, so while Glide
            // works the grey placeholder shows; a missing file leaves a visible but empty cover.
            setCoverImage(document.getImageLocalPath());
        } else {
            // Hiding the cover also switches the title back to black.
            hideCoverView();
        }

        //ドキュメントのタイトル、本文の設定
        mTitle.setText(document.title);
        mBody.setText(document.body);
    }

    /**
     * 本文取得.
     * @return 本文
     */
    public String getBody() {
        // Reads what the view currently shows, which after a restore is the saved text rather than
        // the document's.
        return mBody.getText().toString();
    }

    /**
     * タイトル取得.
     */
    public String getTitle() {
        return mTitle.getText().toString();
    }

    public void showCoverView() {
        mCover.setVisibility(View.VISIBLE);
        // タイトルのフォント色を白に
        mTitle.setTextColor(Color.WHITE);
        mTitle.setHintTextColor(Color.WHITE);
    }

    public void hideCoverView() {
        mCover.setVisibility(View.GONE);
        // タイトルのフォント色を黒に
        mTitle.setTextColor(Color.BLACK);
        mTitle.setHintTextColor(Color.BLACK);
    }

    /**
     * ドキュメントイメージの設定.
     * @param filePath 画像ファイルのパス
     */
    protected void setCoverImage(String filePath) {
        // An empty path returns at once and leaves whatever bitmap the cover already had.
        if (StringUtil.isEmpty(filePath)) {
            return;
        }

        int windowWidth = Util.getDispWidth(getContext());
        // 画像のload
        File imageFile = new File(filePath);
        if (imageFile.exists()) {
            // The request size uses the full display width whatever the scale or margin: a
            // 1080-wide portrait screen asks for 1080 × 540, centre-cropped.
            int imageHeight = (int) (windowWidth * getOptionContentRatio());
            Glide.with(getContext())
                    .load(imageFile.getPath())
                    .asBitmap()
                    .placeholder(R.color.grey)
                    .override(windowWidth, imageHeight)
                    .centerCrop()
                    .into(new ViewTarget<ImageView, Bitmap>(mCover) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation anim) {
                            // 表紙ImageViewにセットするBitmapのリサイズ
                            if (mCoverScale > 0) {
                                // Stretched to the cover box without filtering, such as 1080 × 540
                                // to 500 × 250; the sizes are read when the bitmap arrives, so a
                                // setSize in between changes the result.
                                Bitmap resizeImage = Bitmap.createScaledBitmap(resource, mCoverWidthPX,
                                        mCoverHeightPX, false);
                                this.view.setImageBitmap(resizeImage);
                            } else {
                                this.view.setImageBitmap(resource);
                            }
                        }
                    });
        } else {
            mCover.setImageBitmap(null);
        }
    }

    /**
     * Clears the bitmap and hides the cover, which also turns the title black.
     */
    protected void deleteCoverImage() {
        mCover.setImageBitmap(null);
        hideCoverView();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The superclass state is nested under BUNDLE_PARENT so the View's own state comes back
        // along with these values.
        Parcelable parent = super.onSaveInstanceState();

        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_PARENT, parent);

        // 表示文字列の取得
        String strTitle = mTitle.getText().toString();
        bundle.putString(BUNDLE_TITLE, strTitle);

        String strBody = mBody.getText().toString();
        bundle.putString(BUNDLE_BODY, strBody);
        bundle.putFloat(BUNDLE_PARENT_MARGIN, mParentMargin);
        bundle.putInt(BUNDLE_COVER_SCALE, mCoverScale);
        bundle.putFloat(BUNDLE_TITLE_TEXT_SIZE, mTitleTextSize);
        bundle.putFloat(BUNDLE_BODY_TEXT_SIZE, mBodyTextSize);
        bundle.putInt(BUNDLE_TEXT_PADDING, mTextPadding);
        bundle.putInt(BUNDLE_COVER_WIDTH_PX, mCoverWidthPX);
        bundle.putInt(BUNDLE_COVER_HEIGHT_PX, mCoverHeightPX);

        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle written by onSaveInstanceState is unpacked; any other state goes straight
        // to the superclass.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable parent = bundle.getParcelable(BUNDLE_PARENT);
            super.onRestoreInstanceState(parent);

            mTitle.setText(bundle.getString(BUNDLE_TITLE));
            mBody.setText(bundle.getString(BUNDLE_BODY));
            mParentMargin = bundle.getFloat(BUNDLE_PARENT_MARGIN);
            mCoverScale = bundle.getInt(BUNDLE_COVER_SCALE);
            mTitleTextSize = bundle.getFloat(BUNDLE_TITLE_TEXT_SIZE);
            mBodyTextSize = bundle.getFloat(BUNDLE_BODY_TEXT_SIZE);
            mTextPadding = bundle.getInt(BUNDLE_TEXT_PADDING);
            mCoverWidthPX = bundle.getInt(BUNDLE_COVER_WIDTH_PX);
            mCoverHeightPX = bundle.getInt(BUNDLE_COVER_HEIGHT_PX);
            // Recomputes sizes for the current orientation, so after turning to landscape a 500 px
            // wide cover becomes 150 px high instead of 250.
            setSize();

        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /** サブクラス必須実装 */
    abstract protected int getLayoutResId();
}
