// Stand-in for the liyi ImageViewer library (indi.liyi.viewer.ImageViewer): a full-screen image browser.
package indi.liyi.viewer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import indi.liyi.viewer.listener.OnBrowseStatusListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Hidden until watch(position): then it shows the images one page each on a black background,
 * swiped sideways, each page loaded through the ImageLoader. A tap on a page closes it, which is
 * reported to the OnBrowseStatusListener.
 */
public class ImageViewer extends FrameLayout {
    private static final int STATUS_BEGIN_CLOSE = 4;

    private final ViewPager2 pager;
    private final PageAdapter adapter = new PageAdapter();
    private List<?> imageData = new ArrayList<>();
    private ImageLoader imageLoader;
    private OnBrowseStatusListener browseStatusListener;

    public ImageViewer(Context context) {
        this(context, null);
    }

    public ImageViewer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        setVisibility(GONE);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(adapter);
    }

    public ImageViewer setOnBrowseStatusListener(OnBrowseStatusListener listener) {
        this.browseStatusListener = listener;
        return this;
    }

    /**
     * The stand-in fills the room its layout gives it, whatever the status bar.
     */
    public ImageViewer overlayStatusBar(boolean overlay) {
        return this;
    }

    /**
     * The images, in page order; each item is handed to the ImageLoader as it is.
     */
    public ImageViewer imageData(List<?> data) {
        this.imageData = data;
        return this;
    }

    /**
     * The stand-in shows nothing over a page while it loads.
     */
    public ImageViewer loadProgressUI(ProgressUI progressUI) {
        return this;
    }

    public ImageViewer imageLoader(ImageLoader loader) {
        this.imageLoader = loader;
        return this;
    }

    /**
     * Opens the viewer at the image with this index.
     */
    public void watch(int position) {
        adapter.notifyDataSetChanged();
        pager.setCurrentItem(position, false);
        setVisibility(VISIBLE);
        bringToFront();
    }

    private void close() {
        if (browseStatusListener != null) {
            browseStatusListener.onBrowseStatus(STATUS_BEGIN_CLOSE);
        }
        setVisibility(GONE);
    }

    /**
     * The viewer fills all the room it is given, even inside a wrap_content parent such as a
     * popup.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(fill(widthMeasureSpec), fill(heightMeasureSpec));
    }

    private static int fill(int measureSpec) {
        if (MeasureSpec.getMode(measureSpec) == MeasureSpec.AT_MOST) {
            return MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(measureSpec), MeasureSpec.EXACTLY);
        }
        return measureSpec;
    }

    private class PageAdapter extends RecyclerView.Adapter<PageHolder> {
        @NonNull
        @Override
        public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FrameLayout page = new FrameLayout(parent.getContext());
            page.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            page.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
            return new PageHolder(page, image);
        }

        @Override
        public void onBindViewHolder(@NonNull PageHolder holder, int position) {
            holder.bind(imageData.get(position));
        }

        @Override
        public int getItemCount() {
            return imageData.size();
        }
    }

    private class PageHolder extends RecyclerView.ViewHolder {
        private final ImageView image;

        PageHolder(FrameLayout page, ImageView image) {
            super(page);
            this.image = image;
        }

        void bind(Object src) {
            image.setImageDrawable(null);
            imageLoader.displayImage(src, image, null);
        }
    }
}
