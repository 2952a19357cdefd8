package banner;

/**
 * One banner of the banner JSON: the side-menu header banner or a topics-tab cell.
 */
public final class BannerItem {
    public String imageUrl;
    public String targetUrl;
    public String name;
    /**
     * Sort key of the topics tab, ascending; equal values keep load order.
     */
    public int order;
}
