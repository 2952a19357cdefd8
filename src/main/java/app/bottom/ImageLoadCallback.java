/*
 * Picasso callback for a banner image load. Success does nothing. On error, the same URL is loaded
 * once more into the same view, and a second failure is only logged by RefreshCallback.
 */
package app.bottom;

import android.widget.ImageView;

import banner.BannerItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Callback;

final class ImageLoadCallback implements Callback {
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
        Picasso.with(this.adapter.context).load(this.topic.imageUrl).into(this.imageView, new RefreshCallback());
    }
}
