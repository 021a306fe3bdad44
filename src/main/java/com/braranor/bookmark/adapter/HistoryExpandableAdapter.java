/*
 * Turns a list of history Bookmarks into day groups for an expandable list. setBookmarks rebuilds
 * mGroups from scratch, with each run of rows on the same local day becoming one BookmarkGroup
 * titled by dayTitle, and group and child positions index mGroups directly. A delete tap only
 * passes the row view and its positions to the listener; the adapter changes nothing itself.
 */
package com.braranor.bookmark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.braranor.bookmark.data.BookmarkGroup;
import com.braranor.browser.res.R;
import com.braranor.sumebrowser.core.db.Bookmark;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * History grouped by the day of the visit: "Today", "Yesterday", then one group per older day,
 * in the order the rows come (newest first). Each row has a delete button that reports to the
 * OnHistoryItemDeleteListener.
 */
public class HistoryExpandableAdapter extends BaseExpandableListAdapter {

    public interface OnHistoryItemDeleteListener {
        void deleteHistoryItem(View view, int groupPosition, int childPosition);
    }

    private final Context mContext;
    /**
     * Rebuilt on each setBookmarks call. The groups keep the input order, so a day that shows up
     * again after a different day starts a second group with the same title.
     */
    private final List<BookmarkGroup> mGroups = new ArrayList<>();
    private OnHistoryItemDeleteListener mDeleteListener;

    public HistoryExpandableAdapter(Context context) {
        mContext = context;
    }

    public void setOnDeleteListener(OnHistoryItemDeleteListener listener) {
        mDeleteListener = listener;
    }

    public void setBookmarks(List<Bookmark> bookmarks) {
        mGroups.clear();
        if (bookmarks != null) {
            // Only consecutive rows are merged. For example, dates on days A, A, B, A give three
            // groups: A with 2 rows, B with 1 and A with 1. A null or empty list leaves no groups,
            // which isHistoryEmpty reports.
            long lastDay = Long.MIN_VALUE;
            ArrayList<Bookmark> current = null;
            for (Bookmark bookmark : bookmarks) {
                long day = startOfDay(bookmark.getDate());
                if (current == null || day != lastDay) {
                    current = new ArrayList<>();
                    mGroups.add(new BookmarkGroup(dayTitle(day), current));
                    lastDay = day;
                }
                current.add(bookmark);
            }
        }
        notifyDataSetChanged();
    }

    public boolean isHistoryEmpty() {
        return mGroups.isEmpty();
    }

    /**
     * Gives local midnight, in the default time zone, of the day holding the time. For example,
     * 15:30 on some day maps to 00:00:00.000 of that day, so all visits on that day compare equal.
     */
    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private String dayTitle(long day) {
        long today = startOfDay(System.currentTimeMillis());
        if (day == today) {
            return mContext.getString(R.string.history_today);
        }
        // Yesterday is found by stepping the calendar back one day from today's midnight rather
        // than subtracting a fixed 24 hours. A day that is 23 or 25 hours long therefore still
        // matches startOfDay of yesterday's visits.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(today);
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        if (day == calendar.getTimeInMillis()) {
            return mContext.getString(R.string.history_yesterday);
        }
        // Any older day, and any later one, gets the locale's medium date format.
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(day));
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mGroups.get(groupPosition).getBookmarks().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mGroups.get(groupPosition).getBookmarks().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so the list cannot follow items
        // across a rebuild.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.bookmark_history_group, parent, false);
        }
        BookmarkGroup group = mGroups.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.history_group_title)).setText(group.getTitle());
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.bookmark_history_item, parent, false);
        }
        final View row = convertView;
        Bookmark bookmark = (Bookmark) getChild(groupPosition, childPosition);
        ((TextView) row.findViewById(R.id.history_item_title)).setText(bookmark.getTitle());
        ((TextView) row.findViewById(R.id.history_item_url)).setText(bookmark.getUrl());
        // A new listener is set on every bind, and it captures the positions of this bind. They
        // stay right only until the data changes and the row is bound again.
        row.findViewById(R.id.history_item_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeleteListener != null) {
                    mDeleteListener.deleteHistoryItem(row, groupPosition, childPosition);
                }
            }
        });
        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
