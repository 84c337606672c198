/*
 * Tests how ResponseFactory turns an ApiResult and a request id into the object a screen receives.
 * A connection error, an unreadable body or a server error code each give an ApiRequest that
 * carries the request id and the error. A good reply gives the class registered for the id, or a
 * plain ApiResponse when the id is unknown. The second test logs in and stores the token in
 * SessionManager before it asks for the home page.
 */
package com.zenroto.loan.network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.a.a.a.net.ApiRequest;
import cn.a.a.a.net.ApiResponse;
import cn.a.a.a.net.ApiResult;
import cn.a.a.a.net.ApiResult.ErrorCode;
import cn.a.a.a.net.HttpClientHelper;
import com.zenroto.loan.AppTestBase;
import com.zenroto.loan.net.api.LoginRequest;
import com.zenroto.loan.net.api.UserInfoRequest;
import com.zenroto.loan.response.LoanStatus;
import com.zenroto.loan.response.OkResponse;
import com.zenroto.loan.storage.SessionManager;

/** The server's replies, as HttpClientHelper fetches them, become what the screens' onEvent methods take. */
public class ResponseFactoryTest extends AppTestBase {
    private static final String HOME = "API_ID_REQUEST_HOME_PAGE_INFO";

    @Test
    public void failuresBecomeApiRequestsOfTheirRequest() throws Exception {
        ResponseFactory factory = new ResponseFactory();
        ApiResult lost = new ApiResult();
        lost.setErrorCode(ErrorCode.ConnectError);
        lost.setErrorMessage(ErrorCode.ConnectError.getLabel());
        // A transport error keeps its own label as the message, and the request id travels back in
        // getData().
        ApiRequest transport = (ApiRequest) factory.handleRequest(lost, HOME);
        assertEquals(HOME, transport.getData());
        assertEquals(ErrorCode.ConnectError.getLabel(), transport.getErrorMessage());

        ApiResult garbled = new ApiResult();
        garbled.setErrorCode(ErrorCode.OK);
        // The code is OK but the body is not JSON, so the factory reports ResponseDataError rather
        // than the transport code.
        garbled.setContent("<html>502</html>");
        ApiRequest unreadable = (ApiRequest) factory.handleRequest(garbled, HOME);
        assertEquals(HOME, unreadable.getData());
        assertEquals(ErrorCode.ResponseDataError.getLabel(), unreadable.getErrorMessage());

        UserInfoRequest withoutToken = new UserInfoRequest();
        // No token has been stored in this test, so the server answers with error code 0401; the
        // assertion below shows that UserInfoRequest's prompt is the home page id.
        ApiRequest refused = (ApiRequest) factory.handleRequest(HttpClientHelper.sendRequest(withoutToken), withoutToken.getPrompt());
        assertEquals(HOME, refused.getData());
        assertEquals("0401", refused.getErrorCode());
        assertEquals("登录已失效，请重新登录", refused.getErrorMessage());
    }

    @Test
    public void successBecomesTheClassOfItsRequestId() throws Exception {
        ResponseFactory factory = new ResponseFactory();
        LoginRequest login = new LoginRequest();
        login.setMobile(MOBILE);
        login.setPassword(PASSWORD);
        Object reply = factory.handleRequest(HttpClientHelper.sendRequest(login), login.getPrompt());
        assertEquals(OkResponse.class, reply.getClass());
        // The token is stored with a "Bearer " prefix so that the UserInfoRequest below is sent as
        // the logged-in account.
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).setAccessToken("Bearer " + ((OkResponse) reply).getToken());

        UserInfoRequest home = new UserInfoRequest();
        ApiResult result = HttpClientHelper.sendRequest(home);
        LoanStatus status = (LoanStatus) factory.handleRequest(result, home.getPrompt());
        assertEquals("0", status.getLoanStatus());
        assertEquals("招商银行", status.getBankName());
        assertEquals("30000.00", status.getLoanAmount());
        assertEquals("18000.00", status.getLoanOutstandingAmount());
        assertEquals("021-60001234", status.getAreaHotLine());
        assertEquals("1007", status.getLastLoanId());
        // The same reply under an id with no registered class falls back to ApiResponse.
        assertEquals(ApiResponse.class, factory.handleRequest(result, "API_ID_REQUEST_UNKNOWN").getClass());
    }
}
