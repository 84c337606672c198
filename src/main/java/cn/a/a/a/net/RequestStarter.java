/*
 * A single-method contract for starting a request; AsyncRequestTask implements it by executing
 * itself.
 */
package cn.a.a.a.net;

/**
 * 请求开启接口
 * 
 */
public interface RequestStarter
{
    public void start(RequestParams requestParams);
}
