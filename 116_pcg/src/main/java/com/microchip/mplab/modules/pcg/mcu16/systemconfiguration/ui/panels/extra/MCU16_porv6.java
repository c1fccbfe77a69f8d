/*
 * Shows and edits six configuration bits of a module model: brown-out reset enable and voltage,
 * the MCLR/RA5 pin choice, the power-up timer, the alternate I2C1 pins and, when the model has it,
 * the retention regulator. After construction, initializeConfigurationSettings must be called with
 * the model: it stores the model, loads each widget from the currently selected option of its bit,
 * and only then registers the panel as the widget's action listener. From then on, each user
 * change goes through actionPerformed, which turns the widget state into a (bit name, setting)
 * pair. fireSystemEvent then delivers that pair to every registered MCU16SystemListner as a
 * CFG_SET event. The panel never writes to the model itself; it only reads the model at
 * initialization and reports changes through events.
 */
package com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui.panels.extra;

import com.microchip.mplab.modules.pcg.core.elements.ConfigurationBit;
import com.microchip.mplab.modules.pcg.core.elements.Option;
import com.microchip.mplab.modules.pcg.core.systemconfiguration.SystemModuleModel;
import com.microchip.mplab.modules.pcg.core.utils.Pair;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16SystemEvent;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16SystemListner;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16SystemPanelInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;
import javax.swing.event.EventListenerList;

/**
 * Power On Reset / Brown Out Reset settings panel
 */
public class MCU16_porv6 extends JPanel implements MCU16SystemPanelInterface, ActionListener {

    /**
     * Private class members that hold configuration Items
     */
    private static String CFG_BIT_BOREN = "BOREN";
    /**
     * These names are used both to look up bits in the module model and as the first element of
     * each event pair, and getConfigBitList returns the same six names.
     */
    private static String CFG_BIT_RETCFG = "RETCFG";
    private static String CFG_BIT_PWRTEN = "PWRTEN";
    private static String CFG_BIT_I2C1SEL = "I2C1SEL";
    private static String CFG_BIT_BORV = "BORV";
    private static String CFG_BIT_MCLRE = "MCLRE";

    // Config settings Strings
    private static String CFG_BIT_SETTING_ON = "ON";
    /**
     * Together with ON, these are option names compared against getSelectedOptionName and sent as
     * settings: PRI/SEC are used only for I2C1SEL, and ON/OFF for the other checkbox and radio
     * bits.
     */
    private static String CFG_BIT_SETTING_OFF = "OFF";
    private static String CFG_BIT_SETTING_PRI = "PRI";
    private static String CFG_BIT_SETTING_SEC = "SEC";
    /**
     * System Module Model
     */
    private SystemModuleModel module;
    /**
     * List of listeners called for events
     */
    private EventListenerList eventList = null;
    /**
     * Both combo boxes hold option descriptions, not option names, so the text sent for BOREN and
     * BORV is the description the user picked.
     */
    private JComboBox borResetEnableCmbo;
    private JComboBox borResetVoltageCmbo;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JPanel jPanel2;
    /**
     * The group keeps useMCLR and useRA5 mutually exclusive, so exactly one of them stands for the
     * MCLRE setting at a time.
     */
    private ButtonGroup mclrIOButtonGroup;
    private JCheckBox pwrUpTimer;
    private JCheckBox useAltI2CPins;
    private JRadioButton useMCLR;
    private JRadioButton useRA5;
    /**
     * Hidden when the model has no RETCFG bit; see setRetentionRegulatorSetting.
     */
    private JCheckBox useRetentionRegulator;

    /**
     * Creates new form MCU16_porv6
     */
    public MCU16_porv6() {
        // The listener list is created only after the widgets are built, and no widget listens to
        // this panel yet, so construction never fires events.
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
        return "Power On Reset";
    }

    /**
     * Interface implementation. The panels are initialized with system model at
     * startup. The configuration values will be used for values on the panel
     *
     * @param module
     */
    @Override
    public void initializeConfigurationSettings(SystemModuleModel module) {
        // The model must be stored first because every helper below reads its bit from it.
        this.module = module;
        addItemsBORResetVoltage();
        addItemsBORResetEnable();
        setMCLRGPIOSetting();
        setPowerUpTimerEnable();
        setAlternateI2CPinSetting();
        setRetentionRegulatorSetting();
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
        configList.add(CFG_BIT_BOREN);
        configList.add(CFG_BIT_BORV);
        configList.add(CFG_BIT_MCLRE);
        configList.add(CFG_BIT_PWRTEN);
        configList.add(CFG_BIT_I2C1SEL);
        configList.add(CFG_BIT_RETCFG);
        return configList;
    }

    /**
     * On initial configuration of the panel, the BOR Enable combo box is filled
     * with the option descriptions of the configuration bit
     */
    private void addItemsBORResetEnable() {
        // There is no null check here, unlike RETCFG, so the model must provide BOREN or this
        // throws a NullPointerException.
        ConfigurationBit configBit = module.getConfigurationBit(CFG_BIT_BOREN);
        Option[] options = configBit.getOptionsAsArray();
        // Clearing first means a repeated initialization replaces the entries instead of appending
        // duplicates.
        borResetEnableCmbo.removeAllItems();
        for (Option opt : options) {
            borResetEnableCmbo.addItem(opt.getDescription());
            // The match uses the option name but selects by description; for example, if the
            // selected option's name is "ON" and its description is "Enabled", the box shows
            // "Enabled".
            if (opt.getName().equals(configBit.getSelectedOptionName())) {
                borResetEnableCmbo.setSelectedItem(opt.getDescription());
            }
        }
        // The listener is attached after the fill, so adding items and setting the initial
        // selection are not reported as user changes.
        borResetEnableCmbo.addActionListener(this);
    }

    /**
     * On initial configuration of the panel, the BOR Voltage combo box is
     * filled with the option descriptions of the configuration bit
     */
    private void addItemsBORResetVoltage() {
        // Fills the voltage choices the same way as the enable box, with the BORV bit required in
        // the model.
        ConfigurationBit configBit = module.getConfigurationBit(CFG_BIT_BORV);
        Option[] options = configBit.getOptionsAsArray();
        borResetVoltageCmbo.removeAllItems();
        for (Option opt : options) {
            borResetVoltageCmbo.addItem(opt.getDescription());
            if (opt.getName().equals(configBit.getSelectedOptionName())) {
                borResetVoltageCmbo.setSelectedItem(opt.getDescription());
            }
        }
        borResetVoltageCmbo.addActionListener(this);
    }

    /**
     * On initial configuration of the panel, state of MCLR pin is determined by
     * the configuration bit value in the project
     */
    private void setMCLRGPIOSetting() {
        ConfigurationBit configBit = module.getConfigurationBit(CFG_BIT_MCLRE);
        String setting = configBit.getSelectedOptionName();
        // Only an exact "ON" selects MCLR; any other option name, such as "OFF", selects RA5.
        if (setting.equals(CFG_BIT_SETTING_ON)) {
            useMCLR.setSelected(true);
        } else {
            useRA5.setSelected(true);
        }
        // Both radios listen, but actionPerformed reports only the one that ends up selected.
        useMCLR.addActionListener(this);
        useRA5.addActionListener(this);
    }

    /**
     * On initial configuration of the panel, state of Power Up Timer is
     * determined by the configuration bit value in the project
     */
    private void setPowerUpTimerEnable() {
        ConfigurationBit configBit = module.getConfigurationBit(CFG_BIT_PWRTEN);
        // The box is checked only when the selected option name is exactly "ON".
        pwrUpTimer.setSelected(configBit.getSelectedOptionName().equals(CFG_BIT_SETTING_ON));
        pwrUpTimer.addActionListener(this);
    }

    /**
     * On initial configuration of the panel, alternate I2C pins setting is
     * determined by the configuration bit value in the project
     */
    private void setAlternateI2CPinSetting() {
        ConfigurationBit configBit = module.getConfigurationBit(CFG_BIT_I2C1SEL);
        // Only "SEC" checks the box; any other option, including "PRI", leaves it unchecked.
        useAltI2CPins.setSelected(configBit.getSelectedOptionName().equals(CFG_BIT_SETTING_SEC));
        useAltI2CPins.addActionListener(this);
    }

    /**
     * On initial configuration of the panel, retention regulator setting is
     * determined by the configuration bit value in the project
     */
    private void setRetentionRegulatorSetting() {
        ConfigurationBit configBit = module.getConfigurationBit(CFG_BIT_RETCFG);
        // RETCFG is optional in the model, so this is the only helper that tolerates a missing
        // bit.
        if (configBit != null) {
            useRetentionRegulator.setVisible(true);
            useRetentionRegulator.setSelected(configBit.getSelectedOptionName().equals(CFG_BIT_SETTING_ON));
            useRetentionRegulator.addActionListener(this);
        } else {
            useRetentionRegulator.setVisible(false);
            // Removing the listener keeps a hidden checkbox from producing RETCFG events; Swing
            // ignores the removal if the listener was never added.
            useRetentionRegulator.removeActionListener(this);
        }
    }

    /**
     * Builds the widgets and lays them out vertically: the Brown Out Reset panel, the MCLR/IO
     * panel, then the three checkboxes, indented 10 pixels.
     */
    private void initComponents() {

        mclrIOButtonGroup = new ButtonGroup();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        borResetVoltageCmbo = new JComboBox<>();
        borResetEnableCmbo = new JComboBox<>();
        jPanel2 = new JPanel();
        useMCLR = new JRadioButton();
        useRA5 = new JRadioButton();
        pwrUpTimer = new JCheckBox();
        useAltI2CPins = new JCheckBox();
        useRetentionRegulator = new JCheckBox();

        jPanel1.setBorder(BorderFactory.createTitledBorder("Brown Out Reset"));

        jLabel1.setText("BOR Enable");

        jLabel2.setText("BOR Voltage");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2))
                .addGap(24, 24, 24)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(borResetVoltageCmbo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(borResetEnableCmbo, 0, 111, Short.MAX_VALUE))
                .addContainerGap(195, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(borResetEnableCmbo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(borResetVoltageCmbo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel2.setBorder(BorderFactory.createTitledBorder("MCLR/IO Pin Assignment"));

        mclrIOButtonGroup.add(useMCLR);
        useMCLR.setText("MCLR is enabled, RA5 is disabled");

        mclrIOButtonGroup.add(useRA5);
        // This RA5 default only applies until setMCLRGPIOSetting overrides it from the model.
        useRA5.setSelected(true);
        useRA5.setText("MCLR is disabled, RA5 is enabled");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(useMCLR)
                    .addComponent(useRA5))
                .addContainerGap(211, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(useMCLR)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(useRA5)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pwrUpTimer.setText("Power-up Timer Enabled");

        useAltI2CPins.setText("Use Alternate ASCL1/ASDA1 Pins For I2C1");

        useRetentionRegulator.setText("Retention regulator is controlled by RETEN bit");

        // In the top-level layout, the two titled sub-panels share one width, and the checkboxes
        // are stacked below them with unrelated-size gaps.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addComponent(jPanel2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(useRetentionRegulator)
                            .addComponent(useAltI2CPins)
                            .addComponent(pwrUpTimer))))
                .addContainerGap(23, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(pwrUpTimer)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(useAltI2CPins)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(useRetentionRegulator)
                .addContainerGap(31, Short.MAX_VALUE))
        );
    }

    @Override
    public void addSystemListner(MCU16SystemListner l) {
        // Listeners are stored under the MCU16SystemListner class key, the same key
        // fireSystemEvent reads.
        eventList.add(MCU16SystemListner.class, l);
    }

    @Override
    public void removeSystemListner(MCU16SystemListner l) {
        eventList.remove(MCU16SystemListner.class, l);
    }

    @Override
    public ArrayList<String> getSupportedModuleNames() {
        ArrayList<String> nameList = new ArrayList<String>();
        // Names the module kind this panel is meant to serve.
        nameList.add("porv6");
        return nameList;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Both values stay null unless a known widget produces a reportable change, which lets the
        // guard below skip everything else.
        String configBit = null;
        String configSetting = null;
        Object source = e.getSource();

        // Each branch matches the event source against one of the panel's own widgets.
        if (source.equals(borResetEnableCmbo)) {
            configBit = CFG_BIT_BOREN;
            // The cast holds because only description strings are added to this box; if the box
            // was just emptied, this is null and nothing is sent.
            configSetting = (String) borResetEnableCmbo.getSelectedItem();
        } else if (source.equals(borResetVoltageCmbo)) {
            configBit = CFG_BIT_BORV;
            configSetting = (String) borResetVoltageCmbo.getSelectedItem();
        } else if (source.equals(useMCLR)) {
            // Only a selected radio reports, so switching from RA5 to MCLR sends a single
            // ("MCLRE", "ON") pair.
            if (useMCLR.isSelected()) {
                configBit = CFG_BIT_MCLRE;
                configSetting = CFG_BIT_SETTING_ON;
            }
        } else if (source.equals(useRA5)) {
            if (useRA5.isSelected()) {
                configBit = CFG_BIT_MCLRE;
                configSetting = CFG_BIT_SETTING_OFF;
            }
        } else if (source.equals(pwrUpTimer)) {
            configBit = CFG_BIT_PWRTEN;
            // Every toggle maps the checkbox state directly to ON or OFF, so each click sends a
            // PWRTEN setting.
            if (pwrUpTimer.isSelected()) {
                configSetting = CFG_BIT_SETTING_ON;
            } else {
                configSetting = CFG_BIT_SETTING_OFF;
            }
        } else if (source.equals(useAltI2CPins)) {
            configBit = CFG_BIT_I2C1SEL;
            // Checked means the alternate pins ("SEC"); unchecked sends "PRI".
            if (useAltI2CPins.isSelected()) {
                configSetting = CFG_BIT_SETTING_SEC;
            } else {
                configSetting = CFG_BIT_SETTING_PRI;
            }
        } else if (source.equals(useRetentionRegulator)) {
            configBit = CFG_BIT_RETCFG;
            if (useRetentionRegulator.isSelected()) {
                configSetting = CFG_BIT_SETTING_ON;
            } else {
                configSetting = CFG_BIT_SETTING_OFF;
            }
        }
        // This skips events from unrecognised sources, from a combo with no selection and from any
        // radio that is not selected.
        if ((configBit != null) && (configSetting != null)) {
            // The pair is the event's data; for example, unchecking the power-up timer sends
            // ("PWRTEN", "OFF").
            fireSystemEvent(MCU16SystemEvent.Action.CFG_SET, new Pair<String, String>(configBit, configSetting));
        }
    }

    /**
     * Dispatch is synchronous on the calling thread, usually the Swing event thread, and does
     * nothing when no listener is registered.
     */
    private void fireSystemEvent(MCU16SystemEvent.Action action, Object data) {
        if ((eventList != null) && (eventList.getListenerCount(MCU16SystemListner.class) > 0)) {
            // The listener array is fetched once, so listeners added or removed while the loop
            // runs do not change this dispatch.
            Object[] listeners = eventList.getListeners(MCU16SystemListner.class);
            // One event object, with this panel as its source, is shared by every listener in the
            // loop.
            MCU16SystemEvent event = new MCU16SystemEvent(this, action, data);
            // Listeners are called in the order of the returned array, each with the same event.
            for (int i = 0; i < listeners.length; i++) {
                ((MCU16SystemListner) listeners[i]).mcu16EventAction(event);
            }
        }
    }
}
