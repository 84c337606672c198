package com.zenroto.loan.network;

import cn.a.a.a.net.ApiRequest;
import cn.a.a.a.net.ApiResponse;
import cn.a.a.a.net.ApiResult;
import cn.a.a.a.net.AsyncRequestTask;

import com.zenroto.loan.net.response.AddressResponse;
import com.zenroto.loan.net.response.ApplicationAddDetailResponse;
import com.zenroto.loan.net.response.ApplicationDetailResponse;
import com.zenroto.loan.net.response.ApplicationListResponse;
import com.zenroto.loan.net.response.AuthorityCreditResponse;
import com.zenroto.loan.net.response.AuthorityResponse;
import com.zenroto.loan.net.response.CodeResponse;
import com.zenroto.loan.response.CommitResponse;
import com.zenroto.loan.net.response.ConfirmPassResponse;
import com.zenroto.loan.net.response.ConfirmTrailPeriodsResponse;
import com.zenroto.loan.net.response.ContractFirmResponse;
import com.zenroto.loan.net.response.ContractRefuseResponse;
import com.zenroto.loan.net.response.ContractSignResponse;
import com.zenroto.loan.net.response.HomePageResponse;
import com.zenroto.loan.net.response.IdentityResponse;
import com.zenroto.loan.net.response.InterestResponse;
import com.zenroto.loan.net.response.LoginResponse;
import com.zenroto.loan.net.response.MessageListResponse;
import com.zenroto.loan.net.response.MessageReadResponse;
import com.zenroto.loan.net.response.ReadFlagResponse;
import com.zenroto.loan.net.response.RefuseAmountResponse;
import com.zenroto.loan.net.response.RegisterResponse;
import com.zenroto.loan.net.response.RepaymentOrderCreateResponse;
import com.zenroto.loan.net.response.RepaymentResponse;
import com.zenroto.loan.net.response.RepaymentTermRangeResponse;
import com.zenroto.loan.net.response.RepaymentTrailResponse;
import com.zenroto.loan.net.response.ResetResponse;
import com.zenroto.loan.net.response.TodayInterestConfirmResponse;
import com.zenroto.loan.net.response.TodayInterestOrderPayResponse;
import com.zenroto.loan.net.response.TodayInterestResponse;
import com.zenroto.loan.net.response.VerificationApplicationResponse;
import com.zenroto.loan.net.response.VerificationContractResponse;
import com.zenroto.loan.net.response.VerificationResetResponse;
import com.zenroto.loan.net.response.VerificationResponse;

import org.json.JSONException;

/**
 * Turns a raw ApiResult into a typed response object chosen by the request id.
 */
public class ResponseFactory extends AsyncRequestTask
{
    /**
     * HTTP请求获得数据后，转换为相应的对象
     */
    @Override
    protected Object handleRequest(ApiResult result, String id)
    {
        // Outcomes: a transport failure gives an ApiRequest with the result's code; an unparsable
        // body gives an ApiRequest with ResponseDataError; a business failure gives an ApiRequest
        // with BusinessError; success gives the typed response for the id. Null comes back if
        // building the ApiRequest throws.
        ApiRequest request = null;
        ApiResponse response = null;
        ApiResponse content;

        // Transport-level failure: the result's own code and message are passed on with the id.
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
                // The body is parsed once as a generic ApiResponse so its success flag can be
                // checked before the typed parse.
                content = new ApiResponse(result.getContent());
            } catch (JSONException e) {
                try {
                    request = new ApiRequest(ApiResult.ErrorCode.ResponseDataError, ApiResult.ErrorCode.ResponseDataError.getLabel(), id);
                    response=request;
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                // Returning here is required, because content is unassigned below when parsing
                // failed.
                return response;
            }
            if (!content.isSuccess())
            {
                try
                {
                    // The error code becomes BusinessError, while the server's own code and
                    // message go into the request tag and body.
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
                    // The id must match exactly the id the request was sent with. An id with no
                    // branch falls through to the generic parse.
                    if("API_ID_REQUEST_LOGIN_INFO".equals( id)){
                        response=new LoginResponse(result.getContent());
                    }
                    else if("API_ID_REQUEST_REGISTER_INFO".equals(id)){
                        response=new RegisterResponse(result.getContent());
                    }
                    else if("API_ID_REQUEST_CODE_INFO".equals(id)){
                        response=new CodeResponse(result.getContent());
                    }
                    else if("API_ID_REQUEST_VERIFICATION_INFO".equals(id)){
                        response=new VerificationResponse(result.getContent());
                    }
                    else if("API_ID_REQUEST_APPLICATION_DETAIL_INFO".equals(id)){
                        response=new ApplicationDetailResponse(result.getContent());
                    }
                    else if("API_ID_REQUEST_APPLICATION_LIST_INFO".equals(id)){
                        response=new ApplicationListResponse(result.getContent());
                    }
                    else if("API_ID_REQUEST_APPLICATION_ADD_DETAIL_INFO".equals(id)){
                        response=new ApplicationAddDetailResponse(result.getContent());
                    }
                    else if("API_ID_REQUEST_AUTHORITY_INFO".equals(id)){
                        response=new AuthorityResponse(result.getContent());
                    }
                    else if("API_ID_REQUEST_CONFIRM_PASS_INFO".equals(id)){
                        response=new ConfirmPassResponse(result.getContent());
                    }
                    else if("API_ID_REQUEST_IDENTITY_INFO".equals(id)){
                        response=new IdentityResponse(result.getContent());
                    }
                    else if("API_ID_REQUEST_HOME_PAGE_INFO".equals(id)){
                        response=new HomePageResponse(result.getContent());
                    }
                    else if("API_ID_REQUEST_REPAYMENT_INFO".equals(id)){
                        response=new RepaymentResponse(result.getContent());
                    }
                    else if("API_ID_REQUEST_CONTRACTSIGN_INFO".equals(id)){
                        response=new ContractSignResponse(result.getContent());
                    }
                    else if("API_ID_REQUEST_ADDRESS_INFO".equals(id)){
                        response=new AddressResponse(result.getContent());
                    }
                    else if("API_ID_REQUEST_VERIFICATION_RESET_INFO".equals(id)){
                        response=new VerificationResetResponse(result.getContent());
                    }
                    else if("API_ID_REQUEST_RESET_INFO".equals(id)){
                        response=new ResetResponse(result.getContent());
                    }
                    else if("API_ID_REQUEST_GET_READ_FLAG_INFO".equals(id)){
                        response=new ReadFlagResponse(result.getContent());
                    }
                    else if ("API_ID_REQUEST_MESSAGE_READ_INFO".equals(id)) {
                        response=new MessageReadResponse(result.getContent());
                    } else if ("API_ID_REQUEST_VERIFICATION_APPLICATION_INFO".equals(id)) {
                        response=new VerificationApplicationResponse(result.getContent());
                    } else if ("API_ID_REQUEST_INTEREST_INFO".equals(id)) {
                        response=new InterestResponse(result.getContent());
                    } else if("API_ID_REQUEST_MESSAGELIST_INFO".equals(id)){
                        response=new MessageListResponse(result.getContent());
                    } else if("API_ID_REQUEST_REPAYMENT_ORDER_CREAT_INFO".equals(id)){
                        response=new RepaymentOrderCreateResponse(result.getContent());
                    } else if("API_ID_REQUEST_REPAYMENT_TRAIL_INFO".equals(id)){
                        response=new RepaymentTrailResponse(result.getContent());
                    } else if("API_ID_REQUEST_CONFIRMTRAIL_PERIODS_INFO".equals(id)){
                        response=new ConfirmTrailPeriodsResponse(result.getContent());
                    } else if("API_ID_REQUEST_REPAYMENTTERMRANGE_INFO".equals(id)){
                        response=new RepaymentTermRangeResponse(result.getContent());
                    } else if("API_ID_REQUEST_REFUSEAMT_INFO".equals(id)){
                        response=new RefuseAmountResponse(result.getContent());
                    } else if("API_ID_REQUEST_TODAY_INTEREST_INFO".equals(id)){
                        response=new TodayInterestResponse(result.getContent());
                    } else if("API_ID_REQUEST_TODAY_INTEREST_CONFIRM_INFO".equals(id)){
                        response=new TodayInterestConfirmResponse(result.getContent());
                    } else if("API_ID_REQUEST_TODAY_INTEREST_ORDER_PAY_INFO".equals(id)){
                        response=new TodayInterestOrderPayResponse(result.getContent());
                    } else if("API_ID_REQUEST_VERIFICATION_CONTRACT_INFO".equals(id)){
                        response=new VerificationContractResponse(result.getContent());
                    } else if("API_ID_REQUEST_CONTRACT_FIRM_INFO".equals(id)){
                        response=new ContractFirmResponse(result.getContent());
                    } else if("API_ID_REQUEST_CONTRACT_REFUSE_INFO".equals(id)){
                        response=new ContractRefuseResponse(result.getContent());
                    } else if("API_ID_REQUEST_LOGOUT_INFO".equals(id)){
                        response=new CommitResponse(result.getContent());
                    } else if("API_ID_REQUEST_AUTHORITY_CREDIT_INFO".equals(id)){
                        response=new AuthorityCreditResponse(result.getContent());
                    } else{
                        // Unknown ids return the generic ApiResponse that was already parsed.
                        response=content;
                    }
                    return response;
                }
                catch (JSONException e)
                {
                    // A typed parse failure is reported the same way as an unparsable body.
                    try
                    {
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
        // Only error paths reach this line. response is null if the ApiRequest constructor threw.
        return response;
    }
}
