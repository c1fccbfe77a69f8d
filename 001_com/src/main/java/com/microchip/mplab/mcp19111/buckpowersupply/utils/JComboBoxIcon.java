package com.microchip.mplab.mcp19111.buckpowersupply.utils;

import com.microchip.mplab.mcp19111.buckpowersupply.resources.ResourcesPointer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import org.openide.util.Exceptions;

/**
 * Action chooser whose items are indexes 0..3 into imageStrings and textStrings, so the two arrays
 * must stay the same length and order.
 */
public class JComboBoxIcon extends JPanel {

    ImageIcon[] images;
    String[] imageStrings = {"default", "refresh", "debug", "open"};
    String[] textStrings = {"Restore default settings", "Refresh GUI", "Direct write with debug mode", "Export .hex file"};
    JComboBox mActionList;

    public JComboBoxIcon() {
        super(new BorderLayout());
        images = new ImageIcon[imageStrings.length];
        Integer[] intArray = new Integer[imageStrings.length];

        //Load the images.
        for (int i = 0; i < imageStrings.length; i++) {
            intArray[i] = i;
            try {
                // Icons load as <resources package path><name>.png; a missing file leaves that
                // slot null and the item is rendered text-only.
                images[i] = createImageIcon(Utils.getResourcesPath(new ResourcesPointer()) + imageStrings[i] + ".png");
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
            if (images[i] != null) {
                images[i].setDescription(textStrings[i]);
            }
        }

        //Create the combo box and the renderer.
        mActionList = new JComboBox(intArray);
        ComboBoxRenderer renderer = new ComboBoxRenderer();
        renderer.setPreferredSize(new Dimension(200, 20));
        mActionList.setRenderer(renderer);
        // The limit of 10 exceeds the four items, so the list never scrolls.
        mActionList.setMaximumRowCount(10);

        //Lay out the panel.
        add(mActionList, BorderLayout.PAGE_START);
        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    }
    
    public JComboBox getInternalComboBox(){
        return mActionList;
    }

    /**
     * Returns an ImageIcon, or null if the path was invalid.
     */
    protected static ImageIcon createImageIcon(String path) {
        // The path is absolute from the classpath root, since getResourcesPath returns it with a
        // leading slash.
        URL imgURL = JComboBoxIcon.class.getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL);
        } else {
            System.err.println("Couldn't find file: " + path);
            return null;
        }
    }

    class ComboBoxRenderer extends JLabel implements ListCellRenderer {

        private Font mFont;

        public ComboBoxRenderer() {
            setOpaque(true);
            setHorizontalAlignment(LEFT);
            setVerticalAlignment(CENTER);
        }

        /*
         * This method finds the image and text corresponding
         * to the selected value and returns the label, set up
         * to display the text and image.
         */
        public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {
            //Get the selected index from the value.
            int selectedIndex = (Integer) value;

            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            //Set the icon and text.  If icon was null, say so.
            ImageIcon icon = images[selectedIndex];
            String str = textStrings[selectedIndex];
            setIcon(icon);
            if (icon != null) {
                setText(str);
                setFont(list.getFont());
            } else {
                setActionText(str + " (no image available)",
                        list.getFont());
            }

            return this;
        }

        //Set the font and text when no image was found.
        protected void setActionText(String uhOhText, Font normalFont) {
            // The italic font is derived once from the first list font seen and reused even if the
            // list font changes later.
            if (mFont == null) { //lazily create this font
                mFont = normalFont.deriveFont(Font.ITALIC);
            }
            setFont(mFont);
            setText(uhOhText);
        }
    
    }
}
