/*
 * Builds a Swing settings form for a math accelerator with two modes, Add/Multiply and PID
 * Controller, and passes every user edit to fireViewerEvent as a kind (setting or action), a key
 * and a value. The constructor creates the widgets in initComponents, enables the panel for the
 * given mode, fills the A, B and C range labels for the input type, and installs one input
 * verifier per editable field; each verifier clamps or resets its field and then reports it.
 * Stored values come back in through displayCurrentInitializerSettings, which repeats the same
 * enable and range steps, selects the combo items and refreshes the hex mirrors and the (A + B) *
 * C result. The A, B and C range labels are shared state, because their verifiers parse the label
 * text as the live bounds on every check. Pressing Enter in a field runs its verifier at once, and
 * Swing runs it again whenever focus tries to leave.
 */
package com.microchip.mplab.modules.mcc.modules.math_progmac.v1;

import com.microchip.mplab.modules.mcc.common.verifier.IntegerInputVerifier;
import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;

import java.awt.Color;
import java.util.List;
import java.util.Locale;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Every widget field stays null until initComponents runs, so the constructor must call it before
 * touching any of them, and the verifiers and handlers below all assume construction has finished.
 * The item and checkbox handlers only report changes; enabled states, range labels and displayed
 * values are changed by the constructor and by the display and setter methods.
 */
public class MathProgmacv1DefaultModeViewer extends ModeContainer {

    /**
     * Compared by equals against the mode string in the constructor and in
     * displayCurrentInitializerSettings, and its text equals the first item of the mode combo's
     * model. The second mode check in each of those methods uses the literal Add/Multiply instead,
     * so the two checks agree only while this public, non-final field keeps that text.
     */
    public String xmlModeAddAndMultiply = "Add/Multiply";
    /**
     * Holds the mode combo's second item text. The mode checks never compare against it: any mode
     * string that is not exactly the Add/Multiply text, including this one, an empty string or a
     * misspelling, selects the PID display.
     */
    public String xmlModePIDController = "PID Controller";
    /**
     * Creates new form MathProgmacv1DefaultModeViewer
     */
    public MathProgmacv1DefaultModeViewer(List<Initializer> initializers, String mode, String operation, String input, boolean interruptState) {

        // Must run first: it creates every widget the rest of the constructor configures and wires
        // the action and item listeners, so no field used below is null. The inherited relayout
        // and initializer calls follow once the widgets exist.
        initComponents();
        super.relayout();
        super.setInitializers(initializers);

        // The colour is looked up by key in the UIManager defaults; getColor returns null if the
        // key is absent, and setBackground(null) makes a Swing component take its parent's
        // background. The inner settings panel gets the same colour so it shows no different fill
        // inside this form.
        Color tempcolor = javax.swing.UIManager.getDefaults().getColor("PCG.backgroundColor");
        setBackground(tempcolor);
        settings.setBackground(tempcolor);

        // Exactly one of the two panels ends up enabled. Only the exact text of
        // xmlModeAddAndMultiply turns on the Add/Multiply group; every other value, for example
        // PID Controller, turns on the PID group and greys out Add/Multiply. A null mode throws
        // NullPointerException here.
        if (mode.equals(xmlModeAddAndMultiply)) {
            PIDOptionDisplay(false);
            AddMultiplyOptionDisplay(true);
        } else {
            PIDOptionDisplay(true);
            AddMultiplyOptionDisplay(false);
        }

        // This block must come after AddMultiplyOptionDisplay(true), which has just enabled every
        // A, B and C widget; the operation branches below then switch one row back off, and
        // reversing the order would leave both rows enabled. In PID mode the whole block is
        // skipped, so operation and input are not read and the range labels keep the defaults set
        // in initComponents.
        if (mode.equals("Add/Multiply")) {

            // With only Add the C row is greyed out (field, label and both range labels) while A
            // stays enabled. The operation Add and Multiply matches neither branch, so all three
            // rows stay enabled from the earlier call.
            if (operation.equals("only Add")) {
                AddMulATextField.setEnabled(true);
                ALabel.setEnabled(true);
                AMinRange.setEnabled(true);
                AMaxRange.setEnabled(true);
                AddMulCTextField.setEnabled(false);
                CLabel.setEnabled(false);
                CMinRange.setEnabled(false);
                CMaxRange.setEnabled(false);
            } else if (operation.equals("only Multiply")) {
                AddMulATextField.setEnabled(false);
                ALabel.setEnabled(false);
                AMinRange.setEnabled(false);
                AMaxRange.setEnabled(false);
                AddMulCTextField.setEnabled(true);
                CLabel.setEnabled(true);
                CMinRange.setEnabled(true);
                CMaxRange.setEnabled(true);
            }

            // These label texts are not just display: the A, B and C verifiers parse them on every
            // check as their bounds. Unsigned input gives 0..65535 for A and B and 1..65535 for C,
            // the same values initComponents starts with.
            if (input.equals("unsigned inputs")) {
                AMinRange.setText(Integer.toString(0));  //Set AddMulTextField min & max range
                AMaxRange.setText(Integer.toString(65535));
                BMinRange.setText(Integer.toString(0));
                BMaxRange.setText(Integer.toString(65535));
                CMinRange.setText(Integer.toString(1));
                CMaxRange.setText(Integer.toString(65535));

            } else if (input.equals("2's complement signed inputs")) {
                AMinRange.setText(Integer.toString(-32768));  //Set AddMulTextField min & max range
                AMaxRange.setText(Integer.toString(32767));
                BMinRange.setText(Integer.toString(-32768));
                BMaxRange.setText(Integer.toString(32767));
                CMinRange.setText(Integer.toString(-32768));
                CMaxRange.setText(Integer.toString(32767));
            }
        }
		
        // Checks A against bounds parsed from AMinRange and AMaxRange at call time, so a later
        // change of the range labels takes effect without reinstalling the verifier. Unlike B and
        // C, it writes the field only when a value is clamped; an in-range entry such as 007 stays
        // as typed and is reported as 007. Example with unsigned bounds: typing 70000 gives 70000
        // > 65535, the field becomes 65535 and A_Value is sent as 65535.
        AddMulATextField.setInputVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent jc) {
                JTextField tf = (JTextField) jc;
                String stringVal = tf.getText();
                try {
                    // Integer.parseInt throws NumberFormatException for empty text, spaces, a
                    // decimal point such as 1.5, or a number outside the int range, and also if a
                    // range label holds non-integer text; all of these land in the catch below.
                    if (Integer.parseInt(stringVal) < Integer.parseInt(AMinRange.getText())) {
                        stringVal = Integer.toString(Integer.parseInt(AMinRange.getText()));
                        AddMulATextField.setText(stringVal);
                    } else if (Integer.parseInt(stringVal) > Integer.parseInt(AMaxRange.getText())) {
                        stringVal = Integer.toString(Integer.parseInt(AMaxRange.getText()));
                        AddMulATextField.setText(stringVal);
                    }
                } catch (NumberFormatException ex) {
                    // On a parse failure the field is reset to 0 and false is returned, so no
                    // A_Value event is sent and Swing keeps focus in the field. The next check of
                    // 0 then passes under both input types, since 0 lies inside 0..65535 and
                    // -32768..32767.
                    AddMulATextField.setText("0");
                    return false;
                }
                // Reports the field's final text, so a clamped entry is sent as the bound, not as
                // what was typed.
                fireViewerEvent("setting", "A_Value", AddMulATextField.getText());
                return true;
            }
        });

        // Same clamp as A using the B range labels, but the field is rewritten on every successful
        // parse. Example with signed bounds: -40000 < -32768, so the field becomes -32768 and
        // B_Value carries -32768.
        AddMulBTextField.setInputVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent jc) {
                JTextField tf = (JTextField) jc;
                String stringVal = tf.getText();
                try {
                    if (Integer.parseInt(stringVal) < Integer.parseInt(BMinRange.getText())) {
                        stringVal = Integer.toString(Integer.parseInt(BMinRange.getText()));
                    } else if (Integer.parseInt(stringVal) > Integer.parseInt(BMaxRange.getText())) {
                        stringVal = Integer.toString(Integer.parseInt(BMaxRange.getText()));
                    }
                    // Written whether or not a clamp happened, so the field always holds the
                    // checked text before B_Value is read from it and sent.
                    AddMulBTextField.setText(stringVal);
                } catch (NumberFormatException ex) {
                    AddMulBTextField.setText("0");
                    return false;
                }
                fireViewerEvent("setting", "B_Value", AddMulBTextField.getText());
                return true;
            }
        });

        // Same clamp using the C range labels. Example with unsigned bounds: typing 0 gives 0 < 1,
        // so the field becomes 1 and C_Value carries 1; with signed bounds 0 is accepted as typed.
        AddMulCTextField.setInputVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent jc) {
                JTextField tf = (JTextField) jc;
                String stringVal = tf.getText();
                try {
                    if (Integer.parseInt(stringVal) < Integer.parseInt(CMinRange.getText())) {
                        stringVal = Integer.toString(Integer.parseInt(CMinRange.getText()));
                    } else if (Integer.parseInt(stringVal) > Integer.parseInt(CMaxRange.getText())) {
                        stringVal = Integer.toString(Integer.parseInt(CMaxRange.getText()));
                    }
                    AddMulCTextField.setText(stringVal);
                } catch (NumberFormatException ex) {
                    // C resets to 1 rather than 0 on unparsable text; 1 lies inside both the
                    // unsigned range 1..65535 and the signed range, so the next check of the reset
                    // value passes either way.
                    AddMulCTextField.setText("1");
                    return false;
                }
                fireViewerEvent("setting", "C_Value", AddMulCTextField.getText());
                return true;
            }
        });

        // Ki, Kp and Kd share one rule: a float between fixed bounds 0 and 65535 written as
        // literals, not read from the Ki range labels, which are display text only. Clamping
        // writes Float.toString of the bound, so -3 becomes 0.0 and 70000 becomes 65535.0, while
        // in-range text such as 1e2 is kept and reported exactly as typed.
        PIDKiTextField.setInputVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent jc) {
                JTextField tf = (JTextField) jc;
                String stringVal = tf.getText();
                try {
                    // Float.parseFloat trims leading and trailing whitespace before parsing, so
                    // text like 2.5 with surrounding spaces passes the check, and the field is
                    // then set back to the untrimmed text that is also sent.
                    if (Float.parseFloat(stringVal) < Float.parseFloat("0")) {
                        stringVal = Float.toString(Float.parseFloat("0"));
                    } else if (Float.parseFloat(stringVal) > Float.parseFloat("65535")) {
                        stringVal = Float.toString(Float.parseFloat("65535"));
                    }
                    PIDKiTextField.setText(stringVal);
                } catch (NumberFormatException ex) {
                    // Unparsable text, including an empty field, resets to 0 (not 0.0), returns
                    // false so focus stays, and sends no Ki_Value event.
                    PIDKiTextField.setText("0");
                    return false;
                }
                fireViewerEvent("setting", "Ki_Value", PIDKiTextField.getText());
                return true;
            }
        });

        // Kp follows the same 0..65535 float rule as Ki; for example 65536 is clamped to 65535.0
        // and then sent as Kp_Value.
        PIDKpTextField.setInputVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent jc) {
                JTextField tf = (JTextField) jc;
                String stringVal = tf.getText();
                try {
                    if (Float.parseFloat(stringVal) < Float.parseFloat("0")) {
                        stringVal = Float.toString(Float.parseFloat("0"));
                    } else if (Float.parseFloat(stringVal) > Float.parseFloat("65535")) {
                        stringVal = Float.toString(Float.parseFloat("65535"));
                    }
                    PIDKpTextField.setText(stringVal);
                } catch (NumberFormatException ex) {
                    PIDKpTextField.setText("0");
                    return false;
                }
                fireViewerEvent("setting", "Kp_Value", PIDKpTextField.getText());
                return true;
            }
        });

        // Kd follows the same rule; a negative value such as -0.5 becomes 0.0 before Kd_Value is
        // sent.
        PIDKdTextField.setInputVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent jc) {
                JTextField tf = (JTextField) jc;
                String stringVal = tf.getText();
                try {
                    if (Float.parseFloat(stringVal) < Float.parseFloat("0")) {
                        stringVal = Float.toString(Float.parseFloat("0"));
                    } else if (Float.parseFloat(stringVal) > Float.parseFloat("65535")) {
                        stringVal = Float.toString(Float.parseFloat("65535"));
                    }
                    PIDKdTextField.setText(stringVal);
                } catch (NumberFormatException ex) {
                    PIDKdTextField.setText("0");
                    return false;
                }
                fireViewerEvent("setting", "Kd_Value", PIDKdTextField.getText());
                return true;
            }
        });

        // Sampling time is a float between 0 and 1000, but clamped values are written as the
        // strings 0 and 1000 without a decimal part, unlike the Ki, Kp and Kd verifiers. Example:
        // 1500 becomes 1000 and Time_Value carries 1000, while 0.001 passes unchanged.
        PIDSamplTimeTextField.setInputVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent jc) {
                JTextField tf = (JTextField) jc;
                String stringVal = tf.getText();
                try {
                    if (Float.parseFloat(stringVal) < Float.parseFloat("0")) {
                        stringVal = "0";
                    } else if (Float.parseFloat(stringVal) > Float.parseFloat("1000")) {
                        stringVal = "1000";
                    }
                    PIDSamplTimeTextField.setText(stringVal);
                } catch (NumberFormatException ex) {
                    // The field starts out holding five spaces; Float.parseFloat trims them to an
                    // empty string and throws, so leaving the untouched field resets it to 0 and
                    // keeps focus until the check is repeated.
                    PIDSamplTimeTextField.setText("0");
                    return false;
                }
                fireViewerEvent("setting", "Time_Value", PIDSamplTimeTextField.getText());
                return true;
            }
        });


        // The scalar check is delegated to the shared IntegerInputVerifier built with the
        // arguments 1, 1000 and 1. Both hooks below send the same Scalar_Value event carrying the
        // field's current text, so whichever hook the verifier calls, the receiver gets the text
        // left in the field and must cope with either outcome.
        PIDScalarTextField.setInputVerifier(new IntegerInputVerifier(1, 1000, 1) {
            public void fireEventOnValidValue() {
                fireViewerEvent("setting", "Scalar_Value", PIDScalarTextField.getText());
            }

            public void fireEventOnInvalidValue() {
                fireViewerEvent("setting", "Scalar_Value", PIDScalarTextField.getText());
            }
        });


    }

    /**
     * Pushes one stored configuration into the form. All values arrive as strings; enable and mode
     * must be non-null, operation and input must be non-null in Add/Multiply mode, and ValueA,
     * ValueB and ValueC must parse as int, or setAddMulValue throws NumberFormatException partway
     * through, after the combos and range labels have already been updated. K1, K2 and K3 are
     * shown exactly as passed; nothing here derives them from Kp, Ki, Kd, time or scalar.
     */
    public void displayCurrentInitializerSettings(int selectedInitializer, String enable, String mode, String operation, String input, String output, String ValueA, String ValueB, String ValueC, String Kp, String Ki, String Kd, String Time, String Scalar, String K1, String K2, String K3) {

        // The selection is handed to the base class before any widget changes.
        super.setSelectedInitializer(selectedInitializer);

        // Only the exact string enabled ticks the box; anything else clears it. setSelected does
        // not fire the box's ActionListener, so loading a value here sends no PIDEN event.
        if (enable.equals("enabled")) {
            enablePIDModuleChkBox.setSelected(true);
        } else {
            enablePIDModuleChkBox.setSelected(false);
        }

        // Same enable rule as the constructor: only the exact Add/Multiply text enables that
        // panel, anything else enables the PID panel.
        if (mode.equals(xmlModeAddAndMultiply)) {
            PIDOptionDisplay(false);
            AddMultiplyOptionDisplay(true);
        } else {
            PIDOptionDisplay(true);
            AddMultiplyOptionDisplay(false);
        }

        // For this non-editable combo, a string not in the model is ignored and the old selection
        // stays. When the selection does change, Swing fires the item listener, so loading a
        // different mode sends a modeChanged action event with the new item.
        MathAccModeCbo.setSelectedItem(mode);

        // Mirrors the constructor: it must follow AddMultiplyOptionDisplay(true) so that only Add
        // or only Multiply can grey out C or A afterwards, and it is skipped in PID mode, leaving
        // the range labels at their last values.
        if (mode.equals("Add/Multiply")) {

            if (operation.equals("only Add")) {
                AddMulATextField.setEnabled(true);
                ALabel.setEnabled(true);
                AMinRange.setEnabled(true);
                AMaxRange.setEnabled(true);
                AddMulCTextField.setEnabled(false);
                CLabel.setEnabled(false);
                CMinRange.setEnabled(false);
                CMaxRange.setEnabled(false);
            } else if (operation.equals("only Multiply")) {
                AddMulATextField.setEnabled(false);
                ALabel.setEnabled(false);
                AMinRange.setEnabled(false);
                AMaxRange.setEnabled(false);
                AddMulCTextField.setEnabled(true);
                CLabel.setEnabled(true);
                CMinRange.setEnabled(true);
                CMaxRange.setEnabled(true);
            }

            // Range labels are updated before the values below are written, so later checks of A,
            // B and C use the bounds for the new input type. setAddMulValue itself does not check
            // these bounds.
            if (input.equals("unsigned inputs")) {
                AMinRange.setText(Integer.toString(0));  //Set AddMulTextField min & max range
                AMaxRange.setText(Integer.toString(65535));
                BMinRange.setText(Integer.toString(0));
                BMaxRange.setText(Integer.toString(65535));
                CMinRange.setText(Integer.toString(1));
                CMaxRange.setText(Integer.toString(65535));

            } else if (input.equals("2's complement signed inputs")) {
                AMinRange.setText(Integer.toString(-32768));  //Set AddMulTextField min & max range
                AMaxRange.setText(Integer.toString(32767));
                BMinRange.setText(Integer.toString(-32768));
                BMaxRange.setText(Integer.toString(32767));
                CMinRange.setText(Integer.toString(-32768));
                CMaxRange.setText(Integer.toString(32767));
            }
        }

        // Each setSelectedItem that changes the selection fires the matching item listener,
        // sending operationChanged, inputChanged or outputChanged; an unchanged selection sends
        // nothing.
        OperationCbo.setSelectedItem(operation);
        InputsCbo.setSelectedItem(input);
        OutputCbo.setSelectedItem(output);
        // Each call writes the decimal field and its hex mirror from the same string without
        // clamping: a stored 70000 shows as 70000 with hex 0x1170 until the user edits the field.
        setAddMulValue(ValueA, "A");
        setAddMulValue(ValueB, "B");
        setAddMulValue(ValueC, "C");
        // The result is computed from the passed strings, not from the text fields, and for every
        // operation: with only Add selected it still shows (A + B) * C.
        setAddMulResult(ValueA, ValueB, ValueC);

        // setText does not run the input verifiers, so stored PID values appear exactly as given,
        // even outside the bounds the verifiers enforce, until the user edits a field.
        PIDKpTextField.setText(Kp);
        PIDKiTextField.setText(Ki);
        PIDKdTextField.setText(Kd);
        PIDSamplTimeTextField.setText(Time);
        PIDScalarTextField.setText(Scalar);

        // K1, K2 and K3 are plain labels; the strings passed in are displayed without parsing.
        K1ResultTextField.setText(K1);
        K2ResultTextField.setText(K2);
        K3ResultTextField.setText(K3);

    }

    /**
     * Runs the inherited cleanup first, then removes every child component from this container
     * through Container.removeAll.
     */
    @Override
    protected void cleanUp() {
        super.cleanUp();
        this.removeAll();
    }

    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The content of this
     * method is always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        buttonGroup2 = new javax.swing.ButtonGroup();
        settings = new javax.swing.JPanel();
        enablePIDModuleChkBox = new javax.swing.JCheckBox();
        MathAccModeSelection = new javax.swing.JLabel();
        AddAndMultiplyModePanel = new javax.swing.JPanel();
        OperationLabel = new javax.swing.JLabel();
        jTextField2 = new javax.swing.JTextField();
        OperationCbo = new javax.swing.JComboBox<>();
        InputLabel = new javax.swing.JLabel();
        OutputLabel = new javax.swing.JLabel();
        OutputCbo = new javax.swing.JComboBox<>();
        ALabel = new javax.swing.JLabel();
        AMinRange = new javax.swing.JLabel();
        AddMulATextField = new javax.swing.JTextField();
        AMaxRange = new javax.swing.JLabel();
        AddMulAHexTextField = new javax.swing.JTextField();
        BLabel = new javax.swing.JLabel();
        BMinRange = new javax.swing.JLabel();
        AddMulBTextField = new javax.swing.JTextField();
        AddMulCTextField = new javax.swing.JTextField();
        AddMulCHexTextField = new javax.swing.JTextField();
        AddMulResultLabel = new javax.swing.JLabel();
        InputsCbo = new com.microchip.mplab.modules.pcg.core.ui.WideComboBox();
        CLabel = new javax.swing.JLabel();
        CMinRange = new javax.swing.JLabel();
        AddMulBHexTextField = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        AddMulResult = new javax.swing.JLabel();
        AddMulResultHex = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        BMaxRange = new javax.swing.JLabel();
        CMaxRange = new javax.swing.JLabel();
        PIDPanel = new javax.swing.JPanel();
        KpLabel = new javax.swing.JLabel();
        KpMinRange = new javax.swing.JLabel();
        PIDKpTextField = new javax.swing.JTextField();
        KpMaxRange = new javax.swing.JLabel();
        KiLabel = new javax.swing.JLabel();
        KiMinRange = new javax.swing.JLabel();
        PIDKiTextField = new javax.swing.JTextField();
        KiMaxRange = new javax.swing.JLabel();
        KdLabel = new javax.swing.JLabel();
        KdMinRange = new javax.swing.JLabel();
        PIDSamplTimeTextField = new javax.swing.JTextField();
        KdMaxRange = new javax.swing.JLabel();
        SampTimeLabel = new javax.swing.JLabel();
        PIDKdTextField = new javax.swing.JTextField();
        K1ResultLabel = new javax.swing.JLabel();
        K2ResultLabel = new javax.swing.JLabel();
        K3ResultLabel = new javax.swing.JLabel();
        SampTimeUnit = new javax.swing.JLabel();
        K1ResultTextField = new javax.swing.JLabel();
        K2ResultTextField = new javax.swing.JLabel();
        K3ResultTextField = new javax.swing.JLabel();
        ScalarTimeLabel = new javax.swing.JLabel();
        PIDScalarTextField = new javax.swing.JTextField();
        MathAccModeCbo = new javax.swing.JComboBox<>();
        PIDinterruptEnable = new javax.swing.JCheckBox();

        // The black matte border is drawn on the left, bottom and right edges only, since the top
        // width is 0.
        settings.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 1, 1, 1, new java.awt.Color(0, 0, 0)));
        settings.setMaximumSize(new java.awt.Dimension(370, 376));

        enablePIDModuleChkBox.setText("Enable Math Accelerator");
        enablePIDModuleChkBox.setAlignmentY(0.0F);
        enablePIDModuleChkBox.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        // The checkbox reports PIDEN through enablePIDModuleChkBoxActionPerformed; an ActionEvent
        // comes from a user click, not from setSelected, so programmatic updates stay silent.
        enablePIDModuleChkBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                enablePIDModuleChkBoxActionPerformed(evt);
            }
        });

        MathAccModeSelection.setText("Mode");

        AddAndMultiplyModePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Add/Multiply Mode"));

        OperationLabel.setText("Operation");

        jTextField2.setText("jTextField1");

        OperationCbo.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        // These items are the exact strings the constructor and displayCurrentInitializerSettings
        // compare against: only Add and only Multiply each grey out one row, and Add and Multiply
        // matches neither test.
        OperationCbo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Add and Multiply", "only Add", "only Multiply"}));
        OperationCbo.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                OperationCboItemStateChanged(evt);
            }
        });

        InputLabel.setText("Inputs");

        OutputLabel.setText("Output");

        OutputCbo.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        // Output choices are only passed through: the selected item is sent as outputChanged, and
        // nothing in this form reads it to change other widgets.
        OutputCbo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"unaccumulated", "accumulated"}));
        OutputCbo.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                OutputCboItemStateChanged(evt);
            }
        });

        ALabel.setText("A");

        // The starting bounds for A (0..65535), B (0..65535) and C (1..65535) match the unsigned
        // branch in the constructor, so the verifiers find integer text in the labels even in PID
        // mode, where the constructor skips the range update.
        AMinRange.setText("0");

        AddMulATextField.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        // Pressing Enter in A routes to AddMulATextFieldActionPerformed, which runs the verifier
        // immediately rather than waiting for focus to leave; B, C and the PID fields are wired
        // the same way.
        AddMulATextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                AddMulATextFieldActionPerformed(evt);
            }
        });

        AMaxRange.setText("65535");

        AddMulAHexTextField.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        // The hex mirrors are disabled so they cannot be edited; setAddMulValue is their only
        // writer and they have no verifier. AddMultiplyOptionDisplay does not touch them, so they
        // stay disabled in both modes.
        AddMulAHexTextField.setEnabled(false);
        AddMulAHexTextField.setPreferredSize(new java.awt.Dimension(65, 28));

        BLabel.setText("B");

        BMinRange.setText("0");

        AddMulBTextField.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        AddMulBTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                AddMulBTextFieldActionPerformed(evt);
            }
        });

        AddMulCTextField.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        AddMulCTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                AddMulCTextFieldActionPerformed(evt);
            }
        });

        AddMulCHexTextField.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        AddMulCHexTextField.setEnabled(false);
        AddMulCHexTextField.setPreferredSize(new java.awt.Dimension(65, 28));

        // The label names the formula setAddMulResult computes; the decimal and hex results appear
        // in AddMulResult and AddMulResultHex beside and below it.
        AddMulResultLabel.setText("Result = (A + B) * C  =");

        // These two strings are the exact input values the range logic tests; any other string
        // leaves the range labels unchanged.
        InputsCbo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"unsigned inputs", "2's complement signed inputs"}));
        InputsCbo.setToolTipText("");
        InputsCbo.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        InputsCbo.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                InputsCboItemStateChanged(evt);
            }
        });

        CLabel.setText("C");

        CMinRange.setText("1");

        AddMulBHexTextField.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        AddMulBHexTextField.setEnabled(false);
        AddMulBHexTextField.setPreferredSize(new java.awt.Dimension(65, 28));

        // The six separator labels each show a less-than-or-equal sign, placed so every row reads
        // min, value, max in order; AddMultiplyOptionDisplay greys them with the rest of the
        // group.
        jLabel4.setText("\u2264");

        jLabel5.setText("\u2264");

        jLabel6.setText("\u2264");

        jLabel3.setText("\u2264");

        jLabel1.setText("\u2264");

        jLabel2.setText("\u2264");

        BMaxRange.setText("65535");

        CMaxRange.setText("65535");

        // The Add/Multiply panel stacks the operation, inputs and output combos, then rows A, B
        // and C, each laid out as name, minimum, separator, value field, separator, maximum and
        // hex mirror, then the decimal result with the hex result below it.
        javax.swing.GroupLayout AddAndMultiplyModePanelLayout = new javax.swing.GroupLayout(AddAndMultiplyModePanel);
        AddAndMultiplyModePanel.setLayout(AddAndMultiplyModePanelLayout);
        // In these groups a maximum of 32767 lets a gap or component stretch with the panel, while
        // equal minimum, preferred and maximum values fix a size, as with the 59-pixel A and C
        // fields and the 135-pixel combos.
        AddAndMultiplyModePanelLayout.setHorizontalGroup(
                AddAndMultiplyModePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, AddAndMultiplyModePanelLayout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addGroup(AddAndMultiplyModePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addGroup(AddAndMultiplyModePanelLayout.createSequentialGroup()
                                                .addComponent(ALabel)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(AMinRange)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(AddAndMultiplyModePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                                        .addGroup(AddAndMultiplyModePanelLayout.createSequentialGroup()
                                                                .addComponent(jLabel5)
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(AddMulBTextField))
                                                        .addGroup(AddAndMultiplyModePanelLayout.createSequentialGroup()
                                                                .addComponent(jLabel4)
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(AddMulATextField, javax.swing.GroupLayout.PREFERRED_SIZE, 59, javax.swing.GroupLayout.PREFERRED_SIZE)))
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(AddAndMultiplyModePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                                        .addGroup(AddAndMultiplyModePanelLayout.createSequentialGroup()
                                                                .addComponent(jLabel3)
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(AMaxRange)
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                                .addComponent(AddMulAHexTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 67, 32767))
                                                        .addGroup(AddAndMultiplyModePanelLayout.createSequentialGroup()
                                                                .addComponent(jLabel1)
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(BMaxRange)
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                                .addGroup(AddAndMultiplyModePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                                                        .addComponent(AddMulCHexTextField, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, 32767)
                                                                        .addComponent(AddMulBHexTextField, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, 32767))))
                                        )
                                        .addGroup(AddAndMultiplyModePanelLayout.createSequentialGroup()
                                                .addGroup(AddAndMultiplyModePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addGroup(AddAndMultiplyModePanelLayout.createSequentialGroup()
                                                                .addGroup(AddAndMultiplyModePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                                        .addGroup(AddAndMultiplyModePanelLayout.createSequentialGroup()
                                                                                .addComponent(BLabel)
                                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                                                .addComponent(BMinRange))
                                                                        .addGroup(AddAndMultiplyModePanelLayout.createSequentialGroup()
                                                                                .addComponent(CLabel)
                                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                                                .addComponent(CMinRange)
                                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                                .addComponent(jLabel6)
                                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                                .addComponent(AddMulCTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 59, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                                .addComponent(jLabel2)
                                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                                .addComponent(CMaxRange)))
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED))
                                                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, AddAndMultiplyModePanelLayout.createSequentialGroup()
                                                                .addComponent(AddMulResultLabel)
                                                                .addGap(3, 3, 3)))
                                                .addGroup(AddAndMultiplyModePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(AddMulResult)
                                                        .addComponent(AddMulResultHex)))
                                        .addGroup(AddAndMultiplyModePanelLayout.createSequentialGroup()
                                                .addGroup(AddAndMultiplyModePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(OperationLabel)
                                                        .addGroup(AddAndMultiplyModePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                                                .addComponent(InputLabel)
                                                                .addComponent(OutputLabel)))
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(AddAndMultiplyModePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(OperationCbo, javax.swing.GroupLayout.PREFERRED_SIZE, 135, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(InputsCbo, javax.swing.GroupLayout.PREFERRED_SIZE, 135, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(OutputCbo, javax.swing.GroupLayout.PREFERRED_SIZE, 135, javax.swing.GroupLayout.PREFERRED_SIZE))))
                                .addContainerGap(23, 32767))
                        .addGroup(AddAndMultiplyModePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, AddAndMultiplyModePanelLayout.createSequentialGroup()
                                        .addContainerGap(120, 32767)
                                        .addComponent(jTextField2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addGap(66, 66, 66)))
        );
        // BASELINE groups line up the text of every widget in a row; jTextField2 is given a
        // preferred height of 0 with minimum and maximum tied to it, so it takes no visible
        // height.
        AddAndMultiplyModePanelLayout.setVerticalGroup(
                AddAndMultiplyModePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(AddAndMultiplyModePanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(AddAndMultiplyModePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(OperationLabel)
                                        .addComponent(OperationCbo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addGap(10, 10, 10)
                                .addGroup(AddAndMultiplyModePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(InputsCbo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(InputLabel))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(AddAndMultiplyModePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(OutputLabel)
                                        .addComponent(OutputCbo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(AddAndMultiplyModePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(ALabel)
                                        .addComponent(AMinRange)
                                        .addComponent(AddMulAHexTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel3)
                                        .addComponent(jLabel4)
                                        .addComponent(AddMulATextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(AMaxRange))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(AddAndMultiplyModePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(BLabel)
                                        .addComponent(BMinRange)
                                        .addComponent(AddMulBHexTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel5)
                                        .addComponent(jLabel1)
                                        .addComponent(AddMulBTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(BMaxRange))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(AddAndMultiplyModePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(AddMulCTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(AddMulCHexTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(CLabel)
                                        .addComponent(CMinRange)
                                        .addComponent(jLabel6)
                                        .addComponent(jLabel2)
                                        .addComponent(CMaxRange))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(AddAndMultiplyModePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(AddMulResultLabel)
                                        .addComponent(AddMulResult))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(AddMulResultHex)
                                .addContainerGap(25, 32767))
                        .addGroup(AddAndMultiplyModePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, AddAndMultiplyModePanelLayout.createSequentialGroup()
                                        .addContainerGap(243, 32767)
                                        .addComponent(jTextField2, javax.swing.GroupLayout.PREFERRED_SIZE, 0, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addGap(33, 33, 33)))
        );

        // The PID panel holds the Kp, Ki and Kd fields with their range labels, the sampling time
        // and scalar fields, and the K1 to K3 result labels.
        PIDPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("PID Controller Mode"));
        PIDPanel.setToolTipText("");

        KpLabel.setText("Kp");

        // The Kp, Ki and Kd range labels are display text only; the verifiers use their own
        // literal bounds 0 and 65535, so changing these labels changes nothing that is enforced.
        KpMinRange.setText("0.0\u2264");

        PIDKpTextField.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        PIDKpTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                PIDKpTextFieldActionPerformed(evt);
            }
        });

        KpMaxRange.setText("\u2264 65535.0");

        KiLabel.setText("Ki");

        KiMinRange.setText("0.0\u2264");

        PIDKiTextField.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        PIDKiTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                PIDKiTextFieldActionPerformed(evt);
            }
        });

        KiMaxRange.setText("\u2264 65535.0");

        KdLabel.setText("Kd");

        KdMinRange.setText("0.0\u2264");
        // This disabled state does not last: the constructor's PIDOptionDisplay call sets
        // KdMinRange to the same state as the rest of the PID panel.
        KdMinRange.setEnabled(false);

        PIDSamplTimeTextField.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        // Five spaces at start; the float verifier trims them to an empty string and resets the
        // field to 0 on the first check.
        PIDSamplTimeTextField.setText("     ");
        PIDSamplTimeTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                PIDSamplTimeTextFieldActionPerformed(evt);
            }
        });

        KdMaxRange.setText("\u2264 65535.0");

        SampTimeLabel.setText("Sampling time (T)");

        PIDKdTextField.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        PIDKdTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                PIDKdTextFieldActionPerformed(evt);
            }
        });

        K1ResultLabel.setText("K1 = ");
        // The tooltips show formulas for K1, K2 and K3, but this form does not evaluate them; the
        // values shown come from displayCurrentInitializerSettings.
        K1ResultLabel.setToolTipText("K1 = (Kp + Ki * T + Kd / T) * scalar");

        K2ResultLabel.setText("K2 = ");
        K2ResultLabel.setToolTipText("K2 = - (- Kp - 2 * Kd / T)  * scalar");

        K3ResultLabel.setText("K3 = ");
        K3ResultLabel.setToolTipText("K3 = (Kd / T) * scalar");

        SampTimeUnit.setText("sec");

        // K1 to K3 start at 0 until displayCurrentInitializerSettings supplies values.
        K1ResultTextField.setText("0");

        K2ResultTextField.setText("0");

        K3ResultTextField.setText("0");

        ScalarTimeLabel.setText("Scalar");

        PIDScalarTextField.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        // The scalar field also starts as five spaces, left for the shared IntegerInputVerifier to
        // handle on its first check.
        PIDScalarTextField.setText("     ");
        PIDScalarTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                PIDScalarTextFieldActionPerformed(evt);
            }
        });

        // Kp, Ki and Kd rows are laid out as label, minimum, field and maximum, followed by
        // sampling time with its sec unit, the scalar field, and the K1, K2 and K3 result rows.
        javax.swing.GroupLayout PIDPanelLayout = new javax.swing.GroupLayout(PIDPanel);
        PIDPanel.setLayout(PIDPanelLayout);
        PIDPanelLayout.setHorizontalGroup(
                PIDPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(PIDPanelLayout.createSequentialGroup()
                                .addGroup(PIDPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addGroup(PIDPanelLayout.createSequentialGroup()
                                                .addGap(10, 10, 10)
                                                .addGroup(PIDPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addGroup(PIDPanelLayout.createSequentialGroup()
                                                                .addComponent(KdLabel)
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(KdMinRange))
                                                        .addGroup(PIDPanelLayout.createSequentialGroup()
                                                                .addComponent(KiLabel)
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                                .addComponent(KiMinRange))
                                                        .addGroup(PIDPanelLayout.createSequentialGroup()
                                                                .addComponent(KpLabel)
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(KpMinRange)))
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(PIDPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(PIDKdTextField)
                                                        .addGroup(PIDPanelLayout.createSequentialGroup()
                                                                .addGap(2, 2, 2)
                                                                .addComponent(PIDKiTextField))
                                                        .addComponent(PIDKpTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 69, javax.swing.GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(PIDPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addGroup(PIDPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                                .addComponent(KpMaxRange)
                                                                .addComponent(KiMaxRange, javax.swing.GroupLayout.Alignment.TRAILING))
                                                        .addComponent(KdMaxRange, javax.swing.GroupLayout.Alignment.TRAILING)))
                                        .addGroup(PIDPanelLayout.createSequentialGroup()
                                                .addContainerGap()
                                                .addGroup(PIDPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addGroup(PIDPanelLayout.createSequentialGroup()
                                                                .addComponent(K1ResultLabel)
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(K1ResultTextField))
                                                        .addGroup(PIDPanelLayout.createSequentialGroup()
                                                                .addComponent(K2ResultLabel)
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(K2ResultTextField))
                                                        .addGroup(PIDPanelLayout.createSequentialGroup()
                                                                .addGroup(PIDPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                                                                        .addGroup(javax.swing.GroupLayout.Alignment.LEADING, PIDPanelLayout.createSequentialGroup()
                                                                                .addComponent(ScalarTimeLabel)
                                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, 32767)
                                                                                .addComponent(PIDScalarTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 59, javax.swing.GroupLayout.PREFERRED_SIZE))
                                                                        .addGroup(javax.swing.GroupLayout.Alignment.LEADING, PIDPanelLayout.createSequentialGroup()
                                                                                .addGroup(PIDPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                                                        .addComponent(SampTimeLabel)
                                                                                        .addGroup(PIDPanelLayout.createSequentialGroup()
                                                                                                .addComponent(K3ResultLabel)
                                                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                                                .addComponent(K3ResultTextField)))
                                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                                .addComponent(PIDSamplTimeTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 59, javax.swing.GroupLayout.PREFERRED_SIZE)))
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(SampTimeUnit)))))
                                .addContainerGap(-1, 32767))
        );
        // Rows are stacked top to bottom in the same order as the horizontal groups, with 10-pixel
        // gaps before the Kp row, the sampling time row and the K1 row.
        PIDPanelLayout.setVerticalGroup(
                PIDPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(PIDPanelLayout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addGroup(PIDPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(KpLabel)
                                        .addComponent(KpMinRange)
                                        .addComponent(PIDKpTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(KpMaxRange))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(PIDPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(KiLabel)
                                        .addComponent(KiMinRange)
                                        .addComponent(PIDKiTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(KiMaxRange))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(PIDPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(KdLabel)
                                        .addComponent(KdMinRange)
                                        .addComponent(KdMaxRange)
                                        .addComponent(PIDKdTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addGap(10, 10, 10)
                                .addGroup(PIDPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(SampTimeLabel)
                                        .addComponent(PIDSamplTimeTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(SampTimeUnit))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(PIDPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(ScalarTimeLabel)
                                        .addComponent(PIDScalarTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addGap(10, 10, 10)
                                .addGroup(PIDPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(K1ResultLabel)
                                        .addComponent(K1ResultTextField))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(PIDPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(K2ResultLabel)
                                        .addComponent(K2ResultTextField))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(PIDPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(K3ResultLabel)
                                        .addComponent(K3ResultTextField))
                                .addContainerGap())
        );

        MathAccModeCbo.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        // The first item is the same text as xmlModeAddAndMultiply and the literal mode checks;
        // choosing either item sends modeChanged through MathAccModeCboItemStateChanged.
        MathAccModeCbo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Add/Multiply", "PID Controller"}));
        MathAccModeCbo.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                MathAccModeCboItemStateChanged(evt);
            }
        });

        // The settings panel stacks the enable checkbox, the mode label and combo, then the
        // Add/Multiply and PID panels side by side with a 10-pixel gap.
        javax.swing.GroupLayout settingsLayout = new javax.swing.GroupLayout(settings);
        settings.setLayout(settingsLayout);
        settingsLayout.setHorizontalGroup(
                settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(settingsLayout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addGroup(settingsLayout.createSequentialGroup()
                                                .addComponent(AddAndMultiplyModePanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addGap(10, 10, 10)
                                                .addComponent(PIDPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addGroup(settingsLayout.createSequentialGroup()
                                                .addComponent(MathAccModeSelection, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(MathAccModeCbo, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addComponent(enablePIDModuleChkBox, javax.swing.GroupLayout.PREFERRED_SIZE, 194, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addGap(10, 10, 10))
        );
        // Vertically the PID panel has a preferred height of 300 and may grow, while the
        // Add/Multiply panel takes its default size in the same row.
        settingsLayout.setVerticalGroup(
                settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(settingsLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(enablePIDModuleChkBox)
                                .addGap(10, 10, 10)
                                .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(MathAccModeSelection)
                                        .addComponent(MathAccModeCbo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addGap(10, 10, 10)
                                .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(PIDPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 300, 32767)
                                        .addComponent(AddAndMultiplyModePanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, 32767))
                                .addContainerGap(-1, 32767))
        );
        // Gives assistive technologies the name PID Controller for the PID panel, separate from
        // the text of its titled border.
        PIDPanel.getAccessibleContext().setAccessibleName("PID Controller");

        PIDinterruptEnable.setText("Enable Math Accelerator Interrupt");
        PIDinterruptEnable.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // The interrupt checkbox reports through PIDinterruptEnableActionPerformed;
        // setPIDInterrupt changes it without an ActionEvent.
        PIDinterruptEnable.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                PIDinterruptEnableActionPerformed(evt);
            }
        });

        // The outer layout is installed on the container returned by getIt(): the settings panel
        // spans the full width, and the interrupt checkbox sits below it after a container gap,
        // with a stretching gap to its right.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getIt());
        getIt().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(settings, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, 32767)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(PIDinterruptEnable)
                                .addContainerGap(-1, 32767))
        );
        // Vertically the settings panel keeps its preferred height, followed by 10 pixels, the
        // interrupt checkbox and another 10 pixels.
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(settings, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(10, 10, 10)
                                .addComponent(PIDinterruptEnable)
                                .addGap(10, 10, 10))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Enter in Kp runs the field's verifier directly, clamping and reporting at once; the boolean
     * result is ignored, and calling verify this way does not hold focus the way a failed
     * focus-change check does. On unparsable text the verifier has already reset the field to 0.
     */
    private void PIDKpTextFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_PIDKpTextFieldActionPerformed
        PIDKpTextField.getInputVerifier().verify(PIDKpTextField);
    }//GEN-LAST:event_PIDKpTextFieldActionPerformed

    /**
     * Same Enter path for Ki; the verifier installed in the constructor does the work.
     */
    private void PIDKiTextFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_PIDKiTextFieldActionPerformed
        PIDKiTextField.getInputVerifier().verify(PIDKiTextField);  
    }//GEN-LAST:event_PIDKiTextFieldActionPerformed

    /**
     * Enter in the sampling time field runs its 0..1000 verifier at once.
     */
    private void PIDSamplTimeTextFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_PIDSamplTimeTextFieldActionPerformed
        PIDSamplTimeTextField.getInputVerifier().verify(PIDSamplTimeTextField);
    }//GEN-LAST:event_PIDSamplTimeTextFieldActionPerformed

    /**
     * Same Enter path for Kd.
     */
    private void PIDKdTextFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_PIDKdTextFieldActionPerformed
        PIDKdTextField.getInputVerifier().verify(PIDKdTextField);
    }//GEN-LAST:event_PIDKdTextFieldActionPerformed

    /**
     * Sends the new checkbox state as the strings enabled or disabled, the same words
     * displayCurrentInitializerSettings tests when loading.
     */
    private void enablePIDModuleChkBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_enablePIDModuleChkBoxActionPerformed
        fireViewerEvent("setting", "PIDEN", enablePIDModuleChkBox.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_enablePIDModuleChkBoxActionPerformed

    /**
     * Enter in B runs its verifier, which rewrites the field and sends B_Value when the text
     * parses.
     */
    private void AddMulBTextFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_AddMulBTextFieldActionPerformed
        AddMulBTextField.getInputVerifier().verify(AddMulBTextField);
    }//GEN-LAST:event_AddMulBTextFieldActionPerformed

    /**
     * Enter in C runs its verifier; unparsable text becomes 1 and no C_Value is sent.
     */
    private void AddMulCTextFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_AddMulCTextFieldActionPerformed
        AddMulCTextField.getInputVerifier().verify(AddMulCTextField);
    }//GEN-LAST:event_AddMulCTextFieldActionPerformed

    /**
     * A JComboBox change fires DESELECTED for the old item and SELECTED for the new one; filtering
     * on SELECTED sends a single modeChanged per change. The panels are toggled in the constructor
     * and displayCurrentInitializerSettings, not here.
     */
    private void MathAccModeCboItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_MathAccModeCboItemStateChanged
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            fireViewerEvent("action", "modeChanged", MathAccModeCbo.getSelectedItem());
        }
    }//GEN-LAST:event_MathAccModeCboItemStateChanged

    /**
     * Same SELECTED filter; the new operation is reported, while the A and C rows are enabled or
     * greyed in displayCurrentInitializerSettings, not here.
     */
    private void OperationCboItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_OperationCboItemStateChanged
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            fireViewerEvent("action", "operationChanged", OperationCbo.getSelectedItem());
        }
    }//GEN-LAST:event_OperationCboItemStateChanged

    /**
     * Reports the new input type; the range labels that bound A, B and C are rewritten in
     * displayCurrentInitializerSettings, not here, so until that runs the verifiers keep the old
     * bounds.
     */
    private void InputsCboItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_InputsCboItemStateChanged
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            fireViewerEvent("action", "inputChanged", InputsCbo.getSelectedItem());
        }
    }//GEN-LAST:event_InputsCboItemStateChanged

    /**
     * Reports the new output choice with the same SELECTED filter.
     */
    private void OutputCboItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_OutputCboItemStateChanged
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            fireViewerEvent("action", "outputChanged", OutputCbo.getSelectedItem());
        }
    }//GEN-LAST:event_OutputCboItemStateChanged

    /**
     * Enter in A runs its verifier, which clamps to the current range labels and sends A_Value.
     */
    private void AddMulATextFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_AddMulATextFieldActionPerformed
        AddMulATextField.getInputVerifier().verify(AddMulATextField);
    }//GEN-LAST:event_AddMulATextFieldActionPerformed

    /**
     * Sends the checkbox state as a boolean value, unlike PIDEN, which is sent as the strings
     * enabled or disabled.
     */
    private void PIDinterruptEnableActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_PIDinterruptEnableActionPerformed
        fireViewerEvent("setting", "interrupt", PIDinterruptEnable.isSelected());
    }//GEN-LAST:event_PIDinterruptEnableActionPerformed

    /**
     * Enter in the scalar field runs the IntegerInputVerifier installed in the constructor.
     */
    private void PIDScalarTextFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_PIDScalarTextFieldActionPerformed
        PIDScalarTextField.getInputVerifier().verify(PIDScalarTextField);
    }//GEN-LAST:event_PIDScalarTextFieldActionPerformed

    /**
     * Enables or greys every Add/Multiply widget in one pass. Disabling a Swing container does not
     * disable its children, so each child is set one by one; the hex mirrors are left out and stay
     * disabled. Callers apply the operation rule after this, because this call alone would
     * re-enable both the A and C rows.
     */
    void AddMultiplyOptionDisplay(boolean display) {
        AddAndMultiplyModePanel.setEnabled(display);
        ALabel.setEnabled(display);
        AMinRange.setEnabled(display);
        AMaxRange.setEnabled(display);
        AddMulATextField.setEnabled(display);
        BLabel.setEnabled(display);
        BMinRange.setEnabled(display);
        BMaxRange.setEnabled(display);
        AddMulBTextField.setEnabled(display);
        CLabel.setEnabled(display);
        CMinRange.setEnabled(display);
        CMaxRange.setEnabled(display);
        AddMulCTextField.setEnabled(display);
        OperationLabel.setEnabled(display);
        OperationCbo.setEnabled(display);
        InputLabel.setEnabled(display);
        InputsCbo.setEnabled(display);
        OutputLabel.setEnabled(display);
        OutputCbo.setEnabled(display);
        AddMulResult.setEnabled(display);
        AddMulResultHex.setEnabled(display);
        AddMulResultLabel.setEnabled(display);
        jLabel1.setEnabled(display);
        jLabel2.setEnabled(display);
        jLabel3.setEnabled(display);
        jLabel4.setEnabled(display);
        jLabel5.setEnabled(display);
        jLabel6.setEnabled(display);

    }

    /**
     * Enables or greys every PID widget in the same way, each child set on its own; its call in
     * the constructor also overrides the initial disabled state of KdMinRange.
     */
    void PIDOptionDisplay(boolean display) {
        PIDPanel.setEnabled(display);
        KpLabel.setEnabled(display);
        KpMaxRange.setEnabled(display);
        KpMinRange.setEnabled(display);
        PIDKpTextField.setEnabled(display);
        KiLabel.setEnabled(display);
        KiMaxRange.setEnabled(display);
        KiMinRange.setEnabled(display);
        PIDKiTextField.setEnabled(display);
        KdLabel.setEnabled(display);
        KdMaxRange.setEnabled(display);
        KdMinRange.setEnabled(display);
        PIDKdTextField.setEnabled(display);
        SampTimeLabel.setEnabled(display);
        SampTimeUnit.setEnabled(display);
        ScalarTimeLabel.setEnabled(display);
        PIDSamplTimeTextField.setEnabled(display);
        PIDScalarTextField.setEnabled(display);
        K1ResultLabel.setEnabled(display);
        K1ResultTextField.setEnabled(display);
        K2ResultLabel.setEnabled(display);
        K2ResultTextField.setEnabled(display);
        K3ResultLabel.setEnabled(display);
        K3ResultTextField.setEnabled(display);
    }

    /**
     * Writes one decimal field and its hex mirror from the same string and returns the string
     * unchanged. toDisplay must parse as int or NumberFormatException is thrown before any widget
     * is touched.
     */
    public String setAddMulValue(String toDisplay, String field) {

        // Masking with 0xFFFF keeps the low 16 bits and %04x pads to four hex digits, so 255 gives
        // 0x00FF, -1 gives 0xFFFF and 70000 gives 0x1170, since 70000 - 65536 = 4464.
        String temporary = String.format("%04x", 0xFFFF & Integer.parseInt(toDisplay)).toUpperCase();
        String HexValue = "0x" + temporary.toUpperCase(Locale.ENGLISH);

        // Field names are case-sensitive single letters; any other value, such as a lowercase a,
        // updates nothing but still returns toDisplay.
        if (field.equals("A")) {
            AddMulAHexTextField.setText(HexValue);
            AddMulATextField.setText(toDisplay);
        }

        if (field.equals("B")) {
            AddMulBHexTextField.setText(HexValue);
            AddMulBTextField.setText(toDisplay);
        }
        if (field.equals("C")) {
            AddMulCHexTextField.setText(HexValue);
            AddMulCTextField.setText(toDisplay);
        }
        return toDisplay;
    }

    /**
     * Shows (A + B) * C in decimal and hex from three integer strings; each must parse as int or
     * NumberFormatException is thrown before either label changes.
     */
    public void setAddMulResult(String ValueA, String ValueB, String ValueC) {

        // A + B is added as int, then widened to long before the multiply, so the product cannot
        // wrap: 65535, 65535 and 65535 give 131070 * 65535 = 8589672450, which is beyond 32 bits.
        long Result = (long) (Integer.parseInt(ValueA) + Integer.parseInt(ValueB)) * Integer.parseInt(ValueC);
        AddMulResult.setText(Long.toString(Result));

        // The mask ~0L has every bit set, so the value passes through unchanged; %08x pads to at
        // least eight digits but does not cut longer values, and a negative long prints as its
        // 64-bit two's complement. Examples: 20 gives 0x00000014, 8589672450 gives 0x1FFFC0002,
        // and -1 gives 0xFFFFFFFFFFFFFFFF.
        String temporary = String.format("%08x", ~0L & Result).toUpperCase();
        String HexValue = "0x" + temporary.toUpperCase(Locale.ENGLISH);
        AddMulResultHex.setText(HexValue);
    }

    /**
     * Sets the interrupt checkbox from stored state; setSelected fires no ActionEvent, so no
     * interrupt event is sent back.
     */
    public void setPIDInterrupt(boolean use) {
        PIDinterruptEnable.setSelected(use);
    }


    // Variables declaration - do not modify//GEN-BEGIN:variables

    private javax.swing.JPanel AddAndMultiplyModePanel;
    /**
     * Display-only hex mirror of A, disabled from creation and written only by setAddMulValue.
     */
    private javax.swing.JTextField AddMulAHexTextField;
    /**
     * Editable A value; its verifier clamps it to the integers held in AMinRange and AMaxRange.
     */
    private javax.swing.JTextField AddMulATextField;
    private javax.swing.JTextField AddMulBHexTextField;
    private javax.swing.JTextField AddMulBTextField;
    private javax.swing.JTextField AddMulCHexTextField;
    private javax.swing.JTextField AddMulCTextField;
    /**
     * Decimal (A + B) * C result, written by setAddMulResult.
     */
    private javax.swing.JLabel AddMulResult;
    /**
     * Hex form of the same result, padded to at least eight digits.
     */
    private javax.swing.JLabel AddMulResultHex;
    private javax.swing.JLabel AddMulResultLabel;
    private javax.swing.JLabel ALabel;
    /**
     * Maximum for A; its text is parsed as an int by the A verifier on every check, so it must
     * always hold an integer.
     */
    private javax.swing.JLabel AMaxRange;
    /**
     * Minimum for A, read by the A verifier the same way as AMaxRange.
     */
    private javax.swing.JLabel AMinRange;
    private javax.swing.JLabel BLabel;
    /**
     * B bounds, read by the B verifier exactly as the A labels are read by the A verifier.
     */
    private javax.swing.JLabel BMaxRange;
    private javax.swing.JLabel BMinRange;
    private javax.swing.JLabel CLabel;
    private javax.swing.JLabel CMaxRange;
    /**
     * C minimum, read by the C verifier; it is 1 for unsigned input and -32768 for signed input.
     */
    private javax.swing.JLabel CMinRange;
    private javax.swing.JLabel InputLabel;
    /**
     * Holds the two input-type strings tested by the range logic; a user change is reported as
     * inputChanged.
     */
    private com.microchip.mplab.modules.pcg.core.ui.WideComboBox InputsCbo;
    private javax.swing.JLabel K1ResultLabel;
    /**
     * Shows K1 as given to displayCurrentInitializerSettings; it is a JLabel, not a text field, so
     * the user cannot edit it.
     */
    private javax.swing.JLabel K1ResultTextField;
    private javax.swing.JLabel K2ResultLabel;
    private javax.swing.JLabel K2ResultTextField;
    private javax.swing.JLabel K3ResultLabel;
    private javax.swing.JLabel K3ResultTextField;
    private javax.swing.JLabel KdLabel;
    private javax.swing.JLabel KdMaxRange;
    private javax.swing.JLabel KdMinRange;
    private javax.swing.JLabel KiLabel;
    private javax.swing.JLabel KiMaxRange;
    private javax.swing.JLabel KiMinRange;
    private javax.swing.JLabel KpLabel;
    private javax.swing.JLabel KpMaxRange;
    private javax.swing.JLabel KpMinRange;
    /**
     * Mode selector whose items are the two mode texts; a user change is reported as modeChanged.
     */
    private javax.swing.JComboBox MathAccModeCbo;
    private javax.swing.JLabel MathAccModeSelection;
    private javax.swing.JComboBox OperationCbo;
    private javax.swing.JLabel OperationLabel;
    private javax.swing.JComboBox OutputCbo;
    private javax.swing.JLabel OutputLabel;
    private javax.swing.JTextField PIDKdTextField;
    private javax.swing.JTextField PIDKiTextField;
    private javax.swing.JTextField PIDKpTextField;
    private javax.swing.JPanel PIDPanel;
    /**
     * Sampling time entry, bounded 0..1000 by its float verifier and reported as Time_Value.
     */
    private javax.swing.JTextField PIDSamplTimeTextField;
    /**
     * Scalar entry, checked by the shared IntegerInputVerifier and reported as Scalar_Value.
     */
    private javax.swing.JTextField PIDScalarTextField;
    /**
     * Interrupt checkbox, set by setPIDInterrupt and reported as interrupt.
     */
    private javax.swing.JCheckBox PIDinterruptEnable;
    private javax.swing.JLabel SampTimeLabel;
    private javax.swing.JLabel SampTimeUnit;
    private javax.swing.JLabel ScalarTimeLabel;
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.ButtonGroup buttonGroup2;
    /**
     * Enable checkbox, set from the enable string in displayCurrentInitializerSettings and
     * reported as PIDEN.
     */
    private javax.swing.JCheckBox enablePIDModuleChkBox;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JTextField jTextField2;
    /**
     * Inner panel holding every settings widget except the interrupt checkbox, given the UIManager
     * background in the constructor.
     */
    private javax.swing.JPanel settings;
    // End of variables declaration//GEN-END:variables
}
