/*
 * Holds the queryId from the server's answer, which is empty when the answer has none.
 */
package com.garrorix.haibao.sdk.framework;

/** An order the SDK server created. */
public class PoolPayOrderInfo {
    private String queryId;

    public String getQueryId() {
        return queryId;
    }

    public void setQueryId(String queryId) {
        this.queryId = queryId;
    }
}
