/*
 * Shows a setting as a label over two radio buttons in one ButtonGroup, built only when the
 * setting has exactly two options. For any other count the panel gets no children and buttons
 * stays null. A click records the clicked button's text and fires one shared "selectionChanged"
 * event. setSelectedOption selects a button from code and records its text.
 */
package com.microchip.mplab.modules.pcg.core.ui.utils;

import com.microchip.mplab.modules.pcg.core.elements.Option;
import com.microchip.mplab.modules.pcg.core.elements.Setting;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * Component for 2 button selection. Used when the setting has only 2 setting
 * option.
 *
 */
public class TwoButtonSettingComponent extends SettingComponent {
    
    JRadioButton[] buttons;
    String selectedOption;
    ActionEvent event;
    /**
     * Kept apart from the displayed label so getName returns the setting's own name even when a
     * display name is given.
     */
    String name;
    
    public TwoButtonSettingComponent(final Setting setting,String displayName) {
        name = setting.getName();
        String nameToDisplay;
        // A null displayName falls back to the setting's name, but only for the label text.
        if (displayName == null)
            nameToDisplay = setting.getName();
        else
            nameToDisplay = displayName;
        event = new ActionEvent(this,0,"selectionChanged");
        // The three grid rows hold the label and then each button in its own row, in iteration
        // order.
        if (setting.size() == 2 ) {
            setLayout(new GridLayout(3,1));
            add(new JLabel(nameToDisplay));
            ButtonGroup bg = new ButtonGroup();
            String defaultValue = setting.getDefaultValue();
            // counter fills the array in iteration order, so buttons[0] holds the first option the
            // setting yields.
            buttons = new JRadioButton[2];
            int counter = 0;
            Iterator<Option> iterator = setting.getOptionsIterator();
            // Both buttons share this one listener, and the event source tells which button was
            // clicked.
            ActionListener al = new ActionListener() {
                /**
                 * Invoked when an action occurs.
                 *
                 * @param ae
                 */
                @Override
                public void actionPerformed(ActionEvent ae) {
                    selectedOption = ((JRadioButton) ae.getSource()).getText();
                    fireActionEvent(event);
                }
            };
            while (iterator.hasNext()) {
                Option option = iterator.next();
                JRadioButton b1 = new JRadioButton(option.getName());
                this.add(b1);
                b1.addActionListener(al);
                bg.add(b1);
                // Selecting through the group fires no action event. A button can therefore look
                // selected while selectedOption is still null until a click or setSelectedOption.
                // If no option name equals the default, neither button starts selected.
                if (option.getName().equals(defaultValue))
                    bg.setSelected(b1.getModel(), true);
                buttons[counter++] = b1;
            }
            setting.getDefaultValue();
        }
        setName(setting.getName());
    }
    
    /**
     * Enables/disables (grays) the component
     *
     * @param state
     */
    @Override
    public void setEnabled(boolean state) {
        // Only the buttons are enabled or disabled; the label keeps its state.
        for (int i=0; i<buttons.length; i++)
            buttons[i].setEnabled(state);
    }
    
    @Override
    public String getName() {
        return name;
    }
    
    /**
     * Returns the same value as getSelectedOption.
     */
    public String getSelectedButton() {
        return selectedOption;
    }
    
    @Override
    public String getSelectedOption() {
        return selectedOption;
    }
    
    /**
     * Selects the first button whose text equals the option; an unknown option leaves the
     * selection unchanged. setSelected on a radio button fires no action event, so selectedOption
     * is updated here directly.
     */
    @Override
    public void setSelectedOption(String option) {
        for (int i=0; i<buttons.length; i++) {
            if (buttons[i].getText().equals(option)) {
                buttons[i].setSelected(true);
                selectedOption = option;
                break;
            }
            
        }
    }
    
}
