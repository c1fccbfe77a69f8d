/*
 * Renders tree cells on one fixed background colour. For a ModuleNode value, the default label
 * text is replaced by the node's name and the tooltip by its hint.
 */
package com.microchip.mplab.modules.pcg.core.ui.utils;

import com.microchip.mplab.modules.pcg.core.custom.ModuleNode;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the device resources tree on the given background; a module node shows its name and
 * its hint as tooltip.
 */
public class ModuleNodeTreeCellRenderer extends DefaultTreeCellRenderer {

    public ModuleNodeTreeCellRenderer(Color background) {
        // The non-selection colour, which the default renderer applies per cell, and the
        // component's own background both get the given colour.
        setBackgroundNonSelectionColor(background);
        setBackground(background);
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        // The default renderer sets up icon, colours and text first; the module-specific text and
        // tooltip below then override it.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        if (value instanceof ModuleNode) {
            ModuleNode node = (ModuleNode) value;
            setText(node.getName());
            setToolTipText(node.getHint());
        } else {
            // This one component is reused for every cell, so without this a non-module row would
            // keep the last module's hint.
            setToolTipText(null);
        }
        return this;
    }
}
