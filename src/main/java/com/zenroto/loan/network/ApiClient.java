/*
 * Lazy singleton that hands out the request starter for the current run mode.
 */
package com.zenroto.loan.network;

import cn.a.a.a.net.RequestStarter;
import cn.a.a.a.util.RunMode;

public class ApiClient
{
    private static ApiClient instance = null;
    private RequestStarter client = null;

    private ApiClient()
    {

    }

    public static ApiClient getInstance()
    {
        if (instance == null)
        {
            instance = new ApiClient();
        }

        return instance;
    }

    public RequestStarter getClient() throws Exception
    {
        // Only RELEASE builds a client, a new ResponseFactory on each call; any other mode returns
        // the field's last value, which is null if it was never set.
        switch (RunMode.mode)
        {
            case RELEASE:
                client = new ResponseFactory();
                break;
        }
        return client;
    }
}
