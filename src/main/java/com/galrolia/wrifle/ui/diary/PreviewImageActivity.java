/*
 * Shows one image stored by the app, full screen. A caller starts it through openImagePreview,
 * which puts the image name into the intent and picks a launch animation by API level and by
 * whether a source view is given. onCreate reads the name back, joins it to AppManager.IMAGE_PATH
 * and has Glide load that file into the image view. onStart reports the screen name to analytics
 * each time the screen becomes visible.
 */
package com.galrolia.wrifle.ui.diary;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galrolia.wrifle.R;
import com.galrolia.wrifle.ui.AppActivity;
import com.galrolia.wrifle.ui.AppManager;
import com.galrolia.wrifle.utils.GAUtil;
import com.galrolia.wrifle.utils.Util;

/**
 * アプリに保存されている画像のプレビューを表示する。
 * 
 *
 */
public class PreviewImageActivity extends AppActivity {
    /** イメージの名前を格納するKEY */
    private static final String SAVE_IMAGENAME = "save_imageName";
    
    /**
     * イメージプレビューを開く。
     * 
     * Android L 以上で遷移元のViewがある場合は共有要素のアニメーションを行う。
     * 
     * @param context
     * @param imageName
     * @param targetView
     */
    public static void openImagePreview(Activity context, String imageName, View targetView) {
        Intent intent = new Intent(context, PreviewImageActivity.class);
        intent.putExtra(SAVE_IMAGENAME, imageName);
        // On Lollipop and later, the source view becomes a shared element named "image". The
        // animation pairs it with the view in the new screen that has the same transition name.
        if(Util.hasLollipop() && targetView != null) {
            ActivityOptions activityOptions;
            activityOptions = ActivityOptions.makeSceneTransitionAnimation(context, targetView, "image");
            context.startActivity(intent, activityOptions.toBundle());
        } else if(Util.hasJellyBean() && targetView != null) {
            ActivityOptions activityOptions;
            // The scale-up grows from the source view's own rectangle. The offsets 0,0 are
            // relative to targetView and the size is its current laid-out size, so a 200x150
            // thumbnail expands from exactly that box.
            int left = 0, top = 0;
            int width = targetView.getWidth();
            int height = targetView.getHeight();
            activityOptions = ActivityOptions.makeScaleUpAnimation(targetView, left, top, width, height);
            context.startActivity(intent, activityOptions.toBundle());
        } else {
            // Without a source view, or below Jelly Bean, the screen opens with the default
            // transition.
            context.startActivity(intent);
        }
    }
    
    private String getScreenName() {
        return "画像のプレビュー画面";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_image);
        
        // 通知バーの下までレイアウトを広げる。
        View decorView = getWindow().getDecorView();
        // LAYOUT_FULLSCREEN lets content draw under the status bar. LAYOUT_STABLE keeps the layout
        // insets fixed when system bars show or hide, so the image does not shift.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        
        Intent intent    = getIntent();
        String imageName = intent.getStringExtra(SAVE_IMAGENAME);
        ImageView image  = (ImageView)findViewById(R.id.image);
        // fitCenter scales the whole image to fit inside the view and keeps its aspect ratio.
        Glide.with(getContext()).
          load(AppManager.IMAGE_PATH + imageName).
          fitCenter().
          into(image);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // 画面遷移を送信
        GAUtil.sendView(this, getScreenName());
    }
}
