/*
 * Shows a setting's name above a combo box of its options. When the box fires an action, the
 * component records the selected item's text and passes one reused "selectionChanged" event on
 * through fireActionEvent.
 */
package com.microchip.mplab.modules.pcg.core.ui.utils;

import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.models.SettingComboBoxModel;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Shows the options of a setting in a combo box.
 *
 */
public class SettingComboBox extends SettingComponent {
    
    JComboBox box;
    JLabel label;
    ActionEvent event;
    /**
     * This is null until the box fires its first action event after construction.
     */
    String selectedOption;
    
    public SettingComboBox(final Setting setting) {
        event=new ActionEvent(this,0,"selectionChanged");
        
        setLayout(new GridLayout(2,1));
        label=new JLabel(setting.getName());
        box=new JComboBox(new SettingComboBoxModel(setting));
        // The default is selected before the listener is attached below, so it fires nothing and
        // leaves selectedOption null.
        box.setSelectedItem(setting.getDefaultValue());
        add(label);
        add(box);
        setName(setting.getName());
        box.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent ae) {
                selectedOption=box.getSelectedItem().toString();
                fireActionEvent(event);
            }
        });
    }
    
    /**
     * Only the box is enabled or disabled; the label stays as it is.
     */
    @Override
    public void setEnabled(boolean state) {
        box.setEnabled(state);
    }
    
    public Object getSelectedItem() {
        return box.getSelectedItem();
    }
    
    @Override
    public String getSelectedOption() {
        return selectedOption;
    }
    
    @Override
    public void setSelectedOption(String option) {
        box.setSelectedItem(option);
    }
    
}
