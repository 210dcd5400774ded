// Stand-in for the liyi ImageViewer library (indi.liyi.viewer.ImageViewer): a full-screen image browser.
package indi.liyi.viewer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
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
 * swiped sideways, each page loaded through the ImageLoader. A tap on a page closes it. Open and
 * close are reported to the OnBrowseStatusListener.
 */
public class ImageViewer extends FrameLayout {
    private static final int STATUS_SILENCE = 0;
    private static final int STATUS_BEGIN_OPEN = 1;
    private static final int STATUS_WATCHING = 3;
    private static final int STATUS_BEGIN_CLOSE = 4;

    private final ViewPager2 pager;
    private final PageAdapter adapter = new PageAdapter();
    private List<?> imageData = new ArrayList<>();
    private ImageLoader imageLoader;
    private ProgressUI progressUI;
    private boolean overlayStatusBar = true;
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
     * False keeps the images below the status bar; true lets them reach the top of the screen.
     */
    public ImageViewer overlayStatusBar(boolean overlay) {
        this.overlayStatusBar = overlay;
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
     * Null shows nothing over a page while it loads.
     */
    public ImageViewer loadProgressUI(ProgressUI progressUI) {
        this.progressUI = progressUI;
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
        reportStatus(STATUS_BEGIN_OPEN);
        int top = 0;
        int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (!overlayStatusBar && statusBarId != 0) {
            top = getResources().getDimensionPixelSize(statusBarId);
        }
        setPadding(0, top, 0, 0);
        adapter.notifyDataSetChanged();
        pager.setCurrentItem(position, false);
        setVisibility(VISIBLE);
        bringToFront();
        reportStatus(STATUS_WATCHING);
    }

    private void close() {
        reportStatus(STATUS_BEGIN_CLOSE);
        setVisibility(GONE);
        reportStatus(STATUS_SILENCE);
    }

    private void reportStatus(int status) {
        if (browseStatusListener != null) {
            browseStatusListener.onBrowseStatus(status);
        }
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
        private final FrameLayout page;
        private final ImageView image;
        private View progressView;

        PageHolder(FrameLayout page, ImageView image) {
            super(page);
            this.page = page;
            this.image = image;
        }

        void bind(Object src) {
            if (progressView != null) {
                page.removeView(progressView);
                progressView = null;
            }
            image.setImageDrawable(null);
            final View shown = progressUI == null ? null : progressUI.createView(getContext());
            if (shown != null) {
                page.addView(shown, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                progressView = shown;
            }
            imageLoader.displayImage(src, image, new ImageLoader.LoadCallback() {
                @Override
                public void onLoadFinished() {
                    if (shown == null) {
                        return;
                    }
                    page.post(new Runnable() {
                        @Override
                        public void run() {
                            page.removeView(shown);
                            if (progressView == shown) {
                                progressView = null;
                            }
                        }
                    });
                }
            });
        }
    }
}
