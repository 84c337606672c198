/*
 * Reads "payment_order_id" from the response body as text after the superclass parse, keeping an
 * empty string if no body is given.
 */
package com.zenroto.loan.response;

import cn.a.a.a.net.ApiResponse;
import org.json.JSONException;

public class PaymentOrderInfo extends ApiResponse {
    private String paymentOrderId = "";

    public PaymentOrderInfo(String body) throws JSONException {
        super(body);
        if(body != null){
            paymentOrderId = getString("payment_order_id");
        }
    }

    public String getPaymentOrderId() {
        return paymentOrderId;
    }
}
