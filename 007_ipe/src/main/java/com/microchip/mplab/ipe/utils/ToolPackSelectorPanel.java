package com.microchip.mplab.ipe.utils;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Panel listing the tool pack versions that support the device for a tool; one can be chosen.
 */
public class ToolPackSelectorPanel extends javax.swing.JPanel {

    private final JList<String> list;

    public ToolPackSelectorPanel(String toolID, String deviceName) {
        DefaultListModel<String> model = new DefaultListModel<>();
        // The list keeps the finder's order. With no versions it stays empty and nothing is
        // selected.
        List<String> versions = new ToolPackFinder(toolID, deviceName).getListOfToolPacks();
        for (String v : versions) {
            model.addElement(v);
        }
        list = new JList<>(model);
        // Single selection, so getSelectedToolPack yields exactly one version or null.
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        if (!model.isEmpty()) {
            // The first version is preselected, so the panel yields a choice without a click.
            list.setSelectedIndex(0);
        }
        setLayout(new BorderLayout(0, 6));
        add(new JLabel("Tool packs for " + toolID + " supporting " + deviceName + ":"), BorderLayout.NORTH);
        add(new JScrollPane(list), BorderLayout.CENTER);
    }

    /**
     * The chosen tool pack version, or null when none is chosen.
     */
    public String getSelectedToolPack() {
        return list.getSelectedValue();
    }
}
