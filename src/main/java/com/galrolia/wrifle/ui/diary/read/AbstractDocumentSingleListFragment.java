/*
 * Groups the documents a subclass supplies into per-day DayDocuments buckets and shows one list
 * row per day. getDataList walks getDocumentList in its given order and starts a new bucket
 * whenever the calendar day changes. The adapter picks a row layout from the bucket's size. Each
 * diary view in a row carries its bucket and index as view tags. The click listener reads these
 * tags to open a preview, and the long-click listener reads them to offer edit or delete. Delete
 * removes the row from the database and from the bucket held in memory.
 */
package com.galrolia.wrifle.ui.diary.read;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.bean.Document;
import com.galrolia.wrifle.database.DocumentTableHelper;
import com.galrolia.wrifle.ui.MainActivity;
import com.galrolia.wrifle.ui.diary.DateFormatView;
import com.galrolia.wrifle.ui.diary.PreviewDiaryActivity;
import com.galrolia.wrifle.ui.diary.write.WriteDiaryActivity;
import com.galrolia.wrifle.utils.Util;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDocumentSingleListFragment extends
		AbstractDocumentListFragment<AbstractDocumentSingleListFragment.DayDocuments> {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view built by the superclass is discarded; this fragment inflates its own layout and
		// returns it.
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.read_document_list_single, container, false);
		ListView listView = (ListView) view.findViewById(R.id.list);
		// A transparent selector keeps a tap from highlighting the whole day row.
		listView.setSelector(android.R.color.transparent);
		// The fragment itself is the scroll listener, so the superclass must implement
		// AbsListView.OnScrollListener.
		listView.setOnScrollListener(this);

		View emptyView = view.findViewById(R.id.empty);
		ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.progress);

		setLayout(listView, emptyView, progressbar);

		return view;

	}

	@Override
	protected ArrayAdapter createAdapter() {
		return new DocumentListAdapter(getContext(), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Both tags are written on every bind in getDayDocumentsView or
						// getDayDocumentsCustomView: the bucket under R.string.object and the
						// index inside it under R.string.position.
						DayDocuments dayDocuments = (DayDocuments) v.getTag(R.string.object);
						int position = (Integer) v.getTag(R.string.position);
						final Document item = dayDocuments.get(position);
						Intent intent = PreviewDiaryActivity.createIntent(getContext(), item);
						// There are three tiers. Lollipop and later use a shared-element
						// transition, Jelly Bean uses a thumbnail scale-up, and anything older
						// starts the activity plainly.
						if (Util.hasLollipop()) {
							final View cover = v.findViewById(R.id.diary_cover);
							// A visible cover is shared alone under the name "image". Otherwise
							// the body is shared as "body", plus the title as "title" when the
							// document has one.
							if (cover != null && cover.getVisibility() == View.VISIBLE) {
								final ActivityOptions options =
										ActivityOptions.makeSceneTransitionAnimation(getActivity(),
													new Pair<>(cover, "image"));
								getActivity().startActivity(intent, options.toBundle());
							} else {
								View body = v.findViewById(R.id.diary_text);
								ActivityOptions options;
								if (!TextUtils.isEmpty(item.title)) {
									View title = v.findViewById(R.id.diary_title);
									options =
											ActivityOptions.makeSceneTransitionAnimation(getActivity(),
												new Pair<>(title, "title"), new Pair<>(body, "body"));
								} else {
									options =
											ActivityOptions.makeSceneTransitionAnimation(getActivity(),
													new Pair<>(body, "body"));
								}
								getActivity().startActivity(intent, options.toBundle());
							}
						} else if (Util.hasJellyBean()) {
							// The drawing cache is switched on only long enough to capture the row
							// as the thumbnail bitmap, then switched off after the start.
							v.setDrawingCacheEnabled(true);
							v.refreshDrawableState();
							final Bitmap bitmap = v.getDrawingCache();
							getActivity().startActivity(intent,
									ActivityOptions.makeThumbnailScaleUpAnimation(v, bitmap,
											0, 0).toBundle());
							v.setDrawingCacheEnabled(false);
						} else {
							getActivity().startActivity(intent);
						}

					}
				},
				new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						final DayDocuments dayDocuments = (DayDocuments) v.getTag(R.string.object);
						final int position = (Integer) v.getTag(R.string.position);
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(R.string.about_diary);
						// Item order fixes the switch indices below: 0 is edit and 1 is delete.
						final CharSequence[] items = {
								getString(R.string.do_edit),
								getString(R.string.do_delete)
						};
						builder.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The document is looked up when the choice is made, using the
								// bucket and index captured at long-press.
								Document item = dayDocuments.get(position);
								switch (which) {
									case 0:
										WriteDiaryActivity.open(getActivity(), item,
												getScreenName(), "長押し：日記の編集");
										break;
									case 1:
										showDeleteCheckDialog(dayDocuments, position);
										break;
								}
							}
						});

						builder.create().show();
						// Returning true consumes the long-press so the click listener does not
						// also fire.
						return true;

					}
				});
	}

	/**
	 * Asks before deleting. On confirm, the row is deleted by seq, the document is removed from
	 * the day group held in memory, a day group left empty leaves the list, and the list is
	 * refreshed.
	 */
	protected void showDeleteCheckDialog(
			final DayDocuments dayDocuments, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.alert_check_title);
		builder.setMessage(R.string.alert_check_delete);
		builder.setPositiveButton(R.string.do_delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The document is resolved by position only when the user confirms.
				Document document = dayDocuments.get(position);
				DocumentTableHelper.doDeleteDocument(getActivity(), document.seq, getScreenName());
				dayDocuments.remove(document);
				// An emptied bucket has to leave the adapter. With a count of zero,
				// getItemViewType would return -1 and the layout lookup would ask for a "_0"
				// layout.
				if (dayDocuments.getCount() == 0) {
					getAdapter().remove(dayDocuments);
				}
				getAdapter().notifyDataSetChanged();
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();


	}

	@Override
	public void setSelectionByDate(long date, boolean isSmoothScroll) {
		// This does nothing until the list view exists.
		if (getListView() != null) {
			int i;
			// The loop finds the first bucket dated earlier than the target, which assumes
			// newest-first order. For buckets dated days 10, 9 and 7 and a target on day 8, i
			// becomes 2. A target earlier than every bucket leaves i equal to the count.
			for (i = 0; i < getAdapter().getCount(); i++) {
				DayDocuments data = getAdapter().getItem(i);
				if (data.date < date) {
					break;
				}
			}
			getListView().setSelection(i);
			((MainActivity) getActivity()).hideHeader();
		}
	}

	@Override
	protected ArrayList<DayDocuments> getDataList() {
		// Grouping only joins adjacent documents, so the input must be sorted by date. Days A, A,
		// B give [A(2), B(1)], but A, B, A give three buckets. An empty input returns an empty
		// list.
		ArrayList<DayDocuments> dayDocumentsList = new ArrayList<DayDocuments>();

		List<Document> documentList = getDocumentList();
		DayDocuments dayDocuments = null;
		for (Document document: documentList) {
			// The first document opens the first bucket, and isSomeday then adds it to that
			// bucket.
			if (dayDocuments == null) {
				dayDocuments = new DayDocuments(document.date);
			}
			if (isSomeday(dayDocuments.date, document.date)) {
				dayDocuments.add(document);
			} else {
				dayDocumentsList.add(dayDocuments);
				dayDocuments = new DayDocuments(document.date);
				dayDocuments.add(document);
			}
		}
		// The bucket still open when the loop ends is never added inside the loop, so it is added
		// here.
		if (dayDocuments != null && dayDocuments.getCount() > 0) {
			dayDocumentsList.add(dayDocuments);
		}

		return dayDocumentsList;
	}

	/**
	 * Compares year, month and day of month as seen in the default time zone. Two timestamps on
	 * the same local date but at different hours return true.
	 */
	public static boolean isSomeday(long when1, long when2) {
		Time time = new Time();
		time.set(when1);
		int thenYear = time.year;
		int thenMonth = time.month;
		int thenMonthDay = time.monthDay;
		time.set(when2);
		return (thenYear == time.year && thenMonth == time.month && thenMonthDay == time.monthDay);
	}

	/**
	 * getDataList relies on the order of this list.
	 */
	public abstract List<Document> getDocumentList();

	private static class DocumentListAdapter extends ArrayAdapter<DayDocuments> {
		LayoutInflater inflater;
		View.OnClickListener onClickListener;
		View.OnLongClickListener onLongClickListener;

		public DocumentListAdapter(Context context, View.OnClickListener onClickListener,
								   View.OnLongClickListener onLongClickListener) {
			// The layout id passed here is never inflated, because getView is overridden.
			super(context, R.layout.read_document_list_multi_item);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.onClickListener = onClickListener;
			this.onLongClickListener = onLongClickListener;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DayDocuments item = getItem(position);
			View view;
			// Types 0 to 3 are buckets of 1 to 4 documents, which use fixed layouts. Type 4 is 5
			// or more documents, whose rows are built in code.
			switch (getItemViewType(position)) {
				case 0:
				case 1:
				case 2:
				case 3:
					view = getDayDocumentsView(item, convertView);
					break;
				default:
					view = getDayDocumentsCustomView(item, convertView);
					break;
			}
			return view;
		}

		private View getDayDocumentsView(DayDocuments item, View convertView) {
			ViewHolder holder;
			if (convertView == null) {
				// The layout is found by name. Three documents load
				// read_document_list_single_item_3 with slots diary_content_1 to diary_content_3.
				// The view type equals count-1, so a recycled view always has exactly
				// item.getCount() slots.
				int layoutId = getContext().getResources().getIdentifier(
						"read_document_list_single_item_" + item.getCount(),
						"layout", getContext().getPackageName());
				convertView = inflater.inflate(layoutId, null, false);

				holder = new ViewHolder();
				holder.diaryView = new ReadDiarySmallView[item.getCount()];
				for (int i = 0; i < item.getCount(); i++) {
					int diaryViewId = getContext().getResources().getIdentifier(
							"diary_content_" + (i + 1),
							"id", getContext().getPackageName());
					holder.diaryView[i] = (ReadDiarySmallView)
							convertView.findViewById(diaryViewId);
					holder.diaryView[i].setOnClickListener(onClickListener);
					holder.diaryView[i].setOnLongClickListener(onLongClickListener);
				}
				holder.dateView = (DateFormatView) convertView.findViewById(R.id.diary_date);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.dateView.setDate(item.date);
			for (int i = 0; i < item.getCount(); i++) {
				holder.diaryView[i].setDocument(item.get(i));
				// Tags are rewritten on each bind because a recycled row may have shown another
				// bucket.
				holder.diaryView[i].setTag(R.string.object, item);
				holder.diaryView[i].setTag(R.string.position, i);
			}
			return convertView;
		}

		private View getDayDocumentsCustomView(DayDocuments item, View convertView) {
			ViewHolder holder;
			if (convertView == null) {
				convertView =
						inflater.inflate(R.layout.read_document_list_single_item_over, null, false);

				holder = new ViewHolder();
				holder.diaryContainer = (LinearLayout) convertView.findViewById(R.id.diary_container);
				holder.dateView = (DateFormatView) convertView.findViewById(R.id.diary_date);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.dateView.setDate(item.date);

			// keep the first child, drop the diary views added on a previous bind
			int childCount = holder.diaryContainer.getChildCount();
			// The index stays at 1 because each removal shifts the later children down.
			for (int i = 1; i < childCount; i++) {
				holder.diaryContainer.removeViewAt(1);
			}

			for (int i = 0; i < item.getCount(); i++) {
				// Diary views are recreated on every bind. A bucket of n documents leaves the
				// container with 1 + n + (n-1) children.
				ReadDiarySmallView diaryView = new ReadDiarySmallView(getContext());
				holder.diaryContainer.addView(diaryView);
				LinearLayout.LayoutParams diaryViewLP = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				diaryView.setLayoutParams(diaryViewLP);
				// These dp and sp sizes are converted to pixels for the current screen.
				diaryView.setParentMargin(Util.dp2px(getContext(), 5.25f));
				diaryView.setTitleTextSize(Util.sp2px(getContext(), 24));
				diaryView.setBodyTextSize(Util.sp2px(getContext(), 20));
				diaryView.setTextPadding(Util.dp2px(getContext(), 2));
				diaryView.setOnClickListener(onClickListener);
				diaryView.setOnLongClickListener(onLongClickListener);
				diaryView.setDocument(item.get(i));
				diaryView.setTag(R.string.object, item);
				diaryView.setTag(R.string.position, i);

				// A divider goes only between entries, never after the last one.
				if (i + 1 < item.getCount()) {
					View divider = new View(getContext());
					holder.diaryContainer.addView(divider);
					divider.setBackgroundResource(R.color.ltgrey);
					LinearLayout.LayoutParams dividerLP = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, Util.dp2px(getContext(), 0.5f));
					int dividerMargin = getContext().getResources().getDimensionPixelSize(R.dimen.medium_margin);
					dividerLP.setMargins(dividerMargin, 0, dividerMargin, 0);
					divider.setLayoutParams(dividerLP);
				}
			}

			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			// This must cover the range getItemViewType returns, which is 0 to 4.
			return 5;
		}

		@Override
		public int getItemViewType(int position) {
			DayDocuments dayDocuments = getItem(position);
			// 3 documents give type 2, and 7 documents give type 4.
			return dayDocuments.documentList.size() < 5
					? dayDocuments.getCount() - 1 : 4;
		}

		/**
		 * Fixed layouts fill only diaryView, and the built-in-code layout fills only
		 * diaryContainer.
		 */
		private static class ViewHolder {
			DateFormatView dateView;
			ReadDiarySmallView[] diaryView;
			LinearLayout diaryContainer;
		}

	}

	/**
	 * date is the timestamp of the bucket's first document, not midnight. Documents keep their
	 * insertion order, and remove matches by equals.
	 */
	public static class DayDocuments {
		public final long date;
		private final List<Document> documentList;

		public DayDocuments(long date) {
			super();
			this.date = date;
			documentList = new ArrayList<Document>();
		}

		public int getCount() {
			return documentList.size();
		}

		public void add(Document document) {
			documentList.add(document);
		}

		public Document get(int index) {
			return documentList.get(index);
		}

		public boolean remove(Document document) {
			return documentList.remove(document);
		}

	}
}
