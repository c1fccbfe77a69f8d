package com.microchip.mplab.nbide.embedded.makeproject.api;

import java.awt.Dialog;
import java.awt.event.ActionListener;

import org.netbeans.spi.project.ui.CustomizerProvider;

/**
 * The project's properties dialog, found in the project's lookup. Its action listeners hear when
 * the dialog's changes are applied.
 */
public interface MakeCustomizerProvider extends CustomizerProvider {

    /**
     * Opens the dialog with the named node selected.
     */
    void showCustomizer(String preselectedNodeName);

    /**
     * The open dialog, or null while none is open.
     */
    Dialog getDialog();

    void addActionListener(ActionListener l);

    /**
     * Pair this with addActionListener so that a listener whose view is gone is not kept.
     */
    void removeActionListener(ActionListener l);
}
