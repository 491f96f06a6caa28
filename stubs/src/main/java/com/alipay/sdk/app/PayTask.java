// Stand-in for the Alipay SDK's PayTask. Payment is a billing service that can't be had here, so
// payV2 answers "not paid" (resultStatus 4000) unless a test has set another answer.
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile Map<String, String> testAnswer;

    public PayTask(Activity activity) {
    }

    /** Called only by tests: the answer payV2 gives from now on (null: unpaid again). */
    public static void setTestAnswer(Map<String, String> answer) {
        testAnswer = answer;
    }

    /**
     * orderInfo and showLoading are ignored; the SDK uses both.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("payV2 must not be called on the main thread");
        }
        if (testAnswer != null) {
            return new HashMap<String, String>(testAnswer);
        }
        Map<String, String> answer = new HashMap<String, String>();
        answer.put("resultStatus", "4000");
        answer.put("result", "");
        answer.put("memo", "支付服务不可用，订单未支付");
        return answer;
    }
}
