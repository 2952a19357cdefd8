/*
 * Closes the cloud page screen: a click on whatever view this listener is set on finishes the
 * CloudPageActivity passed in.
 */
package jp.co.quaroro.scout.activity;

import android.view.View;

/**
 * The cloud page's close button.
 */
final class FabClickListener implements View.OnClickListener {
    final CloudPageActivity activity;

    FabClickListener(CloudPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
