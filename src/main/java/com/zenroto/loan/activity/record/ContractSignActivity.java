/*
 * Shows the three documents of a loan application (loan contract, repayment plan and contract
 * rules) and lets the user agree to or refuse them. onCreate reads the application id, version and
 * the three document flags from the launching intent, then initView wires the buttons and either
 * marks each PDF as already on external storage or offers to download it on a background thread.
 * Download threads report through downloadHandler on the main thread, which opens
 * PdfContractActivity, relabels the row and unlocks its checkbox. Agreeing needs all three boxes
 * ticked; refusing sends a refusal request, and the responses that arrive later decide whether to
 * offer a hotline call or go home.
 */
package com.zenroto.loan.activity.record;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talrolor.common.lib.base.DialogHelper;

import com.zenroto.loan.R;
import com.zenroto.loan.activity.BaseActivity;
import com.zenroto.loan.activity.HomeActivity;
import com.zenroto.loan.activity.home.HelpActivity;
import com.zenroto.loan.network.HttpDownloader;
import com.zenroto.loan.storage.SessionManager;
import com.zenroto.loan.custmizeviews.CustomDialog;
import com.zenroto.loan.model.AddressItem;
import com.zenroto.loan.net.api.ConfigRequest;
import com.zenroto.loan.net.api.ContractRefuseRequest;
import com.zenroto.loan.response.AckResponse;
import com.zenroto.loan.response.HotlinesResponse;
import com.zenroto.loan.util.PasswordFileChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//合同页面
public class ContractSignActivity extends BaseActivity {

    private TextView openContractText;
    private TextView borrowContractText;//借款合同文本
    private TextView repaymentPlanText;//还款计划文本
    private TextView contractRuleText;//合同规约文本
    private CheckBox borrowCheckBox;//借款合同选择框
    private LinearLayout borrowLayout;
    private CheckBox planCheckBox;//还款计划选择框
    private LinearLayout planLayout;
    private CheckBox ruleCheckBox;//合同规约选择框
    private LinearLayout ruleLayout;

    /**
     * Set to true only by a download thread after a successful fetch; downloadHandler reads them
     * to open the viewer automatically, so a file that already existed is unlocked without being
     * opened.
     */
    private boolean borrowDownloaded = false;//借款合同下载标记
    private boolean planDownloaded = false;//还款计划下载标记
    private boolean ruleDownloaded = false;//合同规约下载标记

    private String applicationId;//订单ID
    private String applicationVersion;//订单版本
    /**
     * These flags come from the launching intent and are appended to both the download path and
     * the local file name, e.g. contractFlag "A1" gives the file 贷款合同A1.pdf in the "loan"
     * directory, which PdfContractActivity rebuilds from the name passed to it.
     */
    private String contractFlag;//借款合同标识
    private String repaymentPlanFlag;//还款计划标识
    private String contractRuleFlag;//合同规约标识

    private SessionManager sessionManager;
    private String sessionToken;
    /**
     * Starts empty, so every hotline branch is skipped until a HotlinesResponse replaces the list.
     */
    private List<AddressItem> customerServices = new ArrayList<>();


    public ContractSignActivity() {
        super(true, R.id.ll_root_contract_sign_bg);
    }

    /**
     * Offered from onEvent(AckResponse) only when a hotline exists and CALL_PHONE is already
     * granted. Confirming closes this screen and then dials; cancelling opens HomeActivity
     * instead.
     */
    private void showCallDialog(final String phoneNumber) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("拨号");
        builder.setMessage("是否拨打客服电话联系客服？");
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();

                // The call intent is started only when CALL_PHONE is granted; without it the
                // dialog just closes along with the screen.
                int callPhonePermission = ActivityCompat.checkSelfPermission(ContractSignActivity.this, Manifest.permission.CALL_PHONE);
                if (callPhonePermission != PackageManager.PERMISSION_GRANTED) {
                } else {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                    startActivity(intent);
                }
            }
        });
        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // This screen is not finished here, so it stays below HomeActivity on the back
                // stack.
                Intent intent = new Intent(ContractSignActivity.this, HomeActivity.class);
                startActivity(intent);
            }
        });
        builder.create().show();
    }

    /**
     * Must run after onCreate has read the flags, because the local file names and download paths
     * are built from them here.
     */
    private void initView() {
        Button backButton = (Button) findViewById(R.id.btn_contract_sign_back);
        openContractText = (TextView) findViewById(R.id.tv_contract_sign_open_contract);
        borrowContractText = (TextView) findViewById(R.id.tv_contract_sign_borrow_contract);
        repaymentPlanText = (TextView) findViewById(R.id.tv_contract_sign_repayment_plan);
        contractRuleText = (TextView) findViewById(R.id.tv_contract_sign_contract_rule);
        borrowCheckBox = (CheckBox) findViewById(R.id.cb_contract_sign_borrow);
        borrowLayout = (LinearLayout) findViewById(R.id.ll_contract_sign_borrow_bg);
        planCheckBox = (CheckBox) findViewById(R.id.cb_contract_sign_plan);
        planLayout = (LinearLayout) findViewById(R.id.ll_contract_sign_plan_bg);
        ruleCheckBox = (CheckBox) findViewById(R.id.cb_contract_sign_contract_rule);
        ruleLayout = (LinearLayout) findViewById(R.id.ll_contract_sign_contract_rule_bg);
        Button agreeButton = (Button) findViewById(R.id.btn_contract_sign_agree);
        Button disagreeButton = (Button) findViewById(R.id.btn_contract_sign_disagree);
        //返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContractSignActivity.this.finish();
            }
        });
        //打开合同帮助页面
        openContractText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContractSignActivity.this, HelpActivity.class);
                startActivity(intent);
            }
        });
        //借款合同内容点击
        borrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox's clickable state acts as the "document available" marker:
                // downloadHandler switches it on, and until then a tap on the row only shows a
                // toast asking for the download first.
                if (!borrowCheckBox.isClickable()) {
                    DialogHelper.showToast("请先下载借款合同");
                }
            }
        });
        //还款计划内容点击
        planLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!planCheckBox.isClickable()) {
                    DialogHelper.showToast("请先下载还款计划");
                }
            }
        });
        //合同规约内容点击
        ruleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ruleCheckBox.isClickable()) {
                    DialogHelper.showToast("请先下载合同规约");
                }
            }
        });
        //同意合同内容
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked in a fixed order (contract, plan, rules), so only the first unticked
                // document is reported. Only when all three are ticked does the flow continue to
                // password confirmation with the application id and version.
                boolean borrowFlag = borrowCheckBox.isChecked();
                boolean planFlag = planCheckBox.isChecked();
                boolean ruleFlag = ruleCheckBox.isChecked();
                if (borrowFlag) {
                    if (planFlag) {
                        if (ruleFlag) {
                            Intent intent = new Intent(ContractSignActivity.this, ContractConfirmPassActivity.class);
                            intent.putExtra("INTENT_APPLICATIONINFO_ID", applicationId);
                            intent.putExtra("INTENT_APPLICATIONINFO_VER", applicationVersion);
                            startActivity(intent);
                        } else {
                            DialogHelper.showToast("请确认合同规约内容");
                        }
                    } else {
                        DialogHelper.showToast("请确认还款计划内容");
                    }
                } else {
                    DialogHelper.showToast("请确认借款合同内容");
                }
            }
        });
        //不同意合同内容
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDisagreeDialog();
            }
        });

        //下载合同
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Without storage permission only a toast is shown, and the rows keep their layout
            // defaults.
            if (!PasswordFileChecker.lacksStoragePermission(ContractSignActivity.this))//已有读写权限
            {
                // If the PDF is already on disk, message 1 is posted directly; borrowDownloaded is
                // still false, so the handler only relabels the row to "打开" and unlocks the
                // checkbox without opening the viewer.
                final File borrowFile = new File(getExternalFilesDir("loan"), "贷款合同" + contractFlag + ".pdf");
                if (borrowFile.exists()) {
                    Message message = Message.obtain();
                    message.what = 1;
                    downloadHandler.sendMessage(message);
                } else {
                    borrowContractText.setText("下载查看");
                    borrowContractText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The progress dialog opened here is dismissed by downloadHandler in
                            // both the success and the failure case, or by the back key.
                            DialogHelper.showProgressDialog(ContractSignActivity.this);
                            // The download runs off the main thread, and views are only touched
                            // later in downloadHandler.
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    // A null result is treated as a failed download; the session
                                    // token is passed along with the request.
                                    File file = HttpDownloader.downloadFile("https://app.lender.example/api/contractDownload/" + contractFlag, borrowFile.getAbsolutePath(), sessionToken);
                                    Message message = Message.obtain();
                                    if (null != file) {
                                        message.what = 1;//借款合同下载成功
                                        // The flag is set before the message is sent, so the
                                        // handler sees it and opens the viewer.
                                        borrowDownloaded = true;
                                    } else {
                                        message.what = 3;//借款合同下载失败
                                    }
                                    downloadHandler.sendMessage(message);
                                }
                            }.start();
                        }
                    });
                }
                // The repayment plan follows the same steps in the "plan" directory and reports
                // success with message 2.
                final File planFile = new File(getExternalFilesDir("plan"), "还款计划" + repaymentPlanFlag + ".pdf");
                if (planFile.exists()) {
                    Message message = Message.obtain();
                    message.what = 2;
                    downloadHandler.sendMessage(message);
                } else {
                    repaymentPlanText.setText("下载查看");
                    repaymentPlanText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogHelper.showProgressDialog(ContractSignActivity.this);
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    File file = HttpDownloader.downloadFile("https://app.lender.example/api/repaymentPlanDownload/" + repaymentPlanFlag, planFile.getAbsolutePath(), sessionToken);
                                    Message message = Message.obtain();
                                    if (null != file) {
                                        message.what = 2;//还款计划下载成功
                                        planDownloaded = true;
                                    } else {
                                        message.what = 3;//还款计划下载失败
                                    }
                                    downloadHandler.sendMessage(message);
                                }
                            }.start();
                        }
                    });
                }
                // The contract rules use the "rule" directory and report success with message 4,
                // because 3 is the shared failure code.
                final File ruleFile = new File(getExternalFilesDir("rule"), "合同规约" + contractRuleFlag + ".pdf");
                if (ruleFile.exists()) {
                    Message message = Message.obtain();
                    message.what = 4;
                    downloadHandler.sendMessage(message);
                } else {
                    contractRuleText.setText("下载查看");
                    contractRuleText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogHelper.showProgressDialog(ContractSignActivity.this);
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    File file = HttpDownloader.downloadFile("https://app.lender.example/api/contractSpecificationDownload/" + contractRuleFlag, ruleFile.getAbsolutePath(), sessionToken);
                                    Message message = Message.obtain();
                                    if (null != file) {
                                        message.what = 4;//合同规约下载成功
                                        ruleDownloaded = true;
                                    } else {
                                        message.what = 3;//合同规约下载失败
                                    }
                                    downloadHandler.sendMessage(message);
                                }
                            }.start();
                        }
                    });
                }
            } else {
                Toast.makeText(ContractSignActivity.this, "请开通读写权限，否则无法下载查看合同！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //文件下载处理器
    Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://借款合同下载结束
                    DialogHelper.dismissProgressDialog();
                    // The viewer is opened automatically only right after a fresh download. The
                    // relabel and checkbox unlock below also run for a file that already existed.
                    if (borrowDownloaded) {
                        DialogHelper.showToast("文件下载成功");
                        Intent intent = new Intent(ContractSignActivity.this, PdfContractActivity.class);
                        intent.putExtra("INTENT_CONTRACT_FILENAME", "贷款合同" + contractFlag + ".pdf");
                        intent.putExtra("INTENT_CONTRACT_FLAG", "1");
                        startActivity(intent);
                    }
                    // The row's listener is replaced, so later taps open the local copy instead of
                    // downloading it again.
                    borrowContractText.setText("打开");
                    borrowContractText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ContractSignActivity.this, PdfContractActivity.class);
                            intent.putExtra("INTENT_CONTRACT_FILENAME", "贷款合同" + contractFlag + ".pdf");
                            intent.putExtra("INTENT_CONTRACT_FLAG", "1");
                            startActivity(intent);
                        }
                    });
                    borrowCheckBox.setClickable(true);
                    break;
                case 2://还款计划下载结束
                    DialogHelper.dismissProgressDialog();
                    if (planDownloaded) {
                        DialogHelper.showToast("文件下载成功");
                        Intent intent = new Intent(ContractSignActivity.this, PdfContractActivity.class);
                        intent.putExtra("INTENT_CONTRACT_FILENAME", "还款计划" + repaymentPlanFlag + ".pdf");
                        intent.putExtra("INTENT_CONTRACT_FLAG", "2");
                        startActivity(intent);
                    }
                    repaymentPlanText.setText("打开");
                    repaymentPlanText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ContractSignActivity.this, PdfContractActivity.class);
                            intent.putExtra("INTENT_CONTRACT_FILENAME", "还款计划" + repaymentPlanFlag + ".pdf");
                            intent.putExtra("INTENT_CONTRACT_FLAG", "2");
                            startActivity(intent);
                        }
                    });
                    planCheckBox.setClickable(true);
                    break;
                // The failure code does not say which document failed. That row keeps its "下载查看"
                // label and download listener, so tapping it again retries.
                case 3://下载失败
                    DialogHelper.dismissProgressDialog();
                    DialogHelper.showToast("文件下载失败");
                    break;
                case 4://合同规约下载结束
                    DialogHelper.dismissProgressDialog();
                    // Same flow as case 1, passing content flag "3" so the viewer looks in the
                    // "rule" directory.
                    if (ruleDownloaded) {
                        DialogHelper.showToast("文件下载成功");
                        Intent intent = new Intent(ContractSignActivity.this, PdfContractActivity.class);
                        intent.putExtra("INTENT_CONTRACT_FILENAME", "合同规约" + contractRuleFlag + ".pdf");
                        intent.putExtra("INTENT_CONTRACT_FLAG", "3");
                        startActivity(intent);
                    }
                    contractRuleText.setText("打开");
                    contractRuleText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ContractSignActivity.this, PdfContractActivity.class);
                            intent.putExtra("INTENT_CONTRACT_FILENAME", "合同规约" + contractRuleFlag + ".pdf");
                            intent.putExtra("INTENT_CONTRACT_FLAG", "3");
                            startActivity(intent);
                        }
                    });
                    ruleCheckBox.setClickable(true);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_sign);
        applicationId = getIntent().getStringExtra("INTENT_APPLICATIONINFO_ID");
        applicationVersion = getIntent().getStringExtra("INTENT_APPLICATIONINFO_VER");
        contractFlag = getIntent().getStringExtra("INTENT_APPLICATIONINFO_CONTRACTFLG");
        repaymentPlanFlag = getIntent().getStringExtra("INTENT_APPLICATIONINFO_REPAYMENTPLANFLG");
        contractRuleFlag = getIntent().getStringExtra("INTENT_APPLICATIONINFO_CONTRACTRULEFLG");

        sessionManager = SessionManager.getInstance(this);
        sessionToken = sessionManager.getAccessToken();
        // 提交获取配置信息请求
        sendRequest(new ConfigRequest());

        initView();
    }

    //不同意借款合同
    private void showDisagreeDialog() {
        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
        builder.setTitle("确认");
        builder.setMessage("确认不同意借款合同?            ");
        builder.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ContractRefuseRequest request = new ContractRefuseRequest();
                request.setAlterLoanId(applicationId);
                request.setVer(applicationVersion);
                sendRequestWithProgress(request);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (customerServices.size() > 0) {
                    String phoneStr = customerServices.get(0).getPhone();
                    int callPhonePermission = ActivityCompat.checkSelfPermission(ContractSignActivity.this, Manifest.permission.CALL_PHONE);
                    if (callPhonePermission != PackageManager.PERMISSION_GRANTED) {
                    } else {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneStr));
                        startActivity(intent);
                    }
                }
            }
        });
        builder.create().show();
    }

    //保存客服电话列表
    public void onEvent(HotlinesResponse response) {
        customerServices = response.getHotlines();
    }

    //有客服电话且有拨号权限时提示拨号，否则返回首页
    public void onEvent(AckResponse response) {
        if (customerServices.size() > 0) {
            String phoneStr = customerServices.get(0).getPhone();
            int callPhonePermission = ActivityCompat.checkSelfPermission(ContractSignActivity.this, Manifest.permission.CALL_PHONE);
            if (callPhonePermission != PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
            } else {
                showCallDialog(phoneStr);
            }
        } else {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            DialogHelper.dismissProgressDialog();
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
