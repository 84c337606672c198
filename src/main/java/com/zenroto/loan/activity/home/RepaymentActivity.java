/*
 * Runs the repayment screen: onCreate binds the views and requests the repayment page. The
 * RepaymentPlan reply fills in the loan figures and builds the bank list, and tapping a row stores
 * that BankInfo in selectedBank and appends its description to the fee note. The pay button needs
 * a selected payment id and sends a RepaymentRequest with the typed amount. The
 * RepaymentFeeSummary reply then either shows the server's message or opens InterestActivity with
 * the chosen bank and the fee figures. selectedBank is the shared state: the list writes it, and
 * the pay button and the fee handler read it.
 */
package com.zenroto.loan.activity.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.talrolor.common.lib.base.DialogHelper;

import com.zenroto.loan.R;
import com.zenroto.loan.activity.BaseActivity;
import com.zenroto.loan.net.api.RepaymentPageRequest;
import com.zenroto.loan.net.api.RepaymentRequest;
import com.zenroto.loan.response.RepaymentFeeSummary;
import com.zenroto.loan.response.RepaymentPlan;
import com.zenroto.loan.model.BankInfo;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class RepaymentActivity extends BaseActivity{
    private EditText amountInput;
    private Button payButton;
    private Button cancelButton;
    private TextView nextRepaymentMoneyView;
    private TextView signDayView;
    private TextView signMoneyView;
    private TextView loanBalanceView;
    private ListView bankListView;
    private TextView noteView;
    /**
     * Starts as a fresh BankInfo rather than null, so the pay handler can call getPaymentId before
     * any row is tapped; that handler treats a blank id as no selection.
     */
    private BankInfo selectedBank = new BankInfo();
    public RepaymentActivity() {
        super(true, R.id.ll_root_repayment_bg);
    }
    private void bindViews() {
        //Preperation
        nextRepaymentMoneyView = (TextView)findViewById(R.id.tv_repayment_next_meoney);
        amountInput = (EditText)findViewById(R.id.et_repayment_money);
        // Number class with the decimal flag: digits and a decimal point, such as 1200.50, but no
        // sign.
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        Button returnButton = (Button)findViewById(R.id.btn_repayment_back);
        TextView helpButton = (TextView)findViewById(R.id.tv_repayment_help);
        payButton = (Button)findViewById(R.id.btn_repayment_pay);
        cancelButton = (Button)findViewById(R.id.btn_repayment_cancel);
        signDayView = (TextView)findViewById(R.id.tv_repayment_sign_day);
        signMoneyView = (TextView)findViewById(R.id.tv_repayment_sign_money);
        loanBalanceView = (TextView)findViewById(R.id.tv_repayment_loan_balance);
        bankListView = (ListView)findViewById(R.id.lv_repayment_bank_info);
        noteView = (TextView)findViewById(R.id.tv_repayment_note);

        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RepaymentActivity.this,HelpActivity.class);
                startActivity(intent);
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a chosen payment id, only a toast appears and no request is sent.
                if (StringUtils.isBlank(selectedBank.getPaymentId())){
                    DialogHelper.showToast("请选择支付方式");
                }else {
                    // The amount goes out as the typed text, unparsed, so an empty field is sent
                    // as an empty string.
                    String money = amountInput.getText().toString();
                    RepaymentRequest request = new RepaymentRequest();
                    request.setRepaymentAmt(money);
                    request.setPaymentType(selectedBank.getPaymentId());
                    sendRequest(request);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repayment);
        bindViews();
        // The plan request is sent only after bindViews has bound the views that its reply
        // handler writes to.
        RepaymentPageRequest request = new RepaymentPageRequest();
        sendRequest(request);
    }
    /**
     * Acts only on success. A non-blank message is shown and the user stays on this screen. A
     * blank one opens InterestActivity carrying the selected bank plus the repayment, total, fee
     * and fee-note values from this reply. A failed reply changes nothing on screen.
     */
    public void onEvent(final RepaymentFeeSummary event){
        if (event.isSuccess() == true){
            if (StringUtils.isNotBlank(event.getSuccessMessage())){
                AlertDialog.Builder builder = new AlertDialog.Builder(RepaymentActivity.this);
                builder.setTitle("提示");
                builder.setMessage(event.getSuccessMessage());
                builder.setCancelable(true);
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                Dialog dialog = builder.create();
                dialog.show();
            }else {
                Intent intent = new Intent(RepaymentActivity.this,InterestActivity.class);
                intent.putExtra("INTENT_REPAYMENT_BANK_INFO",selectedBank);
                intent.putExtra("INTENT_REPAYMENT_PAY_MONEY",event.getRepaymentAmount());
                intent.putExtra("INTENT_REPAYMENT_TOTAL_REPAYMENT_AMT",event.getTotalPaymentAmount());
                intent.putExtra("INTENT_REPAYMENT_FEEAMT",event.getFeeAmount());
                intent.putExtra("INTENT_REPAYMENT_REPAYMENTNOTE",event.getPaymentFeeDetailNote());
                startActivity(intent);
            }
        }
    }
    public void onEvent(final RepaymentPlan event){
            if (event.isSuccess() == true){
                if (StringUtils.isNotBlank(event.getSuccessMessage())){
                    AlertDialog.Builder builder = new AlertDialog.Builder(RepaymentActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage(event.getSuccessMessage());
                    builder.setCancelable(true);
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.show();
                }
            }
            // These figures are written whether or not the reply succeeded, after any success
            // dialog has been built.
            nextRepaymentMoneyView.setText(event.getRepaymentAmountPerMonth());
            signDayView.setText(event.getContractDay());
            signMoneyView.setText(event.getLoanAmount());
            loanBalanceView.setText(event.getLoanOutstandingAmount());
            noteView.setText(event.getRepaymentFeeNote());
            // Kept final so the click listener can index the same list the adapter was built from:
            // the row at position i maps to banks.get(i). Each reply installs a new adapter and a
            // new listener.
            final List<BankInfo> banks = event.getPaymentBaseInfo();
            RepaymentBankAdapter adapter = new RepaymentBankAdapter(RepaymentActivity.this, banks);
            bankListView.setAdapter(adapter);
            bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The note becomes the page's fee note followed directly by the bank's
                    // description, with no separator, and the tapped bank becomes the one the pay
                    // button sends.
                    noteView.setText(event.getRepaymentFeeNote() + banks.get(i).getDescription());
                    selectedBank = banks.get(i);
                }
            });
    }
}
