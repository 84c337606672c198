/*
 * Shows the details of one application for an increased loan and offers the actions that the
 * server's control status allows. onCreate reads the access token and the application id, takes a
 * push-notification payload into account, sends a config request and binds the views. Each
 * onResume then requests the application detail, and onEvent(LoanDetail) fills the screen, sets up
 * the buttons for the status and prepares the three PDF documents (contract, repayment plan, rule)
 * for download or opening. Downloads run on worker threads and report to messageHandler, which
 * turns each link into an "open" action on the main thread. Results from PdfContractActivity set
 * the returned flags, and those flags stop the viewer from opening again by itself.
 */
package com.zenroto.loan.activity.record;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talrolor.common.lib.base.DialogHelper;
import cn.a.a.a.util.Logger;
import cn.a.a.a.util.ScreenAdapter;
import cn.jpush.android.api.JPushInterface;

import com.zenroto.loan.R;
import com.zenroto.loan.activity.BaseActivity;
import com.zenroto.loan.activity.HomeActivity;
import com.zenroto.loan.activity.home.HelpActivity;
import com.zenroto.loan.custmizeviews.CustomDialog;
import com.zenroto.loan.storage.SessionManager;
import com.zenroto.loan.network.HttpDownloader;
import com.zenroto.loan.model.AddressItem;
import com.zenroto.loan.net.api.ConfigRequest;
import com.zenroto.loan.net.api.ApplicationDetailRequest;
import com.zenroto.loan.net.api.RefuseAmtRequest;
import com.zenroto.loan.response.CancelResponse;
import com.zenroto.loan.response.HotlinesResponse;
import com.zenroto.loan.response.LoanDetail;
import com.zenroto.loan.util.PasswordFileChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationInfoActivity extends BaseActivity {
    public ApplicationInfoActivity() {
        // Hands BaseActivity a true flag and the root layout id of this screen.
        super(true, R.id.ll_root_application_info_bg);
    }

    /**
     * These views are filled by onEvent(LoanDetail). showApplyConfirmDialog reads back their
     * displayed text, units included, and copies it into its own dialog.
     */
    private TextView loanMoneyText, loanBalanceText, interestText, dayMoneyText, repaymentPeriodsText,
            everyRepaymentMoneyText, borrowContractText, repaymentPlanText, loanDayText, confirmingText,
            applicationContractMessageText, contractAmtText, contractFeeText, contractMessageText, contractRuleText;
    private RelativeLayout interestLayout;
    private LinearLayout buttonLayout, resultLayout;
    private Button confirmButton, stopButton, phoneButton;
    /**
     * applicationVersion starts as "" so that a give-up or confirm sent before any detail arrives
     * carries an empty version, not null. borrowBalance and loanBalance hold the raw server
     * strings without the unit suffix.
     */
    private String userToken, applicationId, applicationVersion = "", suggestRepaymentTerm, suggestPerRepaymentAmt, borrowBalance, loanBalance;
    /**
     * A flag of "0" means the document does not exist. Any other value becomes part of the local
     * file name and is appended to the download path.
     */
    private String contractFlag, repaymentPlanFlag, contractRuleFlag;
    /**
     * Every PDF launch uses the same requestCode 0, so onActivityResult can tell the three
     * documents apart only by result codes 5, 6 and 7.
     */
    private int requestCode = 0, contractResultCode = 5, planResultCode = 6, ruleResultCode = 7;
    /**
     * Set once the viewer comes back with the matching result code. After that, a finished
     * download only re-arms the link and does not open the viewer again by itself.
     */
    private boolean contractReturned = false, planReturned = false, ruleReturned = false;
    /**
     * The worker thread sets these after a successful download. Together with a false returned
     * flag, they make the handler open the viewer automatically.
     */
    private boolean contractDownloaded = false, planDownloaded = false, ruleDownloaded = false;
    /**
     * Empty until a HotlinesResponse arrives. While it is empty, the phone button's click does
     * nothing.
     */
    private List<AddressItem> contacts = new ArrayList<>();
    /**
     * Built during construction on the main thread, so it is bound to that looper, and worker
     * threads hand results back through it. what 1, 2 and 4 mean the contract, plan or rule file
     * is ready, and 3 means any download failed.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1:
                    DialogHelper.dismissProgressDialog();
                    // The viewer opens automatically only after a download finished in this
                    // activity and the user has not yet come back from viewing. When the file was
                    // already on disk, contractDownloaded stays false, so only the link is armed.
                    if (!contractReturned && contractDownloaded) {
                        DialogHelper.showToast("文件下载成功");
                        Intent i = new Intent(ApplicationInfoActivity.this, PdfContractActivity.class);
                        // With contractFlag "7" the viewer gets the name "贷款合同7.pdf", the same
                        // name the download wrote to. Flag "1" marks the contract for the viewer.
                        i.putExtra("INTENT_CONTRACT_FILENAME", "贷款合同" + contractFlag + ".pdf");
                        i.putExtra("INTENT_CONTRACT_FLAG", "1");
                        startActivityForResult(i, requestCode);
                    }
                    // Replaces the download listener, so later taps open the local file instead of
                    // fetching it again.
                    borrowContractText.setText("打开");
                    borrowContractText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(ApplicationInfoActivity.this, PdfContractActivity.class);
                            i.putExtra("INTENT_CONTRACT_FILENAME", "贷款合同" + contractFlag + ".pdf");
                            i.putExtra("INTENT_CONTRACT_FLAG", "1");
                            startActivityForResult(i, requestCode);
                        }
                    });
                    break;
                case 2:
                    DialogHelper.dismissProgressDialog();
                    // Same rule as the contract case, using the plan's flags and viewer flag "2".
                    if (!planReturned && planDownloaded) {
                        DialogHelper.showToast("文件下载成功");
                        Intent i = new Intent(ApplicationInfoActivity.this, PdfContractActivity.class);
                        i.putExtra("INTENT_CONTRACT_FILENAME", "还款计划" + repaymentPlanFlag + ".pdf");
                        i.putExtra("INTENT_CONTRACT_FLAG", "2");
                        startActivityForResult(i, requestCode);
                    }

                    repaymentPlanText.setText("打开");
                    repaymentPlanText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(ApplicationInfoActivity.this, PdfContractActivity.class);
                            i.putExtra("INTENT_CONTRACT_FILENAME", "还款计划" + repaymentPlanFlag + ".pdf");
                            i.putExtra("INTENT_CONTRACT_FLAG", "2");
                            startActivityForResult(i, requestCode);
                        }
                    });
                    break;
                // The failure message is shared by all three documents. The link text and its
                // download listener stay unchanged, so another tap retries the download.
                case 3:
                    DialogHelper.dismissProgressDialog();
                    DialogHelper.showToast("文件下载失败");
                    break;
                case 4:
                    DialogHelper.dismissProgressDialog();
                    // Same rule as the contract case, using the rule's flags and viewer flag "3".
                    if (!ruleReturned && ruleDownloaded) {
                        DialogHelper.showToast("文件下载成功");
                        Intent i = new Intent(ApplicationInfoActivity.this, PdfContractActivity.class);
                        i.putExtra("INTENT_CONTRACT_FILENAME", "合同规约" + contractRuleFlag + ".pdf");
                        i.putExtra("INTENT_CONTRACT_FLAG", "3");
                        startActivityForResult(i, requestCode);
                    }
                    contractRuleText.setText("打开");
                    contractRuleText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(ApplicationInfoActivity.this, PdfContractActivity.class);
                            i.putExtra("INTENT_CONTRACT_FILENAME", "合同规约" + contractRuleFlag + ".pdf");
                            i.putExtra("INTENT_CONTRACT_FLAG", "3");
                            startActivityForResult(i, requestCode);
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Asks the user to confirm the number. On OK it checks the CALL_PHONE permission again and
     * places the call directly with ACTION_CALL. Without the permission, the OK button only closes
     * the dialog.
     */
    private void showCallDialog(final String totalNumber) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle("拨号")
                .setMessage("是否拨打：" + totalNumber)
                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() { //设置确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // 判断是否有拨打电话权限
                        int permission = ActivityCompat.checkSelfPermission(ApplicationInfoActivity.this, "android.permission.CALL_PHONE");

                        if (permission == (PackageManager.PERMISSION_GRANTED)) {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + totalNumber));
                            startActivity(intent);
                        }
                    }
                })
                .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() { //设置取消按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        //参数都设置完成了，创建并显示出来
        builder.create().show();
    }

    /**
     * When the activity was started from a notification, the intent data string is parsed as JSON.
     * Its n_extras field is itself a JSON string that carries contentId and type. contentId
     * replaces the id taken from the intent extra.
     */
    private void handlePushIntent() {
        // 判断由推送消息启动
        if (getIntent().getData() != null) {
            String content = getIntent().getData().toString();
            Logger.log("msg content is " + content);

            if (!TextUtils.isEmpty(content)) {
                try {
                    JSONObject json = new JSONObject(content);
                    String msg_id = json.optString("msg_id");
                    // optInt returns 0 when rom_type is absent, and the value is narrowed to a
                    // byte for the JPush report.
                    byte rom_type = (byte) json.optInt("rom_type");
                    String n_extras = json.optString("n_extras");
                    Logger.log("extras:" + n_extras);
                    // A missing or empty n_extras, or a missing contentId or type, throws
                    // JSONException. The exception is only printed, so applicationId keeps the
                    // extra's value and the open is not reported.
                    JSONObject jsonn = new JSONObject(n_extras);
                    applicationId = jsonn.getString("contentId");
                    if (!jsonn.getString("type").equals("1")) {
                        // For types other than "1", HomeActivity is started instead of this one.
                        startActivity(new Intent(this, HomeActivity.class));
                        // finish() does not leave this method, so the notification open is still
                        // reported below, and onCreate goes on to send its requests.
                        finish();
                    }
                    JPushInterface.reportNotificationOpened(this, msg_id, rom_type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Must run before onEvent(LoanDetail) touches any view. The detail request is sent only from
     * onResume, which follows onCreate.
     */
    private void bindViews() {
        loanMoneyText = (TextView) findViewById(R.id.tv_application_info_loan_money);
        loanBalanceText = (TextView) findViewById(R.id.tv_application_info_loan_balance);
        interestText = (TextView) findViewById(R.id.tv_application_info_interest);
        interestLayout = (RelativeLayout) findViewById(R.id.rl_application_info_interest_bg);
        dayMoneyText = (TextView) findViewById(R.id.tv_application_info_day_money);
        repaymentPeriodsText = (TextView) findViewById(R.id.tv_application_info_repayment_periods);
        everyRepaymentMoneyText = (TextView) findViewById(R.id.tv_application_info_every_repayment_money);
        borrowContractText = (TextView) findViewById(R.id.tv_application_info_borrow_contract);
        repaymentPlanText = (TextView) findViewById(R.id.tv_application_info_repayment_plan);
        loanDayText = (TextView) findViewById(R.id.tv_application_info_loan_day);
        applicationContractMessageText = (TextView) findViewById(R.id.tv_application_contract_message);
        // Kept local because only their click listeners are needed.
        Button backButton = (Button) findViewById(R.id.btn_application_info_back);
        TextView helpText = (TextView) findViewById(R.id.tv_application_info_help);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ApplicationInfoActivity.this, HelpActivity.class);
                startActivity(i);
            }
        });

        confirmingText = (TextView) findViewById(R.id.tv_application_info_confirming);
        buttonLayout = (LinearLayout) findViewById(R.id.ll_application_info_btn);
        confirmButton = (Button) findViewById(R.id.btn_application_info_confirm);
        stopButton = (Button) findViewById(R.id.btn_application_info_stop);
        phoneButton = (Button) findViewById(R.id.btn_application_phone);
        resultLayout = (LinearLayout) findViewById(R.id.ll_application_info_result_bg);
        contractAmtText = (TextView) findViewById(R.id.tv_application_info_contract_amt);
        contractFeeText = (TextView) findViewById(R.id.tv_application_info_contract_fee);
        contractMessageText = (TextView) findViewById(R.id.tv_application_info_contract_message);
        contractRuleText = (TextView) findViewById(R.id.tv_application_info_contract_rule);
    }

    /**
     * Copies the amounts shown on screen, units included, into a confirmation dialog. OK dismisses
     * it and opens RepaymentTrailActivity with the raw values from the last detail response.
     */
    private void showApplyConfirmDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(ApplicationInfoActivity.this).create();
        View contentView = View.inflate(ApplicationInfoActivity.this, R.layout.dialog_application_confirm, null);
        LinearLayout rootBg = (LinearLayout) contentView.findViewById(R.id.ll_root_dac_bg);
        ScreenAdapter.adaptViewGroup(rootBg);
        // 填充自定义View（contentView）
        dialog.setView(contentView);

        final TextView dialogBorrowMoney;
        final TextView dialogLoanMoney;
        final TextView dialogDayMoney;
        final RelativeLayout dialogFactLayout;
        final TextView dialogContractAmt;
        final TextView dialogContractFee;
        Button ok;
        Button cancel;

        final RelativeLayout dialogInterestLayout;
        final TextView dialogInterestMoneyText;
        dialogBorrowMoney = (TextView) contentView.findViewById(R.id.tv_dac_borrow_money);
        dialogLoanMoney = (TextView) contentView.findViewById(R.id.tv_dac_loan_money);
        dialogDayMoney = (TextView) contentView.findViewById(R.id.tv_dac_day_money);
        dialogFactLayout = (RelativeLayout) contentView.findViewById(R.id.rl_application_fact_money_bg);
        dialogContractAmt = (TextView) contentView.findViewById(R.id.tv_dac_contract_amt);
        dialogContractFee = (TextView) contentView.findViewById(R.id.tv_dac_contract_fee);
        ok = (Button) contentView.findViewById(R.id.btn_dac_ok);
        cancel = (Button) contentView.findViewById(R.id.btn_dac_cancel);
        dialogInterestLayout = (RelativeLayout) contentView.findViewById(R.id.rl_dac_interest_bg);
        dialogInterestMoneyText = (TextView) contentView.findViewById(R.id.tv_dac_interests);
        dialogBorrowMoney.setText(loanMoneyText.getText().toString());
        dialogLoanMoney.setText(loanBalanceText.getText().toString());
        dialogDayMoney.setText(dayMoneyText.getText().toString());
        // The fact-money row is always hidden in this flow.
        dialogFactLayout.setVisibility(View.GONE);

        dialogContractAmt.setText(contractAmtText.getText().toString());
        dialogContractFee.setText(contractFeeText.getText().toString());

        String dialogInterest = interestText.getText().toString();
        // The interest row appears only when the screen's interest text is not blank. Otherwise
        // that row is removed from the dialog layout.
        if (StringUtils.isNotBlank(dialogInterest)) {
            dialogInterestMoneyText.setText(dialogInterest);
        } else {
            dialogInterestLayout.setVisibility(View.GONE);
        }

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(ApplicationInfoActivity.this, RepaymentTrailActivity.class);
                // Sends the unformatted amounts (for example "5000", not "5000元") together with
                // the version the screen was last refreshed with.
                intent.putExtra("INTENT_APPLICATIONINFO_ID", applicationId);
                intent.putExtra("INTENT_APPLICATIONINFO_VER", applicationVersion);
                intent.putExtra("INTENT_APPLICATIONINFO_BORROWBALANCE", borrowBalance);
                intent.putExtra("INTENT_APPLICATIONINFO_LOANBALANCE", loanBalance);
                intent.putExtra("INTENT_APPLICATIONINFO_SUGGEST_REPAYMENT_TERM", suggestRepaymentTerm);
                intent.putExtra("INTENT_APPLICATIONINFO_SUGGEST_PER_REPAYMENT_AMT", suggestPerRepaymentAmt);
                startActivity(intent);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Asks the user to confirm giving up the increase. On confirm it sends a RefuseAmtRequest
     * built from the current id and version, after dismissing the dialog.
     */
    private void showGiveUpDialog() {
        CustomDialog.CustomDialogBuilder dialog = new CustomDialog.CustomDialogBuilder(this);
        dialog.setTitle("确认");
        dialog.setMessage("是否放弃增贷申请");
        dialog.setPositiveButton(R.string.common_confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        RefuseAmtRequest giveUpRequest = new RefuseAmtRequest();
                        giveUpRequest.setAlterLoanId(applicationId);
                        giveUpRequest.setVer(applicationVersion);
                        sendRequest(giveUpRequest);
                    }
                });
        dialog.setNegativeButton(R.string.common_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only launches made with this activity's request code count. A result code other than 5,
        // 6 or 7 leaves all flags unchanged. For example, the viewer returning 6 sets
        // planReturned, and the next refresh then only re-arms the plan link.
        if (requestCode == this.requestCode) {
            if (resultCode == contractResultCode) {
                contractReturned = true;
            } else if (resultCode == planResultCode) {
                planReturned = true;
            } else if (resultCode == ruleResultCode) {
                ruleReturned = true;
            }
        }
        // super is called for every result, whether it matched here or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_application_info);

        // 禁止截屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // The token is sent with each document download.
        userToken = SessionManager.getInstance(this).getAccessToken();
        applicationId = getIntent().getStringExtra("INTENT_APPLICATIONINFO_ID");
        // Runs after the extra is read, so a push payload's contentId wins over it.
        handlePushIntent();
        sendRequest(new ConfigRequest());
        bindViews();
    }

    /**
     * Replaces the whole list. The phone button reads it at click time, so a list that arrives
     * after the detail is still used.
     */
    public void onEvent(HotlinesResponse response) {
        contacts = response.getHotlines();
    }

    /**
     * Runs on every refresh, because each onResume sends a new detail request. It stores the
     * document flags and the version, fills every field with "－" as a placeholder when the value
     * is blank, sets up the buttons for appCtrlStatus and then prepares the three document links.
     */
    public void onEvent(LoanDetail response) {
        // The hint dialog appears only when the response reports success and carries a non-blank
        // message. The rest of the screen is filled either way.
        if (response.isSuccess() && StringUtils.isNotBlank(response.getSuccessMessage())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder
                    .setTitle("提示")
                    .setMessage(response.getSuccessMessage())
                    .setCancelable(true)
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
        // Stored so that a later give-up, confirm or contract sign sends the version of this
        // detail.
        applicationVersion = response.getVer();
        contractFlag = response.getContractFlg();
        repaymentPlanFlag = response.getRepaymentPlanFlg();
        contractRuleFlag = response.getContractSpecificationId();

        String tempString = response.getMessage();
        if (StringUtils.isNotBlank(tempString)) {
            applicationContractMessageText.setVisibility(View.VISIBLE);
            applicationContractMessageText.setText(tempString);
        } else {
            applicationContractMessageText.setVisibility(View.GONE);
        }

        // A blank discount hides the interest row. showApplyConfirmDialog then also sees blank
        // interest text and drops its own row.
        tempString = response.getLoanDiscountShow();
        if (StringUtils.isNotBlank(tempString)) {
            interestText.setText(tempString);
        } else {
            interestLayout.setVisibility(View.GONE);
        }

        tempString = response.getContractMessage();
        if (StringUtils.isNotBlank(tempString)) {
            contractMessageText.setText(tempString);
            contractMessageText.setVisibility(View.VISIBLE);
        } else {
            contractMessageText.setVisibility(View.GONE);
        }

        suggestRepaymentTerm = response.getSuggestRepaymentTerm();
        suggestPerRepaymentAmt = response.getSuggestPerRepaymentAmt();

        // Kept raw for RepaymentTrailActivity and shown with a unit. For example, "3000" shows as
        // "3000元", and a blank value shows as "－元".
        borrowBalance = response.getAddAmt();

        if (StringUtils.isNotBlank(borrowBalance)) {
            loanMoneyText.setText(borrowBalance + "元");
        } else {
            loanMoneyText.setText("－元");
        }

        loanBalance = response.getLoanBalance();
        if (StringUtils.isNotBlank(loanBalance)) {
            loanBalanceText.setText(loanBalance + "元");
        } else {
            loanBalanceText.setText("－元");
        }

        if (StringUtils.isNotBlank(response.getTodayInterest())) {
            dayMoneyText.setText(response.getTodayInterest() + "元");
        } else {
            dayMoneyText.setText("－元");
        }

        if (StringUtils.isNotBlank(response.getRepaymentTerm())) {
            repaymentPeriodsText.setText(response.getRepaymentTerm() + "期");
        } else {
            repaymentPeriodsText.setText("－期");
        }

        if (StringUtils.isNotBlank(response.getPerRepaymentAmt())) {
            everyRepaymentMoneyText.setText(response.getPerRepaymentAmt() + "元");
        } else {
            everyRepaymentMoneyText.setText("－元");
        }

        if (StringUtils.isNotBlank(response.getPaymentDate())) {
            loanDayText.setText(response.getPaymentDate());
        } else {
            loanDayText.setText("－");
        }

        if (StringUtils.isNotBlank(response.getContractAmt())) {
            contractAmtText.setText(response.getContractAmt() + "元");
        } else {
            contractAmtText.setText("－元");
        }

        if (StringUtils.isNotBlank(response.getContractServiceFee())) {
            contractFeeText.setText(response.getContractServiceFee() + "元");
        } else {
            contractFeeText.setText("－元");
        }

        // The server sends the status colour as a string that Color.parseColor accepts, such as
        // "#RRGGBB".
        confirmingText.setTextColor(Color.parseColor(response.getColorForApp()));
        confirmingText.setText(response.getDesForApp());
        String appCtrlStatus = response.getAppCtrlStatus();
        // The refresh on every onResume may bring another status, so the views start as the
        // layout has them.
        confirmingText.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.GONE);
        stopButton.setVisibility(View.VISIBLE);
        phoneButton.setVisibility(View.GONE);
        // 仅部分状态需要调整界面，其余状态保留状态文字
        if (appCtrlStatus.equals("01")) {
        } else if (appCtrlStatus.equals("02")) { // 显示确认和放弃按钮
            // Status "02" swaps the status text for an agree button, which opens the confirm
            // dialog, and a decline button, which opens the give-up dialog.
            confirmingText.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
            confirmButton.setText("同意贷款金额");
            stopButton.setText("不满意增贷金额");
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showApplyConfirmDialog();
                }
            });

            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGiveUpDialog();
                }
            });
        } else if (appCtrlStatus.equals("03")) {

        } else if (appCtrlStatus.equals("04")) {

        } else if (appCtrlStatus.equals("05")) { // 显示确认合同按钮
            // Status "05" shows only a contract-confirm button, and stopButton is hidden below.
            confirmingText.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
            confirmButton.setText("确认合同");
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes all three document flags, so the signing screen works with the same
                    // documents listed here.
                    Intent intent = new Intent(ApplicationInfoActivity.this, ContractSignActivity.class);
                    intent.putExtra("INTENT_APPLICATIONINFO_ID", applicationId);
                    intent.putExtra("INTENT_APPLICATIONINFO_VER", applicationVersion);
                    intent.putExtra("INTENT_APPLICATIONINFO_CONTRACTFLG", contractFlag);
                    intent.putExtra("INTENT_APPLICATIONINFO_REPAYMENTPLANFLG", repaymentPlanFlag);
                    intent.putExtra("INTENT_APPLICATIONINFO_CONTRACTRULEFLG", contractRuleFlag);
                    startActivity(intent);
                }
            });
            stopButton.setVisibility(View.GONE);
        } else if (appCtrlStatus.equals("06")) {

        } else if (appCtrlStatus.equals("07")) {

        } else if (appCtrlStatus.equals("08")) {

        } else if (appCtrlStatus.equals("10")) { // 隐藏结果区域
            // Status "10" removes both the status text and the whole result area.
            confirmingText.setVisibility(View.GONE);
            resultLayout.setVisibility(View.GONE);
        } else if (appCtrlStatus.equals("11")) { // 显示拨打电话按钮
            // Status "11" adds a call button. It dials the first hotline only, after checking the
            // CALL_PHONE permission. Without the permission it shows a hint and stops there.
            phoneButton.setVisibility(View.VISIBLE);
            phoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contacts.size() > 0) {
                        String totalNumber = contacts.get(0).getPhone();
                        // 判断是否有拨打电话权限
                        int permission = ActivityCompat.checkSelfPermission(ApplicationInfoActivity.this, "android.permission.CALL_PHONE");
                        if (permission != (PackageManager.PERMISSION_GRANTED)) {
                            DialogHelper.showToast("请开通打电话权限！");
                            return;
                        }
                        showCallDialog(totalNumber);
                    }
                }
            });
        }
        // "0" means there is no contract, so only a dash is shown. Otherwise the link is prepared
        // only when external storage is mounted and storage permission is granted. Without that
        // permission, a hint toast appears on every refresh.
        if (contractFlag.equals("0")) {
            borrowContractText.setText("－");
        } else {
            if (contractReturned) {
                Message.obtain().what = 1;
                contractDownloaded = true;
            }
            borrowContractText.setText("下载查看");
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                if (!PasswordFileChecker.lacksStoragePermission(this)) {
                    // The file lives in the app-specific external directory "loan" and is named
                    // from the flag, so one flag maps to one file across launches.
                    final File targetFile = new File(getExternalFilesDir("loan"), "贷款合同" + contractFlag + ".pdf");
                    // A file already on disk is reused and not downloaded again. The message only
                    // makes the handler arm the open action.
                    if (targetFile.exists()) {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        // The message is queued and handled on the main thread after this method
                        // returns, so the handler's link setup runs once everything here is done.
                        messageHandler.sendMessage(msg);
                    } else {
                        borrowContractText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The progress dialog is dismissed by the handler on success and
                                // on failure alike.
                                DialogHelper.showProgressDialog(ApplicationInfoActivity.this);
                                // The network download runs off the main thread. downloadFile
                                // returns null on failure, which is reported as what 3.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        File resultFile = HttpDownloader.downloadFile("https://app.lender.example/api/contractDownload/" + contractFlag, targetFile.getAbsolutePath(), userToken);
                                        Message msg = Message.obtain();
                                        if (resultFile != null) {
                                            msg.what = 1;
                                            // Set on the worker before the message is sent, so the
                                            // handler sees the flag and opens the viewer
                                            // automatically.
                                            contractDownloaded = true;
                                        } else {
                                            msg.what = 3;
                                        }
                                        messageHandler.sendMessage(msg);
                                    }
                                }.start();
                            }
                        });
                    }
                } else {
                    Toast.makeText(ApplicationInfoActivity.this, "请开通读写权限，否则无法下载查看合同！", Toast.LENGTH_SHORT).show();
                }
            }
        }

        // Same flow as the contract, with the "plan" directory, the plan file name and what 2.
        if (repaymentPlanFlag.equals("0")) {
            repaymentPlanText.setText("－");
        } else {
            if (planReturned) {
                Message.obtain().what = 2;
                planDownloaded = true;
            }
            repaymentPlanText.setText("下载查看");
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                if (!PasswordFileChecker.lacksStoragePermission(this)) {
                    // Plan files go to the app-specific "plan" directory, named from
                    // repaymentPlanFlag.
                    final File targetFile = new File(getExternalFilesDir("plan"), "还款计划" + repaymentPlanFlag + ".pdf");
                    if (targetFile.exists()) {
                        Message msg = Message.obtain();
                        msg.what = 2;
                        messageHandler.sendMessage(msg);
                    } else {
                        repaymentPlanText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogHelper.showProgressDialog(ApplicationInfoActivity.this);
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        // A null result means the download failed, and the handler
                                        // only shows the failure toast.
                                        File resultFile = HttpDownloader.downloadFile("https://app.lender.example/api/repaymentPlanDownload/" + repaymentPlanFlag, targetFile.getAbsolutePath(), userToken);
                                        Message msg = Message.obtain();
                                        if (resultFile != null) {
                                            msg.what = 2;
                                            planDownloaded = true;
                                        } else {
                                            msg.what = 3;
                                        }
                                        messageHandler.sendMessage(msg);
                                    }
                                }.start();
                            }
                        });
                    }
                } else {
                    Toast.makeText(ApplicationInfoActivity.this, "请开通读写权限，否则无法下载查看合同！", Toast.LENGTH_SHORT).show();
                }
            }
        }

        // Same flow as the contract, with the "rule" directory, the rule file name and what 4.
        if (contractRuleFlag.equals("0")) {
            contractRuleText.setText("－");
        } else {
            if (ruleReturned) {
                Message.obtain().what = 4;
                ruleDownloaded = true;
            }
            contractRuleText.setText("下载查看");
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                if (!PasswordFileChecker.lacksStoragePermission(this)) {
                    // Rule files go to the app-specific "rule" directory, named from
                    // contractRuleFlag.
                    final File targetFile = new File(getExternalFilesDir("rule"), "合同规约" + contractRuleFlag + ".pdf");
                    if (targetFile.exists()) {
                        Message msg = Message.obtain();
                        msg.what = 4;
                        messageHandler.sendMessage(msg);
                    } else {
                        contractRuleText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogHelper.showProgressDialog(ApplicationInfoActivity.this);
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        // On success ruleDownloaded is set before the message is
                                        // sent, just as for the other two documents.
                                        File resultFile = HttpDownloader.downloadFile("https://app.lender.example/api/contractSpecificationDownload/" + contractRuleFlag, targetFile.getAbsolutePath(), userToken);
                                        Message msg = Message.obtain();
                                        if (resultFile != null) {
                                            msg.what = 4;
                                            ruleDownloaded = true;
                                        } else {
                                            msg.what = 3;
                                        }
                                        messageHandler.sendMessage(msg);
                                    }
                                }.start();
                            }
                        });
                    }
                } else {
                    Toast.makeText(ApplicationInfoActivity.this, "请开通读写权限，否则无法下载查看合同！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Closes the screen either way. With a message, it first shows a dialog that cannot be
     * cancelled, and only its OK button finishes. Without a message, it finishes at once.
     */
    public void onEvent(CancelResponse response) {
        if (StringUtils.isNotBlank(response.getSuccessMessage())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder
                    .setTitle("提示")
                    .setMessage(response.getSuccessMessage())
                    .setCancelable(false)
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() { //设置确定按钮
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            //参数都设置完成了，创建并显示出来
            builder.create().show();
        } else {
            finish();
        }
    }

    /**
     * Refreshing on every resume, including after returning from the PDF viewer, the signing
     * screen or the repayment trial, makes the status, buttons and document links match the
     * server's latest state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ApplicationDetailRequest detailRequest = new ApplicationDetailRequest();
        detailRequest.setAlterLoanId(applicationId);
        sendRequest(detailRequest);
    }
}
