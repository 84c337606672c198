/*
 * Shows what an interest payment will cost and starts it. The payment method and the amounts
 * arrive as intent extras, bindViews fills the labels and wires the buttons, and pay only sends an
 * InterestPayRequest once the agreement box is ticked. The PaymentOrderInfo response, after an
 * optional confirm dialog, opens PayWebViewActivity with the order id and its pay flag set to
 * true.
 */
package com.zenroto.loan.activity.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenroto.loan.R;
import com.zenroto.loan.activity.BaseActivity;
import com.zenroto.loan.model.BankInfo;
import com.zenroto.loan.net.api.InterestPayRequest;
import com.zenroto.loan.response.PaymentOrderInfo;
import cn.talrolor.common.lib.base.DialogHelper;

import org.apache.commons.lang.StringUtils;

/**
 * 利息结算页面
 */
public class InterestActivity extends BaseActivity {
    private TextView repaymentText;
    private TextView descText;
    private TextView brokerText;
    private TextView payTotalText;
    private TextView noteText;
    private Button payButton;
    private Button cancelButton;
    private CheckBox agreeCheckBox;
    /**
     * Must be present in the intent: bindViews reads its description at once, and the rule and pay
     * buttons read it again when clicked.
     */
    private BankInfo bankInfo;
    private String payMoney;
    private String totalRepayment;
    private String feeAmount;// 手续费
    private String repaymentNote;// 利息备注

    public InterestActivity() {
        super(true, R.id.rl_root_interest_bg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest);
        // getSerializableExtra returns null for a missing extra, and the description lookup in
        // bindViews would then throw before any view is wired.
        bankInfo = (BankInfo) getIntent().getSerializableExtra("INTENT_REPAYMENT_BANK_INFO");
        // These strings are shown as given, not reformatted, with the 元 suffix added in
        // bindViews.
        payMoney = getIntent().getStringExtra("INTENT_REPAYMENT_PAY_MONEY");
        totalRepayment = getIntent().getStringExtra("INTENT_REPAYMENT_TOTAL_REPAYMENT_AMT");
        feeAmount = getIntent().getStringExtra("INTENT_REPAYMENT_FEEAMT");// 经纪人手续费
        repaymentNote = getIntent().getStringExtra("INTENT_REPAYMENT_REPAYMENTNOTE");// 利息备注
        bindViews();
    }

    private void bindViews() {
        repaymentText = (TextView) findViewById(R.id.tv_interest_repayment);
        descText = (TextView) findViewById(R.id.tv_interest_desc);
        descText.setText(bankInfo.getDescription());
        payTotalText=(TextView) findViewById(R.id.tv_interest_pay_total);
        noteText=(TextView)findViewById(R.id.tv_interest_note);
        brokerText=(TextView)findViewById(R.id.tv_interest_broker);
        payButton = (Button) findViewById(R.id.btn_interest_pay);
        cancelButton=(Button) findViewById(R.id.btn_interest_cancel);
        Button backButton = (Button) findViewById(R.id.btn_interest_back);
        TextView helpButton = (TextView) findViewById(R.id.tv_interest_help);
        agreeCheckBox = (CheckBox) findViewById(R.id.cb_interest_checkbox);
        Button ruleButton = (Button) findViewById(R.id.btn_interest_rule);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InterestActivity.this, HelpActivity.class);
                InterestActivity.this.startActivity(intent);
            }
        });
        ruleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InterestActivity.this, RuleWebActivity.class);
                // The rule page's address comes from the chosen payment method, not from a fixed
                // value.
                intent.putExtra("INTENT_RULE_WEBVIEW_URL", bankInfo.getRuleUrl());
                InterestActivity.this.startActivity(intent);
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreeCheckBox.isChecked()) {
                    InterestPayRequest interestPayRequest = new InterestPayRequest();
                    // The payment type sent is the bank's payment id, and the amount is payMoney
                    // as received, not totalRepayment.
                    interestPayRequest.setPaymentType(bankInfo.getPaymentId());
                    interestPayRequest.setRepaymentAmt(payMoney);
                    // Sent without a progress dialog; the reply is handled in
                    // onEvent(PaymentOrderInfo).
                    sendRequest(interestPayRequest);
                } else {
                    DialogHelper.showToast("请选择同意支付信息");
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // String concatenation turns a missing extra into the text null before the suffix.
        repaymentText.setText(payMoney+"元");
        payTotalText.setText(totalRepayment+"元");
        brokerText.setText(feeAmount+"元");
        noteText.setText(repaymentNote);
    }

    /**
     * Opens the payment page without finishing this screen, so going back returns here. With a
     * non-blank message the page opens only when confirm is pressed; the dialog is cancelable, and
     * dismissing it any other way opens nothing.
     */
    public void onEvent(final PaymentOrderInfo paymentOrderInfo) {
        String alert = paymentOrderInfo.getSuccessMessage();
        if (StringUtils.isNotBlank(alert)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage(paymentOrderInfo.getSuccessMessage());
            builder.setCancelable(true);
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String orderId = paymentOrderInfo.getPaymentOrderId();
                    Intent intent = new Intent(InterestActivity.this, PayWebViewActivity.class);
                    intent.putExtra("INTENT_REPAYMENT_ORDER_ID", orderId);
                    // true makes PayWebViewActivity load the repayment-order path instead of the
                    // interest-order one.
                    intent.putExtra("INTENT_REPAYMENT_PAY_STYPE", true);
                    InterestActivity.this.startActivity(intent);
                }
            });
            builder.create().show();
        } else {
            String orderId = paymentOrderInfo.getPaymentOrderId();
            Intent intent = new Intent(this, PayWebViewActivity.class);
            intent.putExtra("INTENT_REPAYMENT_ORDER_ID", orderId);
            intent.putExtra("INTENT_REPAYMENT_PAY_STYPE", true);
            startActivity(intent);
        }
    }
}
