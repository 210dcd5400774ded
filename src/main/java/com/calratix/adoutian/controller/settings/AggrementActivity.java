/*
 * Shows the user service agreement screen. Each onStart builds a view from the privacy layout,
 * sets its title, wires the back button to doBack and loads the agreement page from
 * HttpClient.toServer into its WebView; doBack closes the screen with a slide-out animation.
 */
package com.calratix.adoutian.controller.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calratix.adoutian.R;
import com.calratix.adoutian.controller.base.BaseActivity;
import com.calratix.adoutian.lib.HttpClient;

public class AggrementActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The view is built here rather than in onCreate, so the page reloads every time the
        // screen comes back to the foreground.
        View dash = LayoutInflater.from(this).inflate(R.layout.privacy_layout,null);
        ((TextView)dash.findViewById(R.id.userTitle)).setText("用户服务协议");

        ((TextView) dash.findViewById(R.id.backBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBack();
            }
        });
        WebView webView = dash.findViewById(R.id.webView);
        webView.loadUrl(HttpClient.toServer("https://app.example/static/aggrement.html").toString());
        setContentView(dash);
    }

    @Override
    public void doBack() {
        finish();
        overridePendingTransition(R.anim.slide_out_bottom,R.anim.slide_out_bottom);
    }
}
