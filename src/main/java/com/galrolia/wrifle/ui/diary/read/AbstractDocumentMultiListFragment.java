/*
 * Grid-based diary list built on AbstractDocumentListFragment for Document rows. onCreateView
 * inflates the grid layout, registers this fragment for click, long-click and scroll events, and
 * hands the views to setLayout. Tapping a cell opens the diary preview with a transition chosen by
 * API level and by whether the cell shows a cover image. Long-pressing offers edit or delete; a
 * confirmed delete removes the diary from the database and the row from the adapter.
 * setSelectionByDate scrolls to the first diary older than a given time, which gives the intended
 * row only when the adapter holds diaries newest first.
 */
package com.galrolia.wrifle.ui.diary.read;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.bean.Document;
import com.galrolia.wrifle.database.DocumentTableHelper;
import com.galrolia.wrifle.ui.diary.DateFormatView;
import com.galrolia.wrifle.ui.diary.PreviewDiaryActivity;
import com.galrolia.wrifle.ui.diary.write.WriteDiaryActivity;
import com.galrolia.wrifle.utils.Util;

/**
 * 一覧表示でグリッドビューを使った一覧を行う抽象フラグメント。
 * 
 *
 */
public abstract class AbstractDocumentMultiListFragment extends AbstractDocumentListFragment<Document> 
  implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The superclass's returned view is not used; this fragment inflates its own layout.
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.read_document_list_multi, container, false);
        
        GridView listView = (GridView)rootView.findViewById(R.id.list);
        // A transparent selector means tapped cells show no highlight.
        listView.setSelector(android.R.color.transparent);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // This fragment is registered as the scroll listener, so a listener set through
        // setOnScrollListener receives the grid's events.
        listView.setOnScrollListener(this);
        
        View emptyView = rootView.findViewById(R.id.empty);
        ProgressBar progressbar = (ProgressBar)rootView.findViewById(R.id.progress);
        // setLayout runs here so the views are in place before onActivityCreated loads data.
        setLayout(listView, emptyView, progressbar);
        return rootView;
    }
    
    @Override
    protected ArrayAdapter createAdapter() {
        return new DocumentListAdapter(getContext());
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Document item = getAdapter().getItem(position);
        // プレビュー画面に遷移
        Intent intent = PreviewDiaryActivity.createIntent(getContext(), item);
        // The tapped cell's card and date views are used both as shared elements and as the
        // thumbnail source.
        View card = view.findViewById(R.id.card);
        View dateView  = view.findViewById(R.id.diary_date);
        if(Util.hasLollipop() && card != null) {
            ActivityOptions activityOptions;
            View cover = card.findViewById(R.id.diary_cover);
            // When a cover is visible, the text, cover and date animate separately under the names
            // "body", "image" and "date". Otherwise the whole card animates together with the
            // date.
            if(cover != null && cover.getVisibility() == ViewGroup.VISIBLE) {
                View body   = card.findViewById(R.id.diary_text);
                activityOptions = ActivityOptions.makeSceneTransitionAnimation(getActivity(), 
                        Pair.create(body, "body"), Pair.create(cover, "image"), Pair.create(dateView, "date"));
            } else {
                activityOptions = ActivityOptions.makeSceneTransitionAnimation(getActivity(), 
                        Pair.create(card, "card"), Pair.create(dateView, "date"));
            }
            getActivity().startActivity(intent, activityOptions.toBundle());
        } else if(Util.hasJellyBean()) {
            //　Viewキャッシングを有効にしないとgetDrawingCacheは帰ってきません。
            card.setDrawingCacheEnabled(true);
            card.refreshDrawableState();
            // The bitmap is a snapshot of the card. The scale-up starts from the card's top-left
            // corner, at offsets 0,0.
            Bitmap bmp = card.getDrawingCache();
            getActivity().startActivity(intent, ActivityOptions.makeThumbnailScaleUpAnimation(card, bmp, 0, 0).toBundle());
            card.setDrawingCacheEnabled(false);
        } else {
            getActivity().startActivity(intent);
        }
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, final long id) {
        // The item is captured as final so the dialog callback acts on the pressed row.
        final Document item = getAdapter().getItem(position);
        // エディット・削除ダイアログを表示する
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.about_diary);
        CharSequence[] items = 
            { getString(R.string.do_edit), getString(R.string.do_delete) };
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: // 編集を選択した場合
                        WriteDiaryActivity.open(getActivity(), item, getScreenName(), "長押し：日記の編集");
                        break;
                    case 1: // 削除を選択した場合
                        showDeleteCheckDialog(item);
                        break;
                }
            }
        });
        builder.create().show();
        // Returning true consumes the long press, so onItemClick does not also fire.
        return true;
    }
    
    /**
     * 削除してよいかどうかダイアログ表示を行う。
     * @param document
     */
    protected void showDeleteCheckDialog(final Document document) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.alert_check_title);
        builder.setMessage(R.string.alert_check_delete);
        builder.setPositiveButton(R.string.do_delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The database row is deleted first. The adapter row is then removed so the grid
                // updates without a reload.
                DocumentTableHelper.doDeleteDocument(getActivity(), document.seq, getScreenName());
                getAdapter().remove(document);
                getAdapter().notifyDataSetChanged();
            }
        });
        // A null listener means Cancel only dismisses the dialog.
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }
    
    /**
     * 選択された日付に対して、スクロールする。
     * @param date
     * @param isSmoothScroll
     */
    @Override
    public void setSelectionByDate(long date, boolean isSmoothScroll) {
        if(getListView() != null) {
            int position;
            // This is a linear scan that stops at the first diary older than date. For rows dated
            // 10, 5 and 1 March and a date of 6 March 00:00, position becomes 1. If no row is
            // older, position ends equal to the item count.
            for(position = 0; position < getAdapter().getCount(); position++) {
                Document doc = getAdapter().getItem(position);
                if(doc.date < date) {
                    break;
                }
            }
            // The picker passes true for a smooth scroll; false jumps straight to the row.
            if(isSmoothScroll) {
                getListView().smoothScrollToPosition(position);
            } else {
                getListView().setSelection(position);
            }
        }
    }
    
    /**
     * 日記一覧のアダプタ。
     * 
     *
     */
    private static class DocumentListAdapter extends ArrayAdapter<Document> {
        LayoutInflater inflater;
        
        public DocumentListAdapter(Context context) {
            // getView below inflates this same layout itself for each new cell.
            super(context, R.layout.read_document_list_multi_item);
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Document item = getItem(position);
            ViewHolder holder;
            // New cells store their holder in the tag, and recycled cells read it back, so
            // findViewById runs once per cell.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.read_document_list_multi_item,
                        null, false);
                holder = new ViewHolder();
                holder.diaryView = (ReadDiaryView)convertView.findViewById(R.id.diary_content);
                holder.dateView  = (DateFormatView)convertView.findViewById(R.id.diary_date);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Both views are rebound on every call, so a recycled cell never keeps the previous
            // row's content.
            holder.diaryView.setDocument(item, true);
            holder.dateView.setDate(item.date);
            return convertView;
        }
        
        private static class ViewHolder {
            ReadDiaryView diaryView;
            DateFormatView dateView;
        }
    }
}
