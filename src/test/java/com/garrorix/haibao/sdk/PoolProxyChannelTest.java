/*
 * Drives the PoolProxyChannel singleton through ExampleGameActivity under Robolectric. The tests
 * check what the game's listeners hear, what StandInServer records, what YSDKApi saves, and which
 * dialogs, toasts and log lines appear. Callbacks arrive through posts to the main looper, so
 * tests poll with waitFor, which idles that looper between checks, and use settle to show that
 * nothing further happens. Each start registers a fresh GameListener on the singleton. Every
 * controller not yet destroyed is shut down in @After before the server stops.
 */
package com.garrorix.haibao.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.garrorix.haibao.sdk.framework.PoolLoginInfo;
import com.garrorix.haibao.sdk.framework.PoolLoginListener;
import com.garrorix.haibao.sdk.framework.PoolPayInfo;
import com.garrorix.haibao.sdk.framework.PoolPayListener;
import com.garrorix.haibao.sdk.framework.PoolRoleInfo;
import com.garrorix.haibao.sdk.framework.PoolSdkConfig;
import com.garrorix.haibao.sdk.stubs.StandInServer;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Each job of the channel, run from the example game activity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PoolProxyChannelTest {
    /**
     * Holds one string per callback in arrival order; tests compare these against exact expected
     * strings.
     */
    private final List<String> game = new CopyOnWriteArrayList<>();
    private final List<ActivityController<ExampleGameActivity>> started = new ArrayList<>();
    private StandInServer server;

    private final class GameListener implements PoolLoginListener, PoolPayListener {
        /**
         * Formats a login as openid, token, custom, other. A QQ sign-in with custom-1 gives "login
         * <openid> <token> custom-1 2".
         */
        public void onLoginSuccess(PoolLoginInfo info) {
            game.add("login " + info.getOpenID() + " " + info.getToken() + " " + info.getCustom() + " " + info.getOther());
        }

        public void onLoginFailed(String message) {
            game.add("loginFailed " + message);
        }

        public void onPaySuccess(String custom) {
            game.add("paid " + custom);
        }

        public void onPayFailed(String custom, String message) {
            game.add("payFailed " + custom + " " + message);
        }
    }

    @Before
    public void startServer() throws Exception {
        // The config comes from the test application's assets, and two of its keys set up the
        // server before any activity starts.
        PoolSdkConfig.readConfig(RuntimeEnvironment.getApplication());
        server = new StandInServer(PoolSdkConfig.getConfigByKey("channel_appkey"), PoolSdkConfig.getConfigByKey("payAppKey"));
    }

    @After
    public void stopAll() {
        for (ActivityController<ExampleGameActivity> controller : started) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    private ActivityController<ExampleGameActivity> start() {
        // setup runs create, start and resume, so the channel's onCreate and onResume have already
        // happened before the listeners are set.
        ActivityController<ExampleGameActivity> controller = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        started.add(controller);
        GameListener listener = new GameListener();
        channel().setLoginListener(listener);
        channel().setPayListenter(listener);
        return controller;
    }

    private void destroy(ActivityController<ExampleGameActivity> controller) {
        controller.pause().stop().destroy();
        started.remove(controller);
    }

    private static PoolProxyChannel channel() {
        return PoolProxyChannel.getInstance();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round checks the condition and fails once 10 s have passed. It then idles the main
        // looper so posted callbacks run, and sleeps 20 ms so background threads can progress.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets background requests end and their answers reach the main thread. */
    private static void settle() throws InterruptedException {
        // Waits 500 ms while still idling the looper, so late callbacks land before the test
        // checks that nothing more arrived.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private static Dialog loginDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ProgressDialog extends AlertDialog, so both the account-choice alert and the payment
        // progress dialog are excluded. A null result means no login dialog is showing.
        return dialog != null && dialog.isShowing() && !(dialog instanceof AlertDialog) ? dialog : null;
    }

    private static void click(String button) {
        Dialog dialog = loginDialog();
        // Finds the button by its resource name in the app package; this throws
        // NullPointerException when no login dialog is showing.
        dialog.findViewById(dialog.getContext().getResources().getIdentifier(button, "id", "com.garrorix.haibao.sdk")).performClick();
    }

    private static UserLoginRet record() {
        UserLoginRet ret = new UserLoginRet();
        // When no account is signed in, YSDKApi fills flag 3100 instead of the account fields.
        YSDKApi.getLoginRecord(ret);
        return ret;
    }

    private static long gdtActions(String action) {
        // Counts log lines that start with the action name, since GDTAction logs the name first
        // and the parameters after it.
        return ShadowLog.getLogsForTag("GDTAction").stream().filter(item -> item.msg.startsWith(action)).count();
    }

    private ExampleGameActivity signInQQ() throws InterruptedException {
        ExampleGameActivity activity = start().get();
        channel().login(activity, "custom-1");
        click("pool_select_qq_login");
        waitFor(() -> !game.isEmpty());
        return activity;
    }

    private static PoolPayInfo payInfo(String amount, String custom) {
        PoolPayInfo info = new PoolPayInfo();
        info.setServerID("s1");
        info.setServerName("Server 1");
        info.setRoleID("r1");
        info.setRoleName("Hero");
        info.setAmount(amount);
        // Exchange is fixed at 10, so amount "6" shows up as 60 in the payment checks.
        info.setExchange("10");
        info.setCustom(custom);
        return info;
    }

    @Test
    public void startReportsActivationOnTheFirstStartOnlyAndStartOnEachResume() {
        // The second start comes after a full destroy, so only START_APP counts up while
        // ACTIVATE_APP stays at one.
        destroy(start());
        assertEquals(1, gdtActions("ACTIVATE_APP"));
        assertEquals(1, gdtActions("START_APP"));
        start();
        assertEquals(1, gdtActions("ACTIVATE_APP"));
        assertEquals(2, gdtActions("START_APP"));
    }

    @Test
    public void qqLoginIsCheckedTellsTheGameClosesTheDialogAndBindsTheAccount() throws Exception {
        ExampleGameActivity activity = signInQQ();
        UserLoginRet account = record();
        // The token is the access token from YSDKApi's own record, and 2 is the QQ value of other.
        assertEquals(List.of("login " + account.open_id + " " + account.getAccessToken() + " custom-1 2"), game);
        assertNull(loginDialog());
        SharedPreferences bound = activity.getSharedPreferences("youai_msdk", 0);
        // The binding lands after the game hears of the login, so the test waits for login_key
        // before reading open_id.
        waitFor(() -> bound.contains("login_key"));
        assertTrue(bound.getString("open_id", "").startsWith("youai_"));
    }

    @Test
    public void weChatLoginNeedsWeChatInstalled() throws Exception {
        ExampleGameActivity activity = start().get();
        channel().login(activity, "c");
        click("pool_select_weixin_login");
        settle();
        assertEquals("很抱歉，请先安装微信再登录游戏", ShadowToast.getTextOfLatestToast());
        assertTrue(game.isEmpty());
        assertEquals(3100, record().flag);

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a package named com.tencent.mm makes YSDKApi report WeChat as installed. The
        // same button then signs in a wx_ account with other set to 1.
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        click("pool_select_weixin_login");
        waitFor(() -> !game.isEmpty());
        assertTrue(game.get(0), game.get(0).startsWith("login wx_") && game.get(0).endsWith(" c 1"));
    }

    @Test
    public void refusedLoginTellsTheGameAndKeepsTheDialogWhileCancelTellsNothing() throws Exception {
        // The server is stopped before login, so the check fails on the network and
        // PoolLoginChecker reports the IOException's message.
        server.stop();
        ExampleGameActivity activity = start().get();
        channel().login(activity, "c");
        click("pool_select_qq_login");
        waitFor(() -> !game.isEmpty());
        assertTrue(game.get(0), game.get(0).startsWith("loginFailed ") && game.get(0).length() > "loginFailed ".length());
        assertNotNull(loginDialog());
        // Cancelling after a failure must add no second event, and settle gives time to show that
        // none arrives.
        loginDialog().cancel();
        settle();
        assertEquals(1, game.size());
    }

    @Test
    public void autoLoginChecksTheSavedAccountWithoutTheDialog() throws Exception {
        signInQQ();
        String openId = record().open_id;
        // After a destroy and a fresh start, the saved QQ account is still signed in, so the next
        // login is checked without showing a dialog.
        destroy(started.get(0));
        game.clear();
        ExampleGameActivity activity = start().get();
        int dialogs = ShadowDialog.getShownDialogs().size();
        channel().login(activity, "again");
        waitFor(() -> !game.isEmpty());
        assertTrue(game.get(0), game.get(0).startsWith("login " + openId + " ") && game.get(0).endsWith(" again 2"));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void differentLaunchingAccountAsksWhichAccountToUse() throws Exception {
        signInQQ();
        String local = record().open_id;
        game.clear();
        // YSDKApi reports a launching openid that differs from the signed-in one as wakeup flag
        // 3303, and the channel then asks through an alert.
        Intent launch = new Intent().putExtra(YSDKApi.EXTRA_LAUNCH_OPENID, "qq_launched");
        started.get(0).newIntent(launch);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("异账号提示", shadowOf(ask).getTitle().toString());
        // The positive button keeps the local account: no event reaches the game, and the record
        // keeps its openid.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(game.isEmpty());
        assertEquals(local, record().open_id);

        // The intent is sent again because switchUser clears the launching openid; the neutral
        // button then signs in qq_launched.
        started.get(0).newIntent(launch);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(() -> !game.isEmpty());
        assertTrue(game.get(0), game.get(0).startsWith("login qq_launched "));
    }

    @Test
    public void loginDialogClosesAtStopAndShowsAgainAtResume() {
        ActivityController<ExampleGameActivity> controller = start();
        channel().login(controller.get(), "c");
        assertNotNull(loginDialog());
        // Stopping hides the login dialog; restart, start and resume bring it back.
        controller.pause().stop();
        assertNull(loginDialog());
        controller.restart().start().resume();
        assertNotNull(loginDialog());
    }

    @Test
    public void paidYsdkPaymentIsConfirmedAndTheGameHearsOfItAtResume() throws Exception {
        ExampleGameActivity activity = signInQQ();
        // Set after sign-in so that recharge reports a payment of the given save value.
        YSDKApi.setPaid(true);
        channel().pay(activity, payInfo("6", "order-1"));
        waitFor(() -> server.orders.values().stream().anyMatch(order -> order.containsKey("paid")));
        // Amount 6 times exchange 10 gives 60, which the server records on the confirmation.
        assertEquals("60", server.orders.values().iterator().next().get("paid"));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        // The game hears of the success only once the activity resumes, so the test pauses and
        // resumes it.
        started.get(0).pause().resume();
        assertTrue(game.toString(), game.contains("paid 支付成功"));
    }

    @Test
    public void ysdkPaymentNeedsSignInAndUnpaidIsNotConfirmed() throws Exception {
        ExampleGameActivity activity = start().get();
        channel().pay(activity, payInfo("6", "order-2"));
        waitFor(() -> loginDialog() != null);
        click("pool_select_qq_login");
        waitFor(() -> !game.isEmpty());
        // Counted after sign-in so that the wait below sees the order from the second payment.
        int orders = server.orders.size();
        channel().pay(activity, payInfo("6", "order-3"));
        waitFor(() -> server.orders.size() > orders);
        settle();
        // YSDKApi answers unpaid with flag 4001, so no order is confirmed and no progress dialog
        // appears.
        assertTrue(server.orders.values().stream().noneMatch(order -> order.containsKey("paid")));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void youaiPaymentCarriesTheSimpleNameAndTheExchangedAmount() throws Exception {
        // The test expects offMsdkPay set to 1 to route the payment through the path that logs to
        // YouaiSDK.
        server.offMsdkPay = 1;
        ExampleGameActivity activity = signInQQ();
        channel().pay(activity, payInfo("6", "order-4"));
        waitFor(() -> !ShadowLog.getLogsForTag("YouaiSDK").isEmpty());
        Map.Entry<String, Map<String, String>> order = server.orders.entrySet().iterator().next();
        assertEquals("haibao_youai", order.getValue().get("otherInfo"));
        // The logged amount is 6 times 10, and the orderId is the key under which the server
        // stored the order.
        assertTrue(ShadowLog.getLogsForTag("YouaiSDK").get(0).msg.startsWith("pay amount=60 orderId=" + order.getKey() + " "));
    }

    @Test
    public void refusedOrderTellsTheGame() throws Exception {
        ExampleGameActivity activity = signInQQ();
        game.clear();
        channel().pay(activity, payInfo("0", "order-5"));
        waitFor(() -> !game.isEmpty());
        // Amount 0 makes the server refuse with msg invalid amount: 0, which the game receives
        // along with the order's custom value.
        assertEquals(List.of("payFailed order-5 invalid amount: 0"), game);
    }

    @Test
    public void roleDataSendsAMissedOrderOnlyWhenTheBalanceIsPositive() throws Exception {
        ExampleGameActivity activity = signInQQ();
        String openId = record().open_id;
        PoolRoleInfo role = new PoolRoleInfo();
        role.setServerID("s1");
        role.setRoleID("r1");
        // Only callType 1 queries the balance. The callType 2 report before it must add nothing,
        // so the count is exactly one.
        role.setCallType("2");
        channel().submitRoleData(activity, role);
        role.setCallType("1");
        channel().submitRoleData(activity, role);
        waitFor(() -> server.balanceQueries.get() == 1);
        settle();
        assertTrue(server.missedOrders.isEmpty());

        // A positive balance makes the next callType 1 report send a missed order naming the
        // account.
        server.balances.put(openId, 5);
        channel().submitRoleData(activity, role);
        waitFor(() -> !server.missedOrders.isEmpty());
        assertEquals(List.of(openId), server.missedOrders);
    }

    @Test
    public void channelHasNoChannelCentre() {
        ExampleGameActivity activity = start().get();
        int dialogs = ShadowDialog.getShownDialogs().size();
        channel().openChannelCenter(activity);
        assertFalse(channel().hasChannelCenter(activity));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
