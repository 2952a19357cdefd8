/*
 * Timer task that runs on a background timer thread and hands each tick to the UI thread, where
 * views may be changed.
 */
package app.activity;

import java.util.TimerTask;

final class TransitionTimerTask extends TimerTask {
    final CrossFadeTouchListener host;

    TransitionTimerTask(CrossFadeTouchListener crossFadeTouchListener) {
        this.host = crossFadeTouchListener;
    }

    @Override
    public void run() {
        this.host.activity.runOnUiThread(new TransitionRunnable(this));
    }
}
