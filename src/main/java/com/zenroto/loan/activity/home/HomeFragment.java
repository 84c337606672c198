/*
 * Drives the loan home screen: it binds the activity's views once the activity exists, asks for
 * user info on each resume, and rebuilds the screen from events delivered to its onEvent
 * overloads. A LoanStatus event refreshes the stored access token, sends a home-info request and
 * then shows or hides the repayment, loan-info and button areas according to its status string.
 * API replies for the home-page-info id turn selected error codes into dialogs that lead to the
 * login or identity screens, UnreadCount toggles the message dot, and PushMessageEvent shows a
 * blocking notice. All handlers write through the view fields set by bindViews, so that method
 * must run first. onPause schedules a delayed hide of the loan areas, and onResume cancels it.
 */
package com.zenroto.loan.activity.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.a.a.a.net.ApiRequest;

import com.zenroto.loan.R;
import com.zenroto.loan.activity.BaseFragment;
import com.zenroto.loan.activity.LoginActivity;
import com.zenroto.loan.activity.message.MessageActivity;
import com.zenroto.loan.activity.record.ApplicationInfoActivity;
import com.zenroto.loan.activity.setting.IdentityActivity;
import com.zenroto.loan.storage.SessionManager;
import com.zenroto.loan.net.api.HomeInfoRequest;
import com.zenroto.loan.net.api.UserInfoRequest;
import com.zenroto.loan.response.LoanStatus;
import com.zenroto.loan.response.UnreadCount;
import com.zenroto.loan.push.PushMessageEvent;

import org.apache.commons.lang.StringUtils;

public class HomeFragment extends BaseFragment {
    /**
     * Bound to the looper of the thread that creates the fragment; it carries only the delayed
     * hide posted by onPause, which onResume clears.
     */
    private final Handler handler = new Handler();
    private View rootView;
    private TextView repaymentBank;
    private TextView repaymentNumber;
    private TextView nextRepaymentDay;
    private TextView nextRepaymentMoney;
    private TextView loanBalance;
    private TextView loanNextRepaymentMoney;
    private TextView toastView;
    private TextView helpView;
    private TextView loanInfoView;
    private TextView loanInfoTitle;
    private TextView signDay;
    private TextView signMoney;
    private TextView loanNextRepaymentDay;
    private TextView loanBalanceInfo;
    private TextView loanInfoTotal;
    private Button onlineRepaymentButton;
    private Button addLoanButton;
    private Button lastInfoStatusButton;
    private ImageView messageDot;
    private RelativeLayout messageLayout;
    private RelativeLayout nextRepaymentDayBg;
    private RelativeLayout nextRepaymentMoneyBg;
    private LinearLayout loanInfoBg;
    private LinearLayout loanItemCell1Bg;
    private LinearLayout addLastStatusBg;
    public HomeFragment() {
        super(true, R.id.ll_root_fragment_home_bg);
    }
    /**
     * Looks each view up through the host activity rather than rootView, so the fragment's layout
     * must already be in the activity's view tree, which holds once onActivityCreated runs after
     * onCreateView. Every view the event handlers write is assigned here, so a handler that ran
     * before this would find null fields.
     */
    private void bindViews() {
        nextRepaymentDay = (TextView)getActivity().findViewById(R.id.tv_home_next_repayment_day);
        nextRepaymentMoney = (TextView)getActivity().findViewById(R.id.tv_home_next_repayment_money);
        toastView = (TextView)getActivity().findViewById(R.id.tv_home_toast);
        helpView = (TextView)getActivity().findViewById(R.id.tv_home_help);
        loanBalance = (TextView)getActivity().findViewById(R.id.tv_home_loan_balance);
        loanNextRepaymentMoney = (TextView)getActivity().findViewById(R.id.tv_home_loan_next_repayment_money);
        messageLayout = (RelativeLayout)getActivity().findViewById(R.id.rl_home_message);
        messageDot = (ImageView)getActivity().findViewById(R.id.iv_home_message_point);
        loanInfoView = (TextView)getActivity().findViewById(R.id.tv_home_loan_info);
        loanInfoTotal = (TextView)getActivity().findViewById(R.id.tv_home_loan_info_total);
        onlineRepaymentButton = (Button)getActivity().findViewById(R.id.btn_home_online_repayment);
        addLoanButton = (Button)getActivity().findViewById(R.id.btn_home_add_loan);
        signDay = (TextView)getActivity().findViewById(R.id.tv_home_sign_day);
        signMoney = (TextView)getActivity().findViewById(R.id.tv_home_sign_money);
        loanNextRepaymentDay = (TextView)getActivity().findViewById(R.id.tv_home_loan_next_repayment_day);
        loanInfoTitle = (TextView)getActivity().findViewById(R.id.tv_home_loan_info_title);
        loanBalanceInfo = (TextView)getActivity().findViewById(R.id.tv_home_loan_balance_info);
        repaymentBank = (TextView)getActivity().findViewById(R.id.tv_home_repayment_bank);
        repaymentNumber = (TextView)getActivity().findViewById(R.id.tv_home_repayment_number);
        nextRepaymentDayBg = (RelativeLayout)getActivity().findViewById(R.id.rl_home_next_repayment_day_bg);
        nextRepaymentMoneyBg = (RelativeLayout)getActivity().findViewById(R.id.rl_home_next_repayment_money_bg);
        lastInfoStatusButton = (Button)getActivity().findViewById(R.id.btn_home_last_info_status);
        loanInfoBg = (LinearLayout)getActivity().findViewById(R.id.ll_home_loan_info_bg);
        loanItemCell1Bg = (LinearLayout)getActivity().findViewById(R.id.ll_home_loan_item_cell1_bg);
        addLastStatusBg = (LinearLayout)getActivity().findViewById(R.id.ll_home_add_last_status_bg);
        // The four click targets each open a screen with no extras; the status button's listener
        // is installed later, per event, in onEvent(LoanStatus).
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(),HelpActivity.class);
                startActivity(intent);
            }
        });
        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(),MessageActivity.class);
                startActivity(intent);
            }
        });
        onlineRepaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(),RepaymentActivity.class);
                startActivity(intent);
            }
        });
        addLoanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(),ApplicationActivity.class);
                startActivity(intent);
            }
        });
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays. It is set on
        // the host activity's window, so it also covers that activity's other content, and it is
        // added again each time the activity is created.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        bindViews();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home,null);
        return rootView;
    }
    @Override
    public void onEvent(ApiRequest event){
        // Only replies whose data equals the home-page-info id are handled here; other requests
        // pass through without a dialog. Codes are checked in order, so 0401, 0402, 0403 and 0405
        // never reach the generic branch, and any other code with a blank message shows nothing.
        if (event.getData().equals("API_ID_REQUEST_HOME_PAGE_INFO")){
            if (event.getErrorCode().equals("0402") || event.getErrorCode().equals("0403") || event.getErrorCode().equals("0401")){
                    // Cancelable, so back or an outside tap closes it without the login redirect;
                    // only confirm opens LoginActivity and clears the logged-in flag.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("提示");
                    builder.setMessage(event.getErrorMessage());
                    builder.setCancelable(true);
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            Intent intent = new Intent(getContext(),LoginActivity.class);
                            startActivity(intent);
                            SessionManager.getInstance(getContext()).setLoggedIn(false);
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.show();
            }else if(event.getErrorCode().equals("0405")){
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("提示");
                builder.setMessage(event.getErrorMessage());
                // Not cancelable: confirm is the only way out, and it always opens
                // IdentityActivity.
                builder.setCancelable(false);
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Intent intent = new Intent(getContext(), IdentityActivity.class);
                        startActivity(intent);
                    }
                });
                Dialog dialog = builder.create();
                dialog.show();
            }
            else if (!StringUtils.isBlank(event.getErrorMessage())){
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("提示");
                builder.setMessage(event.getErrorMessage());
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
    }
    public void onEvent(final UnreadCount event){
        // A non-blank token replaces the stored one with the Bearer prefix added, so abc is stored
        // as "Bearer abc"; a blank token leaves the stored one unchanged.
        String accessToken = event.getToken();
        if (StringUtils.isNotBlank(accessToken)){
            SessionManager.getInstance(getContext()).setAccessToken("Bearer "+accessToken);
        }
        // The count arrives as a decimal string: "3" shows the dot, while "0" or a negative value
        // hides it.
        if (Integer.parseInt(event.getUnreadCount())>0){
            messageDot.setVisibility(View.VISIBLE);
        }else {
            messageDot.setVisibility(View.GONE);
        }
    }
    /**
     * Refreshes the token the same way as the UnreadCount handler and sends a HomeInfoRequest on
     * every event, whatever its outcome. It then shows any success message and lays out the screen
     * by status.
     */
    public void onEvent(final LoanStatus event){
        String token = event.getToken();
        if (StringUtils.isNotBlank(token)){
            SessionManager.getInstance(getContext()).setAccessToken("Bearer "+token);
        }
        HomeInfoRequest request = new HomeInfoRequest();
        sendRequest(request);
        // The dialog needs both success and a non-blank message; the layout below runs either way.
        if (event.isSuccess() == true){
            if (StringUtils.isNotBlank(event.getSuccessMessage())){
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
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
        // Bank name, account and loan summary are written for every status, including one that
        // none of the branches below matches; for such a status these three lines are the only
        // change.
        repaymentBank.setText(event.getBankName());
        repaymentNumber.setText(event.getBankAccountCode());
        loanInfoTotal.setText(event.getLoanInfo());
        final String status = event.getLoanStatus();
        // Status 0 fills the full schedule and loan card and shows the add/status row. It also
        // shows again the four containers that status 1 or 3, or the onPause hide, may have set to
        // GONE.
        if (status.equals("0")){
            signDay.setText(event.getContractDay());
            nextRepaymentDay.setText(event.getNextRepaymentDay());
            loanNextRepaymentDay.setText(event.getNextRepaymentDay());
            nextRepaymentMoney.setText(event.getRepaymentAmountPerMonth());
            // Status 2 turns both amounts red.
            nextRepaymentMoney.setTextColor(getResources().getColor(R.color.text_main));
            loanNextRepaymentMoney.setTextColor(getResources().getColor(R.color.text_main));
            loanBalanceInfo.setVisibility(View.VISIBLE);
            loanBalanceInfo.setText(event.getLoanOutstandingAmountInfo());
            loanInfoView.setVisibility(View.GONE);
            toastView.setText(event.getBaseDateInfo());
            // The online-repayment button follows isRepaymentOnline both ways, so a false value
            // here hides a button that an earlier event showed.
            if (!event.isRepaymentOnline()){
                onlineRepaymentButton.setVisibility(View.GONE);
            }else {
                onlineRepaymentButton.setVisibility(View.VISIBLE);
            }
            // An earlier status may have hidden the add/status row.
            addLastStatusBg.setVisibility(View.VISIBLE);
            // With a last-loan id, the coloured status button takes the place of the add-loan
            // button; without one, the status button is hidden and isChangeLoanStatus decides the
            // rest.
            if (StringUtils.isNotBlank(event.getLastLoanId())){
                String color = event.getLastColorForApp();
                // RoundRectShape takes eight radius values, an x/y pair for each corner, here 10
                // px each.
                float[] radii = {10,10,10,10,10,10,10,10};
                float[] outRadii = {10,10,10,10,10,10,10,10};
                float insetLeft = 0, insetTop = 0, insetRight = 0, insetBottom = 0;
                RectF insetRect = new RectF(insetLeft, insetTop, insetRight, insetBottom);
                RoundRectShape roundRectShape=new RoundRectShape(radii, insetRect, outRadii);
                ShapeDrawable bgDrawable = new ShapeDrawable(roundRectShape);
                // The colour string must be in a form Color.parseColor accepts, such as #RRGGBB or
                // #AARRGGBB.
                bgDrawable.getPaint().setColor(Color.parseColor(color));
                bgDrawable.getPaint().setStyle(Paint.Style.FILL);
                lastInfoStatusButton.setBackground(bgDrawable);
                lastInfoStatusButton.setVisibility(View.VISIBLE);
                lastInfoStatusButton.setText(event.getLastDesForApp());
                addLoanButton.setVisibility(View.GONE);
                // The listener captures this event, so clicks read the last-loan data of the event
                // that installed it; each later status-0 event with a last-loan id installs a new
                // one.
                lastInfoStatusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String needCreditAuth = event.getLastNeedCreditAuth();
                        // A flag of 1 opens AuthorityLoanActivity and 0 opens
                        // ApplicationInfoActivity for the last loan id; any other value makes the
                        // click do nothing.
                        if (needCreditAuth.equals("1")){
                            Intent intent = new Intent(getContext(), AuthorityLoanActivity.class);
                            startActivity(intent);
                        }else if(needCreditAuth.equals("0")){
                            Intent intent = new Intent(getContext(), ApplicationInfoActivity.class);
                            intent.putExtra("INTENT_APPLICATIONINFO_ID",event.getLastLoanId());
                            startActivity(intent);
                        }
                    }
                });
            }else {
                lastInfoStatusButton.setVisibility(View.GONE);
                // When isChangeLoanStatus is false, the whole add/status row is hidden, undoing
                // the VISIBLE set above; otherwise only the add-loan button shows. For example, no
                // last-loan id with isChangeLoanStatus false leaves neither button nor row on
                // screen.
                if (!event.isChangeLoanStatus()){
                    addLoanButton.setVisibility(View.GONE);
                    addLastStatusBg.setVisibility(View.GONE);
                }else {
                    addLoanButton.setVisibility(View.VISIBLE);
                }
            }
            String nextMoney = event.getRepaymentAmountPerMonth();
            // A blank monthly amount shows as - in the loan card, while nextRepaymentMoney above
            // still receives the raw value, blank or not.
            if (StringUtils.isNotBlank(nextMoney)){
                loanNextRepaymentMoney.setText(nextMoney);
            }else {
                loanNextRepaymentMoney.setText("-");
            }
            signMoney.setText(event.getLoanAmount());
            loanBalance.setText(event.getLoanOutstandingAmount());
            nextRepaymentDayBg.setVisibility(View.VISIBLE);
            nextRepaymentMoneyBg.setVisibility(View.VISIBLE);
            loanInfoBg.setVisibility(View.VISIBLE);
            loanItemCell1Bg.setVisibility(View.VISIBLE);
        }else if (status.equals("1")){
            loanInfoBg.setVisibility(View.GONE);
            nextRepaymentDayBg.setVisibility(View.GONE);
            nextRepaymentMoneyBg.setVisibility(View.GONE);
            onlineRepaymentButton.setVisibility(View.GONE);
            addLoanButton.setVisibility(View.GONE);
            loanInfoView.setText(event.getLoanInfo());
            loanInfoView.setTextColor(getResources().getColor(R.color.home_cellbg));
            loanInfoTitle.setText("贷款详情");
            loanInfoView.setVisibility(View.VISIBLE);
            loanItemCell1Bg.setVisibility(View.VISIBLE);
            addLastStatusBg.setVisibility(View.GONE);
        }else if (status.equals("2")){
            signDay.setText(event.getContractDay());
            nextRepaymentDay.setText(event.getNextRepaymentDay());
            loanNextRepaymentDay.setText(event.getNextRepaymentDay());
            nextRepaymentMoney.setText("请联系客服:" + event.getAreaHotLine());
            nextRepaymentMoney.setTextColor(getResources().getColor(R.color.red_text));
            loanBalanceInfo.setVisibility(View.VISIBLE);
            loanBalanceInfo.setText(event.getLoanOutstandingAmountInfo());
            toastView.setText(event.getBaseDateInfo());
            onlineRepaymentButton.setVisibility(View.GONE);
            addLoanButton.setVisibility(View.GONE);
            loanNextRepaymentMoney.setText("请联系客服:" + event.getAreaHotLine());
            loanNextRepaymentMoney.setTextColor(getResources().getColor(R.color.red_text));
            signMoney.setText(event.getLoanAmount());
            loanBalance.setText(event.getLoanOutstandingAmount());
            loanInfoView.setVisibility(View.GONE);
            loanInfoBg.setVisibility(View.VISIBLE);
            loanItemCell1Bg.setVisibility(View.VISIBLE);
            addLastStatusBg.setVisibility(View.GONE);
        }else if(status.equals("3")){
            loanInfoBg.setVisibility(View.GONE);
            nextRepaymentDayBg.setVisibility(View.GONE);
            nextRepaymentMoneyBg.setVisibility(View.GONE);
            onlineRepaymentButton.setVisibility(View.GONE);
            addLoanButton.setVisibility(View.GONE);
            loanInfoView.setText(event.getLoanInfo());
            loanInfoView.setTextColor(getResources().getColor(R.color.red_text));
            loanInfoTitle.setText("贷款详情");
            loanInfoView.setVisibility(View.VISIBLE);
            loanItemCell1Bg.setVisibility(View.VISIBLE);
            addLastStatusBg.setVisibility(View.GONE);
        }

    }
    public void onEvent(final PushMessageEvent event){
        // Uses the AlertDialog style and cannot be cancelled, so confirm is the only way out. Only
        // type 1 leads anywhere, opening ApplicationInfoActivity with the application id; any
        // other type just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialog);
        builder.setTitle("提示");
        builder.setMessage(event.getMessage());
        builder.setCancelable(false);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (event.getType().equals("1")){
                    Intent intent = new Intent(getContext(), ApplicationInfoActivity.class);
                    intent.putExtra("INTENT_APPLICATIONINFO_ID",event.getApplicationId());
                    startActivity(intent);
                }
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }
    @Override
    public void onPause() {
        super.onPause();
        // The hide runs 500 ms after pausing. If the fragment resumes sooner, onResume removes it
        // before it runs; otherwise these areas stay hidden until a later LoanStatus event shows
        // the ones its status uses.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loanItemCell1Bg.setVisibility(View.GONE);
                loanInfoBg.setVisibility(View.GONE);
                onlineRepaymentButton.setVisibility(View.GONE);
                addLoanButton.setVisibility(View.GONE);
                lastInfoStatusButton.setVisibility(View.GONE);
            }
        },500);
    }
    @Override
    public void onResume() {
        // User info is requested on every resume, including the first, before super.onResume runs.
        UserInfoRequest request = new UserInfoRequest();
        sendRequest(request);
        // A hide still waiting from onPause would hide what this refresh shows.
        handler.removeCallbacksAndMessages(null);
        super.onResume();
    }
}
