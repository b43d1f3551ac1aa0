/*
 * Edit form for a diary entry, built on AbstractDiaryView, that also tracks the cover image and
 * whether the user changed it. The cover can come from a saved file in setCoverImage, from a
 * gallery pick in onActivityResult, or be removed by deleteCoverImage. The last two set
 * mIsChangedImage, and that stops a slower file load from overwriting the new cover. Callers read
 * getBitmapImage and isIsChangedImage to save the result. The saved state keeps the picked Uri and
 * the flag, and restoring runs the pick again from that Uri.
 */
package com.galrolia.wrifle.ui.diary.write;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.galrolia.wrifle.R;
import com.galrolia.wrifle.ui.AppManager;
import com.galrolia.wrifle.ui.diary.AbstractDiaryView;
import com.galrolia.wrifle.utils.StringUtil;
import com.galrolia.wrifle.utils.ToastUtil;
import com.galrolia.wrifle.utils.Util;

import java.io.File;
import java.util.concurrent.ExecutionException;

public class EditDiaryView extends AbstractDiaryView {

    private static final String BUNDLE_IMAGE = "bundle_image";
    private static final String BUNDLE_CHANGED_IMAGE = "bundle_changedImage";

    /**
     * The cover now shown. It is null when there is none, before a load finishes, or when a pick
     * failed.
     */
    private Bitmap mImage;
    /**
     * Set to true by a pick, even one that failed, and by a delete; only state restore sets it
     * back.
     */
    private boolean mIsChangedImage;
    /** The picked image's Uri. The saved state keeps this instead of the bitmap. */
    private Uri mImageUri;

    public EditDiaryView(final Context context) {
        super(context);
    }

    public EditDiaryView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.diary_edit;
    }

    /**
     * Loads the saved cover in the background. Nothing happens when the name is empty or the file
     * is missing. This does not count as a change, so mIsChangedImage is left alone, and a cover
     * changed before it loads (also one restored after a rotation) is kept.
     */
    @Override
    protected void setCoverImage(final String fileName) {
        if (!StringUtil.isEmpty(fileName)) {
            final File imageFile = new File(fileName);
            if (imageFile.exists()) {
                new AsyncTask<Void, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(final Void... params) {
                        return BitmapFactory.decodeFile(imageFile.getPath());
                    }

                    @Override
                    protected void onPostExecute(final Bitmap result) {
                        if (!mIsChangedImage) {
                            mImage = result;
                            mCover.setImageBitmap(mImage);
                        }
                    }
                }.execute();
            }
        }
    }


    /**
     * Asks for any image through ACTION_GET_CONTENT; the picked item comes back to
     * onActivityResult as the intent's data Uri.
     */
    public static Intent createGalleryIntent() {
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType("image/*");
        return gallery;
    }

    /**
     * Takes only the result code, so the caller has to check the request code. Any result other
     * than OK changes nothing, and on OK, data must not be null.
     */
    public void onActivityResult(final int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The cover is shown and emptied at once, so the old image does not stay on screen
            // while the new one loads.
            showCoverView();
            if (mImage != null) {
                mCover.setImageBitmap(null);
            }
            final Context context = getContext();
            final Uri imageUri = data.getData();
            mImageUri = imageUri;
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(final Void... voids) {
                    Bitmap bitmap = null;
                    try {
                        // Glideでgalleryから選択したファイルをBitmapにする
                        bitmap = Glide.with(context).load(imageUri).asBitmap().into(-1, -1).get();
                    } catch (InterruptedException | ExecutionException e) {
                        e.printStackTrace();
                    }

                    return bitmap;
                }

                @Override
                protected void onPostExecute(final Bitmap result) {
                    super.onPostExecute(result);
                    mImage = result;
                    // The flag is set before the null check, so even a failed pick counts as a
                    // change; the cover is then hidden and a toast is shown.
                    mIsChangedImage = true;
                    if (mImage != null) {
                        mCover.setImageBitmap(mImage);
                    } else {
                        ToastUtil.top(getContext(), R.string.error_image_get, Toast.LENGTH_SHORT).show();
                        hideCoverView();
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    @Override
    protected void deleteCoverImage() {
        // All three fields are reset before the base removes the cover view, and with the flag
        // set, a file load still running will not bring the cover back.
        mImage = null;
        mImageUri = null;
        mIsChangedImage = true;
        super.deleteCoverImage();
    }

    public Bitmap getBitmapImage() {
        return mImage;
    }

    public boolean isIsChangedImage() {
        return mIsChangedImage;
    }

    public void setOnClickImageListener(final View.OnClickListener l) {
        // Attaches the listener to the cover view, so it only gets taps while the cover is
        // visible.
        mCover.setOnClickListener(l);
    }

    public void showKeybordByTitle() {
        // mTitle and mBody come from AbstractDiaryView and are cast to EditText here.
        Util.showSoftkeybord(getContext(), (EditText) mTitle);
    }

    public void showKeybordByBody() {
        Util.showSoftkeybord(getContext(), (EditText) mBody);
    }

    public void hideKeybord() {
        Util.hideSoftkeybord(getContext(), (EditText) mBody);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = (Bundle) super.onSaveInstanceState();
        // The picked image's Uri, not its bitmap, which can exceed the size a saved state may take.
        bundle.putParcelable(BUNDLE_IMAGE, mImageUri);
        bundle.putBoolean(BUNDLE_CHANGED_IMAGE, mIsChangedImage);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        super.onRestoreInstanceState(state);
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // A picked image is loaded again from its Uri, a removed one stays hidden, and an
            // unchanged cover is loaded again by setDocument.
            mIsChangedImage = bundle.getBoolean(BUNDLE_CHANGED_IMAGE);
            final Uri imageUri = bundle.getParcelable(BUNDLE_IMAGE);
            if (imageUri != null) {
                // A restored Uri goes through the same path as a new pick, which loads the bitmap
                // again and sets the flag again.
                onActivityResult(Activity.RESULT_OK, new Intent().setData(imageUri));
            } else if (mIsChangedImage) {
                hideCoverView();
            }
        }
    }
}
