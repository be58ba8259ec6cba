// Stand-in for the Youai SDK (account and billing service): keeps what init gets; pay answers unpaid
// (code 1) unless a test's own call to setPaid(true) made it pay (code 0); each pay is written to the log.
package com.youai.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class YouaiSDK {
    static String appId;
    static String appKey;
    static String wxAppId;
    static Activity activity;
    static YouaiSDKEventsListener listener;
    private static boolean paid;

    public static void init(String appId, String appKey, String wxAppId, Activity activity, YouaiSDKEventsListener listener) {
        YouaiSDK.appId = appId;
        YouaiSDK.appKey = appKey;
        YouaiSDK.wxAppId = wxAppId;
        YouaiSDK.activity = activity;
        YouaiSDK.listener = listener;
        paid = false;
    }

    public static void setPaid(boolean paid) {
        YouaiSDK.paid = paid;
    }

    public static void pay(int payType, String serverId, String serverName, String roleName, int amount, String orderId,
                           YouaiSDKEventsListener payListener, Activity payActivity) {
        Log.i("YouaiSDK", "pay amount=" + amount + " orderId=" + orderId + " paid=" + paid);
        payListener.onEventDispatch(paid ? 0 : 1, new Intent().putExtra("orderId", orderId).putExtra("amount", amount));
    }
}
