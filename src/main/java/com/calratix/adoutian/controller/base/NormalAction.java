/*
 * Static helpers carry out BaseActivity's social actions. Favor, like, report and delete calls
 * post a small parameter map through HttpClient and call a DelegateSuccess when the server
 * answers. Report and share also build a bottom PopupWindow from a layout. Both popups are kept in
 * one static field, so opening one replaces the other, and button handlers dismiss whatever popup
 * that field holds when they run. Sharing builds a WeChat web page request from the meet id and a
 * title derived from the meet's text. Every onFailure here is empty, so failed requests produce no
 * callback.
 */
package com.calratix.adoutian.controller.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calratix.adoutian.R;
import com.calratix.adoutian.base.URLConstants;
import com.calratix.adoutian.delegate.DelegateSuccess;
import com.calratix.adoutian.lib.HttpClient;
import com.calratix.adoutian.model.BlogMeet;
import com.calratix.adoutian.model.ImgMeet;
import com.calratix.adoutian.model.Meet;
import com.calratix.adoutian.utils.BaseUtils;
import com.calratix.adoutian.utils.DouApplication;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class NormalAction {
    /**
     * This field is shared by report and share. Each call overwrites it, and every handler
     * dismisses the popup it holds at click time.
     */
    private static PopupWindow popupWindow;

    public static void favorCate(String cateId, boolean favored, DelegateSuccess success) {
        // Categories and users go through one endpoint pair, told apart by the type value "CATE"
        // or "USER".
        doFavor(cateId, "CATE", favored, success);
    }

    public static void favorUser(long userId, boolean favored, DelegateSuccess success) {
        // The numeric id is sent as its decimal string; for example, 42 becomes "42".
        doFavor(String.valueOf(userId), "USER", favored, success);
    }

    public static void likeMeet(String meetId, boolean liked, DelegateSuccess success) {
        // liked is the state before the tap: true unlikes and false likes.
        String api = liked ? "https://app.example/meet/unlike" : "https://app.example/meet/like";
        Map<String, Object> params = new HashMap<>();
        params.put("meet_id", meetId);
        HttpClient.post(api, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Unlike the other callbacks here, this one accepts a null success and skips it.
                if (success == null) {
                    return;
                }
                success.success();
            }
        });
    }

    public static void report(Context context, Activity activity, View rootView, String meetId, boolean needDel, DelegateSuccess success) {
        // The layout is inflated without a parent, and the PopupWindow below sets its size.
        View contentView = LayoutInflater.from(context).inflate(R.layout.report_pop, null);
        TextView cancelBtn = contentView.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        TextView delBtn = contentView.findViewById(R.id.delBtn);
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete leaves the popup open, whereas report dismisses it before posting.
                delMeet(meetId, success);
            }
        });
        // Only callers passing needDel see the delete button; GONE also removes the space it would
        // take.
        if (!needDel) delBtn.setVisibility(View.GONE);
        TextView reportBtn = contentView.findViewById(R.id.reportBtn);
        reportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportMeet(meetId, success);
            }
        });

        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // The popup is shown at the bottom of rootView's window with the shared popup animation
        // style. Unlike share, it does not dim the background.
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        popupWindow.showAtLocation(rootView,
                Gravity.BOTTOM, 0, 0);
    }

    public static void share(Context context, Activity activity, View rootView, Meet meet) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.share_meet_pop, null);
        TextView cancelBtn = contentView.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        TextView shareFriend = contentView.findViewById(R.id.shareFriend);
        shareFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToFriend(meet);
            }
        });
        TextView shareFeeds = contentView.findViewById(R.id.shareFeeds);
        shareFeeds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToFeeds(meet);
            }
        });
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        // Dimming starts after showAtLocation. Every way of closing, including the two share
        // buttons, goes through the dismiss listener that undoes it.
        BaseUtils.backgroundAlpha(activity, 0.6f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            //添加pop窗口关闭事件，主要是实现关闭时改变背景的透明度
            @Override
            public void onDismiss() {
                BaseUtils.backgroundAlpha(activity, 1f);
            }
        });
    }

    public static void showErrorToast(String msg, int duration) {
        // The duration argument replaces LENGTH_SHORT, so a caller can pass Toast.LENGTH_LONG.
        Toast toast = Toast.makeText(DouApplication.getContext(), msg, Toast.LENGTH_SHORT);
        toast.setDuration(duration);
        toast.show();
    }

    /**
     * Hands WeChat a web page message for the meet: type 1 goes to a chat, 2 to the moments feed.
     */
    private static void shareToWeChat(Meet meet, int type) {
        // The shared link is the meet info URL with the meet id added as the meet_id query
        // parameter.
        WXWebpageObject webpage = new WXWebpageObject(URLConstants.MEET_INFO_URL + "?meet_id=" + meet.getMeetId());
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = getShareTitle(meet);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond timestamp makes transaction strings differ between requests sent in
        // different milliseconds.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // Any type other than 1, not just 2, goes to the timeline.
        req.scene = type == 1 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        DouApplication.getIwxapi().sendReq(req);
    }

    private static void shareToFriend(Meet meet) {
        // The sheet closes before WeChat is called, and closing it also restores the dimmed
        // background.
        popupWindow.dismiss();
        shareToWeChat(meet, 1);
    }

    private static void shareToFeeds(Meet meet) {
        popupWindow.dismiss();
        shareToWeChat(meet, 2);
    }

    private static String getShareTitle(Meet meet) {
        String title;
        // TEXT meets are read as BlogMeet and all others as ImgMeet.
        if (meet.getType().equals("TEXT")) {
            BlogMeet blogMeet = (BlogMeet) meet;
            if (TextUtils.isEmpty(blogMeet.getTitle())) {
                // Without a title, the content is cut to 64 chars and "..." is always appended:
                // 100 chars give 64 + 3, and 10 chars give 10 + 3.
                String desc = blogMeet.getContent().length() > 64 ? blogMeet.getContent().substring(0, 64) : blogMeet.getContent();
                title = desc + "...";
            } else {
                // With a title, the category name is wrapped in #; for example, category Food and
                // title Noodles give "#Food# Noodles".
                title = "#" + blogMeet.getCate().getName() + "# " + blogMeet.getTitle();
            }
        } else {
            ImgMeet imgMeet = (ImgMeet) meet;
            if (TextUtils.isEmpty(imgMeet.getDesc())) {
                title = "豆田，发现美好世界";
            } else {
                // Descriptions are cut to 64 chars without an ellipsis and then prefixed with the
                // category tag.
                String desc = imgMeet.getDesc().length() > 64 ? imgMeet.getDesc().substring(0, 64) : imgMeet.getDesc();
                title = "#" + imgMeet.getCate().getName() + "# " + desc;
            }
        }
        return title;
    }

    private static void reportMeet(String meetId, final DelegateSuccess success) {
        Map<String, Object> params = new HashMap<>();
        params.put("meet_id", meetId);
        // The popup closes before the request, so it is gone whatever the server answers.
        popupWindow.dismiss();
        HttpClient.post("https://app.example/api/v1/meet/report", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A request that never reached the server is not reported as done.
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // success must not be null here.
                success.success();
            }
        });
    }

    private static void delMeet(String meetId, final DelegateSuccess success) {
        Map<String, Object> params = new HashMap<>();
        params.put("meet_id", meetId);
        HttpClient.post("https://app.example/api/v3/meet/delete", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The meet was not deleted, so success is not called and the popup stays open.
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This runs on any server answer, whatever its status code.
                success.success();
            }
        });
    }

    private static void doFavor(String targetId, String targetType, boolean favored, final DelegateSuccess success) {
        Map<String, Object> params = new HashMap<>();
        params.put("target_id", targetId);
        params.put("type", targetType);
        // favored is the current state: true posts to unfavor and false posts to favor.
        String api = favored ? "https://app.example/user/unfavor" : "https://app.example/user/favor";
        HttpClient.post(api, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // There is no null check, so callers must supply a success.
                success.success();
            }
        });
    }
}
