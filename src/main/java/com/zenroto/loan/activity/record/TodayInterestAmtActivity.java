/*
 * Shows the interest due today for an application and lets the user choose a payment method before
 * moving to confirmation. onCreate requests the interest info for the application id from the
 * Intent. onEvent(RepaymentDetail) fills the total, the note and the payment method list, and
 * tapping a row stores that BankInfo. The pay button forwards the id and the stored BankInfo to
 * TodayInterestConfirmActivity.
 */
package com.zenroto.loan.activity.record;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.talrolor.common.lib.base.DialogHelper;

import com.zenroto.loan.R;
import com.zenroto.loan.activity.BaseActivity;
import com.zenroto.loan.activity.home.HelpActivity;
import com.zenroto.loan.activity.home.RepaymentBankAdapter;
import com.zenroto.loan.model.BankInfo;
import com.zenroto.loan.net.api.TodayInterestInfoRequest;
import com.zenroto.loan.response.RepaymentDetail;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/***
 *
 * 当日利息页面
 */
public class TodayInterestAmtActivity extends BaseActivity {
	
	private TextView payTotalView, noteView;
	private ListView bankInfoListView;    // 银行信息显示
	
	private Button payButton, cancelButton;
	/**
	 * Starts as a new BankInfo rather than null, so the pay check can read getPaymentId before any
	 * row is tapped; a blank id means nothing has been picked.
	 */
	private BankInfo selectedBank = new BankInfo();
	private String applicationInfoId;
	
	public TodayInterestAmtActivity() {
		super(true, R.id.ll_root_atia_bg);
	}

	private void initViews() {
		TextView titleView = (TextView) findViewById(R.id.tv_atia_title);
		titleView.setText("清算利息确认");
		Button backButton = (Button) findViewById(R.id.btn_atia_back);
		TextView helpView = (TextView) findViewById(R.id.tv_atia_help);
		payTotalView = (TextView) findViewById(R.id.tv_atia_pay_total);
		noteView = (TextView) findViewById(R.id.tv_atia_note);
		bankInfoListView = (ListView) findViewById(R.id.lv_atia_bank_info);    // 银行信息展示
		payButton = (Button) findViewById(R.id.btn_atia_pay);              // 一键还款
		cancelButton = (Button) findViewById(R.id.btn_atia_cancel);       // 取消还款
		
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
				Intent intent = new Intent(TodayInterestAmtActivity.this, HelpActivity.class);
				startActivity(intent);
			}
		});
		
		// 支付点击事件
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blocks navigation until a row with a non-blank payment id has been chosen.
				if (StringUtils.isBlank(selectedBank.getPaymentId())) {
					DialogHelper.showToast("请选择支付方式");
				} else {
					Intent intent = new Intent(TodayInterestAmtActivity.this, TodayInterestConfirmActivity.class);
					intent.putExtra("INTENT_APPLICATIONINFO_ID", applicationInfoId);
					// The confirmation screen reads this back with getSerializableExtra and casts
					// it to BankInfo.
					intent.putExtra("INTENT_REPAYMENT_BANK_INFO", selectedBank);
					startActivity(intent);
				}
			}
		});
		
		// 取消还款
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_today_interest_amt);
		applicationInfoId = getIntent().getStringExtra("INTENT_APPLICATIONINFO_ID");
		// The request is sent before initViews runs; the response handler writes into views that
		// initViews assigns.
		TodayInterestInfoRequest request = new TodayInterestInfoRequest();
		request.setAlterLoanId(applicationInfoId);
		sendRequest(request);
		initViews();
	}
	
	/**
	 * 当日利息
	 */
	public void onEvent (RepaymentDetail requestDetail) {
		// The message dialog appears only for a successful response with text, while the fields
		// below are filled in every case.
		if (requestDetail.isSuccess() && StringUtils.isNotBlank(requestDetail.getSuccessMessage())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage(requestDetail.getSuccessMessage());
			builder.setCancelable(true);
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
		noteView.setText(requestDetail.getRepaymentFeeNote());
		payTotalView.setText(requestDetail.getTodayInterest() + "元");
		// Kept final so the click listener indexes the same list that backs the adapter, with
		// position mapping directly to an element.
		final List<BankInfo> paymentList = requestDetail.getPaymentBaseInfo();
		RepaymentBankAdapter bankAdapter = new RepaymentBankAdapter(this, paymentList);
		bankInfoListView.setAdapter(bankAdapter);
		// 获取银行
		bankInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap only records the choice; no request is sent until the pay button is
				// pressed.
				selectedBank = paymentList.get(position);
			}
		});
	}

}
