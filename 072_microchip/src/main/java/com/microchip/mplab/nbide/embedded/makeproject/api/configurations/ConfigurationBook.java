package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

/**
 * The configurations of a project, as read from or written to its nbproject folder.
 */
public abstract class ConfigurationBook {

    /**
     * One Configurations object lasts for the book's lifetime. init replaces its contents, so
     * references to it stay valid.
     */
    private final Configurations confs = new Configurations();

    public Configurations getConfs() {
        return confs;
    }

    /**
     * The project folder.
     */
    public abstract String getBaseDir();

    /**
     * A new configuration of the given name and type with default settings, not yet in the book.
     */
    public abstract Configuration defaultConf(String name, int type);

    public void init(Configuration def) {
        // The only configuration becomes the active one, at index 0.
        confs.init(new Configuration[]{def}, 0);
    }

    public void init(Configuration[] confs, int activeIndex) {
        this.confs.init(confs, activeIndex);
    }
}
