// Stands in for the outside pack library com.microchip.packslib (not available): only the members
// the pack manager service calls, reading device packs from the pack folders on disk.
package com.microchip.packslib;

/**
 * Names one pack release: pack name, vendor and version.
 */
public class PackContext {

    private final String packName;
    private final String packVendor;
    private final String packVersion;

    public PackContext(String packName, String packVendor, String packVersion) {
        this.packName = packName;
        this.packVendor = packVendor;
        this.packVersion = packVersion;
    }

    public String getPackName() {
        return packName;
    }

    public String getPackVendor() {
        return packVendor;
    }

    public String getPackVersion() {
        return packVersion;
    }

    @Override
    public String toString() {
        return packVendor + "." + packName + "." + packVersion;
    }
}
