/*
 * Click handler for one bottom banner, created fresh each time a cell is bound so it holds that
 * binding's banner. It opens the banner's target URL in the web screen, then sends an analytics
 * event for the tap.
 */
package app.bottom;

import android.view.View;

import io.repro.android.Repro;

import jp.co.quaroro.scout.R;

import banner.BannerItem;

final class TopicClickListener implements View.OnClickListener {
    final BottomAdapter adapter;
    final BannerItem topic;

    TopicClickListener(BottomAdapter bottomAdapter, final BannerItem bannerItem) {
        this.adapter = bottomAdapter;
        this.topic = bannerItem;
    }

    @Override
    public void onClick(View view) {
        BottomAdapter.openUrl(this.adapter, this.topic.targetUrl);
        // Event name is the localized prefix followed by the banner name.
        Repro.track(this.adapter.context.getString(R.string.repro_top_topics) + this.topic.name);
    }
}
