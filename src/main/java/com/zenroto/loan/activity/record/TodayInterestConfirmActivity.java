/*
 * Confirms and starts payment of today's interest using the payment method chosen on the previous
 * screen. onCreate reads the application id and the BankInfo from the Intent, requests the fee
 * breakdown for that payment type, and then wires the views. onEvent(RepaymentFeeDetail) shows the
 * amounts. Pressing pay with the agreement box checked sends an order request, and
 * onEvent(PaymentOrder) opens PayWebViewActivity with the returned order id, first showing any
 * message from the response.
 */
package com.zenroto.loan.activity.record;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.talrolor.common.lib.base.DialogHelper;

import com.zenroto.loan.R;
import com.zenroto.loan.activity.BaseActivity;
import com.zenroto.loan.activity.home.HelpActivity;
import com.zenroto.loan.activity.home.PayWebViewActivity;
import com.zenroto.loan.activity.home.RuleWebActivity;
import com.zenroto.loan.model.BankInfo;
import com.zenroto.loan.net.api.TodayInterestConfirmRequest;
import com.zenroto.loan.net.api.TodayInterestOrderPayRequest;
import com.zenroto.loan.response.PaymentOrder;
import com.zenroto.loan.response.RepaymentFeeDetail;

import org.apache.commons.lang.StringUtils;

/**
 * 当日利息确认页面
 */
public class TodayInterestConfirmActivity extends BaseActivity {
	
	private TextView descView, repaymentMoneyView, brokerView, payTotalView, noteView;
	
	private Button payButton, cancelButton;
	private CheckBox agreeCheckBox;       // 同意选择框
	
	/**
	 * Set only from the Intent in onCreate; onCreate, initViews and the click handlers all read it
	 * without a null check.
	 */
	private BankInfo selectedBank;    // 选择银行信息
	private String applicationInfoId;

	public TodayInterestConfirmActivity() {
		super(true, R.id.ll_root_atic_bg);
	}

	private void initViews() {
		Button backButton = (Button) findViewById(R.id.btn_atic_back);
		TextView helpView = (TextView) findViewById(R.id.tv_atic_help);
		descView = (TextView) findViewById(R.id.tv_atic_desc);
		// Depends on selectedBank already being assigned, which is why initViews runs after the
		// Intent is read in onCreate.
		descView.setText(selectedBank.getDescription());
		repaymentMoneyView = (TextView) findViewById(R.id.tv_atic_repayment_money);  // 本期还款金额
		brokerView = (TextView) findViewById(R.id.tv_atic_broker);
		payTotalView = (TextView) findViewById(R.id.tv_atic_pay_total);     // 应还合计
		noteView = (TextView) findViewById(R.id.tv_atic_note);     // 说明
		agreeCheckBox = (CheckBox) findViewById(R.id.cb_atic_checkbox);     // 同意选择框
		payButton = (Button) findViewById(R.id.btn_atic_pay);              // 一键还款
		cancelButton = (Button) findViewById(R.id.btn_atic_cancel);       // 取消还款
		Button ruleButton = (Button) findViewById(R.id.btn_atic_rule);
		// 点击跳转到 ((付款说明)) 页面
		ruleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TodayInterestConfirmActivity.this, RuleWebActivity.class);
				// The payment rules page address comes from the chosen payment method, not from
				// this screen.
				intent.putExtra("INTENT_RULE_WEBVIEW_URL", selectedBank.getRuleUrl());
				startActivity(intent);
			}
		});
		
		// 返回点击时间
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 帮助点击事件
		helpView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TodayInterestConfirmActivity.this, HelpActivity.class);
				startActivity(intent);
			}
		});
		
		// 取消还款
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 确认支付
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends nothing until the agreement box is checked; the toast is the only feedback
				// otherwise.
				if (agreeCheckBox.isChecked()) {   // 勾选同意框
					TodayInterestOrderPayRequest request = new TodayInterestOrderPayRequest();
					// Uses the same payment id as the fee request sent in onCreate, so the order
					// matches the fees shown.
					request.setPaymentType(selectedBank.getPaymentId());   // 支付方式ID 
					request.setAlterLoanId(applicationInfoId);   // 借款ID
					sendRequest(request);
				} else {
					DialogHelper.showToast("请选择同意支付信息");
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_today_interest_confirm);
		
		applicationInfoId = getIntent().getStringExtra("INTENT_APPLICATIONINFO_ID");
		// The cast relies on TodayInterestAmtActivity having stored a BankInfo under this key.
		selectedBank = (BankInfo) getIntent().getSerializableExtra("INTENT_REPAYMENT_BANK_INFO");
		TodayInterestConfirmRequest request = new TodayInterestConfirmRequest();
		request.setAlterLoanId(applicationInfoId);
		request.setPaymentType(selectedBank.getPaymentId());
		sendRequest(request);
		
		initViews();
		
	}
	
	/**
	 * 获取确认信息
	 */
	public void onEvent(RepaymentFeeDetail requestDetail) {
		
		// Each amount is shown with the "元" suffix appended to the raw value from the response.
		repaymentMoneyView.setText(requestDetail.getRepaymentAmount() + "元");   // 本期还款金额
		payTotalView.setText(requestDetail.getTotalPaymentAmount() + "元");        // 应还合计
		brokerView.setText(requestDetail.getFeeAmount() + "元");
		noteView.setText(requestDetail.getPaymentFeeDetailNote());
	
	}
	
	/**
	 * 获取订单
	 */
	public void onEvent(final PaymentOrder paymentOrder) {
		// With a message, navigation waits until the user taps OK; without one it starts at once.
		// Both paths pass the order id and false under the same two extras.
		if (StringUtils.isNotBlank(paymentOrder.getSuccessMessage())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage(paymentOrder.getSuccessMessage());
			builder.setCancelable(true);
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					String orderId = paymentOrder.getPaymentOrderId();
					Intent intent = new Intent(TodayInterestConfirmActivity.this, PayWebViewActivity.class);
					intent.putExtra("INTENT_REPAYMENT_ORDER_ID", orderId);
					intent.putExtra("INTENT_REPAYMENT_PAY_STYPE", false);
					startActivity(intent);
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} else {
			String orderId = paymentOrder.getPaymentOrderId();
			Intent intent = new Intent(this, PayWebViewActivity.class);
			intent.putExtra("INTENT_REPAYMENT_ORDER_ID", orderId);
			intent.putExtra("INTENT_REPAYMENT_PAY_STYPE", false);
			startActivity(intent);
		}
	}

}
