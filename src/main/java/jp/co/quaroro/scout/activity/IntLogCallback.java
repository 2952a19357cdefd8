/*
 * Implements f_2 by logging each received int to Logcat at debug level, tagged with WebActivity's
 * class name.
 */
package jp.co.quaroro.scout.activity;

import android.util.Log;

import u0.f_2;

final class IntLogCallback implements f_2 {
    IntLogCallback() {
    }

    @Override // u0.f_2
    public final void a(int code) {
        String className = WebActivity.class.getName();
        String codeStr = Integer.toString(code);
        Log.d(className, codeStr);
    }
}
