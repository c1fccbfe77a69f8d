package com.microchip.mplab.modules.pcg.core.ui.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * Editor of the configuration bit tree: only the option leaves (radio buttons) can be edited, and
 * they are shown as the renderer shows them. The edited value is the option index the leaf holds;
 * choosing the option itself is left to the tree's owner.
 */
public class RadioButtonNodeEditor extends AbstractCellEditor implements TreeCellEditor {

    private final CBCheckBoxNodeRenderer renderer;
    private Object value;

    public RadioButtonNodeEditor(Color background) {
        renderer = new CBCheckBoxNodeRenderer(background);
    }

    @Override
    public Object getCellEditorValue() {
        return value;
    }

    @Override
    public boolean isCellEditable(EventObject event) {
        // Only a mouse click can start editing. Key presses and programmatic edit requests are
        // refused.
        if (event instanceof MouseEvent && event.getSource() instanceof JTree) {
            MouseEvent mouseEvent = (MouseEvent) event;
            JTree tree = (JTree) event.getSource();
            TreePath path = tree.getPathForLocation(mouseEvent.getX(), mouseEvent.getY());
            if (path != null && path.getLastPathComponent() instanceof DefaultMutableTreeNode) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                // An option leaf is a leaf whose user object is an Integer. Inner nodes never
                // become editable.
                return node.isLeaf() && node.getUserObject() instanceof Integer;
            }
        }
        return false;
    }

    @Override
    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected,
            boolean expanded, boolean leaf, int row) {
        // The node's user object, the Integer, becomes the editor value rather than the node.
        this.value = (value instanceof DefaultMutableTreeNode) ? ((DefaultMutableTreeNode) value).getUserObject() : value;
        // The original node is passed so the editor looks exactly like the rendered cell, drawn as
        // selected and focused.
        return renderer.getTreeCellRendererComponent(tree, value, true, expanded, leaf, row, true);
    }
}
