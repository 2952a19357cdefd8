/*
 * Runnable whose mode picks the work: mode 0 refreshes the tab icons for "r-qcm_menu", and any
 * other mode runs a JavaScript call in the web view.
 */
package jp.co.quaroro.scout.activity;

import util.StringUtils;

// ページ呼び出し用 Runnable
final class QcmMenuTabRunnable implements Runnable
{


	public final int mode;

	final WebActivity activity;

	@Override
	public final void run()
	{
		switch (mode) {
		case 0:
			activity.updateTabIcons("r-qcm_menu");
			break;
		default:
			activity.webView.loadUrl(StringUtils.buildJsCall("webviewAdaptor.callCouponDeBack", "true"));
			break;
		}
	}

	public QcmMenuTabRunnable(WebActivity webactivity, int mode)
	{
		this.mode = mode;
		activity = webactivity;
	}
}
