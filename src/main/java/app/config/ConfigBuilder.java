package app.config;

/**
 * Mutable builder for Config. Listener defaults to Listener.DEFAULT, mode to 0, and resolution and
 * items to null.
 */
public final class ConfigBuilder {

    private Listener listener = Listener.DEFAULT;
    private int mode = 0;
    private Resolution resolution = null;
    private ItemSource items = null;

    public ConfigBuilder() {
    }

    /**
     * Copies every field, so a builder made from an existing Config rebuilds an equal config
     * unless a setter is called.
     */
    private ConfigBuilder(Config config) {
        this.listener = config.getListener();
        this.resolution = config.getResolution();
        this.items = config.getItems();
        this.mode = config.getMode();
    }

    public static ConfigBuilder fromConfig(Config config) {
        return new ConfigBuilder(config);
    }

    /**
     * Creates a {@link Config} from the current values.
     *
     * @return The new config instance
     */
    public Config build() {
        // Each call makes a new Config from the current values, so one builder can produce several
        // configs.
        return new Config(listener, resolution, items, mode);
    }


    /**
     * Sets the mode.
     * <p>
     * <p>The default value is 0
     *
     * @param mode Mode value.
     * @return The current ConfigBuilder.
     */
    public ConfigBuilder setMode(int mode) {
        this.mode = mode;
        return this;
    }

    /**
     * Sets the listener.
     *
     * @param listener Listener to use.
     * @return The current ConfigBuilder.
     */
    public ConfigBuilder setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * We don't set this by default.
     *
     * @param items Source of the items.
     * @return The current ConfigBuilder.
     */
    public ConfigBuilder setItems(ItemSource items) {
        this.items = items;
        return this;
    }

    /**
     * We don't set this by default.
     *
     * @param resolution Resolution to use.
     * @return The current ConfigBuilder.
     */
    public ConfigBuilder setResolution(Resolution resolution) {
        this.resolution = resolution;
        return this;
    }

}
