package com.prinodex.ch65wanapp.base.controller;

import android.content.Context;

import com.prinodex.ch65wanapp.base.util.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Sends an order (amount in fen) to the WeChat client as a pay request and tells the user when it
 * could not be sent.
 */
public class WeiXinPayController {
    private static final String APP_ID = "wx65wanapp";
    private Context context;
    private String amount;
    private String order_sn;

    public WeiXinPayController(Context context, String amount, String order_sn) {
        this.context = context;
        this.amount = amount;
        this.order_sn = order_sn;
    }

    public void startPay() {
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID);
        // The app is registered with the WeChat client before any request is sent.
        api.registerApp(APP_ID);
        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.prepayId = order_sn;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = String.valueOf(System.nanoTime());
        // Seconds, not milliseconds: 1700000000123 ms gives "1700000000".
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        req.extData = amount;
        // False means the request could not be handed to the WeChat client.
        if (!api.sendReq(req)) {
            ToastUtil.showShort(context, "未安装微信客户端，支付未完成");
        }
    }
}
