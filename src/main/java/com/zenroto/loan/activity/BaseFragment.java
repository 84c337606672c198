/*
 * Fragment version of BaseActivity's request helpers: both start a RequestParams on the shared
 * ApiClient, and one first shows a progress dialog on the host activity.
 */
package com.zenroto.loan.activity;

import android.annotation.SuppressLint;

import cn.talrolor.common.lib.base.DialogHelper;
import cn.a.a.a.net.RequestParams;

import com.zenroto.loan.network.ApiClient;

@SuppressLint("ValidFragment")
public class BaseFragment extends cn.talrolor.common.lib.base.BaseFragment
{

    public BaseFragment(boolean autoAdjustLayout, int idOfPaddingView) {
        super(autoAdjustLayout, idOfPaddingView);
    }

    protected void sendRequestWithProgress(RequestParams actionRequest)
    {
        DialogHelper.showProgressDialog(getActivity());

        try
        {
            ApiClient.getInstance().getClient().start(actionRequest);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            // The activity's response handling normally closes the dialog; here it is closed
            // because the request couldn't even start.
            DialogHelper.dismissProgressDialog();
        }
    }
    protected void sendRequest(RequestParams actionRequest)
    {
        try
        {
            ApiClient.getInstance().getClient().start(actionRequest);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
