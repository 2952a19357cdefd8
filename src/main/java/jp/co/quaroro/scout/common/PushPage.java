package jp.co.quaroro.scout.common;

/**
 * Pages a push message can open, as named by the "page" of its "func" payload.
 */
public enum PushPage {
    MESSAGE("message"),
    COUPON("coupon");

    private final String value;

    PushPage(String value) {
        this.value = value;
    }

    /**
     * This returns the lowercase name matched against the payload's page value.
     */
    public String getValue() {
        return value;
    }
}
