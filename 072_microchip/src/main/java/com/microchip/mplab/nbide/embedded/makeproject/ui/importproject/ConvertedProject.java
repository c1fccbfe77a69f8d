/*
 * Abstracts an imported project as a list of its converted files.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject;

import java.util.List;

public interface ConvertedProject {

    public List<? extends ConvertedFile> getFileList();
}
