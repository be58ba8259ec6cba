/*
 * Posts openid, token, other and custom to server_url plus /login/check on a fresh thread. It then
 * calls exactly one listener method on the main looper: success hands back the same PoolLoginInfo,
 * and failure hands back a message. PoolSdkConfig must be read first, or the URL begins with null.
 */
package com.garrorix.haibao.sdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;

/** Has the SDK server check a sign-in; the listener hears the answer on the main thread. */
public class PoolLoginChecker {
    private final PoolLoginInfo info;
    private final PoolLoginListener listener;

    public PoolLoginChecker(PoolLoginInfo info, PoolLoginListener listener) {
        this.info = info;
        this.listener = listener;
    }

    public void startCheck() {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("openid", info.getOpenID());
        params.put("token", info.getToken());
        params.put("other", info.getOther());
        params.put("custom", info.getCustom());
        final String url = PoolSdkConfig.getConfigByKey("server_url") + "/login/check";
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    OkHttpClientManager.getInstance().postToSdkServer(url, params);
                } catch (IOException e) {
                    PoolSdkLog.logError("login check error:" + e);
                    // The "" + keeps the message non-null even for an exception that has none (it
                    // becomes "null"), so null stays reserved for success below.
                    error = "" + e.getMessage();
                }
                final String message = error;
                // A Handler on the main looper makes the listener run on the UI thread, whatever
                // thread called startCheck.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (message == null) {
                            listener.onLoginSuccess(info);
                        } else {
                            listener.onLoginFailed(message);
                        }
                    }
                });
            }
        }).start();
    }
}
