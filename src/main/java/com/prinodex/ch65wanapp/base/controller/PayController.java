/*
 * Starts a payment for one order through either the WeChat or the Alipay controller, and reacts to
 * the Alipay result. The amount and order number are fixed at construction. WeChat gets the amount
 * converted to cents, while Alipay gets it unchanged along with mHandler, which later receives the
 * result map, posts RECHARGE_FINISH on EventBus and shows a toast.
 */
package com.prinodex.ch65wanapp.base.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.prinodex.ch65wanapp.base.entity.PayResult;
import com.prinodex.ch65wanapp.base.event.BaseEvent;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class PayController {
    public static final int WeiXinPay = 1;//微信
    public static final int AliPay = 2;//支付宝
    public static final int ZhaiBiPay = 3;//摘币兑换
    public static final int GuangDaPay = 4;//光大
    public static final int YinLianPay = 5;//银联
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private String amount;
    private String order_sn;
    private Context context;

    public PayController(Context context, String amount, String order_sn) {
        this.context = context;
        this.amount = amount;
        this.order_sn = order_sn;
    }


    public void WeiXinPayController() {

        // 金额转换为分
        double doubleamount = Double.parseDouble(amount) * 100;
        // Rounding absorbs floating-point error, e.g. "12.34" gives about 1234.0 and becomes
        // "1234". The field itself is overwritten, so a second call on this object multiplies by
        // 100 again, and a non-numeric amount throws NumberFormatException.
        amount = "" + Math.round(doubleamount);
        WeiXinPayController weiXinPayController = new WeiXinPayController(context, amount, order_sn);
        weiXinPayController.startPay();
    }

    public void AliPayController() {
        AliPayController aliPayController=new AliPayController( amount,  order_sn, context, mHandler);
        aliPayController.startPay();

    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressLint("ShowToast")
        public void handleMessage(android.os.Message msg) {
            //发射事件
            EventBus.getDefault().post(new BaseEvent(BaseEvent.RECHARGE_FINISH, null));
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            /**
             * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
             */
            payResult.getResult();// 同步返回需要验证的信息
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
            } else {
                // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
            }
        };
    };

}
