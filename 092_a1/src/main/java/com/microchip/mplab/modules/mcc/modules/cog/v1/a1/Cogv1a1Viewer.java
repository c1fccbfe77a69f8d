/*
 * Builds a Swing form for one peripheral's settings and keeps it in step with a selected
 * Initializer in both directions. The constructor lays out the controls, binds the combo boxes to
 * the Setting objects it is given, and attaches range-checking verifiers to the five count fields.
 * displayCurrentInitializerSettings reads option strings by alias from an Initializer and pushes
 * them into the controls while stopFire is held true. The listener methods at the end go the other
 * way: each turns a user action into a fireViewerEvent("setting", alias, value) call. The handlers
 * write the same literal strings ("enabled", "inverted polarity", "edge sensitive") that the
 * display code matches, so both sides must change together.
 */
package com.microchip.mplab.modules.mcc.modules.cog.v1.a1;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.models.SettingComboBoxModel;
import com.microchip.mplab.modules.pcg.core.ui.WideComboBox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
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
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * A ModeContainer whose only state of its own is its Swing components: settings enter through
 * displayCurrentInitializerSettings and leave through fireViewerEvent. Every alias read with
 * getOptionByAlias is also sent by some handler or verifier, so those options round-trip. Values
 * read with getAdditionalSettingOption only fill read-only labels and are never sent back.
 */
public class Cogv1a1Viewer extends ModeContainer {

    /**
     * Lower bound for every count field. The verifiers clamp negative entries up to it, and also
     * write it back when the text is not a number. It matches the " 0 ≤" labels placed before each
     * field.
     */
    private static final int MIN_COUNT_VALUE = 0;
    /**
     * Upper bound for every count field, shown to the user as fixed "≤ 63" label text next to each
     * field. Entries above it are clamped down: typing 100 leaves "63" in the field and sends 63.
     * Changing it means changing those label texts as well.
     */
    private final static int MAX_COUNT_VALUE = 63;

    /**
     * Builds the form and wires it to the given settings. initComponents must run first, because
     * every statement after it uses fields it creates. The five Setting parameters become the
     * models of the five combo boxes. The verifiers installed at the end are what turn typed
     * counts into setting events.
     */
    public Cogv1a1Viewer(List<Initializer> initializers,
            Setting clkSrc,
            Setting COGOUT0State,
            Setting COGOUT1State,
            Setting risingGRS,
            Setting fallingGFS) {
        initComponents();
        super.relayout();

        // Hands the initializer list to the superclass. This class keeps no reference of its own
        // and reads settings only from the Initializer passed to
        // displayCurrentInitializerSettings.
        super.setInitializers(initializers);      
        
        // The colour comes from the look-and-feel defaults under "PCG.backgroundColor". If that
        // key is absent, getColor returns null, and a null background makes each component use its
        // parent's background instead. The four tab panels are coloured individually because
        // JPanels are opaque and would otherwise paint their own default colour inside the tabbed
        // pane.
        Color color = UIManager.getDefaults().getColor("PCG.backgroundColor");
        setBackground(color);
        settings.setBackground(color);
        outputs.setBackground(color);
        RisingEvents.setBackground(color);
        FallingEvents.setBackground(color);
        AutoShutdown.setBackground(color);

        // Each combo box takes its model from the matching Setting parameter. JComboBox.setModel
        // raises a property change but no item events, so the item listeners attached in
        // initComponents send nothing here.
        boxClkSrc.setModel(new SettingComboBoxModel(clkSrc));
        
        // set model combo box
        risingInputSource.setModel(new SettingComboBoxModel(risingGRS));

        fallingInputSource.setModel(new SettingComboBoxModel(fallingGFS));

        // COGOUT0State and COGOUT1State supply the two auto-shutdown level boxes on the
        // Auto-Shutdown tab; their selections are sent as GASD0L and GASD1L.
        boxASD0.setModel(new SettingComboBoxModel(COGOUT0State));
        boxASD1.setModel(new SettingComboBoxModel(COGOUT1State));
                
        /*
         * Register input verifiers for the count fields; values are clamped
         * to the allowed range before being sent on.
         */
        deadbandRisingEventCount.setInputVerifier(new InputVerifier() {
            // Swing calls verify when the rising dead-band field is about to give up focus, and
            // deadbandRisingEventCountActionPerformed also calls it when Enter is pressed. A
            // number in range is sent unchanged. An out-of-range number is clamped and the clamped
            // text written back: "-4" becomes "0", "80" becomes "63", and the clamped value is
            // what is sent as GDBR.
            @Override
            public boolean verify(JComponent jc) {
                // The cast holds because this verifier is installed only on a JTextField.
                JTextField tf = (JTextField) jc;
                int value;
                try {
                    // parseInt rejects empty text, letters, decimals and numbers beyond the int
                    // range, and all of these fall into the catch below. A leading '+' or '-' is
                    // accepted.
                    value = Integer.parseInt(tf.getText());
                    if (value < MIN_COUNT_VALUE) {
                        value = MIN_COUNT_VALUE;
                        deadbandRisingEventCount.setText(Integer.toString(MIN_COUNT_VALUE));
                    } else if (value > MAX_COUNT_VALUE) {
                        value = MAX_COUNT_VALUE;
                        deadbandRisingEventCount.setText(Integer.toString(MAX_COUNT_VALUE));
                    }
                } catch (NumberFormatException e) {
                    // Text that is not an integer is replaced with "0" and no event is sent.
                    // Returning false tells Swing to keep focus in the field. The next attempt to
                    // leave verifies "0" and sends 0.
                    value = MIN_COUNT_VALUE;
                    deadbandRisingEventCount.setText(Integer.toString(MIN_COUNT_VALUE));
                    return false;
                }
                       
                // The int is boxed and sent under GDBR, the alias
                // displayCurrentInitializerSettings reads back into this field. Both clamping
                // branches have run by now, so the value lies within 0 to 63.
                fireViewerEvent("setting", "GDBR", value);
                // Returning true lets focus move on to the next component.
                return true;
            }
        });

        // Applies the same clamp-and-send rule to the rising blanking count, which is sent as
        // GBKR.
        blankingRisingEventCount.setInputVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent jc) {
                JTextField tf = (JTextField) jc;
                int value;
                try {
                    // The field is rewritten only when clamping, so a typed "+5" or "007" is sent
                    // as 5 or 7 while the text stays as typed.
                    value = Integer.parseInt(tf.getText());
                    if (value < MIN_COUNT_VALUE) {
                        value = MIN_COUNT_VALUE;
                        blankingRisingEventCount.setText(Integer.toString(MIN_COUNT_VALUE));
                    } else if (value > MAX_COUNT_VALUE) {
                        value = MAX_COUNT_VALUE;
                        blankingRisingEventCount.setText(Integer.toString(MAX_COUNT_VALUE));
                    }
                } catch (NumberFormatException e) {
                    value = MIN_COUNT_VALUE;
                    // Bad text such as "abc" or "" becomes "0" here; GBKR is not sent until the
                    // field verifies successfully.
                    blankingRisingEventCount.setText(Integer.toString(MIN_COUNT_VALUE));
                    return false;
                }               
                // GBKR is the alias read back into this field through getDecimalCounts when an
                // initializer is displayed.
                fireViewerEvent("setting", "GBKR", value);
                return true;
            }
        });
        
        // Applies the same clamp-and-send rule to the rising phase delay count, which is sent as
        // GPHR.
        phaseDelayRisingEventCount.setInputVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent jc) {
                JTextField tf = (JTextField) jc;
                int value;
                try {
                    value = Integer.parseInt(tf.getText());
                    if (value < MIN_COUNT_VALUE) {
                        value = MIN_COUNT_VALUE;
                        phaseDelayRisingEventCount.setText(Integer.toString(MIN_COUNT_VALUE));
                    } else if (value > MAX_COUNT_VALUE) {
                        value = MAX_COUNT_VALUE;
                        phaseDelayRisingEventCount.setText(Integer.toString(MAX_COUNT_VALUE));
                    }
                } catch (NumberFormatException e) {
                    value = MIN_COUNT_VALUE;
                    // A value too large for an int, such as "99999999999", also throws
                    // NumberFormatException and ends here as "0" rather than being clamped to 63.
                    phaseDelayRisingEventCount.setText(Integer.toString(MIN_COUNT_VALUE));
                    return false;
                }               
                // The value is sent under GPHR; only the rising side has a phase delay field.
                fireViewerEvent("setting", "GPHR", value);
                return true;
            }
        });

        // Applies the same clamp-and-send rule to the falling dead-band count, which is sent as
        // GDBF.
        deadbandFallingEventCount.setInputVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent jc) {
                JTextField tf = (JTextField) jc;
                int value;
                try {
                    value = Integer.parseInt(tf.getText());
                    if (value < MIN_COUNT_VALUE) {
                        value = MIN_COUNT_VALUE;
                        deadbandFallingEventCount.setText(Integer.toString(MIN_COUNT_VALUE));
                    } else if (value > MAX_COUNT_VALUE) {
                        value = MAX_COUNT_VALUE;
                        deadbandFallingEventCount.setText(Integer.toString(MAX_COUNT_VALUE));
                    }
                } catch (NumberFormatException e) {
                    value = MIN_COUNT_VALUE;
                    deadbandFallingEventCount.setText(Integer.toString(MIN_COUNT_VALUE));
                    return false;
                }
                         
                // GDBF pairs with the GDBR value sent from the rising dead-band field; the two
                // counts are sent separately.
                fireViewerEvent("setting", "GDBF", value);
                return true;
            }
        });

        // Applies the same clamp-and-send rule to the falling blanking count, which is sent as
        // GBKF.
        blankingFallingEventCount.setInputVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent jc) {
                JTextField tf = (JTextField) jc;
                int value;
                try {
                    value = Integer.parseInt(tf.getText());
                    if (value < MIN_COUNT_VALUE) {
                        value = MIN_COUNT_VALUE;
                        blankingFallingEventCount.setText(Integer.toString(MIN_COUNT_VALUE));
                    } else if (value > MAX_COUNT_VALUE) {
                        value = MAX_COUNT_VALUE;
                        blankingFallingEventCount.setText(Integer.toString(MAX_COUNT_VALUE));
                    }
                } catch (NumberFormatException e) {
                    value = MIN_COUNT_VALUE;
                    blankingFallingEventCount.setText(Integer.toString(MIN_COUNT_VALUE));
                    return false;
                }
                      
                // The value is sent under GBKF once it lies within MIN_COUNT_VALUE and
                // MAX_COUNT_VALUE.
                fireViewerEvent("setting", "GBKF", value);
                return true;
            }
        });

    }

    /**
     * Copies one Initializer's options into the controls. All option strings are read first; then
     * stopFire is raised, the superclass is given the selected index, and each control is set,
     * with the flag lowered only after the last control. Every result not passed to
     * setSelectedItem is dereferenced through equals or getDecimalCounts, so each of those aliases
     * must return a non-null string for this initializer.
     */
    public void displayCurrentInitializerSettings(int selectedInitializer, Initializer initializer) {
        // read the settings of the selected initializer
        // and set the viewer's controls accordingly
        String enable = initializer.getOptionByAlias("GEN");
        String clkSrc = initializer.getOptionByAlias("GCS");
        String enablePin0 = initializer.getOptionByAlias("GOE0");
        String enablePin1 = initializer.getOptionByAlias("GOE1");

        String out0pol = initializer.getOptionByAlias("GPOL0");
        String out1pol = initializer.getOptionByAlias("GPOL1");

        String risingdbcount = initializer.getOptionByAlias("GDBR");
        String risingblankingcount = initializer.getOptionByAlias("GBKR");
        String risingphasedelaycount = initializer.getOptionByAlias("GPHR");

        String risinginput = initializer.getOptionByAlias("GRS");

        String fallingdbcount = initializer.getOptionByAlias("GDBF");
        String fallingblankingcount = initializer.getOptionByAlias("GBKF");

        String fallinginput = initializer.getOptionByAlias("GFS");

        String autorestart = initializer.getOptionByAlias("GARSEN");
        String assourceflt = initializer.getOptionByAlias("GASDSFLT");
        String assourcecmp1 = initializer.getOptionByAlias("GASDSC1");
        String assourcecmp2 = initializer.getOptionByAlias("GASDSC2");
        String assourcehlt1 = initializer.getOptionByAlias("GASDSHLT");

        String as0state = initializer.getOptionByAlias("GASD0L");
        String as1state = initializer.getOptionByAlias("GASD1L");
        
        // These additional options feed only the read-only text labels: the dead-band uncertainty,
        // plus the rising and falling dead-band, blanking and phase-delay labels. Nothing in this
        // class sends them back.
        String dbu = initializer.getAdditionalSettingOption("dbu");
        String risingDB = initializer.getAdditionalSettingOption("risingdb");
        String fallingDB = initializer.getAdditionalSettingOption("fallingdb");
        String risingBlanking = initializer.getAdditionalSettingOption("risingb");
        String fallingBlanking = initializer.getAdditionalSettingOption("fallingb");
        String risingPD = initializer.getAdditionalSettingOption("risingpd");
        
        // don't fire events while setting the viewer's state
        stopFire = true;

        // Passes the selected index on before any control is touched, still inside the window
        // where firing is held off.
        super.setSelectedInitializer(selectedInitializer);

        // setSelectedItem raises ItemEvents that reach risingInputSourceItemStateChanged and
        // fallingInputSourceItemStateChanged, which is why stopFire is already set. On a
        // non-editable JComboBox, a value with no equal item in the model is ignored and the
        // previous selection stays, while null clears the selection.
        risingInputSource.setSelectedItem(risinginput);
        fallingInputSource.setSelectedItem(fallinginput);

        // Only the exact text "enabled" ticks the box. JCheckBox.setSelected raises item and
        // change events but not action events, so the ActionListener-based checkbox handlers are
        // not triggered here.
        enableCOG.setSelected(enable.equals("enabled"));

        // Raises the SELECTED ItemEvent that boxClkSrcItemStateChanged would otherwise forward as
        // GCS.
        boxClkSrc.setSelectedItem(clkSrc);       

        enableCOGOUT0.setSelected(enablePin0.equals("enabled"));
        enableCOGOUT1.setSelected(enablePin1.equals("enabled"));

        // Only the exact text "inverted polarity" selects inverted; any other value, such as
        // "normal polarity", selects not inverted. Both buttons share outputAPolarity, so
        // selecting one clears the other, and JRadioButton.setSelected raises no action event, so
        // the polarity handlers stay silent.
        if (out0pol.equals("inverted polarity")) {
            polarity0Inverted.setSelected(true);
        } else {
            polarity0NotInverted.setSelected(true);
        }

        // Same rule for GPOL1; the pair shares outputBPolarity.
        if (out1pol.equals("inverted polarity")) {
            polarity1Inverted.setSelected(true);
        } else {
            polarity1NotInverted.setSelected(true);
        }

        // Ticked only for "enabled", matching the two strings enableASSrcHLT1ActionPerformed
        // sends.
        if (assourcehlt1.equals("enabled")) {
            enableASSrcHLT1.setSelected(true);
        } else {
            enableASSrcHLT1.setSelected(false);
        }

        // Counts may be stored in hex with a "0x" prefix or in decimal; getDecimalCounts turns
        // both into decimal text, so "0x1F" is shown as "31". setText does not run the input
        // verifier, so a stored value outside 0 to 63 is shown as is and nothing is sent.
        deadbandRisingEventCount.setText(getDecimalCounts(risingdbcount));
        blankingRisingEventCount.setText(getDecimalCounts(risingblankingcount));
        phaseDelayRisingEventCount.setText(getDecimalCounts(risingphasedelaycount));

        deadbandFallingEventCount.setText(getDecimalCounts(fallingdbcount));
        blankingFallingEventCount.setText(getDecimalCounts(fallingblankingcount));
        
        // The remaining auto-shutdown checkboxes follow the same rule: ticked only when the option
        // equals "enabled".
        enableAutoRestart.setSelected(autorestart.equals("enabled"));
        enableASSrcCOGFLT.setSelected(assourceflt.equals("enabled"));
        enableASSrcCMP1.setSelected(assourcecmp1.equals("enabled"));
        enableASSrcCMP2.setSelected(assourcecmp2.equals("enabled"));
        
        // These selections raise ItemEvents that reach boxASD0ItemStateChanged and
        // boxASD1ItemStateChanged, which forward every notification, so stopFire must still be set
        // at this point.
        boxASD0.setSelectedItem(as0state);
        boxASD1.setSelectedItem(as1state);

        // The label setters below only change text and send nothing. A null option leaves the
        // label showing no text.
        setUncertainty(dbu);
        setRisingDB(risingDB);
        setRisingB(risingBlanking);
        setRisingPD(risingPD);
        setFallingDB(fallingDB);
        setFallingB(fallingBlanking);
        
        // GRSIM and GFSIM are read here rather than with the others. Only "edge sensitive" selects
        // the edge button, and any other value selects level-sensitive. Each pair shares
        // risingSensitivity or fallingSensitivity, so the other button is cleared.
        if(initializer.getOptionByAlias("GRSIM").equals("edge sensitive")){
            risingEdgeSensitive.setSelected(true);
        }else {
            risingLevelSensitive.setSelected(true);
        }
        
        if(initializer.getOptionByAlias("GFSIM").equals("edge sensitive")){
            fallingEdgeSensitive.setSelected(true);
        }else {
            fallingLevelSensitive.setSelected(true);
        }

        // enable firing of events again
        stopFire = false;
    }
    
    /**
     * Writes the text as given into the dbUncertainty label in the header row, with no parsing and
     * no event. Being public, it lets callers refresh this label without redisplaying the whole
     * initializer.
     */
    public void setUncertainty(String dbu) {
        dbUncertainty.setText(dbu);
    }
    
    /**
     * Shows the text in the rising dead-band time label beside the count field. It is display only
     * and sends nothing.
     */
    public void setRisingDB(String db) {
        risingTimeDB.setText(db);
    }
    
    /**
     * Shows the text in the falling dead-band time label. It is display only and sends nothing.
     */
    public void setFallingDB(String db) {
        fallingTimeDB.setText(db);
    }

    /**
     * Shows the text in the rising blanking time label; the parameter is named db like the other
     * label setters.
     */
    public void setRisingB(String db) {
        risingTimeBlanking.setText(db);
    }

    /**
     * Shows the text in the falling blanking time label. It is display only and sends nothing.
     */
    public void setFallingB(String db) {
        fallingTimeBlanking.setText(db);
    }
    
    /**
     * Shows the text in the rising phase-delay time label; there is no falling counterpart.
     */
    public void setRisingPD(String db) {
        risingTimePD.setText(db);
    }

    /**
     * Converts a stored count to decimal text for the count fields. If the text contains "0x",
     * every "0x" is removed and the rest is parsed as base 16, so "0x3F" gives "63". Otherwise the
     * text is parsed as base 10 and printed again, so "07" gives "7". Only the lowercase prefix is
     * recognised. Null or unparsable text throws NullPointerException or NumberFormatException out
     * of displayCurrentInitializerSettings.
     */
    private String getDecimalCounts(String stringCounts) {
        if (stringCounts.contains("0x")) {
            return Integer.toString(Integer.parseInt(stringCounts.replaceAll("0x", ""), 16));
        }
        return Integer.toString(Integer.parseInt(stringCounts));
    }

    /**
     * Ticks or clears the COGOUT0 enable box from outside. JCheckBox.setSelected raises no action
     * event, so this does not send GOE0.
     */
    public void enableCOGOUT0(boolean enable) {
        enableCOGOUT0.setSelected(enable);
    }

    /**
     * Ticks or clears the COGOUT1 enable box; for the same reason, no GOE1 event is sent.
     */
    public void enableCOGOUT1(boolean enable) {
        enableCOGOUT1.setSelected(enable);
    }
    
    /**
     * Runs the superclass clean-up first, then removes every child component from this container,
     * taking the whole form off screen.
     */
    @Override
    protected void cleanUp(){
        super.cleanUp();       
        this.removeAll();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // A ButtonGroup keeps only one of its radio buttons selected at a time. outputAPolarity,
        // outputBPolarity, risingSensitivity and fallingSensitivity each receive a pair of buttons
        // below.
        rdbSelect = new ButtonGroup();
        fdbSelect = new ButtonGroup();
        outputAPolarity = new ButtonGroup();
        outputBPolarity = new ButtonGroup();
        outputCPolarity = new ButtonGroup();
        outputDPolarity = new ButtonGroup();
        outputASteering = new ButtonGroup();
        outputAStaticData = new ButtonGroup();
        outputBSteering = new ButtonGroup();
        outputBStaticData = new ButtonGroup();
        outputCSteering = new ButtonGroup();
        outputCStaticData = new ButtonGroup();
        outputDSteering = new ButtonGroup();
        outputDStaticData = new ButtonGroup();
        risingSensitivity = new ButtonGroup();
        fallingSensitivity = new ButtonGroup();
        settings = new JPanel();
        enableCOG = new JCheckBox();
        jLabel1 = new JLabel();
        boxClkSrc = new JComboBox<>();
        jTabbedPane1 = new JTabbedPane();
        outputs = new JPanel();
        jLabel5 = new JLabel();
        polarity0Inverted = new JRadioButton();
        polarity0NotInverted = new JRadioButton();
        jLabel6 = new JLabel();
        polarity1Inverted = new JRadioButton();
        polarity1NotInverted = new JRadioButton();
        enableCOGOUT0 = new JCheckBox();
        enableCOGOUT1 = new JCheckBox();
        RisingEvents = new JPanel();
        jLabel23 = new JLabel();
        deadbandRisingEventCount = new JTextField();
        jLabel25 = new JLabel();
        blankingRisingEventCount = new JTextField();
        jLabel31 = new JLabel();
        phaseDelayRisingEventCount = new JTextField();
        jLabel35 = new JLabel();
        risingTimeDB = new JLabel();
        risingTimeBlanking = new JLabel();
        jLabel36 = new JLabel();
        jLabel37 = new JLabel();
        risingTimePD = new JLabel();
        jLabel38 = new JLabel();
        jLabel39 = new JLabel();
        jLabel40 = new JLabel();
        jLabel26 = new JLabel();
        jLabel32 = new JLabel();
        jLabel44 = new JLabel();
        jLabel17 = new JLabel();
        risingInputSource = new JComboBox<>();
        jLabel7 = new JLabel();
        risingLevelSensitive = new JRadioButton();
        risingEdgeSensitive = new JRadioButton();
        FallingEvents = new JPanel();
        jLabel27 = new JLabel();
        deadbandFallingEventCount = new JTextField();
        jLabel28 = new JLabel();
        jLabel29 = new JLabel();
        blankingFallingEventCount = new JTextField();
        jLabel30 = new JLabel();
        jLabel41 = new JLabel();
        fallingTimeDB = new JLabel();
        fallingTimeBlanking = new JLabel();
        jLabel42 = new JLabel();
        jLabel45 = new JLabel();
        jLabel46 = new JLabel();
        jLabel18 = new JLabel();
        fallingInputSource = new JComboBox<>();
        jLabel8 = new JLabel();
        fallingEdgeSensitive = new JRadioButton();
        fallingLevelSensitive = new JRadioButton();
        AutoShutdown = new JPanel();
        enableAutoRestart = new JCheckBox();
        jLabel9 = new JLabel();
        boxASD0 = new WideComboBox();
        jLabel10 = new JLabel();
        boxASD1 = new WideComboBox();
        enableASSrcCOGFLT = new JCheckBox();
        enableASSrcCMP1 = new JCheckBox();
        enableASSrcCMP2 = new JCheckBox();
        enableASSrcHLT1 = new JCheckBox();
        jLabel24 = new JLabel();
        dbUncertainty = new JLabel();

        // Matte border widths are given as top, left, bottom, right, so the settings panel gets a
        // 1-pixel black line on the left, bottom and right and none on top.
        settings.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, new Color(0, 0, 0)));
        // Caps the settings panel at 370 by 376 pixels.
        settings.setMaximumSize(new Dimension(370, 376));

        // The box starts ticked. Its listener is added afterwards and setSelected raises no action
        // event, so no GEN event is sent; the real state arrives through
        // displayCurrentInitializerSettings.
        enableCOG.setSelected(true);
        enableCOG.setText("Enable COG");
        enableCOG.setToolTipText("Module is enabled");
        enableCOG.setBorder(null);
        enableCOG.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableCOGActionPerformed(evt);
            }
        });

        jLabel1.setText("Clock Source:");

        boxClkSrc.setToolTipText("COGx Clock Selection");
        // An ItemListener hears both the DESELECTED and the SELECTED half of a change; the handler
        // keeps only SELECTED.
        boxClkSrc.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                boxClkSrcItemStateChanged(evt);
            }
        });

        jLabel5.setText("COGOUT0 Pin Polarity:");

        // Adding both polarity buttons to outputAPolarity makes them mutually exclusive. Each
        // button's handler sends its own fixed string rather than reading the group.
        outputAPolarity.add(polarity0Inverted);
        polarity0Inverted.setText("inverted");
        polarity0Inverted.setToolTipText("Active level of COGxA output is low");
        polarity0Inverted.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                polarity0InvertedActionPerformed(evt);
            }
        });

        outputAPolarity.add(polarity0NotInverted);
        polarity0NotInverted.setText("not inverted");
        polarity0NotInverted.setToolTipText("Active level of COGxA output is high");
        polarity0NotInverted.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                polarity0NotInvertedActionPerformed(evt);
            }
        });

        jLabel6.setText("COGOUT1 Pin Polarity:");

        outputBPolarity.add(polarity1Inverted);
        polarity1Inverted.setText("inverted");
        polarity1Inverted.setToolTipText("Active level of COGxB output is low");
        polarity1Inverted.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                polarity1InvertedActionPerformed(evt);
            }
        });

        outputBPolarity.add(polarity1NotInverted);
        polarity1NotInverted.setText("not inverted");
        polarity1NotInverted.setToolTipText("Active level of COGxA output is high");
        polarity1NotInverted.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                polarity1NotInvertedActionPerformed(evt);
            }
        });

        enableCOGOUT0.setText("Enable COGOUT0 Pin");
        enableCOGOUT0.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableCOGOUT0ActionPerformed(evt);
            }
        });

        enableCOGOUT1.setText("Enable COGOUT1 Pin");
        enableCOGOUT1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableCOGOUT1ActionPerformed(evt);
            }
        });

        // Horizontally, the two enable boxes and the two label-plus-radio rows share one
        // leading-aligned column between container gaps.
        GroupLayout outputsLayout = new GroupLayout(outputs);
        outputs.setLayout(outputsLayout);
        outputsLayout.setHorizontalGroup(
            outputsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(outputsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(outputsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(enableCOGOUT1)
                    .addComponent(enableCOGOUT0)
                    .addGroup(outputsLayout.createSequentialGroup()
                        .addComponent(jLabel5)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(polarity0Inverted)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(polarity0NotInverted))
                    .addGroup(outputsLayout.createSequentialGroup()
                        .addComponent(jLabel6)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(polarity1Inverted)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(polarity1NotInverted)))
                .addContainerGap())
        );
        // Vertically, the rows are separated by fixed 10-pixel gaps (minimum, preferred and
        // maximum all 10). Each polarity row is baseline-aligned so the label text and button text
        // line up.
        outputsLayout.setVerticalGroup(
            outputsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(outputsLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(enableCOGOUT0)
                .addGap(10, 10, 10)
                .addGroup(outputsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(polarity0NotInverted)
                    .addComponent(polarity0Inverted))
                .addGap(10, 10, 10)
                .addComponent(enableCOGOUT1)
                .addGap(10, 10, 10)
                .addGroup(outputsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel6)
                    .addComponent(polarity1NotInverted)
                    .addComponent(polarity1Inverted))
                .addContainerGap())
        );

        // Tabs are added in the order output pins, rising events, falling events, auto-shutdown,
        // and the tabbed pane shows them in that order.
        jTabbedPane1.addTab("Output Pins Configuration ", outputs);

        jLabel23.setText("Dead-band Count:");

        // 0 is SwingConstants.CENTER, so the typed count is centred in the field.
        deadbandRisingEventCount.setHorizontalAlignment(0);
        deadbandRisingEventCount.setToolTipText("Number of COGx clock periods or delay chain element periods  to delay primary output after rising event");
        // Pressing Enter in the field fires this action, which runs the field's input verifier
        // directly, so the value is sent without leaving the field.
        deadbandRisingEventCount.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deadbandRisingEventCountActionPerformed(evt);
            }
        });

        jLabel25.setText("Blanking Count:");

        blankingRisingEventCount.setHorizontalAlignment(0);
        blankingRisingEventCount.setToolTipText("Number of COGx clock periods to inhibit falling event inputs");
        blankingRisingEventCount.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                blankingRisingEventCountActionPerformed(evt);
            }
        });

        jLabel31.setText("Phase Delay Count:");

        phaseDelayRisingEventCount.setHorizontalAlignment(0);
        phaseDelayRisingEventCount.setToolTipText("Number of COGx clock periods to inhibit falling event inputs");
        phaseDelayRisingEventCount.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                phaseDelayRisingEventCountActionPerformed(evt);
            }
        });

        jLabel35.setText("Dead-band:");

        // The time labels start at "0" until displayCurrentInitializerSettings replaces them
        // through setRisingDB, setRisingB and setRisingPD.
        risingTimeDB.setText("0");

        risingTimeBlanking.setText("0");

        jLabel36.setText("Blanking:");

        jLabel37.setText("Phase Delay:");

        risingTimePD.setText("0");

        // The " 0 ≤" and "≤ 63" labels bracket each count field and restate MIN_COUNT_VALUE and
        // MAX_COUNT_VALUE as fixed text.
        jLabel38.setText("≤ 63");

        jLabel39.setText("≤ 63");

        jLabel40.setText("≤ 63");

        jLabel26.setText(" 0 ≤");

        jLabel32.setText(" 0 ≤");

        jLabel44.setText(" 0 ≤");

        jLabel17.setText("Input Source");

        risingInputSource.setToolTipText("Select an input signal for Rising Events");
        risingInputSource.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                risingInputSourceItemStateChanged(evt);
            }
        });

        jLabel7.setText("Input is: ");

        risingSensitivity.add(risingLevelSensitive);
        risingLevelSensitive.setText("level-sensitive");
        risingLevelSensitive.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                risingLevelSensitiveActionPerformed(evt);
            }
        });

        risingSensitivity.add(risingEdgeSensitive);
        risingEdgeSensitive.setText("edge-sensitive");
        risingEdgeSensitive.setToolTipText("Input is edge sensitive");
        risingEdgeSensitive.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                risingEdgeSensitiveActionPerformed(evt);
            }
        });

        GroupLayout RisingEventsLayout = new GroupLayout(RisingEvents);
        RisingEvents.setLayout(RisingEventsLayout);
        // In addComponent(c, -2, 50, -2), -2 is GroupLayout.PREFERRED_SIZE for minimum and
        // maximum, so with a preferred size of 50 each count field is fixed at 50 pixels wide. -1
        // is GroupLayout.DEFAULT_SIZE, which lets a component use its own preferred size.
        RisingEventsLayout.setHorizontalGroup(
            RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(RisingEventsLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(RisingEventsLayout.createSequentialGroup()
                        .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel23)
                            .addComponent(jLabel25)
                            .addComponent(jLabel31))
                        .addGap(10, 10, 10)
                        .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel32)
                            .addComponent(jLabel26)
                            .addComponent(jLabel44))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                            .addComponent(phaseDelayRisingEventCount, -2, 50, -2)
                            .addComponent(blankingRisingEventCount, -2, 50, -2)
                            .addComponent(deadbandRisingEventCount, -2, 50, -2))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel39)
                            .addComponent(jLabel38)
                            .addComponent(jLabel40))
                        .addGap(38, 38, 38)
                        .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(RisingEventsLayout.createSequentialGroup()
                                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabel37)
                                    .addComponent(jLabel35))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(risingTimeDB, -2, 99, -2)
                                    .addComponent(risingTimeBlanking, -2, 99, -2)
                                    .addComponent(risingTimePD, -2, 99, -2)))
                            .addComponent(jLabel36)))
                    .addGroup(RisingEventsLayout.createSequentialGroup()
                        .addComponent(jLabel17)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(risingInputSource, -2, -1, -2))
                    .addGroup(RisingEventsLayout.createSequentialGroup()
                        .addComponent(jLabel7)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(risingEdgeSensitive)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(risingLevelSensitive)))
                .addContainerGap())
        );
        // Five rows: input source, sensitivity, then dead-band, blanking and phase delay. Each
        // count row is centre-aligned across its label, bound labels, field and time label.
        RisingEventsLayout.setVerticalGroup(
            RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(RisingEventsLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel17)
                    .addComponent(risingInputSource, -2, -1, -2))
                .addGap(10, 10, 10)
                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel7)
                    .addComponent(risingEdgeSensitive)
                    .addComponent(risingLevelSensitive))
                .addGap(10, 10, 10)
                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(risingTimeDB)
                    .addComponent(jLabel35, -2, 20, -2)
                    .addComponent(jLabel40)
                    .addComponent(deadbandRisingEventCount, -2, -1, -2)
                    .addComponent(jLabel26)
                    .addComponent(jLabel23))
                .addGap(10, 10, 10)
                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(risingTimeBlanking)
                    .addComponent(jLabel36)
                    .addComponent(jLabel38)
                    .addComponent(blankingRisingEventCount, -1, -1, -2)
                    .addComponent(jLabel32)
                    .addComponent(jLabel25))
                .addGap(10, 10, 10)
                .addGroup(RisingEventsLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jLabel31)
                    .addComponent(jLabel44)
                    .addComponent(phaseDelayRisingEventCount, -2, -1, -2)
                    .addComponent(jLabel39)
                    .addComponent(jLabel37)
                    .addComponent(risingTimePD))
                .addContainerGap())
        );

        // The rising panel becomes the second tab, after output pins.
        jTabbedPane1.addTab("Rising Events", RisingEvents);

        jLabel27.setText("Dead-band Count:");

        // Centred like the rising fields. Enter here runs the falling dead-band verifier, which
        // sends GDBF.
        deadbandFallingEventCount.setHorizontalAlignment(0);
        deadbandFallingEventCount.setToolTipText("Number of COGx clock periods or delay chain element periods  to delay primary output after falling event");
        deadbandFallingEventCount.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deadbandFallingEventCountActionPerformed(evt);
            }
        });

        jLabel28.setText("≤ 63");

        jLabel29.setText("≤ 63");

        blankingFallingEventCount.setHorizontalAlignment(0);
        blankingFallingEventCount.setToolTipText("Number of COGx clock periods to inhibit falling event inputs");
        blankingFallingEventCount.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                blankingFallingEventCountActionPerformed(evt);
            }
        });

        jLabel30.setText("Blanking Count:");

        jLabel41.setText("Dead-band:");

        fallingTimeDB.setText("0");

        fallingTimeBlanking.setText("0");

        jLabel42.setText("Blanking:");

        jLabel45.setText(" 0 ≤");

        jLabel46.setText(" 0 ≤");

        jLabel18.setText("Input Source");

        fallingInputSource.setToolTipText("Select an input signal for Falling Events");
        // Its handler forwards every item notification as GFS, with no SELECTED filter.
        fallingInputSource.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                fallingInputSourceItemStateChanged(evt);
            }
        });

        jLabel8.setText("Input is: ");

        fallingSensitivity.add(fallingEdgeSensitive);
        fallingEdgeSensitive.setText("edge-sensitive");
        fallingEdgeSensitive.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fallingEdgeSensitiveActionPerformed(evt);
            }
        });

        fallingSensitivity.add(fallingLevelSensitive);
        fallingLevelSensitive.setText("level-sensitive");
        fallingLevelSensitive.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fallingLevelSensitiveActionPerformed(evt);
            }
        });

        GroupLayout FallingEventsLayout = new GroupLayout(FallingEvents);
        FallingEvents.setLayout(FallingEventsLayout);
        // Falling Events has two count rows instead of three. Its time labels are 101 and 99
        // pixels wide, and the trailing container gap (preferred 45, growing up to
        // Short.MAX_VALUE) takes any extra width.
        FallingEventsLayout.setHorizontalGroup(
            FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(FallingEventsLayout.createSequentialGroup()
                .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(FallingEventsLayout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel30)
                            .addComponent(jLabel27))
                        .addGap(16, 16, 16)
                        .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel46)
                            .addComponent(jLabel45))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                            .addComponent(deadbandFallingEventCount, -2, 50, -2)
                            .addComponent(blankingFallingEventCount, -2, 50, -2))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel29)
                            .addComponent(jLabel28))
                        .addGap(38, 38, 38)
                        .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel41)
                            .addComponent(jLabel42))
                        .addGap(12, 12, 12)
                        .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(fallingTimeDB, -2, 101, -2)
                            .addComponent(fallingTimeBlanking, -2, 99, -2)))
                    .addGroup(FallingEventsLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(FallingEventsLayout.createSequentialGroup()
                                .addComponent(jLabel18)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(fallingInputSource, -2, -1, -2))
                            .addGroup(FallingEventsLayout.createSequentialGroup()
                                .addComponent(jLabel8)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(fallingEdgeSensitive)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(fallingLevelSensitive)))))
                .addContainerGap(45, Short.MAX_VALUE))
        );
        // The rows are the same as on the rising tab minus phase delay, ending in a fixed
        // 100-pixel gap below the blanking row instead of a container gap.
        FallingEventsLayout.setVerticalGroup(
            FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(FallingEventsLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel18)
                    .addComponent(fallingInputSource, -2, -1, -2))
                .addGap(10, 10, 10)
                .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel8)
                    .addComponent(fallingEdgeSensitive)
                    .addComponent(fallingLevelSensitive))
                .addGap(10, 10, 10)
                .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jLabel27)
                    .addComponent(jLabel45)
                    .addComponent(deadbandFallingEventCount, -2, -1, -2)
                    .addComponent(jLabel28)
                    .addComponent(jLabel41, -2, 20, -2)
                    .addComponent(fallingTimeDB))
                .addGap(10, 10, 10)
                .addGroup(FallingEventsLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jLabel30)
                    .addComponent(jLabel46)
                    .addComponent(blankingFallingEventCount, -2, -1, -2)
                    .addComponent(jLabel29)
                    .addComponent(jLabel42, -2, 20, -2)
                    .addComponent(fallingTimeBlanking))
                .addGap(100, 100, 100))
        );

        jTabbedPane1.addTab("Falling Events", FallingEvents);

        enableAutoRestart.setText("Enable Auto-Restart");
        enableAutoRestart.setToolTipText("Auto-restart is enabled");
        // A 1-pixel empty border replaces the look-and-feel border around the checkbox.
        enableAutoRestart.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        enableAutoRestart.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableAutoRestartActionPerformed(evt);
            }
        });

        jLabel9.setText("COGOUT0 Pin Auto-Shutdown State:");

        boxASD0.setToolTipText("COGxOUT0 Auto-Shutdown Override Level Select");
        // Clearing the preferred size and giving a prototype value makes the box take its width
        // from the text "inactive state" rather than measuring its items.
        boxASD0.setPreferredSize(null);
        boxASD0.setPrototypeDisplayValue("inactive state");
        // Unlike boxClkSrc, this listener forwards every item notification to its handler.
        boxASD0.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                boxASD0ItemStateChanged(evt);
            }
        });

        jLabel10.setText("COGOUT1 Pin Auto-Shutdown State:");

        boxASD1.setToolTipText("COGxOUT1 Auto-Shutdown Override Level Select");
        boxASD1.setPreferredSize(null);
        boxASD1.setPrototypeDisplayValue("inactive state");
        boxASD1.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                boxASD1ItemStateChanged(evt);
            }
        });

        enableASSrcCOGFLT.setText("COG is shutdown when /COGFLT pin is low");
        enableASSrcCOGFLT.setToolTipText("COGx is shutdown when COGxFLT pin is low");
        enableASSrcCOGFLT.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        enableASSrcCOGFLT.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableASSrcCOGFLTActionPerformed(evt);
            }
        });

        enableASSrcCMP1.setText("COG is shutdown when CMP1 output is low");
        enableASSrcCMP1.setToolTipText("COGx is shutdown when Comparator 1 output is low");
        enableASSrcCMP1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        enableASSrcCMP1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableASSrcCMP1ActionPerformed(evt);
            }
        });

        enableASSrcCMP2.setText("COG is shutdown when CMP2 output is low");
        enableASSrcCMP2.setToolTipText("COGx is shutdown when Comparator 2 output is low");
        enableASSrcCMP2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        enableASSrcCMP2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableASSrcCMP2ActionPerformed(evt);
            }
        });

        enableASSrcHLT1.setText("COG is shutdown when HLTMR equals HLTPR ");
        enableASSrcHLT1.setToolTipText("COGx is shutdown when HLTMR1 equals HLTPR1");
        enableASSrcHLT1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        enableASSrcHLT1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableASSrcHLT1ActionPerformed(evt);
            }
        });

        GroupLayout AutoShutdownLayout = new GroupLayout(AutoShutdown);
        AutoShutdown.setLayout(AutoShutdownLayout);
        // Extra width goes into the trailing container gap, which prefers 211 pixels, so the
        // auto-shutdown column stays on the left.
        AutoShutdownLayout.setHorizontalGroup(
            AutoShutdownLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(AutoShutdownLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(AutoShutdownLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(enableAutoRestart)
                    .addGroup(AutoShutdownLayout.createSequentialGroup()
                        .addComponent(jLabel9)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(boxASD0, -2, -1, -2))
                    .addGroup(AutoShutdownLayout.createSequentialGroup()
                        .addComponent(jLabel10)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(boxASD1, -2, -1, -2))
                    .addComponent(enableASSrcCOGFLT)
                    .addComponent(enableASSrcCMP1)
                    .addComponent(enableASSrcCMP2)
                    .addComponent(enableASSrcHLT1))
                .addContainerGap(211, Short.MAX_VALUE))
        );
        // Auto-restart and the four shutdown sources stack with 10-pixel gaps. boxASD0's row is
        // leading-aligned, with its label pushed down 3 pixels and fixed at 16 high. boxASD1's row
        // uses baseline alignment.
        AutoShutdownLayout.setVerticalGroup(
            AutoShutdownLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(AutoShutdownLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(enableAutoRestart)
                .addGap(10, 10, 10)
                .addComponent(enableASSrcCOGFLT)
                .addGap(10, 10, 10)
                .addComponent(enableASSrcCMP1)
                .addGap(10, 10, 10)
                .addComponent(enableASSrcCMP2)
                .addGap(10, 10, 10)
                .addComponent(enableASSrcHLT1)
                .addGap(10, 10, 10)
                .addGroup(AutoShutdownLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(boxASD0, -2, -1, -2)
                    .addGroup(AutoShutdownLayout.createSequentialGroup()
                        .addGap(3, 3, 3)
                        .addComponent(jLabel9, -2, 16, -2)))
                .addGap(10, 10, 10)
                .addGroup(AutoShutdownLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel10)
                    .addComponent(boxASD1, -2, -1, -2))
                .addContainerGap(-1, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab("Auto-Shutdown", AutoShutdown);

        jLabel24.setText("Maximum Cumulative Uncertainty:");

        // The label starts with no text until setUncertainty fills it.
        dbUncertainty.setHorizontalAlignment(SwingConstants.LEFT);
        dbUncertainty.setToolTipText("Dead-band uncertainty");

        GroupLayout settingsLayout = new GroupLayout(settings);
        settings.setLayout(settingsLayout);
        // Two horizontal bands. One holds the tabbed pane and the clock-source row between
        // container gaps. The other is the header row: enableCOG, a fixed 92-pixel gap, the
        // uncertainty caption and its 124-pixel value label.
        settingsLayout.setHorizontalGroup(
            settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jTabbedPane1)
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(boxClkSrc, -2, -1, -2)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
            .addGroup(settingsLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(enableCOG)
                .addGap(92, 92, 92)
                .addComponent(jLabel24)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dbUncertainty, -2, 124, -2)
                .addGap(21, 21, 21))
        );
        // Vertically, the header row sits above the clock-source row, followed by the tabbed pane,
        // which is fixed at 281 pixels high.
        settingsLayout.setVerticalGroup(
            settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(enableCOG, -2, 20, -2)
                            .addComponent(jLabel24, -2, 17, -2)))
                    .addGroup(GroupLayout.Alignment.TRAILING, settingsLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(dbUncertainty, -2, 19, -2)))
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(boxClkSrc, -2, -1, -2)
                    .addComponent(jLabel1))
                .addGap(10, 10, 10)
                .addComponent(jTabbedPane1, -2, 281, -2)
                .addGap(10, 10, 10))
        );

        // The settings panel is laid out in the container returned by getIt() and stretches across
        // its full width.
        GroupLayout layout = new GroupLayout(getIt());
        getIt().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(settings, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
        );
        // Below the settings panel, a gap of 0 to Short.MAX_VALUE, preferring 28, takes any extra
        // height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(settings, -2, -1, -2)
                .addGap(0, 28, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Sends GEN as "enabled" or "disabled", the two strings displayCurrentInitializerSettings
     * checks for. It runs only on user action, since action events do not follow setSelected.
     */
    private void enableCOGActionPerformed(ActionEvent evt) {//GEN-FIRST:event_enableCOGActionPerformed
        fireViewerEvent("setting", "GEN", enableCOG.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_enableCOGActionPerformed

    /**
     * Only the SELECTED notification is forwarded, so a change of clock source sends GCS once,
     * carrying the newly selected item.
     */
    private void boxClkSrcItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_boxClkSrcItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            fireViewerEvent("setting", "GCS", boxClkSrc.getSelectedItem().toString());
        }
    }//GEN-LAST:event_boxClkSrcItemStateChanged

    /**
     * Sends GASDSHLT as "enabled" or "disabled" from the box's current state after the click.
     */
    private void enableASSrcHLT1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_enableASSrcHLT1ActionPerformed
        fireViewerEvent("setting", "GASDSHLT", enableASSrcHLT1.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_enableASSrcHLT1ActionPerformed

    /**
     * Sends GASDSC2, with the same enabled/disabled vocabulary that the display code reads.
     */
    private void enableASSrcCMP2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_enableASSrcCMP2ActionPerformed
        fireViewerEvent("setting", "GASDSC2", enableASSrcCMP2.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_enableASSrcCMP2ActionPerformed

    /**
     * Sends GASDSC1, with the same enabled/disabled vocabulary.
     */
    private void enableASSrcCMP1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_enableASSrcCMP1ActionPerformed
        fireViewerEvent("setting", "GASDSC1", enableASSrcCMP1.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_enableASSrcCMP1ActionPerformed

    /**
     * Sends GASDSFLT, with the same enabled/disabled vocabulary.
     */
    private void enableASSrcCOGFLTActionPerformed(ActionEvent evt) {//GEN-FIRST:event_enableASSrcCOGFLTActionPerformed
        fireViewerEvent("setting", "GASDSFLT", enableASSrcCOGFLT.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_enableASSrcCOGFLTActionPerformed

    /**
     * Both halves of a selection change arrive here. JComboBox updates the model before notifying,
     * so getSelectedItem() already returns the new item for the DESELECTED notification too, and
     * GASD1L is sent twice with the same value. A null selection would make toString throw.
     */
    private void boxASD1ItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_boxASD1ItemStateChanged
        fireViewerEvent("setting", "GASD1L", boxASD1.getSelectedItem().toString());
    }//GEN-LAST:event_boxASD1ItemStateChanged

    /**
     * Same as the handler above, for GASD0L: one selection change sends the new item twice.
     */
    private void boxASD0ItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_boxASD0ItemStateChanged
        fireViewerEvent("setting", "GASD0L", boxASD0.getSelectedItem().toString());
    }//GEN-LAST:event_boxASD0ItemStateChanged

    /**
     * Sends GARSEN as "enabled" or "disabled".
     */
    private void enableAutoRestartActionPerformed(ActionEvent evt) {//GEN-FIRST:event_enableAutoRestartActionPerformed
        fireViewerEvent("setting", "GARSEN", enableAutoRestart.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_enableAutoRestartActionPerformed

    /**
     * Enter in the falling blanking field runs its verifier directly and discards the boolean it
     * returns. On bad text the verifier has already reset the field to "0", and GBKF is not sent
     * until the field verifies again.
     */
    private void blankingFallingEventCountActionPerformed(ActionEvent evt) {//GEN-FIRST:event_blankingFallingEventCountActionPerformed
        blankingFallingEventCount.getInputVerifier().verify(blankingFallingEventCount);
    }//GEN-LAST:event_blankingFallingEventCountActionPerformed

    /**
     * Enter in the falling dead-band field runs its verifier, which clamps the value and sends
     * GDBF.
     */
    private void deadbandFallingEventCountActionPerformed(ActionEvent evt) {//GEN-FIRST:event_deadbandFallingEventCountActionPerformed
        deadbandFallingEventCount.getInputVerifier().verify(deadbandFallingEventCount);
    }//GEN-LAST:event_deadbandFallingEventCountActionPerformed

    /**
     * Enter in the rising blanking field runs its verifier, which clamps the value and sends GBKR.
     */
    private void blankingRisingEventCountActionPerformed(ActionEvent evt) {//GEN-FIRST:event_blankingRisingEventCountActionPerformed
        blankingRisingEventCount.getInputVerifier().verify(blankingRisingEventCount);
    }//GEN-LAST:event_blankingRisingEventCountActionPerformed

    /**
     * Enter in the rising dead-band field runs its verifier, which clamps the value and sends
     * GDBR.
     */
    private void deadbandRisingEventCountActionPerformed(ActionEvent evt) {//GEN-FIRST:event_deadbandRisingEventCountActionPerformed
        deadbandRisingEventCount.getInputVerifier().verify(deadbandRisingEventCount);
    }//GEN-LAST:event_deadbandRisingEventCountActionPerformed

    /**
     * Sends GOE1 as "enabled" or "disabled". The public enableCOGOUT1 method changes the box
     * without reaching this handler.
     */
    private void enableCOGOUT1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_enableCOGOUT1ActionPerformed
        fireViewerEvent("setting", "GOE1", enableCOGOUT1.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_enableCOGOUT1ActionPerformed

    /**
     * Sends GOE0 as "enabled" or "disabled". enableCOGOUT0 changes the box without reaching this
     * handler.
     */
    private void enableCOGOUT0ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_enableCOGOUT0ActionPerformed
        fireViewerEvent("setting", "GOE0", enableCOGOUT0.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_enableCOGOUT0ActionPerformed

    /**
     * Sends the fixed string "normal polarity" for GPOL1. The display code treats anything but
     * "inverted polarity" as not inverted, so these two strings are the whole vocabulary.
     */
    private void polarity1NotInvertedActionPerformed(ActionEvent evt) {//GEN-FIRST:event_polarity1NotInvertedActionPerformed
        fireViewerEvent("setting", "GPOL1", "normal polarity");
    }//GEN-LAST:event_polarity1NotInvertedActionPerformed

    /**
     * Sends "inverted polarity" for GPOL1, the one value that selects the inverted button when
     * displayed.
     */
    private void polarity1InvertedActionPerformed(ActionEvent evt) {//GEN-FIRST:event_polarity1InvertedActionPerformed
        fireViewerEvent("setting", "GPOL1", "inverted polarity");
    }//GEN-LAST:event_polarity1InvertedActionPerformed

    /**
     * Sends "normal polarity" for GPOL0.
     */
    private void polarity0NotInvertedActionPerformed(ActionEvent evt) {//GEN-FIRST:event_polarity0NotInvertedActionPerformed
        fireViewerEvent("setting", "GPOL0", "normal polarity");
    }//GEN-LAST:event_polarity0NotInvertedActionPerformed

    /**
     * Sends "inverted polarity" for GPOL0.
     */
    private void polarity0InvertedActionPerformed(ActionEvent evt) {//GEN-FIRST:event_polarity0InvertedActionPerformed
        fireViewerEvent("setting", "GPOL0", "inverted polarity");
    }//GEN-LAST:event_polarity0InvertedActionPerformed

    /**
     * Forwards both halves of a selection change, as the auto-shutdown boxes do, so GFS carries
     * the new item on each notification.
     */
    private void fallingInputSourceItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_fallingInputSourceItemStateChanged
        fireViewerEvent("setting", "GFS", fallingInputSource.getSelectedItem().toString());
    }//GEN-LAST:event_fallingInputSourceItemStateChanged

    /**
     * Sends GRS from the rising input-source box on every item notification.
     */
    private void risingInputSourceItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_risingInputSourceItemStateChanged
        fireViewerEvent("setting", "GRS", risingInputSource.getSelectedItem().toString());
    }//GEN-LAST:event_risingInputSourceItemStateChanged

    /**
     * Sends "edge sensitive" for GRSIM, the exact string the display code tests to pick the edge
     * button.
     */
    private void risingEdgeSensitiveActionPerformed(ActionEvent evt) {//GEN-FIRST:event_risingEdgeSensitiveActionPerformed
        fireViewerEvent("setting", "GRSIM", "edge sensitive");
    }//GEN-LAST:event_risingEdgeSensitiveActionPerformed

    /**
     * Sends "level sensitive" for GRSIM. Any value other than "edge sensitive" displays as
     * level-sensitive.
     */
    private void risingLevelSensitiveActionPerformed(ActionEvent evt) {//GEN-FIRST:event_risingLevelSensitiveActionPerformed
        fireViewerEvent("setting", "GRSIM", "level sensitive");
    }//GEN-LAST:event_risingLevelSensitiveActionPerformed

    /**
     * Sends "edge sensitive" for GFSIM.
     */
    private void fallingEdgeSensitiveActionPerformed(ActionEvent evt) {//GEN-FIRST:event_fallingEdgeSensitiveActionPerformed
        fireViewerEvent("setting", "GFSIM", "edge sensitive");
    }//GEN-LAST:event_fallingEdgeSensitiveActionPerformed

    /**
     * Sends "level sensitive" for GFSIM.
     */
    private void fallingLevelSensitiveActionPerformed(ActionEvent evt) {//GEN-FIRST:event_fallingLevelSensitiveActionPerformed
        fireViewerEvent("setting", "GFSIM", "level sensitive");
    }//GEN-LAST:event_fallingLevelSensitiveActionPerformed

    /**
     * Enter in the rising phase-delay field runs its verifier, which clamps the value and sends
     * GPHR.
     */
    private void phaseDelayRisingEventCountActionPerformed(ActionEvent evt) {//GEN-FIRST:event_phaseDelayRisingEventCountActionPerformed
        phaseDelayRisingEventCount.getInputVerifier().verify(phaseDelayRisingEventCount);
    }//GEN-LAST:event_phaseDelayRisingEventCountActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel AutoShutdown;
    /**
     * Tab panels; the constructor gives each one the look-and-feel background colour.
     */
    private JPanel FallingEvents;
    private JPanel RisingEvents;
    /**
     * After verification the count fields hold decimal text between 0 and 63. Text written by
     * displayCurrentInitializerSettings is not range-checked.
     */
    private JTextField blankingFallingEventCount;
    private JTextField blankingRisingEventCount;
    /**
     * Auto-shutdown level boxes, whose models come from COGOUT0State and COGOUT1State.
     */
    private WideComboBox boxASD0;
    private WideComboBox boxASD1;
    /**
     * Clock-source box, whose model comes from clkSrc. Its handler sends GCS only on SELECTED.
     */
    private JComboBox boxClkSrc;
    /**
     * Read-only label written by setUncertainty from the "dbu" additional option.
     */
    private JLabel dbUncertainty;
    private JTextField deadbandFallingEventCount;
    private JTextField deadbandRisingEventCount;
    /**
     * Auto-shutdown source boxes, sent as GASDSC1, GASDSC2, GASDSFLT and GASDSHLT respectively.
     */
    private JCheckBox enableASSrcCMP1;
    private JCheckBox enableASSrcCMP2;
    private JCheckBox enableASSrcCOGFLT;
    private JCheckBox enableASSrcHLT1;
    private JCheckBox enableAutoRestart;
    /**
     * Module enable box, sent as GEN; it starts ticked before any initializer is shown.
     */
    private JCheckBox enableCOG;
    /**
     * Output-pin enable boxes, sent as GOE0 and GOE1; the enableCOGOUT0 and enableCOGOUT1 methods
     * set them without sending.
     */
    private JCheckBox enableCOGOUT0;
    private JCheckBox enableCOGOUT1;
    /**
     * Falling sensitivity buttons, grouped in fallingSensitivity and sent as GFSIM.
     */
    private JRadioButton fallingEdgeSensitive;
    private JComboBox fallingInputSource;
    private JRadioButton fallingLevelSensitive;
    private ButtonGroup fallingSensitivity;
    /**
     * Falling time labels, written only by setFallingB and setFallingDB.
     */
    private JLabel fallingTimeBlanking;
    private JLabel fallingTimeDB;
    private ButtonGroup fdbSelect;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel17;
    private JLabel jLabel18;
    private JLabel jLabel23;
    private JLabel jLabel24;
    private JLabel jLabel25;
    private JLabel jLabel26;
    private JLabel jLabel27;
    private JLabel jLabel28;
    private JLabel jLabel29;
    private JLabel jLabel30;
    private JLabel jLabel31;
    private JLabel jLabel32;
    private JLabel jLabel35;
    private JLabel jLabel36;
    private JLabel jLabel37;
    private JLabel jLabel38;
    private JLabel jLabel39;
    private JLabel jLabel40;
    private JLabel jLabel41;
    private JLabel jLabel42;
    private JLabel jLabel44;
    private JLabel jLabel45;
    private JLabel jLabel46;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    /**
     * Holds the four tabs in the order they were added in initComponents.
     */
    private JTabbedPane jTabbedPane1;
    private ButtonGroup outputAPolarity;
    private ButtonGroup outputAStaticData;
    private ButtonGroup outputASteering;
    private ButtonGroup outputBPolarity;
    private ButtonGroup outputBStaticData;
    private ButtonGroup outputBSteering;
    private ButtonGroup outputCPolarity;
    private ButtonGroup outputCStaticData;
    private ButtonGroup outputCSteering;
    private ButtonGroup outputDPolarity;
    private ButtonGroup outputDStaticData;
    private ButtonGroup outputDSteering;
    private JPanel outputs;
    private JTextField phaseDelayRisingEventCount;
    /**
     * Polarity buttons; the 0 pair is grouped in outputAPolarity and the 1 pair in
     * outputBPolarity.
     */
    private JRadioButton polarity0Inverted;
    private JRadioButton polarity0NotInverted;
    private JRadioButton polarity1Inverted;
    private JRadioButton polarity1NotInverted;
    private ButtonGroup rdbSelect;
    /**
     * Rising sensitivity buttons, grouped in risingSensitivity and sent as GRSIM.
     */
    private JRadioButton risingEdgeSensitive;
    private JComboBox risingInputSource;
    private JRadioButton risingLevelSensitive;
    private ButtonGroup risingSensitivity;
    /**
     * Rising time labels, written by setRisingB, setRisingDB and setRisingPD.
     */
    private JLabel risingTimeBlanking;
    private JLabel risingTimeDB;
    private JLabel risingTimePD;
    /**
     * Root panel holding the header row, the clock-source row and the tabbed pane; it fills the
     * width of the container returned by getIt().
     */
    private JPanel settings;
    // End of variables declaration//GEN-END:variables
}
