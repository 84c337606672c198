/*
 * Lets the user pick a repayment term for an added-loan application, run a trial calculation of
 * the per-period payment, and then confirm or abandon the plan. onCreate reads the application id,
 * suggested term and suggested amount from the Intent, wires the views and sends a
 * RepaymentTermRangeRequest. onResume sends an ApplicationDetailRequest each time the screen is
 * shown. The onEvent overloads fill shared fields such as applicationVersion, and the later
 * confirm and abandon requests send those fields. Confirmation is only offered once the term in
 * periodsView equals the term in confirmPeriodsView, which holds the last calculated or loaded
 * term.
 */
package com.zenroto.loan.activity.record;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talrolor.common.lib.base.DialogHelper;
import cn.a.a.a.util.ScreenAdapter;
import cn.qqtheme.framework.picker.OptionPicker;

import com.zenroto.loan.R;
import com.zenroto.loan.activity.BaseActivity;
import com.zenroto.loan.activity.HomeActivity;
import com.zenroto.loan.activity.home.HelpActivity;
import com.zenroto.loan.custmizeviews.CustomDialog;
import com.zenroto.loan.net.api.ApplicationDetailRequest;
import com.zenroto.loan.net.api.ConfirmTrailPeriodsRequest;
import com.zenroto.loan.net.api.RefuseAmtRequest;
import com.zenroto.loan.net.api.RepaymentTermRangeRequest;
import com.zenroto.loan.net.api.RepaymentTrailRequest;
import com.zenroto.loan.response.CancelResponse;
import com.zenroto.loan.response.LoanDetail;
import com.zenroto.loan.response.PeriodListEvent;
import com.zenroto.loan.response.RepaymentTerm;
import com.zenroto.loan.response.TodayInterestFlag;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/***
 *
 * 还款试算
 */
public class RepaymentTrailActivity extends BaseActivity {
	
	/**
	 * periodsView shows the term the user chose, while confirmPeriodsView shows the term from the
	 * last trial result or the loaded detail; the confirm button compares the two texts.
	 */
	private TextView borrowBalanceView, addBorrowMoneyView, periodsView, 
					confirmPeriodsView,everyRepaymentMoneyView, tipTermView, interestView;
	private RelativeLayout periodsBg, interestBg;
	
	private Button reckonButton, confirmResultButton, stopResultButton;
	private LinearLayout reckonResultLayout;
	
	/**
	 * Read from the Intent in onCreate and sent as alterLoanId by the detail, trial, confirm and
	 * abandon requests; it is also forwarded to TodayInterestAmtActivity.
	 */
	private String applicationInfoId;
	/**
	 * applicationVersion holds LoanDetail.getVer() and is sent as ver with both the confirm and the refuse
	 * request.
	 */
	private String interestAmount, applicationVersion, borrowBalance,addBorrowMoney, suggestedTerm, suggestedRepaymentAmt;
	
	// 期数
	private List<String> periodOptions = new ArrayList<String>();
	/**
	 * Holds the bare number without the "期" suffix. For example, picking "12" shows "12期" in
	 * periodsView and stores "12" here, and the trial request sends this value as its term.
	 */
	private String selectedPeriod = "";      // 当前选中还款期数
	
	public RepaymentTrailActivity() {
		super(true, R.id.ll_root_repayment_trial_bg);
	}

	/**
	 * Must run after setContentView because every view is looked up by id here.
	 */
	private void initViews() {
		Button backButton = (Button) findViewById(R.id.btn_repayment_trial_back);
		TextView helpView = (TextView) findViewById(R.id.tv_repayment_trial_help);
		borrowBalanceView = (TextView) findViewById(R.id.tv_repayment_trial_borrow_balance);   // 借款余额
		addBorrowMoneyView = (TextView) findViewById(R.id.tv_repayment_trial_add_borrow_money);  // 可增贷金额
		periodsView = (TextView) findViewById(R.id.tv_repayment_trial_periods);
		reckonButton = (Button) findViewById(R.id.btn_repayment_trial_reckon);
		reckonResultLayout = (LinearLayout) findViewById(R.id.ll_repayment_trial_reckon_result);  // 计算结果布局
		confirmPeriodsView = (TextView) findViewById(R.id.tv_repayment_trial_confirm_periods);   // 确认期数
		periodsBg = (RelativeLayout) findViewById(R.id.rl_repayment_trial_periods_bg);   // 期数背景
		everyRepaymentMoneyView = (TextView) findViewById(R.id.tv_repayment_trial_every_repayment_money);  // 每期还款金额
		tipTermView = (TextView) findViewById(R.id.tv_repayment_trial_tip_term);  // 推荐期数
		interestBg = (RelativeLayout) findViewById(R.id.rl_repayment_trial_interest_bg);  // 优惠利息布局
		interestView = (TextView) findViewById(R.id.tv_repayment_trial_interest);  // 优惠利息
		confirmResultButton = (Button) findViewById(R.id.btn_repayment_trial_confirm_result);  // 确认结果按钮
		stopResultButton = (Button) findViewById(R.id.btn_repayment_trial_stop_result); 
		// 返回
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 帮助
		helpView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RepaymentTrailActivity.this, HelpActivity.class);
				startActivity(intent);
			}
		});
		
		// 计算
		reckonButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks the displayed text rather than selectedPeriod; every place that fills
				// periodsView also sets selectedPeriod, so the two agree.
				if (StringUtils.isNotBlank(periodsView.getText().toString())) {
					RepaymentTrailRequest request = new RepaymentTrailRequest();
					request.setAlterLoanId(applicationInfoId);
					request.setTerm(selectedPeriod);
					sendRequestWithProgress(request);
				} else {
					DialogHelper.showToast("请选择还款期数");
				}
			}
		});
		
		// 确认结果
		confirmResultButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three checks run in order: a term is chosen, the per-period amount has text, and
				// the chosen term equals the calculated term. For example, picking 24 after
				// calculating 12 compares "24期" with "12期", so the user must calculate again.
				if (StringUtils.isNotBlank(periodsView.getText().toString())) {
					if (StringUtils.isNotBlank(everyRepaymentMoneyView.getText().toString())) {
						if (periodsView.getText().toString().equals(confirmPeriodsView.getText().toString())) {
							showConfirmDialog();
						} else {
							DialogHelper.showToast("请按计算健并确认每期还款金额");
						}
					} else {
						DialogHelper.showToast("请按计算健并确认每期还款金额");
					}
				} else {
					DialogHelper.showToast("请选择还款期数");
				}
			}
		});
		
		// 放弃增贷
		stopResultButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAbandonDialog();
			}
		});
	}
	
	// 显示确认框
	private void showConfirmDialog() {
		// Builds a new dialog from a custom layout on every call, so the values shown are those
		// present at the moment of the click.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		View source = View.inflate(this, R.layout.dialog_application_confirm, null);
		LinearLayout rootBg = (LinearLayout) source.findViewById(R.id.ll_root_dac_bg);
		ScreenAdapter.adaptViewGroup(rootBg);
		alertDialog.setView(source);
		TextView title = (TextView) source.findViewById(R.id.tv_dac_title_total);
		TextView borrowMoneyView = (TextView) source.findViewById(R.id.tv_dac_borrow_money);        // 可增贷金额
		TextView borrowMoneyTitle = (TextView) source.findViewById(R.id.tv_dac_borrow_money_title); // 可增贷金额标题
		TextView loaneMoneyView = (TextView) source.findViewById(R.id.tv_dac_loan_money);        // 借款余额
		TextView loanMoneyTitle = (TextView) source.findViewById(R.id.tv_dac_loan_money_title); // 借款余额标题
		TextView dayMoneyView = (TextView) source.findViewById(R.id.tv_dac_day_money);  // 还款期数
		TextView dayMoneyTitle = (TextView) source.findViewById(R.id.tv_dac_day_money_title);  // 还款期数标题
		TextView factMoneyView = (TextView) source.findViewById(R.id.tv_dac_fact_money);    // 每期还款额
		TextView factMoneyTitle = (TextView) source.findViewById(R.id.tv_dac_fact_money_title);   // 每期还款额标题
		// Hides the contract amount and contract fee rows of the shared layout, which this plan
		// confirmation does not fill.
		source.findViewById(R.id.rl_dac_contract_amt_bg).setVisibility(View.GONE);
		source.findViewById(R.id.rl_dac_contract_fee_bg).setVisibility(View.GONE);
		Button okButton = (Button) source.findViewById(R.id.btn_dac_ok);     // 确认按钮
		Button cancelButton = (Button) source.findViewById(R.id.btn_dac_cancel);   // 返回
		RelativeLayout interestLayout = (RelativeLayout) source.findViewById(R.id.rl_dac_interest_bg);   // 活动优惠
		TextView interestView = (TextView) source.findViewById(R.id.tv_dac_interests);    // 活动优惠
		// Shows the discount row under the same rule that onEvent(LoanDetail) uses on the main
		// screen.
		if (StringUtils.isNotBlank(interestAmount)) {
			interestLayout.setVisibility(View.VISIBLE);
			interestView.setText(interestAmount);
		} else {
			interestLayout.setVisibility(View.GONE);
		}
		
		if (StringUtils.isNotBlank(borrowBalance)) {
			loaneMoneyView.setText(borrowBalance + "元");
		} else {
			loaneMoneyView.setText("-元");
		}
		if (StringUtils.isNotBlank(addBorrowMoney)) {
			borrowMoneyView.setText(addBorrowMoney + "元");
		} else {
			borrowMoneyView.setText("-元");
		}
		final String periodText = periodsView.getText().toString();
		dayMoneyView.setText(periodText);
		factMoneyView.setText(everyRepaymentMoneyView.getText().toString());
		// Strips the suffix so the request gets the number alone; for example, "12期" becomes "12".
		final String periodNumber = periodText.replaceAll("期", "");
		
		// 赋值
		title.setText("确认提交以下的还款计划");
		borrowMoneyTitle.setText("贷款余额");
		loanMoneyTitle.setText("可增贷金额");
		dayMoneyTitle.setText("还款期数");
		factMoneyTitle.setText("每期还款额");
		
		// 确认
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before sending; the request carries the version cached
				// from the last LoanDetail, which is null if none has arrived yet.
				alertDialog.dismiss();
				ConfirmTrailPeriodsRequest request = new ConfirmTrailPeriodsRequest();
				request.setAlterLoanId(applicationInfoId);
				request.setTerm(periodNumber);
				request.setVer(applicationVersion);
				sendRequest(request);
			}
		});
		
		// 返回
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}

	/**
	 * 显示放弃增贷申请对话框
	 */
	private void showAbandonDialog() {
		// The positive button sends a RefuseAmtRequest with the application id and cached version;
		// the negative button only closes the dialog.
		CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
		builder.setTitle("确认");
		builder.setMessage("是否放弃增贷申请");
		builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				RefuseAmtRequest request = new RefuseAmtRequest();
				request.setAlterLoanId(applicationInfoId);
				request.setVer(applicationVersion);
				sendRequest(request);
			}
		});
		builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * 显示选择期数
	 */
	private void showPeriodPicker() {
		// The options are read at click time, so the picker reflects the list most recently stored
		// by onEvent(PeriodListEvent). It always opens on the first option, not on the current
		// term.
		OptionPicker picker = new OptionPicker(this, periodOptions);
		picker.setOffset(2);
		picker.setSelectedIndex(0);
		picker.setTextSize(18);
		picker.setCycleDisable(true);
		picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
			
			@Override
			public void onOptionPicked(int index, String item) {
				// A manual choice clears the " (推荐)" tag that marks the suggested term;
				// confirmPeriodsView is left as it was, so confirming now requires a new
				// calculation unless the same term was picked.
				periodsView.setText(item + "期");
				selectedPeriod = item + "";
				tipTermView.setText("");
			}
		});
		picker.show();

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repayment_trial);
		// The suggested term and amount are used only when the loaded detail has none of its own.
		applicationInfoId = getIntent().getStringExtra("INTENT_APPLICATIONINFO_ID");
		suggestedTerm = getIntent().getStringExtra("INTENT_APPLICATIONINFO_SUGGEST_REPAYMENT_TERM");
		suggestedRepaymentAmt = getIntent().getStringExtra("INTENT_APPLICATIONINFO_SUGGEST_PER_REPAYMENT_AMT");
		initViews();
		// The term range is requested once per creation, while the detail is refreshed on every
		// resume.
		sendRequest(new RepaymentTermRangeRequest());
	}
	
	/**
	 * 申请信息
	 * @param loanDetail
	 */
	public void onEvent(LoanDetail loanDetail) {
		// Caches the version, discount, balance and added amount for showConfirmDialog, then fills
		// the matching views, with a placeholder when a value is blank.
		applicationVersion = loanDetail.getVer();
		interestAmount = loanDetail.getLoanDiscountShow();
		if (StringUtils.isNotBlank(interestAmount)) {
			interestBg.setVisibility(View.VISIBLE);
			interestView.setText(interestAmount);
		} else {
			interestBg.setVisibility(View.GONE);
		}
		borrowBalance = loanDetail.getAddAmt();
		if (StringUtils.isNotBlank(borrowBalance)) {
			borrowBalanceView.setText(borrowBalance + "元");
		} else {
			borrowBalanceView.setText("－元");
		}
		addBorrowMoney = loanDetail.getLoanBalance();
		if (StringUtils.isNotBlank(addBorrowMoney)) {
			addBorrowMoneyView.setText(addBorrowMoney + "元");
		} else {
			addBorrowMoneyView.setText("－元");
		}
		// Cleared first so the tag reappears only in the suggested-term branch below.
		tipTermView.setText("");
		// 有原先的期数时显示原先的期数，否则显示建议期数
		if (StringUtils.isNotBlank(loanDetail.getRepaymentTerm())) {
			periodsView.setText(loanDetail.getRepaymentTerm() + "期");
			selectedPeriod = loanDetail.getRepaymentTerm();
			confirmPeriodsView.setText(loanDetail.getRepaymentTerm() + "期");
		} else {
			confirmPeriodsView.setText("－期");   // 确定期数
			if (StringUtils.isNotBlank(suggestedTerm)) {
				periodsView.setText(suggestedTerm + "期");
				tipTermView.setText(" (推荐)");
				selectedPeriod = suggestedTerm;
				confirmPeriodsView.setText(suggestedTerm + "期");
			}
		}
		// Priority order: the amount from the detail, then the suggested amount from the Intent,
		// then a placeholder.
		if (StringUtils.isNotBlank(loanDetail.getPerRepaymentAmt())) {
			everyRepaymentMoneyView.setText(loanDetail.getPerRepaymentAmt() + "元");
		} else if (StringUtils.isNotBlank(suggestedRepaymentAmt)) {
			everyRepaymentMoneyView.setText(suggestedRepaymentAmt + "元");
		} else {
			everyRepaymentMoneyView.setText("－元");
		}
	}
	
	/**
	 * 当日利息
	 * @param todayInterestFlag
	 */
	public void onEvent(TodayInterestFlag todayInterestFlag) {
		// If the interest is free today, the screen goes home and finishes. Otherwise it opens the
		// interest payment screen with the application id and stays in the back stack.
		if (todayInterestFlag.isTodayInterestFree()) {
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, TodayInterestAmtActivity.class);
			intent.putExtra("INTENT_APPLICATIONINFO_ID", applicationInfoId);
			startActivity(intent);
		}
	}
	
	/**
	 * 取消增贷申请
	 * @param cancelResponse
	 */
	public void onEvent(final CancelResponse cancelResponse) {
		// A failed response is ignored here. On success, a non-blank message is shown first and
		// the screen leaves only after the user taps OK; without a message it finishes and goes
		// home at once.
		if (cancelResponse.isSuccess()) {
			// 存在弹出框消息提示
			if (StringUtils.isNotBlank(cancelResponse.getSuccessMessage())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage(cancelResponse.getSuccessMessage());
				builder.setCancelable(true);
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
						Intent intent = new Intent(RepaymentTrailActivity.this, HomeActivity.class);
						startActivity(intent);
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			} else {
				finish();
				Intent intent = new Intent(this, HomeActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * 推荐还款期数范围
	 * @param periodListEvent
	 */
	public void onEvent(PeriodListEvent periodListEvent) {
		// The click listener is attached only after the list arrives, so tapping the term row
		// earlier does nothing; an empty list also never opens the picker.
		periodOptions = periodListEvent.getPeriods();
		
		// 点选择期数
		periodsBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (periodOptions.size() > 0) {
					showPeriodPicker();
				}
			}
		});
	}
	
	/**
	 * 还款试算试算
	 * @param repaymentTerm
	 */
	public void onEvent(RepaymentTerm repaymentTerm) {
		// The message dialog appears only for a successful response with text, but the result
		// below is applied in every case.
		if (repaymentTerm.isSuccess() && StringUtils.isNotBlank(repaymentTerm.getSuccessMessage())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage(repaymentTerm.getSuccessMessage());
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
		reckonResultLayout.setVisibility(View.VISIBLE);
		// Putting the calculated term here lets the confirm check pass while periodsView still
		// shows the same term.
		confirmPeriodsView.setText(repaymentTerm.getTerm() + "期");  //　算出来的期
		everyRepaymentMoneyView.setText(repaymentTerm.getPerPaymentAmount() + "元");
		tipTermView.setText("");
	}
	
	/**
	 * 监听后退，完全不考虑菜单键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled, not repeats. It closes any progress dialog,
		// finishes, and returns true so the default handling is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			DialogHelper.dismissProgressDialog(); // 关闭进度条dialog
			finish(); 
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and again on each return to this screen, for example back from
		// TodayInterestAmtActivity, so the detail and cached version are refreshed.
		ApplicationDetailRequest request = new ApplicationDetailRequest();
		request.setAlterLoanId(applicationInfoId);
		sendRequest(request);
	}

}
