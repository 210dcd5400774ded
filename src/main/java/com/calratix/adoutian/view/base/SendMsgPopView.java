package com.calratix.adoutian.view.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calratix.adoutian.R;
import com.calratix.adoutian.delegate.SendMsgPopDelegate;
import com.calratix.adoutian.lib.HttpClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Popup for writing a 豆信 to one user. Tapping sendBar posts it; closing the popup without a
 * sent message (outside tap or back) counts as a cancel.
 */
public class SendMsgPopView {

    private Context context;
    private long toUid;
    private String userName;
    private SendMsgPopDelegate delegate;

    private PopupWindow popupWindow;
    private EditText sendText;
    private boolean isSent = false;

    public SendMsgPopView(Context context, long toUid, String userName, SendMsgPopDelegate delegate) {
        this.context = context;
        this.toUid = toUid;
        this.userName = userName;
        this.delegate = delegate;
    }

    public void ShowView(View view) {
        View popView = LayoutInflater.from(context).inflate(R.layout.send_msg_pop, null);
        TextView sendTitle = popView.findViewById(R.id.sendTitle);
        sendTitle.setText("豆信给 " + userName);
        sendText = popView.findViewById(R.id.sendText);

        TextView sendBar = popView.findViewById(R.id.sendBar);
        sendBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSend();
            }
        });

        // Focusable so the text field takes input; the non-null background lets an outside touch
        // close the popup.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!isSent) {
                    delegate.cancelSend();
                }
            }
        });
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Empty text sends nothing. Like the chat screen, any server answer counts as sent; on a
     * failed request the popup stays open. doSendSuccess is called on the OkHttp thread.
     */
    private void doSend() {
        String content = sendText.getText().toString();
        if (content.isEmpty()) return;
        Map<String, Object> params = new HashMap<>();
        params.put("content", content);
        params.put("to_uid", toUid);
        HttpClient.post("https://api.example/api/v1/pm", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
                isSent = true;
                delegate.doSendSuccess();
                // The popup belongs to the UI thread, so it is closed there.
                sendText.post(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                    }
                });
            }
        });
    }
}
