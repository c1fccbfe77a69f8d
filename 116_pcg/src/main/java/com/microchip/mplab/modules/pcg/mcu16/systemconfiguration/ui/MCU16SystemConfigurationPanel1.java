/*
 * Builds the system configuration view from panels looked up for the given SystemData. The panel
 * keyed by the "internal oscillator" module data becomes the clock panel and is placed first. Each
 * looked-up panel is named, initialized from the module and registers this object as its listener.
 * Configuration bits that no panel claims go to a generated MCU16_general panel; if none remain,
 * the register tree is shown instead. Events from the panels update the module's configuration
 * bits and are forwarded to listeners added through addSystemListener. Oscillator and initializer
 * calls reach the clock panel only when it implements MCU16ClockInterface.
 */
package com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui;

import com.microchip.mplab.modules.pcg.core.elements.ConfigurationBit;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elementsimpl.ConfigurationRegister;
import com.microchip.mplab.modules.pcg.core.elementsimpl.SystemData;
import com.microchip.mplab.modules.pcg.core.systemconfiguration.SystemModuleModel;
import com.microchip.mplab.modules.pcg.core.systemconfiguration.ui.SystemConfigurationPanel;
import com.microchip.mplab.modules.pcg.core.utils.Pair;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16ClockInterface;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16SystemEvent;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16SystemListner;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16SystemPanelInterface;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui.panels.MCU16_general;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

public class MCU16SystemConfigurationPanel1 extends SystemConfigurationPanel implements MCU16SystemListner {

    private SystemModuleModel module;
    private EventListenerList eventList = null;
    private JPanel currClockPanel;
    /**
     * Empty when no clock panel matched and never null once the constructor finishes.
     */
    private Register[] initRegisters;

    public MCU16SystemConfigurationPanel1(SystemModuleModel module, SystemData systemData) {
        super(true);
        this.module = module;
        super.init();
        super.setInitializers(module.getInitializers());

        eventList = new EventListenerList();
        // Panels are keyed by the name from createSystemPanelHashName, so the clock panel is found
        // only if its key matches the one built for the "internal oscillator" module data below.
        Map<String, JPanel> panelMap = getSystemPanels("com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui.panels.MCU16_", systemData);

        ModuleData clkModuleData = module.getModuleData("internal oscillator");
        String hashName = createSystemPanelHashName(module.getModuleData("internal oscillator"));
        currClockPanel = panelMap.get(hashName);
        // The fallback MCU16DefaultPanel is not in panelMap, so it is never added to panelList. It
        // also leaves initRegisters empty.
        if (currClockPanel == null) {
            currClockPanel = new MCU16DefaultPanel("Clock");
            initRegisters = new Register[0];
        } else {
            ((MCU16SystemPanelInterface) currClockPanel).initializeConfigurationSettings(module);
            initRegisters = ((MCU16ClockInterface) currClockPanel).getInitializerRegisters(clkModuleData);
        }

        // The clock panel ends up at index 0; the others follow in the map's key iteration order.
        ArrayList<JPanel> panelList = new ArrayList<JPanel>();
        Set<String> keys = panelMap.keySet();
        for (String name : keys) {
            JPanel hashPanel = panelMap.get(name);
            hashPanel.setName(((MCU16SystemPanelInterface) hashPanel).getTreeNodeName());
            if (name.equals(hashName)) {
                // Inserting at 0 puts the clock panel first no matter when the loop reaches it.
                panelList.add(0, hashPanel);
            } else {
                panelList.add(hashPanel);
            }

            MCU16SystemPanelInterface systemPanel = (MCU16SystemPanelInterface) hashPanel;
            systemPanel.initializeConfigurationSettings(module);
            systemPanel.addSystemListner(this);
        }

        // Computed only after every looked-up panel is in panelList, so their claimed bits are all
        // excluded. For example, if the registers hold bits A, B and C and the panels claim A and
        // C, the result is [B].
        ArrayList<String> unusedConfigBits = getUnusedConfigBits(panelList, systemData);
        // When some bits are unclaimed, a general panel holding them is appended last and the
        // register tree is removed.
        if (!unusedConfigBits.isEmpty()) {
            MCU16_general generalConfigPanel = new MCU16_general(unusedConfigBits);
            generalConfigPanel.initializeConfigurationSettings(module);
            generalConfigPanel.setName(generalConfigPanel.getTreeNodeName());
            generalConfigPanel.addSystemListner(this);
            panelList.add(generalConfigPanel);
            super.removeConfigurationRegisterTree();
        } else {
            // Reached only when unusedConfigBits is empty, so the tree receives an empty list.
            super.setConfigurationRegistersTree(module.getConfigurationRegisters(), unusedConfigBits);
        }

        // Relayout runs before the panel list is handed to the base class.
        super.relayout();
        super.setSystemPanels(panelList);
    }

    /**
     * Returns the same array stored by the constructor, empty when no clock panel matched.
     */
    public Register[] getInitializerRegisters() {
        return initRegisters;
    }

    /**
     * Ignored when the clock panel is the MCU16DefaultPanel fallback or any other panel without
     * MCU16ClockInterface.
     */
    public void setInitializerSettings(Initializer initializer) {
        if (currClockPanel instanceof MCU16ClockInterface) {
            ((MCU16ClockInterface) currClockPanel).setInitializerSettings(initializer);
        }
    }

    /**
     * Concatenates every panel's config bit list and keeps duplicates. Every panel must implement
     * MCU16SystemPanelInterface.
     */
    private ArrayList<String> getUsedConfigBits(ArrayList<JPanel> panelList) {
        ArrayList<String> usedConfigBits = new ArrayList<String>();
        for (JPanel configPanel : panelList) {
            MCU16SystemPanelInterface systemInterface = (MCU16SystemPanelInterface) configPanel;
            usedConfigBits.addAll(systemInterface.getConfigBitList());
        }
        return usedConfigBits;
    }

    /**
     * Walks the registers in array order and each register's bits in iterator order, keeping names
     * absent from the used list. contains is a linear scan, so the cost grows with used names
     * times total bits. A name that appears in two registers is added twice.
     */
    private ArrayList<String> getUnusedConfigBits(ArrayList<JPanel> panelList, SystemData systemData) {
        ArrayList<String> usedConfigBits = getUsedConfigBits(panelList);
        ConfigurationRegister[] configRegisterList = systemData.getRegisters();
        ArrayList<String> unusedConfigBits = new ArrayList<String>();
        for (ConfigurationRegister reg : configRegisterList) {
            Iterator<ConfigurationBit> configBits = reg.getConfigurationBitIterator();
            while (configBits.hasNext()) {
                ConfigurationBit bit = configBits.next();
                if (usedConfigBits.contains(bit.getName())) {
                    continue;
                }
                unusedConfigBits.add(bit.getName());
            }
        }
        return unusedConfigBits;
    }

    /**
     * Returns -1 when the clock panel cannot report oscillators.
     */
    public int getPrimaryOscillator() {
        if (currClockPanel instanceof MCU16ClockInterface) {
            return ((MCU16ClockInterface) currClockPanel).getPrimaryOscillator();
        }
        return -1;
    }

    public int getSecondaryOscillator() {
        if (currClockPanel instanceof MCU16ClockInterface) {
            return ((MCU16ClockInterface) currClockPanel).getSecondayOscillator();
        }
        return -1;
    }

    public void setPrimaryOscillator(int osc) {
        if (currClockPanel instanceof MCU16ClockInterface) {
            ((MCU16ClockInterface) currClockPanel).setPrimaryOscillator(osc);
        }
    }

    public void setSecondaryOscillator(int osc) {
        if (currClockPanel instanceof MCU16ClockInterface) {
            ((MCU16ClockInterface) currClockPanel).setSecondayOscillator(osc);
        }
    }

    /**
     * Does nothing unless the clock panel implements MCU16ClockInterface.
     */
    public void broadCastCPUFrequency() {
        if (currClockPanel instanceof MCU16ClockInterface) {
            ((MCU16ClockInterface) currClockPanel).broadCastCPUFrequency();
        }
    }

    @Override
    public void setSelectedInitializer(int i) {
        super.setSelectedInitializer(i);
    }

    /**
     * Duplicates are kept, so a listener added twice is notified twice.
     */
    public void addSystemListener(MCU16SystemListner l) {
        eventList.add(MCU16SystemListner.class, l);
    }

    public void removeSystemListener(MCU16SystemListner l) {
        eventList.remove(MCU16SystemListner.class, l);
    }

    /**
     * Gives the panel a single gap that prefers 475 by 83 and can stretch to Short.MAX_VALUE in
     * both directions.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        GroupLayout layout = new GroupLayout(getPanel());
        getPanel().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 475, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 83, Short.MAX_VALUE));
    }

    /**
     * A CFG_SET event with Pair data updates the bit and refreshes the tree. Every listed action,
     * including CFG_SET whose data is not a Pair, then falls through to forwarding. Any other
     * action returns without notifying listeners.
     */
    @Override
    public void mcu16EventAction(MCU16SystemEvent evt) {
        Object data = evt.getData();
        switch (evt.getAction()) {
            case CFG_SET:
                if (data instanceof Pair) {
                    // The cast is unchecked: the first value is the configuration bit name and the
                    // second is the option to select.
                    Pair<String, String> configSet = (Pair<String, String>) data;
                    ConfigurationBit configurationBit = module.getConfigurationBit(configSet.getValue1());
                    configurationBit.setSelectedOption(configSet.getValue2());
                    // refresh the configuration bit tree in the GUI
                    updateConfigurationBitTree(configurationBit);
                }
                break;
            // these actions are forwarded to the registered listeners
            case SFR_SET:
            case ADDITIONAL_SETTING:
            case SYSTEM_CLOCK_SET:
            case LPRC_CLOCK_SET:
            case SOSC_CLOCK_SET:
            case INSTRUCTION_CLOCK_SET:
            case ADD_WARNING:
            case REMOVE_WARNING:
                break;
            default:
                return;
        }
        // Forwarded with the original data, but the new event's source is this panel.
        fireSystemEvent(evt.getAction(), evt.getData());
    }

    /**
     * Does nothing without listeners. Otherwise one event object is shared by all listeners,
     * iterated over a new array returned by getListeners.
     */
    private void fireSystemEvent(MCU16SystemEvent.Action action, Object data) {
        if (eventList != null && eventList.getListenerCount(MCU16SystemListner.class) > 0) {
            Object[] listeners = eventList.getListeners(MCU16SystemListner.class);
            MCU16SystemEvent mcu16Event = new MCU16SystemEvent(this, action, data);
            for (int i = 0; i < listeners.length; i++) {
                ((MCU16SystemListner) listeners[i]).mcu16EventAction(mcu16Event);
            }
        }
    }
}
