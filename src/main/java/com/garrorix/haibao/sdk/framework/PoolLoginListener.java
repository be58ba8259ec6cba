/*
 * Login-check outcome; PoolLoginChecker calls exactly one method, on the main thread.
 */
package com.garrorix.haibao.sdk.framework;

public interface PoolLoginListener {
    void onLoginSuccess(PoolLoginInfo paramPoolLoginInfo);

    void onLoginFailed(String paramString);
}
