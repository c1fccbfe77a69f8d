// Stands in for the outside pack library com.microchip.packslib (not available): only the members
// the pack manager service calls, reading device packs from the pack folders on disk.
package com.microchip.packslib;

import java.nio.file.Path;

/**
 * A file element of a pack component.
 */
public interface IResourceFile {

    String getName();

    String getCategory();

    String getFileAttribute();

    String getCondition();

    String getSelect();

    String getSrc();

    String getVersion();

    /**
     * @return the file's path resolved against the pack folder
     */
    Path getAbsolutePath();
}
