/*
 * Declares a dialog-based option editor that takes base and initial directories, is displayed,
 * commits changes and yields a string value.
 */
package com.microchip.mplab.ipe.ui.fxdialogs;

public interface DialogBasedOptionEditorFX {
    void setBaseDir(String basedir);

    void setInitialDir(String initialDir);

    void display();

    boolean commitChanges();

    String getValue();
}
