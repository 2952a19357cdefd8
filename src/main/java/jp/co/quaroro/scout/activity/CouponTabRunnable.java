/*
 * Runnable whose mode picks the work: mode 0 refreshes the tab icons for "coupon", and any other
 * mode runs a JavaScript call in the web view.
 */
package jp.co.quaroro.scout.activity;

import util.StringUtils;

// 以下ページ呼び出し用 Runnable
final class CouponTabRunnable implements Runnable
{
	public final int mode;
	final WebActivity activity;
	
	@Override
	public final void run()
	{
		switch (mode) {
		case 0:
			activity.updateTabIcons("coupon");
			break;
		default:
			activity.webView.loadUrl(StringUtils.buildJsCall("webviewAdaptor.callMessageDeBack", "true"));
			break;
		}
	}

	public CouponTabRunnable(WebActivity webactivity,int mode)
	{
		this.mode = mode;
		activity = webactivity;
	}
}
