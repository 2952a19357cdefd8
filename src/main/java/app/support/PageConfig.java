package app.support;

import java.util.HashMap;

/**
 * Page names the web bridge looks up when a page reports its name.
 */
public final class PageConfig {

    /**
     * Pages remembered as WebActivity.previousPage: the ones its back handling asks about.
     */
    public static final HashMap tabPages = new HashMap();

    /**
     * Page name to the Repro event tracked when it is shown. The page views WebActivity.onPageChanged
     * tracks itself are not listed, so none is counted twice; no other page has an event.
     */
    public static final HashMap reproEvents = new HashMap();

    static {
        // Each name maps to itself, so the map serves as a set of names; the raw type accepts keys
        // of any type.
        String[] pages = {"first_entry_customer_input", "first_entry_card_input", "first_entry_ec_login_input",
                "first_entry_update_login_input", "entry_customer_input", "entry_card_input", "entry_ec_login_input",
                "entry_update_login_input", "logout", "shopping", "members_card", "myshop", "mysize"};
        for (String page : pages) {
            tabPages.put(page, page);
        }
    }

    /**
     * Holds only static tables and is never instantiated.
     */
    private PageConfig() {
    }
}
