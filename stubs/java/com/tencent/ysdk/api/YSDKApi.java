// Stand-in for YSDK (sign-in and billing service), no real sign-in or payment: each platform has one account
// on the device, login signs it in and saves the record for the next start; an intent with the extra
// EXTRA_LAUNCH_OPENID launches another account; recharge answers unpaid unless a test's own call to
// setPaid(true) made it pay.
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.util.UUID;

public class YSDKApi {
    public static final String EXTRA_LAUNCH_OPENID = "ysdk_launch_openid";
    private static final int FLAG_LOGIN_EXPIRED = 3100;
    private static Activity activity;
    private static UserListener userListener;
    private static UserLoginRet record;
    private static UserLoginRet savedAtStart;
    private static String launchOpenId;
    private static boolean paid;

    public static void onCreate(Activity paramActivity) {
        activity = paramActivity;
        userListener = null;
        launchOpenId = null;
        paid = false;
        SharedPreferences sp = prefs();
        record = sp.contains("open_id") ? signIn(sp.getInt("platform", 0), sp.getString("open_id", "")) : null;
        savedAtStart = record;
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
        if (savedAtStart != null) {
            notifyLogin(savedAtStart);
            savedAtStart = null;
        }
    }

    public static void login(ePlatform platform) {
        SharedPreferences sp = prefs();
        String account = sp.getString("account_" + platform, null);
        if (account == null) {
            account = platform.name().toLowerCase() + "_" + newId();
            sp.edit().putString("account_" + platform, account).commit();
        }
        record = signIn(platform.val(), account);
        notifyLogin(record);
    }

    public static void logout() {
        record = null;
        prefs().edit().remove("open_id").remove("platform").commit();
    }

    public static void getLoginRecord(UserLoginRet ret) {
        if (record == null) {
            ret.flag = FLAG_LOGIN_EXPIRED;
            ret.msg = "not signed in";
            return;
        }
        ret.flag = 0;
        ret.platform = record.platform;
        ret.open_id = record.open_id;
        ret.pf = record.pf;
        ret.pf_key = record.pf_key;
        ret.tokens = record.tokens.clone();
    }

    public static String getPfKey() {
        return record == null ? "" : record.pf_key;
    }

    public static boolean isPlatformInstalled(ePlatform platform) {
        if (platform != ePlatform.WX) {
            // In this stub QQ always counts as installed, and every platform other than WX and QQ
            // counts as not installed. YSDK checks the device for the platform's app.
            return platform == ePlatform.QQ;
        }
        try {
            activity.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void handleIntent(Intent intent) {
        String launched = intent == null ? null : intent.getStringExtra(EXTRA_LAUNCH_OPENID);
        if (launched == null) {
            return;
        }
        launchOpenId = launched;
        if (userListener != null) {
            WakeupRet ret = new WakeupRet();
            ret.open_id = launched;
            ret.flag = record != null && launched.equals(record.open_id) ? 3302 : 3303;
            ret.msg = ret.flag == 3302 ? "same account" : "different account";
            userListener.OnWakeupNotify(ret);
        }
    }

    /** true: signs in the launching account; false: keeps the local one. Answers whether an account is signed in. */
    public static boolean switchUser(boolean useLaunched) {
        if (useLaunched && launchOpenId != null) {
            record = signIn(ePlatform.QQ.val(), launchOpenId);
            notifyLogin(record);
        }
        launchOpenId = null;
        return record != null;
    }

    public static void setPaid(boolean paidByTest) {
        paid = paidByTest;
    }

    /**
     * zoneId, isCanChange, appResData and ysdkExt are ignored here, and no payment screen opens,
     * unlike YSDK's recharge, which starts a real payment with them.
     */
    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] appResData, String ysdkExt,
                                final PayListener listener) {
        final PayRet ret = new PayRet();
        if (record == null) {
            ret.ret = 1;
            ret.flag = FLAG_LOGIN_EXPIRED;
            ret.msg = "login expired";
        } else if (paid) {
            ret.payState = 0;
            ret.realSaveNum = Integer.parseInt(saveValue);
            ret.msg = "paid";
        } else {
            ret.ret = 1;
            ret.flag = 4001;
            ret.msg = "unpaid";
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.OnPayNotify(ret);
            }
        });
    }

    /**
     * This method and the lifecycle methods below have empty bodies, so nothing is registered or
     * forwarded, unlike YSDK, which acts on these calls.
     */
    public static void setBuglyListener(BuglyListener listener) {
    }

    public static void onResume(Activity paramActivity) {
    }

    public static void onPause(Activity paramActivity) {
    }

    public static void onStop(Activity paramActivity) {
    }

    public static void onRestart(Activity paramActivity) {
    }

    public static void onDestroy(Activity paramActivity) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static SharedPreferences prefs() {
        return activity.getSharedPreferences("ysdk_stand_in", 0);
    }

    /** Signs the account in with new tokens and saves the record. */
    private static UserLoginRet signIn(int platform, String openId) {
        UserLoginRet ret = new UserLoginRet();
        ret.platform = platform;
        ret.open_id = openId;
        ret.pf = "standin-" + ePlatform.getEnum(platform).name().toLowerCase();
        ret.pf_key = newId();
        for (int type = 1; type < ret.tokens.length; type++) {
            ret.tokens[type] = newId();
        }
        prefs().edit().putInt("platform", platform).putString("open_id", openId).commit();
        return ret;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static void notifyLogin(final UserLoginRet ret) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (userListener != null) {
                    userListener.OnLoginNotify(ret);
                }
            }
        });
    }
}
