// Stands in for the outside pack library com.microchip.packslib (not available): only the members
// the pack manager service calls, reading device packs from the pack folders on disk.
package com.microchip.packslib;

import java.util.List;

/**
 * A kind of project a device pack describes for a device, with its start-up components.
 */
public interface IProject {

    String getProjectName();

    String getProcessorName();

    List<IProjectComponent> getProjectComponentList();
}
