/*
 * Fluent holder for the per-request cookie and product key; buildRecommendUrl puts the cookie in
 * the query and uses the key to look up the product id.
 */
package io.repro.android.message.markup;

public class RecommendParams {
    private String cookie;
    private String prodKey;

    public static RecommendParams create() {
        return new RecommendParams();
    }

    public RecommendParams setCookie(String cookie) {
        this.cookie = cookie;
        return this;
    }

    public RecommendParams setProdKey(String prodKey) {
        this.prodKey = prodKey;
        return this;
    }

    public String getCookie() {
        return cookie;
    }

    public String getProdKey() {
        return prodKey;
    }
}
