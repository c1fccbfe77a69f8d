/*
 * Lays out one CWG initializer's settings in five titled sections and keeps two maps from each
 * alias to its control and, for combo boxes, to its label. initComponents creates every control
 * through check or combo, which register it and attach a listener that sends a "setting" viewer
 * event. displayCurrentInitializerSettings fills or hides each control through show, with stopFire
 * raised throughout. enableControl and the enablePin and enableComparator methods reach controls
 * through the same map, so any alias that was never registered is skipped. Dead-band times are
 * plain labels filled by their setters.
 */
package com.microchip.mplab.modules.mcc.modules.cwg.v1.cwg;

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
import javax.swing.UIManager;

/**
 * Settings panel for one CWG initializer. Every control is keyed by the alias constant of
 * Cwgv1CwgMode it edits: check boxes send "enabled" or "disabled", combo boxes the option name,
 * both as "setting" viewer events. A setting the device lacks is shown as null by the mode and its
 * control is hidden. The dead-band times are computed by the mode and only shown here.
 */
public class Cwgv1CwgModeViewer extends ModeContainer {

    /**
     * One entry per alias; a later put for the same alias would replace the earlier control.
     */
    private final Map<String, JComponent> controls = new HashMap<String, JComponent>();
    /** The label in front of a combo box, hidden together with it. */
    private final Map<String, JLabel> labels = new HashMap<String, JLabel>();
    /**
     * Display-only dead-band times, set only through the five setters below.
     */
    private final JLabel dbUncertainty = new JLabel();
    private final JLabel risingMin = new JLabel();
    private final JLabel risingMax = new JLabel();
    private final JLabel fallingMin = new JLabel();
    private final JLabel fallingMax = new JLabel();
    /**
     * Section panels are made by the static section method while fields are set up, so they exist
     * before the constructor calls initComponents.
     */
    private final JPanel general = section("General");
    private final JPanel deadBand = section("Dead Band");
    private final JPanel shutdown = section("Auto-shutdown");
    private final JPanel outputs = section("Outputs");
    private final JPanel steering = section("Steering");

    /**
     * Output-enable settings are null on devices without CWGOEx; their check boxes are then left
     * out.
     */
    public Cwgv1CwgModeViewer(List<Initializer> initList, Setting inputSource, Setting outputMode,
            Setting shutdownStateAC, Setting shutdownStateBD, Setting pinAOutputEnable, Setting pinBOutputEnable,
            Setting pinCOutputEnable, Setting pinDOutputEnable, Setting dbRisingCounts, Setting dbFallingCounts) {
        // Builds and registers every control first, so the maps are complete before any display
        // call.
        initComponents(inputSource, outputMode, shutdownStateAC, shutdownStateBD, pinAOutputEnable,
                pinBOutputEnable, pinCOutputEnable, pinDOutputEnable, dbRisingCounts, dbFallingCounts);
        super.relayout();
        super.setInitializers(initList);
        Color color = UIManager.getDefaults().getColor("PCG.backgroundColor");
        this.setBackground(color);
        // Only the section panels get the theme colour; check boxes and range panels are
        // non-opaque and show it.
        for (JPanel p : new JPanel[]{general, deadBand, shutdown, outputs, steering}) {
            p.setBackground(color);
        }
    }

    public void displayCurrentInitializerSettings(int selectedInitializer, String enable, String clockSource,
            String uncertainty, String inputSource, String outputMode, String cmp1Shutdown, String cmp2Shutdown,
            String tmr2Shutdown, String tmr4Shutdown, String tmr6Shutdown, String cwginShutdown, String autoRestart,
            String pinAOutputEnable, String pinAPolarity, String shutdownStateAC,
            String pinBOutputEnable, String pinBPolarity, String shutdownStateBD,
            String pinCOutputEnable, String pinCPolarity, String pinDOutputEnable, String pinDPolarity,
            String dbRisingCounts, String dbFallingCounts, String risingDBMin, String risingDBMax,
            String fallingDBMin, String fallingDBMax,
            String steeringAEnable, String steeringAData, String steeringBEnable, String steeringBData,
            String steeringCEnable, String steeringCData, String steeringDEnable, String steeringDData) {
        // Held for the whole refresh and cleared in finally so an exception cannot leave it
        // raised.
        stopFire = true;
        try {
            super.setSelectedInitializer(selectedInitializer);
            // Each call looks up its alias and either hides the control or shows the value;
            // aliases with no control, such as absent output enables, are ignored.
            show(Cwgv1CwgMode.CWG_ENABLE, enable);
            show(Cwgv1CwgMode.CWG_CLK_SRC, clockSource);
            show(Cwgv1CwgMode.CWG_INPUT_SRC, inputSource);
            show(Cwgv1CwgMode.CWG_OUTPUT_MODE, outputMode);
            show(Cwgv1CwgMode.CWG_AUTO_SHUTDOWN_CMP1, cmp1Shutdown);
            show(Cwgv1CwgMode.CWG_AUTO_SHUTDOWN_CMP2, cmp2Shutdown);
            show(Cwgv1CwgMode.CWG_AUTO_SHUTDOWN_TMR2, tmr2Shutdown);
            show(Cwgv1CwgMode.CWG_AUTO_SHUTDOWN_TMR4, tmr4Shutdown);
            show(Cwgv1CwgMode.CWG_AUTO_SHUTDOWN_TMR6, tmr6Shutdown);
            show(Cwgv1CwgMode.CWG_AUTO_SHUTDOWN_CWGIN, cwginShutdown);
            show(Cwgv1CwgMode.CWG_AUTO_RESTART, autoRestart);
            show(Cwgv1CwgMode.PIN_A_OUTPUT_ENABLE, pinAOutputEnable);
            show(Cwgv1CwgMode.PIN_B_OUTPUT_ENABLE, pinBOutputEnable);
            show(Cwgv1CwgMode.PIN_C_OUTPUT_ENABLE, pinCOutputEnable);
            show(Cwgv1CwgMode.PIN_D_OUTPUT_ENABLE, pinDOutputEnable);
            show(Cwgv1CwgMode.PIN_A_POLARITY, pinAPolarity);
            show(Cwgv1CwgMode.PIN_B_POLARITY, pinBPolarity);
            show(Cwgv1CwgMode.PIN_C_POLARITY, pinCPolarity);
            show(Cwgv1CwgMode.PIN_D_POLARITY, pinDPolarity);
            show(Cwgv1CwgMode.CWG_AUTO_SHUTDOWN_STATE_AC, shutdownStateAC);
            show(Cwgv1CwgMode.CWG_AUTO_SHUTDOWN_STATE_BD, shutdownStateBD);
            show(Cwgv1CwgMode.CWG_DB_RISING_COUNTS, dbRisingCounts);
            show(Cwgv1CwgMode.CWG_DB_FALLING_COUNTS, dbFallingCounts);
            show(Cwgv1CwgMode.CWG_STEERING_EN_A, steeringAEnable);
            show(Cwgv1CwgMode.CWG_STEERING_EN_B, steeringBEnable);
            show(Cwgv1CwgMode.CWG_STEERING_EN_C, steeringCEnable);
            show(Cwgv1CwgMode.CWG_STEERING_EN_D, steeringDEnable);
            show(Cwgv1CwgMode.CWG_STEERING_DATA_A, steeringAData);
            show(Cwgv1CwgMode.CWG_STEERING_DATA_B, steeringBData);
            show(Cwgv1CwgMode.CWG_STEERING_DATA_C, steeringCData);
            show(Cwgv1CwgMode.CWG_STEERING_DATA_D, steeringDData);
            // Time labels are filled last and are plain text, so null only empties them.
            setDBUncertainty(uncertainty);
            setRisingMinDB(risingDBMin);
            setRisingMaxDB(risingDBMax);
            setFallingMinDB(fallingDBMin);
            setFallingMaxDB(fallingDBMax);
        } finally {
            stopFire = false;
        }
    }

    /** Output A can be switched on once its pin is assigned. */
    public void enablePinA(boolean enable) {
        // The same map lookup as every enable method: a missing control is ignored, a present one
        // is greyed out or made active.
        enableControl(Cwgv1CwgMode.PIN_A_OUTPUT_ENABLE, enable);
    }

    public void enablePinB(boolean enable) {
        enableControl(Cwgv1CwgMode.PIN_B_OUTPUT_ENABLE, enable);
    }

    public void enablePinC(boolean enable) {
        enableControl(Cwgv1CwgMode.PIN_C_OUTPUT_ENABLE, enable);
    }

    public void enablePinD(boolean enable) {
        enableControl(Cwgv1CwgMode.PIN_D_OUTPUT_ENABLE, enable);
    }

    /** Comparator 1 can shut the CWG down only while the comparator is in use. */
    public void enableComparator1(boolean enable) {
        enableControl(Cwgv1CwgMode.CWG_AUTO_SHUTDOWN_CMP1, enable);
    }

    public void enableComparator2(boolean enable) {
        enableControl(Cwgv1CwgMode.CWG_AUTO_SHUTDOWN_CMP2, enable);
    }

    public void setDBUncertainty(String time) {
        dbUncertainty.setText(time == null ? "" : time);
    }

    public void setRisingMinDB(String time) {
        risingMin.setText(time == null ? "" : time);
    }

    public void setRisingMaxDB(String time) {
        risingMax.setText(time == null ? "" : time);
    }

    public void setFallingMinDB(String time) {
        fallingMin.setText(time == null ? "" : time);
    }

    public void setFallingMaxDB(String time) {
        fallingMax.setText(time == null ? "" : time);
    }

    @Override
    protected void cleanUp() {
        super.cleanUp();
        // Clearing the maps means show and enableControl find nothing and do nothing after
        // clean-up.
        controls.clear();
        labels.clear();
        removeAll();
    }

    private void enableControl(String alias, boolean enable) {
        // A null lookup covers output-enable aliases left out for the device and calls made after
        // cleanUp.
        JComponent c = controls.get(alias);
        if (c != null) {
            c.setEnabled(enable);
        }
    }

    /**
     * Shows a value in the control of the alias; null hides the control (and its label).
     */
    private void show(String alias, String value) {
        JComponent c = controls.get(alias);
        if (c == null) {
            return;
        }
        // Visibility follows the value alone. For example, show(PIN_A_POLARITY, null) hides both
        // the polarity combo box and its label.
        c.setVisible(value != null);
        JLabel label = labels.get(alias);
        // Check boxes have no entry in labels because their text is their own.
        if (label != null) {
            label.setVisible(value != null);
        }
        if (value == null) {
            return;
        }
        // Check boxes are ticked only for "enabled"; any other text unticks them. Combo boxes get
        // the value as their selected item.
        if (c instanceof JCheckBox) {
            ((JCheckBox) c).setSelected("enabled".equals(value));
        } else if (c instanceof JComboBox) {
            ((JComboBox) c).setSelectedItem(value);
        }
    }

    private void initComponents(Setting inputSource, Setting outputMode, Setting shutdownStateAC,
            Setting shutdownStateBD, Setting pinAOutputEnable, Setting pinBOutputEnable, Setting pinCOutputEnable,
            Setting pinDOutputEnable, Setting dbRisingCounts, Setting dbFallingCounts) {
        check(general, Cwgv1CwgMode.CWG_ENABLE, "Enable CWG");
        // Clock source is a fixed two-item list, not a Setting model.
        combo(general, Cwgv1CwgMode.CWG_CLK_SRC, "Clock Source",
                new JComboBox(new String[]{Cwgv1CwgMode.CWG_CLK_SRC_FOSC, Cwgv1CwgMode.CWG_CLK_SRC_HFINTOSC}));
        // These combo boxes take their options from the given Setting; a null Setting gives an
        // empty box.
        combo(general, Cwgv1CwgMode.CWG_INPUT_SRC, "Input Source", settingCombo(inputSource));
        combo(general, Cwgv1CwgMode.CWG_OUTPUT_MODE, "Output Mode", settingCombo(outputMode));

        combo(deadBand, Cwgv1CwgMode.CWG_DB_RISING_COUNTS, "Rising Counts", settingCombo(dbRisingCounts));
        // The computed min and max labels sit beside each counts selector as "min to max".
        row(deadBand, new JLabel("Rising Dead Band"), range(risingMin, risingMax));
        combo(deadBand, Cwgv1CwgMode.CWG_DB_FALLING_COUNTS, "Falling Counts", settingCombo(dbFallingCounts));
        row(deadBand, new JLabel("Falling Dead Band"), range(fallingMin, fallingMax));
        row(deadBand, new JLabel("Dead Band Uncertainty"), dbUncertainty);

        check(shutdown, Cwgv1CwgMode.CWG_AUTO_RESTART, "Auto Restart");
        check(shutdown, Cwgv1CwgMode.CWG_AUTO_SHUTDOWN_CMP1, "Comparator 1 Output");
        check(shutdown, Cwgv1CwgMode.CWG_AUTO_SHUTDOWN_CMP2, "Comparator 2 Output");
        check(shutdown, Cwgv1CwgMode.CWG_AUTO_SHUTDOWN_TMR2, "TMR2 Postscaled Output");
        check(shutdown, Cwgv1CwgMode.CWG_AUTO_SHUTDOWN_TMR4, "TMR4 Postscaled Output");
        check(shutdown, Cwgv1CwgMode.CWG_AUTO_SHUTDOWN_TMR6, "TMR6 Postscaled Output");
        check(shutdown, Cwgv1CwgMode.CWG_AUTO_SHUTDOWN_CWGIN, "CWGIN Pin");
        combo(shutdown, Cwgv1CwgMode.CWG_AUTO_SHUTDOWN_STATE_AC, "Shutdown State A/C", settingCombo(shutdownStateAC));
        combo(shutdown, Cwgv1CwgMode.CWG_AUTO_SHUTDOWN_STATE_BD, "Shutdown State B/D", settingCombo(shutdownStateBD));

        // Five parallel arrays indexed by pin. Entry i of each belongs to pins[i], so their orders
        // must match.
        String[] pins = {"A", "B", "C", "D"};
        String[] oe = {Cwgv1CwgMode.PIN_A_OUTPUT_ENABLE, Cwgv1CwgMode.PIN_B_OUTPUT_ENABLE,
            Cwgv1CwgMode.PIN_C_OUTPUT_ENABLE, Cwgv1CwgMode.PIN_D_OUTPUT_ENABLE};
        Setting[] oeSettings = {pinAOutputEnable, pinBOutputEnable, pinCOutputEnable, pinDOutputEnable};
        String[] pol = {Cwgv1CwgMode.PIN_A_POLARITY, Cwgv1CwgMode.PIN_B_POLARITY,
            Cwgv1CwgMode.PIN_C_POLARITY, Cwgv1CwgMode.PIN_D_POLARITY};
        String[] strEn = {Cwgv1CwgMode.CWG_STEERING_EN_A, Cwgv1CwgMode.CWG_STEERING_EN_B,
            Cwgv1CwgMode.CWG_STEERING_EN_C, Cwgv1CwgMode.CWG_STEERING_EN_D};
        String[] strData = {Cwgv1CwgMode.CWG_STEERING_DATA_A, Cwgv1CwgMode.CWG_STEERING_DATA_B,
            Cwgv1CwgMode.CWG_STEERING_DATA_C, Cwgv1CwgMode.CWG_STEERING_DATA_D};
        for (int i = 0; i < pins.length; i++) {
            // The Setting is checked only for null; when it is null the alias is never registered,
            // so show and enablePin skip it later.
            if (oeSettings[i] != null) {
                check(outputs, oe[i], "Enable CWG1" + pins[i] + " Output");
            }
            // Polarity and steering-data choices are fixed two-item lists.
            combo(outputs, pol[i], "CWG1" + pins[i] + " Polarity",
                    new JComboBox(new String[]{Cwgv1CwgMode.PIN_POLARITY_NON_INV, Cwgv1CwgMode.PIN_POLARITY_INV}));
            check(steering, strEn[i], "Steer CWG1" + pins[i]);
            combo(steering, strData[i], "CWG1" + pins[i] + " Steering Data",
                    new JComboBox(new String[]{Cwgv1CwgMode.CWG_STR_DATA_LOW, Cwgv1CwgMode.CWG_STR_DATA_HIGH}));
        }

        // The sections are stacked vertically in a bordered box placed at the top of the
        // container, so they keep their preferred heights.
        JPanel content = new JPanel();
        content.setOpaque(false);
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        content.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, new Color(0, 0, 0)));
        for (JPanel p : new JPanel[]{general, deadBand, shutdown, outputs, steering}) {
            content.add(p);
        }
        getIt().setLayout(new BorderLayout());
        getIt().add(content, BorderLayout.NORTH);
    }

    private static JPanel section(String title) {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder(title));
        return panel;
    }

    private static JComboBox settingCombo(Setting setting) {
        JComboBox box = new JComboBox();
        // Without a model the box has no items at all.
        if (setting != null) {
            box.setModel(new SettingComboBoxModel(setting));
        }
        return box;
    }

    private static JPanel range(JLabel min, JLabel max) {
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.add(min);
        panel.add(new JLabel("to"));
        panel.add(max);
        return panel;
    }

    /**
     * The alias is final so the anonymous listener can send it; the box is both the control in the
     * map and the left cell of its row.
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
        box.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // Only the newly selected item sends, so a change produces one event and not a
                // deselect as well.
                if (evt.getStateChange() == ItemEvent.SELECTED) {
                    fireViewerEvent("setting", alias, box.getSelectedItem().toString());
                }
            }
        });
        JLabel label = new JLabel(text);
        // Control and label are stored under the same alias so that show hides both together.
        controls.put(alias, box);
        labels.put(alias, label);
        row(panel, label, box);
    }

    private static void row(JPanel panel, JComponent left, JComponent right) {
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 8, 2, 8);
        // The row index is the number of components already in the panel, so each call lands below
        // the previous one. A check box adds one component and a label with its combo box adds
        // two, so check, combo, combo give rows 0, 1 and 3; the skipped rows hold nothing and take
        // no space.
        c.gridy = panel.getComponentCount();
        c.gridx = 0;
        panel.add(left, c);
        if (right != null) {
            // A null right cell leaves the row with only its left component.
            c.gridx = 1;
            panel.add(right, c);
        }
    }
}
