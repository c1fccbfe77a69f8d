package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

/**
 * The settings of one project file in one configuration: whether it is left out of the build,
 * and whether the configuration's compiler (or assembler) builds it.
 */
public class ItemConfiguration {

    private final Item item;
    private final MakeConfiguration conf;
    private final BooleanConfiguration excluded = new BooleanConfiguration(null, false);

    public ItemConfiguration(Item item, MakeConfiguration conf) {
        this.item = item;
        this.conf = conf;
    }

    public Item getItem() {
        return item;
    }

    public MakeConfiguration getConfiguration() {
        return conf;
    }

    public BooleanConfiguration getExcluded() {
        return excluded;
    }

    /**
     * Whether a tool of the configuration's toolchain makes an object of the file: its extension
     * is one the toolchain maps to an object, or a header (which the rules skip).
     */
    public boolean isCompilerToolConfiguration() {
        return item.hasHeaderOrSourceExtension(false, false) || item.getObjectExtension(conf) != null;
    }
}
