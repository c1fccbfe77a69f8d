/*
 * Renders configuration bit tree nodes with two reused components, a radio button for option
 * leaves and a label for every other node. A node counts as an option leaf when it is a
 * DefaultMutableTreeNode whose user object is an Integer and whose parent holds a
 * ConfigurationBit. That Integer is the option index: it is looked up in the bit for its text and
 * compared with the bit's selected index. Other nodes show a bit as its description (or its name
 * when the description is empty) followed by its chosen option, in plain font, or any other
 * object's text in bold. Selected nodes are drawn in blue.
 */
package com.microchip.mplab.modules.pcg.core.ui.utils;

import com.microchip.mplab.modules.pcg.core.elements.ConfigurationBit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * Renderer of the configuration bit tree: registers by name in bold, configuration bits with
 * their description and chosen option, and each option of a bit (a leaf holding the option index)
 * as a radio button that is on for the bit's chosen option.
 */
public class CBCheckBoxNodeRenderer implements TreeCellRenderer {

    private final JLabel label = new JLabel();
    private final JRadioButton radioButton = new JRadioButton();
    /**
     * Fixed background for both components; when null the tree's background is used on each call,
     * and the components are left transparent.
     */
    private final Color background;

    public CBCheckBoxNodeRenderer(Color background) {
        this.background = background;
        label.setOpaque(background != null);
        label.setBackground(background);
        radioButton.setOpaque(background != null);
        radioButton.setBackground(background);
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        Object userObject = (value instanceof DefaultMutableTreeNode)
                ? ((DefaultMutableTreeNode) value).getUserObject() : value;
        // Computed before the branch so both the radio button and the label get the same
        // background.
        Color back = (background != null) ? background : tree.getBackground();
        if (userObject instanceof Integer && value instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) value).getParent();
            Object parentObject = (parent == null) ? null : parent.getUserObject();
            if (parentObject instanceof ConfigurationBit) {
                ConfigurationBit bit = (ConfigurationBit) parentObject;
                int index = (Integer) userObject;
                radioButton.setText(bit.getOptionDescription(index));
                // For leaf 2 under a bit whose selected index is 2 the button is on, and leaves 0
                // and 1 are off.
                radioButton.setSelected(index == bit.getSelectedOptionIndex());
                radioButton.setFont(tree.getFont());
                radioButton.setForeground(selected ? Color.BLUE : tree.getForeground());
                radioButton.setBackground(back);
                return radioButton;
            }
        }
        // Every label property is set again here, since one label serves all non-option nodes and
        // would otherwise keep the previous node's text, font or colour.
        label.setBackground(back);
        label.setForeground(tree.getForeground());
        if (userObject instanceof ConfigurationBit) {
            ConfigurationBit bit = (ConfigurationBit) userObject;
            String description = bit.getDescription();
            label.setText((description == null || description.isEmpty() ? bit.getName() : description)
                    + ": " + bit.getSelectedOptionDescription());
            label.setFont(tree.getFont().deriveFont(Font.PLAIN));
        } else {
            // A null user object leaves the label without text.
            label.setText(userObject == null ? null : userObject.toString());
            label.setFont(tree.getFont().deriveFont(Font.BOLD));
        }
        if (selected) {
            label.setForeground(Color.BLUE);
        }
        return label;
    }
}
