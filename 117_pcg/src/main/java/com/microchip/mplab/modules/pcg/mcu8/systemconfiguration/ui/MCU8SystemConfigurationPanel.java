/*
 * Wraps one MCU8_oscv0 clock panel in the shared system configuration panel and relays clock
 * commands to it. The constructor initializes the superclass and hands it the initializers, the
 * clock panel and the configuration register tree, then lays it out. Property changes coming from
 * the clock panel through addManagerModuleListener are re-fired as viewer events of type
 * "setting". Every other public method here passes its arguments straight to the clock panel,
 * which the constructor always creates.
 */
package com.microchip.mplab.modules.pcg.mcu8.systemconfiguration.ui;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.elementsimpl.ConfigurationRegister;
import com.microchip.mplab.modules.pcg.core.systemconfiguration.ui.SystemConfigurationPanel;
import com.microchip.mplab.modules.pcg.mcu8.systemconfiguration.ui.clock.ClockPanel;
import com.microchip.mplab.modules.pcg.mcu8.systemconfiguration.ui.clock.MCU8_oscv0;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class MCU8SystemConfigurationPanel extends SystemConfigurationPanel implements PropertyChangeListener {

    JTextField field; //field for changing the size of the oscillator clock
    String oldFrequency; //old frequency, to check if the frequency should be changed
    double maxFrequency = 100000000;

    private ClockPanel panel;

    /**
     * A null sysClock is passed on as null, which leaves the clock panel's system clock combo on
     * its placeholder model. relayout runs only after both the system panels and the register tree
     * are set.
     */
    public MCU8SystemConfigurationPanel(List<Initializer> initializers, Setting intOscFrequencies, Setting sysClock, ConfigurationRegister[] configurationRegisters , String[] pllPossibleVal) {
        super.init();
        super.setInitializers(initializers);
        List<JPanel> list = new ArrayList<JPanel>();
        if (sysClock == null) {
            panel = new MCU8_oscv0(intOscFrequencies, null, pllPossibleVal);
        }
        else {
            panel = new MCU8_oscv0(intOscFrequencies, sysClock, pllPossibleVal);
        }
        list.add(panel);
        super.setSystemPanels(list);
        super.setConfigurationRegistersTree(configurationRegisters, null);
        super.relayout();
        // The listener is attached last, so anything the clock panel fires while it is being built
        // reaches nothing here.
        panel.addManagerModuleListener(this);
    }

    public void setCurrentClock(String clock) {
        panel.setCurrentClock(clock);
    }

    public void hideSPLL() {
        panel.hideSPLL();
    }

    public void hideSCS() {
        panel.hideSCS();
    }

    /**
     * enable decides whether the PLL checkbox and its label accept input; state becomes the
     * checkbox selection.
     */
    public void enableSoftPLL(boolean enable, boolean state) {
        panel.enableSoftPLL(enable, state);
    }

    /**
     * Changes the frequency source to internal.
     *
     * @param scsName the system clock source to select
     * @param selectedFrequency the internal oscillator frequency to select
     */
    @Override
    public void enableInternalClock(String scsName, String selectedFrequency) {
       panel.enableInternalClock(scsName, selectedFrequency);
    }
    
    @Override
    public void enableExternalClock (String selectedFrequency) {
        panel.enableExternalClock(selectedFrequency);
    }

    public void setSysClock(String selection) {
        panel.setSysClock(selection);
    }

    public void setIntosc(String selection) {
        panel.setIntosc(selection);
    }

    public void setEXTOsc(String osc) {
        panel.setEXTOsc(osc);
    }

    @Override
    public void setSelectedInitializer(int i) {
        super.setSelectedInitializer(i);
    }

    private void initComponents() {
        getPanel().setLayout(null);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Property name and new value pass through unchanged; only the event type "setting" is
        // added here.
        fireViewerEvent("setting", evt.getPropertyName(), evt.getNewValue());
    }

   
}
