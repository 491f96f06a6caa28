// Stand-in for the WeChat open SDK's PayReq: the pay request fields the pay controller sets.
package com.tencent.mm.opensdk.modelpay;

/**
 * Lacks partnerId and sign, which the SDK's PayReq has.
 */
public class PayReq {
    public String appId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String extData;
}
