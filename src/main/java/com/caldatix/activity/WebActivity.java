/*
 * initWidget sets up the web view and the back button, then initData puts the title and loads the
 * first page. Links followed inside the page are loaded into the same view through the client's
 * shouldOverrideUrlLoading, not handed to another app.
 */
package com.caldatix.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galravio.vm.jiuyun.R;
import com.caldatix.widget.BaseActivity;

/**
 * A titled web page: extra "name" is the title, extra "address" the page loaded; back closes it.
 */
public class WebActivity extends BaseActivity {

    private TextView tvTitle;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void initWidget() {
        tvTitle = (TextView) findViewById(R.id.activity_web_textview_title);
        webView = (WebView) findViewById(R.id.activity_web_webview);
        // JavaScript is switched on for every page shown here, the first one and each followed
        // link.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Returning true tells the web view the load was handled here, since loadUrl has
                // already started it in this view.
                return true;
            }
        });
        findViewById(R.id.activity_web_imageview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        tvTitle.setText(getIntent().getStringExtra("name"));
        // Uses the web view set up in initWidget, so that call has to come first.
        webView.loadUrl(getIntent().getStringExtra("address"));
    }
}
