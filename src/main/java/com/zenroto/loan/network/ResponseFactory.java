/*
 * Turns each finished HTTP result into the object delivered for its request id. A transport
 * failure becomes an ApiRequest carrying the result's own code and message. A body that fails to
 * parse, or a success body that its typed class cannot read, becomes an ApiRequest with
 * ResponseDataError. A parsed body that reports failure becomes a BusinessError ApiRequest that
 * keeps the raw body along with the server's code and message. A successful body is rebuilt as the
 * typed response chosen by the id, or returned as the generic ApiResponse when the id is not
 * listed.
 */
package com.zenroto.loan.network;

import cn.a.a.a.net.ApiRequest;
import cn.a.a.a.net.ApiResponse;
import cn.a.a.a.net.ApiResult;
import cn.a.a.a.net.AsyncRequestTask;

import com.zenroto.loan.response.HotlinesResponse;
import com.zenroto.loan.response.LoanApplyInfo;
import com.zenroto.loan.response.LoanDetail;
import com.zenroto.loan.response.ProductListResponse;
import com.zenroto.loan.response.CreditInvestigation;
import com.zenroto.loan.response.CreditInvestigationUrl;
import com.zenroto.loan.response.Captcha;
import com.zenroto.loan.response.CommitResponse;
import com.zenroto.loan.response.CreditInvestigationFlag;
import com.zenroto.loan.response.TodayInterestFlag;
import com.zenroto.loan.response.BlankResponse;
import com.zenroto.loan.response.AckResponse;
import com.zenroto.loan.response.StatusResponse;
import com.zenroto.loan.response.LoanStatus;
import com.zenroto.loan.response.NullFieldResponse;
import com.zenroto.loan.response.RepaymentFeeSummary;
import com.zenroto.loan.response.OkResponse;
import com.zenroto.loan.response.LoanListResponse;
import com.zenroto.loan.response.SubmitResponse;
import com.zenroto.loan.response.UnreadCount;
import com.zenroto.loan.response.CancelResponse;
import com.zenroto.loan.response.DeleteResponse;
import com.zenroto.loan.response.PaymentOrderInfo;
import com.zenroto.loan.response.RepaymentPlan;
import com.zenroto.loan.response.PeriodListEvent;
import com.zenroto.loan.response.RepaymentTerm;
import com.zenroto.loan.response.ResultResponse;
import com.zenroto.loan.response.RepaymentFeeDetail;
import com.zenroto.loan.response.PaymentOrder;
import com.zenroto.loan.response.RepaymentDetail;
import com.zenroto.loan.response.IntervalExpiry;
import com.zenroto.loan.response.IntervalExpiryCheck;
import com.zenroto.loan.response.IntervalExpiryStatus;
import com.zenroto.loan.response.IntervalExpiryNotice;

import org.json.JSONException;

public class ResponseFactory extends AsyncRequestTask
{
    /**
     * HTTP请求获得数据后，转换为相应的对象
     */
    @Override
    protected Object handleRequest(ApiResult result, String id)
    {
        // request and response start as null and stay null on any path where the ApiRequest
        // constructor throws JSONException; in that case the trace is printed and null is
        // returned.
        ApiRequest request = null;
        ApiResponse response = null;
        ApiResponse content;

        // Transport-level failure: the result supplies its own error code and message, and the
        // body is never parsed.
        if (!result.isOk())
        {
            try {
                request = new ApiRequest(result.getErrorCode(), result.getErrorMessage(), id);
                response=request;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // The body is parsed once here, and the generic object is reused both for the
                // success check and as the fallback return for unlisted ids.
                content = new ApiResponse(result.getContent());
            } catch (JSONException e) {
                try {
                    // An unparseable body is reported as ResponseDataError, with that code's label
                    // as the message. The early return keeps the success checks below from running
                    // without content.
                    request = new ApiRequest(ApiResult.ErrorCode.ResponseDataError, ApiResult.ErrorCode.ResponseDataError.getLabel(), id);
                    response=request;
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                return response;
            }
            // The body parsed but reports failure. The ApiRequest keeps BusinessError as its code
            // and receives the raw content; the server's own error code goes into the request tag
            // and its message into the request body.
            if (!content.isSuccess())
            {
                try
                {
                    response = new ApiRequest(ApiResult.ErrorCode.BusinessError, content.getErrorMessage(), id, result.getContent());
                    ((ApiRequest)response).setRequestTag(content.getErrorCode());
                    ((ApiRequest)response).setRequestBody(content.getErrorMessage());
                }

                catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            else
            {
                try
                {
                    // Each listed id selects one response class, built from the same raw content.
                    // The pairing exists only in this chain, so a new request id needs its own
                    // branch here or it gets the generic content object. For example,
                    // API_ID_REQUEST_LOGOUT_INFO yields a CommitResponse, the type SettingFragment
                    // handles after logout.
                    if("API_ID_REQUEST_LOGIN_INFO".equals( id)){
                        response=new OkResponse(result.getContent());
                    }
                    else if("API_ID_REQUEST_REGISTER_INFO".equals(id)){
                        response=new DeleteResponse(result.getContent());
                    }
                    else if("API_ID_REQUEST_CODE_INFO".equals(id)){
                        response=new Captcha(result.getContent());
                    }
                    else if("API_ID_REQUEST_VERIFICATION_INFO".equals(id)){
                        response=new IntervalExpiryNotice(result.getContent());
                    }
                    else if("API_ID_REQUEST_APPLICATION_DETAIL_INFO".equals(id)){
                        response=new LoanDetail(result.getContent());
                    }
                    else if("API_ID_REQUEST_APPLICATION_LIST_INFO".equals(id)){
                        response=new ProductListResponse(result.getContent());
                    }
                    else if("API_ID_REQUEST_APPLICATION_ADD_DETAIL_INFO".equals(id)){
                        response=new LoanApplyInfo(result.getContent());
                    }
                    else if("API_ID_REQUEST_AUTHORITY_INFO".equals(id)){
                        response=new CreditInvestigationUrl(result.getContent());
                    }
                    else if("API_ID_REQUEST_CONFIRM_PASS_INFO".equals(id)){
                        response=new CreditInvestigationFlag(result.getContent());
                    }
                    else if("API_ID_REQUEST_IDENTITY_INFO".equals(id)){
                        response=new NullFieldResponse(result.getContent());
                    }
                    else if("API_ID_REQUEST_HOME_PAGE_INFO".equals(id)){
                        response=new LoanStatus(result.getContent());
                    }
                    else if("API_ID_REQUEST_REPAYMENT_INFO".equals(id)){
                        response=new RepaymentPlan(result.getContent());
                    }
                    else if("API_ID_REQUEST_CONTRACTSIGN_INFO".equals(id)){
                        response=new StatusResponse(result.getContent());
                    }
                    else if("API_ID_REQUEST_ADDRESS_INFO".equals(id)){
                        response=new HotlinesResponse(result.getContent());
                    }
                    else if("API_ID_REQUEST_VERIFICATION_RESET_INFO".equals(id)){
                        response=new IntervalExpiryStatus(result.getContent());
                    }
                    else if("API_ID_REQUEST_RESET_INFO".equals(id)){
                        response=new ResultResponse(result.getContent());
                    }
                    else if("API_ID_REQUEST_GET_READ_FLAG_INFO".equals(id)){
                        response=new UnreadCount(result.getContent());
                    }
                    else if ("API_ID_REQUEST_MESSAGE_READ_INFO".equals(id)) {
                        response=new SubmitResponse(result.getContent());
                    } else if ("API_ID_REQUEST_VERIFICATION_APPLICATION_INFO".equals(id)) {
                        response=new IntervalExpiry(result.getContent());
                    } else if ("API_ID_REQUEST_INTEREST_INFO".equals(id)) {
                        response=new RepaymentFeeSummary(result.getContent());
                    } else if("API_ID_REQUEST_MESSAGELIST_INFO".equals(id)){
                        response=new LoanListResponse(result.getContent());
                    } else if("API_ID_REQUEST_REPAYMENT_ORDER_CREAT_INFO".equals(id)){
                        response=new PaymentOrderInfo(result.getContent());
                    } else if("API_ID_REQUEST_REPAYMENT_TRAIL_INFO".equals(id)){
                        response=new RepaymentTerm(result.getContent());
                    } else if("API_ID_REQUEST_CONFIRMTRAIL_PERIODS_INFO".equals(id)){
                        response=new TodayInterestFlag(result.getContent());
                    } else if("API_ID_REQUEST_REPAYMENTTERMRANGE_INFO".equals(id)){
                        response=new PeriodListEvent(result.getContent());
                    } else if("API_ID_REQUEST_REFUSEAMT_INFO".equals(id)){
                        response=new CancelResponse(result.getContent());
                    } else if("API_ID_REQUEST_TODAY_INTEREST_INFO".equals(id)){
                        response=new RepaymentDetail(result.getContent());
                    } else if("API_ID_REQUEST_TODAY_INTEREST_CONFIRM_INFO".equals(id)){
                        response=new RepaymentFeeDetail(result.getContent());
                    } else if("API_ID_REQUEST_TODAY_INTEREST_ORDER_PAY_INFO".equals(id)){
                        response=new PaymentOrder(result.getContent());
                    } else if("API_ID_REQUEST_VERIFICATION_CONTRACT_INFO".equals(id)){
                        response=new IntervalExpiryCheck(result.getContent());
                    } else if("API_ID_REQUEST_CONTRACT_FIRM_INFO".equals(id)){
                        response=new BlankResponse(result.getContent());
                    } else if("API_ID_REQUEST_CONTRACT_REFUSE_INFO".equals(id)){
                        response=new AckResponse(result.getContent());
                    } else if("API_ID_REQUEST_LOGOUT_INFO".equals(id)){
                        response=new CommitResponse(result.getContent());
                    } else if("API_ID_REQUEST_AUTHORITY_CREDIT_INFO".equals(id)){
                        response=new CreditInvestigation(result.getContent());
                    } else{
                        // Unlisted ids get the already-parsed ApiResponse rather than a typed
                        // subclass, so their receivers must work with the base type.
                        response=content;
                    }
                    // Returning inside the try means a successful typed build skips the error
                    // handling below.
                    return response;
                }
                catch (JSONException e)
                {
                    try
                    {
                        // When a typed class cannot read a body that did parse as ApiResponse, it
                        // is reported the same way as an unparseable body.
                        request = new ApiRequest(ApiResult.ErrorCode.ResponseDataError, ApiResult.ErrorCode.ResponseDataError.getLabel(), id);
                        response=request;
                    }
                    catch (JSONException e2)
                    {
                        e2.printStackTrace();
                    }

                }
            }
        }
        // Reached on the transport-failure, business-error and typed-build-failure paths. It holds
        // the ApiRequest built there, or null if that constructor threw.
        return response;
    }
}
