// Stand-in for YSDK (sign-in and billing service): crash report callbacks.
package com.tencent.ysdk.module.bugly;

public interface BuglyListener {
    byte[] OnCrashExtDataNotify();

    String OnCrashExtMessageNotify();
}
