/*
 * Mutable role report for submitRoleData. In the tests, other callTypes send no balance query, and
 * a positive balance after callType "1" sends a missed order.
 */
package com.garrorix.haibao.sdk.framework;

/** Role data the game reports; callType "1" is entering the game. */
public class PoolRoleInfo {
    private String callType;
    private String serverID;
    private String roleID;

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }
}
