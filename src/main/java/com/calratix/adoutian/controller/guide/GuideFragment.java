/*
 * Shows an intro pager of three fixed pages, the last with a button that ends the guide. All page
 * content is built while each view holder is created, and binding does nothing. The dot indicator
 * is tied to the same ViewPager2. The delegate is settled in onCreate, before any page exists.
 */
package com.calratix.adoutian.controller.guide;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.calratix.adoutian.R;
import com.calratix.adoutian.utils.DisplayUtils;
import com.zhpan.indicator.IndicatorView;

/**
 * Three-page intro pager with a dot indicator. Finishing is reported through the delegate given to
 * getInstance, or through the hosting activity when the system has recreated the fragment.
 */
public class GuideFragment extends Fragment {
    /**
     * Held only as a field, since the arguments Bundle is empty, so a recreated instance starts
     * with this null.
     */
    private GuideDelegate delegate;
    public static GuideFragment getInstance(GuideDelegate delegate) {
        GuideFragment guideFragment = new GuideFragment();
        guideFragment.setArguments(new Bundle());
        guideFragment.delegate = delegate;
        return guideFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system recreates has no delegate; the hosting activity is it then.
        if (delegate == null && getActivity() instanceof GuideDelegate) {
            delegate = (GuideDelegate) getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_ attributes from the XML are not
        // applied.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.guide_layout, null);

        //指定view
        ViewPager2 viewPager2 = (ViewPager2) view.findViewById(R.id.viewPager);
        viewPager2.setAdapter(new PagerAdapter());

        IndicatorView indicatorView = (IndicatorView) view.findViewById(R.id.indicatorView);
        // 圆点样式
        indicatorView.setIndicatorStyle(0);
        indicatorView.setupWithViewPager(viewPager2);
        // 滑动模式
        indicatorView.setSlideMode(3);
        indicatorView.setNormalColor(Color.rgb(255,255,255));
        indicatorView.setCheckedColor(Color.rgb(0, 204, 153));
        // An 8 dp slider width, converted to pixels for the screen's density.
        indicatorView.setSliderWidth(DisplayUtils.dp2px(getContext(),8));
        return view;
    }

    /**
     * Fills a page's five labels in order. The first three are always set, while the fourth and
     * fifth are set to GONE when their text is null or empty, so they take no space.
     */
    private void initPage(View view, String line1, String line2, String line3,String line4,String line5) {
        TextView label1 = (TextView) view.findViewById(R.id.label1);
        label1.setText(line1);

        TextView label2 = (TextView) view.findViewById(R.id.label2);
        label2.setText(line2);

        TextView label3 = (TextView) view.findViewById(R.id.label3);
        label3.setText(line3);

        TextView label4 = (TextView) view.findViewById(R.id.label4);
        if (!TextUtils.isEmpty(line4)) {
            label4.setText(line4);
        } else {
            label4.setVisibility(View.GONE);
        }

        TextView label5 = (TextView) view.findViewById(R.id.label5);
        if (!TextUtils.isEmpty(line5)) {
            label5.setText(line5);
        } else {
            label5.setVisibility(View.GONE);
        }
    }

    /**
     * Inner, non-static class, so page creation can call initPage and reach the fragment's
     * delegate and context.
     */
    public class PagerAdapter extends RecyclerView.Adapter<PagerAdapter.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // Returning the position gives each page its own view type, so a holder built for one
            // page is never rebound to another. That is why onCreateViewHolder fills the content
            // and onBindViewHolder is empty.
            return position;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            // Type 0 passes four lines and a null fifth, so label5 is hidden; type 1 fills all
            // five labels.
            if (viewType == 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.guide_item_page, parent, false);
                initPage(view,"野花","星星，点点","像遗失的纽扣","撒在路边",null);
                return new ViewHolder(view);
            } else if (viewType == 1){
                view = LayoutInflater.from(getContext()).inflate(R.layout.guide_item_page, parent, false);
                initPage(view,"它只有微小的花","和瘦弱的叶片","把淡淡的芬芳","溶进美好的春天","——顾城《无名的小花》");
                return new ViewHolder(view);

            } else {
                // Any other type, in practice only position 2 given a count of 3, uses the
                // end-page layout with the button that finishes the guide.
                view = LayoutInflater.from(getContext()).inflate(R.layout.guide_item_end_page, parent, false);
                TextView intoBtn = (TextView) view.findViewById(R.id.intoBtn);
                intoBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Requires a delegate: the one passed to getInstance or the hosting activity.
                        delegate.guideDone();
                    }
                });
                return new ViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            // Three pages: the two text pages and the end page built in onCreateViewHolder.
            return 3;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }
}
