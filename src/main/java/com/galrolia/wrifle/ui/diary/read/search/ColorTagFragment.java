/*
 * Lists all color tags in ascending order, each row showing a swatch, a title and a document
 * count. Tapping a tag that has documents opens ColorDocumentListActivity with the swatch as the
 * shared element. A long press opens ColorEditPicker; on confirm the tag is saved, its new title
 * is copied into the listed item and the list is redrawn. Scroll events are passed on to an
 * optional outside listener. resetSelection asks for a scroll to the top the next time
 * onActivityCreated runs.
 */
package com.galrolia.wrifle.ui.diary.read.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.bean.ColorTag;
import com.galrolia.wrifle.database.AppDBHelper;
import com.galrolia.wrifle.database.TagColorTableHelper;
import com.galrolia.wrifle.ui.AppListFragment;
import com.galrolia.wrifle.utils.ColorUtil;
import com.galrolia.wrifle.utils.Util;

import java.util.ArrayList;

/**
 * 色リスト画面
 */
public class ColorTagFragment extends AppListFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener {
    private static final String TAG = "ColorTagFragment";

    public static ColorTagFragment newInstance() {
        return new ColorTagFragment();
    }

    @Override
    public String getScreenName() {
        return "(メインメニュー)色リスト画面";
    }

    /** 色リスト一覧 */
    private ColorTagListAdapter mAdapter;
    /** スクロールをリセットするかどうか */
    private boolean mResetSelection = false;

    /**
     * Only sets a flag; onActivityCreated consumes it once and clears it.
     */
    public void resetSelection() {
        mResetSelection = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final int paddingTop = getResources().getDimensionPixelSize(R.dimen.main_content_margin_top);
        final int paddingBottom = Util.dp2px(getContext(), 30);
        getListView().setPadding(0, paddingTop, 0, paddingBottom);
        getListView().setClipToPadding(false);
        // A transparent divider with a fixed height leaves gaps between rows instead of drawing
        // lines.
        getListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
        getListView().setDividerHeight((int)getResources().getDimension(R.dimen.list_card_divider));
        // A transparent selector shows no highlight when a row is pressed.
        getListView().setSelector(android.R.color.transparent);
        getListView().setOnItemClickListener(this);
        getListView().setOnItemLongClickListener(this);
        // This fragment receives scroll events and forwards them to the listener set through
        // setOnScrollListener.
        getListView().setOnScrollListener(this);

        //アダプターを登録する
        if(mAdapter == null) {
            // The adapter is created once and kept, so the tags are read from the database only on
            // the first call; later edits update the items directly.
            mAdapter = new ColorTagListAdapter(getContext());

            //色リストをロードする
            ArrayList<ColorTag> colorList = TagColorTableHelper.readAllTags(getContext(), AppDBHelper.ODER.ASC);
            mAdapter.addAll(colorList);
        }
        setListAdapter(mAdapter);
        if(mResetSelection) {
            // The flag is cleared after use, so the scroll reset happens once per request.
            getListView().setScrollY(0);
            mResetSelection = false;
        }

        //読み込み完了
        finishRead();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ColorTag colorTag = mAdapter.getItem(position);
        // The count is queried on every tap; a tag with zero documents ignores the tap and opens
        // nothing.
        if(colorTag.getItemCnt(getContext()) > 0) {
            //項目が1件以上あったら、一覧画面を表示する
            final View iconView = view.findViewById(R.id.icon);
            // The tag sequence is passed as the color id that the list screen looks up.
            ColorDocumentListActivity.open(getActivity(), colorTag.getTagseq(), iconView);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final ColorTag item = mAdapter.getItem(position);
        ColorEditPicker colorPicker = ColorEditPicker.create(item);
        colorPicker.setOnResultListener(new ColorEditPicker.OnResultListener() {
            @Override
            public void onFinishPicker(ColorTag colorTag) {
                //色タグを更新
                TagColorTableHelper.doUpdateEntry(getContext(), colorTag);
                // The row item receives the new title, so notifyDataSetChanged shows it without
                // reloading from the database.
                item.title = colorTag.title;

                //リスト更新
                mAdapter.notifyDataSetChanged();
            }
        });
        colorPicker.show(getFragmentManager(), null);
        // Returning true marks the long press as handled.
        return true;
    }

    /**
     * Builds one row per tag, reusing recycled row views through a ViewHolder stored in the view
     * tag.
     */
    private static class ColorTagListAdapter extends ArrayAdapter<ColorTag> {
        LayoutInflater inflater;
        public ColorTagListAdapter(Context context) {
            super(context, R.layout.read_color_list_item);
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ColorTag item = getItem(position);
            final ViewHolder holder;

            if(convertView == null) {
                convertView = inflater.inflate(R.layout.read_color_list_item, null, false);
                holder = new ViewHolder();
                holder.icon = (ImageView)convertView.findViewById(R.id.icon);
                holder.title = (TextView)convertView.findViewById(R.id.title);
                holder.itemCnt = (TextView)convertView.findViewById(R.id.itemCnt);
                // The holder is stored in the tag so recycled rows skip the findViewById lookups.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            //白背景でも見える色に変換する。
            final int iconColorCode = ColorUtil.visibleColorOnWhite(item.getColor());
            holder.icon.setImageDrawable(new ColorDrawable(iconColorCode));
            holder.title.setText(item.title);

            //表記を選択（有効な件数があったらエントリー形式に表示を切り替える）
            final int itemCnt = item.getItemCnt(getContext());
            // For example, a count of 3 picks the plural string for 3 and formats 3 into it, all
            // at full opacity in black.
            if(itemCnt > 0) {
                holder.icon.setAlpha(1f);
                holder.title.setTextColor(Color.BLACK);
                String itemCntText = getContext().getResources().getQuantityString(R.plurals.item, itemCnt);
                holder.itemCnt.setText(String.format(itemCntText, itemCnt));
                holder.itemCnt.setTextColor(Color.BLACK);
            } else {
                // With no documents the icon is faded to 0.3 and the text uses a fixed color
                // constant; both branches set every field because rows are recycled.
                holder.icon.setAlpha(0.3f);
                holder.title.setTextColor(0xffb9b9b9);
                holder.itemCnt.setText(R.string.color_subtitle_nodata);
                holder.itemCnt.setTextColor(0xffb9b9b9);
            }
            return convertView;
        }

        private static class ViewHolder {
            ImageView icon;
            TextView title;
            TextView itemCnt;
        }
    }

    //スクロールのリスナー
    private AbsListView.OnScrollListener mOnScrollListener;
    /**
     * Passing null stops the forwarding of scroll events.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // With no listener set, scroll events are dropped.
        if(mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
