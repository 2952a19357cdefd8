/*
 * Transparent activity that can show above the lock screen and turn the screen on. While alive, it
 * listens for the DISMISS_LOCAL_PUSH broadcast through a DismissPushReceiver built with this
 * activity. The receiver is registered in onCreate and unregistered in onDestroy, so the two calls
 * must stay paired.
 */
package jp.co.quaroro.scout.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowManager;

public class TransparentPushActivity extends TransparentActivity {

    private final BroadcastReceiver dismissReceiver = new DismissPushReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action to the receiver.
        registerReceiver(dismissReceiver, new IntentFilter("jp.co.quaroro.scout.DISMISS_LOCAL_PUSH"), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy matches the registration in onCreate; calling it
        // without that registration would throw.
        unregisterReceiver(dismissReceiver);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResId) {
        // These flags let the window appear over the keyguard, dismiss it, and wake the screen
        // when the layout is set.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD	|
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED	|
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        );
        // ウィンドウフラグを設定してからビューを設定する
        super.setContentView(layoutResId);
    }

}
