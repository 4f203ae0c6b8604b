/*
 * Feeds an expandable list of tracking history in which each group is a titled list of month
 * dates, built from entries whose key is the group title and whose value holds the dates. Each
 * child row shows a month name and, when mDictHistCounts holds a value under that month's yyyyMM
 * key, shows that count too. Tapping a child asks the host events to show details for that month.
 * Data arrives only through updateData, and until then the adapter reports no groups.
 */
package com.beltenex.allergy.tracker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltenex.allergy.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HistoryMainAdapter extends BaseExpandableListAdapter {

    private String TAG = "HistoryMainAdapter";
    private Context mContext;
    /**
     * Groups appear in this list's order as given; the adapter does not sort them.
     */
    private List<Map.Entry<String, ArrayList<Date>>> mSortedEntries;
    /**
     * Formats the full month name shown in each child row.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("MMMM", Locale.getDefault());
    /**
     * Builds the yyyyMM key used to look up a child's count.
     */
    private SimpleDateFormat countFormatter = new SimpleDateFormat("yyyyMM", Locale.getDefault());
    private Map<String, Integer> mDictHistCounts;
    private AllergyTrackerHistoryFragment.AllergyTrackerHistoryFragmentEvents mEvents;

    public HistoryMainAdapter(Context context, AllergyTrackerHistoryFragment.AllergyTrackerHistoryFragmentEvents events) {
        mContext = context;
        mEvents = events;
    }

    public void updateData(ArrayList<Map.Entry<String, ArrayList<Date>>> sortedEntries, Map<String, Integer> dictHistCounts) {
        mSortedEntries = sortedEntries;
        mDictHistCounts = dictHistCounts;
        notifyDataSetChanged();
    }

    //Below block of code is to return Child data
    //Such as child count, childview, field values of individual child item etc.
    @Override
    public Date getChild(int groupposition, int childposition) {
        // The new Date() fallback applies only with no data, when getGroupCount and
        // getChildrenCount report zero, so the list does not normally request it.
        return mSortedEntries != null ? mSortedEntries.get(groupposition).getValue().get(childposition) : (new Date());
    }

    @Override
    public long getChildId(int groupposition, int childposition) {
        return childposition;
    }

    @Override
    public int getChildrenCount(int groupposition) {
        return mSortedEntries != null ? mSortedEntries.get(groupposition).getValue().size() : 0;
    }

    @Override
    public View getChildView(final int groupposition, final int childposition, boolean isLastChild, View view, ViewGroup parent) {
        final Date rowDate = getChild(groupposition, childposition);
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            view = layoutInflater.inflate(R.layout.history_childview_layout, null);
        }

        TextView txtdate = (TextView) view.findViewById(R.id.child_month_textView);
        LinearLayout countLayout = (LinearLayout) view.findViewById(R.id.history_count_linear);

        TextView countTv = (TextView) view.findViewById(R.id.history_count_textView);

        txtdate.setText(dateFormatter.format(rowDate));

        if (mDictHistCounts != null
                && mDictHistCounts.size() > 0) {
            // A month missing from the map hides the count; INVISIBLE keeps the view's space in
            // the layout, unlike GONE.
            if (mDictHistCounts.containsKey(countFormatter.format(rowDate))) {
                countLayout.setVisibility(View.VISIBLE);
                // Shows the stored integer for that month as text.
                countTv.setText("" + String.valueOf(mDictHistCounts.get(countFormatter.format(rowDate))));
            }
            else{
                countLayout.setVisibility(View.INVISIBLE);
            }
        }
        else{// no counts available, so hide the count view
            countLayout.setVisibility(View.INVISIBLE);
        }
        // The listener is reset on every bind because a recycled view may show another month;
        // rowDate is final, so each listener captures its own row's date.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mEvents != null){
                    mEvents.showDetailHistory(rowDate);
                }
            }
        });
        return view;
    }

    @Override
    public int getGroupCount() {
        return mSortedEntries != null ? mSortedEntries.size() : 0;
    }

    @Override
    public long getGroupId(int groupposition) {
        return groupposition;
    }

    @Override
    public String getGroup(int groupposition) {
        return mSortedEntries != null ? mSortedEntries.get(groupposition).getKey() : "";
    }

    @Override
    public View getGroupView(int groupposition, boolean isExpanded, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            view = layoutInflater.inflate(R.layout.history_groupview_layout, null);
        }

        TextView nameTextView = (TextView) view.findViewById(R.id.group_textView);
        nameTextView.setText(getGroup(groupposition));
        return view;
    }

    /**
     * The ids returned are the raw group and child positions.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupposition, int childposition) {
        return true;
    }


}
