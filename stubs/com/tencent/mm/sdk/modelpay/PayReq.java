// Stands in for the WeChat SDK's payment request (com.tencent.mm.sdk.modelpay.PayReq): only its fields, which Gson fills from a page's request_data.
package com.tencent.mm.sdk.modelpay;

public class PayReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;
}
