/*
 * Swing panel that shows and edits one ramp generator configuration. It has an enable checkbox,
 * mode and voltage-source combo boxes, rising and falling timing-source groups with sensitivity
 * and polarity radio pairs, a one-shot checkbox and a slope-rate text field. The owner constructs
 * it with the initializer list and four Setting objects that fill the combo box models, then calls
 * displayCurrentInitializerSettings to push one initializer's option values and slope-rate text
 * into the controls. Each user edit goes out through the inherited fireViewerEvent as a "setting"
 * event carrying an option alias such as PRGMODE or PRGFPOL and its new value. The slope rate is
 * the only typed value: an InputVerifier parses it, forwards it as a number when it lies between
 * 0.2 and 2.5, and otherwise puts back the last text supplied by the display call.
 */
package com.microchip.mplab.modules.mcc.modules.amp_sloperamp.v1;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.models.SettingComboBoxModel;
import com.microchip.mplab.modules.pcg.core.ui.WideComboBox;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;

/** SlopeRamp v1 module - Default mode selected viewer for the settings file
 * 
 * 
 * This mode viewer displays editable SlopeRamp information. The viewer contains list boxes for all the settings except the ones 
 * that activate a module.
 * 
 */

public class AmpSloperampv1DefaultModeViewer  extends ModeContainer {
    
    /**
     * Last slope-rate text handed in by displayCurrentInitializerSettings; the verifier writes it
     * back into tfSlopeRate when typed input is rejected. Accepted typed input does not update it,
     * so a rejection returns to the displayed value rather than to the previous accepted entry.
     */
    String lastSlopeRate;
    /**
     * Sentinel returned by checkSlopeRate for unparsable or out-of-range text; it cannot collide
     * with a real result because every accepted value lies between 0.2 and 2.5.
     */
    private static final int SLOPE_RATE_ERROR = -1;

    /* Creates new form AmpSloperampv1DefaultModeViewer
     * 
     * @param initializersToUse this is the initializers information that stores the settings list for this viewer. 
     * @param modeSettings contains the setting object that is obtained from the settings list in the standalone file
     * @param voltageSource contains the setting object that is obtained from the settings list in the standalone file
     * @param risingTimingSource contains the setting object that is obtained from the settings list in the standalone file
     * @param fallingTimingSource contains the setting object that is obtained from the settings list in the standalone file
     *
     */
    public AmpSloperampv1DefaultModeViewer(List<Initializer> initializersToUse, Setting modeSettings,
            Setting voltageSource, Setting risingTimingSource, Setting fallingTimingSource) {
        // Controls must be created first, because every component field used below stays null
        // until initComponents assigns it.
        initComponents();
        super.relayout();

        // Stores the initializer list in the inherited state; displayCurrentInitializerSettings
        // later picks one of them by index through setSelectedInitializer.
        super.setInitializers(initializersToUse);
        
        // The colour comes from the look-and-feel defaults table; if the key is absent getColor
        // returns null, and a null background makes a Swing component take its parent's
        // background.
        Color color = UIManager.getDefaults().getColor("PCG.backgroundColor");
        this.setBackground(color);
        // A JPanel is opaque by default, so the inner settings panel paints its own background and
        // needs the same colour as the outer container.
        settings.setBackground(color);

        // Set the contents of the "content" combo boxes
        cboPRGMode.setModel(new SettingComboBoxModel(modeSettings)); 
        
        // Each combo box lists the options of its Setting; which option is shown is decided later
        // by displayCurrentInitializerSettings, not here.
        cboVoltageInputSource.setModel(new SettingComboBoxModel(voltageSource));
        cboRisingTimingSource.setModel(new SettingComboBoxModel(risingTimingSource));
        cboFallingTimingSource.setModel(new SettingComboBoxModel(fallingTimingSource));

        // Swing calls verify when tfSlopeRate is about to lose focus, and
        // tfSlopeRateActionPerformed calls it on Enter. Because it always returns true, focus is
        // never held in the field: bad input is corrected by restoring text instead of blocking
        // the user.
        tfSlopeRate.setInputVerifier(new InputVerifier () {
            @Override
            public boolean verify(JComponent jc) {
                
                // Example: typing "1.5 V/us" yields 1.5, which is forwarded; typing "3" yields
                // SLOPE_RATE_ERROR and the field reverts to lastSlopeRate.
                double desiredSlopeRate = AmpSloperampv1DefaultModeViewer.this.checkSlopeRate();
                if (desiredSlopeRate != SLOPE_RATE_ERROR) {
                    // Unlike the other events in this class, the value is a double, and the key is
                    // slopeRateChange rather than an option alias.
                    fireViewerEvent("setting","slopeRateChange",desiredSlopeRate);
                }
                else {
                    // If displayCurrentInitializerSettings was last called with null,
                    // lastSlopeRate is null and setText(null) empties the field.
                    tfSlopeRate.setText(lastSlopeRate);
                }
                return true;
            }
        });
    } 
    
/** Selects the appropriate display options based on the values stored in the current initializer
     * @param viewSelected, the viewer that was selected in the standalone file container (this should also refer to the selected initializer)
     * @param currentInitializer, the current initializer from initializersToUse (note, we pass this in to allow for multi-initializer coding) 
     * @param slopeRate, the slope rate text to display
     */
    public void displayCurrentInitializerSettings(int viewSelected, Initializer currentInitializer, String slopeRate) {

        // Pushes one initializer's stored options into every control. Callers pass the index and
        // the matching initializer, so the inherited selection and the values shown refer to the
        // same entry.
        super.setSelectedInitializer(viewSelected);

        // Remembered as the fallback that the slope-rate verifier restores after a rejected entry.
        lastSlopeRate = slopeRate;
        // setSlopeRate below writes the field again and replaces a null here with its default
        // text; lastSlopeRate keeps the raw argument either way.
        tfSlopeRate.setText( slopeRate );
        
        // setSelectedItem fires an ItemEvent pair when the selection actually changes, so these
        // four lines can send PRGMODE, PRGINS, PRGRTSS and PRGFTSS events back out through the
        // listeners; reselecting the item already shown fires nothing.
        cboPRGMode.setSelectedItem(currentInitializer.getOptionByAlias("PRGMODE"));
        cboVoltageInputSource.setSelectedItem(currentInitializer.getOptionByAlias("PRGINS"));
        cboRisingTimingSource.setSelectedItem(currentInitializer.getOptionByAlias("PRGRTSS"));
        cboFallingTimingSource.setSelectedItem(currentInitializer.getOptionByAlias("PRGFTSS"));
        // Only the exact string "enabled" ticks the box and any other value clears it. setSelected
        // on a checkbox fires no ActionEvent, so unlike the combo boxes this does not echo a PRGOS
        // event.
        if(currentInitializer.getOptionByAlias("PRGOS").equals("enabled"))
            chkEnableOneShot.setSelected(true);
        else
            chkEnableOneShot.setSelected(false);
        
        // Shows the default "0.20 V/us" when slopeRate is null; otherwise it repeats the text
        // already set above.
        setSlopeRate( slopeRate);
         
        // The enable box starts ticked in initComponents, so the else branch is what clears it for
        // a disabled initializer.
        if(currentInitializer.getOptionByAlias("PRGEN").equals("enabled"))
            chkPRGEnable.setSelected(true);
        else
            chkPRGEnable.setSelected(false);
        // Each radio pair shares a ButtonGroup, so selecting one button deselects its partner. Any
        // value other than edge_sensitive falls through to Level. Programmatic setSelected fires
        // no ActionEvent, so no PRGFEDG event is sent back.
        if(currentInitializer.getOptionByAlias("PRGFEDG").equals("edge_sensitive"))
            rbutFallingTimingInputEdge.setSelected(true);
        else
            rbutFallingTimingInputLevel.setSelected(true);
        // Any value other than active_low, including active_high, selects High.
        if(currentInitializer.getOptionByAlias("PRGFPOL").equals("active_low"))
            rbutFallingTimingPolarityLow.setSelected(true);
        else
            rbutFallingTimingPolarityHigh.setSelected(true);
        // Same rule for the rising side: only edge_sensitive selects Edge, and everything else
        // selects Level.
        if(currentInitializer.getOptionByAlias("PRGREDG").equals("edge_sensitive"))
            rbutRisingTimingEdge.setSelected(true);
        else
            rbutRisingTimingLevel.setSelected(true);
        // Only active_low selects Low; any other value selects High.
        if(currentInitializer.getOptionByAlias("PRGRPOL").equals("active_low"))
            rbutRisingTimingPolarityLow.setSelected(true);
        else
            rbutRisingTimingPolarityHigh.setSelected(true);
    }

    @Override
    protected void cleanUp() {
        // Runs the inherited cleanup, then removeAll detaches every child component from this
        // container.
        super.cleanUp();
        
        removeAll();
    }

  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The four ButtonGroups make each Edge/Level and High/Low pair mutually exclusive; only
        // membership is set up here, and the starting choice comes from the setSelected calls
        // further down.
        bgRisingTimingInputSensitivity = new javax.swing.ButtonGroup();
        bgFallingTimingInputSensitivity = new javax.swing.ButtonGroup();
        bgRisingTimingEventPolarity = new javax.swing.ButtonGroup();
        bgFallingTimingEventPolarity = new javax.swing.ButtonGroup();
        // settings is the single child of the outer container and holds every control; jPanel1 and
        // jPanel3 are titled sub-panels inside it.
        settings = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        // All four option lists use WideComboBox, each with an 11-point plain Tahoma font.
        cboVoltageInputSource = new WideComboBox();
        jLabel4 = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        cboRisingTimingSource = new WideComboBox();
        jLabel5 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        rbutRisingTimingLevel = new javax.swing.JRadioButton();
        rbutRisingTimingEdge = new javax.swing.JRadioButton();
        jLabel8 = new javax.swing.JLabel();
        rbutRisingTimingPolarityHigh = new javax.swing.JRadioButton();
        rbutRisingTimingPolarityLow = new javax.swing.JRadioButton();
        chkPRGEnable = new javax.swing.JCheckBox();
        jPanel3 = new javax.swing.JPanel();
        cboFallingTimingSource = new WideComboBox();
        jLabel6 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        rbutFallingTimingInputLevel = new javax.swing.JRadioButton();
        rbutFallingTimingInputEdge = new javax.swing.JRadioButton();
        jLabel9 = new javax.swing.JLabel();
        rbutFallingTimingPolarityHigh = new javax.swing.JRadioButton();
        rbutFallingTimingPolarityLow = new javax.swing.JRadioButton();
        jLabel10 = new javax.swing.JLabel();
        jLabel11 = new javax.swing.JLabel();
        tfSlopeRate = new javax.swing.JTextField();
        jLabel12 = new javax.swing.JLabel();
        cboPRGMode = new WideComboBox();
        chkEnableOneShot = new javax.swing.JCheckBox();

        // Matte border of thickness 0 on top and 1 on the left, bottom and right; the maximum size
        // caps the panel at 370 by 376 pixels.
        settings.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 1, 1, 1, new java.awt.Color(0, 0, 0)));
        settings.setMaximumSize(new java.awt.Dimension(370, 376));

        jLabel3.setText("Ramp Generator Mode");

        cboVoltageInputSource.setToolTipText("");
        cboVoltageInputSource.setFont(new java.awt.Font("Tahoma", 0, 11));
        // The combo boxes use item listeners rather than action listeners; their handlers react
        // only to SELECTED, so each change reports once.
        cboVoltageInputSource.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                cboVoltageInputSourceItemStateChanged(evt);
            }
        });

        jLabel4.setText("Voltage Input Source");

        // Rising timing panel; its controls report the PRGRTSS, PRGREDG and PRGRPOL aliases.
        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder("Ramp Rising Timing Source"));

        cboRisingTimingSource.setFont(new java.awt.Font("Tahoma", 0, 11));
        cboRisingTimingSource.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                cboRisingTimingSourceItemStateChanged(evt);
            }
        });

        jLabel5.setText("Timing Source");

        jLabel2.setText("Input Sensitivity");

        bgRisingTimingInputSensitivity.add(rbutRisingTimingLevel);
        rbutRisingTimingLevel.setText("Level");
        rbutRisingTimingLevel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rbutRisingTimingLevelActionPerformed(evt);
            }
        });

        bgRisingTimingInputSensitivity.add(rbutRisingTimingEdge);
        // Edge and High start selected so each group has a choice before
        // displayCurrentInitializerSettings runs.
        rbutRisingTimingEdge.setSelected(true);
        rbutRisingTimingEdge.setText("Edge");
        rbutRisingTimingEdge.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rbutRisingTimingEdgeActionPerformed(evt);
            }
        });

        jLabel8.setText("Rising Event Polarity");

        bgRisingTimingEventPolarity.add(rbutRisingTimingPolarityHigh);
        rbutRisingTimingPolarityHigh.setSelected(true);
        rbutRisingTimingPolarityHigh.setText("High");
        rbutRisingTimingPolarityHigh.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rbutRisingTimingPolarityHighActionPerformed(evt);
            }
        });

        bgRisingTimingEventPolarity.add(rbutRisingTimingPolarityLow);
        rbutRisingTimingPolarityLow.setText("Low");
        rbutRisingTimingPolarityLow.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rbutRisingTimingPolarityLowActionPerformed(evt);
            }
        });

        // Labels sit in a left column, then a 20 px gap, then the combo box above two rows of
        // radio buttons. A stretchable gap pushes the second button of each pair to the right.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(0, 3, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel2)
                    .addComponent(jLabel8)
                    .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE))
                .addGap(20, 20, 20)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(0, 1, Short.MAX_VALUE)
                        .addComponent(cboRisingTimingSource, GroupLayout.PREFERRED_SIZE, 132, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(rbutRisingTimingEdge)
                            .addComponent(rbutRisingTimingPolarityHigh))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(rbutRisingTimingLevel)
                            .addComponent(rbutRisingTimingPolarityLow))))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Three baseline-aligned rows spaced 10 px apart: timing source, input sensitivity, event
        // polarity.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cboRisingTimingSource, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel5))
                .addGap(10, 10, 10)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(rbutRisingTimingEdge)
                    .addComponent(rbutRisingTimingLevel)
                    .addComponent(jLabel2))
                .addGap(10, 10, 10)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel8)
                    .addComponent(rbutRisingTimingPolarityHigh)
                    .addComponent(rbutRisingTimingPolarityLow))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Starts ticked; displayCurrentInitializerSettings overwrites it from the PRGEN option.
        chkPRGEnable.setSelected(true);
        chkPRGEnable.setText("Enable Ramp Generator");
        chkPRGEnable.setBorder(null);
        chkPRGEnable.setName("chkPRGEnable");
        chkPRGEnable.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkPRGEnableActionPerformed(evt);
            }
        });

        // Falling timing panel; its controls mirror the rising ones and report the PRGFTSS,
        // PRGFEDG and PRGFPOL aliases.
        jPanel3.setBorder(javax.swing.BorderFactory.createTitledBorder("Ramp Falling Timing Source"));

        cboFallingTimingSource.setFont(new java.awt.Font("Tahoma", 0, 11));
        cboFallingTimingSource.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                cboFallingTimingSourceItemStateChanged(evt);
            }
        });

        jLabel6.setText("Timing Source");

        jLabel7.setText("Input Sensitivity");

        bgFallingTimingInputSensitivity.add(rbutFallingTimingInputLevel);
        rbutFallingTimingInputLevel.setText("Level");
        rbutFallingTimingInputLevel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rbutFallingTimingInputLevelActionPerformed(evt);
            }
        });

        bgFallingTimingInputSensitivity.add(rbutFallingTimingInputEdge);
        rbutFallingTimingInputEdge.setSelected(true);
        rbutFallingTimingInputEdge.setText("Edge");
        rbutFallingTimingInputEdge.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rbutFallingTimingInputEdgeActionPerformed(evt);
            }
        });

        jLabel9.setText("Falling Event Polarity");

        bgFallingTimingEventPolarity.add(rbutFallingTimingPolarityHigh);
        rbutFallingTimingPolarityHigh.setSelected(true);
        rbutFallingTimingPolarityHigh.setText("High");
        rbutFallingTimingPolarityHigh.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rbutFallingTimingPolarityHighActionPerformed(evt);
            }
        });

        bgFallingTimingEventPolarity.add(rbutFallingTimingPolarityLow);
        rbutFallingTimingPolarityLow.setText("Low");
        rbutFallingTimingPolarityLow.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rbutFallingTimingPolarityLowActionPerformed(evt);
            }
        });

        // Mirrors the rising panel, except the combo box is 150 px wide and left-aligned, and the
        // gap between the radio columns has a 33 px preferred size.
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addGap(0, 2, Short.MAX_VALUE)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel7)
                    .addComponent(jLabel9)
                    .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 121, GroupLayout.PREFERRED_SIZE))
                .addGap(20, 20, 20)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(rbutFallingTimingPolarityHigh)
                            .addComponent(rbutFallingTimingInputEdge))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 33, Short.MAX_VALUE)
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(rbutFallingTimingInputLevel)
                            .addComponent(rbutFallingTimingPolarityLow)))
                    .addComponent(cboFallingTimingSource, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))
                .addGap(10, 10, 10))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cboFallingTimingSource, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel6))
                .addGap(10, 10, 10)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(rbutFallingTimingInputEdge)
                    .addComponent(rbutFallingTimingInputLevel)
                    .addComponent(jLabel7))
                .addGap(10, 10, 10)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel9)
                    .addComponent(rbutFallingTimingPolarityHigh)
                    .addComponent(rbutFallingTimingPolarityLow))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jLabel10.setText(" Slope Rate");

        // jLabel11 and jLabel12 show the allowed range. checkSlopeRate enforces 0.2 to 2.5
        // separately, so changing the range means updating both the labels and that test.
        jLabel11.setText("0.2 V/us  \u2264");

        tfSlopeRate.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        // Placeholder text only; displayCurrentInitializerSettings replaces it.
        tfSlopeRate.setText("0.2 V/us");
        // Pressing Enter in the field fires this action, which runs the same verifier that focus
        // loss triggers.
        tfSlopeRate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tfSlopeRateActionPerformed(evt);
            }
        });

        jLabel12.setText("\u2264 2.5 V/us");

        cboPRGMode.setFont(new java.awt.Font("Tahoma", 0, 11));
        cboPRGMode.setName("cboPRGMode"); // NOI18N
        cboPRGMode.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                cboPRGModeItemStateChanged(evt);
            }
        });

        // One-shot starts unticked; its real state comes from the PRGOS option in
        // displayCurrentInitializerSettings.
        chkEnableOneShot.setText("Enable One Shot");
        chkEnableOneShot.setBorder(javax.swing.BorderFactory.createCompoundBorder());
        chkEnableOneShot.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkEnableOneShotActionPerformed(evt);
            }
        });

        // The enable checkbox spans the top. The left column holds the mode and voltage-source
        // rows above the rising panel. The right column, 10 px away, holds the falling panel, the
        // slope-rate row and the one-shot box.
        GroupLayout settingsLayout = new GroupLayout(settings);
        settings.setLayout(settingsLayout);
        settingsLayout.setHorizontalGroup(
            settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(chkPRGEnable)
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addGroup(settingsLayout.createSequentialGroup()
                                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jLabel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGap(10, 10, 10)
                                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(cboVoltageInputSource, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(cboPRGMode, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)))
                            .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(10, 10, 10)
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addGroup(settingsLayout.createSequentialGroup()
                                .addComponent(jLabel10)
                                .addGap(10, 10, 10)
                                .addComponent(jLabel11)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(tfSlopeRate, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jLabel12))
                            .addComponent(chkEnableOneShot))))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // The mode row shares a baseline with the one-shot checkbox, and the slope-rate row sits
        // level with the voltage-source row. A gap with zero minimum pushes the falling panel down
        // so it lines up with the bottom of the rising panel.
        settingsLayout.setVerticalGroup(
            settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(chkPRGEnable)
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(cboPRGMode, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(chkEnableOneShot))
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel10)
                                .addComponent(jLabel11)
                                .addComponent(tfSlopeRate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel12))
                            .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(cboVoltageInputSource, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel4)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 10, Short.MAX_VALUE)
                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGap(10, 10, 10))
        );

        jPanel1.getAccessibleContext().setAccessibleDescription("");

        // The settings panel fills the container's width and keeps its preferred height; the
        // trailing stretchable gap leaves any extra vertical space empty below it.
        GroupLayout layout = new GroupLayout(getIt());
        getIt().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(settings, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(settings, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );

        settings.getAccessibleContext().setAccessibleName("");
    }// </editor-fold>//GEN-END:initComponents

    private void tfSlopeRateActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_tfSlopeRateActionPerformed
        // The verifier's boolean result is ignored here; what matters is its side effect of
        // forwarding the value or restoring the text.
        tfSlopeRate.getInputVerifier().verify(tfSlopeRate);
}//GEN-LAST:event_tfSlopeRateActionPerformed

    /**
     * Radio and checkbox handlers run only on user actions. Each sends the option alias with the
     * same literal value that displayCurrentInitializerSettings tests for when reading it back.
     */
    private void rbutFallingTimingPolarityLowActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rbutFallingTimingPolarityLowActionPerformed
        fireViewerEvent("setting","PRGFPOL","active_low");
    }//GEN-LAST:event_rbutFallingTimingPolarityLowActionPerformed

    private void rbutFallingTimingPolarityHighActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rbutFallingTimingPolarityHighActionPerformed
        fireViewerEvent("setting","PRGFPOL","active_high");
    }//GEN-LAST:event_rbutFallingTimingPolarityHighActionPerformed

    /**
     * Clicking a button that is already selected still fires an ActionEvent, so the same value can
     * be sent again.
     */
    private void rbutFallingTimingInputEdgeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rbutFallingTimingInputEdgeActionPerformed
        fireViewerEvent("setting","PRGFEDG","edge_sensitive");
    }//GEN-LAST:event_rbutFallingTimingInputEdgeActionPerformed

    private void rbutFallingTimingInputLevelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rbutFallingTimingInputLevelActionPerformed
        fireViewerEvent("setting","PRGFEDG","level_sensitive");
    }//GEN-LAST:event_rbutFallingTimingInputLevelActionPerformed

    private void chkPRGEnableActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chkPRGEnableActionPerformed
        // The box has already toggled when this runs, so the event carries the new state as
        // enabled or disabled.
        fireViewerEvent("setting","PRGEN",chkPRGEnable.isSelected()?"enabled":"disabled");
    }//GEN-LAST:event_chkPRGEnableActionPerformed

    private void rbutRisingTimingPolarityLowActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rbutRisingTimingPolarityLowActionPerformed
        fireViewerEvent("setting","PRGRPOL","active_low");
    }//GEN-LAST:event_rbutRisingTimingPolarityLowActionPerformed

    private void rbutRisingTimingPolarityHighActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rbutRisingTimingPolarityHighActionPerformed
        fireViewerEvent("setting","PRGRPOL","active_high");
    }//GEN-LAST:event_rbutRisingTimingPolarityHighActionPerformed

    private void rbutRisingTimingEdgeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rbutRisingTimingEdgeActionPerformed
        fireViewerEvent("setting","PRGREDG","edge_sensitive");
    }//GEN-LAST:event_rbutRisingTimingEdgeActionPerformed

    private void rbutRisingTimingLevelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rbutRisingTimingLevelActionPerformed
        fireViewerEvent("setting","PRGREDG","level_sensitive");
    }//GEN-LAST:event_rbutRisingTimingLevelActionPerformed

    private void cboPRGModeItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_cboPRGModeItemStateChanged
        // JComboBox fires DESELECTED for the old item and SELECTED for the new one; reacting only
        // to SELECTED sends one event per change.
        if(evt.getStateChange()==ItemEvent.SELECTED){
            // The value is the selected item object held by the SettingComboBoxModel, passed on as
            // is.
            fireViewerEvent("setting","PRGMODE",cboPRGMode.getSelectedItem());
        }
    }//GEN-LAST:event_cboPRGModeItemStateChanged

    private void cboVoltageInputSourceItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_cboVoltageInputSourceItemStateChanged
        if(evt.getStateChange()==ItemEvent.SELECTED){
            fireViewerEvent("setting","PRGINS",cboVoltageInputSource.getSelectedItem());
        }
    }//GEN-LAST:event_cboVoltageInputSourceItemStateChanged

    private void cboRisingTimingSourceItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_cboRisingTimingSourceItemStateChanged
    if(evt.getStateChange()==ItemEvent.SELECTED){
            fireViewerEvent("setting","PRGRTSS",cboRisingTimingSource.getSelectedItem());
        }
    }//GEN-LAST:event_cboRisingTimingSourceItemStateChanged

    private void cboFallingTimingSourceItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_cboFallingTimingSourceItemStateChanged
        if(evt.getStateChange()==ItemEvent.SELECTED){
            fireViewerEvent("setting","PRGFTSS",cboFallingTimingSource.getSelectedItem());
        }
    }//GEN-LAST:event_cboFallingTimingSourceItemStateChanged

    private void chkEnableOneShotActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chkEnableOneShotActionPerformed
        // Same pattern as PRGEN: the box's new state is sent as enabled or disabled.
        fireViewerEvent("setting","PRGOS",chkEnableOneShot.isSelected()?"enabled":"disabled");
    }//GEN-LAST:event_chkEnableOneShotActionPerformed
    
    /**
     * Parses tfSlopeRate into volts per microsecond, range-checks it, and returns SLOPE_RATE_ERROR
     * on failure. Trace: "0.5 V/us" lowercases to "0.5 v/us", loses the unit to give "0.5 ", loses
     * whitespace to give "0.5", and parses to 0.5, which is inside the range. "2.6" parses but
     * fails the range test; "fast" throws and maps to the sentinel.
     */
    private double checkSlopeRate() {
        
        // raw text from the field, including any unit the user typed
        String wantedSlopeRate = tfSlopeRate.getText();

        double returnValue = 0;
        double multiplier = 1;
        
        // strip the Volts per microsecond unit
        if ( wantedSlopeRate.toLowerCase().contains("v/us") ) {
            // Lowercasing happens only when the unit is present, so "0.5 V/US" and "0.5v/us" both
            // lose it; text without the unit is left as typed.
            wantedSlopeRate = wantedSlopeRate.toLowerCase().replace("v/us", "");
        }
        
        // if the slope rate so far is ok, then parse it and check it against the allowed range
        if ( returnValue != SLOPE_RATE_ERROR ) {
            
            // remove everything but the number
            wantedSlopeRate = wantedSlopeRate.replaceAll("\\s", "");
            // Every hyphen is removed, so "-1.0" is read as 1.0 and accepted.
            wantedSlopeRate = wantedSlopeRate.replaceAll("-", ""); // could be a minus sign

            // Double.parseDouble also accepts forms such as "1e0" or "2.5d". An empty string left
            // after stripping throws NumberFormatException, which maps to the sentinel.
            try {
                // get the value
                returnValue = Double.parseDouble(wantedSlopeRate);
                
                // Both bounds are inclusive, so 0.2 and 2.5 are accepted while 0.19 and 2.51 are
                // not.
                if ( 0.2 <= returnValue && returnValue <= 2.5 ) {
                    // slope rate good
                }
                else {
                    // bad slope rate
                    returnValue = SLOPE_RATE_ERROR;
                }
            }
            catch (NumberFormatException nfe) {
                // Number Format Exception - could not derive number from the text box

                returnValue = SLOPE_RATE_ERROR;
        }
        }
        
        // The result is either a value in the 0.2 to 2.5 range or SLOPE_RATE_ERROR; the verifier
        // compares it with the sentinel to choose between firing the event and restoring the text.
        return returnValue;
    }
    
    // setters
    
    public void setSlopeRate(String toDisplay) {
        // A null argument shows the default "0.20 V/us"; any other string, even an empty one, is
        // shown unchanged and is not validated here.
        String show = (toDisplay==null) ? "0.20 V/us" : toDisplay;
        tfSlopeRate.setText(show);
    }

    // end setters

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ButtonGroup bgFallingTimingEventPolarity;
    private ButtonGroup bgFallingTimingInputSensitivity;
    private ButtonGroup bgRisingTimingEventPolarity;
    private ButtonGroup bgRisingTimingInputSensitivity;
    /**
     * The four combo boxes get their models in the constructor from the Setting objects passed in.
     */
    private WideComboBox cboFallingTimingSource;
    private WideComboBox cboPRGMode;
    private WideComboBox cboRisingTimingSource;
    private WideComboBox cboVoltageInputSource;
    private JCheckBox chkEnableOneShot;
    private JCheckBox chkPRGEnable;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel3;
    private JRadioButton rbutFallingTimingInputEdge;
    private JRadioButton rbutFallingTimingInputLevel;
    private JRadioButton rbutFallingTimingPolarityHigh;
    private JRadioButton rbutFallingTimingPolarityLow;
    private JRadioButton rbutRisingTimingEdge;
    private JRadioButton rbutRisingTimingLevel;
    private JRadioButton rbutRisingTimingPolarityHigh;
    private JRadioButton rbutRisingTimingPolarityLow;
    private JPanel settings;
    /**
     * Free-text slope-rate field; its value goes through parsing and a range check before it is
     * forwarded.
     */
    private JTextField tfSlopeRate;
  // End of variables declaration//GEN-END:variables

}
