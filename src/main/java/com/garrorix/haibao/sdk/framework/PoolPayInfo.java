/*
 * Mutable purchase description; PoolPayCreateOrder copies all eight fields into the create-order
 * form and posts unset ones as empty values.
 */
package com.garrorix.haibao.sdk.framework;

/** What the game pays for: amount and exchange are whole numbers in strings. */
public class PoolPayInfo {
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    /**
     * In the tests, amount "6" with exchange "10" reaches the channel's payment as 60. Amount "0"
     * is refused by the server with invalid amount: 0.
     */
    private String amount;
    private String exchange;
    /**
     * The tests expect this value back as the first argument of onPayFailed.
     */
    private String custom;
    /**
     * The tests never set this field, yet they expect the youai payment's order to carry
     * haibao_youai here.
     */
    private String otherInfo;

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public String getCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }
}
