/*
 * Tests the repayment-term trial screen for application 1007, the entry at index 6 of the server
 * account's applications. openTrial starts it the way ApplicationInfoActivity does, optionally
 * with a suggested term of 12 and its per-term amount. It waits until the balance has loaded and
 * the period row accepts clicks. The tests pick a term on a NumberPicker dialog, calculate, and
 * confirm. The server-side status then shows the outcome: "04" with interest due today leads to
 * TodayInterestAmtActivity, "05" with none leads home, and "07" means the user gave up. A term
 * saved earlier on the server must be preselected and computed.
 */
package com.zenroto.loan;

import static com.zenroto.loan.ApplicationInfoTest.application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.zenroto.loan.activity.HomeActivity;
import com.zenroto.loan.activity.record.RepaymentTrailActivity;
import com.zenroto.loan.activity.record.TodayInterestAmtActivity;

/** RepaymentTrailActivity for application 1007 (status "02"), opened as ApplicationInfoActivity opens it. */
public class RepaymentTrailTest extends AppTestBase {

    /**
     * With suggested set, the intent carries a 12-term suggestion and its per-term amount of
     * 2932.01; without it the screen has only what the server has saved.
     */
    private Activity openTrial(boolean suggested) throws Exception {
        loggedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RepaymentTrailActivity.class);
        intent.putExtra("INTENT_APPLICATIONINFO_ID", "1007");
        if (suggested) {
            intent.putExtra("INTENT_APPLICATIONINFO_SUGGEST_REPAYMENT_TERM", "12");
            intent.putExtra("INTENT_APPLICATIONINFO_SUGGEST_PER_REPAYMENT_AMT", "2932.01");
        }
        Activity activity = open(RepaymentTrailActivity.class, intent);
        // The period row gets its click listener only after loading, so clicking it earlier would
        // do nothing; both conditions are awaited together.
        await(() -> text(activity, R.id.tv_repayment_trial_borrow_balance).equals("15000.00元")
                && activity.findViewById(R.id.rl_repayment_trial_periods_bg).hasOnClickListeners());
        return activity;
    }

    /**
     * Confirms the term and accepts the screen's own confirmation dialog through its OK button.
     */
    private static void confirmTerm(View root) {
        click(root, R.id.btn_repayment_trial_confirm_result);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dac_ok).performClick();
    }

    @Test
    public void pickCalculateConfirmWithInterestDue() throws Exception {
        Activity activity = openTrial(true);
        View root = activity.getWindow().getDecorView();
        assertEquals("18000.00元", text(activity, R.id.tv_repayment_trial_add_borrow_money));
        assertEquals("12期", text(activity, R.id.tv_repayment_trial_periods));
        // The "(recommended)" tip shows while the chosen term equals the suggested one and is
        // cleared once another term is picked.
        assertEquals(" (推荐)", text(activity, R.id.tv_repayment_trial_tip_term));

        click(root, R.id.rl_repayment_trial_periods_bg);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker wheel = (NumberPicker) shadowOf(picker).getView();
        // The wheel's displayed values run from "3" at index 0 to "24" at its max index; index 3
        // is shown as "6", as the next check proves.
        assertEquals("3", wheel.getDisplayedValues()[0]);
        assertEquals("24", wheel.getDisplayedValues()[wheel.getMaxValue()]);
        wheel.setValue(3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the dialog posts work to the main looper, and the period text updates only
        // after that work runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("6期", text(activity, R.id.tv_repayment_trial_periods));
        assertEquals("", text(activity, R.id.tv_repayment_trial_tip_term));

        click(root, R.id.btn_repayment_trial_confirm_result);
        // Confirming before calculating shows a toast, so a term must be calculated and seen
        // before it can be confirmed.
        assertEquals("请按计算健并确认每期还款金额", ShadowToast.getTextOfLatestToast());

        click(root, R.id.btn_repayment_trial_reckon);
        await(() -> text(activity, R.id.tv_repayment_trial_confirm_periods).equals("6期"));
        // The per-term amount for 6 terms comes from the server's calculation; the saved-term test
        // expects the same 5694.10.
        assertEquals("5694.10元", text(activity, R.id.tv_repayment_trial_every_repayment_money));

        confirmTerm(root);
        Intent next = nextStarted(activity, TodayInterestAmtActivity.class);
        assertEquals("1007", next.getStringExtra("INTENT_APPLICATIONINFO_ID"));
        // Interest due today sets status "04" on the server, stores the 6-term choice and records
        // 162.00 as today's interest to pay.
        assertEquals("04", application(this, 6).getString("status"));
        assertEquals("6", application(this, 6).getString("repayment_term"));
        assertEquals("162.00", application(this, 6).getString("today_interest"));
    }

    @Test
    public void confirmSuggestedTermWithNoInterestGoesHome() throws Exception {
        // Setting the last repayment day to today makes no interest due, so confirming goes
        // straight home.
        server.account(MOBILE).getJSONObject("loan").put("last_repayment_day", LocalDate.now().toString());
        Activity activity = openTrial(true);
        confirmTerm(activity.getWindow().getDecorView());
        nextStarted(activity, HomeActivity.class);
        assertTrue(activity.isFinishing());
        assertEquals("05", application(this, 6).getString("status"));
        // Confirming an uncalculated suggested term keeps the suggested per-term amount, 2932.01,
        // and sets status "05".
        assertEquals("2932.01", application(this, 6).getString("per_repayment_amt"));
    }

    @Test
    public void giveUpGoesHome() throws Exception {
        Activity activity = openTrial(true);
        click(activity.getWindow().getDecorView(), R.id.btn_repayment_trial_stop_result);
        // android.R.id.button1 is the positive button of the give-up confirmation dialog.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        confirm("您已放弃本次增贷申请");
        nextStarted(activity, HomeActivity.class);
        assertTrue(activity.isFinishing());
        assertEquals("07", application(this, 6).getString("status"));
    }

    @Test
    public void noPeriodChosenShowsToastsAndASavedTermIsCalculated() throws Exception {
        Activity activity = openTrial(false);
        assertEquals("", text(activity, R.id.tv_repayment_trial_periods));
        click(activity.getWindow().getDecorView(), R.id.btn_repayment_trial_reckon);
        assertEquals("请选择还款期数", ShadowToast.getTextOfLatestToast());
        // Resetting toasts makes the next check prove the confirm button showed its own toast
        // rather than leaving the reckon toast in place.
        ShadowToast.reset();
        click(activity.getWindow().getDecorView(), R.id.btn_repayment_trial_confirm_result);
        assertEquals("请选择还款期数", ShadowToast.getTextOfLatestToast());

        // a term saved earlier is the one calculated
        application(this, 6).put("repayment_term", "6");
        // Opened without a suggestion, the screen takes the term saved on the application record,
        // so calculating needs no pick.
        Activity saved = openTrial(false);
        assertEquals("6期", text(saved, R.id.tv_repayment_trial_periods));
        click(saved.getWindow().getDecorView(), R.id.btn_repayment_trial_reckon);
        await(() -> text(saved, R.id.tv_repayment_trial_every_repayment_money).equals("5694.10元"));
    }
}
