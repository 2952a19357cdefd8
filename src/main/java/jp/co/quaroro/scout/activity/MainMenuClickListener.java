/*
 * Handles three taps chosen by index. With 0 it opens the app's store page through a market URI in
 * a new task, then finishes every activity in AppUpdateActivity's affinity. With 1 it opens the
 * first side-menu banner's target URL from a TopActivity, records a Repro event and closes the
 * drawer if it is open. Any other index switches a non-busy WebActivity to the r-favorite tab.
 */
package jp.co.quaroro.scout.activity;

import androidx.core.view.GravityCompat;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import io.repro.android.Repro;

import jp.co.quaroro.scout.R;

import banner.BannerItem;
import app.support2.CryptoHelper;

final class MainMenuClickListener implements View.OnClickListener {
    public final int index;
    /**
     * Typed as FragmentActivity and cast by index, so the index must match the activity passed in.
     */
    final FragmentActivity activity;

    public MainMenuClickListener(FragmentActivity fragmentActivity, int index) {
        this.index = index;
        this.activity = fragmentActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (this.index != 0) {
            if (this.index != 1) {
                if (!((WebActivity) this.activity).busy) {
                    ((WebActivity) this.activity).busy = true;
                    ((WebActivity) this.activity).isTopPage = true;
                    WebActivity webActivity = (WebActivity) this.activity;
                    // CryptoHelper.hasMemberLogin for the stored customer number picks the page:
                    // true gives "?page=r-favorite" and false gives "?page=r-favorite_cookie";
                    // either way the tab icon is r-favorite.
                    if (CryptoHelper.hasMemberLogin(webActivity.getApplicationContext(), ((WebActivity) this.activity).appBean.getCstNo())) {
                        webActivity.lastUrl = ((WebActivity) this.activity).getString(R.string.redirect_url_base) + "?page=r-favorite";
                    } else {
                        webActivity.lastUrl = ((WebActivity) this.activity).getString(R.string.redirect_url_base) + "?page=r-favorite_cookie";
                    }
                    ((WebActivity) this.activity).webView.loadUrl(((WebActivity) this.activity).lastUrl);
                    ((WebActivity) this.activity).updateTabIcons("r-favorite");
                    ((WebActivity) this.activity).setHeaderVisible(true);
                    Repro.track(((WebActivity) this.activity).getString(R.string.repro_tab_favorite));
                    return;
                }
                return;
            }
            TopActivity topActivity = (TopActivity) this.activity;
            // Requires at least one entry in headerItems; only the first banner is used.
            String str = ((BannerItem) topActivity.headerItems.get(0)).targetUrl;
            topActivity.openWebPage(str);
            Repro.track(((TopActivity) this.activity).getResources().getString(R.string.repro_menu_banner));
            DrawerLayout drawerLayout = (DrawerLayout) ((TopActivity) this.activity).findViewById(R.id.drawer_layout);
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
                return;
            }
            return;
        }
        ((AppUpdateActivity) this.activity).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.co.quaroro.scout")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ((AppUpdateActivity) this.activity).finishAffinity();
    }
}
