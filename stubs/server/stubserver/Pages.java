// Stands in for the loan backend's pages and files (PDF documents on app.lender.example, pay pages
// on app.lending-service.example, bank logos on app.loanservice.example), which cannot be had.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.LoanStubServer.Reply;

import static stubserver.LoanStubServer.list;
import static stubserver.LoanStubServer.money;
import static stubserver.LoanStubServer.num;
import static stubserver.LoanStubServer.str;

final class Pages {
    /** Seven-segment masks of the digits 0-9 (bits a..g = 1..64). */
    private static final int[] SEGMENTS = {63, 6, 91, 79, 102, 109, 125, 7, 127, 111};

    private Pages() {
    }

    /** /api/{contract,repaymentPlan,contractSpecification}Download/<id>: a PDF of the customer's own application. */
    static Reply download(LoanStubServer s, String path, JSONObject a) {
        if (a == null) return Reply.html(401, "未登录", "请先登录");
        String[] p = path.split("/");
        JSONObject app = null;
        for (JSONObject x : list(a, "applications")) {
            if (x.getString("id").equals(p[3]) && Api.docs(x)) app = x;
        }
        if (app == null) return Reply.html(404, "文件不存在", p[3]);
        List<String> lines = new ArrayList<>();
        LocalDate start = str(app, "payment_date").isEmpty() ? LocalDate.now() : LocalDate.parse(app.getString("payment_date"));
        int n = app.getIntValue("repayment_term");
        String head = "Application " + app.getString("apply_no") + ", borrower " + a.getString("mobile");
        if (p[2].startsWith("contract")) {
            boolean spec = p[2].startsWith("contractSpecification");
            lines.add(spec ? "CONTRACT SPECIFICATION" : "LOAN CONTRACT");
            lines.add(head);
            lines.add("Top-up amount: " + app.getString("add_amt") + " CNY");
            lines.add("Contract amount: " + app.getString("contract_amt") + " CNY");
            lines.add("Service fee: " + app.getString("contract_service_fee") + " CNY");
            lines.add("Term: " + n + " months, " + app.getString("per_repayment_amt") + " CNY per month");
            lines.add("Monthly rate: " + s.config("monthly_rate").toPlainString());
            if (spec) {
                lines.add("Service fee rate: " + s.config("service_fee_rate").toPlainString());
                lines.add("Daily interest rate before signing: " + s.config("daily_rate").toPlainString());
                lines.add("Terms offered: " + s.config("repayment_term_min") + " to " + s.config("repayment_term_max") + " months");
            }
        } else {
            lines.add("REPAYMENT PLAN");
            lines.add(head);
            BigDecimal per = num(app.getString("per_repayment_amt"));
            for (int i = 1; i <= n; i++) {
                lines.add("Period " + i + "  due " + start.plusMonths(i) + "  " + money(per) + " CNY");
            }
            lines.add("Total: " + money(per.multiply(BigDecimal.valueOf(n))) + " CNY");
        }
        return new Reply(200, "application/pdf", pdf(lines));
    }

    /** The pay page: with the owner's token it marks the order paid and moves the loan. */
    static Reply pay(LoanStubServer s, String path, JSONObject a) {
        if (a == null) return Reply.html(401, "未登录", "请先登录后再支付");
        boolean interest = path.startsWith("/api/todayInterestOrderPay/");
        String id = path.substring(path.lastIndexOf('/') + 1);
        JSONObject ord = null;
        for (JSONObject o : list(a, "orders")) {
            if (o.getString("id").equals(id) && o.getString("type").equals(interest ? "interest" : "repayment")) ord = o;
        }
        if (ord == null) return Reply.html(404, "订单不存在", id);
        String title = "订单已支付";
        if ("0".equals(ord.getString("status"))) {
            title = "支付成功";
            ord.put("status", "1");
            JSONObject loan = a.getJSONObject("loan");
            String today = LocalDate.now().toString();
            if (interest) {
                for (JSONObject app : list(a, "applications")) {
                    if (app.getString("id").equals(ord.getString("alter_loan_id")) && "04".equals(app.getString("status"))) {
                        app.put("status", "05");
                        Api.bump(app);
                    }
                }
            } else {
                BigDecimal amt = num(ord.getString("repayment_amt"));
                BigDecimal monthly = s.annuity(num(loan.getString("loan_amount")), loan.getIntValue("term"));
                loan.put("outstanding", money(num(loan.getString("outstanding")).subtract(amt).max(BigDecimal.ZERO)));
                if (amt.compareTo(monthly) >= 0) {
                    loan.put("next_repayment_day", LocalDate.parse(loan.getString("next_repayment_day")).plusMonths(1).toString());
                }
                Api.message(s, a, "还款成功", "您已成功还款" + ord.getString("repayment_amt") + "元，贷款余额"
                        + loan.getString("outstanding") + "元。", "");
            }
            loan.put("last_repayment_day", today);
        }
        return Reply.html(200, title, "<p>订单 " + id + "，支付金额 " + ord.getString("total_payment_amt") + " 元</p>"
                + "<button onclick=\"nativeMethod.toActivity()\">返回首页</button>"
                + "<script>nativeMethod.toActivity();</script>");
    }

    /** /logo/...: a small PNG of the payment method's colour. */
    static Reply logo(LoanStubServer s, String path) {
        for (JSONObject m : list(s.state, "payment_methods")) {
            if (path.equals(m.getString("logo_url"))) {
                BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics();
                g.setColor(Color.decode(m.getString("color")));
                g.fillRect(0, 0, 64, 64);
                g.dispose();
                return new Reply(200, "image/png", png(img));
            }
        }
        return Reply.html(404, "Not found", path);
    }

    /** /rule/<name> from the seed's rules; /rule/payment/<type> from the payment method. */
    static Reply rule(LoanStubServer s, String path) {
        String name = path.substring(6);
        for (JSONObject m : list(s.state, "payment_methods")) {
            if (name.equals("payment/" + m.getString("payment_type"))) {
                return Reply.html(200, m.getString("payment_name") + "规则", "<p>使用" + m.getString("payment_name")
                        + "还款时，支付机构按还款金额的" + Api.rate(m) + "收取手续费，手续费与还款金额一并支付。</p>");
            }
        }
        JSONObject r = s.state.getJSONObject("rules").getJSONObject(name);
        return r == null ? Reply.html(404, "Not found", path) : Reply.html(200, r.getString("title"), "<p>" + r.getString("text") + "</p>");
    }

    /** The captcha's digits drawn as seven-segment figures (no fonts needed) with a few noise lines. */
    static byte[] captcha(String code) {
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF0F4F8));
        g.fillRect(0, 0, 120, 44);
        java.util.Random r = new java.util.Random();
        for (int i = 0; i < 4; i++) {
            g.setColor(new Color(150 + r.nextInt(80), 150 + r.nextInt(80), 150 + r.nextInt(80)));
            g.drawLine(r.nextInt(120), r.nextInt(44), r.nextInt(120), r.nextInt(44));
        }
        g.setColor(new Color(0x1F3A93));
        for (int i = 0; i < code.length(); i++) {
            int m = SEGMENTS[code.charAt(i) - '0'];
            int x = 14 + i * 26, y = 6 + r.nextInt(5), w = 16, h = 28, t = 4;
            int[][] seg = {{x, y, w, t}, {x + w - t, y, t, h / 2}, {x + w - t, y + h / 2, t, h / 2}, {x, y + h - t, w, t},
                    {x, y + h / 2, t, h / 2}, {x, y, t, h / 2}, {x, y + h / 2 - t / 2, w, t}};
            for (int k = 0; k < 7; k++) {
                if ((m & (1 << k)) != 0) g.fillRect(seg[k][0], seg[k][1], seg[k][2], seg[k][3]);
            }
        }
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A one-page PDF 1.4 with the lines in Helvetica. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 50 800 Td 14 TL\n");
        for (String l : lines) {
            text.append('(').append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        text.append("ET");
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objs.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
