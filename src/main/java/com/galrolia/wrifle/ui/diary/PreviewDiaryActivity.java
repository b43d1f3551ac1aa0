/*
 * Screen showing one saved diary entry read-only: its tag colour as the window background, its
 * content in a ReadDiaryView and its timestamp in a DateFormatView. The entry arrives as a
 * Parcelable extra built by createIntent. A receiver for the refresh action, held from onCreate to
 * onDestroy, reloads the entry by seq and redraws the screen, or closes it when the entry is gone.
 * A long press offers edit or delete, and tapping the cover opens the image preview.
 */
package com.galrolia.wrifle.ui.diary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.bean.Document;
import com.galrolia.wrifle.database.DocumentTableHelper;
import com.galrolia.wrifle.database.TagColorTableHelper;
import com.galrolia.wrifle.ui.AppActivity;
import com.galrolia.wrifle.ui.diary.read.ReadDiaryView;
import com.galrolia.wrifle.ui.diary.write.WriteDiaryActivity;
import com.galrolia.wrifle.utils.ColorUtil;
import com.galrolia.wrifle.utils.GAUtil;
import com.galrolia.wrifle.utils.StringUtil;

/**
 * ドキュメントプレビュー画面.
 */
public class PreviewDiaryActivity extends AppActivity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Extra key shared by createIntent and onCreate.
     */
    private static final String SAVE_DOCUMENT = "save_document";

    public static Intent createIntent(Context context, Document document) {
        Intent intent = new Intent(context, PreviewDiaryActivity.class);
        // onCreate reads this back with getParcelableExtra, so the document must go in as a
        // Parcelable.
        intent.putExtra(SAVE_DOCUMENT, document);
        return intent;
    }

    /**
     * Replaced on each refresh; click and dialog handlers read it when they fire, so they act on
     * the latest copy.
     */
    private Document mDocument;
    private DocumentSaveFinishReceiver mSaveFinishReceiver;

    /**
     * Sent as the analytics screen name and passed to edit and delete as the calling screen.
     */
    private String getScreenName() {
        return "日記のプレビュー画面";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_diary);

        // ステータスバーの裏までレイアウトを広げる
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Document取得
        mDocument = getIntent().getParcelableExtra(SAVE_DOCUMENT);
        // Needs the extra from createIntent: setDiaryView reads mDocument.colorId right away.
        setDiaryView();

        // レシーバの登録
        mSaveFinishReceiver = new DocumentSaveFinishReceiver();
        // Reloads the document by seq and rebuilds the whole view, background and date included.
        // When the document is gone, the preview closes instead.
        mSaveFinishReceiver.setListener(new DocumentSaveFinishReceiver.OnRefreshListener() {
            @Override
            public void onSaveFinish() {
                // アクティビティ開いたまま日記が更新された場合データ再設定
                Document document = DocumentTableHelper.findDocumentById(getApplicationContext(), mDocument.seq);
                if (document == null) {
                    finish();
                } else {
                    mDocument = document;
                    setDiaryView();
                }
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        // This literal must match the action broadcast after saves and in showDeleteCheckDialog.
        intentFilter.addAction("RECEIVER_ACTION_REFRESH_DOCUMENT");
        registerReceiver(mSaveFinishReceiver, intentFilter);
    }

    private void setDiaryView() {
        // 背景の設定
        int bgColor = TagColorTableHelper.findColorById(this, mDocument.colorId);
        // The tag colour goes through ColorUtil.visibleColorOnWhite before it becomes the window
        // background.
        bgColor = ColorUtil.visibleColorOnWhite(bgColor);
        getWindow().setBackgroundDrawable(new ColorDrawable(bgColor));

        // 中身の設定
        ReadDiaryView diaryView = (ReadDiaryView) findViewById(R.id.diary_content);
        diaryView.setDocument(mDocument);
        diaryView.setOnLongClickListener(this);
        // Cover taps arrive in onClick with the id diary_cover.
        diaryView.setOnClickCoverListener(this);
        // 時間の設定
        DateFormatView dateView = (DateFormatView) findViewById(R.id.diary_date);
        // The date view only fills the parts its layout attributes switched on.
        dateView.setDate(mDocument.date);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // GA送信
        GAUtil.sendView(this, getScreenName());
    }

    /**
     * The receiver lives from onCreate to onDestroy, so a save made in the editor on top of this
     * screen is received too.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // レシーバの解除
        unregisterReceiver(mSaveFinishReceiver);
    }

    @Override
    public void onClick(View v) {
        // Only cover taps are handled, and only when the entry has an image name.
        switch (v.getId()) {
            case R.id.diary_cover:
                // 表紙イメージ画像プレビュー
                if (StringUtil.isNotEmpty(mDocument.imageName)) {
                    // The tapped cover view is passed along with the image name.
                    PreviewImageActivity.openImagePreview(this, mDocument.imageName, v);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onLongClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PreviewDiaryActivity.this);
        builder.setTitle(R.string.about_diary);

        // The item order fixes the indexes below: 0 is edit, 1 is delete.
        final CharSequence[] items = {getString(R.string.do_edit),
        getString(R.string.do_delete)};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // 編集
                        WriteDiaryActivity.open(PreviewDiaryActivity.this, mDocument,
                                getScreenName(), "長押し：日記の編集");
                        break;
                    case 1:
                        // 日記削除
                        showDeleteCheckDialog();
                        break;
                    default:
                        break;
                }

            }

        });

        builder.create().show();
        // Returning false reports the long press as not consumed, so the view may still deliver a
        // click when the finger lifts.
        return false;
    }

    /**
     * 日記削除ダイアログ.
     */
    private void showDeleteCheckDialog() {
        // Deleting needs this second confirmation; the long-press menu alone only opens it.
        AlertDialog.Builder builder = new AlertDialog.Builder(PreviewDiaryActivity.this);
        builder.setTitle(R.string.alert_check_title);
        builder.setMessage(R.string.alert_check_delete);

        builder.setPositiveButton(R.string.do_delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Deletes by seq, sends the same refresh as a save so the lists reload, then
                // closes the preview so it does not show a deleted entry.
                DocumentTableHelper.doDeleteDocument(PreviewDiaryActivity.this, mDocument.seq,
                        getScreenName());
                getApplicationContext().sendBroadcast(new Intent("RECEIVER_ACTION_REFRESH_DOCUMENT"));
                finish();
            }
        });

        // A null listener means cancel only closes the dialog.
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }
}
