// Stand-in for the Youai SDK (account and billing service): where its account server is.
package com.youai.sdk;

import android.content.Context;

public class Constant {
    /** The Youai account server's base URL: system property youai.server_url, by default the stand-in server. */
    public static String getServerUrl(Context context) {
        return System.getProperty("youai.server_url", "http://127.0.0.1:18931/youai");
    }
}
