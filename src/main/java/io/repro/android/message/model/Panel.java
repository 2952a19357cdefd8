/*
 * Models one displayable panel of an in-app message parsed from a JSON object. createPanel picks a
 * subclass from the message kind, the protected constructor reads the shared text, link,
 * button-id, service and update-time fields, and each subclass then resolves its own colors
 * through parseColor with a per-key fallback. Color getters here return 0 and are overridden only
 * where a subclass reads that color. The load state is the only mutable field and changes as
 * callers report loading results; getUpdatedDate turns the update string into a Date on demand.
 */
package io.repro.android.message.model;

import io.repro.android.AppContextHolder;
import io.repro.android.ErrorReporter;
import io.repro.android.Logger;
import io.repro.android.message.link.ServiceUrlMessage;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Panel implements Serializable {

    private static final Pattern fileExtensionPattern = Pattern.compile("(\\.[^./]+$)");

    /**
     * JSON の指定キーの色文字列をパースした色コードを返します。
     * 取得やパースに失敗した場合はデフォルトの色コードを返します。
     *
     * @param key 色の specification を取り出すキー
     * @param defaultColor specification が取得できない場合に使用する色コード
     */
    static int parseColor(JSONObject json, String key, int defaultColor) {
        // The initial value is never returned on its own: -1 is also a valid color (opaque white,
        // 0xFFFFFFFF), so the separate flag rather than a sentinel decides whether the default
        // applies.
        int color = -1;
        boolean shouldUseDefault = false;

        try {
            // getString throws JSONException when the key is absent, so a missing key takes the
            // default; for example, a panel without "window_bg_color" gets the subclass's
            // fallback.
            String colorStr = json.getString(key);
            if (colorStr == null) throw new JSONException("The color specifying string is null.");
            color = AppContextHolder.parseColorString(colorStr);
        } catch (JSONException e) {
            shouldUseDefault = true;
            ErrorReporter.report("Use default color for because color format of '" + key + "' key was something wrong." + e.getMessage());
        } catch (NumberFormatException e) {
            shouldUseDefault = true;
            Logger.e("Use default color for because color format of '" + key + "' key was something wrong. "+ e.getMessage());
        }

        return shouldUseDefault ? defaultColor : color;
    }

    private final String header;
    private final String body;
    private final String imageUrl;

    /**
     * Mutable, unlike the other fields; accessed only through the synchronized getLoadState and
     * setLoadState so a result set on one thread is seen by readers on another.
     */
    private LoadState loadState = LoadState.NOT_LOADED;
    protected final boolean testMode;
    private final String ctaPrimaryText;
    private final String ctaPrimaryUrl;
    private final String ctaPrimaryEvent;
    private final String ctaPrimaryButtonId;
    private final String ctaSecondaryText;
    private final String ctaSecondaryUrl;
    private final String ctaSecondaryEvent;
    private final String ctaSecondaryButtonId;
    private final String closeButtonId;
    private final String serviceName;
    private final String updatedAt;

    /**
     * Maps each message kind to its panel subclass; only HTML needs the message ID, which is
     * passed to ServiceUrlMessage.
     */
    static Panel createPanel(JSONObject json, MessageKind kind, boolean testMode, String messageId) {
        switch (kind) {
            case BANNER:
                return new BannerPanel(json, testMode);
            case OVERLAY:
                return new OverlayPanel(json, testMode);
            case DIALOG:
                return new DialogPanel(json, testMode);
            case DIALOG_IMAGE_ONLY:
                return new ImageOnlyPanel(json, testMode);
            case CONTROL_GROUP:
                return new ControlGroupPanel(json, testMode);
            case HTML:
                return new ServiceUrlMessage(json, testMode, messageId);
            default:
                throw new IllegalArgumentException("message: kind value should be in banner, overlay, dialog, dialog_image_only");
        }
    }

    /**
     * optString yields an empty string for absent keys, so every String field here is non-null
     * even when the JSON omits it. This lets hasImageUrl and the service checks treat a missing
     * value as empty.
     */
    protected Panel(JSONObject json, boolean testMode) {
        this.header = json.optString("header");
        this.body = json.optString("body");
        this.imageUrl = json.optString("image_url");
        this.ctaPrimaryText = json.optString("cta_primary");
        this.ctaPrimaryUrl = json.optString("cta_primary_url");
        this.ctaPrimaryEvent = json.optString("cta_primary_event");
        this.ctaPrimaryButtonId = json.optString("cta_primary_button_id", "");
        this.ctaSecondaryText = json.optString("cta_secondary");
        this.ctaSecondaryUrl = json.optString("cta_secondary_url");
        this.ctaSecondaryEvent = json.optString("cta_secondary_event");
        this.ctaSecondaryButtonId = json.optString("cta_secondary_button_id", "");
        this.closeButtonId = json.optString("close_button_id", "");
        this.serviceName = json.optString("service_name", "");
        this.updatedAt = json.optString("updated_at", "");
        this.testMode = testMode;
    }

    /**
     * Matches the service_name field exactly; with no service_name the field is empty and both
     * checks are false.
     */
    protected boolean isLoynService() {
        return "loyn".equals(this.serviceName);
    }

    public boolean isSilverEggV2Service() {
        return "silver_egg_v2".equals(this.serviceName);
    }

    public synchronized void setLoadState(LoadState loadState) {
        this.loadState = loadState;
    }

    public String getBody() {
        return this.body;
    }

    /**
     * Base color getters return 0, a fully transparent ARGB value; a subclass overrides only the
     * colors its layout uses, so, for example, BannerPanel still reports 0 for getHeaderTextColor.
     */
    public int getBodyTextColor() {
        return 0;
    }

    public String getCtaPrimaryText() {
        return this.ctaPrimaryText;
    }

    public int getCtaPrimaryBgColor() {
        return 0;
    }

    public String getCtaPrimaryButtonId() {
        return this.ctaPrimaryButtonId;
    }

    public String getCtaPrimaryEvent() {
        return this.ctaPrimaryEvent;
    }

    public int getCtaPrimaryTextColor() {
        return 0;
    }

    public String getCtaPrimaryUrl() {
        return this.ctaPrimaryUrl;
    }

    public String getCtaSecondaryText() {
        return this.ctaSecondaryText;
    }

    public int getCtaSecondaryBgColor() {
        return 0;
    }

    public String getCtaSecondaryButtonId() {
        return this.ctaSecondaryButtonId;
    }

    public String getCtaSecondaryEvent() {
        return this.ctaSecondaryEvent;
    }

    public int getCtaSecondaryTextColor() {
        return 0;
    }

    public String getCtaSecondaryUrl() {
        return this.ctaSecondaryUrl;
    }

    public String getCloseButtonId() {
        return this.closeButtonId;
    }

    public int getDialogBgColor() {
        return 0;
    }

    public synchronized LoadState getLoadState() {
        return this.loadState;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getServiceName() {
        return this.serviceName;
    }

    public String getHeader() {
        return this.header;
    }

    public int getHeaderTextColor() {
        return 0;
    }

    public String getUpdatedAt() {
        return this.updatedAt;
    }

    /**
     * キャンペーンの最終更新日時を取得します。
     *
     * @return キャンペーンの最終更新日時、パースできない場合は {@code null}
     */
    public Date getUpdatedDate() {
        // A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe.
        // The pattern expects milliseconds and a literal Z, for example
        // "2020-01-02T03:04:05.678Z", read in UTC.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Stays null when parsing fails, for example when updated_at is missing or lacks the
        // milliseconds part.
        Date updatedDate = null;
        try {
            updatedDate = formatter.parse(this.updatedAt);
        } catch (ParseException e) {
            /* noop */
        }
        return updatedDate;
    }

    public int getWindowBgColor() {
        return 0;
    }

    /**
     * Same empty-or-null test as InAppMessage.hasImageUrl; a panel JSON without image_url gives an
     * empty string and so false.
     */
    public boolean hasImageUrl() {
        return getImageUrl() != null && getImageUrl().length() != 0;
    }
}
