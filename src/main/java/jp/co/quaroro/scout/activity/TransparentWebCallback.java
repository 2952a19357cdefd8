/*
 * Used in two roles with different host types. As a PageListener for a TransparentWebActivity, it
 * hides the progress view when loading ends or fails. On failure it also marks the stamp failed
 * and shows the error dialog. As a Picasso Callback for a TopActivity, on error it loads the first
 * header banner image into navImage. The activity field is cast inside each method, so every
 * method works only with its matching host.
 */
package jp.co.quaroro.scout.activity;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import jp.co.quaroro.scout.R;

import app.dialog.ErrorDialogType;
import listener.PageListener;
import banner.BannerItem;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

final class TransparentWebCallback implements Callback, PageListener {
    final FragmentActivity activity;

    @Override
    public final void onBlankPage() {
    }

    @Override
    public final void onTitleChanged(String data) {
    }

    @Override
    public final void onPageLoaded(String title) {
        View progress = ((TransparentWebActivity) this.activity).findViewById(R.id.custom_progress);
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onSuccess() {
    }

    @Override
    public final void onTooManyRedirects() {
    }

    @Override
    public final void onPageLoading(String url) {
    }

    @Override
    public final void onLoadError(ErrorDialogType errorType) {
        View progress = ((TransparentWebActivity) this.activity).findViewById(R.id.custom_progress);
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        // The stamp is marked failed before the dialog is shown.
        TransparentWebActivity.markStampFailed((TransparentWebActivity) this.activity);
        ((TransparentWebActivity) this.activity).errorDialog.show(errorType, ((TransparentWebActivity) this.activity).getSupportFragmentManager());
    }

    @Override
    public final void onError() {
        // headerItems must not be empty, or get(0) throws. WebCallbackHandler wraps this object as
        // the next load's callback.
        Picasso.with(this.activity)
                .load(((BannerItem) ((TopActivity) this.activity).headerItems.get(0)).imageUrl)
                .into(((TopActivity) this.activity).navImage, new WebCallbackHandler(this));
    }

    public TransparentWebCallback(FragmentActivity activity) {
        this.activity = activity;
    }
}
