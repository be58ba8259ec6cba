/*
 * Sends form-encoded POSTs through one shared OkHttpClient. reportPost returns the raw body, and
 * postToSdkServer parses that body and throws IOException for a nonzero code. Callers therefore
 * get one exception type for network, HTTP, parse and refusal failures. Both methods block until
 * the answer arrives.
 */
package com.garrorix.haibao.sdk.framework;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** One HTTP client for the SDK's form-encoded posts to its servers. */
public class OkHttpClientManager {
    private static final OkHttpClientManager instance = new OkHttpClientManager();
    private final OkHttpClient client = new OkHttpClient();

    public static OkHttpClientManager getInstance() {
        return instance;
    }

    /** Posts the fields as a form and returns the answer's body; a network error or a non-2xx answer throws. */
    public String reportPost(String url, HashMap<String, String> params) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // A null value is posted as an empty field instead of being dropped, so the server
            // still receives every key.
            form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        Response response = client.newCall(new Request.Builder().url(url).post(form.build()).build()).execute();
        if (!response.isSuccessful()) {
            // The body is closed before throwing so that the failed call's connection is released.
            response.body().close();
            throw new IOException("HTTP " + response.code() + " from " + url);
        }
        return response.body().string();
    }

    /** Posts to the SDK server and returns its JSON answer; a refusal (code not 0) throws with the server's msg. */
    public JSONObject postToSdkServer(String url, HashMap<String, String> params) throws IOException {
        try {
            JSONObject answer = new JSONObject(reportPost(url, params));
            // getInt throws JSONException when code is missing or is not a number, and the catch
            // below rethrows that as IOException. An answer {"code":1,"msg":"invalid amount: 0"}
            // throws with the message invalid amount: 0.
            if (answer.getInt("code") != 0) {
                throw new IOException(answer.optString("msg"));
            }
            return answer;
        } catch (JSONException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
