/*
 * Connects the pool SDK's proxy to a channel that logs players in and takes payments through YSDK,
 * with YouaiSDK as a second payment route and GDTAction for event reports. To log in, login()
 * swaps in an internal listener and then either checks a login YSDK has already recorded or shows
 * a QQ/WeChat picker. YSDK's OnLoginNotify sends the result to loginCheck, which starts
 * PoolLoginChecker and also posts a bind request in the background; the bind reply sets
 * mOffYsdkPay. pay() refreshes that bind on a worker thread, creates an order on the UI thread,
 * and routes it to YouaiSDK.pay or YSDKApi.recharge; a YSDK charge is then confirmed by polling.
 * Lifecycle callbacks must be forwarded in order so YSDK, the picker dialog and the shared
 * singleton state stay consistent.
 */
package com.garrorix.haibao.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import com.qq.gdt.action.GDTAction;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.garrorix.haibao.sdk.framework.OkHttpClientManager;
import com.garrorix.haibao.sdk.framework.PoolChannelParams;
import com.garrorix.haibao.sdk.framework.PoolLoginChecker;
import com.garrorix.haibao.sdk.framework.PoolLoginInfo;
import com.garrorix.haibao.sdk.framework.PoolLoginListener;
import com.garrorix.haibao.sdk.framework.PoolPayCreateOrder;
import com.garrorix.haibao.sdk.framework.PoolPayInfo;
import com.garrorix.haibao.sdk.framework.PoolPayOrderInfo;
import com.garrorix.haibao.sdk.framework.PoolPayOrderListener;
import com.garrorix.haibao.sdk.framework.PoolProxy;
import com.garrorix.haibao.sdk.framework.PoolRoleInfo;
import com.garrorix.haibao.sdk.framework.PoolSdkConfig;
import com.garrorix.haibao.sdk.framework.PoolSdkHelper;
import com.garrorix.haibao.sdk.framework.PoolSdkLog;
import com.garrorix.haibao.sdk.framework.PoolUtils;
import com.youai.sdk.Constant;
import com.youai.sdk.YouaiSDK;
import com.youai.sdk.YouaiSDKEventsListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared bridge. onCreate registers it with YouaiSDK as the event listener, but its own
 * onEventDispatch ignores every event.
 */
public class PoolProxyChannel extends PoolProxy implements YouaiSDKEventsListener {
    /**
     * Cleared in onDestroy, so the next getInstance call builds a new object with all login and
     * pay state reset.
     */
    private static PoolProxyChannel instance = null;
    /**
     * Read from config in onCreate and null until then. Used both for YouaiSDK.init and for the
     * bind request and its MD5 sign.
     */
    String APPID;
    String APPKEY;
    /**
     * Open id of the last account reported to the game. OnLoginNotify skips loginCheck when the
     * notified id equals it. The picker buttons reset it to "" so that the next notify always
     * counts as a new account.
     */
    private String openId = "";
    private Activity mActivity;
    private Dialog loginDialog;
    private PoolLoginListener mGameLoginListener;
    private String mServerId;
    private String mRoleId;
    private String mPayCustom;
    /**
     * A successful OnLoginNotify that arrives at 0 only moves the state to 1 and returns, which
     * defers an automatic login until the game calls login(). login() turns 1 into a check of the
     * recorded session and any other value into the picker. Both paths leave the state at 2.
     */
    private int loginState = 0;// 0:未登录流程，1：登录时，2：已登录
    private String loginUrl;
    /**
     * Overwritten only by a bind reply with code 1. A value of 1 sends orders to YouaiSDK.pay and
     * skips the leakage request in pay(); any other value uses YSDKApi.recharge.
     */
    private int mOffYsdkPay = 0;//是否关闭ysdk支付，0：开启，1：关闭
    private String mSpFileName = "youai_msdk";//登录账号的保存文件名称
    /**
     * onStop sets this to 2 only while the picker is showing, so that onResume rebuilds the
     * picker. dismissLoginDialog and a non-picker onStop both set it to 0.
     */
    private int gameActivityState = 1;//0:null,1:onResume,2：onStop
    /**
     * Reset to false before each loginCheck bind and set to true by a bind reply with code 1.
     */
    private boolean isBindSuccess = false;
    /**
     * Set when an order is created. The next onResume clears it and calls onPaySuccess once with a
     * fixed message, without looking at any charge result.
     */
    private boolean isPay = false;

    PoolProxyChannel() {

    }

    /**
     * Lazy creation under the class lock. The second null check stops two threads that both saw
     * null from each building an instance.
     */
    public static PoolProxyChannel getInstance() {
        if (instance == null) {
            synchronized (PoolProxyChannel.class) {
                if (instance == null) {
                    instance = new PoolProxyChannel();
                }
            }
        }
        return instance;
    }

    /**
     * Only logs. Unlike the other lifecycle methods it forwards nothing to YSDK.
     */
    public void onStart(Activity paramActivity) {
        PoolSdkLog.logInfo("onStart" + paramActivity);
    }

    /**
     * Forwards the stop to YSDK. A picker that is open at this point is dismissed and marked for
     * restoration on resume.
     */
    public void onStop(Activity paramActivity) {
        PoolSdkLog.logInfo("onStop" + paramActivity);
        YSDKApi.onStop(paramActivity);
        if (isShowLoginDialog()) {
            PoolSdkLog.logInfo("dismiss login dialog");
            dismissLoginDialog();
            // Must come after dismissLoginDialog, because that method resets the state to 0.
            gameActivityState = 2;
        } else {
            gameActivityState = 0;
        }
    }

    public void onResume(Activity paramActivity) {
        PoolSdkLog.logInfo("onResume" + paramActivity);
        // Stores the latest activity, which later dialogs, runOnUiThread calls and
        // SharedPreferences writes all use.
        mActivity = paramActivity;
        // Rebuilds the picker that onStop hid. For example, stop with the picker open gives state
        // 2, and resume calls createLoginDialog and then sets the state to 1.
        if (gameActivityState == 2) {
            PoolSdkLog.logInfo("show login dialog");
            createLoginDialog(paramActivity);
        }
        gameActivityState = 1;
        YSDKApi.onResume(paramActivity);
        PoolSdkLog.logInfo("PoolInfo GDTAction: START_APP");
        GDTAction.logAction("START_APP");
        // This is the only place a YSDK-path order reaches onPaySuccess. It fires on the first
        // resume after any order is created.
        if(isPay){
            isPay = false;
            if(payListenter!=null){
                payListenter.onPaySuccess("支付成功");
            }
        }
    }

    public void onPause(Activity paramActivity) {
        PoolSdkLog.logInfo("onPause" + paramActivity);
        YSDKApi.onPause(paramActivity);
    }

    public void onRestart(Activity paramActivity) {
        PoolSdkLog.logInfo("onRestart" + paramActivity);
        YSDKApi.onRestart(paramActivity);
    }

    /**
     * Dismisses the picker before the activity goes away, then drops both the activity and the
     * singleton.
     */
    public void onDestroy(Activity paramActivity) {
        PoolSdkLog.logInfo("onDestroy" + paramActivity);
        dismissLoginDialog();
        YSDKApi.onDestroy(paramActivity);
        mActivity = null;
        instance = null;
    }

    /**
     * Forwards a relaunch intent to YSDK, which reports platform launches through OnWakeupNotify.
     */
    public void onNewIntent(Activity paramActivity, Intent paramIntent) {
        super.onNewIntent(paramActivity, paramIntent);
        PoolSdkLog.logInfo("onNewIntent:" + paramIntent);
        YSDKApi.handleIntent(paramIntent);
    }

    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    /**
     * This channel adds no extra parameters, so an empty PoolChannelParams is installed.
     */
    public void getChannelParams() {
        this.sdkChannelParams = new PoolChannelParams();
    }

    /**
     * Runs setup in order: YouaiSDK init, then YSDK onCreate and the launch intent, then the
     * listeners, then the first-start report. YouaiSDK.pay and all YSDKApi calls in this class
     * depend on this having run.
     */
    public void onCreate(final Activity paramActivity) {
        // Clears the helper's init flag. This code never sets it back to true.
        PoolSdkHelper.hasInit = false;
        mActivity = paramActivity;

        // Server address taken from YouaiSDK's Constant. bindDataRequest posts every bind to this
        // URL.
        loginUrl = Constant.getServerUrl(mActivity) + "/service/user/login";
        PoolSdkLog.logError("loginUrl:" + loginUrl);

        APPID = PoolSdkConfig.getConfigByKey("channel_appid");
        APPKEY = PoolSdkConfig.getConfigByKey("channel_appkey");
        String xingwanWxId = "";
        // The third argument is always empty here. Passing this registers the class for YouaiSDK
        // events.
        YouaiSDK.init(APPID, APPKEY, xingwanWxId, paramActivity, this);


        PoolSdkLog.logInfo("onCreate:" + paramActivity);
        YSDKApi.onCreate(paramActivity);
        // Handles the intent that started the activity, so a launch from a platform also reaches
        // OnWakeupNotify.
        YSDKApi.handleIntent(paramActivity.getIntent());

        // Registered on every onCreate. Each new listener replaces the earlier one.
        YSDKApi.setUserListener(new UserListener() {
            @Override
            public void OnWakeupNotify(WakeupRet wakeUpRet) {
                PoolSdkLog.logInfo("OnWakeupNotify");
                if (wakeUpRet == null) {
                    PoolSdkLog.logError("WakeupRet is null");
                    return;
                }
                PoolSdkLog.logInfo("falg:" + wakeUpRet.flag);
                PoolSdkLog.logInfo("msg:" + wakeUpRet.msg);
                // Flag 3302 does nothing and flag 3303 opens the account-choice dialog. Every
                // other flag is only logged.
                if (3302 == wakeUpRet.flag) {

                } else if (wakeUpRet.flag == 3303) {
                    PoolSdkLog.logInfo("diff account");
                    showDiffLogin();
                } else {
                    PoolSdkLog.logInfo("logout");
                }
            }

            @Override
            public void OnRelationNotify(UserRelationRet relationRet) {
                PoolSdkLog.logInfo("OnRelationNotify");
            }

            @Override
            public void OnLoginNotify(UserLoginRet loginRet) {
                PoolSdkLog.logInfo("lognRet");
                if (loginRet != null) {
                    PoolSdkLog.logInfo("login:" + loginRet.flag + "msg:" + loginRet.msg + "ret" + loginRet.ret);
                    // A nonzero flag is only logged. The game listener is not told, so the picker
                    // (if open) stays up for another try.
                    if (loginRet.flag != 0) {
                        PoolSdkLog.logError("login error : ret=" + loginRet.flag + " msg=" + loginRet.msg);
                    } else {// 登录成功
                        try {
                            // The first success before any login() call is stored as state 1 and
                            // handled later by login().
                            if (loginState == 0) {
                                loginState = 1;
                                return;
                            }
                            // Runs loginCheck only for an account different from the one already
                            // reported and only when a listener exists. After login() that
                            // listener is the internal channel listener.
                            if(!openId.equals(loginRet.open_id)){
                                if(loginListener!=null) {
                                    loginCheck(loginRet);
                                }
                            }else{
                                PoolSdkLog.logInfo("用户已登录");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (loginListener != null) {
                                loginListener.onLoginFailed(e.getMessage());
                            }
                        }
                    }

                }
            }
        });

        // Both callbacks return null, so YSDK crash reports get no extra data from this code.
        YSDKApi.setBuglyListener(new BuglyListener() {
            @Override
            public byte[] OnCrashExtDataNotify() {
                return null;
            }

            @Override
            public String OnCrashExtMessageNotify() {
                return null;
            }
        });

        //如果判断应用首次启动上报激活接口
        if (isFirstStart(paramActivity)) {
            // isFirstStart is true only once per preferences file, so ACTIVATE_APP is reported
            // once until the app data is cleared.
            PoolSdkLog.logInfo("PoolInfo GDTAction: ACTIVATE_APP");
            GDTAction.logAction("ACTIVATE_APP");
        }
        PoolSdkLog.logInfo("oncreate end");
    }

    /**
     * Lets the player choose between the local and the launched account. When switchUser returns
     * false, the full login flow runs again with the saved custom string.
     */
    public void showDiffLogin() {
        if (mActivity == null) {
            PoolSdkLog.logError("showDiffLogin activity is null");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("异账号提示");
        builder.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登陆：");
        builder.setPositiveButton("本地账号", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (!YSDKApi.switchUser(false)) {
                    login(mActivity, loginCustomString);
                }
            }
        });
        builder.setNeutralButton("拉起账号", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (!YSDKApi.switchUser(true)) {
                    login(mActivity, loginCustomString);
                }
            }
        });
        builder.show();
    }

    private boolean isShowLoginDialog() {
        // Both conditions matter: a reference alone may point to a hidden dialog that onStop or a
        // cancel left in place.
        return loginDialog != null && loginDialog.isShowing();
    }

    /**
     * Locked together with createLoginDialog, so a dismiss and a build never overlap. Clearing the
     * reference makes the next createLoginDialog inflate a new dialog.
     */
    private synchronized void dismissLoginDialog() {
        if (loginDialog != null && loginDialog.isShowing()) {
            gameActivityState = 0;
            loginDialog.dismiss();
            loginDialog = null;
        }

    }

    /**
     * Builds the picker once and reuses it, only calling show() again when it is hidden. It
     * returns without effect for a null or finishing activity.
     */
    private synchronized void createLoginDialog(final Activity paramActivity) {
        if (paramActivity == null || paramActivity.isFinishing()) {

            return;
        }
        if (loginDialog == null) {
            loginDialog = new Dialog(paramActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            // Resources are found by name in the host package. The layout and the three ids must
            // exist there, because a missing id gives 0 and the inflate or findViewById result
            // fails.
            int loginLayoutId = paramActivity.getResources().getIdentifier("pool_login_select_layout", "layout", paramActivity.getPackageName());
            LayoutInflater inflater = LayoutInflater.from(paramActivity);
            View view = inflater.inflate(loginLayoutId, null);

            loginDialog.setContentView(view);
            int qqLoginId = paramActivity.getResources().getIdentifier("pool_select_qq_login", "id", paramActivity.getPackageName());
            final Button qqLoginBt = view.findViewById(qqLoginId);
            int wxLoginId = paramActivity.getResources().getIdentifier("pool_select_weixin_login", "id", paramActivity.getPackageName());
            final Button wxLoginBt = view.findViewById(wxLoginId);
            int bgId = paramActivity.getResources().getIdentifier("pool_select_bg", "id", paramActivity.getPackageName());
            ImageView imageView = view.findViewById(bgId);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            Bitmap bit = null;
            // Background image from assets. If opening or decoding fails, bit stays null and the
            // image view is left empty.
            try {
                InputStream bgStream = paramActivity.getAssets().open("ysdk_bg.png");
                bit = BitmapFactory.decodeStream(bgStream);
                bgStream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            imageView.setImageBitmap(bit);

            View.OnClickListener loginClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons clear openId and log out of YSDK before logging in. This
                    // guarantees the next OnLoginNotify differs from openId and reaches
                    // loginCheck.
                    if (v == qqLoginBt) {
                        openId = "";
                        YSDKApi.logout();
                        YSDKApi.login(ePlatform.QQ);//默认逻辑拉起
                    } else if (v == wxLoginBt) {
                        // WeChat login needs the app installed. Otherwise the player sees a toast
                        // and the picker stays open.
                        if (YSDKApi.isPlatformInstalled(ePlatform.WX)) {
                            openId = "";
                            YSDKApi.logout();
                            YSDKApi.login(ePlatform.WX);
                        } else {
                            Toast.makeText(paramActivity, "很抱歉，请先安装微信再登录游戏", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            };

            qqLoginBt.setOnClickListener(loginClickListener);
            wxLoginBt.setOnClickListener(loginClickListener);
            // Back or cancel sends the fixed cancel string. The channel listener drops that
            // string, so the game is not told.
            loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    loginListener.onLoginFailed("登录取消");
                }
            });
            loginDialog.show();
        } else if (!loginDialog.isShowing()) {
            loginDialog.show();
        }
    }

    /**
     * Records the custom string for loginCheck and the retry paths, installs the channel listener,
     * and then picks a path based on loginState.
     */
    @Override
    public void login(final Activity paramActivity, final String paramCustom) {
        PoolSdkLog.logInfo("login:" + paramActivity);
        this.loginCustomString = paramCustom;
        // Saves the game's listener only when it is not already the channel listener. Without this
        // check, a second login() call would overwrite mGameLoginListener with the channel
        // listener.
        if (mChannelLoginListener != loginListener)
            mGameLoginListener = this.loginListener;
        this.setLoginListener(mChannelLoginListener);

        PoolSdkLog.logInfo("login" + loginState);
        // State 1 means YSDK reported a success before the game asked to log in, so the recorded
        // session is checked without showing the picker.
        if (loginState == 1) {
            loginState = 2;
            UserLoginRet loginRet = new UserLoginRet();
            YSDKApi.getLoginRecord(loginRet);
            PoolSdkLog.logInfo("autoLogin");
            try {
                loginCheck(loginRet);
            } catch (Exception e) {
                e.printStackTrace();
                if (loginListener != null) {
                    loginListener.onLoginFailed("" + e.getMessage());
                } else {
                    PoolSdkLog.logError("loginListener is not init");
                }
            }
        } else {
            // From here on the state is 2, so every later successful OnLoginNotify goes directly
            // to loginCheck.
            loginState = 2;
            createLoginDialog(paramActivity);
        }
    }

    /**
     * Sits between PoolLoginChecker and the game: it records the open id, tells the game, and
     * manages the picker.
     */
    private PoolLoginListener mChannelLoginListener = new PoolLoginListener() {

        // openId is recorded only when a game listener exists. The picker is dismissed on success
        // either way.
        @Override
        public void onLoginSuccess(PoolLoginInfo paramPoolLoginInfo) {
            if (mGameLoginListener != null) {
                openId = paramPoolLoginInfo.getOpenID();
                mGameLoginListener.onLoginSuccess(paramPoolLoginInfo);
            }
            dismissLoginDialog();
        }

        // Drops the picker's own cancel message. Any other failure goes to the game, and the
        // picker is reopened on the UI thread unless it is already showing.
        @Override
        public void onLoginFailed(String paramString) {
            if("登录取消".equals(paramString)){
                return;
            }
            if (mGameLoginListener != null) {
                mGameLoginListener.onLoginFailed("" + paramString);
            }
            if (mActivity != null && !mActivity.isFinishing() && !isShowLoginDialog()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createLoginDialog(mActivity);
                    }
                });
            }
        }

    };

    /**
     * Fills a login info from the YSDK result and sends it to PoolLoginChecker with the current
     * listener, then starts a background bind for the same open id. The platform comes from
     * getPlatform's record rather than from loginRet: QQ gives "2" and anything else, including
     * None, gives "1".
     */
    private void loginCheck(UserLoginRet loginRet) throws Exception {
        PoolSdkLog.logInfo("loginCheck Start");
        this.sdkUserId = loginRet.open_id;
        PoolLoginInfo info = this.createLoginInfo();
        ePlatform loginPlatform = getPlatform();
        if (ePlatform.QQ == loginPlatform) {
            info.setOther("2");
        } else {
            info.setOther("1");
        }
        info.setToken(loginRet.getAccessToken());
        info.setOpenId(loginRet.open_id);
        info.setCustom(this.loginCustomString);
        PoolSdkLog.logInfo("PoolInfo GDTAction: REGISTER");
        // Reported on every login check, including repeat logins of the same account.
        GDTAction.logAction("REGISTER");
        PoolLoginChecker loginCheck = new PoolLoginChecker(info, this.loginListener);
        loginCheck.startCheck();
        // Reset before the background bind so that a reply with code 1 alone sets it back to true.
        this.isBindSuccess = false;
        this.otherLoginPostRequest(loginRet.open_id);
    }

    /**
     * Only a reply whose code is 1 is used: off_msdk_pay goes to mOffYsdkPay, and openid and
     * login_key are saved to the youai_msdk preferences. Fields are read in order, so if openid is
     * missing the pay flag is already changed, the flag is already true and the preferences are
     * left unwritten.
     */
    private void otherLoginDataHandler(String loginData) {
        try {
            PoolSdkLog.logInfo("fangyouLoginData:" + loginData);
            JSONObject dataJson = new JSONObject(loginData);
            if (dataJson.getInt("code") == 1) {
                mOffYsdkPay = dataJson.getInt("off_msdk_pay");
                isBindSuccess = true;
                String fangyouOpenId = dataJson.getString("openid");
                String fangyouLoginKey = dataJson.getString("login_key");
                if (mActivity != null && !mActivity.isFinishing()) {
                    SharedPreferences sp = mActivity.getSharedPreferences(mSpFileName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("open_id", fangyouOpenId);
                    edit.putString("login_key", fangyouLoginKey);
                    // commit writes synchronously. That is acceptable here because this runs on
                    // the bind thread, not the UI thread.
                    edit.commit();

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking HTTP post, so callers must run it off the UI thread, as otherLoginPostRequest and
     * pay do. The same id is sent as username, password and qq_openid. The sign is the MD5 of the
     * keys in alphabetical order followed by the key; for example, appid A and id O give
     * "app_id=A&password=O&qq_openid=O&username=O&" plus APPKEY.
     */
    private void bindDataRequest(String openId) {
        OkHttpClientManager httpManager = OkHttpClientManager.getInstance();
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("app_id", APPID);
        postData.put("username", openId);
        postData.put("password", openId);
        postData.put("qq_openid", openId);
        //签名格式：app_id + password + qq_openid + username + appkey
        postData.put("sign", PoolUtils.getMD5Hex("app_id=" + APPID + "&password=" + openId + "&qq_openid=" + openId + "&username=" + openId + "&" + APPKEY));
        PoolSdkLog.logError(postData.toString());
        try {
            // On an IO failure the error is only logged, and mOffYsdkPay keeps its previous value.
            String responseContent = httpManager.reportPost(loginUrl, postData);
            otherLoginDataHandler(responseContent);
        } catch (IOException e) {
            e.printStackTrace();
            PoolSdkLog.logError("login response error:" + e.getMessage());
        }
    }


    /**
     * Runs the bind on a new thread so that loginCheck returns straight away.
     */
    private void otherLoginPostRequest(final String openId) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                bindDataRequest(openId);
            }
        }).start();
    }

    /**
     * Reads YSDK's stored login record. A record flag of 0 gives its platform; anything else gives
     * None, which every caller handles as the QQ branch.
     */
    private ePlatform getPlatform() {
        UserLoginRet loginRet = new UserLoginRet();
        YSDKApi.getLoginRecord(loginRet);
        if (loginRet.flag == 0) {
            return ePlatform.getEnum(loginRet.platform);
        }
        return ePlatform.None;
    }

    /**
     * Saves server, role and custom values for requestConfirmPay and payResultCallBack, then
     * creates the order at the pool server under sdkUserId.
     */
    private void createOrderMethod(final PoolPayInfo poolPayInfo) {
        mServerId = poolPayInfo.getServerID();
        mRoleId = poolPayInfo.getRoleID();
        mPayCustom = poolPayInfo.getCustom();
        String payCreateOrderUrl = this.createPayCreateOrderUrl();
        PoolPayCreateOrder createOrder = new PoolPayCreateOrder(poolPayInfo, sdkUserId, payCreateOrderUrl);
        createOrder.createOrder(mActivity, new PoolPayOrderListener() {

            @Override
            public void onCreateOrderSuccess(PoolPayOrderInfo poolPayOrderInfo) {
                // Marks the order so that the next onResume reports success.
                isPay = true;
                PoolSdkLog.logInfo("onCreateOrderSuccess");
                if(mOffYsdkPay==1){
                    try {
                        JSONObject actionParam = new JSONObject();
                        actionParam.put("price", poolPayInfo.getAmount());
                        actionParam.put("name", poolPayInfo.getRoleName());
                        PoolSdkLog.logInfo("PoolInfo GDTAction: COMPLETE_ORDER");
                        GDTAction.logAction("COMPLETE_ORDER",actionParam);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Amount and exchange must be integer strings; for example, "6" and "10" give
                    // 60. A non-numeric value throws NumberFormatException out of this callback.
                    int exchange = Integer.valueOf(poolPayInfo.getExchange());
                    // The result listener only logs. Nothing on this path reports a pay result to
                    // payListenter apart from the isPay flag.
                    YouaiSDK.pay(12, poolPayInfo.getServerID(), poolPayInfo.getServerName(), poolPayInfo.getRoleName(), Integer.valueOf(poolPayInfo.getAmount())*exchange, poolPayOrderInfo.getQueryId(), new YouaiSDKEventsListener() {
                        @Override
                        public void onEventDispatch(int code, Intent data) {
                            Log.i("youaisdk", "code:" + code + "data:" + data);
                        }
                    },mActivity);
                    // PURCHASE is reported as soon as YouaiSDK.pay returns, not when its result
                    // arrives.
                    try {
                        JSONObject actionParam = new JSONObject();
                        actionParam.put("price", poolPayInfo.getAmount());
                        actionParam.put("name", poolPayInfo.getRoleName());
                        PoolSdkLog.logInfo("PoolInfo GDTAction: PURCHASE");
                        GDTAction.logAction("PURCHASE",actionParam);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    // Any mOffYsdkPay value other than 1 charges through YSDK using this order's
                    // query id.
                    startChannelPay(mActivity, poolPayInfo,poolPayOrderInfo.getQueryId());
                }
            }


            // The failure is passed on only when a pay listener is set. Otherwise it is dropped
            // without a log.
            @Override
            public void onCreateOrderFailed(String paramString) {
                if (payListenter != null) {
                    PoolSdkLog.logError("onCreateOrderFailed:" + paramString);
                    payListenter.onPayFailed(poolPayInfo.getCustom(), paramString);

                }
            }
        });

    }

    /**
     * Charges through YSDK in zone "1" with a fixed amount the player cannot change. saveValue is
     * amount times exchange, so "6" and "10" become "60".
     */
    private void startChannelPay(final Activity mActivity, final PoolPayInfo poolPayInfo,final String queryId) {

        String zoneId = "1";
        String saveValue = "" + Integer.valueOf(poolPayInfo.getAmount())*Integer.valueOf(poolPayInfo.getExchange());
        boolean isCanChange = false;
        String ysdkExt = "ysdkExt";
        try {
            JSONObject actionParam = new JSONObject();
            actionParam.put("price",  poolPayInfo.getAmount());
            actionParam.put("name", poolPayInfo.getRoleName());
            PoolSdkLog.logInfo("PoolInfo GDTAction: COMPLETE_ORDER");
            GDTAction.logAction("COMPLETE_ORDER",actionParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Passes null as the fourth argument. The result arrives through OnPayNotify.
        YSDKApi.recharge(zoneId, saveValue, isCanChange, null, ysdkExt, new PayListener() {
            public void OnPayNotify(PayRet ret) {
                PoolSdkLog.logInfo("payinfo:" + ret.msg +"ret:"+ret.ret+"flag:"+ret.flag);
                // PURCHASE is logged on every notification, including failed ones.
                try {
                    JSONObject actionParam = new JSONObject();
                    actionParam.put("price",  poolPayInfo.getAmount());
                    actionParam.put("name", poolPayInfo.getRoleName());
                    PoolSdkLog.logInfo("PoolInfo GDTAction: PURCHASE");
                    GDTAction.logAction("PURCHASE",actionParam);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A ret of 0 with payState 0 or -1 starts server confirmation. Other states do
                // nothing here.
                if (ret.ret == 0) {
                    switch (ret.payState) {
                        case 0:
                        case -1:
                            requestConfirmPay(ret,queryId);
                            break;
                        default:
                            break;
                    }
                } else {

                    switch (ret.flag) {
                        // This flag restarts the login flow with the saved custom string. All
                        // other failure flags are ignored.
                        case 3100:
                            // 登录已失效，重新拉起登录界面
                            login(mActivity, loginCustomString);

                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Only callType "1" does anything: it starts a balance check, which can trigger the leakage
     * request. getBalance starts its own thread for the network part.
     */
    @Override
    public void submitRoleData(Activity paramActivity, final PoolRoleInfo poolRoleInfo) {
        String callType = poolRoleInfo.getCallType();
        if ("1".equals(callType)) {
            paramActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getBalance(poolRoleInfo.getServerID(), poolRoleInfo.getRoleID());
                }
            });

        }

    }

    /**
     * Refreshes the bind first, blocking on a worker thread, so that mOffYsdkPay is current before
     * routing. The order steps then run on the UI thread. sdkUserId comes from loginCheck, so it
     * is unset if no login has been checked yet.
     */
    @Override
    public void pay(final Activity paramActivity, final PoolPayInfo poolPayInfo) {
        mActivity = paramActivity;
        new Thread(new Runnable() {
            @Override
            public void run() {
                bindDataRequest(sdkUserId);
                paramActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When YouaiSDK handles the charge, the order carries the configured
                        // sdksimplename. Otherwise any leftover YSDK balance is submitted before
                        // the new order is created.
                        if (mOffYsdkPay == 1) {
                            poolPayInfo.setOtherInfo(PoolSdkConfig.getConfigByKey("sdksimplename"));
                        } else {
                            leakageOrderHandler(poolPayInfo.getServerID(), poolPayInfo.getRoleID());
                        }
                        createOrderMethod(poolPayInfo);
                    }
                });
            }
        }).start();
    }

    /**
     * Returns "" when the value or the key is empty. Otherwise the result is the Base64 HMAC-SHA1
     * of the value's bytes in the default charset, with no line breaks.
     */
    private String hmacSha1(String value, String key) throws NoSuchAlgorithmException, InvalidKeyException {
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(key)) {
            return "";
        }
        String algorithm = "HmacSHA1";
        // get an hmac_sha1 key from the raw key bytes
        SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), algorithm);

        // get an hmac_sha1 Mac instance and initialize with the signing key
        Mac mac = Mac.getInstance(algorithm);
        mac.init(signingKey);

        // compute the hmac on input data bytes
        return Base64.encodeToString(mac.doFinal(value.getBytes()), Base64.NO_WRAP);
    }


    /**
     * Builds a query string with its keys in alphabetical order. The signature base is "GET&", the
     * encoded path, "&" and the encoded query, and it is signed with payAppKey plus "&". If
     * signing throws, the error is only logged and sig keeps its value at that point, which may be
     * "".
     */
    private void getBalance(final String serverId, final String roleId) {
        final String appKey = PoolSdkConfig.getConfigByKey("payAppKey") + "&";
        UserLoginRet loginRet = new UserLoginRet();
        YSDKApi.getLoginRecord(loginRet);
        StringBuilder parameSb = new StringBuilder();
        parameSb.append("appid=");
        parameSb.append(PoolSdkConfig.getConfigByKey("qqAppId"));
        parameSb.append("&format=json");
        parameSb.append("&openid=");
        parameSb.append(loginRet.open_id);
        parameSb.append("&openkey=");
        // WeChat logins send token type 3 as openkey; all other platforms send type 2.
        final ePlatform currentPlatform = getPlatform();
        if (currentPlatform == ePlatform.WX) {
            parameSb.append(loginRet.getTokenByType(3).value);
        } else {
            parameSb.append(loginRet.getTokenByType(2).value);
        }
        parameSb.append("&pf=");
        parameSb.append(loginRet.pf);
        parameSb.append("&pfkey=");
        parameSb.append(YSDKApi.getPfKey());
        parameSb.append("&ts=");
        // Seconds since the epoch, cast to int.
        int times = (int) (System.currentTimeMillis() / 1000);
        parameSb.append(times);
        parameSb.append("&zoneid=");
        String zoneId = "1";
        parameSb.append(zoneId);
        final String encodeParame = parameSb.toString().trim();
        PoolSdkLog.logInfo("parame built");
        String sigValue = "";
        try {
            String requestURL = "GET&" + URLEncoder.encode("/v3/r/mpay/get_balance_m", "UTF-8");
            PoolSdkLog.logInfo("requestURL:" + requestURL);
            String base = requestURL + "&" + URLEncoder.encode(encodeParame, "UTF-8");
            sigValue = hmacSha1(base, appKey);
            sigValue = URLEncoder.encode(sigValue, "UTF-8");
        } catch (InvalidKeyException e1) {
            e1.printStackTrace();
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The URL-encoded signature is appended after the signed parameters, so it is not part of
        // its own base string.
        String postParame = encodeParame + "&sig=" + sigValue;
        final String url = "https://ysdk.qq.com/mpay/get_balance_m?" + postParame;
        Runnable getBalanceTask = new Runnable() {
            @Override
            public void run() {
                try {
                    PoolSdkLog.logInfo("start getBalance");
                    OkHttpClient okClient = new OkHttpClient();
                    Request.Builder builder = new Request.Builder();
                    String sessionId = "openid";
                    String session_type = "kp_actoken";
                    // The session cookie changes with the platform: WeChat gets its own id and
                    // type, and every other platform gets the openid pair.
                    if (currentPlatform == ePlatform.WX) {
                        sessionId = "hy_gameid";
                        session_type = "wc_actoken";
                    }
                    PoolSdkLog.logInfo("sessionId:" + sessionId + "sessionType:" + session_type);
                    sessionId = URLEncoder.encode(sessionId, "UTF-8");
                    session_type = URLEncoder.encode(session_type, "UTF-8");
                    String cookieValue = "session_id=" + sessionId + ";session_type=" + session_type + ";org_loc=" + URLEncoder.encode("/mpay/get_balance_m", "UTF-8");
                    builder.addHeader("cookie", cookieValue);
                    Request request = builder.url(url).build();
                    Response response = okClient.newCall(request).execute();
                    // Only an HTTP success with ret 0 and a positive balance triggers the leakage
                    // request. Any other reply ends the task, and a non-success response has its
                    // body closed.
                    if (response.isSuccessful()) {
                        String balanceResponse = response.body().string();
                        PoolSdkLog.logInfo("balance:" + balanceResponse);
                        JSONObject jsonObject = new JSONObject(balanceResponse);
                        int ret = jsonObject.getInt("ret");
                        if (ret == 0) {
                            int balance = jsonObject.getInt("balance");
                            if (balance > 0) {
                                leakageOrderHandler(serverId, roleId);
                            }
                        }
                    } else {
                        response.body().close();
                        PoolSdkLog.logError("get balance error");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    PoolSdkLog.logError("getBalance error:" + e.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                    PoolSdkLog.logError("json error:" + e.getMessage());
                }
            }
        };
        new Thread(getBalanceTask).start();
    }

    /**
     * Posts the same fields as requestConfirmPay to the pay URL, but with queryId "0" and
     * gen_balance "-1" instead of an order's values. The post runs on its own thread, and the
     * reply is only logged.
     */
    private void leakageOrderHandler(String serverId, String roleId) {
        UserLoginRet loginRet = new UserLoginRet();
        YSDKApi.getLoginRecord(loginRet);
        final HashMap<String, String> paramsData = new HashMap<String, String>();
        paramsData.put("queryId", "0");
        paramsData.put("gen_balance", "-1");
        paramsData.put("pf", loginRet.pf);
        paramsData.put("pfkey", loginRet.pf_key);
        paramsData.put("openid", loginRet.open_id);
        paramsData.put("openkey", loginRet.getAccessToken());
        paramsData.put("serverId", serverId);
        paramsData.put("playerId", roleId);
        paramsData.put("zoneid", "1");
        // Same rule as the other requests: platform "1" with token type 3 for WeChat, and "2" with
        // type 2 otherwise.
        ePlatform currentPlatform = getPlatform();
        if (currentPlatform == ePlatform.WX) {
            paramsData.put("platform", "1");
            paramsData.put("pay_token", loginRet.getTokenByType(3).value);
        } else {
            paramsData.put("platform", "2");
            paramsData.put("pay_token", loginRet.getTokenByType(2).value);
        }
        final String payConfirmURL = this.createPayUrl();

        Runnable httpTask = new Runnable() {
            @Override
            public void run() {
                //补单处理
                try {
                    OkHttpClientManager manager = OkHttpClientManager.getInstance();
                    String leakageHander = manager.reportPost(payConfirmURL, paramsData);
                    PoolSdkLog.logInfo("leakageHander:" + leakageHander);
                } catch (IOException e) {
                    e.printStackTrace();
                    PoolSdkLog.logError("leakageHandlerError:" + e.getMessage());
                }
            }

        };
        new Thread(httpTask).start();
    }


    /**
     * Reports with mPayCustom, the custom value of the last order created.
     */
    private void payResultCallBack(boolean isSuccess, String errorMsg) {
        if (payListenter != null) {
            if (isSuccess) {
                payListenter.onPaySuccess(mPayCustom);
            } else {
                payListenter.onPayFailed(mPayCustom, errorMsg);
            }

        } else {
            PoolSdkLog.logError("未设置支付监听事件");
        }
    }

    /**
     * mActivity must be non-null here. Parameters are gathered on the UI thread behind a spinner,
     * and the polling then runs on a separate thread.
     */
    private void requestConfirmPay(final PayRet payRet,final String queryId) {
        PoolSdkLog.logInfo("requestConfirmPay");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ProgressDialog loadingPayResultDialog = new ProgressDialog(mActivity);
                loadingPayResultDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                loadingPayResultDialog.setMessage("等待支付结果");
                loadingPayResultDialog.show();
                UserLoginRet loginRet = new UserLoginRet();
                YSDKApi.getLoginRecord(loginRet);
                final HashMap<String, String> paramesData = new HashMap<String, String>();
                paramesData.put("queryId", queryId);
                if(payRet!=null){
                    // When payRet is null, gen_balance is left out of the post.
                    paramesData.put("gen_balance", ""+payRet.realSaveNum);
                }
                paramesData.put("pf", loginRet.pf);
                paramesData.put("pfkey", loginRet.pf_key);
                paramesData.put("openid", loginRet.open_id);
                paramesData.put("openkey", loginRet.getAccessToken());
                paramesData.put("serverId", mServerId);
                paramesData.put("playerId", mRoleId);
                paramesData.put("zoneid", "1");
                ePlatform currentPlatform = getPlatform();
                if (currentPlatform == ePlatform.WX) {
                    paramesData.put("platform", "1");
                    paramesData.put("pay_token", loginRet.getTokenByType(3).value);
                } else {
                    paramesData.put("platform", "2");
                    paramesData.put("pay_token", loginRet.getTokenByType(2).value);
                }
                Runnable confirmTask = new Runnable() {
                    @Override
                    public void run() {
                        // Tries at most five times, 15 seconds apart. The counter starts at 1 and
                        // finally adds 1 after each try; after the fifth try it reaches 6, which
                        // is over 5, so the loop stops. A SUCCESS reply sets the counter to 10,
                        // which becomes 11 and stops the loop at once.
                        int requestTimes = 1;
                        while (true) {
                            PoolSdkLog.logInfo("pay confirm");
                            OkHttpClientManager httpManager = OkHttpClientManager.getInstance();
                            try {
                                String payConfirmURL = createPayUrl();
                                String confirmResult = httpManager.reportPost(payConfirmURL, paramesData);
                                PoolSdkLog.logError("confirmResult:" + confirmResult);
                                // A SUCCESS reply only ends polling; it does not call
                                // payResultCallBack(true).
                                if ("SUCCESS".equalsIgnoreCase(confirmResult)) {
                                    requestTimes = 10;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                PoolSdkLog.logError("requestConfirmPay errormsg:" + e.getMessage());
                                payResultCallBack(false, "支付失败"+e.toString());
                            } finally {
                                requestTimes++;
                                PoolSdkLog.logInfo("requestTimes:" + requestTimes);
                                // The spinner is dismissed on the UI thread only if the activity
                                // is still alive. Otherwise the thread ends and leaves the dialog
                                // as it is.
                                if (requestTimes > 5) {
                                    if(mActivity!=null&&!mActivity.isFinishing()){
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(loadingPayResultDialog!=null&&loadingPayResultDialog.isShowing()){
                                                    loadingPayResultDialog.dismiss();
                                                }
                                            }
                                        });
                                    }
                                    return;
                                }
                                try {
                                    // There is no sleep after the final try. An interrupt is only
                                    // logged, and the next try follows at once.
                                    Thread.sleep(15000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                };
                new Thread(confirmTask).start();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PoolSdkLog.logInfo("onActivityResult");
        // YSDK gets the activity result after the base proxy has handled it.
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Left empty, to match hasChannelCenter returning false.
     */
    @Override
    public void openChannelCenter(Activity paramActivity) {

    }

    @Override
    public boolean hasChannelCenter(Activity paramActivity) {
        return false;
    }

    /**
     * YouaiSDK events passed to this class are ignored. Pay results from YouaiSDK go to the
     * separate listener given in createOrderMethod.
     */
    @Override
    public void onEventDispatch(int code, Intent data) {

    }

    /**
     * The first call on a fresh preferences file reads the default true, stores false with a
     * synchronous commit and returns true. Every later call returns false.
     */
    public static boolean isFirstStart(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("SHARE_APP_TAG_xxx_ysdk_gdt", 0);
        boolean isFirst = preferences.getBoolean("FIRSTStart_xxx_ysdk_gdt", true);
        if (isFirst) {// 第一次
            preferences.edit()
                    .putBoolean("FIRSTStart_xxx_ysdk_gdt", false)
                    .commit();
            return true;
        } else {
            return false;
        }
    }

}
