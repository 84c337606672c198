/*
 * Shows the credit authorization text and lets the user agree and request authorization. onCreate
 * sends an AuthorityStatusRequest, and the CreditInvestigation answer fills in the agreement text
 * and, by its flag, shows or hides the OK button and the agree row. OK sends an
 * AuthorityApplyRequest only while the agree box is checked. A CreditInvestigationUrl event with a
 * non-blank URL opens AuthorityWebViewActivity with that URL.
 */
package com.zenroto.loan.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenroto.loan.R;
import com.zenroto.loan.activity.BaseActivity;
import com.zenroto.loan.activity.HomeActivity;
import com.zenroto.loan.activity.authority.AuthorityWebViewActivity;
import com.zenroto.loan.net.api.AuthorityApplyRequest;
import com.zenroto.loan.net.api.AuthorityStatusRequest;
import com.zenroto.loan.response.CreditInvestigation;
import com.zenroto.loan.response.CreditInvestigationUrl;

import cn.talrolor.common.lib.base.DialogHelper;

import org.apache.commons.lang.StringUtils;

/**
 * 信用授权
 */
public class AuthorityLoanActivity extends BaseActivity {
    // 是否同意
    private CheckBox agreeCheck;

    // 同意按钮背景
    private LinearLayout agreeLayout;

    // 授权书文本
    private TextView agreedText;

    // 确定按钮
    private Button okButton;

    public AuthorityLoanActivity() {
        super(true, R.id.ll_root_authority_bg);
    }

    private void bindViews() {
        TextView helpText = (TextView) findViewById(R.id.tv_authority_loan_help);
        agreedText = (TextView) findViewById(R.id.tv_authority_loan_agreed);

        okButton = (Button) findViewById(R.id.btn_authority_loan_ok);

        // While the box is unchecked nothing is sent, and a toast asks for consent instead.
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (agreeCheck.isChecked()) {
                    AuthorityApplyRequest request = new AuthorityApplyRequest();
                    sendRequestWithProgress(request);
                } else {
                    DialogHelper.showToast("请同意获取信用授权书");
                }

            }
        });

        Button cancelButton = (Button) findViewById(R.id.btn_authority_loan_cancel);

        // Starts HomeActivity without finishing this screen, whereas the help link below starts
        // HelpActivity and then finishes this screen.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AuthorityLoanActivity.this, HomeActivity.class);
                startActivity(intent);
            }
        });

        helpText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AuthorityLoanActivity.this, HelpActivity.class);
                startActivity(intent);
                finish();
            }
        });

        agreeLayout = (LinearLayout) findViewById(R.id.ll_authority_agree__bg);
        agreeCheck = (CheckBox) findViewById(R.id.cb_authority_agree);

        // Tapping the row flips the checkbox, so the whole row acts as its toggle.
        agreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreeCheck.isChecked()) {
                    agreeCheck.setChecked(false);
                } else {
                    agreeCheck.setChecked(true);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Here the status request is sent before bindViews. onEvent(CreditInvestigation)
        // uses views bound there, so it must not run before bindViews returns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authority);

        // 发送请求
        AuthorityStatusRequest authorityStatusRequest = new AuthorityStatusRequest();
        sendRequest(authorityStatusRequest);
        bindViews();
    }

    /**
     * equals is called on the flag itself, so it must be non-null. "1" shows the OK button and the
     * agree row, "0" hides both, and any other value keeps their current visibility. The message
     * is set before the flag is checked, so it is shown in every case.
     */
    public void onEvent(CreditInvestigation creditInvestigation) {
        // 是否显示同意合同
        String creditInvestigationFlag = creditInvestigation.getCreditInvestigationFlg();
        agreedText.setText(creditInvestigation.getMessage());
        if (creditInvestigationFlag.equals("1")) {
            okButton.setVisibility(View.VISIBLE);
            agreeLayout.setVisibility(View.VISIBLE);
        } else if (creditInvestigationFlag.equals("0")) {
            okButton.setVisibility(View.GONE);
            agreeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A blank or whitespace-only URL is ignored, and this screen stays as it is.
     */
    public void onEvent(CreditInvestigationUrl creditInvestigationUrl) {
        String authorityUrl = creditInvestigationUrl.getCreditInvestigationUrl();
        if (StringUtils.isNotBlank(authorityUrl)) {
            Intent intent = new Intent(AuthorityLoanActivity.this, AuthorityWebViewActivity.class);
            intent.putExtra("INTENT_AUTHORITY_WEBVIEW_URL", authorityUrl);
            startActivity(intent);
        }
    }
}
