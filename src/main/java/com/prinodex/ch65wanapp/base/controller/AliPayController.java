/*
 * Builds an Alipay order string from the order number and amount and calls PayTask.payV2 on the
 * shared HttpRequest pool, because that call blocks until the user finishes. The result map is
 * handed back through the caller's Handler, which can wrap it in PayResult.
 */
package com.prinodex.ch65wanapp.base.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.prinodex.ch65wanapp.base.http.HttpRequest;

import java.util.Map;

/**
 * Pays an order (amount in yuan) through Alipay off the main thread; the answer map goes to the
 * handler as what=1.
 */
public class AliPayController {
    private static final int SDK_PAY_FLAG = 1;
    private String amount;
    private String order_sn;
    private Context context;
    private Handler mHandler;

    public AliPayController(String amount, String order_sn, Context context, Handler mHandler) {
        this.amount = amount;
        this.order_sn = order_sn;
        this.context = context;
        this.mHandler = mHandler;
    }

    public void startPay() {
        // For order_sn "A1" and amount "6.00", orderInfo is
        // "out_trade_no=A1&total_amount=6.00&subject=65wan充值".
        final String orderInfo = "out_trade_no=" + order_sn + "&total_amount=" + amount + "&subject=65wan充值";
        HttpRequest.getPool().execute(new Runnable() {
            @Override
            public void run() {
                // The context passed to the constructor must be an Activity; otherwise the cast
                // fails on the pool thread.
                PayTask alipay = new PayTask((Activity) context);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                // The map is sent as msg.obj, so the receiving handler must cast it back to
                // Map<String, String>.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        });
    }
}
