// Stand-in for the WeChat open SDK's IWXAPI: only the calls the pay controller makes.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelpay.PayReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** False when the request could not be handed to a WeChat client. */
    boolean sendReq(PayReq req);
}
