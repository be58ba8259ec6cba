// Stand-in for YSDK (sign-in and billing service): a launch by another app; flag 3302 same account, 3303 another.
package com.tencent.ysdk.module.user;

public class WakeupRet {
    public int flag;
    public String msg;
    public String open_id;
}
