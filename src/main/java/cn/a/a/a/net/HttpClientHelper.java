/*
 * Builds and sends one HTTP request described by a RequestParams, then maps the status code, body
 * or exception onto an ApiResult. Each call creates a new client with 30-second connect and read
 * timeouts. It adds JSON, Authorization, os-type and version headers, and registers an https
 * scheme on port 443 backed by TlsSocketFactory. Only a 200 reply fills content and sets OK; every
 * other outcome sets an error code and message and leaves content empty.
 */
package cn.a.a.a.net;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import cn.a.a.a.net.ApiResult.ErrorCode;
import cn.a.a.a.util.Logger;

public class HttpClientHelper {
    /**
     * POSTURL posts with the params encoded into the URL and no body, while POST sends the body
     * string.
     */
    public static enum HttpMethod {
        POST, GET, PUT, DELETE, POSTURL
    }

    private static TrustManager trustManager = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    };

    /**
     * A null or blank URL returns URLInvalid without any network activity. The message then stays
     * at the default Unknown label.
     */
    public static ApiResult sendRequest(RequestParams requestHelper) {
        ApiResult result = new ApiResult();
        String url = requestHelper.getUrl();
        Logger.log("HttpsConnect connect url: " + url);

        if (url == null || url.trim().length() == 0) {
            result.setErrorCode(ErrorCode.URLInvalid);
        } else {
            try {
                HttpUriRequest requestBase = buildRequest(requestHelper);
                requestBase.addHeader("Content-Type", "application/json");
                // The token is sent unchanged as the Authorization value, with no scheme prefix
                // added.
                requestBase.addHeader("Authorization", requestHelper.getToken());
                Logger.log("raw request token present: " + (requestHelper.getToken() != null));
                requestBase.addHeader("os-type", "android");
                requestBase.addHeader("ver", "1.0.1");

                BasicHttpParams httpParameters = new BasicHttpParams();
                // Set the timeout in milliseconds until a connection is established.
                int timeoutConnection = 30000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                // Set the default socket timeout (SO_TIMEOUT) 
                // in milliseconds which is the timeout for waiting for data.
                int timeoutSocket = 30000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                registerTlsScheme(httpclient);

                HttpResponse httpResponse = httpclient.execute(requestBase);
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                Logger.log("raw statusCode:" + statusCode);
                // Only 200 counts as success. Other 2xx codes, such as 201, fall to the last
                // branch and are read as a business error.
                if (statusCode == HttpStatus.SC_OK) {
                    String response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                    Logger.log("raw response:" + response);
                    result.setContent(response);
                    result.setErrorCode(ErrorCode.OK);
                } else if (statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                    result.setErrorCode(ErrorCode.ConnectError);
                    result.setErrorMessage(ErrorCode.ConnectError.getLabel());
                } else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                    result.setErrorCode(ErrorCode.NotLogin);
                    result.setErrorMessage(ErrorCode.NotLogin.getLabel());
                } else {
                    String jsonString = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                    JSONObject json = new JSONObject(jsonString);

                    result.setErrorCode(ErrorCode.BusinessError);
                    Logger.log("raw error show: " + json.optString("show"));
                    if (StringUtils.isBlank(json.optString("show"))) {
                        result.setErrorMessage(ErrorCode.Unknown.getLabel());
                    } else {
                        result.setErrorMessage(json.optString("show"));
                    }

                }
            } catch (UnsupportedEncodingException e) {
                // Every failure while building, sending or reading, including an unparsable error
                // body, is reported the same way: ConnectException with its label.
                result.setErrorCode(ErrorCode.ConnectException);
                result.setErrorMessage(ErrorCode.ConnectException.getLabel());
            } catch (ClientProtocolException e) {
                result.setErrorCode(ErrorCode.ConnectException);
                result.setErrorMessage(ErrorCode.ConnectException.getLabel());
            } catch (IOException | JSONException e) {
                result.setErrorCode(ErrorCode.ConnectException);
                result.setErrorMessage(ErrorCode.ConnectException.getLabel());
            }
        }
        return result;
    }

    /**
     * Loads an empty default-type KeyStore and hands it to TlsSocketFactory, whose own SSLContext
     * creates the sockets. Hostnames are checked with the browser-compatible verifier. Any failure
     * is only printed, and the client keeps its default https handling.
     */
    private static void registerTlsScheme(HttpClient httpclient) {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            SSLSocketFactory socketFactory = new TlsSocketFactory(trustStore);
            socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            Scheme scheme = new Scheme("https", socketFactory, 443);
            httpclient.getConnectionManager().getSchemeRegistry().register(scheme);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static HttpUriRequest buildRequest(RequestParams requestHelper) throws UnsupportedEncodingException {
        HttpUriRequest request = null;
        // Every current HttpMethod value has a case. A new value without one returns null, and the
        // addHeader call in sendRequest then throws a NullPointerException that none of its
        // catches handle.
        switch (requestHelper.getMethod()) {
            case POST:
                request = buildPostRequest(requestHelper);
                break;
            case GET:
                request = buildGetRequest(requestHelper);
                break;
            case PUT:
                request = buildPutRequest(requestHelper);
                break;
            case POSTURL:
                request = buildPostUrlRequest(requestHelper);
                break;
            case DELETE:
                // DELETE, like GET and PUT, sends no body and no params.
                request = new HttpDelete(requestHelper.getUrl());
                break;
            default:
                break;
        }
        return request;
    }

    private static HttpPut buildPutRequest(RequestParams requestHelper) {
        Logger.log("HttpsConnect createHttpPut url:" + requestHelper.getUrl());
        return new HttpPut(requestHelper.getUrl());
    }

    private static HttpPost buildPostRequest(RequestParams requestHelper) throws UnsupportedEncodingException {
        String url = requestHelper.getUrl();
        HttpPost post = new HttpPost(url);
        // The body string is encoded as UTF-8. sendRequest maps an UnsupportedEncodingException
        // from here to ConnectException.
        StringEntity entity = new StringEntity(requestHelper.getBody(), "UTF-8");
        post.setEntity(entity);
        return post;
    }

    private static HttpPost buildPostUrlRequest(RequestParams requestHelper) {
        // Params are appended straight after the URL with no separator added, so the URL must
        // already end with whatever should precede them. For example, a URL ending in "?" with
        // params a=1 and b=2 becomes one ending in "?a=1&b=2".
        String urlParam = URLEncodedUtils.format(requestHelper.getParams(), "UTF-8");
        String url = requestHelper.getUrl() + urlParam;
        Logger.log("HttpsConnect createHttpPostUrl url:" + url);
        return new HttpPost(url);
    }

    private static HttpGet buildGetRequest(RequestParams requestHelper) {
        Logger.log("HttpsConnect createHttpGet url:" + requestHelper.getUrl());
        return new HttpGet(requestHelper.getUrl());
    }
}
