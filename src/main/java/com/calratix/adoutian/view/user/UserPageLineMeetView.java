/*
 * Builds and refreshes a row of four small meet cells: the first shows a month label, and the next
 * three show the first three meets of the given list. getView inflates the layout, looks up each
 * cell once and caches it in a ViewHolder stored as the view's tag. updateView reads that tag
 * back, so it must only receive a view produced by getView. Both routes share one update method,
 * whose isUpdate flag chooses between finding the cells and reading them from the holder.
 */
package com.calratix.adoutian.view.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.calratix.adoutian.R;
import com.calratix.adoutian.delegate.BaseDelegate;
import com.calratix.adoutian.model.Meet;
import com.calratix.adoutian.utils.BaseUtils;
import com.calratix.adoutian.view.meet.SmallMeetCell;

import java.util.List;

public class UserPageLineMeetView {

    /**
     * Caches the four cells found in the inflated layout so later updates skip findViewById.
     */
    public static class ViewHolder {
        private SmallMeetCell meetCell1;
        private SmallMeetCell meetCell2;
        private SmallMeetCell meetCell3;
        private SmallMeetCell meetCell4;
    }

    private Context context;
    private BaseDelegate delegate;

    public UserPageLineMeetView(Context context, BaseDelegate delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    public void updateView(View view, List<Meet> meets, int monthId, boolean showMonthLabel) {
        update(view, meets, null, true, monthId, showMonthLabel);
    }

    public View getView(List<Meet> meets, int monthId, boolean showMonthLabel) {
        // An empty list yields no row at all, so callers must handle the null return.
        if (meets.isEmpty()) {
            return null;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.user_page_meet, null);
        ViewHolder viewHolder = new ViewHolder();
        update(view, meets, viewHolder, false, monthId, showMonthLabel);
        view.setTag(viewHolder);
        return view;
    }

    /**
     * When isUpdate is false, viewHolder must be non-null because each found cell is written into
     * it; when true, the passed holder is ignored and replaced by the view's tag.
     */
    private void update(View view, List<Meet> meets, ViewHolder viewHolder, boolean isUpdate, int monthId,
            boolean showMonthLabel) {
        if (isUpdate) {
            viewHolder = (ViewHolder) view.getTag();
        }

        SmallMeetCell meetCell1;
        if (isUpdate) {
            meetCell1 = viewHolder.meetCell1;
        } else {
            meetCell1 = (SmallMeetCell) view.findViewById(R.id.meet1);
            viewHolder.meetCell1 = meetCell1;
        }
        // INVISIBLE rather than GONE keeps the label cell's space, so the meet cells stay in the
        // same columns as in rows that do show a month.
        if (!showMonthLabel) {
            meetCell1.setVisibility(View.INVISIBLE);
        } else {
            meetCell1.setVisibility(View.VISIBLE);
            meetCell1.showText(BaseUtils.monthIdToHumanMonth(monthId));
        }

        SmallMeetCell meetCell2;
        if (isUpdate) {
            meetCell2 = viewHolder.meetCell2;
        } else {
            meetCell2 = (SmallMeetCell) view.findViewById(R.id.meet2);
            viewHolder.meetCell2 = meetCell2;
        }
        if (meets.size() > 0) {
            meetCell2.setVisibility(View.VISIBLE);
            meetCell2.setDelegate(delegate);
            Meet meet = meets.get(0);
            meetCell2.updateByMeet(meet);
        }

        SmallMeetCell meetCell3;
        if (isUpdate) {
            meetCell3 = viewHolder.meetCell3;
        } else {
            meetCell3 = (SmallMeetCell) view.findViewById(R.id.meet3);
            viewHolder.meetCell3 = meetCell3;
        }
        if (meets.size() > 1) {
            meetCell3.setVisibility(View.VISIBLE);
            meetCell3.setDelegate(delegate);
            Meet meet = meets.get(1);
            meetCell3.updateByMeet(meet);
        }

        SmallMeetCell meetCell4;
        if (isUpdate) {
            meetCell4 = viewHolder.meetCell4;
        } else {
            meetCell4 = (SmallMeetCell) view.findViewById(R.id.meet4);
            viewHolder.meetCell4 = meetCell4;
        }
        if (meets.size() > 2) {
            meetCell4.setVisibility(View.VISIBLE);
            meetCell4.setDelegate(delegate);
            Meet meet = meets.get(2);
            meetCell4.updateByMeet(meet);
        }

        // Hides cells left over from a longer earlier list: with two meets only cell 4 is hidden.
        // With an empty list nothing is hidden and cells 2 to 4 keep their previous state. With
        // more than three meets only the first three are shown.
        if (meets.size() == 1) {
            meetCell3.setVisibility(View.INVISIBLE);
            meetCell4.setVisibility(View.INVISIBLE);
        } else if (meets.size() == 2) {
            meetCell4.setVisibility(View.INVISIBLE);
        }
    }
}
