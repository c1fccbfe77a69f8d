// Stands in for the outside pack library com.microchip.packslib (not available): only the members
// the pack manager service calls, reading device packs from the pack folders on disk.
package com.microchip.packslib;

import com.microchip.packslib.packelements.ResourceFileCategory;

import java.util.List;

/**
 * A component of a pack release.
 */
public interface IComponent {

    String getCclass();

    String getCgroup();

    String getCsub();

    String getCvendor();

    String getCversion();

    /**
     * @return the components this one requires through its condition
     */
    List<IComponent> getDependentComponents();

    List<IResourceFile> getFileList();

    List<IResourceFile> getFileListForCategory(ResourceFileCategory category);

    PackContext getPackContext();

    ComponentResolutionStatus getResolutionStatus();
}
