/*
 * A base activity that hides the action bar and implements BaseDelegate, so views holding the
 * delegate can open screens, popups and actions through it. Navigation methods start an activity
 * with an Intent extra such as a meet, category, list or user id, and then set a slide transition.
 * The foot and like paths first check the login flag in DataStorageCenter and open the login
 * screen instead when it is false. Report, share, like and favor work goes to NormalAction, which
 * posts to the server and calls back a DelegateSuccess. Image previews live in a full-width
 * PopupWindow held in a field, so the viewer's status listener can close it.
 */
package com.calratix.adoutian.controller.base;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.calratix.adoutian.R;
import com.calratix.adoutian.config.DataStorageCenter;
import com.calratix.adoutian.controller.FullMeetActivity;
import com.calratix.adoutian.controller.accessin.LoginActivity;
import com.calratix.adoutian.controller.cate.CateDashActivity;
import com.calratix.adoutian.controller.comment.CommentActivity;
import com.calratix.adoutian.controller.doulist.DoulistDashActivity;
import com.calratix.adoutian.controller.user.UserFootActivity;
import com.calratix.adoutian.controller.user.UserPageActivity;
import com.calratix.adoutian.controller.user.UserVlogActivity;
import com.calratix.adoutian.delegate.BaseDelegate;
import com.calratix.adoutian.delegate.DelegateSuccess;
import com.calratix.adoutian.model.ImageData;
import com.calratix.adoutian.model.ImgMeet;
import com.calratix.adoutian.model.Meet;
import com.calratix.adoutian.model.VlogData;
import com.calratix.adoutian.utils.DouApplication;
import com.calratix.adoutian.view.base.VideoPreviewView;

import indi.liyi.viewer.ImageLoader;
import indi.liyi.viewer.ImageViewer;
import indi.liyi.viewer.listener.OnBrowseStatusListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses inherit these delegate actions, so a screen passes itself wherever a BaseDelegate is
 * expected.
 */
public class BaseActivity extends AppCompatActivity implements BaseDelegate {
    /**
     * The popup opened by jumpToImgPop; it is replaced on each call and read by the viewer's
     * status listener when it dismisses.
     */
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, once the theme's support action bar exists; any subclass
        // that calls super gets no action bar.
        getSupportActionBar().hide();
    }

    @Override
    public void jumpToLogin() {
        // The Intent only needs a context to name the component; startActivity is called on this
        // activity, so no new-task flag is needed.
        Intent intent = new Intent(DouApplication.getContext(), LoginActivity.class);
        startActivity(intent);
        // The transition is set right after startActivity, which is when overridePendingTransition
        // applies to the screen being opened.
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_in_bottom);
    }

    @Override
    public void jumpToFoot() {
        // The user foot screen opens only for a logged-in user; otherwise the call falls through
        // to jumpToLogin.
        if (!DataStorageCenter.getInstance().isLogin()) {
            jumpToLogin();
        } else {
            Intent intent = new Intent(DouApplication.getContext(), UserFootActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_right);
        }
    }

    @Override
    public void jumpToUserVlogs() {
        // Unlike jumpToFoot, this makes no login check.
        Intent intent = new Intent(this, UserVlogActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void jumpToMeet(String meetId) {
        Intent intent = new Intent(this, FullMeetActivity.class);
        // The key "meetId" is also used by jumpToComment, so both screens receive the id under one
        // name.
        intent.putExtra("meetId", meetId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void jumpToSquareCateList() {

    }

    @Override
    public void jumpToCate(String cateId) {
        Intent intent = new Intent(this, CateDashActivity.class);
        intent.putExtra("cateId", cateId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_right);
    }

    @Override
    public void jumpToDoulist(String doulistId) {
        Intent intent = new Intent(this, DoulistDashActivity.class);
        intent.putExtra("doulistId", doulistId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_right);
    }

    @Override
    public void jumpToReport(String meetId, boolean needDel) {
        // The report popup is anchored at the window's root view. The toast is posted to the UI
        // thread because the HTTP callback need not run on it.
        NormalAction.report(this, this, getWindow().getDecorView().getRootView(), meetId, needDel, new DelegateSuccess() {
            @Override
            public void success() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This shows for any answer of the server; a request that fails to reach
                        // it shows nothing.
                        Toast.makeText(DouApplication.getContext(), "处理成功！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public void jumpToShare(Meet meet) {
        // NormalAction dims this activity while the share sheet is shown and restores it on
        // dismiss.
        NormalAction.share(this, this, getWindow().getDecorView().getRootView(), meet);
    }

    @Override
    public void jumpToComment(String id) {
        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra("meetId", id);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_in_bottom);
    }

    @Override
    public void favorCate(String cateId, boolean favored, DelegateSuccess success) {
        // success is passed on unchanged, so, unlike likeMeet, it runs on whatever thread the HTTP
        // callback uses, and no login check is made.
        NormalAction.favorCate(cateId, favored, success);
    }

    @Override
    public void likeMeet(String meetId, boolean liked, DelegateSuccess success) {
        // Liking needs a login; without one, the login screen opens and the caller's success is
        // never called.
        if (!DataStorageCenter.getInstance().isLogin()) {
            jumpToLogin();
            return;
        }
        // liked is the current state, so true posts an unlike. The wrapped success is moved to the
        // UI thread so the caller can update views.
        NormalAction.likeMeet(meetId, liked, new DelegateSuccess() {
            @Override
            public void success() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        success.success();
                    }
                });
            }
        });
    }

    @Override
    public void doBack() {
        // finish comes before overridePendingTransition so that the exit slide applies to this
        // closing screen.
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_out_right);
    }

    @Override
    public void jumpToUser(long userId) {
        Intent intent = new Intent(this, UserPageActivity.class);
        // The id is stored as a long under "uid", so it has to be read back with getLongExtra.
        intent.putExtra("uid", userId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_right);
    }

    @Override
    public void favorUser(long userId, boolean favored, DelegateSuccess success) {
        // This uses the same threading as favorCate; favored is the current state, so true sends
        // an unfavor.
        NormalAction.favorUser(userId, favored, success);
    }

    @Override
    public void jumpToImgPop(Meet meet) {
        // Blog meets get no preview; all other meets are treated as ImgMeet.
        if (meet.isBlog()) {
            return;
        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.img_pop, null);
        // The field is overwritten on each call, so it points at the viewer of the latest popup.
        imageViewer = contentView.findViewById(R.id.imgPreviewer);
        final List<String> imgUrls = new ArrayList<String>();
        // URLs are collected in display order; the viewer receives strings, and the loader below
        // casts them back.
        for (ImageData data : ((ImgMeet) meet).getImgs()) {
            imgUrls.add(data.getImgUrl());
        }
        // The listener reads popupWindow when a status arrives, and by then the popup below has
        // been assigned.
        imageViewer.setOnBrowseStatusListener(new OnBrowseStatusListener() {
            @Override
            public void onBrowseStatus(int status) {
                // Statuses 5 and 4 both close the preview popup.
                if (status == 5) {
                    popupWindow.dismiss();
                } else if (status == 4) {
                    popupWindow.dismiss();
                }
            }
        });
        // Images load through Glide at original size into the viewer's ImageView, and loadCallback
        // is not used; watch(0) starts on the first image.
        imageViewer.overlayStatusBar(false).imageData(imgUrls)
                .loadProgressUI(null).imageLoader(new ImageLoader() {
            @Override
            public void displayImage(Object src, ImageView imageView, ImageLoader.LoadCallback loadCallback) {
                Glide.with(BaseActivity.this).load((String) src).override(Target.SIZE_ORIGINAL).into(imageView);
            }
        }).watch(0);
        // The popup is full width and wraps its height. Being focusable, it takes key and touch
        // input ahead of the activity.
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Color 0 gives a fully transparent background, so only the viewer's own content shows.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.showAtLocation(this.getWindow().getDecorView(),
                Gravity.CENTER, 0, 0);
    }

    @Override
    public void jumpToVideoPop(Meet meet) {
        if (meet.isBlog()) {
            return;
        }
        // The video URL comes from the meet's vlog data; the preview view is built on this
        // activity and is not kept in a field.
        VlogData data = ((ImgMeet) meet).getVlogData();
        VideoPreviewView videoPreviewView = new VideoPreviewView(this);
        videoPreviewView.showPreviewVideo(data.getVideoUrl());
    }

    private ImageViewer imageViewer;

    private void doSaveImage(ImgMeet meet) {
        // If starting the load throws, the exception is logged and dropped. The toast below
        // follows the start of the load, not its end.
        try {
            Glide.with(this).load(meet.getImgUrl()).into(getTarget());
        } catch (Exception e) {
            Log.e("TAG", "error + " + e);
        }
        Toast toast = Toast.makeText(DouApplication.getContext(), "保存成功！", Toast.LENGTH_SHORT);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    private Target getTarget() {
        // Every callback is empty and getRequest returns null, so this target keeps no request and
        // does nothing with a loaded image.
        return new Target() {
            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onDestroy() {

            }

            @Override
            public void onLoadStarted(@Nullable Drawable drawable) {

            }

            @Override
            public void onLoadFailed(@Nullable Drawable drawable) {

            }

            @Override
            public void onResourceReady(@NonNull Object o, @Nullable Transition transition) {

            }

            @Override
            public void onLoadCleared(@Nullable Drawable drawable) {

            }

            @Override
            public void getSize(@NonNull SizeReadyCallback sizeReadyCallback) {

            }

            @Override
            public void removeCallback(@NonNull SizeReadyCallback sizeReadyCallback) {

            }

            @Override
            public void setRequest(@Nullable Request request) {

            }

            @Nullable
            @Override
            public Request getRequest() {
                return null;
            }
        };
    }
}
