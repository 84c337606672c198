/*
 * Loads the payment page for one order in a WebView and returns to HomeActivity when the page
 * calls back. The order id and a boolean extra choose between two server paths, and the session's
 * access token is sent as the Authorization header of that load. The activity itself is exposed to
 * the page's JavaScript, so the page can call toActivity.
 */
package com.zenroto.loan.activity.home;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.zenroto.loan.R;
import com.zenroto.loan.activity.BaseActivity;
import com.zenroto.loan.activity.HomeActivity;
import com.zenroto.loan.storage.SessionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付网页
 */
public class PayWebViewActivity extends BaseActivity {


    public PayWebViewActivity() {
        super(false, R.id.ll_root_pay_webview_bg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_webview);
        String paymentOrderId = this.getIntent().getStringExtra("INTENT_REPAYMENT_ORDER_ID");
        // Defaults to false when absent, which selects the interest-order path; InterestActivity
        // passes true on both of its routes here.
        boolean type=this.getIntent().getBooleanExtra("INTENT_REPAYMENT_PAY_STYPE", false);

        Button backButton = (Button) findViewById(R.id.btn_pay_back);
        TextView helpText = (TextView)findViewById(R.id.tv_pay_help);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayWebViewActivity.this, HelpActivity.class);
                PayWebViewActivity.this.startActivity(intent);
            }
        });

        WebView webView = (WebView) findViewById(R.id.wv_pay_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//允许js自动打开窗口

        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不加载缓存内容
        webView.getSettings().setUseWideViewPort(true);//调整到适合webView大小
        webView.getSettings().setLoadWithOverviewMode(true);//调整到适合webView大小

        // Only methods annotated with @JavascriptInterface, here toActivity, can be called from
        // the page through this name.
        webView.addJavascriptInterface(this, "nativeMethod");//添加js监听 这样html就能调用客户端

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            // 证书校验失败时中止加载
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });

        SessionManager sessionManager = SessionManager.getInstance(this);
        // The token is read once, when the page opens; a token changed later in the session is not
        // sent to this page.
        String token = sessionManager.getAccessToken();
        // These headers go only with this one loadUrl call; links followed inside the page do not
        // carry them.
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Authorization", token);
        if(type){
            webView.loadUrl("https://app.lending-service.example/api/repaymentOrderPay/" + paymentOrderId,extraHeaders);//请求url
        }else{
            webView.loadUrl("https://app.lending-service.example/api/todayInterestOrderPay/" + paymentOrderId,extraHeaders);//请求url
        }

    }
    /**
     * Runs on the WebView's JavaScript thread, not the main thread; it opens HomeActivity and
     * closes the payment page, so back does not return to it.
     */
    @JavascriptInterface
    public void toActivity() {
        //跳转到其它activity
        Intent intent = new Intent(PayWebViewActivity.this, HomeActivity.class);
        startActivity(intent);
        PayWebViewActivity.this.finish();
    }
}
