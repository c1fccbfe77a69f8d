/*
 * Exposes the options of one Setting as a Swing combo box, optionally limited to options whose
 * mode string contains a given mode. The visible count is fixed in the constructor, and
 * getElementAt walks the options again each time, counting only those of the mode. The selection
 * starts at a default that matches the setting's default value within the mode, and it can only be
 * changed to an option name allowed for the mode.
 */
package com.microchip.mplab.modules.pcg.core.models;

import com.microchip.mplab.modules.pcg.core.elements.Option;
import com.microchip.mplab.modules.pcg.core.elements.Setting;

import java.util.Iterator;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class SettingComboBoxModel extends AbstractListModel implements ComboBoxModel {
    private final String mode;
    private Object selectedItem;
    private final Setting setting;
    /**
     * Computed once in the constructor, so later changes to the setting's options do not change
     * the reported size.
     */
    private final int numberOfElements;

    public SettingComboBoxModel(Setting setting) {
        this(setting, null);
    }

    public SettingComboBoxModel(Setting setting, String mode) {
        this.setting = setting;
        // The default is worked out from the parameter, since the mode field is not assigned yet.
        this.selectedItem = getDefaultValue(mode);
        this.mode = mode;
        int elements = 0;
        if (mode != null) {
            Iterator<Option> optionsIterator = setting.getOptionsIterator();
            while (optionsIterator.hasNext()) {
                Option option = optionsIterator.next();
                if (option.hasMode() && option.getMode().contains(mode)) {
                    elements++;
                }
            }
            this.numberOfElements = elements;
        } else {
            this.numberOfElements = setting.size();
        }
    }

    /**
     * Walks the options and counts only those of the mode; with options X(A), Y(B) and Z(A) and
     * mode "A", index 1 skips Y and returns Z. An index beyond the matching options throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public Object getElementAt(int index) {
        Iterator<Option> iterator = setting.getOptionsIterator();
        int counter = -1;
        Option option = null;
        while (iterator.hasNext()) {
            option = iterator.next();
            if (mode != null) {
                if (option.hasMode() && option.getMode().contains(mode)) {
                    counter++;
                }
            } else {
                counter++;
            }
            if (counter == index) {
                break;
            }
        }
        if (counter == index && option != null) {
            return option.getName();
        } else {
            throw new ArrayIndexOutOfBoundsException(mode == null ? "There is no option with the index " + index : "There is no option with the index " + index + " for the mode " + mode);
        }
    }

    @Override
    public Object getSelectedItem() {
        // The stored item is looked up again as an option so that the option's own name is
        // returned.
        return (selectedItem == null ? null : setting.getOption(selectedItem.toString()).getName());
    }

    @Override
    public void setSelectedItem(Object anItem) {
        boolean fireException = false;
        if (anItem != null) {
            for (Option option : setting.getOptionsAsArray()) {
                if (option != null && anItem.toString().equals(option.getName())) {
                    if (mode != null) {
                        if (option.hasMode() && option.getMode().contains(mode)) {
                            fireException = false;
                        } else {
                            fireException = true;
                        }
                    }
                    if (!fireException) {
                        selectedItem = anItem;
                        // The -1, -1 range tells combo box listeners that the selection changed,
                        // not the list.
                        fireContentsChanged(this, -1, -1);
                        break;
                    }
                }
            }
        }
        if (fireException) {
            throw new IllegalArgumentException("Cannot select an option which is not supported for the defined mode: " + mode);
        }
    }

    @Override
    public int getSize() {
        return numberOfElements;
    }

    // for a mode, picks the option of that mode that has the same value as the default option
    private Object getDefaultValue(String mode) {
        if (mode != null) {
            // -1 marks "no default found", so a default option whose value is -1 acts as if there
            // were none; if several names match, the last one wins.
            int defaultValue = -1;
            Option[] options = setting.getOptionsAsArray();
            for (Option o : options) {
                if (o.getName().equalsIgnoreCase(setting.getDefaultValue())) {
                    defaultValue = o.getValue();
                }
            }
            if (defaultValue != -1) {
                for (Option o : options) {
                    // The mode is matched with contains, as in the list filter above. If no
                    // option of the mode has the default's value, the setting's own default is
                    // returned.
                    if (o.getValue() == defaultValue && o.hasMode() && o.getMode().contains(mode)) {
                        return o.getName();
                    }
                }
            }
        }
        return setting.getDefaultValue();
    }
}
