/*
 * Shows a rules page in a WebView, with back and help buttons. The page path comes from the intent
 * and is appended to a fixed https host. JavaScript is on, the cache is bypassed, and loading is
 * cancelled on any SSL error.
 */
package com.zenroto.loan.activity.home;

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

import org.apache.commons.lang.StringUtils;

public class RuleWebActivity extends BaseActivity{
    public RuleWebActivity() {
        super(false, R.id.ll_root_rule_webview_bg);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rule_webview);
        Intent intent = getIntent();
        String url = intent.getStringExtra("INTENT_RULE_WEBVIEW_URL");
        String type = intent.getStringExtra("INTENT_RULE_TYPE");
        TextView title = (TextView)findViewById(R.id.tv_rule_title);
        // Any non-blank type switches to the same fixed title; a blank or missing one keeps the
        // layout's own title.
        if (StringUtils.isNotBlank(type)){
            title.setText("增贷申请同意事项");
        }
        Button returnButton = (Button)findViewById(R.id.btn_rule_back);
        TextView helpButton = (TextView)findViewById(R.id.tv_rule_help);
        WebView webView = (WebView)findViewById(R.id.wv_rule_webview);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(RuleWebActivity.this,HelpActivity.class);
                startActivity(intent);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE fetches the page from the network every time instead of using cached
        // copies.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;	// 默认在自己的WebView上加载
            }
        });
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时停止加载
                handler.cancel();
            }
        });
        // The extra must hold the path that follows the host; string concatenation turns a missing
        // extra into the text null.
        webView.loadUrl("https://app.lender.example" + url);
    }
}
