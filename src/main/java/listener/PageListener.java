package listener;

import app.dialog.ErrorDialogType;

/**
 * Told by ScoutWebViewClient what the WebView's page is doing.
 */
public interface PageListener {

    void onPageLoading(String url);

    void onPageLoaded(String url);

    void onTitleChanged(String title);

    void onBlankPage();

    /**
     * The failure arrives as an ErrorDialogType, not as an error code.
     */
    void onLoadError(ErrorDialogType type);

    void onTooManyRedirects();
}
