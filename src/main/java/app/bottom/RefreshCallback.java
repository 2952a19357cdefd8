package app.bottom;

import app.image.WebSessionListener;

import util.Logger;

/**
 * Callback for the image reload retry; errors are only traced and never retried again.
 */
final class RefreshCallback implements WebSessionListener {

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
