/*
 * Decides, for each WebView navigation, whether the page stays in the WebView or is handed to
 * another app, and reports page loading, titles and errors to a PageListener. currentUrl is set in
 * onPageFinished only for http(s) pages, and it drives the routing in shouldOverrideUrlLoading:
 * leaving card or coupon pages, or following outside links from the QCM hosts, opens an external
 * viewer. loadedUrls collects the http(s) URLs requested since the last page start, so a burst of
 * redirects before any page has finished can be caught. Custom app-scheme URLs are parsed into
 * method calls on the ScoutJsObject.
 */
package app.web2;

import listener.PageListener;

import util.Logger;
import util.StringUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import app.dialog.ErrorDialogType;
import app.webview.LoadingWebViewClient;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.web.ScoutJsObject;

public final class ScoutWebViewClient extends LoadingWebViewClient {
    private PageListener listener = null;
    private ScoutJsObject jsObject = null;
    /**
     * Last finished http(s) URL; it is null before any such page and after a non-http page
     * finishes.
     */
    private String currentUrl;
    private String currentTitle;
    /**
     * Message held over from one form-resubmission prompt to the next.
     */
    private Message pendingResend;
    /**
     * http(s) URLs requested since the last onPageStarted; its size is used as a redirect count.
     */
    private ArrayList loadedUrls = new ArrayList();

    public ScoutWebViewClient(Context context, PageListener listener) {
        super(context, null);
        this.listener = listener;
    }

    public ScoutWebViewClient(Context context, View progressView,
                              PageListener listener, ScoutJsObject jsObject) {
        super(context, progressView);
        this.listener = listener;
        this.jsObject = jsObject;
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        // When resend is given, it is sent at once and nothing is kept. When resend is null,
        // dontResend is kept, and the next resubmission prompt sends that stored message instead.
        if (this.pendingResend != null) {
            this.pendingResend.sendToTarget();
        } else {
            this.pendingResend = dontResend;
            if (resend != null) {
                resend.sendToTarget();
                this.pendingResend = null;
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The result of super is ignored; only the value returned below decides whether the
        // WebView loads the URL.
        super.shouldOverrideUrlLoading(view, url);
        Logger.debug("shouldOverrideUrlLoading:" + url);
        if (url.startsWith("http://") || url.startsWith("https://")) {
            this.loadedUrls.add(url);
        }

        // From a page under the card PC or card library prefix, a target outside both prefixes, or
        // one under the FeliCa prefix, opens in an external viewer. A move between the two card
        // prefixes stays in the WebView.
        if (this.currentUrl != null && (this.currentUrl.startsWith(this.context.getResources().getString(R.string.mt_card_pc)) || this.currentUrl.startsWith(this.context.getResources().getString(R.string.mt_card_library))) && (!url.startsWith(this.context.getResources().getString(R.string.mt_card_pc)) && !url.startsWith(this.context.getResources().getString(R.string.mt_card_library)) || url.startsWith(this.context.getResources().getString(R.string.mt_card_felica)))) {
            this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } else if (this.currentUrl != null && this.currentUrl.startsWith(this.context.getResources().getString(R.string.t_coupon_top)) && !url.startsWith(this.context.getResources().getString(R.string.t_coupon_top))) {
            this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } else {
            if (this.currentUrl != null && (this.currentUrl.contains(this.context.getString(R.string.qcm_host)) || this.currentUrl.contains(this.context.getString(R.string.qcm_host2)))) {
                boolean isWebUrl = false;
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    isWebUrl = true;
                }

                if (isWebUrl) {
                    // links from the QCM pages open externally unless they point to an ignored host
                    String[] ignoredHosts = this.context.getResources().getStringArray(R.array.qcm_external_link_ignore_host);
                    int hostCount = ignoredHosts.length;
                    int index = 0;

                    String matchedHost;
                    // Scans for the first ignored host that the URL contains. If none matches,
                    // matchedHost ends up null, loading stops and the URL opens externally. A
                    // match breaks out of the loop and lets the checks below decide.
                    while(true) {
                        if (index < hostCount) {
                            matchedHost = ignoredHosts[index];
                            if (!url.contains(matchedHost)) {
                                ++index;
                                continue;
                            }
                        } else {
                            matchedHost = null;
                        }

                        boolean openExternally = false;
                        if (matchedHost == null) {
                            openExternally = true;
                        }

                        if (openExternally) {
                            view.stopLoading();
                            this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            return true;
                        }

                        break;
                    }
                }
            }

            // The URL was already added to loadedUrls above, so this check fires on the fifth
            // http(s) QCM-host request since the page started while no page has finished. It then
            // reports too many redirects and cancels the load.
            if (this.currentUrl == null && this.loadedUrls.size() > 4 && url.contains(this.context.getString(R.string.qcm_host))) {
                this.listener.onTooManyRedirects();
                return true;
            } else {
                // The cookie is set and flushed before returning false, so it is in place when the
                // WebView loads this URL.
                if (url.contains(this.context.getString(R.string.qcm_cookie_url2))) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setAcceptCookie(true);
                    cookieManager.setCookie(this.context.getString(R.string.qcm_cookie_url2), "app=1;Path=/;Secure");
                    cookieManager.flush();
                }

                // Only URLs ending exactly in .mp4 or .pdf go to an external viewer; for example,
                // "a.pdf?x=1" stays in the WebView.
                if (url.endsWith(".mp4")) {
                    this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else {
                    if (url.endsWith(".pdf")) {
                        this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    }

                    // Every non-http(s) URL is consumed here: known schemes go to matching apps,
                    // and anything else returns true without loading.
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        if (url.startsWith("market:")) {
                            this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            return true;
                        } else if (url.startsWith("mailto:")) {
                            this.context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                            return true;
                        } else if (url.startsWith("tel:")) {
                            this.context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                            return true;
                        } else if (url.startsWith("line:")) {
                            // A missing launch intent means the LINE app is not installed, so its
                            // store page is opened instead.
                            if (this.context.getPackageManager().getLaunchIntentForPackage("jp.naver.line.android") != null) {
                                this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } else {
                                this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.naver.line.android")));
                            }

                            return true;
                        } else {
                            if (url.startsWith("intent:")) {
                                Intent parsedIntent = null;

                                try {
                                    // Adding BROWSABLE and clearing the component and selector
                                    // makes resolution go through browsable intent filters rather
                                    // than any explicit target in the URI. A parse failure is
                                    // logged, and the URL is still consumed.
                                    parsedIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                    parsedIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    parsedIntent.setComponent(null);
                                    parsedIntent.setSelector(null);
                                    if (parsedIntent.resolveActivity(this.context.getPackageManager()) != null) {
                                        view.stopLoading();
                                        this.context.startActivity(parsedIntent);
                                    } else {
                                        // fall back to the store page of the target package
                                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                        // If the intent names no package, the string becomes
                                        // "...id=null"; the resolveActivity check below still
                                        // decides whether anything is launched.
                                        marketIntent = marketIntent.setData(Uri.parse("market://details?id=" + parsedIntent.getPackage()));
                                        if (marketIntent.resolveActivity(this.context.getPackageManager()) != null) {
                                            view.stopLoading();
                                            this.context.startActivity(marketIntent);
                                        }
                                    }
                                }catch (URISyntaxException e) {
                                    Logger.error(null,e);
                                }

                                return true;
                            }
                            // app schemes carry "method:({...})" calls for the JS object
                            String path;
                            int argsStart;
                            if (url.startsWith("aoyama-app://")) {
                                path = url.substring(13);
                                argsStart = path.indexOf("({");
                                int argsEnd = path.lastIndexOf("})");
                                if (argsStart != -1 && argsEnd != -1) {
                                    String methodName = path.substring(0, argsStart);
                                    String args;
                                    if (methodName.endsWith(":")) {
                                        methodName = methodName.substring(0, argsStart - 1);
                                        args = path.substring(argsStart + 1, argsEnd + 1);
                                    } else {
                                        args = null;
                                    }

                                    this.jsObject.callMethodFromUrl(methodName, args);
                                }
                            } else if (url.startsWith("saturn://")) {
                                path = url.substring(9);
                                argsStart = path.indexOf("({");
                                int argsEnd = path.lastIndexOf("})");
                                if (argsStart != -1 && argsEnd != -1) {
                                    String methodName = path.substring(0, argsStart);
                                    String args;
                                    if (methodName.endsWith(":")) {
                                        methodName = methodName.substring(0, argsStart - 1);
                                        args = path.substring(argsStart + 1, argsEnd + 1);
                                    } else {
                                        args = null;
                                    }

                                    this.jsObject.callMethodFromUrl(methodName, args);
                                }
                            }

                            return true;
                        }
                    } else {
                        // Plain http(s) URLs that no rule above claimed load in the WebView.
                        return false;
                    }
                }
            }
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        Logger.verbose(host,null);
        Logger.verbose(realm,null);
        // The resource flag turns HTTP auth on. The QCM hosts must match exactly and take
        // credentials from resources; every other host gets the fixed strings below. With the flag
        // off, every request is cancelled.
        if (this.context.getResources().getBoolean(R.bool.http_auth)) {
            String userName;
            String password;
            if (host.equals(this.context.getResources().getString(R.string.qcm_host)) || host.equals(this.context.getString(R.string.qcm_host2))) {
                userName = this.context.getResources().getString(R.string.qcm_basic_auth_id);
                password = this.context.getResources().getString(R.string.qcm_basic_auth_password);
                handler.proceed(userName, password);
            } else {
                userName = "YOUR_BASIC_AUTH_ID";
                password = "YOUR_BASIC_AUTH_PASSWORD";
                handler.proceed(userName, password);
            }
        } else {
            handler.cancel();
        }

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.debug("onPageStarted:" + url);
        super.onPageStarted(view, url, favicon);
        // Clearing the list at each page start resets the redirect count used in
        // shouldOverrideUrlLoading.
        this.loadedUrls.clear();
        if (this.listener != null) {
            this.listener.onPageLoading(url);
        }

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Logger.debug("onPageFinished:" + url);
        super.onPageFinished(view, url);
        String title = null;
        // Reset first, so a non-http page leaves currentUrl null, which turns off the routing
        // rules and turns on the redirect check.
        this.currentUrl = null;
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            try {
                // some hosts get a fixed header title
                String host = (new URL(url)).getHost();
                String[] hosts = this.context.getResources().getStringArray(R.array.header_change_host);

                // Titles come from a parallel array at the matching index; for example, a host
                // equal to hosts[1] uses hostNames[1]. If the names array is too short, the search
                // continues and no fixed title is set.
                for(int i = 0; i < hosts.length; ++i) {
                    if (host.equals(hosts[i])) {
                        String[] hostNames = this.context.getResources().getStringArray(R.array.header_change_host_name);
                        if (i < hostNames.length) {
                            title = hostNames[i];
                            break;
                        }
                    }
                }
            } catch (MalformedURLException e) {
                Logger.error(null,e);
            }

            this.currentUrl = url;
        } else if (url.equals("about:blank")) {
            title = "about:blank";
        } else {
            // Other schemes keep the previously shown title.
            title = this.currentTitle;
        }

        // Falls back to the document title the WebView reports.
        if (StringUtils.isEmpty(title)) {
            title = view.getTitle();
        }

        // currentTitle changes only for a non-empty title; "about:blank" triggers onBlankPage
        // instead of onTitleChanged.
        if (!StringUtils.isEmpty(title)) {
            this.currentTitle = title;
            if (this.listener != null) {
                if (title.equals("about:blank")) {
                    this.listener.onBlankPage();
                } else {
                    this.listener.onTitleChanged(title);
                }
            }
        }

        if (this.listener != null) {
            // onPageLoaded is reported for every finished page, whether or not a title was found.
            this.listener.onPageLoaded(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Only main-frame errors are reported. A timeout on a QCM host maps to QCM_MENTE; every
        // other case, including a null host, maps to NW_CONNECT.
        if (request.isForMainFrame() && this.listener != null) {
            String host = request.getUrl().getHost();
            if (host != null && (host.contains(this.context.getString(R.string.qcm_host)) || host.contains(this.context.getString(R.string.qcm_host2))) && error.getErrorCode() == ERROR_TIMEOUT) {
                this.listener.onLoadError(ErrorDialogType.QCM_MENTE);
                return;
            }

            this.listener.onLoadError(ErrorDialogType.NW_CONNECT);
        }

    }
}
