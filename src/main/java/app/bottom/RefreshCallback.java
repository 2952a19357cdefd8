/*
 * Final callback for a retried banner image load; it ignores success and only logs failure.
 */
package app.bottom;

import com.squareup.picasso.Callback;

import util.Logger;

final class RefreshCallback implements Callback {

    RefreshCallback() {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError() {
        Logger.trace();
    }
}
