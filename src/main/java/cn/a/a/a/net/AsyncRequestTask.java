/*
 * Runs one API request off the main thread with AsyncTask and posts the outcome to the default
 * EventBus on the main thread. A null parameter or no network produces an ApiRequest that
 * describes the failure, without any HTTP call. Otherwise HttpClientHelper sends the request, and
 * the subclass's handleRequest turns the ApiResult into the object to post. Silent requests still
 * run handleRequest but post nothing.
 */
package cn.a.a.a.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import org.json.JSONException;

import cn.a.a.a.net.ApiResult.ErrorCode;
import cn.a.a.a.util.ContextHolder;
import cn.a.a.a.util.Logger;
import de.greenrobot.event.EventBus;

/**
 * Api异步请求
 * 
 */
public abstract class AsyncRequestTask extends
        AsyncTask<RequestParams, String, Object> implements RequestStarter
{
    private boolean silent = false;
    private Context appContext;
    
    /**
     * The context comes from ContextHolder, so ContextHolder.setContext must run before any task
     * is built. Otherwise the network check calls getSystemService on null.
     */
    public AsyncRequestTask()
    {
        appContext = ContextHolder.getContext();
    }

    private boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Having no active network counts as unavailable.
        return (networkInfo != null) ? networkInfo.isAvailable() : false;
    }

    private Object doRequest(ApiResult result, String request)
    {
        Logger.log("request api:" + request);
        return handleRequest(result, request);
    }

    /**
     * Runs on the background thread. The returned object becomes the EventBus event when it is
     * non-null and the request is not silent.
     */
    protected abstract Object handleRequest(ApiResult result, String request);

    protected Object runInBackground(RequestParams... params)
    {
        Object apiResponse = null;
        RequestParams requestHelper = params[0];
        if (requestHelper == null)
        {
            try
            {
                apiResponse = new ApiRequest(ErrorCode.InputError,
                        ErrorCode.InputError.getLabel(), "");
            }
            catch (JSONException e)
            {
                // A null here means nothing is posted for this request.
                apiResponse = null;
                e.printStackTrace();
            }
        }
        else if (!isNetworkAvailable(appContext))
        {
            try
            {
                apiResponse = new ApiRequest(ErrorCode.NetworkDisabled,
                        ErrorCode.NetworkDisabled.getLabel(),
                        requestHelper.getPrompt());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            silent = requestHelper.isSilent();
            ApiResult result = HttpClientHelper.sendRequest(requestHelper);
            // data is overwritten with the prompt. That prompt, not the request body, is what
            // doRequest logs and passes on as request.
            result.setData( requestHelper.getPrompt());
            Object obj = doRequest(result, result.getData());
            
            if (!silent) {
                apiResponse = obj;
            } else {
                apiResponse = null;
            }
        }
        return apiResponse;
    }

    @Override
    public void start(RequestParams requestHelper)
    {
        // AsyncTask allows execute only once per instance, so each task object can start a single
        // request.
        execute(requestHelper);
    }

    @Override
    protected Object doInBackground(RequestParams... params)
    {
        RequestParams[] temp = new RequestParams[params.length];
        for (int i = 0; i < params.length; i++)
        {
            temp[i] = params[i];
        }
        return runInBackground(temp);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        super.onPostExecute(result);
        if (result != null) {
            EventBus.getDefault().post(result);
        }
    }
}
