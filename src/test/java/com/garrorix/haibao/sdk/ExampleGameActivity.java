/*
 * Serves as the host activity that the Robolectric tests drive. Each callback first runs the
 * framework's own step and then the PoolProxyChannel singleton's. The exception is onDestroy,
 * which tells the channel before super tears the activity down.
 */
package com.garrorix.haibao.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.garrorix.haibao.sdk.framework.PoolSdkConfig;

import java.io.IOException;

/** The game's part: reads the SDK config, then forwards its lifecycle to the channel. */
public class ExampleGameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // This must come first because the URL builders read server_url from this config.
            PoolSdkConfig.readConfig(this);
        } catch (IOException e) {
            // Failing here stops the activity rather than letting requests go to URLs that start
            // with null.
            throw new IllegalStateException("SDK config missing", e);
        }
        PoolProxyChannel.getInstance().onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PoolProxyChannel.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PoolProxyChannel.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PoolProxyChannel.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PoolProxyChannel.getInstance().onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PoolProxyChannel.getInstance().onRestart(this);
    }

    @Override
    protected void onDestroy() {
        PoolProxyChannel.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent carrying YSDKApi.EXTRA_LAUNCH_OPENID reaches the channel here; the tests use
        // it to launch another account.
        PoolProxyChannel.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded without the activity, matching the parameters of PoolProxy.onActivityResult.
        PoolProxyChannel.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PoolProxyChannel.getInstance().onConfigurationChanged(newConfig);
    }
}
