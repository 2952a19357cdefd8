/*
 * Holds one bottom banner cell and caches its bottom_item container, whose layout params the
 * adapter resizes during binding.
 */
package app.bottom;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.quaroro.scout.R;

public final class BottomViewHolder extends RecyclerView.ViewHolder {
    LinearLayout container;

    public BottomViewHolder(View view) {
        super(view);
        this.container = view.findViewById(R.id.bottom_item);
    }
}
