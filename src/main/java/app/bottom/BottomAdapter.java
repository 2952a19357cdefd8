/*
 * RecyclerView adapter for the bottom banner grid. setItems replaces the banner list and redraws.
 * Each bound cell loads its banner image with Picasso, retries once on failure through
 * ImageLoadCallback, and opens the banner target in a web screen on tap. Under a
 * FlexboxLayoutManager, each cell is given half the screen width.
 */
package app.bottom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.activity.WebActivity;

import banner.BannerItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public final class BottomAdapter extends RecyclerView.Adapter {
    /**
     * Holds the view most recently inflated in onCreateViewHolder.
     */
    private View itemView;
    /**
     * Set from the parent in onCreateViewHolder and read by binding, clicks and image retries, so
     * it stays null until the first holder exists.
     */
    Context context;
    private ArrayList items = new ArrayList();

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BottomViewHolder bottomViewHolder = (BottomViewHolder) viewHolder;
        BannerItem topic = (BannerItem) this.items.get(position);
        ImageView imageView = bottomViewHolder.itemView.findViewById(R.id.bottom_image);
        imageView.setOnClickListener(new TopicClickListener(this, topic));
        // fit() scales the image to the ImageView's measured size and defers the load until the
        // view has been laid out.
        RequestCreator request = Picasso.with(this.context).load(topic.imageUrl);
        request.fit();
        request.into(imageView, new ImageLoadCallback(this, topic, imageView));
        ViewGroup.LayoutParams layoutParams = bottomViewHolder.container.getLayoutParams();
        if (layoutParams instanceof FlexboxLayoutManager.LayoutParams) {
            // Uses the default display's width in pixels; for example, a 1080-pixel display gives
            // each cell 540.
            Display defaultDisplay = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point point = new Point();
            defaultDisplay.getSize(point);
            ((FlexboxLayoutManager.LayoutParams) layoutParams).setWidth(point.x / 2);
        }
    }

    /**
     * Static helper the click listener uses to launch the web screen with its footer turned off. A
     * launch failure is printed, not thrown.
     */
    static void openUrl(BottomAdapter bottomAdapter, String url) {
        try {
            Intent intent = new Intent(bottomAdapter.context, WebActivity.class);
            intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", url);
            intent.putExtra("jp.co.quaroro.scout.WEB_FOOTER", false);
            bottomAdapter.context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setItems(List list) {
        this.items.clear();
        this.items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView only reuses a holder for the same
        // position.
        return position;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        this.context = viewGroup.getContext();
        this.itemView = LayoutInflater.from(this.context).inflate(R.layout.bottom_item, viewGroup, false);
        return new BottomViewHolder(this.itemView);
    }
}
