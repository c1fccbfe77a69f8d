/*
 * Swing panel that lets a user choose an MCU clock source, FRC postscaler, PLL prescaler and CPU
 * divisor. It computes the resulting system, instruction and USB clock frequencies and sends each
 * resulting setting to registered MCU16SystemListner objects as MCU16SystemEvent instances.
 * initializeConfigurationSettings loads the PLL option tables and the stored config bits from a
 * SystemModuleModel, while getInitializerRegisters and setInitializerSettings seed register state.
 * After that, item listeners on the controls drive calculateFrequencies, which walks the source,
 * postscaler, PLL and divider stages and ends in dispFinalCpuFrequencies and
 * dispFinalUsbFrequencies. POSCMOD, FNOSC, PLLMODE, PLLSS and the OSCTUN fields are compared
 * against cached last values, so an unchanged setting is not sent again. The shared bIgnoreEvent
 * flag is raised around programmatic control updates so those updates do not come back as user
 * edits.
 */
package com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui.panels;

import com.microchip.mplab.modules.mcc.common.formatter.ClockFormatter;
import com.microchip.mplab.modules.mcc.common.ui.ComponentTitledBorder;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Option;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.systemconfiguration.SystemModuleModel;
import com.microchip.mplab.modules.pcg.core.utils.Pair;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16ClockInterface;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16SystemEvent;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16SystemEvent.Action;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16SystemListner;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16SystemPanelInterface;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui.EntryFormatEvent;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui.EntryFormatListener;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui.clock.ClockEntryFormat;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.text.PlainDocument;

/**
 * Serves as the clock interface, the system panel and the listener for the SOSC entry filter at
 * once; getSupportedModuleNames ties it to the single module name clk_sibv10p.
 */
public class MCU16_clk_sibv10p extends javax.swing.JPanel implements MCU16ClockInterface, MCU16SystemPanelInterface, EntryFormatListener {

    /**
     * Register and setting aliases, plus config bit and option names, as the module data and
     * initializer know them. Each CFG_BIT_* name is used both to look the bit up in the
     * SystemModuleModel and as the first element of CFG_SET pairs.
     */
    private static final String REG_OSCCON_ALIAS = "OSCCON";
    private static final String SET_OSCCON_SOSCEN_ALIAS = "SOSCEN";
    private static final String REG_CLKDIV_ALIAS = "CLKDIV";
    private static final String SET_CLKDIV_PLLEN_ALIAS = "PLLEN";
    private static final String SET_CLKDIV_RCDIV_ALIAS = "RCDIV";
    private static final String SET_CLKDIV_CPDIV_ALIAS = "CPDIV";
    private static final String REG_OSCTUN_ALIAS = "OSCTUN";
    private static final String SET_OSCTUN_STEN_ALIAS = "STEN";
    private static final String SET_OSCTUN_STSRC_ALIAS = "STSRC";
    private static final String OPT_OSCTUN_STSRC_USB = "USB";
    private static final String OPT_OSCTUN_STSRC_SOSC = "SOSC";
    private static final String CFG_BIT_SETTING_ON = "ON";
    private static final String CFG_BIT_SETTING_OFF = "OFF";
    private static final String CFG_BIT_OSCIOFCN = "OSCIOFCN";
    private static final String CFG_BIT_FCKSM = "FCKSM";
    private static final String CFG_BIT_POSCMD = "POSCMOD";
    private static final String CFG_BIT_FNOSC = "FNOSC";
    private static final String CFG_BIT_PLLDIV = "PLLMODE";
    private static final String CFG_BIT_PLLSS = "PLLSS";
    private static final String CFG_BIT_SETTING_CSDCMD = "CSDCMD";
    private static final String CFG_BIT_SETTING_CSECMD = "CSECMD";
    private static final String CFG_BIT_SETTING_CSECME = "CSECME";
    private static final String CFG_BIT_SETTING_NONE = "NONE";
    private static final String CFG_BIT_SETTING_XT = "XT";
    private static final String CFG_BIT_SETTING_HS = "HS";
    private static final String CFG_BIT_SETTING_EC = "EC";
    private static final String CFG_BIT_SETTING_FRCDIV = "FRCDIV";
    private static final String CFG_BIT_SETTING_LPRC = "LPRC";
    private static final String CFG_BIT_SETTING_SOSC = "SOSC";
    private static final String CFG_BIT_SETTING_PRIPLL = "PRIPLL";
    private static final String CFG_BIT_SETTING_PRI = "PRI";
    private static final String CFG_BIT_SETTING_FRCPLL = "FRCPLL";
    private static final String CFG_BIT_SETTING_FRC = "FRC";
    private static final String CFG_BIT_SETTING_PLL_FRC = "PLL_FRC";
    private static final String CFG_BIT_SETTING_PLL_PRI = "PLL_PRI";
    /**
     * Not final: updatePllPreScalerCombo replaces it with the device's own disabling option name
     * when the PLLMODE options include DIS or DISABLED, and setCONFIG4PLLDIV sends it whenever the
     * PLL is off. Because it is static, the module loaded last sets it for every instance.
     */
    private static String CFG_BIT_SETTING_DISABLE = "DIS";
    /**
     * Static tables that updatePllPreScalerCombo builds from the PLLMODE options: combo text to
     * option name, option name to combo text, and the list of combo texts in option order. They
     * stay null until that method runs, so code that reads them needs
     * initializeConfigurationSettings to have run first.
     */
    private static HashMap<String, String> mapPllPreScalerComboToSettings;
    private static HashMap<String, String> mapPllPreScalerSettingToCombo;
    private static List<String> lstPllPreScalerModel;

    /**
     * Serves both as the fixed LPRC range, where minimum equals maximum, and as the starting
     * secondary oscillator value.
     */
    private static final int LPRC_31kHz = 31000; // Low Power RC Clock Frequency
    /**
     * Suffix appended to the SOSC enable statement in the ADDITIONAL_SETTING event.
     * setInitializerSettings searches for the same text, so a stored setting containing "1;"
     * restores the checkbox ticked.
     */
    private static final String SOSC_ENABLED = "1;";
    private static final String SOSC_DISABLED = "0;";
    private static final String SOSC_SETTING = "soscEnable";
    
    /**
     * Tooltip that dispFinalUsbFrequencies shows beside the warning icon when the computed USB
     * clock is neither 0 nor exactly iUsbFrequency.
     */
    private static final String RES_USB_FREQ_TOOLTIP = "Non-standard USB frequency. Valid USB Frequency is 48 MHz to use USB module.";
    /**
     * These three strings are both the combo item text and the values setREGOSCTUN compares
     * against. Renaming one changes which OSCTUN fields get written.
     */
    public static final String sAutoTuningDisable = "Disable";
    public static final String sAutoTuningUsb = "Use USB Host Clock reference";
    public static final String sAutoTuningSosc = "Use Secondary Oscillator 32.768KHz reference";

    /**
     * Candidate primary or external frequencies for cmbPrimOscValue. ComboSelectNewFrequency puts
     * each new value at index 0 and never removes entries, so the list grows with every distinct
     * frequency entered. Only entries inside the current source's range are displayed.
     */
    List<Integer> lstMultiFrequency = new ArrayList<>(Arrays.asList(4000000, 8000000, 12000000, 16000000, 20000000, 24000000, 32000000, 48000000));

    /**
     * Fixed PLL factors. In divider mode the prescaled input is multiplied by 24 and divided by 3,
     * and the USB clock is the PLL output times 3 over 2. Example: 4,000,000 Hz into the PLL gives
     * 32,000,000 Hz, and 32,000,000 × 3 / 2 = 48,000,000, equal to iUsbFrequency.
     */
    public static final int iPllUsbFixedDivider = 2;
    public static final int iPllMultiplier = 24;
    public static final int iPllCpuFixedDivider = 3;
    public static int iUsbFrequency = 48000000;
    //<editor-fold defaultstate="collapsed" desc="PLL Permissible ranges">
    public static int iPllMultiplierXMinVal = 0;
    /**
     * Bounds used by ComboUpdatePllDivisorOptions. A multiplier option's output must fall between
     * iPllMultiplierXMinVal and 32,000,000 Hz, and a divider option's prescaled value between
     * 1,970,000 and 4,040,000 Hz, both inclusive.
     */
    public static int iPllMultiplierMaxVal = 32000000;
    public static int iPllMinInputVal = 1970000;
    public static int iPllMaxInputVal = 4040000;
//</editor-fold>
    
    private void getProperties(SystemModuleModel module) {
        
        // Hides the three USB clock controls when the internal oscillator module data lacks a
        // USB_PRESENT property. Nothing in this class makes them visible again.
        ModuleData moduleData = module.getModuleData("internal oscillator");
        if (!moduleData.containsProperty("USB_PRESENT")) {
            lblUsbClock.setVisible(false);
            lblUsbClockHz.setVisible(false);
            txtUsbClockFreq.setVisible(false); 
        }
    }
    
    /**
     * Maps each RCDIV option name from the initializer, such as "FRC/4", to the matching
     * cmbFrcPostScaler item "1:4". The eight entries line up one to one with that combo's eight
     * items.
     */
    private enum RCDIVSettings {

        FRC_1_1("FRC/1", "1:1"),
        FRC_1_2("FRC/2", "1:2"),
        FRC_1_4("FRC/4", "1:4"),
        FRC_1_8("FRC/8", "1:8"),
        FRC_1_16("FRC/16", "1:16"),
        FRC_1_32("FRC/32", "1:32"),
        FRC_1_64("FRC/64", "1:64"),
        FRC_1_256("FRC/256", "1:256");
        private String xmlName;
        private String comboName;

        private RCDIVSettings(String xml, String combo) {
            xmlName = xml;
            comboName = combo;
        }

        public String getComboItemName() {
            return comboName;
        }

        /**
         * Exact, case-sensitive match on the initializer's option name.
         */
        public static RCDIVSettings getSettingFromXML(String xml) {
            for (RCDIVSettings setting : RCDIVSettings.values()) {
                if (setting.xmlName.equals(xml)) {
                    return setting;
                }
            }
            // An RCDIV value outside the eight known names stops setInitializerSettings with this
            // exception, before the postscaler or any later initializer setting is applied.
            throw new IllegalArgumentException("Unkownn setting");
        }
    }

    /**
     * Clock sources with inclusive frequency limits in Hz and their display text. Each idx must
     * equal the item's position in cmbClockSource, because cmbClockSourceItemStateChanged maps the
     * selected index back through getSelectedSource. SOSC, idx 4, is present only after it is
     * appended as the fifth item. DEFAULT, with all limits -1, stands for an index that matches
     * nothing.
     */
    private enum SelectedSource {

        /**
         * FRC spans 31,250 to 8,000,000 Hz; 31,250 is 8,000,000 / 256, so every postscaler output
         * stays inside the range.
         */
        FRC(0, 31250, 8000000, "FRC Oscillator (8 MHz)"),
        PRIMARY_OSCILLATOR(1, 3500000, 32000000, "Primary Oscillator (3.5 MHz - 32 MHz)"),
        EXTERNAL_CLOCK(2, 0, 48000000, "External Clock (0 - 48 MHz)"),
        LPRC_31k(3, LPRC_31kHz, LPRC_31kHz, "LPRC Oscillator (31 kHz)"),
        SECONDARY_OCILLATOR(4, 31000, 33000, "Secondary Oscillator (31-33 kHz)"),
        DEFAULT(-1, -1, -1, "");

        private int selectedIdx, minFreq, maxFreq;
        private String sDispName;

        SelectedSource(int idx, int min, int max, String name) {
            selectedIdx = idx;
            minFreq = min;
            maxFreq = max;
            sDispName = name;
        }

        int getIdx() {
            return selectedIdx;
        }

        int getMin() {
            return minFreq;
        }

        int getMax() {
            return maxFreq;
        }

        String getDisplayName() {
            return sDispName;
        }

        /**
         * Inclusive on both ends. For SECONDARY_OCILLATOR, 31,000 and 33,000 pass and 30,999
         * fails.
         */
        boolean checkRange(int freq) {
            return (freq >= minFreq && freq <= maxFreq);
        }

        /**
         * Linear search by idx. Any index not listed, including the -1 that a combo with no
         * selection reports, yields DEFAULT.
         */
        static SelectedSource getSelectedSource(int idx) {
            for (SelectedSource source : SelectedSource.values()) {
                if (source.getIdx() == idx) {
                    return source;
                }
            }
            return SelectedSource.DEFAULT;
        }
    }
    /**
     * Listener registry read by fireSystemEvent; the constructor creates it.
     */
    private javax.swing.event.EventListenerList eventList = null;
    /**
     * Set only from the POSCMOD value in setConfigBit, true for EC. It is read when FNOSC starts
     * with PRI, to choose between EXTERNAL_CLOCK and PRIMARY_OSCILLATOR.
     */
    private boolean useExternalClock = false;
    private SelectedSource currentSource = SelectedSource.DEFAULT;
    /**
     * Result of the last checkSOSCFrequency. It gates SOSC_CLOCK_SET events and tells
     * clockEntryFocusLost whether to restore the text.
     */
    private boolean secondaryOscValid = false;
    /**
     * primaryOscValue mirrors the primary combo after each positive display. primexternalOscValue
     * keeps the last in-range primary or external frequency, so switching back to one of those
     * sources restores it.
     */
    private int primaryOscValue = 4000000; // Just a default value
    private int secondaryOscValue = LPRC_31kHz; //Just a default value
    private int primexternalOscValue = 4000000; //Just a default value
    /**
     * Last values sent for POSCMOD, FNOSC, OSCTUN STEN and STSRC, PLLMODE and PLLSS. The setters
     * send CFG_SET or SFR_SET only when the new value differs, so clearing one of these forces a
     * resend.
     */
    private String currPOSCMD = "", currFNOSC = "", currSTEN = "", currSTSRC = "";
    private String currPLLDIV = "", currPLLSS = "";
    /**
     * Last system clock and input frequency broadcast by updateRegisters. Both start at 0, and
     * broadCastCPUFrequency resets them to force a full rebroadcast.
     */
    private int currFreq = 0, currInputFreq = 0;
    private ClockEntryFormat soscClockEntryFormat;
    private Register oscconReg = null;
    /**
     * While this is true, the user-facing handlers return at once. Most helpers that set it save
     * and later restore the previous value, but setConfigBit, handleClockSourceEvent and the
     * public setters leave it false on return.
     */
    private boolean bIgnoreEvent = false;
    /**
     * bPllMultiplierOptionsAvailable turns true once PLLMODE offers a one-digit NXPLL option.
     * bPllMultiplierMode follows the last prescaler choice made in handlePllPreScaler: it is true
     * for an N:1 option with N other than 1.
     */
    boolean bPllMultiplierOptionsAvailable = false;
    boolean bPllMultiplierMode = false;

    /**
     * Built in the constructor rather than in initComponents, and shown as the title of the PLL
     * panel's border.
     */
    private javax.swing.JCheckBox chkEnablePll;

    /**
     * Creates new form MCU16_clk_sibv10p
     */
    public MCU16_clk_sibv10p() {
        // Suppressing events while the generated form is built stops the listeners from reacting
        // to the initial setSelectedIndex and setText calls, which happen before eventList and the
        // PLL option tables exist.
        bIgnoreEvent = true;
        initComponents();
        chkEnablePll = new JCheckBox();
        chkEnablePll.setText("EnablePLL");
        chkEnablePll.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                chkEnablePllItemStateChanged(evt);
            }
        });
        // ComponentTitledBorder places the checkbox in the PLL panel's border, replacing the plain
        // titled border set in initComponents.
        ComponentTitledBorder rtccborder = new ComponentTitledBorder(chkEnablePll, lpnlPLL, BorderFactory.createEtchedBorder());
        lpnlPLL.setBorder(rtccborder);

        cmbFrcPostScaler.setSelectedIndex(1); //Postscaler should be 1:2 to get 4MHz clock frequency from FRC. (As the default value is 8MHz)

        eventList = new javax.swing.event.EventListenerList();
        // The SOSC field starts at the lowest valid secondary frequency, 31,000 Hz, and is enabled
        // only while the secondary oscillator is ticked.
        txtSecOscFreqInput.setText(ClockFormatter.IntToFreq(SelectedSource.SECONDARY_OCILLATOR.getMin()));
        txtSecOscFreqInput.setEnabled(chkUseSecOsc.isSelected());

        bIgnoreEvent = false;
    }

    @Override
    public String getTreeNodeName() {
        return "Clock";
    }

    @Override
    public void initializeConfigurationSettings(SystemModuleModel module) {
        // The order matters. The USB controls are hidden first, and updatePllPreScalerCombo builds
        // the PLL tables that setConfigBit needs. initConfigSettings then sets the source and
        // checkboxes from the stored config bits. checkSOSCFrequency and
        // handleClockSourceEvent(false) refresh the display without the config bit and register
        // writes that end handleClockSourceEvent. The SOSC document filter is installed last, so
        // on the first call the earlier setText calls do not pass through it.
        bIgnoreEvent = true;
        getProperties(module);
        updatePllPreScalerCombo(module);
        initConfigSettings(module);
        checkSOSCFrequency();
        handleClockSourceEvent(false);
        initFrequencyInput();
        bIgnoreEvent = false;
    }

    @Override
    public ArrayList<String> getConfigBitList() {
        // The six config bits this panel owns. initConfigSettings reads the first five in this
        // order; PLLSS is only ever written, by setCONFIG4PLLDIV.
        ArrayList<String> configList = new ArrayList<>();
        configList.add(CFG_BIT_FCKSM);
        configList.add(CFG_BIT_OSCIOFCN);
        configList.add(CFG_BIT_POSCMD);
        configList.add(CFG_BIT_FNOSC);
        configList.add(CFG_BIT_PLLDIV);
        configList.add(CFG_BIT_PLLSS);
        return configList;
    }

    private void initFrequencyInput() {
        // Each call creates a new ClockEntryFormat, installs it as the SOSC field's document
        // filter and registers this panel for its numberEntryEventAction callbacks. The cast
        // relies on the text field using its default PlainDocument.
        soscClockEntryFormat = new ClockEntryFormat();
        soscClockEntryFormat.addNumericEntryListener(this);
        PlainDocument soscDoc = (PlainDocument) txtSecOscFreqInput.getDocument();
        soscDoc.setDocumentFilter(soscClockEntryFormat);
    }

    public void addSystemListner(MCU16SystemListner l) {
        // Each listener added here receives every event that fireSystemEvent sends from then on.
        eventList.add(MCU16SystemListner.class, l);
    }

    public void removeSystemListner(MCU16SystemListner l) {
        eventList.remove(MCU16SystemListner.class, l);
    }

    @Override
    public ArrayList<String> getSupportedModuleNames() {

        ArrayList<String> nameList = new ArrayList<String>();
        String name = "clk_sibv10p";
        nameList.add(name);
        return nameList;
    }

    public int getPrimaryOscillator() {
        return primaryOscValue;
    }

    public int getSecondayOscillator() {
        return secondaryOscValue;
    }

    @Override
    public void setPrimaryOscillator(int osc) {

        // Applies a primary frequency supplied from outside. The value is remembered for primary
        // and external sources, and the combo is rebuilt around it, clamped to the source's range
        // when it falls outside. PLLMODE is reapplied through setConfigBit so the prescaler list
        // fits the new input. handleClockSourceEvent(false) then recomputes the display without
        // config or register writes.
        bIgnoreEvent = true;
        primaryOscValue = osc;
        if (currentSource == SelectedSource.PRIMARY_OSCILLATOR || currentSource == SelectedSource.EXTERNAL_CLOCK) {
            primexternalOscValue = primaryOscValue;
        }
        ComboSelectNewFrequency(primaryOscValue);
        setConfigBit(CFG_BIT_PLLDIV, currPLLDIV);
        handleClockSourceEvent(false);
        bIgnoreEvent = false;
    }

    @Override
    public void setSecondayOscillator(int osc) {
        // Takes a secondary frequency from outside and writes it to the field; the display is
        // recomputed only when SOSC is the system clock. After the tuning combo is rebuilt, the
        // mode that matches the cached STSRC is selected again.
        bIgnoreEvent = true;
        secondaryOscValue = osc;
        txtSecOscFreqInput.setText(ClockFormatter.IntToFreq(secondaryOscValue));
        txtSecOscFreqInput.setEnabled(chkUseSecOsc.isSelected());
        if (currentSource == SelectedSource.SECONDARY_OCILLATOR) {
            handleClockSourceEvent(false);
        }
        updateAutoTuningCombo();
        if (OPT_OSCTUN_STSRC_SOSC.equals(currSTSRC)) {
            cmbAutoTuningMode.setSelectedItem(sAutoTuningSosc);
        } else if (OPT_OSCTUN_STSRC_USB.equals(currSTSRC)) {
            cmbAutoTuningMode.setSelectedItem(sAutoTuningUsb);
        }
        bIgnoreEvent = false;
    }

    @Override
    public Register[] getInitializerRegisters(ModuleData moduleData) {
        // Returns CLKDIV and OSCTUN as the registers this panel initializes. OSCCON is kept aside
        // for the SOSCEN statement built in chkUseSecOscItemStateChanged, which dereferences
        // oscconReg, so this must run before a user toggles the secondary oscillator.
        Register[] clkSFR = new Register[2];
        clkSFR[0] = moduleData.getRegisterByAlias(REG_CLKDIV_ALIAS);
        clkSFR[1] = moduleData.getRegisterByAlias(REG_OSCTUN_ALIAS);
        oscconReg = moduleData.getRegisterByAlias(REG_OSCCON_ALIAS);
        return clkSFR;
    }

    @Override
    public void setInitializerSettings(Initializer init) {
        bIgnoreEvent = true;
        // The stored RCDIV value selects the FRC postscaler item; for example "FRC/8" selects
        // "1:8". An unknown value throws from getSettingFromXML.
        RCDIVSettings setting = RCDIVSettings.getSettingFromXML(init.getOptionByAlias(SET_CLKDIV_RCDIV_ALIAS));
        cmbFrcPostScaler.setSelectedItem(setting.getComboItemName());
        // The SOSC checkbox is ticked only when the stored additional setting exists and contains
        // "1;", the suffix written when the user enabled the oscillator.
        if (init.getAdditionalSettingOption(SOSC_SETTING) != null
                && init.getAdditionalSettingOption(SOSC_SETTING).contains(SOSC_ENABLED)) {
            chkUseSecOsc.setSelected(true);
        } else {
            chkUseSecOsc.setSelected(false);
        }
        // Seeding the cached STEN and STSRC lets setREGOSCTUN skip values that already match the
        // initializer, and lets setSecondayOscillator reselect the matching tuning mode.
        currSTEN = init.getOptionByAlias(SET_OSCTUN_STEN_ALIAS);
        currSTSRC = init.getOptionByAlias(SET_OSCTUN_STSRC_ALIAS);
        bIgnoreEvent = false;
    }

    @Override
    public void numberEntryEventAction(EntryFormatEvent evt) {
        // Raised by the SOSC field's ClockEntryFormat filter. The entry is validated and broadcast
        // first; the tuning options and OSCTUN then follow it.
        if (bIgnoreEvent) {
            return;
        }
        checkSOSCFrequency();
        updateAutoTuningCombo();
        setREGOSCTUN();
        Object src = evt.getSource();
        int msgFreq = evt.getInteger();
        // A non-positive value from the filter leaves the text untouched. A positive value is
        // rewritten in formatted form only when the text differs. It is pushed into the frequency
        // combo only when SOSC drives the system clock and the event came from this panel's own
        // filter.
        if (msgFreq > 0) {
            String freqStr = txtSecOscFreqInput.getText();
            String formatFreq = ClockFormatter.IntToFreq(msgFreq);
            if (!freqStr.equals(formatFreq)) {
                txtSecOscFreqInput.setText(formatFreq);
            }
            if (currentSource == SelectedSource.SECONDARY_OCILLATOR) {
                if (src.equals(soscClockEntryFormat)) {//freq entered directly by user
                    ComboSelectNewFrequency(ClockFormatter.FreqToInt(txtSecOscFreqInput.getText()));
                }
            }
        }
    }

    /**
     * Returns the input frequency of the current clock source, or -1 if there is none or, when check is set, if it is
     * out of the source's range.
     */
    private int getInputFrequency(boolean check) {
        int iFreq = 0;
        // FRC, LPRC and the primary sources all read cmbPrimOscValue, which handleClockSourceEvent
        // loads with the fixed 8,000,000 or 31,000 Hz value for the internal sources. Example with
        // check set: PRIMARY_OSCILLATOR at 2,000,000 Hz is below 3,500,000, so the method returns
        // -1; with check clear it returns 2,000,000.
        switch (currentSource) {
            case EXTERNAL_CLOCK:
            case PRIMARY_OSCILLATOR:
            case FRC:
            case LPRC_31k:
                iFreq = ClockFormatter.FreqToInt(cmbPrimOscValue.getSelectedItem().toString());
                break;
            case SECONDARY_OCILLATOR:
                iFreq = ClockFormatter.FreqToInt(txtSecOscFreqInput.getText());
                break;
            default:
                iFreq = -1;
                break;
        }

        if (check && (iFreq < currentSource.getMin() || iFreq > currentSource.getMax())) {
            iFreq = -1;
        }

        return iFreq;
    }

    private int getSOSCFrequency() {
        // Parses the SOSC field and returns -1 outside 31,000 to 33,000 Hz. For example "32,768"
        // gives 32768 and "40,000" gives -1.
        int freq = ClockFormatter.FreqToInt(txtSecOscFreqInput.getText());
        if (!SelectedSource.SECONDARY_OCILLATOR.checkRange(freq)) {
            freq = -1;
        }
        return freq;
    }

    private void checkSOSCFrequency() {
        int freq = getSOSCFrequency();
        // An invalid entry turns the Hz label red and bold and clears secondaryOscValid; a valid
        // one restores the plain black label.
        if (freq < 0) {
            lblSoscFreqHz.setForeground(Color.red);
            lblSoscFreqHz.setFont(lblSoscFreqHz.getFont().deriveFont(Font.BOLD));
            secondaryOscValid = false;
        } else {
            lblSoscFreqHz.setForeground(Color.black);
            lblSoscFreqHz.setFont(lblSoscFreqHz.getFont().deriveFont(Font.PLAIN));
            secondaryOscValid = true;
        }
        // A SOSC_CLOCK_SET is sent only for a valid, enabled entry that differs from the stored
        // value, so retyping the same frequency sends nothing.
        if (secondaryOscValid && chkUseSecOsc.isSelected()) {
            // secondaryOscValue is assigned after the event is built, so the pair carries the new
            // and the old value.
            if (secondaryOscValue != freq) {
                fireSystemEvent(Action.SOSC_CLOCK_SET, new Pair<>(ClockFormatter.IntToShortFreq(freq),
                        ClockFormatter.IntToShortFreq(secondaryOscValue)));
                secondaryOscValue = freq;
            }
        }
    }

    @Override
    public void broadCastCPUFrequency() {
        // Zeroing both caches makes updateRegisters treat the next computed frequencies as changes
        // and resend every clock event. This works because dispFinalCpuFrequencies only calls
        // updateRegisters with a positive frequency, which always differs from 0.
        currFreq = 0;
        currInputFreq = 0;
        calculateFrequencies();
    }

    private void updateRegisters(int freq) {

        // Each event carries (new, old) as short frequency strings. The instruction clock is half
        // the system clock: a change from 16,000,000 to 32,000,000 Hz also reports 8,000,000 to
        // 16,000,000 Hz as INSTRUCTION_CLOCK_SET.
        if (currFreq != freq) {
            fireSystemEvent(Action.SYSTEM_CLOCK_SET, new Pair<>(ClockFormatter.IntToShortFreq(freq),
                    ClockFormatter.IntToShortFreq(currFreq)));

            fireSystemEvent(Action.INSTRUCTION_CLOCK_SET, new Pair<>(ClockFormatter.IntToShortFreq(freq / 2),
                    ClockFormatter.IntToShortFreq(currFreq / 2)));
            currFreq = freq;
        }

        // When the input changes, POSC reports the input only for primary or external sources and
        // 0 otherwise. FRC, LPRC and an enabled, valid SOSC are resent with equal new and old
        // values, so listeners refresh them without seeing a change.
        if (currInputFreq != getInputFrequency(false)) {
            int iPoscVal = 0;
            if (currentSource == SelectedSource.EXTERNAL_CLOCK || currentSource == SelectedSource.PRIMARY_OSCILLATOR) {
                iPoscVal = getInputFrequency(false);
            }
            fireSystemEvent(Action.POSC_CLOCK_SET, new Pair<>(ClockFormatter.IntToShortFreq(iPoscVal),
                    ClockFormatter.IntToShortFreq(currInputFreq)));
            fireSystemEvent(Action.FRC_CLOCK_SET, new Pair<>(ClockFormatter.IntToShortFreq(SelectedSource.FRC.getMax()),
                    ClockFormatter.IntToShortFreq(SelectedSource.FRC.getMax())));
            fireSystemEvent(Action.LPRC_CLOCK_SET, new Pair<>(ClockFormatter.IntToShortFreq(SelectedSource.LPRC_31k.getMax()),
                    ClockFormatter.IntToShortFreq(SelectedSource.LPRC_31k.getMax())));
            if (secondaryOscValid && chkUseSecOsc.isSelected()) {
                fireSystemEvent(Action.SOSC_CLOCK_SET, new Pair<>(ClockFormatter.IntToShortFreq(secondaryOscValue),
                        ClockFormatter.IntToShortFreq(secondaryOscValue)));
            }
            currInputFreq = getInputFrequency(false);
        }
    }

    private void setCONFIG2POSCMD() {
        // An out-of-range input returns before anything is sent, leaving POSCMOD at its last
        // value. A primary crystal above 10,000,000 Hz selects HS; anything up to and including
        // 10,000,000 selects XT. For example 12,000,000 gives HS and 8,000,000 gives XT. Internal
        // sources map to NONE.
        int freq = getInputFrequency(true);
        if (freq < 0) {
            return;
        }
        String setting = "";
        switch (currentSource) {
            case EXTERNAL_CLOCK:
                setting = CFG_BIT_SETTING_EC;

                break;
            case PRIMARY_OSCILLATOR:
                if (freq > 10000000) {
                    setting = CFG_BIT_SETTING_HS;
                } else {
                    setting = CFG_BIT_SETTING_XT;
                }
                break;
            default:
                setting = CFG_BIT_SETTING_NONE;
                break;
        }

        if (!currPOSCMD.equals(setting)) {
            currPOSCMD = setting;
            fireSystemEvent(Action.CFG_SET, new Pair<>(CFG_BIT_POSCMD, setting));
        }
    }

    private void setCONFIG2FNOSC() {

        // The PLL variants need the checkbox both ticked and enabled, so a ticked but greyed PLL
        // still yields PRI or FRC. The default branch covers FRC and DEFAULT: postscaler index 0
        // (1:1) gives FRC, and any other index gives FRCDIV.
        String setting = "";
        switch (currentSource) {
            case EXTERNAL_CLOCK:
            case PRIMARY_OSCILLATOR:
                if (chkEnablePll.isSelected() && chkEnablePll.isEnabled()) {
                    setting = CFG_BIT_SETTING_PRIPLL;
                } else {
                    setting = CFG_BIT_SETTING_PRI;
                }
                break;

            case LPRC_31k:
                setting = CFG_BIT_SETTING_LPRC;
                break;

            case SECONDARY_OCILLATOR:
                setting = CFG_BIT_SETTING_SOSC;

                break;
            default:
                if (chkEnablePll.isSelected() && chkEnablePll.isEnabled()) {
                    setting = CFG_BIT_SETTING_FRCPLL;
                } else if (cmbFrcPostScaler.getSelectedIndex() == 0) {
                    setting = CFG_BIT_SETTING_FRC;
                } else {
                    setting = CFG_BIT_SETTING_FRCDIV;

                }
                break;
        }

        if (!currFNOSC.equals(setting)) {
            currFNOSC = setting;
            fireSystemEvent(Action.CFG_SET, new Pair<>(CFG_BIT_FNOSC, setting));
        }
    }

    void setCONFIG4PLLDIV() {

        // When the PLL checkbox is ticked, PLLMODE is the option name mapped from the prescaler
        // text, for example "1:2" back to its PLL96DIV option. Otherwise PLLMODE is the device's
        // disabling name.
        String setting = "";
        String sPllDivisor = "";
        if (cmbPllPreScaler.getSelectedItem() != null) {
            sPllDivisor = cmbPllPreScaler.getSelectedItem().toString();
        }
        if (cmbPllPreScaler.getSelectedItem() != null && chkEnablePll.isSelected() && mapPllPreScalerComboToSettings.containsKey(sPllDivisor)) {
            setting = mapPllPreScalerComboToSettings.get(sPllDivisor);
        } else {
            setting = CFG_BIT_SETTING_DISABLE;
        }

        // PLLSS is sent only on devices with multiplier options and only in multiplier mode. It
        // names FRC when FRC is the source and the primary oscillator otherwise, and it goes out
        // before PLLMODE.
        if (bPllMultiplierOptionsAvailable && bPllMultiplierMode) {
            String sPllSSSetting;
            if (currentSource == SelectedSource.FRC) {
                sPllSSSetting = CFG_BIT_SETTING_PLL_FRC;
            } else {
                sPllSSSetting = CFG_BIT_SETTING_PLL_PRI;
            }
            if (!currPLLSS.equals(sPllSSSetting)) {
                currPLLSS = sPllSSSetting;
                fireSystemEvent(Action.CFG_SET, new Pair<>(CFG_BIT_PLLSS, sPllSSSetting));
            }
        }

        if (!currPLLDIV.equals(setting)) {
            currPLLDIV = setting;
            fireSystemEvent(Action.CFG_SET, new Pair<>(CFG_BIT_PLLDIV, setting));
        }
    }

    void setREGPLLEN() {

        // A "1:n" divider option counts as PLL disabled for PLLEN. Only a multiplier option
        // with the PLL ticked and enabled enables it. Throws on an empty combo.
        String[] sArComboOption = cmbPllPreScaler.getSelectedItem().toString().split(":");
        int iMultiplier = Integer.parseInt(sArComboOption[0]);
        String setting = "disabled";
        if (iMultiplier != 1 && chkEnablePll.isSelected() && chkEnablePll.isEnabled()) {
            setting = "enabled";
        }
        // Sent on every call, without comparison to a cached value, unlike the config bit setters.
        fireSystemEvent(Action.SFR_SET, new Pair<>(SET_CLKDIV_PLLEN_ALIAS, setting));
    }

    void setREGOSCTUN() {
        // Each mode writes STEN, and for USB or SOSC also STSRC, only when the cache differs;
        // Disable leaves STSRC as it was. A selection matching none of the three strings sends
        // nothing.
        if (sAutoTuningDisable.equals(cmbAutoTuningMode.getSelectedItem())) {
            if (!currSTEN.equals("disabled")) {
                fireSystemEvent(Action.SFR_SET, new Pair<>(SET_OSCTUN_STEN_ALIAS, "disabled"));
                currSTEN = "disabled";
            }
        } else if (sAutoTuningUsb.equals(cmbAutoTuningMode.getSelectedItem())) {
            if (!currSTEN.equals("enabled") || !currSTSRC.equals("USB")) {
                fireSystemEvent(Action.SFR_SET, new Pair<>(SET_OSCTUN_STEN_ALIAS, "enabled"));
                currSTEN = "enabled";
                fireSystemEvent(Action.SFR_SET, new Pair<>(SET_OSCTUN_STSRC_ALIAS, "USB"));
                currSTSRC = "USB";
            }
        } else if (sAutoTuningSosc.equals(cmbAutoTuningMode.getSelectedItem())) {
            if (!currSTEN.equals("enabled") || !currSTSRC.equals("SOSC")) {
                fireSystemEvent(Action.SFR_SET, new Pair<>(SET_OSCTUN_STEN_ALIAS, "enabled"));
                currSTEN = "enabled";
                fireSystemEvent(Action.SFR_SET, new Pair<>(SET_OSCTUN_STSRC_ALIAS, "SOSC"));
                currSTSRC = "SOSC";
            }
        }
    }

    private void setCONFIG2FCKSM() {
    }

    private void setCONFIG2OSCIOFCN() {
    }

    private void setCONFIG3SOSCEL() {
    }

    private void initConfigSettings(SystemModuleModel module) {

        bIgnoreEvent = true;

        // The order is required. POSCMOD must come before FNOSC because the PRI branch of
        // setConfigBit reads useExternalClock. FNOSC must come before PLLMODE because the PLLMODE
        // branch reads currentSource and the PLL checkbox that FNOSC sets. POSCMOD, FNOSC and
        // PLLMODE also seed their caches, so the first user change is compared against the stored
        // values.
        String bitName = module.getConfigurationBit(CFG_BIT_FCKSM).getName();
        String selectedSetting = module.getConfigurationBit(CFG_BIT_FCKSM).getSelectedOptionName();
        setConfigBit(bitName, selectedSetting);

        bitName = module.getConfigurationBit(CFG_BIT_OSCIOFCN).getName();
        selectedSetting = module.getConfigurationBit(CFG_BIT_OSCIOFCN).getSelectedOptionName();
        setConfigBit(bitName, selectedSetting);

        bitName = module.getConfigurationBit(CFG_BIT_POSCMD).getName();
        selectedSetting = module.getConfigurationBit(CFG_BIT_POSCMD).getSelectedOptionName();
        setConfigBit(bitName, selectedSetting);
        currPOSCMD = selectedSetting;

        bitName = module.getConfigurationBit(CFG_BIT_FNOSC).getName();
        selectedSetting = module.getConfigurationBit(CFG_BIT_FNOSC).getSelectedOptionName();
        setConfigBit(bitName, selectedSetting);
        currFNOSC = selectedSetting;

        bitName = module.getConfigurationBit(CFG_BIT_PLLDIV).getName();
        selectedSetting = module.getConfigurationBit(CFG_BIT_PLLDIV).getSelectedOptionName();
        setConfigBit(bitName, selectedSetting);
        currPLLDIV = selectedSetting;


    }

    private void setConfigBit(String bitName, String selectedSetting) {
        // Moves the controls to match one config bit value without firing events, and forces
        // bIgnoreEvent false on return whatever it was on entry. An unknown bit name or value
        // leaves the controls as they were.
        bIgnoreEvent = true;

        if (bitName.equals(CFG_BIT_FCKSM)) {

            // CSDCMD clears and greys the fail-safe box, CSECMD enables clock switching only, and
            // CSECME enables both.
            if (selectedSetting.equals(CFG_BIT_SETTING_CSDCMD)) {
                chkClockSwitchingEn.setSelected(false);
                chkFailSafeMonitorEn.setSelected(false);
                chkFailSafeMonitorEn.setEnabled(false);
            } else if (selectedSetting.equals(CFG_BIT_SETTING_CSECMD)) {
                chkClockSwitchingEn.setSelected(true);
                chkFailSafeMonitorEn.setSelected(false);
                chkFailSafeMonitorEn.setEnabled(true);
            } else if (selectedSetting.equals(CFG_BIT_SETTING_CSECME)) {
                chkClockSwitchingEn.setSelected(true);
                chkFailSafeMonitorEn.setSelected(true);
                chkFailSafeMonitorEn.setEnabled(true);
            }
        } else if (bitName.equals(CFG_BIT_OSCIOFCN)) {
            // OSCIOFCN OFF means the pin works as CLKO, the same mapping
            // chkUseCLKOItemStateChanged uses in the other direction.
            chkUseCLKO.setSelected(selectedSetting.equals(CFG_BIT_SETTING_OFF));
        } else if (bitName.equals(CFG_BIT_POSCMD)) {
            // Only EC marks an external clock; NONE, XT and HS all leave useExternalClock false.
            useExternalClock = false;
            if (selectedSetting.equals(CFG_BIT_SETTING_NONE)) {
            } else if (selectedSetting.equals(CFG_BIT_SETTING_EC)) {
                useExternalClock = true;
            } else if (selectedSetting.equals(CFG_BIT_SETTING_XT)) {
            } else if (selectedSetting.equals(CFG_BIT_SETTING_HS)) {
            }

        } else if (bitName.equals(CFG_BIT_FNOSC)) {
            // startsWith groups FRC, FRCDIV and FRCPLL under the FRC source, and PRI and PRIPLL
            // under a primary source. Only the PLL names tick the PLL box.
            if (selectedSetting.startsWith(CFG_BIT_SETTING_FRC)) {
                currentSource = SelectedSource.FRC;
                cmbClockSource.setSelectedItem(currentSource.getDisplayName());
                if (selectedSetting.equals(CFG_BIT_SETTING_FRCPLL)) {
                    chkEnablePll.setSelected(true);
                } else {

                    chkEnablePll.setSelected(false);
                }
            } else if (selectedSetting.startsWith(CFG_BIT_SETTING_PRI)) {
                if (useExternalClock) {
                    currentSource = SelectedSource.EXTERNAL_CLOCK;
                    cmbClockSource.setSelectedItem(currentSource.getDisplayName());
                } else {
                    currentSource = SelectedSource.PRIMARY_OSCILLATOR;
                    cmbClockSource.setSelectedItem(currentSource.getDisplayName());
                }

                if (selectedSetting.equals(CFG_BIT_SETTING_PRIPLL)) {
                    chkEnablePll.setSelected(true);
                } else {
                    chkEnablePll.setSelected(false);
                }
            } else if (selectedSetting.equals(CFG_BIT_SETTING_LPRC)) {
                currentSource = SelectedSource.LPRC_31k;
                cmbClockSource.setSelectedItem(currentSource.getDisplayName());

                chkEnablePll.setSelected(false);
            } else if (selectedSetting.equals(CFG_BIT_SETTING_SOSC)) {
                currentSource = SelectedSource.SECONDARY_OCILLATOR;
                // With fewer than five items the SOSC entry is missing, so it is appended before
                // being selected, and the SOSC checkbox is ticked to match.
                if (cmbClockSource.getItemCount() < (SelectedSource.SECONDARY_OCILLATOR.getIdx() + 1)) {
                    cmbClockSource.addItem(currentSource.getDisplayName());
                }
                cmbClockSource.setSelectedItem(currentSource.getDisplayName());
                chkUseSecOsc.setSelected(true);
            }

        } else if (bitName.equals(CFG_BIT_PLLDIV)) {
            // PLLMODE is shown only for primary, external or FRC sources. For any other source the
            // input stays 0 and the applicability check fails. The stored option name is mapped
            // back to combo text, and an unmapped name, such as the disabling name, falls back to
            // "1:1".
            int iFreqIn = 0;
            if (currentSource == SelectedSource.PRIMARY_OSCILLATOR || currentSource == SelectedSource.EXTERNAL_CLOCK) {
                iFreqIn = ClockFormatter.FreqToInt(cmbPrimOscValue.getSelectedItem().toString());
            } else if (currentSource == SelectedSource.FRC) {
                iFreqIn = ClockFormatter.FreqToInt(txtFrcPostScalerFreq.getText());
            }
            if (chkEnablePll.isSelected() && checkForPllApplicability(iFreqIn)) {
                ComboUpdatePllDivisorOptions(iFreqIn);
                cmbPllPreScaler.setEnabled(true);
                bIgnoreEvent = true;
                if (mapPllPreScalerSettingToCombo.containsKey(selectedSetting)) {
                    selectedSetting = mapPllPreScalerSettingToCombo.get(selectedSetting);
                } else {
                    selectedSetting = "1:1";
                }
                cmbPllPreScaler.setSelectedItem(selectedSetting);
                bIgnoreEvent = false;
            }

        }
        bIgnoreEvent = false;
    }

    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The
     * content of this method is always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated
    // Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        cmbClockSource = new javax.swing.JComboBox<>();
        jLabel1 = new javax.swing.JLabel();
        inputFrequencyLbl = new javax.swing.JLabel();
        cmbFrcPostScaler = new javax.swing.JComboBox<>();
        lblFrcPostScaler = new javax.swing.JLabel();
        txtCpuFreq = new javax.swing.JTextField();
        jLabel5 = new javax.swing.JLabel();
        txtFrcPostScalerFreq = new javax.swing.JTextField();
        lblFrcPostScalerHz = new javax.swing.JLabel();
        inputFrequencyLbl4 = new javax.swing.JLabel();
        txtFoscDiv2 = new javax.swing.JTextField();
        inputFrequencyLbl5 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        chkClockSwitchingEn = new javax.swing.JCheckBox();
        chkFailSafeMonitorEn = new javax.swing.JCheckBox();
        chkUseSecOsc = new javax.swing.JCheckBox();
        txtSecOscFreqInput = new javax.swing.JTextField();
        lblSoscFreqHz = new javax.swing.JLabel();
        lblAutoTuningMode = new javax.swing.JLabel();
        cmbAutoTuningMode = new javax.swing.JComboBox<>();
        txtUsbClockFreq = new javax.swing.JTextField();
        lblUsbClock = new javax.swing.JLabel();
        lblUsbClockHz = new javax.swing.JLabel();
        cmbPrimOscValue = new javax.swing.JComboBox<>();
        chkUseCLKO = new JCheckBox();
        lpnlPLL = new javax.swing.JPanel();
        cmbPllPreScaler = new javax.swing.JComboBox<>();
        lblPllPreScalerHz = new javax.swing.JLabel();
        txtPllPreScalerFreq = new javax.swing.JTextField();
        lblPllPreScaler = new javax.swing.JLabel();
        txtCpuDivisorFreq = new javax.swing.JTextField();
        lblCpuDivisorFreqHz = new javax.swing.JLabel();
        cmbCpuDivisor = new javax.swing.JComboBox<>();
        lblCpuDivisor = new javax.swing.JLabel();

        setBorder(javax.swing.BorderFactory.createTitledBorder("Clock"));

        // The items must stay in SelectedSource idx order 0 to 3. The secondary oscillator entry
        // is appended at index 4, and only while it is enabled.
        cmbClockSource.setModel(new javax.swing.DefaultComboBoxModel<>(
                new String[]{"FRC Oscillator (8 MHz)", "Primary Oscillator (3.5 MHz - 32 MHz)", "External Clock (0 - 48 MHz)", "LPRC Oscillator (31 kHz)"}));
        cmbClockSource.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                cmbClockSourceItemStateChanged(evt);
            }
        });

        jLabel1.setText("Clock Source");

        inputFrequencyLbl.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        inputFrequencyLbl.setText("Hz");

        // Item i divides by 2 to the power i, except the last, which divides by 256; see
        // handleFRCPostScaler.
        cmbFrcPostScaler.setModel(new javax.swing.DefaultComboBoxModel<>(
                new String[]{"1:1", "1:2", "1:4", "1:8", "1:16", "1:32", "1:64", "1:256"}));
        cmbFrcPostScaler.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                cmbFrcPostScalerItemStateChanged(evt);
            }
        });

        lblFrcPostScaler.setText("FRC Postscaler");

        txtCpuFreq.setEditable(false);
        txtCpuFreq.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        txtCpuFreq.setText("0");

        jLabel5.setText("Fosc");


        txtFrcPostScalerFreq.setEditable(false);
        txtFrcPostScalerFreq.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        txtFrcPostScalerFreq.setText("8,000,000");

        lblFrcPostScalerHz.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblFrcPostScalerHz.setText("Hz");

        inputFrequencyLbl4.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        inputFrequencyLbl4.setText("Hz");

        txtFoscDiv2.setEditable(false);
        txtFoscDiv2.setHorizontalAlignment(javax.swing.JTextField.RIGHT);

        inputFrequencyLbl5.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        inputFrequencyLbl5.setText("Hz");

        jLabel6.setText("Fosc/2");

        chkClockSwitchingEn.setText("Enable Clock Switching");
        chkClockSwitchingEn.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                chkClockSwitchingEnItemStateChanged(evt);
            }
        });

        chkFailSafeMonitorEn.setText("Enable Fail-Safe Monitor");
        chkFailSafeMonitorEn.setEnabled(false);
        chkFailSafeMonitorEn.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                chkFailSafeMonitorEnItemStateChanged(evt);
            }
        });

        chkUseSecOsc.setText("Use Seconday Oscillator (31,000 - 33,000 kHz)");
        chkUseSecOsc.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                chkUseSecOscItemStateChanged(evt);
            }
        });

        txtSecOscFreqInput.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // Leaving the SOSC field restores the last valid value when the current entry is invalid.
        txtSecOscFreqInput.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                clockEntryFocusLost(evt);
            }
        });

        lblSoscFreqHz.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblSoscFreqHz.setText("Hz");

        lblAutoTuningMode.setText("Auto Tuning Mode");

        // Starts with Disable only; updateAutoTuningCombo adds the USB and SOSC entries when they
        // apply.
        cmbAutoTuningMode.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Disable"}));
        cmbAutoTuningMode.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                cmbAutoTuningModeItemStateChanged(evt);
            }
        });

        txtUsbClockFreq.setEditable(false);
        txtUsbClockFreq.setHorizontalAlignment(javax.swing.JTextField.RIGHT);

        lblUsbClock.setText("USB Clock");
        lblUsbClock.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);

        lblUsbClockHz.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblUsbClockHz.setText("Hz");

        // Starts disabled. handleClockSourceEvent enables it, and makes it editable, for primary
        // and external sources, and ComboSelectNewFrequency replaces these items.
        cmbPrimOscValue.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"4,000,000", "8,000,000", "12,000,000", "16,000,000", "20,000,000", "24,000,000", "32,000,000", "48,000,000"}));
        cmbPrimOscValue.setEnabled(false);
        cmbPrimOscValue.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                cmbPrimOscValueItemStateChanged(evt);
            }
        });
        cmbPrimOscValue.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                cmbPrimOscValueFocusLost(evt);
            }
        });
        cmbPrimOscValue.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                cmbPrimOscValueKeyPressed(evt);
            }
        });

        chkUseCLKO.setText("Use OSCO/CLKO as CLKO (Fosc/2)");
        chkUseCLKO.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                chkUseCLKOItemStateChanged(evt);
            }
        });

        lpnlPLL.setBorder(javax.swing.BorderFactory.createTitledBorder("PLL"));

        // Placeholder items. updatePllPreScalerCombo replaces the model with options built from
        // the PLLMODE config bit, in N:1 or 1:N form.
        cmbPllPreScaler.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"1:1", "1:2", "1:4", "1:8", "1:16", "1:32", "1:64", "1:256"}));
        cmbPllPreScaler.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                cmbPllPreScalerItemStateChanged(evt);
            }
        });

        lblPllPreScalerHz.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblPllPreScalerHz.setText("Hz");

        txtPllPreScalerFreq.setEditable(false);
        txtPllPreScalerFreq.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        txtPllPreScalerFreq.setText("32,000,000");

        lblPllPreScaler.setText("PLL Prescaler");

        txtCpuDivisorFreq.setEditable(false);
        txtCpuDivisorFreq.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        txtCpuDivisorFreq.setText("32,000,000");

        lblCpuDivisorFreqHz.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblCpuDivisorFreqHz.setText("Hz");

        // handlePllCpuDivisor strips the "1:" prefix from the chosen item and divides by the
        // remaining number.
        cmbCpuDivisor.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"1:1", "1:2", "1:4", "1:8"}));
        cmbCpuDivisor.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                cmbCpuDivisorItemStateChanged(evt);
            }
        });

        lblCpuDivisor.setText("CPU Divisor");

        // PLL sub-panel layout: a prescaler row and a CPU divisor row, each with its frequency
        // field, Hz label, combo and caption.
        javax.swing.GroupLayout lpnlPLLLayout = new javax.swing.GroupLayout(lpnlPLL);
        lpnlPLL.setLayout(lpnlPLLLayout);
        lpnlPLLLayout.setHorizontalGroup(
                lpnlPLLLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(lpnlPLLLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(lpnlPLLLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                        .addComponent(txtCpuDivisorFreq, javax.swing.GroupLayout.PREFERRED_SIZE, 86, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtPllPreScalerFreq, javax.swing.GroupLayout.PREFERRED_SIZE, 86, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(lpnlPLLLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                        .addComponent(lblCpuDivisorFreqHz, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblPllPreScalerHz, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(lpnlPLLLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addGroup(lpnlPLLLayout.createSequentialGroup()
                                                .addComponent(cmbCpuDivisor, javax.swing.GroupLayout.PREFERRED_SIZE, 65, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(lblCpuDivisor))
                                        .addGroup(lpnlPLLLayout.createSequentialGroup()
                                                .addComponent(cmbPllPreScaler, javax.swing.GroupLayout.PREFERRED_SIZE, 65, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(lblPllPreScaler)))
                                .addContainerGap(35, Short.MAX_VALUE))
        );
        lpnlPLLLayout.setVerticalGroup(
                lpnlPLLLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(lpnlPLLLayout.createSequentialGroup()
                                .addGap(7, 7, 7)
                                .addGroup(lpnlPLLLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(cmbPllPreScaler, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblPllPreScaler)
                                        .addComponent(txtPllPreScalerFreq, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblPllPreScalerHz))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(lpnlPLLLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(cmbCpuDivisor, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblCpuDivisor)
                                        .addComponent(txtCpuDivisorFreq, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblCpuDivisorFreqHz))
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Main layout: one column of rows from the clock source down to auto tuning, with the PLL
        // panel between the FRC postscaler row and the Fosc row.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addGap(62, 62, 62)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(chkUseCLKO)
                                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                                .addGroup(layout.createSequentialGroup()
                                                        .addComponent(txtUsbClockFreq, javax.swing.GroupLayout.PREFERRED_SIZE, 86, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(lblUsbClockHz, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(lblUsbClock))
                                                .addGroup(layout.createSequentialGroup()
                                                        .addComponent(lblAutoTuningMode)
                                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(cmbAutoTuningMode, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                                .addComponent(chkClockSwitchingEn)
                                                .addGroup(layout.createSequentialGroup()
                                                        .addGap(21, 21, 21)
                                                        .addComponent(chkFailSafeMonitorEn))
                                                .addGroup(layout.createSequentialGroup()
                                                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                                                .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                                                        .addGap(1, 1, 1)
                                                                        .addComponent(cmbPrimOscValue, javax.swing.GroupLayout.PREFERRED_SIZE, 85, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                        .addComponent(inputFrequencyLbl, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE))
                                                                .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                                                        .addComponent(txtFrcPostScalerFreq, javax.swing.GroupLayout.PREFERRED_SIZE, 86, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                        .addComponent(lblFrcPostScalerHz, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)))
                                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                                .addGroup(layout.createSequentialGroup()
                                                                        .addComponent(cmbFrcPostScaler, javax.swing.GroupLayout.PREFERRED_SIZE, 65, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                        .addComponent(lblFrcPostScaler))
                                                                .addGroup(layout.createSequentialGroup()
                                                                        .addComponent(cmbClockSource, javax.swing.GroupLayout.PREFERRED_SIZE, 180, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                        .addComponent(jLabel1))))
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(txtFoscDiv2, javax.swing.GroupLayout.PREFERRED_SIZE, 86, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(inputFrequencyLbl5, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jLabel6))
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(chkUseSecOsc)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(txtSecOscFreqInput, javax.swing.GroupLayout.PREFERRED_SIZE, 91, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(lblSoscFreqHz, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(txtCpuFreq, javax.swing.GroupLayout.PREFERRED_SIZE, 86, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(inputFrequencyLbl4, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jLabel5)))
                                        .addComponent(lpnlPLL, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(62, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addGap(30, 30, 30)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(inputFrequencyLbl)
                                        .addComponent(cmbClockSource, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel1)
                                        .addComponent(cmbPrimOscValue, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(cmbFrcPostScaler, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblFrcPostScaler)
                                        .addComponent(txtFrcPostScalerFreq, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblFrcPostScalerHz))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(lpnlPLL, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(txtCpuFreq, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(inputFrequencyLbl4)
                                        .addComponent(jLabel5))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(txtFoscDiv2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel6)
                                        .addComponent(inputFrequencyLbl5))
                                .addGap(5, 5, 5)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(txtUsbClockFreq, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblUsbClock)
                                        .addComponent(lblUsbClockHz))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(chkUseCLKO)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(chkUseSecOsc)
                                        .addComponent(txtSecOscFreqInput, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblSoscFreqHz))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(chkClockSwitchingEn)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(chkFailSafeMonitorEn)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblAutoTuningMode)
                                        .addComponent(cmbAutoTuningMode, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addGap(22, 22, 22))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void chkClockSwitchingEnItemStateChanged(java.awt.event.ItemEvent evt) {// GEN-FIRST:event_chkClockSwitchingEnItemStateChanged
        if (bIgnoreEvent) {
            return;
        }
        // Only a change made while the box holds focus, that is by the user, sends FCKSM.
        // Unticking also clears and greys the fail-safe box, whose own handler then sends nothing
        // because that box lacks focus.
        if (chkClockSwitchingEn.hasFocus()) {
            Pair<String, String> configState;
            if (evt.getStateChange() == ItemEvent.SELECTED) {
                chkFailSafeMonitorEn.setEnabled(true);
                configState = new Pair<>(CFG_BIT_FCKSM, CFG_BIT_SETTING_CSECMD); //Clock switching enabled, FSCM disabled
            } else {
                chkFailSafeMonitorEn.setEnabled(false);
                chkFailSafeMonitorEn.setSelected(false);
                configState = new Pair<>(CFG_BIT_FCKSM, CFG_BIT_SETTING_CSDCMD); //FSCM Disabled
            }
            fireSystemEvent(Action.CFG_SET, configState);
        }
        setCONFIG2FCKSM();
    }// GEN-LAST:event_chkClockSwitchingEnItemStateChanged

    private void chkFailSafeMonitorEnItemStateChanged(java.awt.event.ItemEvent evt) {// GEN-FIRST:event_chkFailSafeMonitorEnItemStateChanged
        if (bIgnoreEvent) {
            return;
        }
        if (chkFailSafeMonitorEn.hasFocus()) {
            Pair<String, String> configState;
            // Fail-safe monitoring needs clock switching on, so the two states map to CSECME and
            // CSECMD, never CSDCMD.
            if (evt.getStateChange() == ItemEvent.SELECTED) {
                configState = new Pair<>(CFG_BIT_FCKSM, CFG_BIT_SETTING_CSECME); //FSCM Enabled
            } else {
                configState = new Pair<>(CFG_BIT_FCKSM, CFG_BIT_SETTING_CSECMD); //FSCM Disabled
            }

            fireSystemEvent(Action.CFG_SET, configState);
        }
        setCONFIG2FCKSM();
    }// GEN-LAST:event_chkFailSafeMonitorEnItemStateChanged

    private void cmbFrcPostScalerItemStateChanged(java.awt.event.ItemEvent evt) {// GEN-FIRST:event_cmbFrcPostScalerItemStateChanged
        if (bIgnoreEvent) {
            return;
        }

        // For the FRC source the primary combo holds the fixed FRC frequency, which serves as the
        // postscaler input here. RCDIV is rebuilt from the ratio: 8,000,000 / 2,000,000 = 4 gives
        // "FRC/4", and 1:256 gives an output of 31,250, so 8,000,000 / 31,250 = 256. FNOSC then
        // switches between FRC and FRCDIV, and PLLMODE follows the new PLL input.
        int iFrcIn = ClockFormatter.FreqToInt(cmbPrimOscValue.getSelectedItem().toString());
        int iFrcOut = handleFRCPostScaler(iFrcIn);
        calculateFrequencies();
        fireSystemEvent(Action.SFR_SET, new Pair<>(SET_CLKDIV_RCDIV_ALIAS, String.format("FRC/%d", iFrcIn / iFrcOut)));
        setCONFIG2FNOSC();
        setCONFIG4PLLDIV();
    }// GEN-LAST:event_cmbFrcPostScalerItemStateChanged

    private void chkUseSecOscItemStateChanged(java.awt.event.ItemEvent evt) {// GEN-FIRST:event_chkUseSecOscItemStateChanged
        if (bIgnoreEvent) {
            return;
        }

        // Frequencies, tuning options and OSCTUN are refreshed on every toggle; the events below
        // are sent only for a user toggle made with focus.
        calculateFrequencies();
        updateAutoTuningCombo();
        setREGOSCTUN();

        txtSecOscFreqInput.setEnabled(chkUseSecOsc.isSelected());
        if (chkUseSecOsc.hasFocus()) {
            // Builds the enable statement from the OSCCON register and SOSCEN setting names. For
            // names OSCCON and SOSCEN it reads "OSCCONbits.SOSCEN = " followed by "1;" or "0;".
            String soscSFR = oscconReg.getName() + "bits."
                    + oscconReg.getSettingByAlias(SET_OSCCON_SOSCEN_ALIAS).getName() + " = ";
            Pair<String, String> clockSetting;
            Pair<String, String> soscSetting;
            if (evt.getStateChange() == ItemEvent.SELECTED) {
                // Ticking appends SOSC as the fifth clock source if it is absent. Unticking
                // removes it only when it is the last item, and reports (0, value) so listeners
                // see the oscillator go away.
                if (cmbClockSource.getItemCount() < (SelectedSource.SECONDARY_OCILLATOR.getIdx() + 1)) {
                    cmbClockSource.addItem(SelectedSource.SECONDARY_OCILLATOR.getDisplayName());
                }
                txtSecOscFreqInput.setEditable(true);
                txtSecOscFreqInput.setText(ClockFormatter.IntToFreq(secondaryOscValue)); //show the current SOSC value
                clockSetting = new Pair<>(ClockFormatter.IntToShortFreq(secondaryOscValue),
                        ClockFormatter.IntToShortFreq(0)); //sending in 0 as current value ensured that the value is
                                                           // always broadcast
                soscSetting = new Pair<>(SOSC_SETTING, soscSFR + SOSC_ENABLED);
            } else {
                if (cmbClockSource.getItemCount() == (SelectedSource.SECONDARY_OCILLATOR.getIdx() + 1)) {
                    cmbClockSource.removeItem(SelectedSource.SECONDARY_OCILLATOR.getDisplayName());
                }
                txtSecOscFreqInput.setEditable(false);
                clockSetting = new Pair<>(ClockFormatter.IntToShortFreq(0),
                        ClockFormatter.IntToShortFreq(secondaryOscValue));
                soscSetting = new Pair<>(SOSC_SETTING, soscSFR + SOSC_DISABLED);
            }
            fireSystemEvent(Action.SOSC_CLOCK_SET, clockSetting);
            fireSystemEvent(Action.ADDITIONAL_SETTING, soscSetting);
        }
        txtSecOscFreqInput.setEnabled(chkUseSecOsc.isSelected());
        setCONFIG3SOSCEL();
    }// GEN-LAST:event_chkUseSecOscItemStateChanged

    private void clockEntryFocusLost(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_clockEntryFocusLost
        if (bIgnoreEvent) {
            return;
        }
        Object src = evt.getSource();
        // An invalid SOSC entry is replaced, on focus loss, by the last value that
        // checkSOSCFrequency accepted.
        if (src.equals(txtSecOscFreqInput)) {
            if (!secondaryOscValid) {
                txtSecOscFreqInput.setText(ClockFormatter.IntToFreq(secondaryOscValue));
            }
        }
    }// GEN-LAST:event_clockEntryFocusLost

    private void cmbCpuDivisorItemStateChanged(java.awt.event.ItemEvent evt) {// GEN-FIRST:event_cmbCpuDivisorItemStateChanged
        if (bIgnoreEvent) {
            return;
        }
        // The CPU divisor acts on the PLL output shown in the prescaler field. CPDIV is sent as
        // the ratio of input to output: 32,000,000 Hz with 1:4 gives 8,000,000 Hz and "1:4".
        int iFreqIn = ClockFormatter.FreqToInt(txtPllPreScalerFreq.getText());

        int iFreqOut = handlePllCpuDivisor(iFreqIn);
        dispFinalCpuFrequencies(iFreqOut);
        fireSystemEvent(Action.SFR_SET, new Pair<>(SET_CLKDIV_CPDIV_ALIAS, String.format("1:%d", iFreqIn / iFreqOut)));
    }// GEN-LAST:event_cmbCpuDivisorItemStateChanged

    private void cmbAutoTuningModeItemStateChanged(java.awt.event.ItemEvent evt) {// GEN-FIRST:event_cmbAutoTuningModeItemStateChanged
        if (bIgnoreEvent) {
            return;
        }
        // A user change of tuning mode goes straight to OSCTUN.
        setREGOSCTUN();
    }// GEN-LAST:event_cmbAutoTuningModeItemStateChanged

    private void cmbPrimOscValueFocusLost(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_cmbPrimOscValueFocusLost
    }// GEN-LAST:event_cmbPrimOscValueFocusLost

    private void cmbPrimOscValueItemStateChanged(java.awt.event.ItemEvent evt) {// GEN-FIRST:event_cmbPrimOscValueItemStateChanged
        if (bIgnoreEvent) {
            return;
        }
        // A typed or picked frequency is clamped and added to the list by ComboSelectNewFrequency.
        // The new input then flows through the frequency chain and into PLLMODE.
        ComboSelectNewFrequency(ClockFormatter.FreqToInt(cmbPrimOscValue.getSelectedItem().toString()));
        calculateFrequencies();
        setCONFIG4PLLDIV();

    }// GEN-LAST:event_cmbPrimOscValueItemStateChanged

    private void cmbPrimOscValueKeyPressed(KeyEvent evt) {// GEN-FIRST:event_cmbPrimOscValueKeyPressed
    }// GEN-LAST:event_cmbPrimOscValueKeyPressed

    private void cmbPllPreScalerItemStateChanged(java.awt.event.ItemEvent evt) {// GEN-FIRST:event_cmbPllPreScalerItemStateChanged
        if (bIgnoreEvent) {
            return;
        }

        // The PLL input is the postscaled FRC frequency for FRC and the primary combo value
        // otherwise. Multiplier options bypass the CPU divisor and give no USB clock. Divider
        // options pass through the divisor and give a USB clock of PLL output × 3 / 2. This
        // repeats the post-PLL part of handlePllStages, then sends PLLMODE with PLLSS, and PLLEN.
        int iFreqIn = 0;
        if (currentSource == SelectedSource.FRC) {
            iFreqIn = ClockFormatter.FreqToInt(txtFrcPostScalerFreq.getText());
        } else {
            iFreqIn = ClockFormatter.FreqToInt(cmbPrimOscValue.getSelectedItem().toString());
        }
        int iPllOutputFreq = handlePllPreScaler(iFreqIn);
        if (bPllMultiplierMode) {
            cmbCpuDivisor.setEnabled(false);
            txtCpuDivisorFreq.setEnabled(false);
            txtCpuDivisorFreq.setText("");
            dispFinalCpuFrequencies(iPllOutputFreq);
            dispFinalUsbFrequencies(0);

        } else {
            cmbCpuDivisor.setEnabled(true);
            txtCpuDivisorFreq.setEnabled(true);
            txtCpuDivisorFreq.setText("");
            int iCpuFreq = handlePllCpuDivisor(iPllOutputFreq);
            dispFinalCpuFrequencies(iCpuFreq);
            dispFinalUsbFrequencies((iPllOutputFreq * iPllCpuFixedDivider) / iPllUsbFixedDivider);
        }

        setCONFIG4PLLDIV();
        setREGPLLEN();
    }// GEN-LAST:event_cmbPllPreScalerItemStateChanged

    private void cmbClockSourceItemStateChanged(java.awt.event.ItemEvent evt) {// GEN-FIRST:event_cmbClockSourceItemStateChanged
        if (bIgnoreEvent) {
            return;
        }
        // The combo index becomes the source through the SelectedSource idx order.
        // handleClockSourceEvent(true) then resets the controls, recomputes, and sends all
        // source-dependent config bits and registers.
        currentSource = SelectedSource.getSelectedSource(cmbClockSource.getSelectedIndex());
        handleClockSourceEvent(true);
    }// GEN-LAST:event_cmbClockSourceItemStateChanged

    private void chkUseCLKOItemStateChanged(java.awt.event.ItemEvent evt) {// GEN-FIRST:event_chkUseCLKOItemStateChanged
        // There is no bIgnoreEvent check here. The focus check alone keeps programmatic changes
        // from setConfigBit from sending OSCIOFCN.
        if (chkUseCLKO.hasFocus()) {

            Pair<String, String> configState;
            if (evt.getStateChange() == ItemEvent.SELECTED) {
                configState = new Pair<>(CFG_BIT_OSCIOFCN, CFG_BIT_SETTING_OFF); //Use CLKO output {CFG_BIT, SETTING}
            } else {

                configState = new Pair<>(CFG_BIT_OSCIOFCN, CFG_BIT_SETTING_ON); //Use OSCO/CLKO as IO {CFG_BIT, SETTING}
            }

            fireSystemEvent(Action.CFG_SET, configState);
        }
        setCONFIG2OSCIOFCN();
    }// GEN-LAST:event_chkUseCLKOItemStateChanged

    private void chkEnablePllItemStateChanged(java.awt.event.ItemEvent evt) {
        if (bIgnoreEvent) {
            return;
        }
        // The PLL input is the postscaled FRC frequency or the primary combo value; LPRC and SOSC
        // give 0. After the stages are recomputed, PLLEN, then FNOSC (the PLL names versus the
        // plain ones), then PLLMODE are sent.
        int iFreq = 0;
        if (currentSource == SelectedSource.FRC) {
            iFreq = ClockFormatter.FreqToInt(txtFrcPostScalerFreq.getText());
        } else if (currentSource == SelectedSource.PRIMARY_OSCILLATOR || currentSource == SelectedSource.EXTERNAL_CLOCK) {
            iFreq = ClockFormatter.FreqToInt(cmbPrimOscValue.getSelectedItem().toString());
        }
        handlePllStages(iFreq);
        setREGPLLEN();
        setCONFIG2FNOSC();
        setCONFIG4PLLDIV();

    }

    /**
     * The divisor is 2 to the power of the selected index; for example index 3 (1:8) turns
     * 8,000,000 into 1,000,000 Hz. The last item, index 7, is 1:256 rather than 1:128, so it is
     * handled separately. The result is both shown and returned.
     */
    private int handleFRCPostScaler(int iFreq) {

        int divisor;
        if (cmbFrcPostScaler.getSelectedIndex() == 7) {
            divisor = 256;
        } else {
            divisor = (1 << cmbFrcPostScaler.getSelectedIndex());
        }
        int iFreqResult = (iFreq / divisor);
        txtFrcPostScalerFreq.setText(ClockFormatter.IntToFreq(iFreqResult));
        return (iFreqResult);
    }

    /**
     * Recomputes the whole chain for the current source. The PLL controls are first greyed, then
     * re-enabled only when checkForPllApplicability accepts the PLL input; otherwise the input
     * itself becomes Fosc with no USB clock. FRC is divided by its postscaler before that test:
     * 8,000,000 with 1:2 gives 4,000,000, which qualifies. LPRC and SOSC never use the PLL, and
     * the SOSC text is used without a range check. DEFAULT changes nothing.
     */
    private void calculateFrequencies() {
        int ifreq = 0;
        updatePllGui(false);

        switch (currentSource) {
        case EXTERNAL_CLOCK:
        case PRIMARY_OSCILLATOR:
            ifreq = getInputFrequency(false);
            if (true == checkForPllApplicability(ifreq)) {
                lpnlPLL.setEnabled(true);
                chkEnablePll.setEnabled(true);
                cmbPllPreScaler.setEnabled(true);
                ComboUpdatePllDivisorOptions(ifreq);
                handlePllStages(ifreq);
            } else {
                lpnlPLL.setEnabled(false);
                chkEnablePll.setEnabled(false);
                dispFinalCpuFrequencies(ifreq);
                dispFinalUsbFrequencies(0);
            }
            break;

        case FRC:
            ifreq = getInputFrequency(false);
            ifreq = handleFRCPostScaler(ifreq);
            if (true == checkForPllApplicability(ifreq)) {
                lpnlPLL.setEnabled(true);
                chkEnablePll.setEnabled(true);
                cmbPllPreScaler.setEnabled(true);
                ComboUpdatePllDivisorOptions(ifreq);
                handlePllStages(ifreq);
            } else {
                lpnlPLL.setEnabled(false);
                chkEnablePll.setEnabled(false);
                dispFinalCpuFrequencies(ifreq);
                dispFinalUsbFrequencies(0);
            }
            break;
        case LPRC_31k:
            ifreq = getInputFrequency(false);
            dispFinalCpuFrequencies(ifreq);
            dispFinalUsbFrequencies(0);
            break;

        case SECONDARY_OCILLATOR:
            ifreq = ClockFormatter.FreqToInt(txtSecOscFreqInput.getText());
            dispFinalCpuFrequencies(ifreq);
            dispFinalUsbFrequencies(0);
            break;
        default:
            break;
        }
    }

    /**
     * Enabling only turns the PLL fields and combos on; disabling also blanks both frequency
     * fields.
     */
    private void updatePllGui(boolean bEnabled) {
        if (bEnabled == true) {
            txtPllPreScalerFreq.setEnabled(true);
            cmbPllPreScaler.setEnabled(true);
            cmbCpuDivisor.setEnabled(true);
            txtCpuDivisorFreq.setEnabled(true);
        } else {
            // reset PLL frequencies and disable the controls
            txtPllPreScalerFreq.setText("");
            txtPllPreScalerFreq.setEnabled(false);
            cmbPllPreScaler.setEnabled(false);
            cmbCpuDivisor.setEnabled(false);
            txtCpuDivisorFreq.setEnabled(false);
            txtCpuDivisorFreq.setText("");
        }
    }

    /**
     * The PLL checkbox is usable only when the prescaler list has options. With the PLL ticked,
     * the prescaler choice sets the mode. Multiplier mode bypasses the CPU divisor. Divider mode
     * feeds it and computes USB as PLL output × 3 / 2, so 32,000,000 gives 48,000,000. Unticked,
     * the input passes straight to Fosc. The return value is the divided CPU frequency in divider
     * mode and the input otherwise; every call site in this class ignores it.
     */
    private int handlePllStages(int ifreq) {
        lpnlPLL.setEnabled(true);

        if (cmbPllPreScaler.getItemCount() > 0) {
            chkEnablePll.setEnabled(true);
        } else {
            chkEnablePll.setEnabled(false);
        }

        if (true == chkEnablePll.isSelected()) {
            updatePllGui(true);
            int iPllOutputFreq = handlePllPreScaler(ifreq);
            if (bPllMultiplierMode) {
                cmbCpuDivisor.setEnabled(false);
                txtCpuDivisorFreq.setEnabled(false);
                txtCpuDivisorFreq.setText("");
                dispFinalCpuFrequencies(iPllOutputFreq);
                dispFinalUsbFrequencies(0);

            } else {
                cmbCpuDivisor.setEnabled(true);
                txtCpuDivisorFreq.setEnabled(true);
                txtCpuDivisorFreq.setText("");
                ifreq = handlePllCpuDivisor(iPllOutputFreq);
                dispFinalCpuFrequencies(ifreq);
                dispFinalUsbFrequencies((iPllOutputFreq * iPllCpuFixedDivider) / iPllUsbFixedDivider);
            }

        } else if (false == chkEnablePll.isSelected()) {
            // reset PLL frequencies and disable the controls
            updatePllGui(false);
            dispFinalCpuFrequencies(ifreq);
            dispFinalUsbFrequencies(0);
        }
        return ifreq;
    }

    /**
     * Input ranges in Hz, inclusive. FRC and external clocks accept 1,970,000 to 48,480,000, or
     * 2,000,000 to 8,000,000 when multiplier options exist. Primary crystals accept 4,000,000 to
     * 8,000,000 or 12,000,000 to 32,000,000, so 10,000,000 is rejected. LPRC, SOSC and DEFAULT
     * always return false.
     */
    private boolean checkForPllApplicability(int inputfreq) {

        if (currentSource == SelectedSource.FRC || currentSource == SelectedSource.EXTERNAL_CLOCK) {
            if (inputfreq >= 1970000 && inputfreq <= 48480000) {
                return true;

            } else if ((bPllMultiplierOptionsAvailable) && (inputfreq >= 2000000 && inputfreq <= 8000000)) {
                return true;
            }
        } else if (currentSource == SelectedSource.PRIMARY_OSCILLATOR) {
            if ((inputfreq >= 4000000 && inputfreq <= 8000000) | (inputfreq >= 12000000 && inputfreq <= 32000000)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses the selected "M:D" text. An M other than 1 means multiplier mode with an output of M
     * × input, so "4:1" turns 8,000,000 into 32,000,000. Otherwise the input is divided by D, then
     * multiplied by 24 and divided by 3: "1:2" turns 8,000,000 into 4,000,000 and then 32,000,000.
     * A non-positive result blanks and greys the field. An empty combo makes getSelectedItem
     * return null, and the split then throws.
     */
    private int handlePllPreScaler(int iFreq) {
        String[] sArComboOption = cmbPllPreScaler.getSelectedItem().toString().split(":");

        int iMultiplier = Integer.parseInt(sArComboOption[0]);
        int iDivisor = Integer.parseInt(sArComboOption[1]);
        int iResultFreq = 0;

        if (iMultiplier != 1) {
            iResultFreq = (iFreq * iMultiplier);
            bPllMultiplierMode = true;
        } else {
            iResultFreq = ((iFreq / iDivisor) * iPllMultiplier) / iPllCpuFixedDivider;
            bPllMultiplierMode = false;
        }
        if (iResultFreq > 0) {
            txtPllPreScalerFreq.setText(ClockFormatter.IntToFreq(iResultFreq));
            txtPllPreScalerFreq.setEnabled(true);
        } else {
            txtPllPreScalerFreq.setText("");
            txtPllPreScalerFreq.setEnabled(false);
        }
        return iResultFreq;
    }

    /**
     * For example "1:2" on 32,000,000 gives 16,000,000 Hz. A result of 0 or less blanks and greys
     * the field.
     */
    private int handlePllCpuDivisor(int iFreq) {
        String sDivisor = cmbCpuDivisor.getSelectedItem().toString().replace("1:", "");
        int divisor = ClockFormatter.StringToInt(sDivisor);
        int iResultFreq = iFreq / divisor;
        if (iResultFreq > 0) {
            txtCpuDivisorFreq.setText(ClockFormatter.IntToFreq(iResultFreq));
            txtCpuDivisorFreq.setEnabled(true);
        } else {
            txtCpuDivisorFreq.setText("");
            txtCpuDivisorFreq.setEnabled(false);
        }
        return iResultFreq;
    }

    /**
     * A non-positive Fosc shows Error in red bold in both fields and skips updateRegisters, so no
     * clock event carries an invalid value. A valid value shows Fosc and Fosc/2, for example
     * 32,000,000 and 16,000,000. It also refreshes primaryOscValue from the combo, which for FRC
     * or LPRC holds the fixed internal value. primexternalOscValue follows only when a primary or
     * external source is in range.
     */
    private void dispFinalCpuFrequencies(int iFosc) {
        if (iFosc <= 0) {
            txtCpuFreq.setText("Error");
            txtCpuFreq.setForeground(Color.red);
            txtCpuFreq.setFont(txtCpuFreq.getFont().deriveFont(Font.BOLD));

            txtFoscDiv2.setText("Error");
            txtFoscDiv2.setForeground(Color.red);
            txtFoscDiv2.setFont(txtFoscDiv2.getFont().deriveFont(Font.BOLD));
        } else {
            txtCpuFreq.setText(ClockFormatter.IntToFreq(iFosc));
            txtCpuFreq.setForeground(Color.black);
            txtCpuFreq.setFont(txtCpuFreq.getFont().deriveFont(Font.PLAIN));

            txtFoscDiv2.setText(ClockFormatter.IntToFreq((iFosc / 2)));
            txtFoscDiv2.setForeground(Color.black);
            txtFoscDiv2.setFont(txtFoscDiv2.getFont().deriveFont(Font.PLAIN));

            primaryOscValue = ClockFormatter.FreqToInt(cmbPrimOscValue.getSelectedItem().toString());
            if ((currentSource == SelectedSource.EXTERNAL_CLOCK || currentSource == SelectedSource.PRIMARY_OSCILLATOR)
                    && (primaryOscValue >= currentSource.getMin() && primaryOscValue <= currentSource.getMax())) {
                primexternalOscValue = primaryOscValue;
            }

            updateRegisters(iFosc);
        }
    }

    /**
     * Three states. Exactly 48,000,000 Hz displays normally. A value of 0 blanks the field and
     * greys the USB labels. Anything else is shown with a warning icon loaded from the class path
     * and with RES_USB_FREQ_TOOLTIP.
     */
    private void dispFinalUsbFrequencies(int iFusb) {
        if (iUsbFrequency == iFusb) {
            txtUsbClockFreq.setText(ClockFormatter.IntToFreq(iFusb));
            txtUsbClockFreq.setForeground(Color.black);
            txtUsbClockFreq.setFont(txtUsbClockFreq.getFont().deriveFont(Font.PLAIN));
            lblUsbClockHz.setEnabled(true);
            lblUsbClock.setEnabled(true);
            lblUsbClock.setIcon(null);
            lblUsbClock.setToolTipText(null);
        } else if (0 == iFusb) {
            txtUsbClockFreq.setText("");
            txtUsbClockFreq.setForeground(Color.black);
            txtUsbClockFreq.setFont(txtUsbClockFreq.getFont().deriveFont(Font.PLAIN));
            lblUsbClockHz.setEnabled(false);
            lblUsbClock.setEnabled(false);
            lblUsbClock.setIcon(null);
            lblUsbClock.setToolTipText(null);
        } else {
            txtUsbClockFreq.setText(ClockFormatter.IntToFreq(iFusb));
            txtUsbClockFreq.setForeground(Color.black);
            txtUsbClockFreq.setFont(txtUsbClockFreq.getFont().deriveFont(Font.PLAIN));
            lblUsbClockHz.setEnabled(true);
            lblUsbClock.setEnabled(true);
            lblUsbClock.setIcon(new ImageIcon(getClass().getResource(
                    "/com/microchip/mplab/modules/pcg/core/ui/resources/warning.gif")));
            lblUsbClock.setToolTipText(RES_USB_FREQ_TOOLTIP);
        }
        // The auto-tuning options follow the USB clock just shown.
        updateAutoTuningCombo();
    }

    /**
     * Rebuilds the prescaler list for a PLL input with events suppressed, restoring the caller's
     * flag at the end. A multiplier option is kept when input × M lies in 0 to 32,000,000; a
     * divider option when input / D lies in 1,970,000 to 4,040,000. For 8,000,000 Hz, 4:1
     * (32,000,000), 1:2 (4,000,000) and 1:4 (2,000,000) stay, while 1:1 (8,000,000) goes. The old
     * choice is kept when still listed, otherwise the first item is selected. An empty list
     * unticks and greys the PLL box.
     */
    void ComboUpdatePllDivisorOptions(int iFreq) {
        boolean bIgnoreTemp = bIgnoreEvent;
        // Save the earlier select option if present in new list

        bIgnoreEvent = true;
        String sOldValue = "";
        if (cmbPllPreScaler.getItemCount() > 0) {
            sOldValue = cmbPllPreScaler.getSelectedItem().toString();
        }
        List<String> tmplst = new ArrayList<>();

        // Clear existing list
        cmbPllPreScaler.removeAllItems();
        for (String sComboOption : lstPllPreScalerModel) {

            // Split the options
            String[] sArNumerics = sComboOption.split(":");
            int iMultiplier = Integer.parseInt(sArNumerics[0]);
            int iDivisor = Integer.parseInt(sArNumerics[1]);
            int iResultVal = (iFreq * iMultiplier) / iDivisor;
            if (iMultiplier != 1) {
                if (iResultVal >= iPllMultiplierXMinVal && iResultVal <= iPllMultiplierMaxVal) {
                    tmplst.add(sComboOption);
                    cmbPllPreScaler.addItem(sComboOption);
                }

            } else {
                if (iResultVal >= iPllMinInputVal && iResultVal <= iPllMaxInputVal) {
                    tmplst.add(sComboOption);
                    cmbPllPreScaler.addItem(sComboOption);
                }
            }
        }
        if (cmbPllPreScaler.getItemCount() == 0) {
            chkEnablePll.setSelected(false);
            chkEnablePll.setEnabled(false);
        } else if (tmplst.contains(sOldValue)) {
            cmbPllPreScaler.setSelectedItem(sOldValue);
        } else {
            cmbPllPreScaler.setSelectedIndex(0);
        }
        bIgnoreEvent = bIgnoreTemp;
    }

    /**
     * Reset combo as per frequency selection
     */
    void ComboSelectNewFrequency(Integer iNewFreq) {
        boolean bIgnoreTemp = bIgnoreEvent;
        bIgnoreEvent = true;

        // For primary and external sources, an out-of-range request is replaced by
        // primexternalOscValue clamped to the source limits. Asking for 48,000,000 while
        // PRIMARY_OSCILLATOR (maximum 32,000,000) is current selects the remembered value, or
        // 32,000,000 if that was above the maximum. The combo then lists only the in-range entries
        // of lstMultiFrequency. Other sources get the single requested value. The caller's event
        // flag is restored on exit.
        if (currentSource == SelectedSource.EXTERNAL_CLOCK || currentSource == SelectedSource.PRIMARY_OSCILLATOR) {
            if (iNewFreq < currentSource.getMin() || iNewFreq > currentSource.getMax()) {// To provide an appropriate
                                                                                         // value for combobox if newFreq
                                                                                         // is not in range
                if (primexternalOscValue > currentSource.getMax()) {
                    primexternalOscValue = currentSource.getMax();
                } else if (primexternalOscValue < currentSource.getMin()) {
                    primexternalOscValue = currentSource.getMin();
                }
                iNewFreq = primexternalOscValue;
            }
            if (!lstMultiFrequency.contains(iNewFreq)) {
                lstMultiFrequency.add(0, iNewFreq); // new frequencies go to the top of the list
            }
            cmbPrimOscValue.removeAllItems();

            for (Integer iFreq : lstMultiFrequency) {
                if (iFreq >= currentSource.getMin() && iFreq <= currentSource.getMax()) {
                    cmbPrimOscValue.addItem(ClockFormatter.IntToFreq(iFreq));
                }

            }

            if (!iNewFreq.equals(ClockFormatter.FreqToInt(cmbPrimOscValue.getSelectedItem().toString()))) {
                cmbPrimOscValue.setSelectedItem(ClockFormatter.IntToFreq(iNewFreq));
            }
        } else {
            cmbPrimOscValue.removeAllItems();
            cmbPrimOscValue.addItem(ClockFormatter.IntToFreq(iNewFreq));
            if (!iNewFreq.equals(ClockFormatter.FreqToInt(cmbPrimOscValue.getSelectedItem().toString()))) {
                cmbPrimOscValue.setSelectedItem(ClockFormatter.IntToFreq(iNewFreq));
            }
        }
        bIgnoreEvent = bIgnoreTemp;
    }

    /**
     * USB tuning is offered when the USB field text contains "48", as the formatted 48,000,000
     * does; SOSC tuning is offered when the secondary oscillator is ticked. Only the FRC source
     * keeps the combo enabled and the previous choice; other sources force Disable. If the
     * previous choice is no longer listed, setSelectedItem leaves the first item, Disable,
     * selected.
     */
    private void updateAutoTuningCombo() {
        boolean bIgnoreTemp = bIgnoreEvent;
        bIgnoreEvent = true;
        String sOldValue = cmbAutoTuningMode.getSelectedItem().toString();
        cmbAutoTuningMode.removeAllItems();
        cmbAutoTuningMode.addItem(sAutoTuningDisable);
        if (txtUsbClockFreq.getText().contains("48")) {
            cmbAutoTuningMode.addItem(sAutoTuningUsb);
        }
        if (chkUseSecOsc.isSelected()) {
            cmbAutoTuningMode.addItem(sAutoTuningSosc);
        }
        if (currentSource == SelectedSource.FRC) {
            cmbAutoTuningMode.setEnabled(true);
            cmbAutoTuningMode.setSelectedItem(sOldValue);
        } else {
            cmbAutoTuningMode.setEnabled(false);
            cmbAutoTuningMode.setSelectedItem(sAutoTuningDisable);
        }
        bIgnoreEvent = bIgnoreTemp;
    }

    /**
     * Turns PLLMODE option names into "M:D" combo text. A name containing PLL96DIV, such as
     * PLL96DIV4, becomes "1:4", and one with no digits left becomes "1:1". A name like 4XPLL
     * becomes "4:1" and marks multiplier options as available; a two-digit multiplier is skipped.
     * DIS or DISABLED becomes the disabling name. Only text in M:D form reaches the list and both
     * maps, which are static and rebuilt on every call.
     */
    private void updatePllPreScalerCombo(SystemModuleModel module) {

        boolean bIgnoreTemp = bIgnoreEvent;
        bIgnoreEvent = true;

        mapPllPreScalerComboToSettings = new HashMap<>();
        mapPllPreScalerSettingToCombo = new HashMap<>();
        lstPllPreScalerModel = new ArrayList<>();

        Option[] opList = module.getConfigurationBit(CFG_BIT_PLLDIV).getOptionsAsArray();
        for (Option op : opList) {
            String sComboOption = "";
            String sOptionName = op.getName();
            if (sOptionName.contains("PLL96DIV")) {
                sComboOption = sOptionName.replaceAll("PLL96DIV", "");
                if (sComboOption.matches("(\\d+)")) {
                    sComboOption = "1:" + sComboOption;
                } else {
                    sComboOption = "1:1";
                }
            } else if (sOptionName.matches("(\\d+)XPLL")) {
                sComboOption = sOptionName.replace("XPLL", "");
                if (sComboOption.matches("\\d")) {
                    sComboOption = sComboOption + ":1";
                    bPllMultiplierOptionsAvailable = true;
                }
            } else if (sOptionName.matches("DIS") || sOptionName.matches("DISABLED")) {
                CFG_BIT_SETTING_DISABLE = sOptionName;
            }
            if (sComboOption.matches("(\\d+):(\\d+)")) {
                lstPllPreScalerModel.add(sComboOption);
                mapPllPreScalerComboToSettings.put(sComboOption, sOptionName);
                mapPllPreScalerSettingToCombo.put(sOptionName, sComboOption);
            }
        }
        cmbPllPreScaler.setModel(new javax.swing.DefaultComboBoxModel<>(lstPllPreScalerModel.toArray()));
        bIgnoreEvent = bIgnoreTemp;
    }

    /**
     * Greys every source-dependent control, then re-enables, with events suppressed, the ones the
     * current source uses. Primary and external sources get an editable combo seeded with the
     * remembered frequency. FRC gets the postscaler and 8,000,000 Hz, and LPRC gets 31,000 Hz.
     * SOSC copies its value and locks the SOSC checkbox so the active source cannot be switched
     * off. calculateFrequencies then runs with events enabled.
     */
    private void handleClockSourceEvent(boolean bUpdateReg) {

        /**
         * Reset all Controls which are dependent on Clock Source
         */
        lblFrcPostScaler.setEnabled(false);
        cmbFrcPostScaler.setEnabled(false);
        txtFrcPostScalerFreq.setText("");
        txtFrcPostScalerFreq.setEnabled(false);

        txtSecOscFreqInput.setEnabled(chkUseSecOsc.isSelected());
        lpnlPLL.setEnabled(false);
        chkEnablePll.setEnabled(false);
        cmbPllPreScaler.setEnabled(false);
        chkUseSecOsc.setEnabled(true);
        cmbPrimOscValue.setEditable(false);

        updatePllGui(false);
        updateAutoTuningCombo();

        bIgnoreEvent = true;
        switch (currentSource) {
        case EXTERNAL_CLOCK:
        case PRIMARY_OSCILLATOR:
            ComboSelectNewFrequency(primexternalOscValue);
            cmbPrimOscValue.setEditable(true);
            cmbPrimOscValue.setEnabled(true);
            break;

        case FRC:
            ComboSelectNewFrequency(SelectedSource.FRC.getMax());
            lblFrcPostScaler.setEnabled(true);
            lblFrcPostScalerHz.setEnabled(true);
            cmbFrcPostScaler.setEnabled(true);
            txtFrcPostScalerFreq.setEnabled(true);
            break;

        case LPRC_31k:
            ComboSelectNewFrequency(LPRC_31kHz);
            break;

        case SECONDARY_OCILLATOR:
            txtSecOscFreqInput.setText(ClockFormatter.IntToFreq(secondaryOscValue));
            ComboSelectNewFrequency(secondaryOscValue);
            chkUseSecOsc.setEnabled(false);
            break;
        }
        bIgnoreEvent = false;
        calculateFrequencies();
        // Only a user change of source sends config bits and registers, in the order FNOSC,
        // POSCMOD, PLLMODE with PLLSS, PLLEN, then OSCTUN.
        if (bUpdateReg) {
            setCONFIG2FNOSC();
            setCONFIG2POSCMD();
            setCONFIG4PLLDIV();
            setREGPLLEN();
            setREGOSCTUN();
        }
    }

    /**
     * Builds one event per call and hands it to each registered MCU16SystemListner synchronously
     * on the calling thread; with no listeners, no event is built.
     */
    private void fireSystemEvent(Action action, Object data) {

        if ((eventList != null) && (eventList.getListenerCount(MCU16SystemListner.class) > 0)) {
            Object[] listeners = eventList.getListeners(MCU16SystemListner.class);
            MCU16SystemEvent event = new MCU16SystemEvent(this, action, data);
            for (int i = 0; i < listeners.length; i++) {
                ((MCU16SystemListner) listeners[i]).mcu16EventAction(event);
            }
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Variables Declaration"> // GEN-BEGIN:variables
    private javax.swing.JComboBox cmbAutoTuningMode;
    /**
     * Raw JComboBox types, so getSelectedItem returns Object and the code converts it with
     * toString before parsing frequencies or ratios.
     */
    private javax.swing.JComboBox cmbClockSource;
    private javax.swing.JComboBox cmbCpuDivisor;
    private javax.swing.JComboBox cmbFrcPostScaler;
    private javax.swing.JComboBox cmbPllPreScaler;
    private javax.swing.JComboBox cmbPrimOscValue;
    private javax.swing.JCheckBox chkClockSwitchingEn;
    private javax.swing.JCheckBox chkUseSecOsc;
    private javax.swing.JCheckBox chkFailSafeMonitorEn;
    private javax.swing.JCheckBox chkUseCLKO;
    private javax.swing.JLabel inputFrequencyLbl;
    private javax.swing.JLabel inputFrequencyLbl4;
    private javax.swing.JLabel inputFrequencyLbl5;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel lblCpuDivisor;
    private javax.swing.JLabel lblCpuDivisorFreqHz;
    private javax.swing.JPanel lpnlPLL;
    private javax.swing.JLabel lblAutoTuningMode;
    private javax.swing.JLabel lblFrcPostScaler;
    private javax.swing.JLabel lblFrcPostScalerHz;
    private javax.swing.JLabel lblPllPreScaler;
    private javax.swing.JLabel lblPllPreScalerHz;
    private javax.swing.JLabel lblSoscFreqHz;
    private javax.swing.JTextField txtSecOscFreqInput;
    private javax.swing.JLabel lblUsbClock;
    private javax.swing.JLabel lblUsbClockHz;
    private javax.swing.JTextField txtUsbClockFreq;
    private javax.swing.JTextField txtCpuDivisorFreq;
    private javax.swing.JTextField txtCpuFreq;
    private javax.swing.JTextField txtFoscDiv2;
    private javax.swing.JTextField txtFrcPostScalerFreq;
    private javax.swing.JTextField txtPllPreScalerFreq;
    // End of variables declaration// GEN-END:variables// </editor-fold>
}
