// Stand-in for the SDK's repackaged OkHttp (com.poolsdk.okhttpp): hands every call on to okhttp3.
package com.poolsdk.okhttpp;

public class OkHttpClient {
    private final okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();

    public Call newCall(Request request) {
        return new Call(client.newCall(request.request));
    }
}
