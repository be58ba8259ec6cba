/*
 * A channel subclass supplies the five abstract operations and reads the protected fields. The
 * listener fields start null, so they must be set through the setters before the channel needs
 * them. The lifecycle hooks here only log. Both URL builders read server_url on every call, so
 * PoolSdkConfig.readConfig must have run first.
 */
package com.garrorix.haibao.sdk.framework;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * The SDK framework's side of a channel: holds the game's listeners and the login state,
 * builds the SDK server's URLs, and leaves sign-in, payment and role data to the channel.
 */
public abstract class PoolProxy {
    protected PoolChannelParams sdkChannelParams;
    protected PoolLoginListener loginListener;
    protected PoolPayListener payListenter;
    protected String loginCustomString;
    protected String sdkUserId;

    public void setLoginListener(PoolLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void setPayListenter(PoolPayListener payListenter) {
        this.payListenter = payListenter;
    }

    public void onNewIntent(Activity paramActivity, Intent paramIntent) {
        PoolSdkLog.logInfo("framework onNewIntent");
    }

    public void onConfigurationChanged(Configuration config) {
        PoolSdkLog.logInfo("framework onConfigurationChanged");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PoolSdkLog.logInfo("framework onActivityResult:" + requestCode + "," + resultCode);
    }

    /**
     * Returns a fresh blank PoolLoginInfo on every call; subclasses may override it.
     */
    public PoolLoginInfo createLoginInfo() {
        return new PoolLoginInfo();
    }

    /** The SDK server's pay-confirm URL; missed-order requests go there too. */
    public String createPayUrl() {
        return PoolSdkConfig.getConfigByKey("server_url") + "/pay/confirm";
    }

    public String createPayCreateOrderUrl() {
        return PoolSdkConfig.getConfigByKey("server_url") + "/pay/order";
    }

    /**
     * In the tests, the custom string comes back to the game as PoolLoginInfo.getCustom after
     * sign-in.
     */
    public abstract void login(Activity paramActivity, String paramCustom);

    public abstract void pay(Activity paramActivity, PoolPayInfo poolPayInfo);

    public abstract void submitRoleData(Activity paramActivity, PoolRoleInfo poolRoleInfo);

    public abstract void openChannelCenter(Activity paramActivity);

    public abstract boolean hasChannelCenter(Activity paramActivity);
}
