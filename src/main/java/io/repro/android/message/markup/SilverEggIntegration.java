/*
 * Holds process-wide static settings for the recommendation service (domain, merchant id, cookie,
 * product key). It builds request URLs from them plus an in-app message's panel and display-state
 * properties. validateParams checks the settings and panel fields that go into the query, because
 * buildRecommendUrl itself checks only the panel's presence and type. getProdId supplies the
 * optional product parameter, and the JSON helpers check the two event-property keys.
 */
package io.repro.android.message.markup;

import android.net.Uri;

import io.repro.android.Logger;
import io.repro.android.ErrorReporter;
import io.repro.android.message.model.InAppMessage;
import io.repro.android.message.link.ServiceUrlMessage;

import java.util.Map;

import org.json.JSONObject;

public class SilverEggIntegration {

    /**
     * These are static, so there is one value per process, and each stays null until its setter
     * runs.
     */
    private static String cookie = null;
    private static String domain = null;
    private static String merchantId = null;
    private static String prodKey = null;

    /**
     * Returns null for both an unset and an empty cookie, so callers test only for null.
     */
    public static String getCookie() {
        if (cookie != null && !cookie.isEmpty()) {
            return cookie;
        }
        return null;
    }

    public static String buildRecommendUrl(InAppMessage message , RecommendParams params) {
        // The panel is cast only after the null and type checks, so a panel of another type is
        // reported instead of throwing ClassCastException.
        if (message.getPanel() == null) {
            Logger.warn("The given panel is null");
            return null;
        }
        if (!(message.getPanel() instanceof ServiceUrlMessage)) {
            ErrorReporter.report("The given panel is not the type of HtmlMessagePanel.");
            return null;
        }
        ServiceUrlMessage panel = (ServiceUrlMessage)message.getPanel();

        // Query parameters go in the order merch, cookie, spec, item_num, then the optional prod,
        // and Uri.Builder percent-encodes each value.
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https");
        uriBuilder.authority(domain);
        uriBuilder.path("/pycre5/json/recommend");
        uriBuilder.appendQueryParameter("merch", merchantId);
        uriBuilder.appendQueryParameter("cookie", params.getCookie());
        uriBuilder.appendQueryParameter("spec", panel.getSpecId());
        // item_num is copied as text, not re-parsed; validateParams is what ensures it is a
        // positive integer.
        uriBuilder.appendQueryParameter("item_num", String.valueOf(panel.getItemNum()));

        // When no usable product id is found, the prod parameter is left out rather than sent
        // empty.
        String productId = getProdId(message, params.getProdKey());
        if (productId != null) {
            uriBuilder.appendQueryParameter("prod", productId);
        }
        return uriBuilder.build().toString();
    }

    /**
     * Looks prodKey up in the message's display-state properties, and only a non-empty String
     * value counts. Example: with prodKey "item" and properties {item=42}, the Integer fails the
     * instanceof check, so an error is logged and null returned.
     */
    public static String getProdId(InAppMessage message, String prodKey) {
        Map<String, Object> properties = null;
        if (message.getDisplayState() != null) {
            properties = message.getDisplayState().getProperties();
        }
        if (properties == null) {
            Logger.info("The prod_id could not be found because the event property is null.");
            return null;
        }
        if(!properties.containsKey(prodKey)) {
            Logger.info("The prod_id could not be found because it is not included in the event properties.");
            return null;
        }
        Object value = properties.get(prodKey);
        String prodId = value instanceof String ? (String) value : null;
        if (prodId == null || prodId.isEmpty()) {
            Logger.error("The prod_id in the event property is an invalid value.");
            return null;
        }
        return prodId;
    }

    public static boolean hasSilverEgg(InAppMessage message) {
        if (message.getPanel() == null) {
            return false;
        }
        return message.getPanel().isSilverEggV2Service();
    }

    private static boolean isNonEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    /**
     * Both "silverEggProd" and "silverEggCref" must be non-empty. optString's null fallback makes
     * a missing key fail, while a number such as 5 is coerced to "5" and passes.
     */
    public static boolean hasValidProps(JSONObject props) {
        final String evtPropProdId = props.optString("silverEggProd", null);
        final String evtPropCre = props.optString("silverEggCref", null);
        return isNonEmpty(evtPropProdId) &&
                isNonEmpty(evtPropCre);
    }

    /**
     * Unlike hasValidProps, either key alone is enough, even with an empty value. Together the two
     * separate absent keys from present but invalid ones.
     */
    public static boolean hasSilverEggKeys(JSONObject props) {
        return props.has("silverEggCref") || props.has("silverEggProd");
    }

    /**
     * The cookie comes in as an argument rather than from the static field. Checks stop at the
     * first failure, each logging which parameter is bad.
     */
    public static boolean validateParams(InAppMessage message, String cookie) {
        // Same check-before-cast order as in buildRecommendUrl.
        if (message.getPanel() == null) {
            Logger.warn("Failed to check parameters because the panel is null.");
            return false;
        }
        if (!(message.getPanel() instanceof ServiceUrlMessage)) {
            ErrorReporter.report("This panel is not an HtmlMessagePanel.");
            return false;
        }
        ServiceUrlMessage silverEggPanel = (ServiceUrlMessage)message.getPanel();

        if (!isNonEmpty(domain)) {
            Logger.error("The parameter 'domain' for Silver Egg is not set or is an invalid value.");
            return false;
        }
        if (!isNonEmpty(merchantId)) {
            Logger.error("The parameter 'merchant_id' for Silver Egg is not set or is an invalid value.");
            return false;
        }
        if (!isNonEmpty(cookie)) {
            Logger.error("The parameter 'cookie' for Silver Egg is not set or is an invalid value.");
            return false;
        }
        if (!isNonEmpty(silverEggPanel.getSpecId())) {
            Logger.error("The parameter 'spec_id' for Silver Egg is not set or is an invalid value.");
            return false;
        }
        if (!isNonEmpty(silverEggPanel.getItemNum())) {
            Logger.error("The parameter 'item_num' for Silver Egg is not set or is an invalid value.");
            return false;
        }
        try {
            // Example: "3" passes, "0" or "-2" fail the range check, and "3.5" or "abc" throw
            // NumberFormatException.
            int value = Integer.parseInt(silverEggPanel.getItemNum());
            if (value <= 0) {
                Logger.error("The parameter 'item_num' for Silver Egg is not a valid number.");
                return false;
            }
        } catch (NumberFormatException e) {
            Logger.error("The parameter 'item_num' for Silver Egg is not a number.");
            return false;
        }
        return true;
    }

    /**
     * Null is rejected with a log and the old value kept. An empty string is accepted, but
     * getCookie then reports null.
     */
    public static void setCookie(String cookie) {
      if (cookie == null) {
          Logger.error("SilverEggIntegration: Cookie cannot be set to null.");
          return;
      }
      SilverEggIntegration.cookie = cookie;
    }

    /**
     * Unlike setCookie and setProdKey, the domain and merchant id setters accept null;
     * validateParams then rejects those values.
     */
    public static void setDomain(String domain) {
        SilverEggIntegration.domain = domain;
    }

    public static void setMerchantId(String mid) {
        SilverEggIntegration.merchantId = mid;
    }

    public static void setProdKey(String prodKey) {
        if (prodKey == null) {
            Logger.error("SilverEggIntegration: ProdKey cannot be set to null.");
            return;
        }
        SilverEggIntegration.prodKey = prodKey;
    }

    public static String getProdKey() {
        return prodKey;
    }
}
