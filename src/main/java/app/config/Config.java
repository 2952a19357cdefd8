/*
 * Holds a listener, resolution, item source and mode in final fields. Only code in this package
 * can build one, through the constructor that ConfigBuilder.build calls; everyone else reads the
 * values back through the getters.
 */
package app.config;

public final class Config {

    private final Listener listener;
    private final int mode;

    private final Resolution resolution;
    private final ItemSource items;

    Config(Listener listener, Resolution resolution, ItemSource items, int mode) {
        this.listener = listener;
        this.resolution = resolution;
        this.items = items;
        this.mode = mode;
    }

    public int  getMode() {
        return mode;
    }

    public Listener getListener() {
        return listener;
    }

    public ItemSource getItems() {
        return items;
    }

    public Resolution getResolution() {
        return resolution;
    }
}
