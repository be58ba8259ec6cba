// Stand-in for the SDK's repackaged OkHttp (com.poolsdk.okhttpp): hands every call on to okhttp3.
package com.poolsdk.okhttpp;

public class Request {
    final okhttp3.Request request;

    Request(okhttp3.Request request) {
        this.request = request;
    }

    public static class Builder {
        private final okhttp3.Request.Builder builder = new okhttp3.Request.Builder();

        public Builder url(String url) {
            builder.url(url);
            return this;
        }

        public Builder addHeader(String name, String value) {
            builder.addHeader(name, value);
            return this;
        }

        public Builder post(FormBody body) {
            builder.post(body.body);
            return this;
        }

        public Request build() {
            return new Request(builder.build());
        }
    }
}
