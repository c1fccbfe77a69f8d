package com.microchip.mplab.nbide.embedded.makeproject;

/**
 * Found in a project's lookup: the project as the IDE's C/C++ code model sees it.
 */
public interface NativeProjectProvider {

    /**
     * Tells the code model that the files' properties (macros, include paths) changed.
     */
    void fireFilesPropertiesChanged();
}
