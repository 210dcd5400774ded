/*
 * Builds one bubble row of a private-message conversation. The layout holds both a left and a
 * right bubble. getView asks DataStorageCenter whether the sender is the current user and fills
 * the right side if so, otherwise the left side, with the content, time and circle-cropped avatar.
 * It then hides the other side's wrapper. Each call inflates a new view, and the row has no click
 * handling.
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
import com.calratix.adoutian.config.DataStorageCenter;
import com.calratix.adoutian.model.PM;
import com.calratix.adoutian.utils.BaseUtils;

public class PMRecordCell {

    private Context context;
    private LayoutInflater layoutInflater;

    public PMRecordCell(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public View getView(PM pm) {
        // A fresh view each call means the side hidden for one message never has to be shown again
        // for another.
        View cellView = layoutInflater.inflate(R.layout.pm_record_cell, null);
        ImageView leftUserAvatar = cellView.findViewById(R.id.leftAvatar);
        TextView leftTimeView = cellView.findViewById(R.id.createTime);
        TextView pmContent = cellView.findViewById(R.id.pmContent);
        View leftPMWrap = cellView.findViewById(R.id.pmContentWrap);
        View rightPMWrap = cellView.findViewById(R.id.pmContentWrapRight);
        ImageView rightUserAvatar = cellView.findViewById(R.id.rightAvatar);
        TextView rightTimeView = cellView.findViewById(R.id.createTimeRight);
        TextView rightContentView = cellView.findViewById(R.id.pmContentRight);

        DataStorageCenter dataStorageCenter = DataStorageCenter.getInstance();
        // Messages from the current user go on the right and everyone else's on the left, decided
        // by the sender's user id.
        if (dataStorageCenter.isMySelf(pm.getFromUser().getUserId())) {
            rightContentView.setText(pm.getContent());
            rightTimeView.setText(pm.getHumanTime());
            // The avatar is made visible explicitly, whatever visibility the layout gives it.
            rightUserAvatar.setVisibility(View.VISIBLE);
            Glide.with(context).load(
                    BaseUtils.getImgUrl(pm.getFromUser().getAvatar(), 100, 100))
                    .transform(new CircleCrop()).into(rightUserAvatar);
            // GONE removes the unused left wrapper from the layout, so it takes up no space.
            leftPMWrap.setVisibility(View.GONE);
        } else {
            pmContent.setText(pm.getContent());
            leftTimeView.setText(pm.getHumanTime());
            leftUserAvatar.setVisibility(View.VISIBLE);
            Glide.with(context).load(
                    BaseUtils.getImgUrl(pm.getFromUser().getAvatar(), 100, 100))
                    .transform(new CircleCrop()).into(leftUserAvatar);
            // Mirror of the branch above: the right wrapper is removed for messages from other
            // users.
            rightPMWrap.setVisibility(View.GONE);
        }
        return cellView;
    }
}
