/*
 * Shows today's calendar events as a card list under a fixed header row that opens diary writing.
 * On first creation it queries the calendar provider twice, for all-day events and then timed
 * ones. Every row is appended to an adapter kept for the fragment's life, so a recreated view
 * reuses it without querying again. A tap on the header opens WriteDiaryActivity, and a tap on an
 * event shows it in SchedulePreviewDialog. Scroll events are passed on to an optional outside
 * listener.
 */
package com.galrolia.wrifle.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.bean.Schedule;
import com.galrolia.wrifle.ui.diary.write.WriteDiaryActivity;
import com.galrolia.wrifle.utils.Util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * メインメニュー画面のリストを表示するFragment
 * 
 */
public class TodayFragment extends AppListFragment implements OnItemClickListener, OnScrollListener {
    private static final String TAG = "TodayLIstFragment";
    private TodayListAdapter mAdapter;
    /**
     * Set by resetSelection and consumed on the next onActivityCreated, which resets the list
     * view's scroll offset to 0 and clears the flag.
     */
    private boolean mResetSelection = false;
    /**
     * Outside listener that receives every scroll event this fragment gets. When it is null,
     * events are dropped.
     */
    private OnScrollListener mOnScrollListener;

    public static TodayFragment newInstance() {
        return new TodayFragment();
    }

    @Override
    public String getScreenName() {
        return "(メインメニュー)Today画面";
    }
    
    /**
     * 一番上を選択させる
     * 
     */
    public void resetSelection() {
        mResetSelection = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 統一のパディング
        int padding = getResources().getDimensionPixelSize(R.dimen.main_content_margin_top);
        // The extra 30 dp of bottom padding, with clip-to-padding off, lets rows scroll into the
        // padding so the last card can rise above the bottom edge.
        int addHeight = Util.dp2px(getContext(), 30);
        getListView().setPadding(0, padding, 0, addHeight);
        getListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
        getListView().setDividerHeight((int)getResources().getDimension(R.dimen.list_card_divider));
        getListView().setSelector(android.R.color.transparent);
        getListView().setClipToPadding(false);
        getListView().setOnItemClickListener(this);
        getListView().setOnScrollListener(this);
        //Adapterを手動でセットする場合、setListAdapter(null)が必要。
        setListAdapter(null);

        // The header is added before the real adapter is set, because before Android 4.4 ListView
        // refuses addHeaderView once an adapter is present. The header becomes position 0, which
        // onItemClick relies on.
        getListView().addHeaderView(getListHeader());
        // リストのセット
        if (mAdapter == null) {
            mAdapter = new TodayListAdapter(getContext());
            getSchedule();
        }
        setListAdapter(mAdapter);

        //一番上を選択させる
        if (mResetSelection) {
            getListView().setScrollY(0);
            mResetSelection = false;
        }
    }

    private View getListHeader() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header reuses the event row layout, showing the theme colour as its icon and fixed
        // texts instead of event data.
        View item = inflater.inflate(R.layout.today_list_item, null, false);
        
        ImageView icon = (ImageView) item.findViewById(R.id.icon);
        icon.setImageResource(R.color.theme_color);
        
        TextView title = (TextView) item.findViewById(R.id.title);
        title.setText(R.string.write_document);
        
        TextView time = (TextView) item.findViewById(R.id.time);
        time.setText(R.string.habit);
        
        return item;
    }

    /**
     * スケジュールを取得する。
     */
    private void getSchedule() {
        Calendar cal = Calendar.getInstance();
        // Local midnight is taken from the current time. The UTC calendar is cleared first, so its
        // time of day is exactly 00:00:00.000, and only the local year, month and date are copied
        // in.
        cal.setTimeInMillis(System.currentTimeMillis());
        // Timed events take the window from local midnight today to midnight tomorrow. E.g. 10:15
        // on the 5th gives the 5th 00:00 to the 6th 00:00. Adding a DATE rolls over month and year
        // ends. The calendar keeps an all-day event at midnight UTC of its date, so all-day events
        // take today's local date from 00:00 UTC to the next date's 00:00 UTC.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
        Long startMillis = cal.getTimeInMillis();
        cal.add(Calendar.DATE, 1);
        Long stopMillis = cal.getTimeInMillis();

        String[] dateParams = new String[2];
        // Selection arguments must be strings, so the millisecond bounds are passed as their
        // decimal text.
        dateParams[0] = String.valueOf(startMillis);
        dateParams[1] = String.valueOf(stopMillis);

        String[] allDayParams = new String[2];
        allDayParams[0] = String.valueOf(utc.getTimeInMillis());
        utc.add(Calendar.DATE, 1);
        allDayParams[1] = String.valueOf(utc.getTimeInMillis());

        Uri uri = Uri.parse("content://com.android.calendar/events");
        String[] projection;
        // 絞り込むための情報
        if (Util.hasJellyBean()) {
            projection = new String[] { CalendarContract.Events.TITLE, CalendarContract.Events.DESCRIPTION,
                    CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND, CalendarContract.Events.ALL_DAY,
                    CalendarContract.Events.DISPLAY_COLOR, CalendarContract.Events.EVENT_LOCATION
            };
        } else {
            projection = new String[] { "title", "description", "dtstart", "dtend",
                    "allDay", "eventColor", "eventLocation"
            };
        }

        // All-day events are queried first, in their UTC window, and timed ones second, in the
        // local window, so all-day entries lead the list, each part sorted by start time. Both
        // bounds apply to the start, so an event begun yesterday and still running is not listed.
        Cursor eventCursor = getActivity().getContentResolver().query(
                uri,
                projection, "dtstart >= ? and dtstart < ? and allDay = 1", allDayParams, "dtstart asc");

        // addSchedule closes each cursor, so the variable can be reused for the second query.
        addSchedule(eventCursor);
        // 全日以外の予定
        eventCursor = getActivity().getContentResolver().query(
                uri,
                projection, "dtstart >= ? and dtstart < ? and allDay = 0", dateParams, "dtstart asc");
        addSchedule(eventCursor);
    }

    /**
     * 予定をリストに追加
     * 
     * @param eventCursor
     */
    private void addSchedule(Cursor eventCursor) {
        if (eventCursor != null) {
            // A null cursor, as when the provider can't be found, or an empty cursor adds nothing.
            if (eventCursor.moveToFirst()) {

                do {
                    Log.i(TAG, eventCursor.getString(0) != null ? eventCursor.getString(0) : "無題");
                    // Rows are appended in cursor order, and ArrayAdapter notifies the list on
                    // each add by default.
                    mAdapter.add(new Schedule(eventCursor));
                } while (eventCursor.moveToNext());
            }
        }
        if (eventCursor != null) {
            eventCursor.close();
        }
    }
    
    private static class TodayListAdapter extends ArrayAdapter<Schedule> {
        LayoutInflater inflater;

        public TodayListAdapter(Context context) {
            // The layout id passed here is not used by this getView, which inflates
            // today_list_item itself.
            super(context, R.layout.today_list_item);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Schedule topic = getItem(position);

            ViewHolder holder = null;
            // A new row caches its three child views in a ViewHolder tag. A recycled row reuses
            // them and skips the lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.today_list_item, null, false);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The icon is a plain block of the event's colour.
            holder.icon.setImageDrawable(new ColorDrawable(topic.getColor()));
            // Set always, so a recycled row does not keep another event's title.
            holder.title.setText(topic.getTitle());
            holder.time.setText(topic.getDispDate(getContext()));

            return convertView;
        }

        private static class ViewHolder {
            ImageView icon;
            TextView title;
            TextView time;
        }
    }
    
    /**
     * Can be set at any time, since each scroll callback reads the field when it arrives.
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position counts the header as 0, so event rows are offset by one. For example, position
        // 3 shows adapter item 2.
        if (position == 0) {
            WriteDiaryActivity.open(getActivity(), getScreenName(),"日記を書く（習慣）");
        } else {
            Schedule item = mAdapter.getItem(position - 1);
            SchedulePreviewDialog.create(item).show(getFragmentManager(), null);
        }
    }
}
