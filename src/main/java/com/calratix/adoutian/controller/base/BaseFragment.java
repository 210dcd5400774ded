/*
 * Fragment-side implementation of BaseDelegate that mirrors the activity base. It opens login,
 * register, category, comment, meet, user, profile and square-list screens through explicit
 * intents with ids as extras, and forwards report, share, like and follow-user actions to
 * NormalAction. Transitions and finishing go through the host activity, so calls need the fragment
 * attached. jumpToImgPop shows an image meet in a dimmed popup whose save button loads the image
 * with Picasso into a Target kept in a field and written to the media store.
 */
package com.calratix.adoutian.controller.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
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
import com.calratix.adoutian.base.BaseUtils;
import com.calratix.adoutian.base.MyApplication;
import com.calratix.adoutian.controller.category.CateListActivity;
import com.calratix.adoutian.controller.category.CategoryActivity;
import com.calratix.adoutian.controller.comment.CommentActivity;
import com.calratix.adoutian.controller.login.LoginActivity;
import com.calratix.adoutian.controller.login.RegisterActivity;
import com.calratix.adoutian.controller.user.UserPageActivity;
import com.calratix.adoutian.controller.user.UserProfileActivity;
import com.calratix.adoutian.delegate.BaseDelegate;
import com.calratix.adoutian.delegate.DelegateSuccess;
import com.calratix.adoutian.model.ImgMeet;
import com.calratix.adoutian.model.Meet;
import com.calratix.adoutian.model.UserStat;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class BaseFragment extends Fragment implements BaseDelegate{

    private PopupWindow popupWindow;

    /**
     * Login slides in from the bottom, while most other screens here enter from the right.
     */
    public void jumpToLogin(){
        Intent intent = new Intent(getContext(), LoginActivity.class);
        startActivity(intent);
        // getActivity() is non-null only while the fragment is attached, so each method here
        // assumes it is attached when called.
        getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_in_bottom);
    }

    public void jumpToRegister(){
        Intent intent = new Intent(getContext(), RegisterActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_right);
    }

    public void jumpToCate(String cateId) {
        Intent intent = new Intent(getContext(), CategoryActivity.class);
        intent.putExtra("cateId", cateId);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_right);
    }

    public void jumpToReport(String meetId) {
        // This report call takes no needDel flag and anchors on the fragment's root view.
        NormalAction.report(getContext(), getActivity(), getView(), meetId, new DelegateSuccess() {
            @Override
            public void success() {
                // The activity is fetched when success runs, not when the report starts, and the
                // toast is posted to that activity's UI thread.
                BaseFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyApplication.getContext(), "举报成功，小豆会处理哒！", Toast.LENGTH_SHORT)
                                .show();
                    }
                });
            }
        });
    }

    public void jumpToShare(Meet meet) {
        // Share receives both the fragment's context and its host activity, with the fragment's
        // root view as anchor.
        NormalAction.share(getContext(), getActivity(), getView(), meet);
    }

    public void jumpToComment(String meetId) {
        Intent intent = new Intent(getContext(), CommentActivity.class);
        intent.putExtra("meetId", meetId);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void jumpToMeet(String id) {
        // An exit animation of 0 leaves the current screen in place while the meet screen slides
        // in.
        Intent intent = new Intent(getContext(), FullMeetAcitivity.class);
        intent.putExtra("meetId", id);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, 0);
    }

    public void jumpToSquareCateList() {
        Intent intent = new Intent(getContext(), CateListActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_right);
    }

    public void likeMeet(String meetId, boolean liked, DelegateSuccess success) {
        NormalAction.likeMeet(meetId, liked, success);
    }

    public void doBack() {
        // finish is called on the host activity, so backing out here closes the whole screen, not
        // just the fragment.
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.slide_out_right, R.anim.slide_out_right);
    }

    public void favorCate(String cateId, boolean favored, DelegateSuccess success){
    }

    public void jumpToUser(long userId){
        Intent intent = new Intent(getContext(), UserPageActivity.class);
        // The id is sent as a decimal String under the key userId.
        intent.putExtra("userId", String.valueOf(userId));
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_right);
    }

    public void favorUser(long userId, boolean favored, DelegateSuccess success){
        NormalAction.favorUser(userId, favored, success);
    }

    /**
     * userStat must be non-null; its id, avatar and name are copied into extras, the id as a
     * decimal String.
     */
    public void jumpToProfile(UserStat userStat){
        Intent intent = new Intent(getContext(), UserProfileActivity.class);
        intent.putExtra("userId", String.valueOf(userStat.getUserId()));
        intent.putExtra("avatar", userStat.getUserAvatar());
        intent.putExtra("name", userStat.getUserName());
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_in_bottom);
    }

    public void jumpToImgPop(Meet meet) {
        // The meet must be an ImgMeet, or the cast throws.
        final ImgMeet imgMeet = (ImgMeet) meet;
        View view = LayoutInflater.from(MyApplication.getContext()).inflate(
                R.layout.img_pop, null);
        // The saveBtn view in img_pop starts doSaveImage for this meet.
        TextView reportBtn = (TextView) view.findViewById(R.id.saveBtn);
        reportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseFragment.this.doSaveImage(imgMeet);
            }
        });

        ImageView imgView = (ImageView) view.findViewById(R.id.popImgView);
        Picasso.with(MyApplication.getContext())
                .load(BaseUtils.getImgUrl(imgMeet.getImgUrl()))
                .into(imgView);

        // Focusable popup that fills the width; the transparent background (literal 0) lets it
        // close on an outside touch.
        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(00000000));
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        //显示popupWindow
        popupWindow.showAtLocation(getActivity().findViewById(R.id.body), Gravity.CENTER, 0, 0);
        // Dims the host activity to 0.6; the listener looks the activity up again at dismiss time
        // to restore 1, which relies on the fragment still being attached then.
        BaseUtils.backgroundAlpha(getActivity(), 0.6f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                BaseUtils.backgroundAlpha(BaseFragment.this.getActivity(), 1f);
            }
        });
    }

    /**
     * The target of the last save, kept here because Picasso holds its target only weakly.
     */
    private Target saveTarget;

    private void doSaveImage(ImgMeet imgMeet) {
        try {
            saveTarget = getTarget();
            // Picasso is bound to the host activity, while the bitmap is later inserted through
            // the application context's content resolver.
            Picasso.with(getActivity())
                    .load(imgMeet.getImgUrl())
                    .into(saveTarget);
        } catch (Exception ex) {
            Log.e("TAG", "error + " + ex);
        }
    }

    private Target getTarget(){
        // Each call builds a new Target; load failures are ignored, and the success toast shows
        // once the bitmap is stored.
        Target target = new Target(){

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // A null result from insertImage means the store failed, and then no toast is
                // shown.
                if (MediaStore.Images.Media.insertImage(MyApplication.getContext().getContentResolver(), bitmap, "", "") != null) {
                    Toast toast = Toast.makeText(MyApplication.getContext(), "保存成功！", Toast.LENGTH_SHORT);
                    toast.setDuration(200);
                    toast.show();
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        return target;
    }



}
