/*
 * Builds and refills a row of three recommended categories plus a "more" button, and routes taps
 * on it to a BaseDelegate. getRcmView inflates the layout, stores a ViewHolder as the root view's
 * tag and wires the listeners; updateRcmView takes a view made that way and refills it through the
 * cached holder. Both methods replace the shared cateList, which onClick later reads, so a tap
 * always resolves against the most recently shown list. Thumbnails are requested square, one third
 * of the window width.
 */
package com.calratix.adoutian.view.square;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calratix.adoutian.R;
import com.calratix.adoutian.utils.BaseUtils;
import com.calratix.adoutian.delegate.BaseDelegate;
import com.calratix.adoutian.model.Cate;
import com.calratix.adoutian.view.meet.TagConstants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class RcmView implements View.OnClickListener {

    private Context context;
    private LayoutInflater layoutInflater;
    private int width;
    private List<Cate> cateList = new ArrayList<>();
    private BaseDelegate delegate;

    public RcmView(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        // Read once at construction, so later width changes are not picked up.
        width = BaseUtils.getWinWidth();
    }

    public BaseDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(BaseDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        // Every view given this listener also gets an Integer tag in update, so this cast has a
        // value to unbox.
        int tag = (Integer) v.getTag();
        if (tag == TagConstants.SHARE_TAG) {
            // setDelegate must have been called before any tap arrives.
            delegate.jumpToSquareCateList();
        } else {
            // The tag offset from 100 gives the slot: left 100→0, middle 101→1, right 102→2.
            Cate cate = cateList.get(tag - TagConstants.REPORT_TAG);
            delegate.jumpToCate(cate.getCateId());
        }
    }

    /**
     * The view must come from getRcmView, because update reads its ViewHolder from the view's tag.
     */
    public void updateRcmView(View view, List<Cate> cateList) {
        this.cateList = cateList;
        update(view, cateList, null, true);
    }

    public View getRcmView(List<Cate> cateList) {
        this.cateList = cateList;
        View view = layoutInflater.inflate(R.layout.recomm_cate, null);
        ViewHolder viewHolder = new ViewHolder();
        // The holder is attached before update so that a later updateRcmView on this view can find
        // it.
        view.setTag(viewHolder);
        update(view, cateList, viewHolder, false);
        return view;
    }


    /**
     * When isReUsed is false, update looks up the child views, caches them in the holder, and sets
     * their tags and listeners once; when it is true, it only refills them.
     */
    private void update(View view, List<Cate> cateList, ViewHolder viewHolder, boolean isReUsed) {
        if (isReUsed) {
            viewHolder = (ViewHolder) view.getTag();
        }

        // For example, a window 1080 px wide gives 360×360 thumbnail URLs.
        int imgWH = width / 3;
        ImageView leftImg;
        TextView leftText;
        ImageView midImg;
        TextView midText;
        ImageView rightImg;
        TextView rightText;
        TextView moreCte;
        if (isReUsed) {
            leftImg = viewHolder.leftImgView;
            leftText = viewHolder.leftTextView;
            midImg = viewHolder.midImgView;
            midText = viewHolder.midTextView;
            rightImg = viewHolder.rightImgView;
            rightText = viewHolder.rightTextView;
            moreCte = viewHolder.cateMoreBtn;
        } else {
            leftImg = (ImageView) view.findViewById(R.id.leftRcmImg);
            viewHolder.leftImgView = leftImg;
            leftText = (TextView) view.findViewById(R.id.leftRcmText);
            viewHolder.leftTextView = leftText;
            viewHolder.leftTextView.setTag(TagConstants.REPORT_TAG);
            viewHolder.leftTextView.setOnClickListener(this);

            midImg = (ImageView) view.findViewById(R.id.midRcmImg);
            viewHolder.midImgView = midImg;
            midText = (TextView) view.findViewById(R.id.midRcmText);
            viewHolder.midTextView = midText;
            viewHolder.midTextView.setOnClickListener(this);
            viewHolder.midTextView.setTag(TagConstants.LIKE_TAG);

            rightImg = (ImageView) view.findViewById(R.id.rightRcmImg);
            viewHolder.rightImgView = rightImg;
            rightText = (TextView) view.findViewById(R.id.rightRcmText);
            viewHolder.rightTextView = rightText;
            viewHolder.rightTextView.setTag(TagConstants.COMMENT_TAG);
            viewHolder.rightTextView.setOnClickListener(this);

            moreCte = (TextView) view.findViewById(R.id.cateMoreBtn);
            viewHolder.cateMoreBtn = moreCte;
            viewHolder.cateMoreBtn.setTag(TagConstants.SHARE_TAG);
            viewHolder.cateMoreBtn.setOnClickListener(this);
        }


        // Only emptiness is checked, so a non-empty list must hold at least three entries (indexes
        // 0 to 2). An empty list leaves whatever images and names the views already show.
        if (!cateList.isEmpty()) {
            Cate cate = cateList.get(0);
            String imgUrl = BaseUtils.getImgUrl(cate.getLastImg(), imgWH, imgWH);
            Picasso.with(context).load(imgUrl).into(leftImg);
            leftText.setText(cate.getName());

            cate = cateList.get(1);
            imgUrl = BaseUtils.getImgUrl(cate.getLastImg(), imgWH, imgWH);
            Picasso.with(context).load(imgUrl).into(midImg);
            midText.setText(cate.getName());

            cate = cateList.get(2);
            imgUrl = BaseUtils.getImgUrl(cate.getLastImg(), imgWH, imgWH);
            Picasso.with(context).load(imgUrl).into(rightImg);
            rightText.setText(cate.getName());
        }
    }

    /**
     * Caches the seven child views so that refilling a reused row skips findViewById.
     */
    private static class ViewHolder {
        private ImageView leftImgView;
        private TextView leftTextView;
        private ImageView midImgView;
        private TextView midTextView;
        private ImageView rightImgView;
        private TextView rightTextView;
        private TextView cateMoreBtn;
    }
}
