/*
 * Mutable holder whose fields PoolLoginChecker posts one by one and then hands back to the
 * listener unchanged.
 */
package com.garrorix.haibao.sdk.framework;

/** A signed-in account as the game gets it: other is "1" for WeChat, "2" for QQ. */
public class PoolLoginInfo {
    private String openId;
    private String token;
    private String other;
    private String custom;

    /**
     * The getter is spelled getOpenID and the setter setOpenId; both read and write the openId
     * field.
     */
    public String getOpenID() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }
}
