/*
 * Drives the credit authorisation screen against the test server. It waits for the server's
 * prompt, then taps OK without ticking the agreement and expects only a toast, credit_auth still
 * "0" and no new screen. It then ticks the agreement and taps OK again, and expects credit_auth
 * "1" and an AuthorityWebViewActivity that loads the credit-investigation rule page. A second
 * opening of AuthorityLoanActivity shows the already-agreed wording and hides both the OK button
 * and the agreement row.
 */
package com.zenroto.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.zenroto.loan.activity.authority.AuthorityWebViewActivity;
import com.zenroto.loan.activity.home.AuthorityLoanActivity;

/** Credit authorisation: AuthorityLoanActivity -> the server -> AuthorityWebViewActivity. */
public class AuthorityTest extends AppTestBase {

    @Test
    public void agreeingAuthorisesAndOpensThePage() throws Exception {
        JSONObject account = server.account("13900139000");
        loggedIn(account.getString("mobile"));
        AuthorityLoanActivity activity = open(AuthorityLoanActivity.class);
        View root = activity.findViewById(android.R.id.content);
        // The prompt arrives from the server after the screen opens, so reading the text view
        // before this wait would give an empty string.
        await(() -> text(activity, R.id.tv_authority_loan_agreed).length() > 0);
        assertEquals("为审核您的增贷申请，需要您授权我司查询您的个人征信信息。", text(activity, R.id.tv_authority_loan_agreed));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_authority_loan_ok).getVisibility());

        click(root, R.id.btn_authority_loan_ok);
        assertEquals("请同意获取信用授权书", ShadowToast.getTextOfLatestToast());
        assertEquals("0", account.getString("credit_auth"));
        // getNextStartedActivity removes the intent it returns, so null here shows that the
        // refused tap started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(root, R.id.ll_authority_agree__bg);
        click(root, R.id.btn_authority_loan_ok);
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity call
        // below can still read it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthorityWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", account.getString("credit_auth"));
        AuthorityWebViewActivity page = open(AuthorityWebViewActivity.class, next);
        WebView web = (WebView) page.findViewById(R.id.wv_authority_webview);
        assertEquals("https://app.lender.example/rule/creditInvestigation", shadowOf(web).getLastLoadedUrl());

        // A fresh instance reads credit_auth "1" back from the server, which is why its text
        // begins with the already-agreed wording instead of the prompt.
        AuthorityLoanActivity again = open(AuthorityLoanActivity.class);
        await(() -> text(again, R.id.tv_authority_loan_agreed).startsWith("您已于"));
        assertEquals(View.GONE, again.findViewById(R.id.btn_authority_loan_ok).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.ll_authority_agree__bg).getVisibility());
    }
}
