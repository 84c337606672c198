/*
 * Shows a web page inside the app, taken from the INTENT_AUTHORITY_WEBVIEW_URL extra. A back
 * button closes the screen and a help link opens HelpActivity. The WebView runs JavaScript, never
 * loads from cache, keeps every link navigation inside itself, and cancels any load that hits a
 * certificate error.
 */
package com.zenroto.loan.activity.authority;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.zenroto.loan.R;
import com.zenroto.loan.activity.BaseActivity;
import com.zenroto.loan.activity.home.HelpActivity;

/**
 * 信用授权网页: loads the whole URL given in INTENT_AUTHORITY_WEBVIEW_URL.
 */
public class AuthorityWebViewActivity extends BaseActivity {
    public AuthorityWebViewActivity() {
        super(false, R.id.ll_root_authority_webview_bg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authority_webview);
        // The extra holds the complete address; no base URL is added to it.
        String url = getIntent().getStringExtra("INTENT_AUTHORITY_WEBVIEW_URL");
        Button returnButton = (Button) findViewById(R.id.btn_authority_webview_back);
        TextView helpButton = (TextView) findViewById(R.id.tv_authority_webview_help);
        WebView webView = (WebView) findViewById(R.id.wv_authority_webview);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AuthorityWebViewActivity.this, HelpActivity.class));
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE fetches the page from the network each time instead of from a cached copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;	// 在自己的WebView上加载
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();	// 证书错误时停止加载
            }
        });
        webView.loadUrl(url);
    }
}
