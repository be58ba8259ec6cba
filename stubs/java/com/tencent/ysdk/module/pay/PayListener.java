// Stand-in for YSDK (sign-in and billing service): the recharge result callback.
package com.tencent.ysdk.module.pay;

public interface PayListener {
    void OnPayNotify(PayRet ret);
}
