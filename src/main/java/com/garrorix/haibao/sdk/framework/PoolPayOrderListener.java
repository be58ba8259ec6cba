/*
 * PoolPayCreateOrder calls exactly one method per order, on the activity's UI thread.
 */
package com.garrorix.haibao.sdk.framework;

public interface PoolPayOrderListener {
    void onCreateOrderSuccess(PoolPayOrderInfo poolPayOrderInfo);

    void onCreateOrderFailed(String paramString);
}
