/*
 * Gives touch feedback to views whose image or background is a TransitionDrawable. A press starts
 * the transition, a release starts a repeating Timer running TransitionTimerTask, and a cancel
 * plays the transition back. Press state lives on the owning BaseActivity (pressedStates,
 * pressedKey, touchStart, backBlocked), which creates one listener for its views. While a timer
 * exists, other pressed buttons are reverted and new presses on the released button are ignored
 * until cancelTimer clears it.
 */
package app.activity;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Timer;

import util.Logger;
import jp.co.quaroro.scout.R;

/**
 * タッチ時のクロスフェード処理をまとめたリスナ。
 */
final class CrossFadeTouchListener implements View.OnTouchListener {

    final BaseActivity activity;
    private String[] crossFadeTags;
    private Timer timer;

    /**
     * Drawable of the last released button; it is set on ACTION_UP and cleared by resetDrawables.
     */
    TransitionDrawable activeDrawable;
    TransitionDrawable pendingDrawable;

    CrossFadeTouchListener(BaseActivity activity) {
        this.activity = activity;
        this.crossFadeTags = null;
        this.timer = null;
        this.activeDrawable = null;
        this.pendingDrawable = null;
    }

    static void cancelTimer(CrossFadeTouchListener listener) {
        // Clears the field as well as cancelling, so handleTouch's timer checks treat the listener
        // as idle again.
        if (listener.timer != null) {
            listener.timer.cancel();
            listener.timer = null;
        }
    }

    /**
     * Forgets the faded drawable, so the next timer tick goes on to onPageReady.
     */
    static void resetDrawables(CrossFadeTouchListener listener) {
        listener.activeDrawable = null;
    }

    static void resetPending(CrossFadeTouchListener listener) {
        listener.pendingDrawable = null;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {

        // Every branch returns false, so the view's own touch handling, such as clicks, still runs
        // after the feedback.
        final Object tag = v.getTag();

        if (v instanceof ViewGroup) {

            final ViewGroup vg = (ViewGroup) v;

            // For a ViewGroup, feedback goes to descendant ImageViews that share the group's tag,
            // and the group itself is passed as the touched view.
            dispatchToChildren(v, vg, event, tag);
            return false;

        } else if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof TransitionDrawable) {

            TransitionDrawable drawable = (TransitionDrawable) ((ImageView) v).getDrawable();
            handleTouch(v, drawable, v.getId(), event, isCrossFadeTag(tag));
            return false;

        } else if (!(v instanceof ImageView) && v.getBackground() instanceof TransitionDrawable) {

            // Views other than ImageView are checked for a TransitionDrawable background; an
            // ImageView without a TransitionDrawable image gets no feedback.
            TransitionDrawable drawable = (TransitionDrawable) v.getBackground();
            handleTouch(v, drawable, v.getId(), event, isCrossFadeTag(tag));
            return false;

        } else {
            return false;
        }
    }

    /**
     * Recurses through nested groups. Only leaf ImageViews whose tag equals the group's tag and
     * whose image is a TransitionDrawable are handled, each under its own id.
     */
    private void dispatchToChildren(View anchor, ViewGroup parent, MotionEvent event, Object tag) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                dispatchToChildren(anchor, (ViewGroup) child, event, tag);
                continue;
            }
            if (tag.equals(child.getTag()) && child instanceof ImageView) {
                ImageView iv = (ImageView) child;
                if (iv.getDrawable() instanceof TransitionDrawable) {
                    TransitionDrawable drawable = (TransitionDrawable) iv.getDrawable();
                    handleTouch(anchor, drawable, child.getId(), event, isCrossFadeTag(tag));
                }
            }
        }
    }

    private boolean isCrossFadeTag(Object tag) {
        // The tag array is loaded from resources on first use and then kept; a tag matching any
        // entry turns cross-fading on.
        if (crossFadeTags == null) {
            crossFadeTags = activity.getResources().getStringArray(R.array.cross_fade_icon_tag);
        }
        for (int i = 0; i < crossFadeTags.length; i++) {
            if (crossFadeTags[i].equals(tag)) {
                return true;
            }
        }
        return false;
    }

    private boolean handleTouch(View touched, TransitionDrawable drawable, int id, MotionEvent event, boolean crossFadeEnabled) {

        // タイマー動作中に別のボタンが押されている場合は戻す
        if (this.timer != null &&
                id != this.activity.pressedKey &&
                id != this.activity.pressedKey + 1 &&
                id != this.activity.pressedKey + 2) {
            // A view that is still marked pressed, outside pressedKey and the two ids after it, is
            // reverted and unmarked. For example, with pressedKey 10, a held press on id 20
            // reverses, while ids 10 to 12 are not affected. Returning here skips the switch for
            // this event.
            if (this.activity.pressedStates.get(id, false)) {
                BaseActivity.reverseCrossFade(this.activity, drawable, crossFadeEnabled);
                this.activity.pressedStates.append(id, false);
                return true;
            }
        }

        // タイマー動作中は押下中のボタンへの ACTION_DOWN を無視する
        if (this.timer != null &&
                (id == this.activity.pressedKey || id == this.activity.pressedKey + 1 || id == this.activity.pressedKey + 2) &&
                event.getAction() == MotionEvent.ACTION_DOWN) {
            // While a timer exists, those same three ids ignore ACTION_DOWN, so the released
            // button cannot start a new transition.
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A second DOWN on an id already marked pressed does nothing, so the 100 ms
                // transition is not restarted.
                if (!this.activity.pressedStates.get(id, false)) {
                    this.activity.touchStart = new Point((int) event.getX(), (int) event.getY());
                    drawable.setCrossFadeEnabled(crossFadeEnabled);
                    drawable.startTransition(100);
                    this.activity.pressedStates.append(id, true);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (this.activity.touchStart != null) {
                    final Resources res = this.activity.getResources();
                    // The view with id top uses button_cansel_footer_header, and other views use
                    // button_cansel. For example, with a 20 px limit, a 25 px sideways move clears
                    // touchStart, and later moves skip the check.
                    int touchLimit = touched.getId() != R.id.top ?
                            res.getDimensionPixelSize(R.dimen.button_cansel) :
                            res.getDimensionPixelSize(R.dimen.button_cansel_footer_header);

                    float touchMoveX = Math.abs(event.getX() - this.activity.touchStart.x);
                    float touchMoveY = Math.abs(event.getY() - this.activity.touchStart.y);
                    if (touchMoveX > touchLimit || touchMoveY > touchLimit) {
                        this.activity.touchStart = null;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // Only a press still marked from DOWN starts the timer. It stores the drawable,
                // records the id in pressedKey, blocks the back key, and schedules
                // TransitionTimerTask after 100 ms and then every 200 ms on the Timer's own
                // thread.
                if (this.activity.pressedStates.get(id, false)) {
                    drawable.setCrossFadeEnabled(crossFadeEnabled);
                    this.activity.pressedStates.append(id, false);
                    this.activeDrawable = drawable;
                    this.activity.pressedKey = id;
                    this.activity.backBlocked = true;
                    this.timer = new Timer();
                    this.timer.scheduleAtFixedRate(
                            new TransitionTimerTask(this),
                            100,
                            200);
                    Logger.debug("startTimer!", null);
                    return true;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled press is played back over 300 ms through reverseCrossFade, and its
                // pressed flag is cleared.
                if (this.activity.pressedStates.get(id, false)) {
                    BaseActivity.reverseCrossFade(this.activity, drawable, crossFadeEnabled);
                    this.activity.pressedStates.append(id, false);
                }
                break;
        }
        return false;
    }
}
