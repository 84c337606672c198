/*
 * Exposes the "payment_order_id" string of a response body parsed by ApiResponse; the id stays
 * empty when the body is null.
 */
package com.zenroto.loan.response;

import cn.a.a.a.net.ApiResponse;
import org.json.JSONException;

public class PaymentOrder extends ApiResponse {
    private String paymentOrderId = "";

    public PaymentOrder(String body) throws JSONException {
        super(body);
        if(body != null){
            paymentOrderId = getString("payment_order_id");
        }
    }

    public String getPaymentOrderId() {
        return paymentOrderId;
    }
}
