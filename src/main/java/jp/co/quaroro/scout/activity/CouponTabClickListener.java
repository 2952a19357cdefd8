/*
 * Handles a tap on the coupon tab: unless the activity is busy, it records a Repro event and loads
 * the coupon page with its tabs and header.
 */
package jp.co.quaroro.scout.activity;

import android.view.View;

import io.repro.android.Repro;

import jp.co.quaroro.scout.R;

final class CouponTabClickListener implements View.OnClickListener
{
	final WebActivity activity;

	@Override
	public final void onClick(View view)
	{
		if(activity.busy)
		{
			return;
		}
		Repro.track(activity.getString(R.string.repro_tab_coupon));
		// busy is set before loading, so later taps stop at the guard above until other code
		// clears it.
		activity.busy = true;
		activity.isTopPage = true;
		activity.lastUrl = activity.getString(R.string.web_url_base)+"?page=coupon";
		activity.webView.loadUrl(activity.lastUrl);
		activity.updateTabIcons("coupon");
		activity.setHeaderVisible(true);
	}

	CouponTabClickListener(WebActivity webactivity)
	{
		activity = webactivity;
	}
}
