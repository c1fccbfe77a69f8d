// Stands in for the outside pack library com.microchip.packslib (not available): only the members
// the pack manager service calls, reading device packs from the pack folders on disk.
package com.microchip.packslib;

import java.util.List;

/**
 * A start-up component of a device project.
 */
public interface IProjectComponent {

    String getCvendor();

    String getCclass();

    String getCgroup();

    List<IProjectComponentTemplate> getTemplateList();
}
