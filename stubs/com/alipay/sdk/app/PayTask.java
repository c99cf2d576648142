// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): billing; every payment ends unpaid unless a test sets paidForTests.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * No payment can be made here: {@link #payV2} answers resultStatus "6001" (the payer left before
 * paying). Only test code sets {@link #paidForTests}, to play a completed payment ("9000").
 */
public class PayTask {

    /** Set by tests alone; the app and the start never set it. */
    public static volatile boolean paidForTests;

    public PayTask(Activity activity) {
    }

    /** Answers at once; the app calls it off the main thread, as the real payment screen blocks. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paidForTests ? "9000" : "6001");
        result.put("memo", paidForTests ? "" : "用户中途取消");
        result.put("result", "");
        return result;
    }
}
