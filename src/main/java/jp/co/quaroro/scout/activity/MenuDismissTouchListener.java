/*
 * Touch listener that closes the member dialog and clears its shown flag when a touch ends; it
 * returns true for every event, so each touch is consumed.
 */
package jp.co.quaroro.scout.activity;

import android.view.MotionEvent;
import android.view.View;

final class MenuDismissTouchListener implements View.OnTouchListener
{
	final WebActivity activity;

	@Override
	public final boolean onTouch(View view, MotionEvent motionevent)
	{
		if (motionevent.getAction() == MotionEvent.ACTION_UP)
		{
            activity.memberDialog.dismiss();
            activity.isMemberDialogShown = false;
		}
        return true;
	}

	MenuDismissTouchListener(WebActivity webactivity)
	{
		activity = webactivity;
	}
}
