/*
 * Builds and rebinds rows in the list of latest private messages, one row per conversation
 * partner. getPMCellView inflates a row, looks up its four views once into a ViewHolder stored as
 * the row tag, and updateView rebinds a row through that cached holder. Each bind tags the avatar
 * with 100 and the content with 101, both carrying the LastPM. The shared onClick then sends
 * avatar taps to the delegate's jumpToUser with the partner's id, and content taps to jumpToChat
 * with the partner. The delegate must be set before either kind of tap.
 */
package com.calratix.adoutian.view.msg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.calratix.adoutian.R;
import com.calratix.adoutian.controller.message.PMDelegate;
import com.calratix.adoutian.model.LastPM;
import com.calratix.adoutian.utils.BaseUtils;

public class PMCell implements View.OnClickListener {

    private Context context;
    private LayoutInflater layoutInflater;
    private PMDelegate delegate;

    public PMCell(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public PMDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(PMDelegate delegate) {
        this.delegate = delegate;
    }

    public void updateView(View cellView, LastPM lastPM) {
        // Works only on rows from getPMCellView, because the holder comes from the row's tag.
        update(cellView, lastPM, null, true);
    }

    public View getPMCellView(LastPM lastPM) {
        View cellView = layoutInflater.inflate(R.layout.last_pm_layout, null);

        ViewHolder viewHolder = new ViewHolder();
        cellView.setTag(viewHolder);

        update(cellView, lastPM, viewHolder, false);

        return cellView;
    }

    /**
     * When isReUsed is true, the views come from the holder stored in the tag. When false,
     * viewHolder must be non-null, and the views are looked up once and cached in it.
     */
    public void update(View cellView, LastPM lastPM, ViewHolder viewHolder, boolean isReUsed) {
        if (isReUsed) {
            viewHolder = (ViewHolder) cellView.getTag();
        }

        TextView createTimeView;
        TextView userNameView;
        ImageView avatarImgView;
        TextView msgContentView;
        // On reuse there are no lookups at all; the holder supplies all four views.
        if (isReUsed) {
            createTimeView = viewHolder.createTimeView;
            userNameView = viewHolder.userNameView;
            avatarImgView = viewHolder.avatarImgView;
            msgContentView = viewHolder.contentView;
        } else {
            // Each chained assignment caches the view in the holder and also keeps it in a local
            // variable for the binding below.
            createTimeView = viewHolder.createTimeView = cellView.findViewById(R.id.humanTime);
            userNameView = viewHolder.userNameView = cellView.findViewById(R.id.userName);
            avatarImgView = viewHolder.avatarImgView = cellView.findViewById(R.id.userAvatar);
            msgContentView = viewHolder.contentView = cellView.findViewById(R.id.pmContent);
        }

        createTimeView.setText(lastPM.getHumanTime());
        userNameView.setText(lastPM.getWithUser().getUserName());

        // A fresh holder on each bind means a reused row reports its current LastPM, not the one
        // it showed before.
        TagHolder tagHolder = new TagHolder();
        tagHolder.tag = 100;
        tagHolder.lastPM = lastPM;
        // In both branches this is the same view object as the avatarImgView local.
        viewHolder.avatarImgView.setTag(tagHolder);
        viewHolder.avatarImgView.setOnClickListener(this);

        Glide.with(context).load(
                BaseUtils.getImgUrl(lastPM.getWithUser().getAvatar(), 100, 100))
                .transform(new CircleCrop()).into(avatarImgView);

        // A second holder is needed because the avatar and the content share one listener but need
        // different tag values.
        tagHolder = new TagHolder();
        tagHolder.tag = 101;
        tagHolder.lastPM = lastPM;
        viewHolder.contentView.setTag(tagHolder);
        viewHolder.contentView.setOnClickListener(this);

        msgContentView.setText(lastPM.getContent());
    }

    @Override
    public void onClick(View view) {
        TagHolder tagHolder = (TagHolder) view.getTag();
        // 100 opens the partner's profile by id, 101 opens the chat with the partner object, and
        // any other value is ignored.
        if (tagHolder.tag == 100) {
            delegate.jumpToUser(tagHolder.lastPM.getWithUser().getUserId());
        } else if (tagHolder.tag == 101) {
            delegate.jumpToChat(tagHolder.lastPM.getWithUser());
        }
    }

    /**
     * Fields are filled only on the first bind of a row and read on every later one.
     */
    public static class ViewHolder {
        TextView createTimeView;
        TextView userNameView;
        TextView contentView;
        ImageView avatarImgView;
    }

    public static class TagHolder {
        int tag;
        LastPM lastPM;
    }
}
