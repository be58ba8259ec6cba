// Stand-in for the SDK's repackaged OkHttp (com.poolsdk.okhttpp): hands every call on to okhttp3.
package com.poolsdk.okhttpp;

public class FormBody {
    final okhttp3.FormBody body;

    FormBody(okhttp3.FormBody body) {
        this.body = body;
    }

    public static class Builder {
        private final okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder();

        public Builder add(String name, String value) {
            builder.add(name, value);
            return this;
        }

        public FormBody build() {
            return new FormBody(builder.build());
        }
    }
}
