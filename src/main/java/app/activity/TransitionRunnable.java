/*
 * UI-thread step of the press-transition timer, which acts only while pressedKey is non-zero. If a
 * cross-fade is active, it reverses it along with any pending transition. If none is active, it
 * opens the page for the pressed key, unless the activity is finishing or no touch start was
 * recorded. It then unblocks back, cancels the timer and resets the key to 0.
 */
package app.activity;

final class TransitionRunnable implements Runnable {
    final TransitionTimerTask host;

    TransitionRunnable(TransitionTimerTask transitionTimerTask) {
        this.host = transitionTimerTask;
    }

    @Override
    public void run() {
        if (this.host.host.activity.pressedKey != 0) {
            if (this.host.host.activeDrawable != null) {
                BaseActivity.reverseCrossFade(this.host.host.activity, this.host.host.activeDrawable, false);
                CrossFadeTouchListener.resetDrawables(this.host.host);
                if (this.host.host.pendingDrawable != null) {
                    this.host.host.pendingDrawable.reverseTransition(300);
                    CrossFadeTouchListener.resetPending(this.host.host);
                }
            } else {
                if (!(this.host.host.activity.isFinishing() || this.host.host.activity.touchStart == null)) {
                    this.host.host.activity.onPageReady(this.host.host.activity.pressedKey);
                }
                this.host.host.activity.backBlocked = false;
                CrossFadeTouchListener.cancelTimer(this.host.host);
                this.host.host.activity.pressedKey = 0;
            }
        }
    }
}
