/*
 * Builds the Swing settings panel for the angular timer's selected initializer and keeps it in
 * step with the mode in both directions. The constructor fills six titled sections into the base
 * class's content panel, then relayout places the status lines above them. The mode pushes values
 * in through displayCurrentInitializerSettings, which sets controls, text fields and read-only
 * labels while stopFire blocks outgoing events. User edits leave through fireViewerEvent as
 * "setting" events keyed by alias or property. Three maps tie each key to its component, and the
 * module interrupt flag is a static shared by every instance.
 */
package com.microchip.mplab.modules.mcc.modules.tmr_angular.v1;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.models.SettingComboBoxModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Settings panel for one angular timer initializer. Register settings are keyed by their alias:
 * check boxes send "enabled" or "disabled", combo boxes the option name. The numeric fields send
 * the "...Changed" properties the mode reads (the input frequency as a Double); the computed
 * counts, delays and errors are only shown.
 */
public class TmrAngularv1DefaultModeViewer extends ModeContainer {

    /**
     * Whether the module interrupt is on. While it is off the mode clears every interrupt source
     * of the selected initializer.
     */
    public static boolean angTmrInterruptEnable = false;

    /**
     * Maps a setting alias to its check box or combo box. show looks controls up here, and
     * setUseInterrupt reads the six interrupt sources from it without a null check, so check must
     * have registered them first; initComponents does that inside the constructor.
     */
    private final Map<String, JComponent> controls = new HashMap<String, JComponent>();
    /**
     * Maps a property name to its text field. field() dereferences the lookup directly, so each of
     * the eight properties passed in displayCurrentInitializerSettings must have been added by
     * textField.
     */
    private final Map<String, JTextField> fields = new HashMap<String, JTextField>();
    /**
     * Maps plain string keys to read-only labels. The keys are literals rather than mode
     * constants, so each value() call must spell its key exactly as the matching valueRow call
     * did.
     */
    private final Map<String, JLabel> values = new HashMap<String, JLabel>();
    /**
     * Kept out of controls: it sends ANGTMR_INTERRUPT rather than an alias of its own, and only
     * setUseInterrupt, not show, sets it from code.
     */
    private final JCheckBox interruptEnable = new JCheckBox("Enable Angular Timer Interrupt");
    /**
     * The order must match the texts array in initComponents, because index i pairs a source with
     * its caption.
     */
    private final String[] interruptSources = {
        TmrAngularv1DefaultMode.PHASE_INTERRUPT, TmrAngularv1DefaultMode.PERIOD_INTERRUPT,
        TmrAngularv1DefaultMode.MISSING_PULSE_INTERRUPT, TmrAngularv1DefaultMode.CAPTURE_COMPARE_MODE1_INTERRUPT,
        TmrAngularv1DefaultMode.CAPTURE_COMPARE_MODE2_INTERRUPT, TmrAngularv1DefaultMode.CAPTURE_COMPARE_MODE3_INTERRUPT
    };
    /**
     * Field initializers run before the constructor body, so these panels exist when
     * initComponents fills them; section is static so it can be called here.
     */
    private final JPanel general = section("Angular Timer");
    private final JPanel timing = section("Period and Phase");
    private final JPanel[] ccPanels = {section("Capture/Compare 1"), section("Capture/Compare 2"), section("Capture/Compare 3")};
    private final JPanel interrupts = section("Interrupts");

    public TmrAngularv1DefaultModeViewer(List<Initializer> initList, Setting signalSelect, Setting clockSource,
            Setting prescaler, Setting periodPolarity, Setting phasePolarity, Setting missingPulsePolarity,
            Setting capture1Input, Setting capture2Input, Setting capture3Input) {
        // Components are built first so that relayout, which clears this container and re-adds the
        // status panel and content panel, places an already populated content panel.
        initComponents(signalSelect, clockSource, prescaler, periodPolarity, phasePolarity, missingPulsePolarity,
                new Setting[]{capture1Input, capture2Input, capture3Input});
        super.relayout();
        // Stores the list in the base class; nothing in this class reads it back.
        super.setInitializers(initList);
        Color color = UIManager.getDefaults().getColor("PCG.backgroundColor");
        this.setBackground(color);
        // Each section is a plain opaque JPanel, so each needs the background colour too; the
        // content panel between them is non-opaque and needs none.
        for (JPanel p : new JPanel[]{general, timing, ccPanels[0], ccPanels[1], ccPanels[2], interrupts}) {
            p.setBackground(color);
        }
    }

    /**
     * Called by the mode with the selected initializer's values as strings. A null value leaves a
     * check box or combo unchanged, because show returns early, but it empties a text field or
     * label.
     */
    public void displayCurrentInitializerSettings(int selectedInitializer, String enable, String periodReset,
            String inputPolarity, String periodPolarity, String phasePolarity, String missingPulsePolarity,
            String signalSelect, String clockSource, String prescaler, String mode,
            String cc1Enable, String cc1Mode, String cap1Polarity, String cc1Polarity,
            String cc2Enable, String cc2Mode, String cap2Polarity, String cc2Polarity,
            String cc3Enable, String cc3Mode, String cap3Polarity, String cc3Polarity,
            String phaseIE, String periodIE, String missingIE, String cc1IE, String cc2IE, String cc3IE,
            String setPoint, String setPointCount, String setPointError, String maxSetPoint, String minSetPoint,
            String maximumPhase, String resolutionCount, String resolution, String missingPulseDelay,
            String missingPulseCount, String minMissingPulse, String compare1, String compare2, String compare3,
            String inputFrequency, String expectedPulse, String maxExpected, String periodDelay, String periodCount,
            String periodError, String capture1Input, String capture2Input, String capture3Input) {
        // setSelectedItem on a combo runs its item listener, which would send the value back as if
        // the user had chosen it; with stopFire set, fireViewerEvent returns at once. The finally
        // block clears the flag even if a lookup throws.
        stopFire = true;
        try {
            // Only records the index in the base class; the values below are what the panel shows.
            super.setSelectedInitializer(selectedInitializer);
            show(TmrAngularv1DefaultMode.AT_ENABLE, enable);
            show(TmrAngularv1DefaultMode.AT_PREIOD_PREC, periodReset);
            show(TmrAngularv1DefaultMode.AT_INPUT_SIGNAL, inputPolarity);
            show(TmrAngularv1DefaultMode.AT_PERIOD_OUTPUT_POLARITY, periodPolarity);
            show(TmrAngularv1DefaultMode.AT_PHASE_OUTPUT_POLARITY, phasePolarity);
            show(TmrAngularv1DefaultMode.AT_MISSING_PULSE_OUTPUT_POLARITY, missingPulsePolarity);
            show(TmrAngularv1DefaultMode.AT_SIGNAL_SELECTION, signalSelect);
            show(TmrAngularv1DefaultMode.AT_CLOCK_SOURCE, clockSource);
            show(TmrAngularv1DefaultMode.AT_CLOCK_PRESCALER, prescaler);
            show(TmrAngularv1DefaultMode.AT_MODE, mode);
            show(TmrAngularv1DefaultMode.AT_CAPTURE_COMPARE1_ENABLE, cc1Enable);
            show(TmrAngularv1DefaultMode.AT_CAPTURE_COMPARE1_MODE, cc1Mode);
            show(TmrAngularv1DefaultMode.AT_CAPTURE1_INPUT_POLARITY, cap1Polarity);
            show(TmrAngularv1DefaultMode.AT_CAPTURE_COMPARE1_OUTPUT_POLARITY, cc1Polarity);
            show(TmrAngularv1DefaultMode.AT_CAPTURE_COMPARE2_ENABLE, cc2Enable);
            show(TmrAngularv1DefaultMode.AT_CAPTURE_COMPARE2_MODE, cc2Mode);
            show(TmrAngularv1DefaultMode.AT_CAPTURE2_INPUT_POLARITY, cap2Polarity);
            show(TmrAngularv1DefaultMode.AT_CAPTURE_COMPARE2_OUTPUT_POLARITY, cc2Polarity);
            show(TmrAngularv1DefaultMode.AT_CAPTURE_COMPARE3_ENABLE, cc3Enable);
            show(TmrAngularv1DefaultMode.AT_CAPTURE_COMPARE3_MODE, cc3Mode);
            show(TmrAngularv1DefaultMode.AT_CAPTURE3_INPUT_POLARITY, cap3Polarity);
            show(TmrAngularv1DefaultMode.AT_CAPTURE_COMPARE3_OUTPUT_POLARITY, cc3Polarity);
            // The interrupt source boxes are ticked here, but whether they can be clicked is
            // decided only by setUseInterrupt.
            show(TmrAngularv1DefaultMode.PHASE_INTERRUPT, phaseIE);
            show(TmrAngularv1DefaultMode.PERIOD_INTERRUPT, periodIE);
            show(TmrAngularv1DefaultMode.MISSING_PULSE_INTERRUPT, missingIE);
            show(TmrAngularv1DefaultMode.CAPTURE_COMPARE_MODE1_INTERRUPT, cc1IE);
            show(TmrAngularv1DefaultMode.CAPTURE_COMPARE_MODE2_INTERRUPT, cc2IE);
            show(TmrAngularv1DefaultMode.CAPTURE_COMPARE_MODE3_INTERRUPT, cc3IE);
            show(TmrAngularv1DefaultMode.AT_CAPTURE1_INPUT_SELECTION, capture1Input);
            show(TmrAngularv1DefaultMode.AT_CAPTURE2_INPUT_SELECTION, capture2Input);
            show(TmrAngularv1DefaultMode.AT_CAPTURE3_INPUT_SELECTION, capture3Input);
            // field also stores each text as lastValue, so a later focus loss with unchanged text
            // sends nothing.
            field(TmrAngularv1DefaultMode.ANGTMR_PERIOD_SET_POINT_CHANGED, setPoint);
            field(TmrAngularv1DefaultMode.ANGTMR_MAXIMUM_PHASE_CHANGED, maximumPhase);
            field(TmrAngularv1DefaultMode.ANGTMR_MISSING_PULSE_COUNT_CHANGED, missingPulseCount);
            field(TmrAngularv1DefaultMode.ANGTMR_COMPARE1_CHANGED, compare1);
            field(TmrAngularv1DefaultMode.ANGTMR_COMPARE2_CHANGED, compare2);
            field(TmrAngularv1DefaultMode.ANGTMR_COMPARE3_CHANGED, compare3);
            field(TmrAngularv1DefaultMode.ANGTMR_INPUT_FREQUENCY_CHANGED, inputFrequency);
            field(TmrAngularv1DefaultMode.ANGTMR_EXPECTED_PULSE_CHANGED, expectedPulse);
            value("setPointCount", setPointCount);
            value("setPointError", setPointError);
            // The two bounds are joined before value() sees them; for example "2" and "255" show
            // "2 to 255".
            value("setPointRange", minSetPoint + " to " + maxSetPoint);
            value("resolutionCount", resolutionCount);
            value("resolution", resolution);
            value("missingPulseDelay", missingPulseDelay);
            // A trailing word is added because these rows have an empty caption; "3" shows as "3
            // minimum".
            value("missingPulseRange", minMissingPulse + " minimum");
            value("maxExpected", maxExpected + " maximum");
            value("periodDelay", periodDelay);
            value("periodCount", periodCount);
            value("periodError", periodError);
            // Only multiple pulse modes take an expected pulse count.
            JTextField expected = fields.get(TmrAngularv1DefaultMode.ANGTMR_EXPECTED_PULSE_CHANGED);
            // Tests the text passed in, not the combo's selection; a null mode disables the field.
            expected.setEnabled(mode != null && mode.startsWith("Multiple"));
        } finally {
            stopFire = false;
        }
    }

    /**
     * Shows the module interrupt state; the interrupt sources can be chosen only while it is on.
     */
    public void setUseInterrupt(boolean use) {
        // Static, so this also changes what every other instance of this viewer reads.
        angTmrInterruptEnable = use;
        // setSelected does not raise an ActionEvent, so the listener on this box does not echo the
        // change back as a setting event.
        interruptEnable.setSelected(use);
        for (String source : interruptSources) {
            controls.get(source).setEnabled(use);
        }
    }

    @Override
    protected void cleanUp() {
        // The base call drops the listener list and shared event. Because field and value look
        // components up without a null check, displayCurrentInitializerSettings must not be called
        // after this.
        super.cleanUp();
        controls.clear();
        fields.clear();
        values.clear();
        // Removes the status panel and content panel that relayout added to this container.
        removeAll();
    }

    /**
     * Unknown aliases and null values are ignored. A check box is ticked only for exactly
     * "enabled", so any other text clears it. A combo whose list lacks the value keeps its current
     * selection, as an uneditable JComboBox does.
     */
    private void show(String alias, String value) {
        JComponent c = controls.get(alias);
        if (c == null || value == null) {
            return;
        }
        if (c instanceof JCheckBox) {
            ((JCheckBox) c).setSelected("enabled".equals(value));
        } else if (c instanceof JComboBox) {
            ((JComboBox) c).setSelectedItem(value);
        }
    }

    /**
     * Stores getText() rather than the argument, so a null text is remembered as "".
     */
    private void field(String property, String text) {
        JTextField f = fields.get(property);
        f.setText(text == null ? "" : text);
        f.putClientProperty("lastValue", f.getText());
    }

    private void value(String key, String text) {
        values.get(key).setText(text == null ? "" : text);
    }

    /**
     * row places each component at a y index taken from the panel's component count, so the call
     * order below is the on-screen order.
     */
    private void initComponents(Setting signalSelect, Setting clockSource, Setting prescaler, Setting periodPolarity,
            Setting phasePolarity, Setting missingPulsePolarity, Setting[] captureInputs) {
        // Shared by the main edge combo and every capture edge combo.
        String[] edges = {TmrAngularv1DefaultMode.AT_INPUT_SIGNAL_RISING, TmrAngularv1DefaultMode.AT_INPUT_SIGNAL_FALLING};
        // The period polarity constants serve as the high and low choices for every output
        // polarity combo that has no Setting.
        String[] levels = {TmrAngularv1DefaultMode.AT_PERIOD_OUTPUT_POLARITY_HIGH, TmrAngularv1DefaultMode.AT_PERIOD_OUTPUT_POLARITY_LOW};

        check(general, TmrAngularv1DefaultMode.AT_ENABLE, "Enable Angular Timer");
        combo(general, TmrAngularv1DefaultMode.AT_MODE, "Mode", new JComboBox(new String[]{
            TmrAngularv1DefaultMode.AT_SINGLE_FIXED, TmrAngularv1DefaultMode.AT_MULTI_FIXED,
            TmrAngularv1DefaultMode.AT_SINGLE_ADAPTIVE, TmrAngularv1DefaultMode.AT_MULTI_ADAPTIVE}));
        // settingCombo returns an empty combo when the Setting is null.
        combo(general, TmrAngularv1DefaultMode.AT_CLOCK_SOURCE, "Clock Source", settingCombo(clockSource));
        combo(general, TmrAngularv1DefaultMode.AT_CLOCK_PRESCALER, "Prescaler", settingCombo(prescaler));
        combo(general, TmrAngularv1DefaultMode.AT_SIGNAL_SELECTION, "Input Signal", settingCombo(signalSelect));
        combo(general, TmrAngularv1DefaultMode.AT_INPUT_SIGNAL, "Input Signal Edge", new JComboBox(edges));
        combo(general, TmrAngularv1DefaultMode.AT_PREIOD_PREC, "Period Counter", new JComboBox(new String[]{
            TmrAngularv1DefaultMode.AT_PREIOD_RESET, TmrAngularv1DefaultMode.AT_PREIOD_NOT_RESET}));
        combo(general, TmrAngularv1DefaultMode.AT_PERIOD_OUTPUT_POLARITY, "Period Output Polarity",
                periodPolarity != null ? settingCombo(periodPolarity) : new JComboBox(levels));
        combo(general, TmrAngularv1DefaultMode.AT_PHASE_OUTPUT_POLARITY, "Phase Output Polarity",
                phasePolarity != null ? settingCombo(phasePolarity) : new JComboBox(levels));
        combo(general, TmrAngularv1DefaultMode.AT_MISSING_PULSE_OUTPUT_POLARITY, "Missing Pulse Output Polarity",
                missingPulsePolarity != null ? settingCombo(missingPulsePolarity) : new JComboBox(levels));

        // Only the input frequency is parsed and sent as a Double; every other field sends its
        // text.
        textField(timing, TmrAngularv1DefaultMode.ANGTMR_INPUT_FREQUENCY_CHANGED, "Input Frequency (Hz)", true);
        textField(timing, TmrAngularv1DefaultMode.ANGTMR_EXPECTED_PULSE_CHANGED, "Expected Pulses per Period", false);
        // An empty caption, so the row shows only the value, such as "8 maximum".
        valueRow(timing, "maxExpected", "");
        textField(timing, TmrAngularv1DefaultMode.ANGTMR_MAXIMUM_PHASE_CHANGED, "Maximum Phase", false);
        textField(timing, TmrAngularv1DefaultMode.ANGTMR_PERIOD_SET_POINT_CHANGED, "Set Point", false);
        valueRow(timing, "setPointRange", "Set Point Range");
        valueRow(timing, "setPointCount", "Set Point Count");
        valueRow(timing, "setPointError", "Set Point Error");
        valueRow(timing, "resolutionCount", "Resolution Count");
        valueRow(timing, "resolution", "Resolution (degrees)");
        valueRow(timing, "periodDelay", "Period");
        valueRow(timing, "periodCount", "Period Count");
        valueRow(timing, "periodError", "Period Error (%)");
        textField(timing, TmrAngularv1DefaultMode.ANGTMR_MISSING_PULSE_COUNT_CHANGED, "Missing Pulse Count", false);
        valueRow(timing, "missingPulseRange", "");
        valueRow(timing, "missingPulseDelay", "Missing Pulse Delay");

        // The columns per unit are enable, mode, input edge, output polarity, input selection and
        // compare property. The loop places column 4 before column 2, so the capture input appears
        // above its edge.
        String[][] cc = {
            {TmrAngularv1DefaultMode.AT_CAPTURE_COMPARE1_ENABLE, TmrAngularv1DefaultMode.AT_CAPTURE_COMPARE1_MODE,
                TmrAngularv1DefaultMode.AT_CAPTURE1_INPUT_POLARITY, TmrAngularv1DefaultMode.AT_CAPTURE_COMPARE1_OUTPUT_POLARITY,
                TmrAngularv1DefaultMode.AT_CAPTURE1_INPUT_SELECTION, TmrAngularv1DefaultMode.ANGTMR_COMPARE1_CHANGED},
            {TmrAngularv1DefaultMode.AT_CAPTURE_COMPARE2_ENABLE, TmrAngularv1DefaultMode.AT_CAPTURE_COMPARE2_MODE,
                TmrAngularv1DefaultMode.AT_CAPTURE2_INPUT_POLARITY, TmrAngularv1DefaultMode.AT_CAPTURE_COMPARE2_OUTPUT_POLARITY,
                TmrAngularv1DefaultMode.AT_CAPTURE2_INPUT_SELECTION, TmrAngularv1DefaultMode.ANGTMR_COMPARE2_CHANGED},
            {TmrAngularv1DefaultMode.AT_CAPTURE_COMPARE3_ENABLE, TmrAngularv1DefaultMode.AT_CAPTURE_COMPARE3_MODE,
                TmrAngularv1DefaultMode.AT_CAPTURE3_INPUT_POLARITY, TmrAngularv1DefaultMode.AT_CAPTURE_COMPARE3_OUTPUT_POLARITY,
                TmrAngularv1DefaultMode.AT_CAPTURE3_INPUT_SELECTION, TmrAngularv1DefaultMode.ANGTMR_COMPARE3_CHANGED}
        };
        for (int i = 0; i < cc.length; i++) {
            JPanel p = ccPanels[i];
            check(p, cc[i][0], "Enable Capture/Compare " + (i + 1));
            // All three units offer the same two choices, taken from the first unit's constants.
            combo(p, cc[i][1], "Mode", new JComboBox(new String[]{
                TmrAngularv1DefaultMode.AT_CAPTURE1_LOGIC, TmrAngularv1DefaultMode.AT_COMPARE1_LOGIC}));
            // A null capture input Setting yields an empty combo.
            combo(p, cc[i][4], "Capture Input", settingCombo(captureInputs[i]));
            combo(p, cc[i][2], "Capture Input Edge", new JComboBox(edges));
            combo(p, cc[i][3], "Output Polarity", new JComboBox(levels));
            textField(p, cc[i][5], "Compare Value", false);
        }

        // Non-opaque so the section's background shows through.
        interruptEnable.setOpaque(false);
        interruptEnable.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The static flag is updated before the event goes out. The source check boxes are
                // not enabled here; that waits for setUseInterrupt.
                angTmrInterruptEnable = interruptEnable.isSelected();
                fireViewerEvent("setting", TmrAngularv1DefaultMode.ANGTMR_INTERRUPT,
                        interruptEnable.isSelected() ? "enabled" : "disabled");
            }
        });
        // A null right component puts the box alone in column 0.
        row(interrupts, interruptEnable, null);
        String[] texts = {"Phase Interrupt", "Period Interrupt", "Missing Pulse Interrupt",
            "Capture/Compare 1 Interrupt", "Capture/Compare 2 Interrupt", "Capture/Compare 3 Interrupt"};
        for (int i = 0; i < interruptSources.length; i++) {
            check(interrupts, interruptSources[i], texts[i]);
            // The starting state comes from the static, so it may reflect a value set through
            // another instance.
            controls.get(interruptSources[i]).setEnabled(angTmrInterruptEnable);
        }

        JPanel content = new JPanel();
        content.setOpaque(false);
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        // A black line on the left, bottom and right sides only; the top width is 0.
        content.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, new Color(0, 0, 0)));
        for (JPanel p : new JPanel[]{general, timing, ccPanels[0], ccPanels[1], ccPanels[2], interrupts}) {
            content.add(p);
        }
        // getIt is the base content panel. NORTH keeps the sections at their preferred height at
        // the top rather than stretching them.
        getIt().setLayout(new BorderLayout());
        getIt().add(content, BorderLayout.NORTH);
    }

    /**
     * GridBagLayout is what row's constraints need.
     */
    private static JPanel section(String title) {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder(title));
        return panel;
    }

    private static JComboBox settingCombo(Setting setting) {
        JComboBox box = new JComboBox();
        if (setting != null) {
            box.setModel(new SettingComboBoxModel(setting));
        }
        return box;
    }

    /**
     * The ActionListener runs on user clicks, not on setSelected, so show never sends an event
     * through it.
     */
    private void check(JPanel panel, final String alias, String text) {
        final JCheckBox box = new JCheckBox(text);
        box.setOpaque(false);
        box.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fireViewerEvent("setting", alias, box.isSelected() ? "enabled" : "disabled");
            }
        });
        controls.put(alias, box);
        row(panel, box, null);
    }

    private void combo(JPanel panel, final String alias, String text, final JComboBox box) {
        // A change of selection raises a DESELECTED event for the old item and a SELECTED event
        // for the new one; only the second is handled, so one change sends one event.
        box.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (evt.getStateChange() != ItemEvent.SELECTED) {
                    return;
                }
                String option = box.getSelectedItem().toString();
                // Choosing a mode sends two events, the pulse mode first and then the option. The
                // test reads the option's text, so it holds only while the mode names begin with
                // "Single" or "Multiple".
                if (alias.equals(TmrAngularv1DefaultMode.AT_MODE)) {
                    // The pulse counts are swapped for the new mode before the mode option itself.
                    fireViewerEvent("setting", TmrAngularv1DefaultMode.ANGTMR_MODE_CHANGED,
                            option.startsWith("Single") ? TmrAngularv1DefaultMode.AT_SINGLE_PULSE_MODE
                                    : TmrAngularv1DefaultMode.AT_MULTIPLE_PULSE_MODE);
                }
                fireViewerEvent("setting", alias, option);
            }
        });
        controls.put(alias, box);
        row(panel, new JLabel(text), box);
    }

    /**
     * A field sends its text under the property when edited (Enter or focus lost) and changed;
     * the input frequency is sent as a Double and text that is no number is put back.
     */
    private void textField(JPanel panel, final String property, String text, final boolean asDouble) {
        final JTextField f = new JTextField(8);
        ActionListener send = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                String value = f.getText().trim();
                // lastValue stays null until field() or a successful send stores it, so the first
                // edit is always sent. The comparison uses the trimmed text.
                if (value.equals(f.getClientProperty("lastValue"))) {
                    return;
                }
                try {
                    if (asDouble) {
                        // Double.valueOf parses the trimmed text, so "32000" is sent as 32000.0.
                        fireViewerEvent("setting", property, Double.valueOf(value));
                    } else {
                        fireViewerEvent("setting", property, value);
                    }
                    // Stored only after the send finished without a NumberFormatException, so a
                    // failed parse leaves the old value to restore.
                    f.putClientProperty("lastValue", value);
                } catch (NumberFormatException e) {
                    // If nothing has been stored yet, lastValue is null and the field is emptied.
                    f.setText((String) f.getClientProperty("lastValue"));
                }
            }
        };
        f.addActionListener(send);
        final ActionListener onFocus = send;
        f.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Passes a null event, which send never reads. After Enter, a later focus loss
                // finds the text equal to lastValue and sends nothing, so each edit fires once.
                onFocus.actionPerformed(null);
            }
        });
        fields.put(property, f);
        row(panel, new JLabel(text), f);
    }

    private void valueRow(JPanel panel, String key, String text) {
        JLabel value = new JLabel();
        values.put(key, value);
        row(panel, new JLabel(text), value);
    }

    /**
     * gridy is the component count before adding, not a row number. Label and value rows add two
     * components each, so after two such rows the next one gets gridy 4. GridBagLayout collapses
     * the unused indices, so the gaps do not show.
     */
    private static void row(JPanel panel, JComponent left, JComponent right) {
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        // 2 pixels above and below and 8 at each side separate the rows and the two columns.
        c.insets = new Insets(2, 8, 2, 8);
        c.gridy = panel.getComponentCount();
        c.gridx = 0;
        panel.add(left, c);
        if (right != null) {
            c.gridx = 1;
            panel.add(right, c);
        }
    }
}
