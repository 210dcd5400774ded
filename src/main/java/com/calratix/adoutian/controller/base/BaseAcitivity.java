/*
 * Base activity supplying the navigation and action callbacks it overrides from BaseActivity.
 * Meet, category, comment, user and square-list screens open through explicit intents that carry
 * ids as extras, while report, share, like, category follow and user follow are forwarded to
 * NormalAction with this activity as context. jumpToImgPop shows an image meet in a dimmed,
 * centered popup whose save button downloads the image with Picasso into a Target that inserts it
 * into the media store. The popup and the latest save target live in fields, so only the newest of
 * each stays referenced.
 */
package com.calratix.adoutian.controller.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calratix.adoutian.R;
import com.calratix.adoutian.controller.FullMeetActivity;
import com.calratix.adoutian.utils.BaseUtils;
import com.calratix.adoutian.utils.DouApplication;
import com.calratix.adoutian.controller.category.CateListActivity;
import com.calratix.adoutian.controller.category.CategoryActivity;
import com.calratix.adoutian.controller.comment.CommentActivity;
import com.calratix.adoutian.controller.user.UserPageActivity;
import com.calratix.adoutian.delegate.DelegateSuccess;
import com.calratix.adoutian.model.ImgMeet;
import com.calratix.adoutian.model.Meet;
import com.calratix.adoutian.model.UserStat;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class BaseAcitivity extends BaseActivity {

    /**
     * Holds the most recent image popup; each jumpToImgPop call replaces it.
     */
    private PopupWindow popupWindow;

    @Override
    public void jumpToMeet(String id) {
        // Each navigation method builds an explicit intent, attaches ids as extras, starts it,
        // then sets the enter and exit animations, which take effect only when set right after
        // startActivity.
        Intent intent = new Intent(this, FullMeetActivity.class);
        intent.putExtra("meetId", id);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void jumpToCate(String cateId) {
        Intent intent = new Intent(this, CategoryActivity.class);
        intent.putExtra("cateId", cateId);
        startActivity(intent);
        // Both enter and exit use slide_in_right here, unlike jumpToMeet, which slides the old
        // screen out to the left.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_right);
    }

    @Override
    public void jumpToReport(String meetId, boolean needDel) {
        // The decor view's root is the anchor NormalAction receives; needDel is passed through
        // unchanged.
        NormalAction.report(this, this, getWindow().getDecorView().getRootView(), meetId, needDel,
                new DelegateSuccess() {
                    @Override
                    public void success() {
                        // Posting to the UI thread lets the toast show whichever thread calls
                        // success.
                        BaseAcitivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(DouApplication.getContext(), "举报成功，小豆会处理哒！", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
                    }
                });
    }

    @Override
    public void jumpToShare(Meet meet) {
        NormalAction.share(this, this, getWindow().getDecorView().getRootView(), meet);
    }

    @Override
    public void jumpToComment(String id) {
        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra("meetId", id);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void jumpToSquareCateList() {
        Intent intent = new Intent(this, CateListActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_right);
    }

    @Override
    public void favorCate(String cateId, boolean favored, DelegateSuccess success) {
        // Follow and like calls go to NormalAction with the current state, and the caller's
        // DelegateSuccess is forwarded untouched.
        NormalAction.favorCate(cateId, favored, success);
    }

    @Override
    public void likeMeet(String meetId, boolean liked, DelegateSuccess success) {
        NormalAction.likeMeet(meetId, liked, success);
    }

    @Override
    public void doBack() {
        finish();
        // The transition override follows finish so the closing screen slides out to the right.
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_out_right);
    }

    @Override
    public void jumpToUser(long userId) {
        Intent intent = new Intent(this, UserPageActivity.class);
        // UserPageActivity reads the id as the long extra "uid".
        intent.putExtra("uid", userId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_right);
    }

    @Override
    public void favorUser(long userId, boolean favored, DelegateSuccess success) {
        NormalAction.favorUser(userId, favored, success);
    }

    public void jumpToProfile(UserStat userStat) {}

    @Override
    public void jumpToImgPop(Meet meet) {
        // Callers must pass an ImgMeet; any other Meet throws ClassCastException here.
        final ImgMeet imgMeet = (ImgMeet) meet;
        View view = LayoutInflater.from(DouApplication.getContext()).inflate(
                R.layout.img_pop, null);
        TextView saveBtn = (TextView) view.findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseAcitivity.this.doSaveImage(imgMeet);
            }
        });

        ImageView imgView = (ImageView) view.findViewById(R.id.popImgView);
        // The preview loads the address resolved by BaseUtils.getImgUrl, asynchronously, into the
        // popup's image view.
        Picasso.with(DouApplication.getContext())
                .load(BaseUtils.getImgUrl(imgMeet.getImgUrl()))
                .into(imgView);

        // The final true makes the popup focusable, so it takes key events such as back.
        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 00000000 is an int literal equal to zero, a fully transparent color; a non-null
        // background is what lets the popup close on an outside touch.
        popupWindow.setBackgroundDrawable(new ColorDrawable(00000000));
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        //显示popupWindow
        popupWindow.showAtLocation((View) findViewById(R.id.body), Gravity.CENTER, 0, 0);
        // Dims the activity to 60% opacity while the popup is up; the dismiss listener restores
        // 1f, so every way of dismissing undoes the dimming.
        BaseUtils.backgroundAlpha(this, 0.6f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                BaseUtils.backgroundAlpha(BaseAcitivity.this, 1f);
            }
        });
    }

    /**
     * The target of the last save, kept here because Picasso holds its target only weakly.
     */
    private Target saveTarget;

    private void doSaveImage(ImgMeet imgMeet) {
        // Any exception from starting the load is logged and swallowed, so a failed save shows no
        // message.
        try {
            saveTarget = getTarget();
            Picasso.with(this)
                    .load(imgMeet.getImgUrl())
                    .into(saveTarget);
        } catch (Exception ex) {
            Log.e("TAG", "error + " + ex);
        }
    }

    /**
     * Each call builds a new Target. onBitmapLoaded inserts the bitmap into the media store with
     * an empty title and description and shows the success toast once it is stored, and
     * onBitmapFailed does nothing.
     */
    private Target getTarget(){
        return new Target(){

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // insertImage returns the new image's URI string, or null on failure, so the toast
                // appears only when the bitmap was stored.
                if (MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "", "") != null) {
                    Toast toast = Toast.makeText(DouApplication.getContext(), "保存成功！", Toast.LENGTH_SHORT);
                    toast.setDuration(200);
                    toast.show();
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
    }

}
