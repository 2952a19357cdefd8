package app.bottom;

import android.widget.ImageView;

import app.banner.BannerItem;
import app.image.ImageLoader;
import app.image.WebSessionListener;

/**
 * Image callback that retries a failed load once.
 */
final class ImageLoadCallback implements WebSessionListener {
    final BottomAdapter adapter;
    final BannerItem topic;
    final ImageView imageView;

    ImageLoadCallback(BottomAdapter bottomAdapter, BannerItem bannerItem, ImageView imageView) {
        this.adapter = bottomAdapter;
        this.topic = bannerItem;
        this.imageView = imageView;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError() {
        // The retry uses RefreshCallback, so a second failure stops the chain instead of looping.
        ImageLoader.with(this.adapter.context).load(this.topic.imageUrl).into(this.imageView, new RefreshCallback());
    }
}
