/*
 * Payment outcome; in the tests a failure carries the order's custom value.
 */
package com.garrorix.haibao.sdk.framework;

public interface PoolPayListener {
    void onPaySuccess(String paramCustom);

    void onPayFailed(String paramCustom, String paramMessage);
}
