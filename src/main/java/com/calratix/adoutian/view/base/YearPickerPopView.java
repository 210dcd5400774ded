/*
 * Shows a full-screen popup with a NumberPicker for choosing a year and reports the confirmed year
 * to the delegate. Each showView call inflates a new layout and replaces the stored picker and
 * popup. The two button listeners read these fields when tapped. Cancel only dismisses the popup.
 * Confirm passes the picker's value to pickYear and then dismisses.
 */
package com.calratix.adoutian.view.base;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calratix.adoutian.R;
import com.calratix.adoutian.utils.BaseUtils;

public class YearPickerPopView {

    private YearPickerDelegate pickerDelegate;
    private Context context;
    private NumberPicker numberPicker;
    private PopupWindow popupWindow;

    public YearPickerPopView(Context context, YearPickerDelegate delegate) {
        this.context = context;
        this.pickerDelegate = delegate;
    }

    public void showView(View view, int currYear) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View popView = layoutInflater.inflate(R.layout.year_picker_pop, null);
        numberPicker = popView.findViewById(R.id.numberPicker);
        // The range runs from 0 to the current year. It is set before setValue because the picker
        // keeps its value inside its range, and the default range would not hold currYear.
        numberPicker.setMaxValue(BaseUtils.getCurrYear());
        numberPicker.setMinValue(0);
        numberPicker.setValue(currYear);

        TextView cancelBtn = popView.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        TextView choiceBtn = popView.findViewById(R.id.choiceBtn);
        choiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerDelegate.pickYear(numberPicker.getValue());
                popupWindow.dismiss();
            }
        });

        // The popup fills the screen, and its focusable flag lets it take input focus while it is
        // shown.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

}
