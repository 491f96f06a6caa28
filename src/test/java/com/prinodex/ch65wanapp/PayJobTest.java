/*
 * Checks PayController's Alipay and WeChat paths from a MainActivity reached as the app starts.
 * Toasts are read from ShadowToast, and posted BaseEvents are collected by an Events subscriber.
 * For Alipay it expects a failure toast and one RECHARGE_FINISH by default, then a success toast
 * once PayTask is told to answer resultStatus 9000. For WeChat it expects the not-installed toast,
 * with the amount in fen and the order number in the request left in WXAPIFactory.
 */
package com.prinodex.ch65wanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;
import com.prinodex.ch65wanapp.base.controller.PayController;
import com.prinodex.ch65wanapp.base.event.BaseEvent;
import com.prinodex.ch65wanapp.main.activity.LoadActivity;
import com.prinodex.ch65wanapp.main.activity.MainActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

/** PayController pays through the payment stand-in, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayJobTest {

    public static class Events {
        final List<Integer> actions = Collections.synchronizedList(new ArrayList<Integer>());

        public void onEvent(BaseEvent event) {
            actions.add(event.getAction());
        }
    }

    /**
     * Phone.server() also clears EventBus's default instance, so subscribers must register after
     * this call, as the test does.
     */
    private static MainActivity main() {
        Phone.server();
        Robolectric.buildActivity(LoadActivity.class).setup();
        return Phone.openNext(MainActivity.class);
    }

    private static boolean toast(String text) {
        return Phone.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void alipayAnswersUnpaidAndWeChatIsNotInstalled() {
        MainActivity main = main();
        Events events = new Events();
        EventBus.getDefault().register(events);
        String order = "SN" + System.nanoTime();

        new PayController(main, "12.34", order).AliPayController();
        assertTrue(toast("支付失败"));
        assertEquals(Collections.singletonList(BaseEvent.RECHARGE_FINISH), events.actions);

        Map<String, String> paid = new HashMap<>();
        paid.put("resultStatus", "9000");
        PayTask.setTestAnswer(paid);
        try {
            new PayController(main, "12.34", order).AliPayController();
            assertTrue(toast("支付成功"));
        } finally {
            // Reset even when the assertion fails, so the paid answer does not reach later
            // payments.
            PayTask.setTestAnswer(null);
        }
        assertEquals(2, events.actions.size());

        new PayController(main, "12.34", order).WeiXinPayController();
        assertTrue(toast("未安装微信客户端，支付未完成"));
        // 12.34 yuan becomes 1234 fen.
        assertEquals("1234", WXAPIFactory.lastReq.extData);
        assertEquals(order, WXAPIFactory.lastReq.prepayId);
    }

    @Test
    public void weChatGetsTheAmountRoundedToFen() {
        MainActivity main = main();
        new PayController(main, "19.99", "SN1").WeiXinPayController();
        assertEquals("1999", WXAPIFactory.lastReq.extData);
        new PayController(main, "0.29", "SN2").WeiXinPayController();
        assertEquals("29", WXAPIFactory.lastReq.extData);
    }
}
