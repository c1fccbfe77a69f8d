/*
 * Records which channel viewer sits at the lead of the tree's latest selection, so that
 * getCurrentNode can return it later.
 */
package com.microchip.mplab.modules.mcc.modules.dma_sfr_16bit.v1;

import java.util.ArrayList;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class DmaSfr16bitv1DefaultModeChannelListener implements TreeSelectionListener {

    ArrayList<DmaSfr16bitv1DefaultModeChannelViewer> panels;
    private DmaSfr16bitv1DefaultModeChannelViewer currentNode;

    public DmaSfr16bitv1DefaultModeChannelListener(ArrayList<DmaSfr16bitv1DefaultModeChannelViewer> panels) {
        this.panels = panels;
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // The cast requires the newly selected lead node to be a channel viewer.
        currentNode = (DmaSfr16bitv1DefaultModeChannelViewer)e.getNewLeadSelectionPath().getLastPathComponent();
    }

    public DmaSfr16bitv1DefaultModeChannelViewer getCurrentNode() {
        return currentNode;
    }


}
