// Stand-in for the Youai SDK (account and billing service): the listener it answers through.
package com.youai.sdk;

import android.content.Intent;

public interface YouaiSDKEventsListener {
    void onEventDispatch(int code, Intent data);
}
