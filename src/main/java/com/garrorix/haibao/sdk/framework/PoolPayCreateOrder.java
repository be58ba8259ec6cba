/*
 * Posts the purchase fields and the user id to the caller's URL on a fresh thread, then reports
 * through the activity's runOnUiThread. Success carries a PoolPayOrderInfo holding the server's
 * queryId, and failure carries the error message. Exactly one listener method runs per call.
 */
package com.garrorix.haibao.sdk.framework;

import android.app.Activity;

import java.io.IOException;
import java.util.HashMap;

/** Creates an order at the SDK server; the listener hears the answer on the activity's UI thread. */
public class PoolPayCreateOrder {
    private final PoolPayInfo payInfo;
    private final String userId;
    private final String url;

    public PoolPayCreateOrder(PoolPayInfo payInfo, String userId, String url) {
        this.payInfo = payInfo;
        this.userId = userId;
        this.url = url;
    }

    public void createOrder(final Activity activity, final PoolPayOrderListener listener) {
        // The form is filled on the calling thread, so changing payInfo after createOrder returns
        // does not alter the request.
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("serverId", payInfo.getServerID());
        params.put("serverName", payInfo.getServerName());
        params.put("roleId", payInfo.getRoleID());
        params.put("roleName", payInfo.getRoleName());
        params.put("amount", payInfo.getAmount());
        params.put("exchange", payInfo.getExchange());
        params.put("custom", payInfo.getCustom());
        params.put("otherInfo", payInfo.getOtherInfo());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Created before the try and declared final so the UI-thread callback can use it;
                // on failure it is simply discarded.
                final PoolPayOrderInfo order = new PoolPayOrderInfo();
                String error = null;
                try {
                    // optString gives "" when the answer has no queryId, so a success can carry an
                    // empty queryId.
                    order.setQueryId(OkHttpClientManager.getInstance().postToSdkServer(url, params).optString("queryId"));
                } catch (IOException e) {
                    PoolSdkLog.logError("create order error:" + e);
                    // As in PoolLoginChecker, the "" + keeps a failure message non-null, so null
                    // means success.
                    error = "" + e.getMessage();
                }
                final String message = error;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (message == null) {
                            listener.onCreateOrderSuccess(order);
                        } else {
                            listener.onCreateOrderFailed(message);
                        }
                    }
                });
            }
        }).start();
    }
}
