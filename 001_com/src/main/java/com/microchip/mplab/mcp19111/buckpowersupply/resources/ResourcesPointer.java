package com.microchip.mplab.mcp19111.buckpowersupply.resources;

/**
 * This class is used to provide a pointer to the package which contain the
 * resources. It is used by Utils.getResourcesPath(). The package name of this
 * class is used to build the resources path.
 */
public class ResourcesPointer {

    /**
     * Only the runtime package of an instance matters to Utils.getResourcesPath, so moving this
     * class to another package moves where the resource images are looked up.
     */
    public ResourcesPointer() {
    }
}
