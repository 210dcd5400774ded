/*
 * Feeds a list view with one header row for the user's stats, followed by rows of up to three
 * meets grouped by the month each meet was created. updateMeetList and addMeetList rebuild the
 * month grouping, and both getCount and splitMeetList walk that grouping to turn a row position
 * into a month and a slice of its meets. Row 0 is drawn by the user info view and every other row
 * by the line meet view, which is told to show the month heading on each month's first row. Favor
 * changes from outside are written into the held stat and the list is redrawn.
 */
package com.calratix.adoutian.controller.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calratix.adoutian.delegate.BaseDelegate;
import com.calratix.adoutian.model.Meet;
import com.calratix.adoutian.model.UserStat;
import com.calratix.adoutian.utils.BaseUtils;
import com.calratix.adoutian.view.base.MeetSmallView;
import com.calratix.adoutian.view.user.StatCardDelegate;
import com.calratix.adoutian.view.user.UserBaseInfoView;
import com.calratix.adoutian.view.user.UserPageLineMeetView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserDashAdapter extends BaseAdapter implements StatCardDelegate {

    private UserStat userStat;
    private List<Meet> meetList = new ArrayList<>();
    private Context context;
    /**
     * Meets keyed by month id; each list keeps the order the meets have in meetList.
     */
    private Map<Integer, List<Meet>> monthMeetsMap = new HashMap<>();
    /**
     * Month ids in the order they first appear in meetList; rows follow this order, not numeric
     * order.
     */
    private List<Integer> monthIdList = new ArrayList<>();
    private BaseDelegate delegate;

    /**
     * One helper per row kind, built once and reused to build or refill every row of that kind.
     */
    private UserBaseInfoView userBaseInfoView;
    private MeetSmallView meetSmallView;
    private UserPageLineMeetView lineMeetView;

    public UserDashAdapter(Context context, BaseDelegate delegate) {
        this.delegate = delegate;
        this.context = context;

        userBaseInfoView = new UserBaseInfoView(context, delegate, this);
        meetSmallView = new MeetSmallView(context);
        lineMeetView = new UserPageLineMeetView(context, delegate);
    }

    /**
     * Matches getItemViewType, which only returns 0 for the header and 1 for a meet line.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        // One header row plus, for each month, its meet count divided by three and rounded up. For
        // example, months with 4 and 3 meets give 1 + 2 + 1 = 4 rows.
        int total = 1;
        for (Integer id : monthIdList) {
            List<Meet> monthMeets = monthMeetsMap.get(id);
            // Each id in monthIdList has a map entry, because buildMonthMeets fills both together.
            int lineCount = (int) Math.ceil(monthMeets.size() / 3.0);
            total += lineCount;
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        // The item is just the position; getView never reads it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        // With no recycled view a new row is built and returned; otherwise the recycled row is
        // refilled further down.
        if (itemView == null) {
            if (viewType == 0) {
                return userBaseInfoView.getView(userStat);
            } else {
                SubMeetListRst result = splitMeetList(position - 1);
                View meetLineView = lineMeetView.getView(
                        result.meetList,
                        result.monthId,
                        result.showMonth
                );
                return meetLineView;
            }
        }
        if (viewType == 0) {
            userBaseInfoView.updateView(itemView, userStat);
        } else {
            SubMeetListRst result = splitMeetList(position - 1);
            lineMeetView.updateView(itemView, result.meetList, result.monthId, result.showMonth);
        }

        return itemView;
    }


    /**
     * Regroups the whole of meetList from scratch, so the grouping always matches the current
     * list. It clears both collections first, then files each meet under the month id of its
     * creation time.
     */
    private void buildMonthMeets() {
        monthMeetsMap.clear();
        monthIdList.clear();
        for (Meet meet : meetList) {
            int monthId = BaseUtils.getMonthId(meet.getCreateAt());
            if (monthIdList.contains(monthId) == false) {
                monthIdList.add(monthId);
            }
            List<Meet> monthMeets = monthMeetsMap.get(monthId);
            if (monthMeets == null) {
                monthMeets = new ArrayList<>();
                monthMeets.add(meet);
                monthMeetsMap.put(monthId, monthMeets);
            } else {
                monthMeets.add(meet);
                monthMeetsMap.put(monthId, monthMeets);
            }
        }
    }

    private SubMeetListRst splitMeetList(int idx) {
        int preStart = 0;
        for (Integer monthId : monthIdList) {
            List<Meet> monthMeets = monthMeetsMap.get(monthId);
            int size = monthMeets.size();
            int lineCount = (int) Math.ceil(size / 3.0);
            int lineNum = preStart + lineCount;
            if (idx >= lineNum) {
                preStart = lineNum;
                continue;
            }
            SubMeetListRst result = new SubMeetListRst();
            result.monthId = monthId;
            result.showMonth = false;
            // Only a month's first line carries the month heading.
            if (idx == preStart) {
                result.showMonth = true;
            }
            // Each line takes three meets from its month, and the last line may hold fewer. For
            // example, idx 1 in a 4-meet month gives subList(3, 4).
            int sIdx = (idx - preStart) * 3;
            int eIdx = Math.min(size, sIdx + 3);
            result.meetList = monthMeets.subList(sIdx, eIdx);
            return result;
        }
        // An index past the last line gets an empty result with month id 0 and showMonth false.
        return new SubMeetListRst();
    }

    public List<Meet> getMeetList() {
        return meetList;
    }

    /**
     * Only swaps the list; the month grouping stays as it was until updateMeetList or addMeetList
     * runs.
     */
    public void setMeetList(List<Meet> meetList) {
        this.meetList = meetList;
    }

    public void updateMeetList(List<Meet> meetList) {
        this.meetList = meetList;
        buildMonthMeets();
    }

    /**
     * Appends into the held list itself, so the list the caller passed in earlier grows too, and
     * then regroups everything.
     */
    public void addMeetList(List<Meet> appendMeets) {
        meetList.addAll(appendMeets);
        buildMonthMeets();
    }

    public UserStat getUserStat() {
        return userStat;
    }

    public void setUserStat(UserStat userStat) {
        this.userStat = userStat;
    }


    public BaseDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(BaseDelegate delegate) {
        this.delegate = delegate;
        // Passes the new delegate on to the header view; the line view keeps the delegate it got
        // in the constructor.
        userBaseInfoView.setDelegate(delegate);
    }

    /**
     * Needs setUserStat to have been called first. It stores 1 or 0 as the favor flag and redraws
     * so the header reflects it.
     */
    public void updateStat(boolean isFavor) {
        if (isFavor) {
            userStat.setIsFavor(1);
        } else {
            userStat.setIsFavor(0);
        }

        notifyDataSetChanged();
    }

    /**
     * The header view gets this adapter as its stat card delegate, so its foot jump is forwarded
     * here to the outer delegate.
     */
    @Override
    public void jumpToFoot() {
        this.delegate.jumpToFoot();
    }


    /**
     * Result of splitMeetList: the month, whether this is that month's first line, and the line's
     * meets. The outer class reads its private fields directly.
     */
    public static class SubMeetListRst {
        private int monthId;
        private boolean showMonth;
        private List<Meet> meetList = new ArrayList<>();
    }

}
