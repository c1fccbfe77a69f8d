/*
 * Holds an immutable record of one product's licences of a single level and source with their
 * count, as XCLMLicense builds from licence-manager status lines.
 */
package com.microchip.mplab.nbide.embedded.spi;

/**
 * Licences of one level and source for one product, and how many of them there are.
 */
public class License {

    private final LicenseLevel level;
    private final LicenseSource source;
    private final String product;
    /**
     * XCLMLicense sets this to 1 when a status line has no Count field.
     */
    private final int count;

    public License(LicenseLevel level, LicenseSource source, String product, int count) {
        this.level = level;
        this.source = source;
        this.product = product;
        this.count = count;
    }

    public LicenseLevel getLevel() {
        return level;
    }

    public LicenseSource getSource() {
        return source;
    }

    public String getProduct() {
        return product;
    }

    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        // For example, product "abc", level PRO, source NETWORK and count 2 give "abc-pro
        // (NETWORK, 2)", since the level prints its emission text and the source its enum name.
        return product + "-" + level + " (" + source + ", " + count + ")";
    }
}
