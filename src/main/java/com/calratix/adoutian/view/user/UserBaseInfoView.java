/*
 * Builds and refreshes the user header: avatar, name and a fixed-width GridView of seven statistic
 * cards built from a UserStat. getView must run first: it inflates the layout, creates gridView
 * and gridAdapter, and tags the returned view with a ViewHolder. updateView depends on all three
 * to refresh that same view with new data. Card views come from a UserStatCardView, and taps on
 * the second and third cards are routed to the BaseDelegate.
 */
package com.calratix.adoutian.view.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.target.Target;
import com.calratix.adoutian.R;
import com.calratix.adoutian.delegate.BaseDelegate;
import com.calratix.adoutian.model.UserStat;
import com.calratix.adoutian.utils.BaseUtils;
import com.calratix.adoutian.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户基础信息包含用户个人信息以及统计卡片列表
 */
public class UserBaseInfoView implements View.OnClickListener {

    /**
     * 上下文
     */
    private Context context;

    /**
     * Read each time a card is tapped, so a later setDelegate also redirects cards that are
     * already bound.
     */
    private BaseDelegate delegate;

    /**
     * view 填充器
     */
    private LayoutInflater layoutInflater;

    /**
     * Null until getView runs, as is gridAdapter.
     */
    private GridView gridView;

    /**
     * Renders each card's view; it gets statDelegate, which this class does not use otherwise.
     */
    private UserStatCardView statCardView;

    private GridAdapter gridAdapter;

    public BaseDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(BaseDelegate delegate) {
        this.delegate = delegate;
    }

    public UserBaseInfoView(Context context, BaseDelegate delegate, StatCardDelegate statDelegate) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.delegate = delegate;
        statCardView = new UserStatCardView(this.context, statDelegate);
    }

    /**
     * Precondition: view must be one returned by getView, because its tag supplies the ViewHolder.
     * Passing true makes updateUserStatView reuse the cached avatar and name views instead of
     * looking them up.
     */
    public void updateView(View view, UserStat newUserStat) {
        //更新用户数据显示
        updateUserStatView(newUserStat, view, null, true);

        //更新卡片
        List<StatCardData> cardDataList = buildCardDatas(newUserStat);
        gridAdapter.setCardDataList(cardDataList);
        // Allows 105dp per card plus 10px so all cards fit in one row. For example, if dp2px(105)
        // gives 315, seven cards give 10 + 7 * 315 = 2215px.
        int gridWidth = 10 + DisplayUtils.dp2px(context, 105) * cardDataList.size();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridWidth, DisplayUtils.dp2px(context, 80));
        gridView.setLayoutParams(params);
        // The column count equals the card count, so the grid is always a single row.
        gridView.setNumColumns(cardDataList.size());
        gridAdapter.notifyDataSetChanged();
    }

    public View getView(UserStat userStat) {
        View view = layoutInflater.inflate(R.layout.user_basic_info, null);
        gridView = view.findViewById(R.id.grid);
        gridAdapter = new GridAdapter();
        gridView.setAdapter(gridAdapter);
        // GridView spacing is in pixels, not dp, unlike the column width on the next line.
        gridView.setHorizontalSpacing(10);
        gridView.setColumnWidth(DisplayUtils.dp2px(context, 100));
        // NO_STRETCH keeps every column at exactly 100dp so the computed grid width matches the
        // content.
        gridView.setStretchMode(GridView.NO_STRETCH);
        List<StatCardData> cardDataList = buildCardDatas(userStat);
        gridView.setNumColumns(cardDataList.size());
        int gridWidth = DisplayUtils.dp2px(context, 105) * cardDataList.size() + 10;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridWidth, DisplayUtils.dp2px(context, 80));
        gridView.setLayoutParams(params);
        gridAdapter.setCardDataList(cardDataList);
        gridAdapter.notifyDataSetChanged();
        //更新用户数据显示
        ViewHolder viewHolder = new ViewHolder();
        // false means the avatar and name views are found by id and recorded in this new holder,
        // which is then stored as the tag for later updates.
        updateUserStatView(userStat, view, viewHolder, false);
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Has two modes. With needToResetForm false it looks views up by id and fills the given
     * holder. With true it ignores the holder argument and reads the cached views from the view's
     * tag. A null stat leaves the avatar and name unchanged.
     */
    private void updateUserStatView(UserStat userStat, View view, ViewHolder viewHolder, boolean needToResetForm) {
        if (needToResetForm) {
            viewHolder = (ViewHolder) view.getTag();
        }

        ImageView userAvatarView = needToResetForm ? viewHolder.avatarImgView : view.findViewById(R.id.userAvatar);
        viewHolder.avatarImgView = userAvatarView;
        if (userStat != null) {
            // Loads the full-size image and crops it to a circle.
            Glide.with(context).load(BaseUtils.getImgUrl(userStat.getUserAvatar()))
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .transform(new CircleCrop())
                    .into(userAvatarView);
        }

        TextView nameView = needToResetForm ? viewHolder.nameView : view.findViewById(R.id.userName);
        viewHolder.nameView = nameView;
        if (userStat != null) {
            nameView.setText(userStat.getUserName());
        }
    }

    /**
     * The order is fixed (city, foot, vlog, book, movie, cate, doulist) and matters: GridAdapter
     * attaches click actions by index, so index 1 is the foot card and index 2 the vlog card.
     */
    private List<StatCardData> buildCardDatas(UserStat userStat) {
        List<StatCardData> cardDataList = new ArrayList<>();

        //标题、副标题、数量、颜色
        StatCardData cityStatCard = StatCardData.buildCity(userStat);
        cardDataList.add(cityStatCard);

        StatCardData footStatCard = StatCardData.buildFoot(userStat);
        cardDataList.add(footStatCard);

        StatCardData vlogStatCard = StatCardData.buildVlog(userStat);
        cardDataList.add(vlogStatCard);

        StatCardData bookCard = StatCardData.buildBook(userStat);
        cardDataList.add(bookCard);

        StatCardData movieCard = StatCardData.buildMovie(userStat);
        cardDataList.add(movieCard);

        StatCardData cateCard = StatCardData.buildCate(userStat);
        cardDataList.add(cateCard);

        StatCardData doulistCard = StatCardData.buildDoulist(userStat);
        cardDataList.add(doulistCard);
        return cardDataList;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Starts with an empty list. setCardDataList only swaps the reference, so callers must call
     * notifyDataSetChanged afterwards.
     */
    public class GridAdapter extends BaseAdapter {

        private List<StatCardData> cardDataList = new ArrayList<>();

        public void setCardDataList(List<StatCardData> cardDataList) {
            this.cardDataList = cardDataList;
        }

        @Override
        public int getCount() {
            return cardDataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the StatCardData at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StatCardData statData = cardDataList.get(position);
            View statCard = statCardView.getView(statData);
            if (position == 1) {
                statCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delegate.jumpToFoot();
                    }
                });
            } else if (position == 2) {
                statCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delegate.jumpToUserVlogs();
                    }
                });
            }


            return statCard;
        }
    }

    /**
     * Caches the avatar and name views of an inflated header so updates skip findViewById.
     */
    public static class ViewHolder {
        /**
         * 用户头像
         */
        private ImageView avatarImgView;

        /**
         * 用户姓名
         */
        private TextView nameView;
    }

    public static class TagHolder {
        int tag;
        UserStat stat;
    }

}
