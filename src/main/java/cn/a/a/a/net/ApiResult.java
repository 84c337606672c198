/*
 * Holds the outcome of one HTTP call: an ErrorCode, a message, the raw body in content and a
 * caller-supplied string in data. The fields start as Unknown with its label, so a result that
 * nobody updates reads as an unknown error.
 */
package cn.a.a.a.net;

/**
 * Api请求结果
 * 
 */
public class ApiResult
{
    /**
     * Each constant carries a Chinese label, which sendRequest and AsyncRequestTask copy in as the
     * error message.
     */
    public static enum ErrorCode
    {
        OK("正常"),
        InputError("入力参数错误"),
        NotLogin("用户未登录"),
        Unknown("未知错误"),
        NetworkDisabled("网络不可用"),
        ConnectException("网络连接异常"),
        ConnectError("网络连接错误"),
        URLInvalid("URL无效"),
        BusinessError("业务异常"),
        ResponseDataError("数据取得失败"),
        PasswordError("用户名密码不匹配"),
        SessionTimeout("登陆过期"),
        NoRealInfo("没有实名信息");
        private ErrorCode(String label)
        {
            this.label = label;
        }

        private String label;

        public String getLabel()
        {
            return label;
        }
    }

    /** 错误编号 */
    private ErrorCode errorCode = ErrorCode.Unknown;

    /** 错误描述 */
    private String errorMessage = "未知错误";

    /** 数据 */
    private String content = "";
    private String data = "";
    
    private String remark = "";

    private String extra = "";

    private String note = "";

    public String getData()
    {
        return data;
    }

    public void setErrorCode(ErrorCode errorCode)
    {
        this.errorCode = errorCode;
    }

    public void setData(String request)
    {
        this.data = request;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public boolean isOk()
    {
        // isOk is true for these two codes and false for every other code, including BusinessError
        // and the default Unknown.
        return errorCode == ErrorCode.OK || errorCode == ErrorCode.NoRealInfo;
    }

    public ErrorCode getErrorCode()
    {
        return errorCode;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }
}
