/*
 * Builds and refreshes list rows for a Cate. getView inflates cate_cell, stores a ViewHolder as
 * the row's tag and binds the row. updateView binds an existing row again through that stored
 * holder, so it works only on views that getView produced. Binding shows the last image if there
 * is one, colours the name by type, fills in the description and counts, and shows the favor
 * button only for cates that are not the user's own. The cell listens for clicks on the name and
 * on the favor button. A TagHolder code tells onClick whether to open the cate or toggle favor
 * through the delegate, which must be set before any click.
 */
package com.calratix.adoutian.view.cate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calratix.adoutian.R;
import com.calratix.adoutian.delegate.BaseDelegate;
import com.calratix.adoutian.model.Cate;
import com.calratix.adoutian.utils.BaseUtils;

public class CateCell implements View.OnClickListener{

    private Context context;
    private LayoutInflater layoutInflater;
    private BaseDelegate delegate;

    public BaseDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(BaseDelegate delegate) {
        this.delegate = delegate;
    }

    public CateCell(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public void updateView(View view, Cate cate) {
        // The holder is null here. update reads it back from the view's tag.
        update(view, cate, null, true);
    }

    public View getView(final Cate cate) {

        View view = layoutInflater.inflate(R.layout.cate_cell, null);
        ViewHolder holder = new ViewHolder();
        view.setTag(holder);
        update(view, cate, holder, false);

        return view;
    }

    /**
     * isUpdate decides where the widgets come from. When true, they are taken from the cached
     * holder. When false, each id is looked up once, stored in the holder, and the click listeners
     * are registered.
     */
    private void update(View view, Cate cate, ViewHolder holder, boolean isUpdate) {
        if (isUpdate) {
            holder = (ViewHolder) view.getTag();
        }
        ImageView cateImgIcon;
        TextView cateName;
        TextView favorBtn;
        TextView cateDesc;
        TextView cateStat;

        if (isUpdate) {
            cateImgIcon = holder.cateImgIcon;
            cateName = holder.cateName;
            favorBtn = holder.favorBtn;
            cateDesc = holder.cateDesc;
            cateStat = holder.cateStat;
        } else {
            cateImgIcon = holder.cateImgIcon = (ImageView) view.findViewById(R.id.cateImgIcon);

            cateName = holder.cateName = (TextView) view.findViewById(R.id.cateName);
            holder.cateName.setOnClickListener(this);

            favorBtn = holder.favorBtn = (TextView) view.findViewById(R.id.favorBtn);
            holder.favorBtn.setOnClickListener(this);

            cateDesc = holder.cateDesc = (TextView) view.findViewById(R.id.cateDesc);
            cateStat = holder.cateStat = (TextView) view.findViewById(R.id.cateStat);
        }

        // New tags are set on every bind. This way a row that is bound again acts on the newly
        // bound cate, not on the earlier one.
        TagHolder nameTagHolder = new TagHolder();
        nameTagHolder.cate = cate;
        nameTagHolder.tag = 100;
        holder.cateName.setTag(nameTagHolder);

        TagHolder favorTagHolder = new TagHolder();
        favorTagHolder.tag = 101;
        favorTagHolder.cate = cate;
        holder.favorBtn.setTag(favorTagHolder);

        // A null or empty lastImg hides the icon with GONE, so it takes up no space in the row.
        if (cate.getLastImg() != null && !cate.getLastImg().isEmpty()){
            cateImgIcon.setVisibility(View.VISIBLE);
            // A 100 by 100 image URL is requested through BaseUtils.
            Glide.with(context).load(BaseUtils.getImgUrl(cate.getLastImg(),100,100)).into(cateImgIcon);
        } else {
            cateImgIcon.setVisibility(View.GONE);
        }

        cateName.setText(cate.getName());
        // Only the type "PRIVATE" gets the private colour. Every other type gets the public
        // colour.
        if (cate.getType().equals("PRIVATE")) {
            cateName.setTextColor(BaseUtils.getPrivateColor());
        } else {
            cateName.setTextColor(BaseUtils.getPublicColor());
        }

        cateDesc.setText(cate.getDesc());
        cateStat.setText(genCateStat(cate));

        // The user's own cates have no favor button. Other cates show the current state as the
        // button text.
        if (cate.isMine()) {
            favorBtn.setVisibility(View.GONE);
        } else {
            favorBtn.setVisibility(View.VISIBLE);
            if (cate.isFavor()) {
                favorBtn.setText("已收藏");
            } else {
                favorBtn.setText("收藏");
            }
        }
    }

    private String genCateStat(Cate cate) {
        // For example, meetCount 12 and favorCount 3 give "12个豆苗 被收藏3次".
        return cate.getMeetCount()+"个豆苗 被收藏"+cate.getFavorCount()+"次";
    }

    private static class ViewHolder {

        ImageView cateImgIcon;
        TextView cateName;
        TextView favorBtn;
        TextView cateDesc;
        TextView cateStat;

    }

    @Override
    public void onClick(View v) {
        TagHolder tagHolder = (TagHolder) v.getTag();
        // Code 100 is set on the name view and code 101 on the favor button. Any other code is
        // ignored.
        if (tagHolder.tag == 100) { // jump to cate
            delegate.jumpToCate(tagHolder.cate.getCateId());
        } else if (tagHolder.tag == 101) { // do favor

            // The cate's favor state before the toggle is passed to the delegate. The cell itself
            // changes neither the cate nor the button.
            boolean isFavor = tagHolder.cate.isFavor();
            delegate.favorCate(tagHolder.cate.getCateId(), isFavor, null);
        }
    }

    private static class TagHolder {

        Cate cate;
        int tag;

    }

}
