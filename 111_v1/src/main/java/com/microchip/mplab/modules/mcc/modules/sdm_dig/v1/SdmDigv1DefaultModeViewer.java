/*
 * Presents a Swing form for the Sigma Delta ADC settings and keeps it in step with a
 * DefaultModuleModel. On construction each combo box is filled with the option names that the
 * model's selected initializer lists for a register alias and a setting alias.
 * displayCurrentInitializerSettings later copies each setting's chosen option back into the
 * widgets. When the user changes a widget, its listener passes the setting alias and the new
 * option name to fireViewerEvent. The shared flag bIgnoreEvent is raised while the code moves
 * widgets itself, so those changes are not reported back as user edits. A derived clock frequency
 * is recomputed from the clock source and divider selections and flagged with a warning icon when
 * it falls outside 1 to 4 MHz.
 */
package com.microchip.mplab.modules.mcc.modules.sdm_dig.v1;

import com.microchip.mplab.modules.mcc.common.formatter.ClockFormatter;
import com.microchip.mplab.modules.mcc.common.ui.components.WideComboBox;
import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Option;
import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;
import com.microchip.mplab.modules.pcg.core.ui.utils.PCGIconProvider;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Owns every widget it creates. The bordered settings panel and the interrupt checkbox below it
 * are both laid out inside the container that getIt() returns.
 */
public class SdmDigv1DefaultModeViewer extends ModeContainer {

    /**
     * Source of every option list and every current selection. It must be assigned before
     * initComponents runs, because the combo models are built from it through getOptionsList.
     */
    DefaultModuleModel model;
    /**
     * True while the code sets widgets itself. Every listener returns at once while it is set, so
     * model-driven updates do not loop back out as viewer events. Each method that raises it
     * clears it again before returning.
     */
    boolean bIgnoreEvent = false;
    /**
     * Text of the clock source item last read by handleClockSourceEvent, which getClockFrequency
     * matches against the CLOCK_ names. Until the first read it is empty, and getClockFrequency
     * then returns 0.
     */
    String currClock = "";

    // SDADC Register aliases
    static final String REG_SDCON1_ALIAS = "SDCON1";
    /**
     * Setting aliases have two uses. Paired with a register alias they pick a setting's option
     * list in getOptionsList. Alone they name the setting in getOptionSelected and in the events
     * the listeners fire. PWRLVL, SDREFP, SDREFN, DITHER, SDGAIN and SDON are read under the
     * SDCON1 register alias.
     */
    static final String SET_PWRLVL_ALIAS = "PWRLVL";
    static final String SET_SDREFP_ALIAS = "SDREFP";
    static final String SET_SDREFN_ALIAS = "SDREFN";
    static final String SET_DITHER_ALIAS = "DITHER";
    static final String SET_SDGAIN_ALIAS = "SDGAIN";
    static final String SET_SDON_ALIAS = "SDON";

    /**
     * Register alias under which the result update and interrupt event combos read their option
     * lists, through SDWM and SDINT.
     */
    static final String REG_SDCON2_ALIAS = "SDCON2";
    static final String SET_RNDRES_ALIAS = "RNDRES";
    static final String SET_SDWM_ALIAS = "SDWM";
    static final String SET_SDINT_ALIAS = "SDINT";

    /**
     * Register alias under which the clock source, clock divider, over-sampling ratio and channel
     * combos read their option lists.
     */
    static final String REG_SDCON3_ALIAS = "SDCON3";
    static final String SET_SDCS_ALIAS = "SDCS";
    static final String SET_SDDIV_ALIAS = "SDDIV";
    static final String SET_SDOSR_ALIAS = "SDOSR";
    static final String SET_SDCH_ALIAS = "SDCH";

    static final String SDADC_INTERRUPT = "SDAI";
    static final String SDADC_INTERRUPT_DESCRIPTION = "Sigma Delta ADC 1 Interrupt";
    /**
     * Becomes the frequency label's tooltip whenever dispClockFrequency finds the divided clock
     * outside FREQ_MINIMUM..FREQ_MAXIMUM.
     */
    static final String RES_FREQUENCY_TOOLTIP = "Recommended Frequency: 1 MHz to 4 MHz";
    /**
     * getClockFrequency matches these by substring against the selected clock source text, so an
     * option name only has to contain one of them to get a base frequency.
     */
    static final String CLOCK_FRC = "FRC";
    static final String CLOCK_PRIMARY = "Primary Oscillator";
    static final String CLOCK_FOSC2 = "FOSC/2";
    /**
     * Inclusive bounds in hertz for the divided clock. 1000000 and 4000000 themselves show no
     * warning, while 999999 or 4000001 do.
     */
    static final int FREQ_MINIMUM = 1000000;
    static final int FREQ_MAXIMUM = 4000000;

    // Declare Swing components
    private JCheckBox chkEnableSdAdc;
    private JCheckBox chkEnableSdAdcInterrupt;
    private WideComboBox cmbChannel;
    private JComboBox cmbClockDivider;
    private JComboBox cmbClockSource;
    private JComboBox cmbDither;
    private JComboBox cmbGain;
    private WideComboBox cmbInterruptEvent;
    private JComboBox cmbOverSampling;
    /**
     * Holds the power level options (PWRLVL alias), not over-sampling ones. Its label is jLabel14.
     */
    private JComboBox cmbOverSampling1;
    private JComboBox cmbRefNegative;
    private JComboBox cmbRefPositive;
    private WideComboBox cmbResultUpdate;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLayeredPane jLayeredPane1;
    private JLayeredPane jLayeredPane2;
    private JLayeredPane jLayeredPane4;
    /**
     * Label of the frequency row. dispClockFrequency sets and clears a warning icon and tooltip on
     * it.
     */
    private JLabel lblFrequency;
    private JPanel settings;
    /**
     * Read-only output of dispClockFrequency, holding the text ClockFormatter.IntToFreq produced.
     * The "Hz" beside it is jLabel5.
     */
    private JTextField txtClockFrequency;
    // End of variables declaration

    public SdmDigv1DefaultModeViewer(DefaultModuleModel model, List<Initializer> initializers) {
        // Stored first because initComponents fills every combo through getOptionsList, which
        // dereferences model. Building the widgets before this line would hit a null model.
        this.model = model;
        // The base container receives the initializers before any widget exists.
        // displayCurrentInitializerSettings later chooses among them by index.
        super.setInitializers(initializers);
        initComponents();
        super.relayout();
        
        // The colour comes from the look-and-feel defaults under the key PCG.backgroundColor. If
        // the key is unset, getColor returns null, and setBackground(null) leaves this container
        // and the settings panel to inherit their parent's background.
        Color color = UIManager.getDefaults().getColor("PCG.backgroundColor");
        setBackground(color);
        settings.setBackground(color);
    }

    /**
     * Builds the list a combo box shows. It finds the register by alias in the model's selected
     * initializer, then the setting by alias, and copies each Option's name in array order. These
     * names are also the strings the listeners send back. getOptionSelected must return one of
     * them for setSelectedItem to take effect. A setting with no options gives an empty array and
     * so an empty combo.
     */
    public Object[] getOptionsList(String sRegister, String sSetting) {
        List<String> lstOptions = new ArrayList<String>();
        // Both lookups go through the initializer selected at the time of the call. The lists
        // built in initComponents therefore come from whichever initializer is selected during
        // construction and are not rebuilt later.
        Option opList[] = model.getSelectedInitializer().getRegisterByAlias(sRegister).getSettingByAlias(sSetting).getOptionsAsArray();

        for (Option option : opList) {
            lstOptions.add(option.getName());
        }

        // DefaultComboBoxModel takes an Object array, so the names are returned in that form
        // rather than as a List.
        return lstOptions.toArray();
    }

    /**
     * Asks the selected initializer for a setting's chosen option name by setting alias alone,
     * with no register alias. The result goes straight to setSelectedItem, so it has to equal one
     * of the names getOptionsList produced for that combo.
     */
    public String getOptionSelected(String sSetting) {
        String sResult = null;
        sResult = model.getSelectedInitializer().getOptionByAlias(sSetting);
        return sResult;
    }

    /**
     * Loads the initializer at the given index into the widgets. Every update happens with
     * bIgnoreEvent raised, so none of them fires a viewer event. A name missing from a
     * non-editable combo leaves that combo's selection unchanged. The interrupt checkbox is not
     * touched here; setADCInterrupt sets it.
     */
    public void displayCurrentInitializerSettings(int selectedInitializer) {
        super.setSelectedInitializer(selectedInitializer);
        bIgnoreEvent = true;

        cmbDither.setSelectedItem(getOptionSelected(SET_DITHER_ALIAS));
        // Ticked only when the SDON option equals "enabled" ignoring case. Any other value, null
        // included, clears the box, because equalsIgnoreCase(null) is false.
        chkEnableSdAdc.setSelected("enabled".equalsIgnoreCase(getOptionSelected(SET_SDON_ALIAS)));

        cmbRefNegative.setSelectedItem(getOptionSelected(SET_SDREFN_ALIAS));
        cmbRefPositive.setSelectedItem(getOptionSelected(SET_SDREFP_ALIAS));

        cmbGain.setSelectedItem(getOptionSelected(SET_SDGAIN_ALIAS));
        
        cmbInterruptEvent.setSelectedItem(getOptionSelected(SET_SDINT_ALIAS));
        
        cmbResultUpdate.setSelectedItem(getOptionSelected(SET_SDWM_ALIAS));
        cmbClockSource.setSelectedItem(getOptionSelected(SET_SDCS_ALIAS));
        cmbOverSampling.setSelectedItem(getOptionSelected(SET_SDOSR_ALIAS));
        cmbClockDivider.setSelectedItem(getOptionSelected(SET_SDDIV_ALIAS));
        cmbChannel.setSelectedItem(getOptionSelected(SET_SDCH_ALIAS));
        // cmbOverSampling1 carries the PWRLVL setting.
        cmbOverSampling1.setSelectedItem(getOptionSelected(SET_PWRLVL_ALIAS));
        
        // Called directly because the clock listeners return early while bIgnoreEvent is set. It
        // refreshes currClock and the frequency field for the source and divider just loaded. It
        // must come after both combos are set, or the frequency would be computed from stale
        // selections.
        handleClockSourceEvent();

        // Cleared only after the clock refresh, so nothing done in this method reaches
        // fireViewerEvent.
        bIgnoreEvent = false;
    }

    /**
     * Sets the interrupt checkbox from outside without reporting the change as a user edit. The
     * flag is raised only around this one call.
     */
    void setADCInterrupt(boolean useInterrupt) {
        bIgnoreEvent = true;

        chkEnableSdAdcInterrupt.setSelected(useInterrupt);

        bIgnoreEvent = false;
    }

    /**
     * Maps the clock source text to a base frequency in hertz by substring test, in the order FRC,
     * FOSC/2, primary oscillator, so the first name found wins. A source matching none of them,
     * including the empty initial currClock, gives 0. dispClockFrequency then shows 0 with the
     * warning, since 0 is below FREQ_MINIMUM.
     */
    int getClockFrequency() {
        if (currClock.contains(CLOCK_FRC)) {
            return (int) PCGManager.getManager().getFRCCClockFrequency();
        }
        else if (currClock.contains(CLOCK_FOSC2)) {
            // The FOSC/2 option uses the manager's peripheral clock frequency unchanged as its
            // base; no halving happens here.
            return (int)PCGManager.getManager().getPeripheralClockFrequency();
        }
        else if (currClock.contains(CLOCK_PRIMARY)) {
            return (int)PCGManager.getManager().getPOSCClockFrequency();
        }
        return 0;
    }

    /**
     * Records the clock source, then recomputes the divided frequency. The clock source listener
     * and displayCurrentInitializerSettings both reach dispClockFrequency through this chain.
     */
    void handleClockSourceEvent() {
        // currClock keeps the item's toString text, which is what getClockFrequency searches.
        currClock = cmbClockSource.getSelectedItem().toString();
        handleClockDividerEvent();
    }

    /**
     * Divides the base frequency of currClock by the divider that ClockFormatter.StringToInt reads
     * from the divider item's text. For example, a base of 8000000 with a divider read as 4 gives
     * 2000000, which is inside the range, so no warning shows. A divider of 16 gives 500000, and
     * the warning appears.
     */
    void handleClockDividerEvent() {
        // The divider is re-read from the combo on every call. The base, by contrast, comes from
        // currClock as last stored, so the divider listener reuses the source recorded earlier.
        int iDivider = ClockFormatter.StringToInt(cmbClockDivider.getSelectedItem().toString());
        int iFreqIn = getClockFrequency();
        // Integer division drops any remainder; a base of 1000001 divided by 2 gives 500000.
        int iFreqOut = iFreqIn / iDivider;
        dispClockFrequency(iFreqOut);
    }

    /**
     * Writes the formatted frequency. Inside [FREQ_MINIMUM, FREQ_MAXIMUM] it clears both the icon
     * and the tooltip; outside that range it sets the warning icon and the recommended-range
     * tooltip. Each call sets both, so no earlier warning lingers.
     */
    void dispClockFrequency(int iFreq) {
        txtClockFrequency.setText(ClockFormatter.IntToFreq(iFreq));
        if (iFreq >= FREQ_MINIMUM && iFreq <= FREQ_MAXIMUM) {
            lblFrequency.setIcon(null);
            lblFrequency.setToolTipText(null);
        } else {
            lblFrequency.setIcon(PCGIconProvider.WARNING_ICON);
            lblFrequency.setToolTipText(RES_FREQUENCY_TOOLTIP);
        }
    }

    /**
     * Lets the base container release its own state first, then detaches every child component
     * from this container.
     */
    @Override
    protected void cleanUp() {
        super.cleanUp();
        this.removeAll();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Widgets are created first, then configured, then laid out. The combo models built below
        // call getOptionsList, so model must already be set.
        settings = new JPanel();
        chkEnableSdAdc = new JCheckBox();
        jLayeredPane1 = new JLayeredPane();
        jLabel2 = new JLabel();
        cmbClockSource = new JComboBox<>();
        jLabel3 = new JLabel();
        cmbClockDivider = new JComboBox<>();
        lblFrequency = new JLabel();
        txtClockFrequency = new JTextField();
        jLabel5 = new JLabel();
        jLayeredPane2 = new JLayeredPane();
        jLabel6 = new JLabel();
        cmbRefPositive = new JComboBox<>();
        jLabel7 = new JLabel();
        cmbRefNegative = new JComboBox<>();
        jLayeredPane4 = new JLayeredPane();
        jLabel12 = new JLabel();
        jLabel16 = new JLabel();
        cmbInterruptEvent = new WideComboBox();
        cmbResultUpdate = new WideComboBox();
        jLabel10 = new JLabel();
        cmbGain = new JComboBox<>();
        jLabel11 = new JLabel();
        cmbDither = new JComboBox<>();
        jLabel13 = new JLabel();
        cmbOverSampling = new JComboBox<>();
        jLabel14 = new JLabel();
        cmbOverSampling1 = new JComboBox<>();
        jLabel15 = new JLabel();
        cmbChannel = new WideComboBox();
        chkEnableSdAdcInterrupt = new JCheckBox();

        // A matte border with zero top thickness draws black lines on the left, bottom and right
        // only. The maximum size caps the panel at 370 by 376 pixels.
        settings.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, new Color(0, 0, 0)));
        settings.setMaximumSize(new Dimension(370, 376));

        chkEnableSdAdc.setText("Enable Sigma Delta ADC");
        // An item listener fires both when the box is ticked and when it is cleared, so its
        // handler reports both states.
        chkEnableSdAdc.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                chkEnableSdAdcItemStateChanged(evt);
            }
        });

        // Titled group holding clock source, divider and the read-only derived frequency.
        jLayeredPane1.setBorder(BorderFactory.createTitledBorder("Clock"));

        jLabel2.setText("Clock Source");

        // Clock source options come from SDCS under SDCON3. The chosen item's text must contain
        // one of the CLOCK_ names for a non-zero frequency.
        cmbClockSource.setModel(new DefaultComboBoxModel<>(getOptionsList(REG_SDCON3_ALIAS, SET_SDCS_ALIAS)));
        // Besides reporting SDCS, this listener recomputes the frequency field.
        cmbClockSource.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                cmbClockSourceItemStateChanged(evt);
            }
        });

        jLabel3.setText("Clock Divider");

        // Divider options come from SDDIV under SDCON3. ClockFormatter.StringToInt later parses
        // the chosen text as the divisor.
        cmbClockDivider.setModel(new DefaultComboBoxModel<>(getOptionsList(REG_SDCON3_ALIAS, SET_SDDIV_ALIAS)));
        cmbClockDivider.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                cmbClockDividerItemStateChanged(evt);
            }
        });

        lblFrequency.setText("Frequency");
        // LEADING text position puts the text before the icon, so the warning icon from
        // dispClockFrequency appears after the word "Frequency", 2 pixels away.
        lblFrequency.setHorizontalTextPosition(SwingConstants.LEADING);
        lblFrequency.setIconTextGap(2);

        // The field only displays the derived value; users cannot type into it.
        txtClockFrequency.setEditable(false);

        jLabel5.setText("Hz");

        GroupLayout jLayeredPane1Layout = new GroupLayout(jLayeredPane1);
        jLayeredPane1.setLayout(jLayeredPane1Layout);
        // Horizontally, a column of labels is followed by a column holding the two 100-pixel
        // combos and the frequency field with "Hz" after it.
        jLayeredPane1Layout.setHorizontalGroup(
            jLayeredPane1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jLayeredPane1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jLayeredPane1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(lblFrequency)
                    .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jLayeredPane1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jLayeredPane1Layout.createSequentialGroup()
                        .addComponent(txtClockFrequency)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel5))
                    .addComponent(cmbClockSource, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                    .addComponent(cmbClockDivider, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        // Vertically, three baseline-aligned rows for source, divider and frequency. The top gap
        // starts at 15 and can grow.
        jLayeredPane1Layout.setVerticalGroup(
            jLayeredPane1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jLayeredPane1Layout.createSequentialGroup()
                .addContainerGap(15, Short.MAX_VALUE)
                .addGroup(jLayeredPane1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(cmbClockSource, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jLayeredPane1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(cmbClockDivider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jLayeredPane1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblFrequency)
                    .addComponent(txtClockFrequency, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel5))
                .addContainerGap())
        );

        // Every child goes on the default layer, so none is drawn above another.
        jLayeredPane1.setLayer(jLabel2, JLayeredPane.DEFAULT_LAYER);
        jLayeredPane1.setLayer(cmbClockSource, JLayeredPane.DEFAULT_LAYER);
        jLayeredPane1.setLayer(jLabel3, JLayeredPane.DEFAULT_LAYER);
        jLayeredPane1.setLayer(cmbClockDivider, JLayeredPane.DEFAULT_LAYER);
        jLayeredPane1.setLayer(lblFrequency, JLayeredPane.DEFAULT_LAYER);
        jLayeredPane1.setLayer(txtClockFrequency, JLayeredPane.DEFAULT_LAYER);
        jLayeredPane1.setLayer(jLabel5, JLayeredPane.DEFAULT_LAYER);

        // Titled group holding the positive and negative reference selections.
        jLayeredPane2.setBorder(BorderFactory.createTitledBorder("References"));

        jLabel6.setText("Positive");

        // Positive reference options come from SDREFP under SDCON1, and the negative ones below
        // from SDREFN.
        cmbRefPositive.setModel(new DefaultComboBoxModel<>(getOptionsList(REG_SDCON1_ALIAS, SET_SDREFP_ALIAS)));
        cmbRefPositive.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                cmbRefPositiveItemStateChanged(evt);
            }
        });

        jLabel7.setText("Negative");

        cmbRefNegative.setModel(new DefaultComboBoxModel<>(getOptionsList(REG_SDCON1_ALIAS, SET_SDREFN_ALIAS)));
        cmbRefNegative.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                cmbRefNegativeItemStateChanged(evt);
            }
        });

        GroupLayout jLayeredPane2Layout = new GroupLayout(jLayeredPane2);
        jLayeredPane2.setLayout(jLayeredPane2Layout);
        // Labels sit at the left. A flexible gap pushes the two 100-pixel combos toward the right
        // edge.
        jLayeredPane2Layout.setHorizontalGroup(
            jLayeredPane2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jLayeredPane2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jLayeredPane2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel6)
                    .addComponent(jLabel7))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jLayeredPane2Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(cmbRefNegative, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                    .addComponent(cmbRefPositive, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        // Two baseline rows, positive above negative. Spare height goes to the bottom gap.
        jLayeredPane2Layout.setVerticalGroup(
            jLayeredPane2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jLayeredPane2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jLayeredPane2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel6)
                    .addComponent(cmbRefPositive, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jLayeredPane2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel7)
                    .addComponent(cmbRefNegative, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jLayeredPane2.setLayer(jLabel6, JLayeredPane.DEFAULT_LAYER);
        jLayeredPane2.setLayer(cmbRefPositive, JLayeredPane.DEFAULT_LAYER);
        jLayeredPane2.setLayer(jLabel7, JLayeredPane.DEFAULT_LAYER);
        jLayeredPane2.setLayer(cmbRefNegative, JLayeredPane.DEFAULT_LAYER);

        // Titled group holding the result update and interrupt event selections.
        jLayeredPane4.setBorder(BorderFactory.createTitledBorder("Interrupt Configuration"));

        jLabel12.setText("Result Update");

        jLabel16.setText("Interrupt Event");

        // Interrupt event options come from SDINT under SDCON2.
        cmbInterruptEvent.setModel(new DefaultComboBoxModel<>(getOptionsList(REG_SDCON2_ALIAS, SET_SDINT_ALIAS)));
        cmbInterruptEvent.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                cmbInterruptEventItemStateChanged(evt);
            }
        });

        // Result update options come from SDWM under SDCON2. Its listener can also tick the
        // interrupt checkbox.
        cmbResultUpdate.setModel(new DefaultComboBoxModel<>(getOptionsList(REG_SDCON2_ALIAS, SET_SDWM_ALIAS)));
        cmbResultUpdate.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                cmbResultUpdateItemStateChanged(evt);
            }
        });

        GroupLayout jLayeredPane4Layout = new GroupLayout(jLayeredPane4);
        jLayeredPane4.setLayout(jLayeredPane4Layout);
        // A fixed 7-pixel gap separates the label column from the 100-pixel combo column.
        jLayeredPane4Layout.setHorizontalGroup(
            jLayeredPane4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jLayeredPane4Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jLayeredPane4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel12)
                    .addComponent(jLabel16, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE))
                .addGap(7, 7, 7)
                .addGroup(jLayeredPane4Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(cmbInterruptEvent, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                    .addComponent(cmbResultUpdate, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // The result update row sits above the interrupt event row, with a bottom gap starting at
        // 14.
        jLayeredPane4Layout.setVerticalGroup(
            jLayeredPane4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jLayeredPane4Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jLayeredPane4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel12)
                    .addComponent(cmbResultUpdate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jLayeredPane4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel16)
                    .addComponent(cmbInterruptEvent, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(14, Short.MAX_VALUE))
        );

        jLayeredPane4.setLayer(jLabel12, JLayeredPane.DEFAULT_LAYER);
        jLayeredPane4.setLayer(jLabel16, JLayeredPane.DEFAULT_LAYER);
        jLayeredPane4.setLayer(cmbInterruptEvent, JLayeredPane.DEFAULT_LAYER);
        jLayeredPane4.setLayer(cmbResultUpdate, JLayeredPane.DEFAULT_LAYER);

        jLabel10.setText("Gain");

        // Gain options come from SDGAIN under SDCON1.
        cmbGain.setModel(new DefaultComboBoxModel<>(getOptionsList(REG_SDCON1_ALIAS, SET_SDGAIN_ALIAS)));
        cmbGain.addItemListener(new ItemListener() {
             public void itemStateChanged(ItemEvent evt) {
                cmbGainItemStateChanged(evt);
            }
        });

        jLabel11.setText("Dither Mode");

        // Dither options come from DITHER under SDCON1.
        cmbDither.setModel(new DefaultComboBoxModel<>(getOptionsList(REG_SDCON1_ALIAS, SET_DITHER_ALIAS)));
        cmbDither.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                cmbDitherItemStateChanged(evt);
            }
        });

        jLabel13.setText("Over-Sampling Ratio");

        // Over-sampling ratio options come from SDOSR under SDCON3.
        cmbOverSampling.setModel(new DefaultComboBoxModel<>(getOptionsList(REG_SDCON3_ALIAS, SET_SDOSR_ALIAS)));
        cmbOverSampling.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                cmbOverSamplingItemStateChanged(evt);
            }
        });

        jLabel14.setText("Power Level");

        // The power level combo reads PWRLVL under SDCON1.
        cmbOverSampling1.setModel(new DefaultComboBoxModel<>(getOptionsList(REG_SDCON1_ALIAS, SET_PWRLVL_ALIAS)));
        cmbOverSampling1.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                cmbOverSampling1ItemStateChanged(evt);
            }
        });

        jLabel15.setText("Default Channel");

        // Default channel options come from SDCH under SDCON3.
        cmbChannel.setModel(new DefaultComboBoxModel<>(getOptionsList(REG_SDCON3_ALIAS, SET_SDCH_ALIAS)));
        cmbChannel.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                cmbChannelItemStateChanged(evt);
            }
        });

        GroupLayout settingsLayout = new GroupLayout(settings);
        settings.setLayout(settingsLayout);
        // Horizontally, the interrupt pane gets its own row. Above it, the clock and references
        // panes share one width on the left, then a 20-pixel gap, a label column, and a column of
        // 100-pixel combos.
        settingsLayout.setHorizontalGroup(
            settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addComponent(jLayeredPane4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(chkEnableSdAdc)
                            .addGroup(settingsLayout.createSequentialGroup()
                                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(jLayeredPane2)
                                    .addComponent(jLayeredPane1))
                                .addGap(20, 20, 20)
                                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabel11)
                                    .addComponent(jLabel10)
                                    .addComponent(jLabel13)
                                    .addComponent(jLabel14)
                                    .addComponent(jLabel15))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(cmbOverSampling1, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(cmbDither, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(cmbGain, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(cmbOverSampling, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(cmbChannel, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))))
                        .addGap(20, 20, 20))))
        );
        // Vertically, the enable checkbox comes first after a 16-pixel gap. Next come two
        // side-by-side columns: one has the channel, gain, dither, over-sampling and power level
        // rows, the other has the clock pane above the references pane. The interrupt pane follows
        // below both.
        settingsLayout.setVerticalGroup(
            settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addGap(16, 16, 16)
                .addComponent(chkEnableSdAdc)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addGap(15, 15, 15)
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel15)
                            .addComponent(cmbChannel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel10)
                            .addComponent(cmbGain, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(11, 11, 11)
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel11)
                            .addComponent(cmbDither, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel13)
                            .addComponent(cmbOverSampling, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel14)
                            .addComponent(cmbOverSampling1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLayeredPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLayeredPane2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLayeredPane4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // This checkbox sits outside the bordered settings panel, below it in the top-level
        // layout.
        chkEnableSdAdcInterrupt.setText("Enable Sigma Delta ADC Interrupt");
        // An ActionListener, unlike an ItemListener, fires on user clicks and doClick but not on
        // setSelected. setADCInterrupt and displayCurrentInitializerSettings therefore cannot
        // trigger it.
        chkEnableSdAdcInterrupt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chkEnableSdAdcInterruptActionPerformed(evt);
            }
        });

        // Top-level layout, installed on the container that getIt() returns. The settings panel is
        // stacked above the interrupt checkbox, both aligned left.
        GroupLayout layout = new GroupLayout(this.getIt());
        this.getIt().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(chkEnableSdAdcInterrupt)
            .addComponent(settings, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(settings, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(chkEnableSdAdcInterrupt))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Sends "enabled" or "disabled" for SDON on every toggle. No state check is needed, because
     * each toggle fires one item event and isSelected already reflects the new state.
     */
    private void chkEnableSdAdcItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_chkEnableSdAdcItemStateChanged
        if (bIgnoreEvent) {
            return;
        }
        fireViewerEvent("setting", SET_SDON_ALIAS, ((JCheckBox) evt.getSource()).isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_chkEnableSdAdcItemStateChanged

    /**
     * A combo change fires DESELECTED for the old item and then SELECTED for the new one.
     * Forwarding only SELECTED turns each change into exactly one setting event carrying the new
     * name.
     */
    private void cmbGainItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_cmbGainItemStateChanged
        if (bIgnoreEvent) {
            return;
        }
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            fireViewerEvent("setting", SET_SDGAIN_ALIAS, ((JComboBox) evt.getSource()).getSelectedItem().toString());
        }
    }//GEN-LAST:event_cmbGainItemStateChanged

    /**
     * Same pattern for the dither mode, reported under the DITHER alias.
     */
    private void cmbDitherItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_cmbDitherItemStateChanged
        if (bIgnoreEvent) {
            return;
        }
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            fireViewerEvent("setting", SET_DITHER_ALIAS, ((JComboBox) evt.getSource()).getSelectedItem().toString());
        }
    }//GEN-LAST:event_cmbDitherItemStateChanged

    /**
     * Same pattern for the over-sampling ratio, reported under SDOSR.
     */
    private void cmbOverSamplingItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_cmbOverSamplingItemStateChanged
        if (bIgnoreEvent) {
            return;
        }
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            fireViewerEvent("setting", SET_SDOSR_ALIAS, ((JComboBox) evt.getSource()).getSelectedItem().toString());
        }
    }//GEN-LAST:event_cmbOverSamplingItemStateChanged

    private void cmbClockSourceItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_cmbClockSourceItemStateChanged
        if (bIgnoreEvent) {
            return;
        }
        // Runs before the SELECTED filter, so it fires for both events of a change. Both read the
        // combo's current item, so the display ends up the same.
        handleClockSourceEvent();
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            fireViewerEvent("setting", SET_SDCS_ALIAS, ((JComboBox) evt.getSource()).getSelectedItem().toString());
        }
    }//GEN-LAST:event_cmbClockSourceItemStateChanged

    /**
     * Reports the new divider under SDDIV after refreshing the frequency field.
     */
    private void cmbClockDividerItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_cmbClockDividerItemStateChanged
        if (bIgnoreEvent) {
            return;
        }
        // Combines the new divider with the currClock stored by the last clock source update.
        handleClockDividerEvent();
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            fireViewerEvent("setting", SET_SDDIV_ALIAS, ((JComboBox) evt.getSource()).getSelectedItem().toString());
        }
    }//GEN-LAST:event_cmbClockDividerItemStateChanged

    /**
     * Reports the negative reference under SDREFN.
     */
    private void cmbRefNegativeItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_cmbRefNegativeItemStateChanged
        if (bIgnoreEvent) {
            return;
        }
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            fireViewerEvent("setting", SET_SDREFN_ALIAS, ((JComboBox) evt.getSource()).getSelectedItem().toString());
        }
    }//GEN-LAST:event_cmbRefNegativeItemStateChanged

    /**
     * Reports the positive reference under SDREFP.
     */
    private void cmbRefPositiveItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_cmbRefPositiveItemStateChanged
        if (bIgnoreEvent) {
            return;
        }
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            fireViewerEvent("setting", SET_SDREFP_ALIAS, ((JComboBox) evt.getSource()).getSelectedItem().toString());
        }
    }//GEN-LAST:event_cmbRefPositiveItemStateChanged

    /**
     * Reports the interrupt state under the literal key "interrupt" rather than a setting alias.
     * It runs for user clicks and for the doClick in cmbResultUpdateItemStateChanged.
     */
    private void chkEnableSdAdcInterruptActionPerformed(ActionEvent evt) {//GEN-FIRST:event_chkEnableSdAdcInterruptActionPerformed
        if (bIgnoreEvent) {
            return;
        }
        fireViewerEvent("setting", "interrupt", ((JCheckBox) evt.getSource()).isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_chkEnableSdAdcInterruptActionPerformed

    /**
     * Reports the power level under PWRLVL.
     */
    private void cmbOverSampling1ItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_cmbOverSampling1ItemStateChanged
        if (bIgnoreEvent) {
            return;
        }
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            fireViewerEvent("setting", SET_PWRLVL_ALIAS, ((JComboBox) evt.getSource()).getSelectedItem().toString());
        }
    }//GEN-LAST:event_cmbOverSampling1ItemStateChanged

    /**
     * Reports the interrupt event under SDINT.
     */
    private void cmbInterruptEventItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_cmbInterruptEventItemStateChanged
        if (bIgnoreEvent) {
            return;
        }
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            fireViewerEvent("setting", SET_SDINT_ALIAS, ((JComboBox) evt.getSource()).getSelectedItem().toString());
        }
    }//GEN-LAST:event_cmbInterruptEventItemStateChanged

    /**
     * Reports the result update mode under SDWM, and may also switch the interrupt on.
     */
    private void cmbResultUpdateItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_cmbResultUpdateItemStateChanged
        if (bIgnoreEvent) {
            return;
        }
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            fireViewerEvent("setting", SET_SDWM_ALIAS, ((JComboBox) evt.getSource()).getSelectedItem().toString());
        }
        // Runs for every item event, DESELECTED included, and reads the combo's current item. The
        // first event that finds text containing "interrupt" (case-sensitive) while the checkbox
        // is clear calls doClick. That ticks the box and fires the "interrupt" enabled event
        // through its action listener. Later events find the box ticked and skip it. No item
        // unticks it here.
        if (((JComboBox)evt.getSource()).getSelectedItem().toString().contains("interrupt") && !chkEnableSdAdcInterrupt.isSelected()) {
            chkEnableSdAdcInterrupt.doClick();
        }
    }//GEN-LAST:event_cmbResultUpdateItemStateChanged

    /**
     * Reports the default channel under SDCH.
     */
    private void cmbChannelItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_cmbChannelItemStateChanged
        if (bIgnoreEvent) {
            return;
        }
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            fireViewerEvent("setting", SET_SDCH_ALIAS, ((JComboBox) evt.getSource()).getSelectedItem().toString());
        }
    }//GEN-LAST:event_cmbChannelItemStateChanged

}
