// Stand-in for the SDK's repackaged OkHttp (com.poolsdk.okhttpp): hands every call on to okhttp3.
package com.poolsdk.okhttpp;

import java.io.IOException;

public class Call {
    private final okhttp3.Call call;

    Call(okhttp3.Call call) {
        this.call = call;
    }

    public Response execute() throws IOException {
        return new Response(call.execute());
    }
}
