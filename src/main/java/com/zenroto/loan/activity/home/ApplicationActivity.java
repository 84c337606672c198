/*
 * Collects an additional-loan application: the user enters the requested amount and four debt
 * figures, says whether home address and employer have changed, and ticks three consent boxes.
 * onCreate binds the views and sends an ApplicationInfoRequest, and onEvent takes the
 * LoanApplyInfo answer, fills in address and employer, and stores the allowed amount range as
 * strings. The OK button checks the inputs in a fixed order and stops at the first failure with a
 * toast. If every check passes and the amount is inside the range, showConfirmDialog lists the
 * entries, and its OK button passes them as extras to ConfirmPassActivity. The radio-group
 * listeners keep addressUnchanged and companyUnchanged in step with the checked buttons, and the
 * dialog and the intent read those flags, not the radios.
 */
package com.zenroto.loan.activity.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenroto.loan.R;
import com.zenroto.loan.activity.BaseActivity;
import com.zenroto.loan.net.api.ApplicationInfoRequest;
import com.zenroto.loan.response.LoanApplyInfo;

import cn.talrolor.common.lib.base.DialogHelper;
import cn.a.a.a.util.ScreenAdapter;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * 提交申请页面
 */

public class ApplicationActivity extends BaseActivity {
    // 申请金额
    private EditText moneyEdit;

    // 其他金融无担保贷款尚未结清额
    private EditText otherBorrowEdit;

    /**
     * Credit card monthly repayment; its text is shown in the confirm dialog and sent as
     * INTENT_APPLICATION_CARD_REPAYMENT.
     */
    private EditText otherCardRepaymentEdit;

    /**
     * Monthly repayment on other unsecured loans; its text is shown in the confirm dialog and sent
     * as INTENT_APPLICATION_OTHER_REPAYMENT.
     */
    private EditText otherRepaymentEdit;

    /**
     * Outstanding credit card cash withdrawal amount; its text is shown in the confirm dialog and
     * sent as INTENT_APPLICATION_CARD_AMT.
     */
    private EditText otherCardEdit;

    // 现居地址是否更改信息
    private RadioGroup addressChangeGroup;

    // 工作单位是否更改信息
    private RadioGroup companyChangeGroup;

    // 有变更
    private RadioButton addressChangeRadio;

    // 无变更
    private RadioButton addressNoChangeRadio;

    // 有变更
    private RadioButton companyChangeRadio;

    // 无变更
    private RadioButton companyNoChangeRadio;

    // 现居地址
    private TextView addressText;

    // 工作单位
    private TextView companyText;

    // 追加金额规则
    private TextView addMoneyRuleText;

    // 同意电话核实单位信息
    private CheckBox agreeInCheck;

    // 同意申请书
    private CheckBox agreeAllCheck;

    // 确定
    private Button okButton;

    // 返回
    private Button cancelButton;

    // 现居地址checkbox背景
    private RelativeLayout addressCheckLayout;

    // 同意电话背景
    private RelativeLayout agreeInLayout;

    // 同意申请书
    private RelativeLayout agreeAllLayout;

    // 增贷申请同意事项背景
    private LinearLayout agreeRuleLayout;

    // 增贷申请同意事项
    private CheckBox agreeRuleCheck;

    // 现居地址是否无变更
    private boolean addressUnchanged = false;

    // 工作单位是否无变更
    private boolean companyUnchanged = false;

    /**
     * Upper bound of the amount, kept as the response string and parsed with NumberUtils.toInt
     * only on submit, so a value that is not a whole number, such as "5000.5", parses as 0.
     */
    private String maxAmount;

    /**
     * Lower bound, handled the same way as maxAmount; it stays null until onEvent runs, and toInt
     * also turns null into 0.
     */
    private String minAmount;

    public ApplicationActivity() {
        super(true, R.id.ll_root_application_bg);
    }

    /**
     * Looks up the views and attaches their listeners. It must run after setContentView, because
     * findViewById searches the content set there. It must also run before any response reaches
     * onEvent, which writes to addressText, companyText and addMoneyRuleText.
     */
    private void bindViews() {
        moneyEdit = (EditText) findViewById(R.id.et_application_money);
        // Number keyboard with a decimal point but no sign flag; the same input type is set on the
        // four debt fields below.
        moneyEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        addressText = (TextView) findViewById(R.id.tv_application_address);
        companyText = (TextView) findViewById(R.id.tv_application_company);
        agreeInCheck = (CheckBox) findViewById(R.id.cb_application_agree_in);
        agreeAllCheck = (CheckBox) findViewById(R.id.cb_application_agree_all);
        Button backButton = (Button) findViewById(R.id.btn_application_back);
        TextView helpText = (TextView) findViewById(R.id.tv_application_help);
        okButton = (Button) findViewById(R.id.btn_application_ok);
        cancelButton = (Button) findViewById(R.id.btn_application_cancel);

        otherBorrowEdit = (EditText) findViewById(R.id.et_application_other_borrow_money);
        otherBorrowEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        addMoneyRuleText = (TextView) findViewById(R.id.tv_application_addmoney_rule);
        addressCheckLayout = (RelativeLayout) findViewById(R.id.rl_application_address_checkbg);
        agreeInLayout = (RelativeLayout) findViewById(R.id.rl_application_agreein_checkbg);
        agreeAllLayout = (RelativeLayout) findViewById(R.id.rl_application_agreeall_checkbg);
        addressChangeGroup = (RadioGroup) findViewById(R.id.rg_application_add_change_address);
        addressChangeRadio = (RadioButton) findViewById(R.id.rb_application_add_address_change);
        addressNoChangeRadio = (RadioButton) findViewById(R.id.rb_application_add_address_no_change);
        companyChangeGroup = (RadioGroup) findViewById(R.id.rg_application_add_change_company);
        companyChangeRadio = (RadioButton) findViewById(R.id.rb_application_add_company_change);
        companyNoChangeRadio = (RadioButton) findViewById(R.id.rb_application_add_company_no_change);

        otherCardEdit = (EditText) findViewById(R.id.et_application_other_card);
        otherCardEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        otherCardRepaymentEdit = (EditText) findViewById(R.id.et_application_other_card_repayment_every);
        otherCardRepaymentEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        otherRepaymentEdit = (EditText) findViewById(R.id.et_application_other_repayment_every);
        otherRepaymentEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        agreeRuleLayout = (LinearLayout) findViewById(R.id.ll_application_agree_rule_bg);
        agreeRuleCheck = (CheckBox) findViewById(R.id.cb_application_agree_rule);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Help opens HelpActivity and keeps this screen on the back stack, while the help link in
        // AuthorityLoanActivity also finishes its screen.
        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ApplicationActivity.this, HelpActivity.class);
                startActivity(intent);
            }
        });

        // Only the two known button ids change the flag; any other id, including -1 from
        // clearCheck, leaves the last value in place.
        addressChangeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (addressChangeRadio.getId() == checkedId) {
                    addressUnchanged = false;
                } else if (addressNoChangeRadio.getId() == checkedId) {
                    addressUnchanged = true;
                }
            }
        });
        companyChangeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (companyChangeRadio.getId() == checkedId) {
                    companyUnchanged = false;
                } else if (companyNoChangeRadio.getId() == checkedId) {
                    companyUnchanged = true;
                }
            }
        });

        // Tapping the row background flips the checkbox, so the whole row acts as a toggle; the
        // two listeners below do the same for their own boxes.
        agreeInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreeInCheck.isChecked()) {
                    agreeInCheck.setChecked(false);
                } else {
                    agreeInCheck.setChecked(true);
                }
            }
        });

        agreeAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreeAllCheck.isChecked()) {
                    agreeAllCheck.setChecked(false);
                } else {
                    agreeAllCheck.setChecked(true);
                }
            }
        });

        agreeRuleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreeRuleCheck.isChecked()) {
                    agreeRuleCheck.setChecked(false);
                } else {
                    agreeRuleCheck.setChecked(true);
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in this order: amount present, amount above 0, address choice,
                // employer choice, card cash balance, card repayment, other loan balance, other
                // repayment, phone-check consent, rule consent, application consent, then the
                // amount range. Only the first failure is reported.
                String moneyStr = moneyEdit.getText().toString();
                if (StringUtils.isNotBlank(moneyStr)) {
                    // An amount that is not a number, such as ".", counts as 0.
                    double money = NumberUtils.toDouble(moneyStr);
                    if (money > 0) {
                        // Both radios are read because the flags start as false, which means
                        // changed, even when nothing was picked. Requiring one checked button in
                        // each group makes the flags reflect a real choice.
                        boolean addressChangeRadioChecked = addressChangeRadio.isChecked();
                        boolean addressNoChangeRadioChecked = addressNoChangeRadio.isChecked();
                        if (addressChangeRadioChecked || addressNoChangeRadioChecked) {
                            boolean companyChangeRadioChecked = companyChangeRadio.isChecked();
                            boolean companyNoChangeRadioChecked = companyNoChangeRadio.isChecked();
                            if (companyChangeRadioChecked || companyNoChangeRadioChecked) {
                                String otherBorrowMoneyStr = otherBorrowEdit.getText().toString();
                                String otherCardMoneyStr = otherCardEdit.getText().toString();
                                String otherCardRepaymentStr = otherCardRepaymentEdit.getText().toString();
                                String otherRepaymentMoneyStr = otherRepaymentEdit.getText().toString();
                                // The debt fields only need non-blank text and are not parsed
                                // here, so "0" is accepted, as the toasts ask.
                                if (StringUtils.isNotBlank(otherCardMoneyStr)) {
                                    if (StringUtils.isNotBlank(otherCardRepaymentStr)) {
                                        if (StringUtils.isNotBlank(otherBorrowMoneyStr)) {
                                            if (StringUtils.isNotBlank(otherRepaymentMoneyStr)) {
                                                boolean isAgreeInChecked = agreeInCheck.isChecked();
                                                if (isAgreeInChecked) {
                                                    if (agreeRuleCheck.isChecked()) {
                                                        boolean isAgreeAllChecked = agreeAllCheck.isChecked();
                                                        if (isAgreeAllChecked) {
                                                            // maxAmount and minAmount are the strings stored by
                                                            // onEvent from the application info response; until
                                                            // it has come they count as 0. Both ends of the range
                                                            // are inclusive.
                                                            int amountMax = NumberUtils.toInt(maxAmount);
                                                            int amountMin = NumberUtils.toInt(minAmount);
                                                            // With min 1000 and max 50000, an amount of 800
                                                            // shows the minimum toast with 1000, 60000 shows the
                                                            // maximum toast, and 50000 passes. If no response
                                                            // has come yet, both bounds are 0, so any positive
                                                            // amount falls into the maximum branch.
                                                            if (money >= amountMin && money <= amountMax) {
                                                                showConfirmDialog();
                                                            } else if (money < amountMin) {
                                                                DialogHelper.showToast("申请贷款金额最低为" + amountMin + "元");
                                                            } else {
                                                                // The maximum is shown in units of 10000 yuan by
                                                                // integer division, so 50000 displays as 5.
                                                                DialogHelper.showToast("申请贷款金额最高为" + (amountMax / 10000) + "万元");
                                                            }
                                                        } else {
                                                            DialogHelper.showToast("请选择同意上述申请信息");
                                                        }
                                                    } else {
                                                        DialogHelper.showToast("请阅读增贷申请同意事项");
                                                    }
                                                } else {
                                                    DialogHelper.showToast("请选择同意电话核实单位信息");
                                                }
                                            } else {
                                                DialogHelper.showToast("请输入其他金融无担保贷款每月还款金额");
                                            }
                                        } else {
                                            DialogHelper.showToast("请输入其他金融无担保贷款尚未结清额，如无请输0");
                                        }
                                    } else {
                                        DialogHelper.showToast("请输入信用卡每月还款金额");
                                    }

                                } else {
                                    DialogHelper.showToast("请输入信用卡取现尚未结清额，如无请输0");
                                }

                            } else {
                                DialogHelper.showToast("请选择工作单位是否更改信息");
                            }
                        } else {
                            DialogHelper.showToast("请选择现住址是否更改信息");
                        }
                    } else {
                        DialogHelper.showToast("追加金额必须大于0");
                    }
                } else {
                    DialogHelper.showToast(R.string.application_add_hint_money);
                }
            }
        });

        // Cancel, like the back button, just finishes this activity.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // 弹出确认信息窗口
    private void showConfirmDialog() {
        // A new dialog and a freshly inflated view are made on every call, so colours set on an
        // earlier showing never carry over. The dialog is final so that the button listeners below
        // can dismiss it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();

        View dialogView = View.inflate(ApplicationActivity.this, R.layout.dialog_application_change, null);
        LinearLayout layout = (LinearLayout) dialogView.findViewById(R.id.ll_root_dialog_application_change_bg);

        ScreenAdapter.adaptViewGroup(layout);

        dialog.setView(dialogView);

        TextView loantext = (TextView) dialogView.findViewById(R.id.tv_dialog_change_loan);
        TextView addresstext = (TextView) dialogView.findViewById(R.id.tv_dialog_change_address);
        TextView companytext = (TextView) dialogView.findViewById(R.id.tv_dialog_change_company);
        TextView moneytext = (TextView) dialogView.findViewById(R.id.tv_dialog_change_borrow);
        TextView agreeIntext = (TextView) dialogView.findViewById(R.id.tv_dialog_change_agree_in);
        TextView agreeApplytext = (TextView) dialogView.findViewById(R.id.tv_dialog_change_agree_all);

        TextView cardtext = (TextView) dialogView.findViewById(R.id.tv_dialog_change_card);
        TextView cardRepaymenttext = (TextView) dialogView.findViewById(R.id.tv_dialog_change_card_repayment);
        TextView otherRepaymenttext = (TextView) dialogView.findViewById(R.id.tv_dialog_change_repayment);

        Button okbutton = (Button) dialogView.findViewById(R.id.btn_dialog_change_ok);
        Button cancelbutton = (Button) dialogView.findViewById(R.id.btn_dialog_change_cancel);

        // Each row shows the field text with 元 appended, not a parsed number, so "1000.50" is
        // displayed exactly as typed.
        String loanValue = moneyEdit.getText().toString();
        loantext.setText(loanValue + "元");

        // 其他金融无担保贷款尚未结清额
        String otherBorrowMoney = otherBorrowEdit.getText().toString();
        // A blank other-loan balance is written back into its field as "0", so the
        // INTENT_APPLICATION_OTHER_BORROW extra read from that field later also carries "0". The
        // other three fields only display 0元 and keep their own text.
        if (StringUtils.isBlank(otherBorrowMoney)) {
            otherBorrowEdit.setText("0");
            moneytext.setText("0元");
        } else {
            moneytext.setText(otherBorrowMoney + "元");
        }

        String cardMoney = otherCardEdit.getText().toString();
        if (StringUtils.isBlank(cardMoney)) {
            cardtext.setText("0元");
        } else {
            cardtext.setText(cardMoney + "元");
        }
        String cardRepayment = otherCardRepaymentEdit.getText().toString();
        if (StringUtils.isBlank(cardRepayment)) {
            cardRepaymenttext.setText("0元");
        } else {
            cardRepaymenttext.setText(cardRepayment + "元");
        }
        String otherRepayment = otherRepaymentEdit.getText().toString();
        if (StringUtils.isBlank(otherRepayment)) {
            otherRepaymenttext.setText("0元");
        } else {
            otherRepaymenttext.setText(otherRepayment + "元");
        }
        // Only the changed and disagree branches set a colour, red; the other branch keeps the
        // layout's colour, which works because every dialog starts from a fresh view.
        if (!addressUnchanged) {
            addresstext.setTextColor(getResources().getColor(R.color.red_text));
            addresstext.setText("有变更");
        } else {
            addresstext.setText("无变更");
        }
        if (!companyUnchanged) {
            companytext.setTextColor(getResources().getColor(R.color.red_text));
            companytext.setText("有变更");
        } else {
            companytext.setText("无变更");
        }
        if (!agreeInCheck.isChecked()) {
            agreeIntext.setTextColor(getResources().getColor(R.color.red_text));
            agreeIntext.setText("不同意");
        } else {
            agreeIntext.setText("同意");
        }
        if (!agreeAllCheck.isChecked()) {
            agreeApplytext.setTextColor(getResources().getColor(R.color.red_text));
            agreeApplytext.setText("不同意");
        } else {
            agreeApplytext.setText("同意");
        }

        // The extras are read from the fields again when OK is pressed, not copied when the dialog
        // opened.
        okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(ApplicationActivity.this, ConfirmPassActivity.class);
                // 追加贷款金额
                intent.putExtra("INTENT_APPLICATION_ADD_LOAN", moneyEdit.getText().toString());
                // 其他金融无担保贷款尚未结清额
                intent.putExtra("INTENT_APPLICATION_OTHER_BORROW", otherBorrowEdit.getText().toString());
                // 家庭地址是否有变更，true-无变更 false-有变更
                intent.putExtra("INTENT_APPLICATION_HOME_ADDRESS_CHECK", addressUnchanged);
                // 工作单位是否有变更
                intent.putExtra("INTENT_APPLICATION_CORPORATION", companyUnchanged);

                // Always sent as true, whatever was entered on this screen.
                intent.putExtra("INTENT_APPLICATION_CORPORATION_ADDRESS_CHECK", true);
                // The phone-verification consent travels under the
                // INTENT_APPLICATION_REGISTER_CHECK key.
                intent.putExtra("INTENT_APPLICATION_REGISTER_CHECK", agreeInCheck.isChecked());
                // 同意申请信息真实准确
                intent.putExtra("INTENT_APPLICATION_AGREEMENT_CHECK", agreeAllCheck.isChecked());

                // 信用卡取现金额
                intent.putExtra("INTENT_APPLICATION_CARD_AMT", otherCardEdit.getText().toString());
                // 信用卡账户月还款额
                intent.putExtra("INTENT_APPLICATION_CARD_REPAYMENT", otherCardRepaymentEdit.getText().toString());
                // 其他金融机构无担保贷款月还款额
                intent.putExtra("INTENT_APPLICATION_OTHER_REPAYMENT", otherRepaymentEdit.getText().toString());
                startActivity(intent);
            }
        });

        cancelbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindViews runs before the request is sent, so the views that onEvent writes to are
        // already bound when the LoanApplyInfo answer arrives.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application);
        bindViews();
        ApplicationInfoRequest request = new ApplicationInfoRequest();
        sendRequest(request);
    }

    /**
     * The notice dialog appears only on success with a non-blank message. The amount range,
     * address and employer are taken from the object whatever isSuccess returns. loanApplyInfo
     * must be non-null, since its methods are called directly.
     */
    public void onEvent(final LoanApplyInfo loanApplyInfo) {
        if (loanApplyInfo.isSuccess() && StringUtils.isNotBlank(loanApplyInfo.getSuccessMessage())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage(loanApplyInfo.getSuccessMessage());
            builder.setCancelable(true);
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            builder.create().show();
        }

        // These strings are what the OK button's range check parses; before this point they are
        // null.
        maxAmount = loanApplyInfo.getApplyAmtMax();
        minAmount = loanApplyInfo.getApplyAmtMin();
        addressText.setText(loanApplyInfo.getHomeAddress());
        companyText.setText(loanApplyInfo.getCorporation());

        // The rule link gets its listener only here, capturing this loanApplyInfo, so it opens
        // that object's agreement URL. A later response replaces the listener with one holding the
        // newer object, and before any response this class sets no listener on the link.
        addMoneyRuleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ApplicationActivity.this, RuleWebActivity.class);
                intent.putExtra("INTENT_RULE_WEBVIEW_URL", loanApplyInfo.getAgreementUrl());
                // INTENT_RULE_TYPE is always "1" from this screen.
                intent.putExtra("INTENT_RULE_TYPE", "1");
                startActivity(intent);
            }
        });

    }
}
