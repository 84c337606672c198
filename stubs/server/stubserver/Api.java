// Stands in for the loan backend server's JSON API on loans.example, which cannot be had.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import stubserver.LoanStubServer.Fail;

import static stubserver.LoanStubServer.list;
import static stubserver.LoanStubServer.money;
import static stubserver.LoanStubServer.num;
import static stubserver.LoanStubServer.str;

/** One method per endpoint group; every answer is computed from the state and the request. */
final class Api {
    /**
     * Page size for page(): with five rows a page, current_page is from / 5 + 1.
     */
    private static final int PAGE = 5;
    /** Application statuses that are still in progress. */
    static final List<String> OPEN = Arrays.asList("01", "02", "04", "05");

    private Api() {
    }

    /** The reply for path, or null when no endpoint has that path. */
    static JSONObject call(LoanStubServer s, String path, JSONObject req, JSONObject a) {
        // "/api/nonauth/" is 13 characters, so only the endpoint name remains. This test runs
        // first because these paths also start with "/api/"; a may still be non-null here, and
        // logout uses it.
        if (path.startsWith("/api/nonauth/")) return nonauth(s, path.substring(13), req, a);
        if (!path.startsWith("/api/")) return null;
        // Every other /api/ endpoint needs the account that a stands for; without it the call
        // fails with 0401 before any endpoint runs.
        if (a == null) throw new Fail("0401", "登录已失效，请重新登录");
        JSONObject o = s.reply("0000", "", a.getString("token"));
        JSONObject c = s.config();
        JSONObject app;
        // Strips "/api/" (5 characters); an unknown name reaches default and returns null.
        switch (path.substring(5)) {
            case "obligationInfo":
                summary(s, a, o);
                break;
            case "getUnreadNotificationCount":
                // Counts messages whose read_flg is anything but "1", so a message with no flag
                // counts as unread.
                o.put("unread_count", String.valueOf(list(a, "messages").stream().filter(m -> !"1".equals(m.getString("read_flg"))).count()));
                break;
            case "getNotification": {
                List<JSONObject> ms = list(a, "messages");
                // Newest first: ordered by time, then by id, and the whole order reversed. Of two
                // messages with the same minute, the one with the higher id comes first.
                ms.sort(Comparator.comparing((JSONObject m) -> m.getString("time")).thenComparing(m -> m.getIntValue("id")).reversed());
                page(ms, str(req, "last_id"), o);
                break;
            }
            case "notificationRead":
                // find throws 0203 for an unknown id; marking a message that is already read
                // changes nothing.
                find(a, "messages", str(req, "notification_id"), "消息不存在").put("read_flg", "1");
                break;
            case "getAlterLoanList": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject p : list(a, "applications")) {
                    JSONObject d = detail(s, a, p);
                    JSONObject r = new JSONObject();
                    // A list row keeps only these summary keys of the full detail.
                    for (String k : new String[]{"id", "apply_no", "apply_time", "apply_amt", "app_ctrl_status", "des_for_app", "color_for_app"}) r.put(k, d.get(k));
                    rows.add(r);
                }
                // Same newest-first order as the messages, so a last_id from one page finds its
                // place in the next call.
                rows.sort(Comparator.comparing((JSONObject r) -> r.getString("apply_time")).thenComparing(r -> r.getIntValue("id")).reversed());
                page(rows, str(req, "last_id"), o);
                break;
            }
            case "creditInvestigationAuthInfo": {
                boolean done = "1".equals(a.getString("credit_auth"));
                // The flag is inverted: "1" means authorisation is still needed, "0" means it is
                // done.
                o.put("credit_investigation_flg", done ? "0" : "1");
                o.put("message", done ? "您已于" + str(a, "credit_auth_day") + "完成征信授权。"
                        : "为审核您的增贷申请，需要您授权我司查询您的个人征信信息。");
                break;
            }
            case "creditInvestigationAuth":
                // Authorisation happens once. Applications created before it wait in 01, because
                // applyAlterLoan reviews only when already authorised, so all of them are approved
                // here.
                if (!"1".equals(a.getString("credit_auth"))) {
                    a.put("credit_auth", "1");
                    a.put("credit_auth_day", LocalDate.now().toString());
                    for (JSONObject p : list(a, "applications")) {
                        if ("01".equals(p.getString("status"))) review(s, a, p);
                    }
                }
                o.put("creditInvestigationUrl", "https://app.lender.example/rule/creditInvestigation");
                break;
            case "getApplyLoanUserInfo":
                for (String k : new String[]{"home_address", "corporation", "corporation_address"}) o.put(k, str(a, k));
                o.put("agreement_url", "/rule/loanAgreement");
                o.put("apply_amt_min", c.getString("apply_amt_min"));
                o.put("apply_amt_max", c.getString("apply_amt_max"));
                break;
            case "sendSMSForApplyLoanSelfConfirm":
                // The captcha is checked and used up before any SMS code is made.
                captcha(s, req);
                sms(s, "apply", a.getString("mobile"), o);
                break;
            case "applyAlterLoan": {
                // The password or SMS code is checked before eligibility, but the SMS key is
                // removed only once every check has passed, so a refused application leaves the
                // code usable for a retry.
                String key = confirm(s, a, req, "apply");
                // Only a loan in status "0" (balance owing, not frozen, not overdue) with no
                // application in an OPEN status may be topped up.
                if (!"0".equals(loanStatus(a.getJSONObject("loan"))) || openApp(a) != null) {
                    throw new Fail("0202", "您当前不能申请增贷");
                }
                BigDecimal amt = num(str(req, "apply_amt"));
                // Bounds are inclusive. For example, with a minimum of 1000, an amount of 999
                // fails with 0201 and 1000 passes.
                if (amt == null || amt.compareTo(s.config("apply_amt_min")) < 0 || amt.compareTo(s.config("apply_amt_max")) > 0) {
                    throw new Fail("0201", "增贷金额须在" + c.getString("apply_amt_min") + "至" + c.getString("apply_amt_max") + "元之间");
                }
                s.smsCodes.remove(key);
                app = new JSONObject();
                for (String k : new String[]{"other_loan_amt", "other_loan_per_repayment_amt", "credit_card_cashing_loan_amt",
                        "credit_card_cashing_per_repayment_amt", "home_address_check", "corporation_check",
                        "corporation_address_check", "register_check", "agreement_check"}) app.put(k, str(req, k));
                // seq is one counter shared by applications, messages and payment orders, so their
                // ids never collide.
                app.put("id", String.valueOf(++s.seq));
                app.put("apply_time", LoanStubServer.now());
                // apply_no is "ZL", the date as eight digits and the id; application 12 gets "ZL"
                // + yyyyMMdd + "12".
                app.put("apply_no", "ZL" + LocalDate.now().toString().replace("-", "") + app.getString("id"));
                app.put("apply_amt", money(amt));
                app.put("status", "01");
                // ver starts at 1 and bump raises it on each status change; endpoints that check
                // ver refuse a request carrying an older value.
                app.put("ver", "1");
                a.getJSONArray("applications").add(app);
                message(s, a, "增贷申请已受理", "您的增贷申请" + app.getString("apply_no") + "已受理，申请金额" + money(amt) + "元。", app.getString("id"));
                boolean authorised = "1".equals(a.getString("credit_auth"));
                // Without credit authorisation the application stays in 01 until
                // creditInvestigationAuth reviews it.
                if (authorised) review(s, a, app);
                o.put("credit_investigation_flg", authorised ? "0" : "1");
                o.put("success_message", "您的增贷申请已提交");
                break;
            }
            case "getAlterLoanDetail":
                o.putAll(detail(s, a, find(a, "applications", str(req, "alter_loan_id"), "申请不存在")));
                break;
            case "getRepaymentTermRange":
                o.put("min_term", c.getString("repayment_term_min"));
                o.put("max_term", c.getString("repayment_term_max"));
                break;
            case "simulateRepaymentPlan": {
                // The simulation neither checks ver nor stores anything; it only prices n terms of
                // the current contract amount.
                app = app(a, req, false, "02");
                int n = term(s, req);
                o.put("term", String.valueOf(n));
                o.put("per_payment_amt", money(s.annuity(contractAmt(a, app), n)));
                break;
            }
            case "confirmRepaymentTerm": {
                app = app(a, req, true, "02");
                int n = term(s, req);
                // contractAmt still computes balance plus top-up here; once contract_amt is stored
                // below, later calls return the stored figure.
                BigDecimal amt = contractAmt(a, app);
                app.put("repayment_term", String.valueOf(n));
                app.put("per_repayment_amt", money(s.annuity(amt, n)));
                app.put("contract_amt", money(amt));
                // The service fee is the contract amount times service_fee_rate; 48000 at 0.01
                // gives 480.
                app.put("contract_service_fee", money(amt.multiply(s.config("service_fee_rate"))));
                BigDecimal interest = todayInterest(s, a);
                app.put("today_interest", interest.signum() > 0 ? money(interest) : "");
                // Interest accrued since the last repayment day must be paid first (status 04);
                // with none the application goes straight to contract confirmation (05), and
                // today_interest stays blank.
                app.put("status", interest.signum() > 0 ? "04" : "05");
                bump(app);
                o.put("today_interest_flg", interest.signum() > 0 ? "1" : "0");
                break;
            }
            case "refuseAmt":
                // Refusing is allowed while the application is approved (02) or waiting for
                // today's interest (04), and it ends in 07.
                app = app(a, req, true, "02", "04");
                app.put("status", "07");
                bump(app);
                o.put("success_message", "您已放弃本次增贷申请");
                break;
            case "sendSMSForContractConfirm":
                captcha(s, req);
                sms(s, "contract", a.getString("mobile"), o);
                break;
            case "contractConfirm": {
                app = app(a, req, true, "05");
                // Status and ver are checked first, then the password or SMS code; the used SMS
                // key is removed at once.
                s.smsCodes.remove(confirm(s, a, req, "contract"));
                BigDecimal fee = num(app.getString("contract_service_fee"));
                app.put("status", "08");
                app.put("payment_date", LocalDate.now().toString());
                // The customer receives the top-up minus the fee, although the fee is charged on
                // the whole contract. With a balance of 18000, add_amt 30000 (contract 48000) and
                // fee 480, the payout is 29520.
                app.put("actual_loan_amt", money(num(app.getString("add_amt")).subtract(fee)));
                bump(app);
                JSONObject loan = a.getJSONObject("loan");
                // The contract replaces the loan: amount and balance both become the contract
                // amount. The last repayment day becomes today, so today's interest starts again
                // from zero.
                loan.put("loan_amount", app.getString("contract_amt"));
                loan.put("outstanding", app.getString("contract_amt"));
                loan.put("term", app.getString("repayment_term"));
                loan.put("contract_day", LocalDate.now().toString());
                loan.put("last_repayment_day", LocalDate.now().toString());
                loan.put("next_repayment_day", LocalDate.now().plusMonths(1).toString());
                message(s, a, "借款合同已确认", "您的增贷合同已确认，实际到账" + app.getString("actual_loan_amt") + "元。", app.getString("id"));
                break;
            }
            case "contractRefuse":
                app = app(a, req, true, "05");
                app.put("status", "09");
                bump(app);
                break;
            case "getOnlineRepaymentInfo": {
                JSONObject loan = a.getJSONObject("loan");
                // Online repayment is offered only when the loan allows it and still has a
                // positive balance; otherwise the call fails with 0301.
                if (!"1".equals(str(loan, "repayment_online")) || num(str(loan, "outstanding")).signum() <= 0) {
                    throw new Fail("0301", "您当前没有可在线还款的贷款");
                }
                summary(s, a, o);
                o.put("repayment_fee_note", c.getString("repayment_fee_note"));
                o.put("payment_base_info", methods(s));
                break;
            }
            case "repaymentAmtSimulate":
                // Simulation and order creation share repayAmount, method and fee, so the order
                // carries the same figures the customer was shown.
                fee(repayAmount(a, req), method(s, req), o);
                break;
            case "repaymentOrderCreate":
                order(s, a, "repayment", "", fee(repayAmount(a, req), method(s, req), o));
                break;
            case "getTodayInterestInfo":
                // The three today-interest endpoints need status 04 but do not check ver.
                app = app(a, req, false, "04");
                o.put("today_interest", app.getString("today_interest"));
                o.put("repayment_fee_note", c.getString("repayment_fee_note"));
                o.put("payment_base_info", methods(s));
                break;
            case "todayInterestAmtSimulate":
                app = app(a, req, false, "04");
                fee(num(app.getString("today_interest")), method(s, req), o);
                break;
            case "todayInterestOrderCreate":
                app = app(a, req, false, "04");
                // The order is linked to the application through its id; a repayment order is
                // linked to none.
                order(s, a, "interest", app.getString("id"), fee(num(app.getString("today_interest")), method(s, req), o));
                break;
            default:
                return null;
        }
        return o;
    }

    private static JSONObject nonauth(LoanStubServer s, String name, JSONObject req, JSONObject a) {
        // Before login or registration there is no token to echo, hence the empty one.
        JSONObject o = s.reply("0000", "", "");
        String mobile = str(req, "mobile");
        switch (name) {
            case "getHotLines":
                o.put("hotlines", s.state.getJSONArray("hotlines"));
                break;
            case "getCaptcha": {
                // The captcha is kept under a random id until captcha() removes it on its one
                // check.
                String id = UUID.randomUUID().toString();
                String code = s.code(4);
                s.captchas.put(id, code);
                o.put("captcha", Base64.getEncoder().encodeToString(Pages.captcha(code)));
                o.put("captcha_id", id);
                break;
            }
            case "login":
                a = s.account(mobile);
                // An unknown mobile and a wrong password give the same 0101.
                if (a == null || !a.getString("password").equals(str(req, "password"))) {
                    throw new Fail("0101", "手机号或密码错误");
                }
                login(a, o);
                break;
            case "logout":
                // Logout blanks the token of the account found for the request; with no account it
                // still answers 0000.
                if (a != null) a.put("token", "");
                break;
            case "sendSmsForReg":
                // Checks run in order: mobile format, then the captcha (used up even if the next
                // check fails), then that the mobile is not registered yet.
                mobile(mobile);
                captcha(s, req);
                if (s.account(mobile) != null) throw new Fail("0104", "该手机号已注册");
                sms(s, "reg", mobile, o);
                break;
            case "sendSmsForPasswordReset":
                mobile(mobile);
                captcha(s, req);
                if (s.account(mobile) == null) throw new Fail("0106", "该手机号未注册");
                sms(s, "reset", mobile, o);
                break;
            case "register": {
                String key = checkSms(s, "reg", mobile, req);
                // The duplicate check is repeated because another registration can take the mobile
                // between the SMS and this call.
                if (s.account(mobile) != null) throw new Fail("0104", "该手机号已注册");
                passwords(req);
                String area = str(req, "area_short_code");
                // The chosen area must be one of the hotline areas, since summary() picks the
                // customer's hotline by it.
                if (list(s.state, "hotlines").stream().noneMatch(h -> area.equals(h.getString("area_short_code")))) {
                    throw new Fail("0109", "请选择邮寄地区");
                }
                s.smsCodes.remove(key);
                a = new JSONObject();
                a.put("mobile", mobile);
                a.put("password", str(req, "password"));
                a.put("birthday", str(req, "birthday"));
                a.put("area_short_code", area);
                // A new account has no loan object, so loanStatus gives "1" and summary reports
                // that there is no loan.
                a.put("credit_auth", "0");
                a.put("applications", new JSONArray());
                a.put("messages", new JSONArray());
                a.put("orders", new JSONArray());
                s.state.getJSONArray("accounts").add(a);
                login(a, o);
                break;
            }
            case "passwordReset": {
                String key = checkSms(s, "reset", mobile, req);
                passwords(req);
                s.smsCodes.remove(key);
                // The reset SMS key can exist only if sendSmsForPasswordReset found this mobile
                // registered.
                s.account(mobile).put("password", str(req, "password"));
                break;
            }
            default:
                return null;
        }
        return o;
    }

    // ---- checks ----

    private static void login(JSONObject a, JSONObject o) {
        // Each login makes a fresh token and overwrites the account's earlier one.
        String token = UUID.randomUUID().toString().replace("-", "");
        a.put("token", token);
        o.getJSONObject("common_header").put("token", token);
    }

    private static void mobile(String mobile) {
        // Eleven digits starting with 1, as in 13800138000.
        if (!mobile.matches("1\\d{10}")) throw new Fail("0107", "请输入正确的手机号");
    }

    /** Checks the typed captcha for its id; a captcha serves one check only. */
    private static void captcha(LoanStubServer s, JSONObject req) {
        // The captcha is removed before it is compared, so a wrong guess also uses it up. The
        // comparison ignores case and surrounding spaces.
        String code = s.captchas.remove(str(req, "captcha_id"));
        if (code == null || !code.equalsIgnoreCase(str(req, "captcha_code").trim())) {
            throw new Fail("0102", "图形验证码错误");
        }
    }

    private static void sms(LoanStubServer s, String purpose, String mobile, JSONObject o) {
        String code = s.code(6);
        // Keys are purpose:mobile, so registration, reset, apply and contract codes do not
        // overwrite each other. A second send for the same purpose replaces the first code, while
        // outbox keeps only the latest code per mobile.
        s.smsCodes.put(purpose + ":" + mobile, code);
        s.outbox.put(mobile, code);
        o.put("interval_expires", s.config().getString("sms_interval"));
    }

    /** Checks verify_code; returns its key, which the caller removes once every check passed. */
    private static String checkSms(LoanStubServer s, String purpose, String mobile, JSONObject req) {
        String key = purpose + ":" + mobile;
        String code = s.smsCodes.get(key);
        // The code is only checked here, not removed; removal is left to the caller.
        if (code == null || !code.equals(str(req, "verify_code").trim())) throw new Fail("0103", "短信验证码错误");
        return key;
    }

    /** The password, when given, must be the account's; otherwise the SMS code must be right. */
    private static String confirm(LoanStubServer s, JSONObject a, JSONObject req, String purpose) {
        // A non-empty password takes the password route and returns null, because there is no SMS
        // key to remove.
        if (!str(req, "password").isEmpty()) {
            if (!str(req, "password").equals(a.getString("password"))) throw new Fail("0108", "密码错误");
            return null;
        }
        return checkSms(s, purpose, a.getString("mobile"), req);
    }

    private static void passwords(JSONObject req) {
        // An empty password is refused with the same 0105 as two passwords that differ.
        if (str(req, "password").isEmpty() || !str(req, "password").equals(str(req, "password_confirmation"))) {
            throw new Fail("0105", "两次输入的密码不一致");
        }
    }

    private static JSONObject find(JSONObject a, String key, String id, String missing) {
        for (JSONObject x : list(a, key)) {
            if (x.getString("id").equals(id)) return x;
        }
        throw new Fail("0203", missing);
    }

    /** The customer's application alter_loan_id, which must be in one of the statuses (and ver). */
    private static JSONObject app(JSONObject a, JSONObject req, boolean checkVer, String... statuses) {
        JSONObject app = find(a, "applications", str(req, "alter_loan_id"), "申请不存在");
        // && binds tighter than ||, so ver is compared only when checkVer is set; the status must
        // match in every case.
        if (!Arrays.asList(statuses).contains(app.getString("status")) || checkVer && !app.getString("ver").equals(str(req, "ver"))) {
            throw new Fail("0204", "申请状态已变更，请刷新后重试");
        }
        return app;
    }

    private static int term(LoanStubServer s, JSONObject req) {
        BigDecimal n = num(str(req, "term"));
        // Both bounds are inclusive, and intValue drops any fraction, so "12.5" within the range
        // becomes 12 terms.
        if (n == null || n.compareTo(s.config("repayment_term_min")) < 0 || n.compareTo(s.config("repayment_term_max")) > 0) {
            throw new Fail("0205", "还款期数不在可选范围内");
        }
        return n.intValue();
    }

    private static BigDecimal repayAmount(JSONObject a, JSONObject req) {
        BigDecimal amt = num(str(req, "repayment_amt"));
        JSONObject loan = a.getJSONObject("loan");
        if (amt == null || amt.signum() <= 0) throw new Fail("0302", "请输入正确的还款金额");
        // The amount may equal the balance but not exceed it.
        if (loan == null || amt.compareTo(num(loan.getString("outstanding"))) > 0) throw new Fail("0302", "还款金额不能超过贷款余额");
        return amt;
    }

    private static JSONObject method(LoanStubServer s, JSONObject req) {
        for (JSONObject m : list(s.state, "payment_methods")) {
            if (m.getString("payment_type").equals(str(req, "payment_type"))) return m;
        }
        throw new Fail("0303", "请选择支付方式");
    }

    // ---- computations ----

    static String loanStatus(JSONObject loan) {
        // Checked in this order: no loan or nothing owing gives "1", frozen "3", overdue "2",
        // otherwise "0". A frozen loan that is also overdue therefore reads "3". ISO dates compare
        // correctly as strings.
        if (loan == null || num(loan.getString("outstanding")).signum() <= 0) return "1";
        if ("1".equals(loan.getString("frozen"))) return "3";
        if (loan.getString("next_repayment_day").compareTo(LocalDate.now().toString()) < 0) return "2";
        return "0";
    }

    static JSONObject openApp(JSONObject a) {
        for (JSONObject p : list(a, "applications")) {
            // Returns the first open application in stored order; the apply check keeps more than
            // one from opening.
            if (OPEN.contains(p.getString("status"))) return p;
        }
        return null;
    }

    /** LoanStatus' and RepaymentPlan's "_v" keys, and the_last_alter_loan while one is open. */
    private static void summary(LoanStubServer s, JSONObject a, JSONObject o) {
        JSONObject loan = a.getJSONObject("loan");
        String status = loanStatus(loan);
        String acc = str(a, "bank_account_code");
        o.put("loan_status_v", status);
        o.put("bank_name_v", str(a, "bank_name"));
        // Only the last four digits are shown; a code of four or fewer characters is passed
        // through as it is.
        o.put("bank_account_code_v", acc.length() > 4 ? "**** **** **** " + acc.substring(acc.length() - 4) : acc);
        o.put("base_date_info_v", "以上信息截至" + LocalDate.now());
        o.put("loan_outstanding_amount_info_v", "截至" + LocalDate.now() + "的贷款余额");
        String hotline = "";
        for (JSONObject h : list(s.state, "hotlines")) {
            // The first hotline serves as the default, and any hotline of the customer's area
            // replaces it; if several match, the last one wins.
            if (hotline.isEmpty() || h.getString("area_short_code").equals(a.getString("area_short_code"))) hotline = h.getString("hot_line");
        }
        o.put("area_hot_line_v", hotline);
        String info = loan == null ? "您目前没有贷款" : "您的贷款已结清";
        if (loan != null) {
            BigDecimal out = num(loan.getString("outstanding"));
            boolean owing = out.signum() > 0;
            o.put("contract_day_v", loan.getString("contract_day"));
            o.put("loan_amount_v", loan.getString("loan_amount"));
            o.put("loan_outstanding_amount_v", money(out));
            o.put("next_repayment_day_v", owing ? loan.getString("next_repayment_day") : "");
            // The monthly payment is the annuity of the original amount over its term, capped at
            // the balance. For example, an instalment of 1000 with 600 left shows 600.
            o.put("repayment_amount_permonth_v", owing ? money(s.annuity(num(loan.getString("loan_amount")), loan.getIntValue("term")).min(out)) : "");
            o.put("repayment_online_flg_v", owing && "1".equals(loan.getString("repayment_online")) ? "1" : "0");
            if ("0".equals(status)) info = "贷款合同金额" + loan.getString("loan_amount") + "元，共" + loan.getString("term") + "期";
        }
        // An overdue or frozen loan overrides the contract text set above.
        if ("2".equals(status)) info = "您的贷款已逾期，请尽快还款或联系客服";
        if ("3".equals(status)) info = "您的贷款暂不可操作，请联系客服";
        o.put("loan_info_v", info);
        JSONObject open = openApp(a);
        // The "change loan" entry is offered only for a current loan with no open application.
        o.put("change_loan_status_v", "0".equals(status) && open == null ? "1" : "0");
        if (open != null) o.put("the_last_alter_loan", detail(s, a, open));
    }

    /** LoanDetail's keys for one application, plus id, apply_no, apply_time and need_credit_auth. */
    private static JSONObject detail(LoanStubServer s, JSONObject a, JSONObject app) {
        JSONObject d = new JSONObject();
        String st = app.getString("status");
        String id = app.getString("id");
        for (String k : new String[]{"id", "apply_no", "apply_time", "apply_amt", "add_amt", "today_interest", "actual_loan_amt",
                "repayment_term", "per_repayment_amt", "payment_date", "refuse_reason", "ver", "contract_amt", "contract_service_fee"}) {
            d.put(k, str(app, k));
        }
        JSONObject loan = a.getJSONObject("loan");
        d.put("loan_balance", loan == null ? "" : loan.getString("outstanding"));
        d.put("app_ctrl_status", st);
        // A status missing from the table gives a null look, so the colour falls back to black and
        // des to str's default.
        JSONObject look = s.state.getJSONObject("statuses").getJSONObject(st);
        d.put("des_for_app", str(look, "des"));
        d.put("color_for_app", look == null ? "#000000" : look.getString("color"));
        boolean docs = docs(app);
        // The contract, plan and specification links all carry the application id once the
        // documents exist, and "0" before that.
        d.put("contract_flg", docs ? id : "0");
        d.put("repayment_plan_flg", docs ? id : "0");
        d.put("contract_specification_id", docs ? id : "0");
        // While approved, the contract figures are computed from the current balance, so they
        // follow repayments until confirmRepaymentTerm stores them.
        if ("02".equals(st)) {
            BigDecimal amt = contractAmt(a, app);
            String n = s.config().getString("suggest_repayment_term");
            d.put("contract_amt", money(amt));
            d.put("contract_service_fee", money(amt.multiply(s.config("service_fee_rate"))));
            d.put("suggest_repayment_term", n);
            d.put("suggest_per_repayment_amt", money(s.annuity(amt, Integer.parseInt(n))));
            d.put("message", "您的增贷申请已通过审核，可增贷金额" + app.getString("add_amt") + "元，请确认还款计划。");
        } else if ("04".equals(st)) {
            d.put("message", "请先结清当日利息" + app.getString("today_interest") + "元。");
        } else {
            d.put("message", str(app, "refuse_reason"));
        }
        d.put("contract_message", "05".equals(st) ? "请下载并阅读借款合同、还款计划表和合同说明书后确认合同。" : "");
        d.put("loan_discount_show", s.config().getString("loan_discount_show"));
        // Only an application still waiting in 01 because credit is not yet authorised asks for
        // authorisation.
        d.put("need_credit_auth", "01".equals(st) && !"1".equals(a.getString("credit_auth")) ? "1" : "0");
        return d;
    }

    /** Whether the contract documents of the application exist (drawn at confirmRepaymentTerm). */
    static boolean docs(JSONObject app) {
        return Arrays.asList("05", "08", "09").contains(app.getString("status")) && !str(app, "contract_amt").isEmpty();
    }

    /** The new loan's amount: the stored contract amount, or the balance plus the approved top-up. */
    static BigDecimal contractAmt(JSONObject a, JSONObject app) {
        // Once stored at confirmRepaymentTerm, the contract amount no longer follows the balance.
        if (!str(app, "contract_amt").isEmpty()) return num(app.getString("contract_amt"));
        JSONObject loan = a.getJSONObject("loan");
        return num(str(app, "add_amt")).add(loan == null ? BigDecimal.ZERO : num(loan.getString("outstanding")));
    }

    /** Interest on the balance from the last repayment day to today, at the daily rate. */
    private static BigDecimal todayInterest(LoanStubServer s, JSONObject a) {
        JSONObject loan = a.getJSONObject("loan");
        // A last repayment day in the future counts as zero days. Example: a balance of 18000 at a
        // daily rate of 0.0005 over 3 days gives 27.
        long days = ChronoUnit.DAYS.between(LocalDate.parse(loan.getString("last_repayment_day")), LocalDate.now());
        BigDecimal v = num(loan.getString("outstanding")).multiply(s.config("daily_rate")).multiply(BigDecimal.valueOf(Math.max(days, 0)));
        // The result is rounded through money so that the stored interest and the amount later
        // charged are the same figure.
        return new BigDecimal(money(v));
    }

    private static void review(LoanStubServer s, JSONObject a, JSONObject app) {
        // Review always approves the full requested amount.
        app.put("status", "02");
        app.put("add_amt", app.getString("apply_amt"));
        bump(app);
        message(s, a, "增贷申请审核通过", "您的增贷申请" + app.getString("apply_no") + "已通过审核，可增贷金额"
                + app.getString("add_amt") + "元，请在申请详情中确认还款计划。", app.getString("id"));
    }

    static void bump(JSONObject app) {
        // fastjson's getIntValue gives 0 for a missing key, so an application without ver gets
        // "1".
        app.put("ver", String.valueOf(app.getIntValue("ver") + 1));
    }

    static void message(LoanStubServer s, JSONObject a, String title, String text, String appId) {
        JSONObject m = new JSONObject();
        m.put("id", String.valueOf(++s.seq));
        m.put("title", title);
        m.put("description", text);
        // The time is cut to its first 16 characters; getNotification's sort then breaks ties
        // within that precision by id.
        m.put("time", LoanStubServer.now().substring(0, 16));
        m.put("read_flg", "0");
        m.put("alter_loan_id", appId);
        // Only a message tied to an application can be opened to its detail.
        m.put("open_flg", appId.isEmpty() ? "0" : "1");
        a.getJSONArray("messages").add(m);
    }

    /** Five rows after the one whose id is lastId (from the top when blank). */
    private static void page(List<JSONObject> rows, String lastId, JSONObject o) {
        // With a last_id that is not found, from stays at the list size and the page is empty.
        // Example: with 12 rows and last_id being the fifth row, rows 5 to 9 are returned and
        // current_page is 2.
        int from = 0;
        if (!lastId.isEmpty()) {
            from = rows.size();
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).getString("id").equals(lastId)) from = i + 1;
            }
        }
        o.put("data", new JSONArray(new ArrayList<>(rows.subList(from, Math.min(from + PAGE, rows.size())))));
        o.put("current_page", String.valueOf(from / PAGE + 1));
    }

    static String rate(JSONObject m) {
        // The decimal rate becomes a percentage without trailing zeros: 0.006 gives "0.6%" and
        // 0.0100 gives "1%".
        return new BigDecimal(m.getString("fee_rate")).movePointRight(2).stripTrailingZeros().toPlainString() + "%";
    }

    private static JSONArray methods(LoanStubServer s) {
        // The customer's list of methods leaves out fee_rate and shows the rate only inside the
        // description.
        JSONArray out = new JSONArray();
        for (JSONObject m : list(s.state, "payment_methods")) {
            JSONObject b = new JSONObject();
            b.put("payment_type", m.getString("payment_type"));
            b.put("payment_name", m.getString("payment_name"));
            b.put("logo_url", m.getString("logo_url"));
            b.put("description", m.getString("payment_name") + "，手续费率" + rate(m));
            b.put("rule_url", "/rule/payment/" + m.getString("payment_type"));
            out.add(b);
        }
        return out;
    }

    /** RepaymentFeeDetail's keys: the amount, the fee at the method's rate, the total and a note. */
    private static JSONObject fee(BigDecimal amt, JSONObject m, JSONObject o) {
        // The fee is rounded through money first, so the total is the amount plus the fee shown;
        // 1000 at 0.006 gives a fee of 6 and a total of 1006.
        BigDecimal fee = new BigDecimal(money(amt.multiply(new BigDecimal(m.getString("fee_rate")))));
        o.put("repayment_amt", money(amt));
        o.put("fee_amt", money(fee));
        o.put("total_payment_amt", money(amt.add(fee)));
        o.put("payment_fee_detail_note", "手续费按" + m.getString("payment_name") + "费率" + rate(m) + "计算");
        o.put("payment_type", m.getString("payment_type"));
        return o;
    }

    private static void order(LoanStubServer s, JSONObject a, String type, String appId, JSONObject o) {
        JSONObject ord = new JSONObject();
        // The order copies the four figures fee() has just written into o, then gets a "PO" id
        // from the shared counter and status "0".
        for (String k : new String[]{"repayment_amt", "fee_amt", "total_payment_amt", "payment_type"}) ord.put(k, o.getString(k));
        ord.put("id", "PO" + (++s.seq));
        ord.put("type", type);
        ord.put("alter_loan_id", appId);
        ord.put("status", "0");
        a.getJSONArray("orders").add(ord);
        o.put("payment_order_id", ord.getString("id"));
    }
}
