/*
 * Inflates a stat card and fills its title, subtitle, colored bar and count from a StatCardData.
 * getView creates a ViewHolder, stores it as the view's tag and fills it while looking up the four
 * views. When isUpdate is true, update reads the holder back from the tag instead.
 */
package com.calratix.adoutian.view.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calratix.adoutian.R;

public class UserStatCardView {

    private static class ViewHolder {
        private TextView titleView;
        private TextView subTitleView;
        private TextView countView;
        private TextView navView;
    }

    private Context context;
    private LayoutInflater layoutInflater;
    private StatCardDelegate delegate;

    /**
     * The inflater is created once here and reused for every card this instance builds.
     */
    public UserStatCardView(Context context, StatCardDelegate delegate) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.delegate = delegate;
    }

    public View getView(StatCardData data) {
        View view = layoutInflater.inflate(R.layout.user_stat_card_view, null);
        ViewHolder holder = new ViewHolder();
        view.setTag(holder);
        update(view, holder, data, false);
        return view;
    }

    /**
     * With isUpdate false, the passed holder receives each looked-up view; with true, it is
     * replaced by the view's tag, which getView sets before its own call.
     */
    private void update(View view, ViewHolder holder, StatCardData data, boolean isUpdate) {
        if (isUpdate) {
            holder = (ViewHolder) view.getTag();
        }
        TextView titleView;
        if (isUpdate) {
            titleView = holder.titleView;
        } else {
            titleView = (TextView) view.findViewById(R.id.title);
            holder.titleView = titleView;
        }
        titleView.setText(data.getTitle());

        TextView subTitleView;
        if (isUpdate) {
            subTitleView = holder.subTitleView;
        } else {
            subTitleView = (TextView) view.findViewById(R.id.subTitle);
            holder.subTitleView = subTitleView;
        }
        subTitleView.setText(data.getSubTitle());

        TextView navView;
        if (isUpdate) {
            navView = holder.navView;
        } else {
            navView = (TextView) view.findViewById(R.id.navBar);
            holder.navView = navView;
        }
        // The same color tints both the nav bar background and the count text, so the two always
        // match.
        navView.setBackgroundColor(data.getColor());

        TextView countView;
        if (isUpdate) {
            countView = holder.countView;
        } else {
            countView = (TextView) view.findViewById(R.id.countText);
            holder.countView = countView;
        }
        // String.valueOf is needed because TextView.setText(int) treats its argument as a string
        // resource id, so a count of 5 would look up resource 5 instead of showing "5".
        countView.setText(String.valueOf(data.getCount()));
        countView.setTextColor(data.getColor());
    }
}
