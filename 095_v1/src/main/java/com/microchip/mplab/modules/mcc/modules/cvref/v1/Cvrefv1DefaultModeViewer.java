/*
 * Shows and edits the settings of one CVREF initializer as a Swing form. It has checkboxes,
 * radio-button pairs and a level list for the register settings, plus a calculator area with three
 * voltage text fields. Settings flow in through displayCurrentInitializerSettings, which sets
 * every control from strings. User changes flow out as fireViewerEvent calls: button and list
 * changes send "setting" events named CVREN, CVROE, CVRR, CVRSS and CVR. The text fields send
 * "action" events once their text has been parsed, clamped to
 * MIN_ABSOLUTE_VOLTAGE..MAX_ABSOLUTE_VOLTAGE and rounded to two decimals. The class keeps no model
 * state of its own; the Swing components are the only state the methods share.
 */
package com.microchip.mplab.modules.mcc.modules.cvref.v1;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Option;
import com.microchip.mplab.modules.pcg.core.elements.Setting;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * All component fields are created in initComponents, so any method that touches them depends on
 * initComponents having run first in the constructor.
 */
public class Cvrefv1DefaultModeViewer extends ModeContainer {

    //min and max voltages for user input
    private static final double MIN_ABSOLUTE_VOLTAGE = -0.3;
    /**
     * Both limits clamp every voltage typed into cvrefInputValue, posRef and negRef. For example,
     * "-1" becomes -0.3 and "7.5V" becomes 5.0.
     */
    private static final double MAX_ABSOLUTE_VOLTAGE = 5.0;

    //swing component variable declarations
    private ButtonGroup rangeSelection;
    /**
     * The ButtonGroup lets only one of sourceVref and sourceVddVss be selected at a time;
     * rangeSelection does the same for rangeHigh and rangeLow.
     */
    private ButtonGroup voltageSource;
    private JCheckBox enableCVREF;
    private JCheckBox enableOutput;
    /**
     * Holds the level option names with the "CVR-" prefix and leading zeros removed, so the
     * selected item is that short form, and it is what cvrefLevelItemStateChanged sends as the CVR
     * value.
     */
    private JComboBox cvrefLevel;
    private JLabel jLabel1;
    private JLabel jLabel11;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JLabel jLabel10;
    /**
     * The minCVREF and maxCVREF labels sit on either side of cvrefInputValue in the layout and
     * show its lower and upper bound.
     */
    private JLabel maxCVREF;
    private JLabel minCVREF;
    private JTextField cvrefInputValue;
    /**
     * Shown only when the Vref source is selected; setSourceLabels hides this field together with
     * its two labels for any other source.
     */
    private JTextField negRef;
    private JLabel negRefLabel;
    private JTextField posRef;
    private JLabel posRefLabel;
    private JRadioButton rangeHigh;
    private JRadioButton rangeLow;
    private JPanel settings;
    private JRadioButton sourceVddVss;
    private JRadioButton sourceVref;
    /**
     * Receives the step size string from displayCurrentInitializerSettings with " V" appended.
     */
    private JLabel stepSizeValue;
    private JLabel voltageSourceValue;

    //builds the view and fills the CVREF level list from the setting's options
    public Cvrefv1DefaultModeViewer(List<Initializer> initializers, Setting level) {
        // initComponents must come first, because every following line reads components it
        // creates; before it runs, those fields are still null.
        initComponents();
        super.relayout();
        super.setInitializers(initializers);
        // If the key holds no Color, getColor returns null, and setBackground(null) makes the
        // panels take their parent's background.
        Color color = UIManager.getDefaults().getColor("PCG.backgroundColor");
        this.setBackground(color);
        settings.setBackground(color);
        // Each option name of the level setting is cut down before display. For example, "CVR-007"
        // becomes "007" and then "7". Names without "CVR-" are added unchanged.
        Iterator<Option> levels = level.getOptionsIterator();
        ArrayList<String> levelsString = new ArrayList<>();
        int i = 0;
        String value;
        while (levels.hasNext()) {
            value = levels.next().getName();
            if (value.contains("CVR-")) {
                value = value.replaceAll("CVR-","");
                // The lookahead keeps one zero when the name is all zeros. For example, "000"
                // loses only the first two zeros and becomes "0", not an empty string.
                value = value.replaceFirst("^0+(?!$)", "");
            }
            levelsString.add(value);
        }
        // The item listener is already attached by initComponents. When the first item is added to
        // the empty list it becomes selected, so cvrefLevelItemStateChanged already fires a CVR
        // event during construction.
        for (i = 0; i < levelsString.size(); i++){
            cvrefLevel.addItem(levelsString.get(i));
        }

        //input verifier to make sure value input by the user is valid
        cvrefInputValue.setInputVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent jc) {
                String newValue;
                String retVal;
                JTextField tf = (JTextField)jc;
                // Removes every upper- or lower-case V so that entries such as "2.5V" parse;
                // Double.parseDouble also ignores surrounding whitespace.
                newValue = tf.getText().replaceAll("V","").replaceAll("v","");
                double temporary = 0.0;
                try{
                    temporary = Double.parseDouble(newValue);
                    // Out-of-range numbers are clamped, not rejected. For example, 5.7 becomes 5.0
                    // before rounding.
                    if (temporary < MIN_ABSOLUTE_VOLTAGE){
                        temporary = MIN_ABSOLUTE_VOLTAGE;
                    }else if (temporary > MAX_ABSOLUTE_VOLTAGE){
                        temporary = MAX_ABSOLUTE_VOLTAGE;
                    }
                    // For example, 2.4567 rounds to 2.46, and Double.toString turns it into
                    // "2.46".
                    temporary = roundTwoDecimals(temporary);
                    retVal = Double.toString(temporary);
                }catch (NumberFormatException e){
                    setCVREFInputValue("0.0");
                    retVal = "0";
                }
                // The event fires on every call, including the fallback case, and it also fires
                // when the value has not changed since the last check.
                fireViewerEvent("action", "cvrefchanged", retVal);
                // Returning true lets focus always move on, because bad input has already been
                // replaced rather than refused.
                return true;
            }
        });

        //verifies the positive reference voltage input
        posRef.setInputVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent jc) {
                String newValue;
                String retVal;
                JTextField tf = (JTextField)jc;
                newValue = tf.getText().replaceAll("V","").replaceAll("v","");
                double temporary = 0.0;
                try{
                    temporary = Double.parseDouble(newValue);
                    if (temporary < MIN_ABSOLUTE_VOLTAGE){
                        temporary = MIN_ABSOLUTE_VOLTAGE;
                    }else if (temporary > MAX_ABSOLUTE_VOLTAGE){
                        temporary = MAX_ABSOLUTE_VOLTAGE;
                    }
                    temporary = roundTwoDecimals(temporary);
                    retVal = Double.toString(temporary);
                }catch (NumberFormatException e){
                    setPosRefInputValue("0.0V");
                    retVal = "0";
                }
                fireViewerEvent("action", "posrefchanged", retVal);
                return true;
            }
        });

        //verifies the negative reference voltage input
        negRef.setInputVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent jc) {
                String newValue;
                String retVal;
                JTextField tf = (JTextField)jc;
                newValue = tf.getText().replaceAll("V","").replaceAll("v","");
                double temporary = 0.0;
                try{
                    temporary = Double.parseDouble(newValue);
                    if (temporary < MIN_ABSOLUTE_VOLTAGE){
                        temporary = MIN_ABSOLUTE_VOLTAGE;
                    }else if (temporary > MAX_ABSOLUTE_VOLTAGE){
                        temporary = MAX_ABSOLUTE_VOLTAGE;
                    }
                    temporary = roundTwoDecimals(temporary);
                    retVal = Double.toString(temporary);
                }catch (NumberFormatException e){
                    setNegRefInputValue("0.0");
                    retVal = "0";
                }
                fireViewerEvent("action", "negrefchanged", retVal);
                return true;
            }
        });
    }

    /**
     * Updates every control from the given strings, all expected to be the option names used in
     * this class. A null in enable, output, range or source throws NullPointerException at its
     * equals call. Because only setText and setSelected are used, the buttons' ActionListeners and
     * the text field verifiers are not triggered by this update.
     */
    public void displayCurrentInitializerSettings(int selectedInitializer,
                                                  String enable,
                                                  String output,
                                                  String range,
                                                  String source,
                                                  String level,
                                                  String negRefCalculator,
                                                  String posRefCalculator,
                                                  String rangeCalculator,
                                                  String sourceCalculator,
                                                  String cvrefCalculator,
                                                  String mincvr,
                                                  String maxcvr){

        // Tells the base class which initializer these values belong to before the controls show
        // them.
        super.setSelectedInitializer(selectedInitializer);

        //enable cvref, and output checkboxes
        enableCVREF.setSelected(enable.equals("enabled"));
        enableOutput.setSelected(output.equals("enabled"));

        //cvref range selection
        rangeHigh.setSelected(range.equals("CVoffset+0.25CVRsrc_to_0.75CVRsrc(high range)"));
        rangeLow.setSelected(range.equals("CVoffset+0_to_0.667CVRsrc(low range)"));

        //sets the voltage source radio buttons
        sourceVddVss.setSelected(source.equals("(Vdd)-(Vss),CVoffset=Vss"));
        sourceVref.setSelected(source.equals("(Vref+)-(Vref-),CVoffset=Vref-"));

        //sets the cvref level
        cvrefLevel.setSelectedItem(level.replaceAll("CVR-","").
                replaceFirst("^0+(?!$)", ""));

        //populates the source labels with the current values
        setSourceLabels(source);

        //populates the calculator with the current values
        negRef.setText(negRefCalculator);
        posRef.setText(posRefCalculator);
        // For example, "0.1" is shown as "0.1 V".
        stepSizeValue.setText(rangeCalculator + " V");
        voltageSourceValue.setText(sourceCalculator + " V");
        cvrefInputValue.setText(cvrefCalculator);

        //sets the upper and lower bound in the calculator
        setMinCVREF(mincvr);
        setMaxCVREF(maxcvr);
    }

    /**
     * This setter and the next two only change the text. They do not run the verifier and fire no
     * event.
     */
    public void setCVREFInputValue(String s){
        cvrefInputValue.setText(s);
    }

    public void setPosRefInputValue(String s){
        posRef.setText(s);
    }

    public void setNegRefInputValue(String s){
        negRef.setText(s);
    }

    /**
     * For example, "0.3" gives the label text "0.3 V " followed by the 0x2264 character.
     */
    public void setMinCVREF(String s){
        minCVREF.setText(s + " V " + (char) 0x2264);
    }

    /**
     * For example, "4.2" gives " V  ", the 0x2264 character, then " 4.2 V", which closes the bound
     * after the input field.
     */
    public void setMaxCVREF(String s){
        maxCVREF.setText(" V  " + (char) 0x2264 + " " + s + " V");
    }

    /**
     * Switches the calculator between two-reference input and single-supply input. Only the exact
     * Vref source string selects the first branch; any other string takes the else branch.
     */
    public void setSourceLabels(String s){
        if (s.equals("(Vref+)-(Vref-),CVoffset=Vref-")){
            negRefLabel.setText("Vref-: ");
            posRefLabel.setText("Vref+: ");
            negRefLabel.setVisible(true);
            negRef.setVisible(true);
            jLabel8.setVisible(true);
            // The Vref branch fills in default values of -0.3 and 4.8, which overwrite whatever
            // was in both fields.
            negRef.setText(Double.toString(MIN_ABSOLUTE_VOLTAGE));
            posRef.setText(Double.toString(4.8));
            jLabel7.setText(" V");
        }else{
            // The Vdd - Vss mode needs no negative reference, so negRef and its labels are hidden,
            // and posRefLabel and jLabel7 frame posRef with the 1.8 and 3.6 bounds.
            negRefLabel.setVisible(false);
            negRef.setVisible(false);
            jLabel8.setVisible(false);
            negRefLabel.setText("Vss: ");
            posRefLabel.setText("Vdd:   1.8V " + (char) 0x2264 + " ");
            jLabel7.setText(" " + (char) 0x2264 + " 3.6V");
            posRef.setText(Double.toString(3.6));
        }
        // Called after the label texts and visibility have changed so that the layout takes in the
        // new sizes.
        this.relayout();
    }

    /**
     * Selects an item whose text equals s. If it differs from the current item, an ItemEvent fires
     * and a CVR event is sent.
     */
    public void setCVREFLevel(String s){
        cvrefLevel.setSelectedItem(s);
    }

    /**
     * Runs the base class clean-up first, then removes all child components from this container.
     */
    @Override
    protected void cleanUp() {
        super.cleanUp();
        this.removeAll();
    }

    /**
     * Creates and wires every component and builds the two GroupLayouts. Fields are all assigned
     * before any listener or layout refers to them.
     */
    private void initComponents() {

        rangeSelection = new ButtonGroup();
        voltageSource = new ButtonGroup();

        settings = new JPanel();
        enableCVREF = new JCheckBox();
        enableOutput = new JCheckBox();
        jLabel1 = new JLabel();
        rangeHigh = new JRadioButton();
        rangeLow = new JRadioButton();
        jLabel2 = new JLabel();
        sourceVref = new JRadioButton();
        sourceVddVss = new JRadioButton();
        jLabel3 = new JLabel();
        cvrefLevel = new JComboBox<>();
        jLabel4 = new JLabel();
        posRefLabel = new JLabel();
        negRefLabel = new JLabel();
        cvrefInputValue = new JTextField();
        jLabel7 = new JLabel();
        negRef = new JTextField();
        jLabel8 = new JLabel();
        jLabel9 = new JLabel();
        voltageSourceValue = new JLabel();
        jLabel10 = new JLabel();
        posRef = new JTextField();
        minCVREF = new JLabel();
        maxCVREF = new JLabel();
        jLabel11 = new JLabel();
        stepSizeValue = new JLabel();

        // The matte border draws the left, bottom and right edges but leaves out the top edge.
        settings.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, new Color(0, 0, 0)));
        settings.setMaximumSize(new Dimension(370, 376));

        // The checkbox starts checked until displayCurrentInitializerSettings sets it from the
        // initializer.
        enableCVREF.setSelected(true);
        enableCVREF.setText("Enable CVREF");
        enableCVREF.setToolTipText("CVREF circuit powered on");
        enableCVREF.setBorder(null);
        enableCVREF.setHorizontalAlignment(11);
        // Action events come only from user clicks; setSelected in
        // displayCurrentInitializerSettings does not reach this listener.
        enableCVREF.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                enableCVREFActionPerformed(evt);
            }
        });

        enableOutput.setText("Enable CVREF Pin Output");
        enableOutput.setToolTipText("CVREF voltage level is also output on the CVREF pin");
        enableOutput.setBorder(null);
        enableOutput.setHorizontalAlignment(11);
        enableOutput.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                enableOutputActionPerformed(evt);
            }
        });

        jLabel1.setText("Range Selection:");

        // Joins rangeHigh to the rangeSelection group so that only one range can be selected at a
        // time.
        rangeSelection.add(rangeHigh);
        rangeHigh.setText("high range");
        rangeHigh.setToolTipText("0.25 CVRSRC to 0.75 CVRSRC, with CVRSRC/32 step size");
        rangeHigh.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                rangeHighActionPerformed(evt);
            }
        });

        rangeSelection.add(rangeLow);
        rangeLow.setText("low range");
        rangeLow.setToolTipText("0 to 0.667 CVRSRC, with CVRSRC/24 step size");
        rangeLow.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                rangeLowActionPerformed(evt);
            }
        });

        jLabel2.setText("Voltage Source:");

        voltageSource.add(sourceVref);
        sourceVref.setText("(Vref+) - (Vref-)");
        sourceVref.setToolTipText("Comparator reference source, CVRSRC = (VREF+) – (VREF-)");
        sourceVref.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                sourceVrefActionPerformed(evt);
            }
        });

        voltageSource.add(sourceVddVss);
        sourceVddVss.setText("Vdd - Vss");
        sourceVddVss.setToolTipText("Comparator reference source, CVRSRC = VDD – VSS");
        sourceVddVss.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                sourceVddVssActionPerformed(evt);
            }
        });

        jLabel3.setText("CVREF level:");

        cvrefLevel.setToolTipText("Comparator VREF Value Selection");
        // Unlike the buttons, this listener also reacts to selection changes made in code, such as
        // addItem in the constructor or setSelectedItem.
        cvrefLevel.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent evt) {
                cvrefLevelItemStateChanged(evt);
            }
        });

        jLabel4.setText("CVREF Calculator");

        posRefLabel.setText("Vref+ :");

        negRefLabel.setText("Vref- :");

        cvrefInputValue.setHorizontalAlignment(SwingConstants.CENTER);
        // The calculator fields start at "0" until displayCurrentInitializerSettings fills them.
        cvrefInputValue.setText("0");
        cvrefInputValue.setToolTipText("Input the desired CVREF voltage; Value will be adjusted to closest possible voltage");
        cvrefInputValue.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cvrefInputValueActionPerformed(evt);
            }
        });

        jLabel7.setText("V");

        negRef.setHorizontalAlignment(SwingConstants.CENTER);
        negRef.setText("0");
        negRef.setToolTipText("Enter the negative reference voltage");
        negRef.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                negRefActionPerformed(evt);
            }
        });

        jLabel8.setText("V");

        jLabel9.setText("Voltage Source:");

        voltageSourceValue.setText("0V");

        jLabel10.setText("CVREF output:");

        posRef.setHorizontalAlignment(SwingConstants.CENTER);
        posRef.setText("0");
        posRef.setToolTipText("Enter the positive reference voltage");
        posRef.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                posRefActionPerformed(evt);
            }
        });

        // These bound texts are placeholders; setMinCVREF and setMaxCVREF replace them when
        // settings are displayed.
        minCVREF.setText("0V " + (char) 0x2264);

        maxCVREF.setText("V  " + (char) 0x2264 + " 5V");

        jLabel11.setText("Voltage Step Size:");

        stepSizeValue.setText("0V");

        // Horizontally, the left column holds the register controls and the right column holds the
        // calculator rows, with a fixed 40-pixel gap between them. enableCVREF and the calculator
        // title sit on a separate top row.
        GroupLayout settingsLayout = new GroupLayout(settings);
        settings.setLayout(settingsLayout);
        settingsLayout.setHorizontalGroup(
            settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(settingsLayout.createSequentialGroup()
                                .addComponent(jLabel1)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(rangeHigh)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(rangeLow))
                            .addComponent(enableOutput)
                            .addGroup(settingsLayout.createSequentialGroup()
                                .addComponent(jLabel2)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(sourceVref)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(sourceVddVss))
                            .addGroup(settingsLayout.createSequentialGroup()
                                .addComponent(jLabel3)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(cvrefLevel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addGap(40, 40, 40)
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(settingsLayout.createSequentialGroup()
                                .addComponent(jLabel10)
                                .addGap(10, 10, 10)
                                .addComponent(minCVREF)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(cvrefInputValue, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE)
                                .addGap(2, 2, 2)
                                .addComponent(maxCVREF))
                            .addGroup(settingsLayout.createSequentialGroup()
                                .addComponent(jLabel11)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(stepSizeValue, GroupLayout.PREFERRED_SIZE, 181, GroupLayout.PREFERRED_SIZE))
                            .addGroup(settingsLayout.createSequentialGroup()
                                .addComponent(negRefLabel)
                                .addGap(2, 2, 2)
                                .addComponent(negRef, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel8, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                                .addGap(20, 20, 20)
                                .addComponent(posRefLabel)
                                .addGap(2, 2, 2)
                                .addComponent(posRef, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel7))
                            .addGroup(settingsLayout.createSequentialGroup()
                                .addComponent(jLabel9)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(voltageSourceValue, GroupLayout.PREFERRED_SIZE, 121, GroupLayout.PREFERRED_SIZE))))
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addComponent(enableCVREF)
                        .addGap(252, 252, 252)
                        .addComponent(jLabel4)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertically, each register row is aligned with one calculator row. For example, the
        // source buttons share a row with the voltage source value, and the range buttons share a
        // row with the step size.
        settingsLayout.setVerticalGroup(
            settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(enableCVREF)
                            .addComponent(jLabel4))
                        .addGap(10, 10, 10)
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(enableOutput, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                    .addComponent(posRef, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabel7))
                                .addGroup(GroupLayout.Alignment.TRAILING, settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                    .addComponent(negRef)
                                    .addComponent(jLabel8)))
                            .addComponent(posRefLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(negRefLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel9, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                        .addComponent(voltageSourceValue, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
                    .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                        .addComponent(sourceVref)
                        .addComponent(sourceVddVss)))
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel11, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                        .addComponent(stepSizeValue, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
                    .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel1)
                        .addComponent(rangeHigh)
                        .addComponent(rangeLow)))
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(cvrefLevel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel10, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(cvrefInputValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(minCVREF, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(maxCVREF, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        // The outer layout is placed on the container returned by getIt(). It stretches the
        // settings panel across the full width and keeps its preferred height, adding a 10-pixel
        // gap below.
        GroupLayout layout = new GroupLayout(this.getIt());
        this.getIt().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(settings, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(settings, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(10, 10, 10))
        );
    }

    /**
     * Each radio button and checkbox handler sends a fixed option string, which must match the
     * strings that displayCurrentInitializerSettings compares against.
     */
    private void sourceVrefActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "CVRSS", "(Vref+)-(Vref-),CVoffset=Vref-");
    }

    private void enableCVREFActionPerformed(ActionEvent evt) {
        // Sends the checkbox state after the click, as "enabled" or "disabled".
        fireViewerEvent("setting", "CVREN", (enableCVREF.isSelected()) ? "enabled" : "disabled");
    }

    private void enableOutputActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "CVROE", (enableOutput.isSelected()) ? "enabled" : "disabled");
    }

    private void rangeHighActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "CVRR", "CVoffset+0.25CVRsrc_to_0.75CVRsrc(high range)");
    }

    private void rangeLowActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "CVRR", "CVoffset+0_to_0.667CVRsrc(low range)");
    }

    private void sourceVddVssActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "CVRSS", "(Vdd)-(Vss),CVoffset=Vss");
    }

    /**
     * A change of item fires a DESELECTED event for the old item and a SELECTED event for the new
     * one. Only the SELECTED event is acted on, so each change sends one CVR event.
     */
    private void cvrefLevelItemStateChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED){
            // The selected item is passed as it is, meaning the short level string stored by the
            // constructor, such as "7".
            fireViewerEvent("setting", "CVR",
                    cvrefLevel.getSelectedItem());
        }
    }

    /**
     * Pressing Enter runs the verifier at once. When focus later leaves the field, Swing runs it
     * again, so one edit can send two negrefchanged events.
     */
    private void negRefActionPerformed(ActionEvent evt) {
        negRef.getInputVerifier().verify(negRef);
    }

    /**
     * Pressing Enter in posRef runs its verifier the same way, sending posrefchanged at once and
     * again when focus leaves.
     */
    private void posRefActionPerformed(ActionEvent evt) {
        posRef.getInputVerifier().verify(posRef);
    }

    /**
     * Pressing Enter in cvrefInputValue runs its verifier at once, with the same repeat when focus
     * leaves.
     */
    private void cvrefInputValueActionPerformed(ActionEvent evt) {
        cvrefInputValue.getInputVerifier().verify(cvrefInputValue);
    }

    /**
     * This is package-private. It greys out the pin output checkbox or enables it again, without
     * changing whether it is checked.
     */
    void enableCVREFPinOutput(boolean b) {
        enableOutput.setEnabled(b);
    }

    /**
     * Formats the value with at most two decimals, then parses it back to a double. For example,
     * 3.14159 gives "3.14" and then 3.14, and 4.0 gives "4" and then 4.0.
     */
    private double roundTwoDecimals(double d) {
        //formats with at most two decimals
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        //forces '.' as the decimal separator regardless of locale, so the result can be parsed back
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        twoDForm.setDecimalFormatSymbols(dfs);
        //rounds the double to 2 decimals
        return Double.valueOf(twoDForm.format(d));
    }

}
