package app.web;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh of a tab page: reloads the page; ScoutWebViewClient.onPageFinished ends the
 * refresh indicator.
 */
final class SplashListener implements SwipeRefreshLayout.OnRefreshListener {
    final WebFragment fragment;

    SplashListener(WebFragment webFragment) {
        this.fragment = webFragment;
    }

    @Override
    public void onRefresh() {
        // The reload ends in onPageFinished, which stops the indicator this pull started.
        if (this.fragment.webView != null) {
            this.fragment.webView.reload();
        }
    }
}
