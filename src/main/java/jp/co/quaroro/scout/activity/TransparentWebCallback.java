package jp.co.quaroro.scout.activity;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import jp.co.quaroro.scout.R;

import app.dialog.ErrorDialogType;
import listener.PageListener;
import model.BannerItem;

final class TransparentWebCallback implements t0.k_2, PageListener {
    final FragmentActivity activity;

    @Override
    public final void onReady() {
    }

    @Override
    public final void onMessage(String data) {
    }

    @Override
    public final void onPageFinished(String title) {
        View progress = ((TransparentWebActivity) this.activity).findViewById(R.id.custom_progress);
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onPageStarted(String url) {
    }

    @Override
    public final void onError(ErrorDialogType errorType) {
        View progress = ((TransparentWebActivity) this.activity).findViewById(R.id.custom_progress);
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        TransparentWebActivity.markStampFailed((TransparentWebActivity) this.activity);
        ((TransparentWebActivity) this.activity).loadingDialog.showError(errorType, ((TransparentWebActivity) this.activity).getSupportFragmentManager());
    }

    @Override
    public final void a() {
        t0.M_2.n((TopActivity) this.activity)
                .h(((BannerItem) ((ArrayList) ((TopActivity) this.activity).getBannerItems()).get(0)).imageUrl)
                .a(((TopActivity) this.activity).navImage, new WebCallbackHandler(this));
    }

    public TransparentWebCallback(FragmentActivity activity) {
        this.activity = activity;
    }
}
