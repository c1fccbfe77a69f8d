package com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui.panels.extra;

import com.microchip.mplab.modules.pcg.core.elements.ConfigurationBit;
import com.microchip.mplab.modules.pcg.core.systemconfiguration.SystemModuleModel;
import com.microchip.mplab.modules.pcg.core.utils.Pair;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16SystemEvent;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16SystemListner;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16SystemPanelInterface;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.event.EventListenerList;

/**
 * Reset panel with two checkboxes. VBAT BOR depends on BOR, so turning BOR off also forces VBTBOR
 * to OFF.
 */
public class MCU16_rstv2k0 extends JPanel implements MCU16SystemPanelInterface, ActionListener {

    /**
     * Private class members that hold configuration Items
     */
    private static String CFG_BIT_VBTBOR = "VBTBOR";

    private static String CFG_BIT_BOREN = "BOREN";

    // Config settings Strings
    private static String CFG_BIT_SETTING_ON = "ON";
    private static String CFG_BIT_SETTING_OFF = "OFF";
    /**
     * System Module Model associated with the UI
     */
    private SystemModuleModel module;
    /**
     * EventListenerList contains all the listeners for the specific UI
     */
    private EventListenerList eventList = null;

    private JCheckBox borEnable;
    private JCheckBox vatBOREnable;

    /** Creates new form MCU16_rstv2k0 */
    public MCU16_rstv2k0() {
        // The listener list is created after the components; no listener is attached in
        // initComponents, so nothing fires before it exists.
        initComponents();
        eventList = new EventListenerList();
    }

    /**
     * Title of this panel in tree
     *
     * @return description of this panel
     */
    @Override
    public String getTreeNodeName() {
        return "Reset";
    }

    /**
     * Interface implementation. The panels are initialized with system model at
     * startup. The configuration values will be used for values on the panel
     *
     * @param module
     */
    @Override
    public void initializeConfigurationSettings(SystemModuleModel module) {

        this.module = module;
        // BOR must be read before VBAT BOR so that handleSettings sees the project's BOR state.
        // VBTBOR and BOREN are both dereferenced without a null check, so the model must define
        // them.
        setBOREnable();
        setVATBOREnable();
        // Applies the dependency at load. If BOR is off, VBTBOR is forced OFF and an event fires
        // to any listener already registered, even if the project stored ON.
        handleSettings();
    }

    /**
     * Interface implementation. This interface is used to retrive list of
     * configuration bits which are handled by the panel
     *
     * @return list list of configuration bit names
     */
    @Override
    public ArrayList<String> getConfigBitList() {
        ArrayList<String> configList = new ArrayList<String>();
        configList.add(CFG_BIT_VBTBOR);
        configList.add(CFG_BIT_BOREN);
        return configList;
    }

    /**
     * On initial configuration of the panel, BOR Enable selection is determined
     * by the configuration bit value set in the project
     */
    private void setBOREnable() {

        ConfigurationBit configBit = module.getConfigurationBit(CFG_BIT_BOREN);
        borEnable.setSelected(configBit.getSelectedOptionName().equals(CFG_BIT_SETTING_ON));
        borEnable.addActionListener(this);
    }

    /**
     * On initial configuration of the panel, VBAT BOR Enable selection is
     * determined by the configuration bit value set in the project
     */
    private void setVATBOREnable() {
        ConfigurationBit configBit = module.getConfigurationBit(CFG_BIT_VBTBOR);
        vatBOREnable.setSelected(configBit.getSelectedOptionName().equals(CFG_BIT_SETTING_ON));
        vatBOREnable.addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // This runs before the source check, so unchecking BOR first sends VBTBOR=OFF, and the
        // BOREN=OFF event for the source follows. With BOR = off, one click therefore yields two
        // events.
        handleSettings();

        Object source = e.getSource();
        String configName = null;
        String configSetting = null;
        if (source.equals(borEnable)) {
            configName = CFG_BIT_BOREN;
            if (borEnable.isSelected()) {
                configSetting = CFG_BIT_SETTING_ON;
            } else {
                configSetting = CFG_BIT_SETTING_OFF;
            }
        }

        // This is a separate if rather than an else; only one source can match, so at most one
        // event comes from this block.
        if (source.equals(vatBOREnable)) {
            configName = CFG_BIT_VBTBOR;
            if (vatBOREnable.isSelected()) {
                configSetting = CFG_BIT_SETTING_ON;
            } else {
                configSetting = CFG_BIT_SETTING_OFF;
            }
        }
        if (configName != null) {
            fireSystemEvent(MCU16SystemEvent.Action.CFG_SET, new Pair<String, String>(configName, configSetting));
        }
    }

    /**
     * VBAT BOR can only be enabled while BOR is enabled; otherwise it is
     * cleared and switched off
     */
    private void handleSettings() {
        boolean enabled = borEnable.isSelected();
        // While BOR is off the VBAT checkbox is greyed out, so the user cannot re-enable VBTBOR
        // without BOR.
        vatBOREnable.setEnabled(enabled);
        if (enabled == false) {
            vatBOREnable.setSelected(enabled);
            // This fires on every call while BOR is off, including unrelated clicks, so repeated
            // OFF events for VBTBOR are expected.
            fireSystemEvent(MCU16SystemEvent.Action.CFG_SET, new Pair<String, String>(CFG_BIT_VBTBOR, CFG_BIT_SETTING_OFF));
        }
    }

    private void initComponents() {

        borEnable = new JCheckBox();
        vatBOREnable = new JCheckBox();

        setBorder(BorderFactory.createTitledBorder("Reset"));

        borEnable.setFont(new Font("Tahoma", 0, 12));
        borEnable.setText("BOR Reset Enable");

        vatBOREnable.setFont(new Font("Tahoma", 0, 12));
        vatBOREnable.setText("VBAT BOR Enable");

        // VBAT BOR is indented 21 pixels under BOR to show its dependency.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(borEnable)
                                .addGroup(layout.createSequentialGroup()
                                        .addGap(21, 21, 21)
                                        .addComponent(vatBOREnable)))
                        .addContainerGap(36, Short.MAX_VALUE))
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(borEnable)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(vatBOREnable)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );
    }

    @Override
    public void addSystemListner(MCU16SystemListner l) {
        eventList.add(MCU16SystemListner.class, l);
    }

    @Override
    public void removeSystemListner(MCU16SystemListner l) {
        eventList.remove(MCU16SystemListner.class, l);
    }

    private void fireSystemEvent(MCU16SystemEvent.Action action, Object data) {
        if ((eventList != null) && (eventList.getListenerCount(MCU16SystemListner.class) > 0)) {
            Object[] listeners = eventList.getListeners(MCU16SystemListner.class);
            MCU16SystemEvent event = new MCU16SystemEvent(this, action, data);
            for (int i = 0; i < listeners.length; i++) {
                ((MCU16SystemListner) listeners[i]).mcu16EventAction(event);
            }
        }
    }

    @Override
    public ArrayList<String> getSupportedModuleNames() {
        ArrayList<String> nameList = new ArrayList<String>();
        // This panel is offered only for modules named "rstv2".
        nameList.add("rstv2");
        return nameList;
    }
}
