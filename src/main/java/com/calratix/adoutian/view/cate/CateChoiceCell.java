/*
 * Builds rows for choosing a cate. Each call inflates a new row, colours the swatch and the name
 * with the private colour for type "PRIVATE" and the public colour for any other type, and marks
 * the chosen row with an icon. The Cate is stored as the name view's tag, and onClick reads it
 * back to pass to the CateChoiceDelegate. Only the name is clickable, and the delegate must be set
 * before a tap.
 */
package com.calratix.adoutian.view.cate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calratix.adoutian.R;
import com.calratix.adoutian.controller.cate.CateChoiceDelegate;
import com.calratix.adoutian.lib.IconService;
import com.calratix.adoutian.model.Cate;
import com.calratix.adoutian.utils.BaseUtils;

public class CateChoiceCell implements View.OnClickListener {

    private Context context;
    private LayoutInflater layoutInflater;
    private CateChoiceDelegate delegate;

    public CateChoiceCell(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public View getView(Cate cate, boolean isChoice) {

        View view = layoutInflater.inflate(R.layout.cate_choice_cell, null);

        View cateColor = view.findViewById(R.id.cateColor);
        TextView cateName = (TextView) view.findViewById(R.id.cateName);
        if (cate.getType().equals("PRIVATE")) {
            cateColor.setBackgroundColor(BaseUtils.getPrivateColor());
            cateName.setTextColor(BaseUtils.getPrivateColor());
        } else {
            cateColor.setBackgroundColor(BaseUtils.getPublicColor());
            cateName.setTextColor(BaseUtils.getPublicColor());
        }
        cateName.setText(cate.getName());

        cateName.setOnClickListener(this);
        cateName.setTag(cate);

        // Rows that are not chosen keep whatever the layout shows in choiceIcon.
        if (isChoice) {
            ImageView choiceIcon = (ImageView) view.findViewById(R.id.choiceIcon);
            // Passes 25 as the size argument to IconService.
            choiceIcon.setImageDrawable(IconService.getChoicedIcon(context, 25));
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        Cate cate = (Cate)v.getTag();
        delegate.choiceCate(cate);
    }

    public CateChoiceDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(CateChoiceDelegate delegate) {
        this.delegate = delegate;
    }
}
