// Stand-in for YSDK (sign-in and billing service): a recharge result; ret 0 and payState 0 is paid.
package com.tencent.ysdk.module.pay;

public class PayRet {
    public int ret;
    public int flag;
    public String msg;
    public int payState;
    public int realSaveNum;
}
