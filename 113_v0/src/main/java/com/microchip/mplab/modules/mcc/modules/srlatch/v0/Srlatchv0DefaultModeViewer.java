/*
 * Builds the Swing panel for an SR latch initializer: an enable box, the clock divider, the
 * computed latch clock and three titled columns of input and output check boxes. initComponents
 * creates the check boxes through addCheck, which wires each one to send "enabled" or "disabled"
 * under its alias and records it in checks. displayCurrentInitializerSettings then finds those
 * boxes through checks by alias to show the mode's stored values, while the divider and clock
 * label are set directly. The constructor builds the layout before handing the initializers to
 * ModeContainer, and gives the divider its options last.
 */
package com.microchip.mplab.modules.mcc.modules.srlatch.v0;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.models.SettingComboBoxModel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Settings panel for one SR latch initializer. Every check box sends a "setting" viewer event
 * whose property is the alias constant of Srlatchv0DefaultMode and whose value is "enabled" or
 * "disabled"; the clock divider sends the selected "1:n" option.
 */
public class Srlatchv0DefaultModeViewer extends ModeContainer {

    /**
     * Grid laid out by initComponents with fixed positions in rows 0 to 4.
     */
    private final JPanel settings = new JPanel(new GridBagLayout());
    private final JCheckBox enableLatch = new JCheckBox("Enable SR Latch");
    private final JComboBox prescalerSelect = new JComboBox();
    private final JLabel clockLabel = new JLabel("SR Latch Clock Frequency:");
    /**
     * Display-only text for the computed latch clock; only setSRLatchClock changes it.
     */
    private final JLabel clockValue = new JLabel();
    /** Check boxes by setting alias, in the order they are laid out. */
    private final Map<String, JCheckBox> checks = new LinkedHashMap<String, JCheckBox>();
    /**
     * When false, the comparator 2 boxes are still created and kept in checks; they are only
     * hidden.
     */
    private final boolean hasC2;

    /**
     * @param initList the mode's initializers
     * @param prescaler the SRCLK setting whose options fill the clock divider
     * @param hasC2 false hides the comparator 2 set and reset inputs
     */
    public Srlatchv0DefaultModeViewer(List<Initializer> initList, Setting prescaler, boolean hasC2) {
        // Set before initComponents, which reads it to hide the comparator 2 boxes.
        this.hasC2 = hasC2;
        initComponents();
        super.relayout();
        super.setInitializers(initList);

        Color color = UIManager.getDefaults().getColor("PCG.backgroundColor");
        this.setBackground(color);
        settings.setBackground(color);

        // The divider's options come from the SRCLK Setting; the item listener added in
        // initComponents stays on the box across the model change.
        prescalerSelect.setModel(new SettingComboBoxModel(prescaler));
    }

    /**
     * Shows one initializer. The comparator 2 values are empty strings on devices without it.
     */
    public void displayCurrentInitializerSettings(int selectedInitializer, String enable, String prescaler,
            String clockSet, String clockReset, String peripheralSet, String peripheralReset,
            String pulseSet, String pulseReset, String qEnable, String nqEnable,
            String cmp1Set, String cmp1Reset, String cmp2Set, String cmp2Reset, String srClock) {
        // stopFire is true while the stored values are written. The divider's setSelectedItem runs
        // its item listener, which calls fireViewerEvent, while setSelected on the check boxes
        // fires no action event. finally resets the flag.
        stopFire = true;
        try {
            super.setSelectedInitializer(selectedInitializer);
            enableLatch.setSelected("enabled".equals(enable));
            prescalerSelect.setSelectedItem(prescaler);
            // Each value reaches its box by alias; on a device without comparator 2, the empty
            // strings clear the hidden boxes.
            setCheck(Srlatchv0DefaultMode.SETTING_CLOCK_SET, clockSet);
            setCheck(Srlatchv0DefaultMode.SETTING_CLOCK_RESET, clockReset);
            setCheck(Srlatchv0DefaultMode.SETTING_PERIPHERAL_SET, peripheralSet);
            setCheck(Srlatchv0DefaultMode.SETTING_PERIPHERAL_RESET, peripheralReset);
            setCheck(Srlatchv0DefaultMode.SETTING_PULSE_INPUT_SET, pulseSet);
            setCheck(Srlatchv0DefaultMode.SETTING_PULSE_INPUT_RESET, pulseReset);
            setCheck(Srlatchv0DefaultMode.SETTING_Q_ENABLE, qEnable);
            setCheck(Srlatchv0DefaultMode.SETTING_NQ_ENABLE, nqEnable);
            setCheck(Srlatchv0DefaultMode.SETTING_CMP1_SET, cmp1Set);
            setCheck(Srlatchv0DefaultMode.SETTING_CMP1_RESET, cmp1Reset);
            setCheck(Srlatchv0DefaultMode.SETTING_CMP2_SET, cmp2Set);
            setCheck(Srlatchv0DefaultMode.SETTING_CMP2_RESET, cmp2Reset);
            setSRLatchClock(srClock);
        } finally {
            stopFire = false;
        }
    }

    /**
     * Shows the latch clock (system clock divided by SRCLK) as formatted by the mode.
     */
    public void setSRLatchClock(String clock) {
        // Called by displayCurrentInitializerSettings and also usable on its own; null gives an
        // empty label.
        clockValue.setText(clock == null ? "" : clock);
    }

    @Override
    protected void cleanUp() {
        super.cleanUp();
        // With checks cleared, any later setCheck call finds no box and does nothing.
        checks.clear();
        removeAll();
    }

    private void setCheck(String alias, String value) {
        // An alias with no registered box is ignored; only the exact value "enabled" ticks a box.
        JCheckBox box = checks.get(alias);
        if (box != null) {
            box.setSelected("enabled".equals(value));
        }
    }

    private void initComponents() {
        settings.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, new Color(0, 0, 0)));

        // One-pixel empty border around the enable box.
        enableLatch.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        enableLatch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fireViewerEvent("setting", Srlatchv0DefaultMode.SETTING_SR_LATCH_ENABLE,
                        enableLatch.isSelected() ? "enabled" : "disabled");
            }
        });
        prescalerSelect.setToolTipText("SR latch clock divider");
        prescalerSelect.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // Only SELECTED sends, so a divider change produces one event carrying the chosen
                // option's text.
                if (evt.getStateChange() == ItemEvent.SELECTED) {
                    fireViewerEvent("setting", Srlatchv0DefaultMode.SETTING_PRESCALER,
                            prescalerSelect.getSelectedItem().toString());
                }
            }
        });

        // addCheck returns the box it made, which lets the comparator 2 entry be hidden in the
        // same statement.
        JPanel setPanel = column("Set Inputs");
        addCheck(setPanel, Srlatchv0DefaultMode.SETTING_CLOCK_SET, "SR Latch Clock");
        addCheck(setPanel, Srlatchv0DefaultMode.SETTING_PERIPHERAL_SET, "SRI Pin");
        addCheck(setPanel, Srlatchv0DefaultMode.SETTING_PULSE_INPUT_SET, "Software Pulse");
        addCheck(setPanel, Srlatchv0DefaultMode.SETTING_CMP1_SET, "Comparator 1 Output");
        addCheck(setPanel, Srlatchv0DefaultMode.SETTING_CMP2_SET, "Comparator 2 Output").setVisible(hasC2);

        JPanel resetPanel = column("Reset Inputs");
        addCheck(resetPanel, Srlatchv0DefaultMode.SETTING_CLOCK_RESET, "SR Latch Clock");
        addCheck(resetPanel, Srlatchv0DefaultMode.SETTING_PERIPHERAL_RESET, "SRI Pin");
        addCheck(resetPanel, Srlatchv0DefaultMode.SETTING_PULSE_INPUT_RESET, "Software Pulse");
        addCheck(resetPanel, Srlatchv0DefaultMode.SETTING_CMP1_RESET, "Comparator 1 Output");
        addCheck(resetPanel, Srlatchv0DefaultMode.SETTING_CMP2_RESET, "Comparator 2 Output").setVisible(hasC2);

        // The outputs column holds only the Q and NQ enables.
        JPanel outputPanel = column("Outputs");
        addCheck(outputPanel, Srlatchv0DefaultMode.SETTING_Q_ENABLE, "Enable Q Output (SRQ pin)");
        addCheck(outputPanel, Srlatchv0DefaultMode.SETTING_NQ_ENABLE, "Enable NQ Output (SRNQ pin)");

        // One constraints object is reused, so each field set here stays in force for later adds
        // until it is changed again.
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(4, 10, 4, 10);
        c.gridx = 0;
        c.gridy = 0;
        settings.add(enableLatch, c);
        c.gridy = 1;
        settings.add(new JLabel("SR Latch Clock Divider:"), c);
        c.gridx = 1;
        settings.add(prescalerSelect, c);
        c.gridx = 0;
        c.gridy = 2;
        settings.add(clockLabel, c);
        c.gridx = 1;
        settings.add(clockValue, c);
        c.gridx = 0;
        c.gridy = 3;
        // From row 3 on, components anchor top-left so the set and reset columns line up at their
        // tops when their heights differ.
        c.anchor = GridBagConstraints.NORTHWEST;
        settings.add(setPanel, c);
        c.gridx = 1;
        settings.add(resetPanel, c);
        c.gridx = 0;
        c.gridy = 4;
        // The outputs column spans both grid columns in row 4.
        c.gridwidth = 2;
        settings.add(outputPanel, c);

        // NORTH keeps the grid at its preferred height at the top.
        getIt().setLayout(new java.awt.BorderLayout());
        getIt().add(settings, java.awt.BorderLayout.NORTH);
    }

    private JPanel column(String title) {
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        // Boxes stack top to bottom in the order addCheck adds them; the panel is transparent so
        // the grid colour shows.
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createTitledBorder(title));
        return panel;
    }

    private JCheckBox addCheck(JPanel panel, final String alias, String text) {
        final JCheckBox box = new JCheckBox(text);
        box.setOpaque(false);
        // On each click the box sends its alias with "enabled" or "disabled", read after the
        // toggle.
        box.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fireViewerEvent("setting", alias, box.isSelected() ? "enabled" : "disabled");
            }
        });
        // A second box under the same alias would replace the first in checks, so setCheck would
        // reach only the later one.
        checks.put(alias, box);
        panel.add(box);
        return box;
    }
}
