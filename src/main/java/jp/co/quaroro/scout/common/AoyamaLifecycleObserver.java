/*
 * Resets the stamp-acquisition failure flag in the scout_pref preferences each time the process
 * lifecycle reports ON_RESUME, that is, when the whole app returns to the foreground; AppBean
 * registers it with ProcessLifecycleOwner at startup.
 */
package jp.co.quaroro.scout.common;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class AoyamaLifecycleObserver implements LifecycleObserver {
    // android コンテキスト
    Context context;

    public AoyamaLifecycleObserver(Context applicationContext) {
        context = applicationContext;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        // アプリがフォアグランドに戻ってきた場合、スタンプ取得失败flagはfalseにします。
        SharedPreferences pref = context.getSharedPreferences("scout_pref",
                    Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("stampGetFaild", false);
        // apply() writes asynchronously, so this callback does not block the main thread.
        editor.apply();
    }
}
