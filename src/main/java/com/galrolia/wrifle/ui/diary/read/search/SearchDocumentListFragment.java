/*
 * Shows diary documents that match a search word, searching an in-memory copy of all documents.
 * setAllDocumentList reads every document in the background into mAllDocumentList. search filters
 * that list on another background task and puts the matches, with the word, into
 * DocumentListAdapter. A search can come before the load, as it does from the arguments in
 * onActivityCreated; mCurrentSearchWord carries the word across, and the load runs the search
 * again when it ends. Tapping a row opens the preview with a transition, and a long press offers
 * edit or delete; a delete reloads the list and repeats the search.
 */
package com.galrolia.wrifle.ui.diary.read.search;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.bean.Document;
import com.galrolia.wrifle.database.AppDBHelper;
import com.galrolia.wrifle.database.DocumentTableHelper;
import com.galrolia.wrifle.ui.diary.PreviewDiaryActivity;
import com.galrolia.wrifle.ui.diary.read.AbstractDocumentListFragment;
import com.galrolia.wrifle.ui.diary.read.ReadDiarySearchView;
import com.galrolia.wrifle.ui.diary.write.WriteDiaryActivity;
import com.galrolia.wrifle.utils.StringUtil;
import com.galrolia.wrifle.utils.ToastUtil;
import com.galrolia.wrifle.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class SearchDocumentListFragment extends AbstractDocumentListFragment<Document> implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Argument key under which newInstance stores the initial search word.
     */
    private static final String SAVE_SEARCH_TEXT = "save_searchText";

    /**
     * The full document list that searches run over. It stays null until the first load returns at
     * least one document, and it is read from background search threads.
     */
    private List<Document> mAllDocumentList;
    /**
     * The last word passed to search, kept even when the search itself could not run yet.
     */
    private String mCurrentSearchWord;

    /**
     * No arguments bundle is set, so no search starts when the fragment is created.
     */
    public static SearchDocumentListFragment newInstance() {
        return SearchDocumentListFragment.newInstance(null);
    }

    /**
     * Only a non-empty word is stored; for null or "", getArguments() stays null and
     * onActivityCreated skips the search.
     */
    public static SearchDocumentListFragment newInstance(@Nullable String searchText) {
        SearchDocumentListFragment fragment = new SearchDocumentListFragment();
        if (StringUtil.isNotEmpty(searchText)) {
            Bundle saveData = new Bundle();
            saveData.putString(SAVE_SEARCH_TEXT, searchText);
            fragment.setArguments(saveData);
        }
        return fragment;
    }

    @Override
    public String getScreenName() {
        // This label is passed as the screen name to WriteDiaryActivity.open and to
        // DocumentTableHelper.doDeleteDocument.
        return "検索画面";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view returned by super is not used; this fragment inflates its own layout and
        // hands the parts to the base class through setLayout.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.read_document_search, container, false);
        ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setSelector(android.R.color.transparent);
        // The fragment can be the scroll listener because AbstractDocumentListFragment implements
        // it; this class does not.
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        View emptyView = view.findViewById(R.id.empty);
        ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.progress);
        setLayout(listView, emptyView, progressbar);
        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Sizes in dp are turned into pixels for the device: 10 on top, 30 at the bottom and 5 on
        // each side.
        int paddingTop = Util.dp2px(getContext(), 10);
        int paddingBottom = Util.dp2px(getContext(), 30);
        int padddingSide = Util.dp2px(getContext(), 5);

        getListView().setPadding(padddingSide, paddingTop, padddingSide, paddingBottom);
        // With clipping off, rows can scroll through the padding instead of stopping at it.
        getListView().setClipToPadding(false);

        // mAllDocumentList is still null at this point, so this search only records the word, and
        // the load started below applies it.
        if (getArguments() != null) {
            String searchText = getArguments().getString(SAVE_SEARCH_TEXT);
            if (StringUtil.isNotEmpty(searchText)) {
                search(searchText);
            }
        }

        setAllDocumentList();
    }

    /**
     * Reloads every document in descending order into mAllDocumentList. The old list is replaced
     * by an empty one first (not cleared: a running search may still be reading it). A null or
     * empty result leaves that empty list in place and shows a toast, so later searches find
     * nothing.
     */
    public void setAllDocumentList() {
        new AsyncTask<Void, Void, List<Document>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                setListShown(false);
                if (mAllDocumentList != null) {
                    mAllDocumentList = new ArrayList<>();
                }
            }

            @Override
            protected List<Document> doInBackground(Void... params) {
                return DocumentTableHelper.readAllDocuments(getContext(), AppDBHelper.ODER.DESC);
            }

            @Override
            protected void onPostExecute(List<Document> documents) {
                super.onPostExecute(documents);
                if (getActivity() == null || isDetached()) {
                    return;
                }
                setListShown(true);
                if (documents != null && !documents.isEmpty()) {
                    mAllDocumentList = documents;
                    if (StringUtil.isNotEmpty(mCurrentSearchWord)) {
                        search(mCurrentSearchWord);
                    }
                } else {
                    ToastUtil.top(getContext(), R.string.timeline_nothing_text, Toast.LENGTH_SHORT).show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected ArrayAdapter createAdapter() {
        // Rows use DocumentListAdapter, which passes the current search word to each row view.
        return new DocumentListAdapter(getContext());
    }

    @Override
    protected ArrayList<Document> getDataList() {
        return null;
    }

    /**
     * Until mAllDocumentList holds at least one document, only the word is kept; the load applies
     * it. Matching is a case-sensitive substring test on the title (skipped when null) or the body.
     * The body is read without a null check, so every document must have one.
     */
    public void search(final String searchText) {
        // Stored in the field so that the load and onRefreshDialy can run the same search again.
        mCurrentSearchWord = searchText;
        if (mAllDocumentList == null || mAllDocumentList.isEmpty()) {
            return;
        }
        new AsyncTask<Void, Void, List<Document>>() {

            @Override
            protected List<Document> doInBackground(final Void... params) {

                List<Document> searchedList = new ArrayList<>();
                // Example: for the word "rain", a body "it will rain" matches, but a title "Rain"
                // with no other hit does not, because contains is case-sensitive.
                for (Document document : mAllDocumentList) {
                    if ((document.title != null && document.title.contains(mCurrentSearchWord)) || document.body.contains(mCurrentSearchWord)) {
                        searchedList.add(document);
                    }
                }

                return searchedList;
            }

            @Override
            protected void onPostExecute(final List<Document> searchedList) {
                super.onPostExecute(searchedList);
                // The fragment may have left its activity before the search finished.
                if (getActivity() == null || isDetached()) {
                    return;
                }
                // The order matters: DocumentListAdapter.clear also drops the search word, so the
                // word is set after clearing and before the matches are added.
                getAdapter().clear();
                ((DocumentListAdapter) getAdapter()).setSearchText(mCurrentSearchWord);
                getAdapter().addAll(searchedList);
                setListShown(true);
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fragment_drawer_menu_in);
                // Fill-after keeps the list in the animation's end state once it stops.
                animation.setFillAfter(true);
                animation.setFillEnabled(true);
                getListView().startAnimation(animation);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reloads all documents; the current word, if there is one, is reapplied once they are
     * loaded.
     */
    @Override
    protected void onRefreshDialy() {
        setAllDocumentList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, final long id) {
        // The tapped document is turned into an intent for PreviewDiaryActivity, and the card view
        // supplies the views for the transition.
        final Document item = getAdapter().getItem(position);
        final Intent intent = PreviewDiaryActivity.createIntent(getContext(), item);
        final View cardView = view.findViewById(R.id.card);
        // On Lollipop and newer, shared-element transitions are used: the cover when it is
        // visible, otherwise the title and body, or only the body when the title is empty.
        if (Util.hasLollipop()) {
            final View cover = cardView.findViewById(R.id.diary_cover);
            if (cover != null && cover.getVisibility() == View.VISIBLE) {
                ActivityOptions options = ActivityOptions
                        .makeSceneTransitionAnimation(getActivity(),
                                new Pair<>(cover, "image"));
                getActivity().startActivity(intent, options.toBundle());
            } else {
                final View body = cardView.findViewById(R.id.diary_text);
                ActivityOptions options;
                if (!TextUtils.isEmpty(item.title)) {
                    final View title = cardView.findViewById(R.id.diary_title);
                    options = ActivityOptions
                            .makeSceneTransitionAnimation(getActivity(),
                                    new Pair<>(title, "title"),
                                    new Pair<>(body, "body"));
                } else {
                    options = ActivityOptions
                            .makeSceneTransitionAnimation(getActivity(),
                                    new Pair<>(body, "body"));
                }
                getActivity().startActivity(intent, options.toBundle());
            }
        } else if (Util.hasJellyBean()) {
            // Below Lollipop on Jelly Bean and newer, the card's drawing cache gives the bitmap
            // for a thumbnail scale-up. The cache is turned off again after startActivity has been
            // called.
            cardView.setDrawingCacheEnabled(true);
            cardView.refreshDrawableState();
            Bitmap bitmap = cardView.getDrawingCache();
            getActivity().startActivity(intent, ActivityOptions.
                    makeThumbnailScaleUpAnimation(cardView, bitmap, 0, 0).toBundle());
            cardView.setDrawingCacheEnabled(false);
        } else {
            // Older versions start the preview with no animation.
            getActivity().startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final Document item = getAdapter().getItem(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.about_diary);
        // The option order fixes the indices in the switch below: 0 is edit and 1 is delete.
        CharSequence[] items = {
                getString(R.string.do_edit),
                getString(R.string.do_delete)
        };
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: // 編集
                        WriteDiaryActivity.open(getActivity(), item, getScreenName(), "長押し：日記の編集");
                        break;
                    case 1: // 削除
                        showDeleteCheckDialog(item);
                        break;
                    default:
                        break;
                }
            }
        });
        builder.create().show();
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    /**
     * Asks for confirmation first. Confirming deletes the row by its seq, takes the document out
     * of the adapter straight away, and then reloads all documents, after which the current word
     * is searched again.
     */
    protected void showDeleteCheckDialog(final Document document) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.alert_check_title);
        builder.setMessage(R.string.alert_check_delete);
        builder.setPositiveButton(R.string.do_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DocumentTableHelper.doDeleteDocument(getActivity(), document.seq, getScreenName());
                getAdapter().remove(document);

                onRefreshDialy();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }


    /**
     * Row adapter for search results. A ViewHolder keeps each row's ReadDiarySearchView so reused
     * rows skip findViewById, and every row gets the same mSearchText.
     */
    private static class DocumentListAdapter extends ArrayAdapter<Document> {
        private LayoutInflater mInflater;

        public DocumentListAdapter(final Context context) {
            super(context, R.layout.read_document_list_search_item);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        private static class ViewHolder {
            ReadDiarySearchView diaryView;
        }

        /**
         * The word given to each row; clear resets it to null.
         */
        private String mSearchText;

        public void setSearchText(final String searchText) {
            this.mSearchText = searchText;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final Document item = getItem(position);
            final ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.read_document_list_search_item, null, false);
                holder = new ViewHolder();
                holder.diaryView = (ReadDiarySearchView) convertView.findViewById(R.id.diary_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every bind sets both the document and the word, so a reused row shows nothing left
            // from its previous item.
            holder.diaryView.setDocument(item, mSearchText);

            return convertView;
        }

        @Override
        public void clear() {
            super.clear();
            // Clearing the rows also drops the word, so setSearchText has to be called after
            // clear.
            mSearchText = null;
        }
    }

}
