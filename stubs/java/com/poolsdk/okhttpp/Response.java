// Stand-in for the SDK's repackaged OkHttp (com.poolsdk.okhttpp): hands every call on to okhttp3.
package com.poolsdk.okhttpp;

public class Response {
    private final okhttp3.Response response;

    Response(okhttp3.Response response) {
        this.response = response;
    }

    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    public int code() {
        return response.code();
    }

    public okhttp3.ResponseBody body() {
        return response.body();
    }
}
