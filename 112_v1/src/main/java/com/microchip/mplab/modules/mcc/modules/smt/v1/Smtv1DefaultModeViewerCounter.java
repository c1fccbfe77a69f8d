/*
 * Builds the Swing panel for the SMT's counter modes and sends each edit as a "setting" viewer
 * event. It has no clock source, prescaler or clock polarity rows. initComponents stacks the rows
 * through addCombo and addRow on the shared row counter, and ModeContainer receives the
 * initializers afterwards. displayCurrentInitializerSettings and the interrupt setters push the
 * mode's stored values into the widgets, and the listeners send user changes back.
 */
package com.microchip.mplab.modules.mcc.modules.smt.v1;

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
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Settings panel for the SMT in an asynchronous (counter) mode. Settings backed by the
 * device data go out as "setting" events under their alias with the option name; the interrupt
 * boxes send a Boolean; the period field sends its text (decimal or "0x" hex) as periodChanged.
 */
public class Smtv1DefaultModeViewerCounter extends ModeContainer {

    /** Modes of the SMTMODE setting that count the signal input. */
    private static final String[] MODES = {
        Smtv1DefaultMode.SMT_COUNTER1, Smtv1DefaultMode.SMT_GATED_COUNTER, Smtv1DefaultMode.SMT_WINDOWED_COUNTER
    };

    /**
     * GridBagLayout grid; every row goes into it through addRow.
     */
    private final JPanel settings = new JPanel(new GridBagLayout());
    private final JCheckBox enableSMT = new JCheckBox("Enable SMT");
    private final JCheckBox startGo = new JCheckBox("Start Acquisition (SMTGO)");
    /**
     * Only the three counting modes are offered here; the synchronous SMTMODE options sit in the
     * capture panel.
     */
    private final JComboBox modeSelect = new JComboBox(new DefaultComboBoxModel(MODES));
    private final JComboBox repeatSelect = new JComboBox(new DefaultComboBoxModel(
            new String[]{Smtv1DefaultMode.SMT_SINGLE_ACQU, Smtv1DefaultMode.SMT_REPEAT_ACQU}));
    /**
     * Window and signal boxes are empty until a Setting fills them in addCombo; an absent Setting
     * leaves that row off the panel.
     */
    private final JComboBox winSelect = new JComboBox();
    private final JComboBox winPolSelect = new JComboBox();
    private final JComboBox sigSelect = new JComboBox();
    private final JComboBox sigPolSelect = new JComboBox();
    private final JTextField periodField = new JTextField(10);
    private final JCheckBox overflowInterrupt = new JCheckBox("Enable Overflow Interrupt");
    private final JCheckBox periodInterrupt = new JCheckBox("Enable Period Acquisition Interrupt");
    private final JCheckBox pulseWidthInterrupt = new JCheckBox("Enable Pulse Width Acquisition Interrupt");
    /**
     * Row counter shared by all addRow calls; it starts at 0 and rises by one per row placed.
     */
    private int row;

    /**
     * A null setting hides its row: the device has no such field.
     */
    public Smtv1DefaultModeViewerCounter(List<Initializer> initList,
            Setting winSel, Setting winPol, Setting sigSel, Setting sigPol) {
        // initComponents runs before relayout and setInitializers, so the layout is complete when
        // the superclass uses it.
        initComponents(winSel, winPol, sigSel, sigPol);
        super.relayout();
        super.setInitializers(initList);
        // Container and grid take the PCG background colour; the check boxes are transparent, so
        // it shows through them too.
        Color color = UIManager.getDefaults().getColor("PCG.backgroundColor");
        this.setBackground(color);
        settings.setBackground(color);
    }

    public void displayCurrentInitializerSettings(int index, String mode,
            String winSel, String winPol, String sigSel, String sigPol, String period, String go, String enable,
            String repeat) {
        // stopFire is held true while the widgets are filled, since each setSelectedItem on a
        // combo runs its item listener and reaches fireViewerEvent. The try/finally resets the
        // flag on every exit.
        stopFire = true;
        try {
            super.setSelectedInitializer(index);
            modeSelect.setSelectedItem(mode);
            winSelect.setSelectedItem(winSel);
            winPolSelect.setSelectedItem(winPol);
            sigSelect.setSelectedItem(sigSel);
            sigPolSelect.setSelectedItem(sigPol);
            periodField.setText(period == null ? "" : period);
            // Check boxes are ticked only for the exact text "enabled"; null, "disabled" or
            // anything else leaves them clear.
            startGo.setSelected("enabled".equals(go));
            enableSMT.setSelected("enabled".equals(enable));
            repeatSelect.setSelectedItem(repeat);
        } finally {
            stopFire = false;
        }
    }

    /**
     * setSelected raises no action event, so the value does not echo back out through
     * interruptListener.
     */
    public void setOverflowInterrupt(boolean use) {
        overflowInterrupt.setSelected(use);
    }

    public void setperiodAcquistionInterrupt(boolean use) {
        periodInterrupt.setSelected(use);
    }

    public void setpulseWidthAcquistionInterrupt(boolean use) {
        pulseWidthInterrupt.setSelected(use);
    }

    @Override
    protected void cleanUp() {
        // Superclass cleanup runs first, then all children of this container are removed.
        super.cleanUp();
        removeAll();
    }

    private void initComponents(Setting winSel, Setting winPol,
            Setting sigSel, Setting sigPol) {
        // Border lines on the left, bottom and right; none on top.
        settings.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, new Color(0, 0, 0)));
        addRow(enableSMT, startGo);
        enableSMT.addActionListener(checkListener(enableSMT, Smtv1DefaultMode.SMT_ENABLE));
        startGo.addActionListener(checkListener(startGo, Smtv1DefaultMode.SMT_GO));
        // Mode and acquisition pass a null Setting but keep their fixed option lists, so they
        // always get a row. With winSel null, for example, Window Polarity takes row 3 instead of
        // row 4.
        addCombo("Mode", modeSelect, Smtv1DefaultMode.SMT_MODE, null);
        addCombo("Acquisition", repeatSelect, Smtv1DefaultMode.SMT_REPEAT, null);
        addCombo("Window Input", winSelect, Smtv1DefaultMode.SMT_WIN_SEL, winSel);
        addCombo("Window Polarity", winPolSelect, Smtv1DefaultMode.SMT_WIN_POL, winPol);
        addCombo("Signal Input", sigSelect, Smtv1DefaultMode.SMT_SIG_SEL, sigSel);
        addCombo("Signal Polarity", sigPolSelect, Smtv1DefaultMode.SMT_SIG_POL, sigPol);
        addRow(new JLabel("Period (SMTPR)"), periodField);
        periodField.setToolTipText("Period count, decimal or 0x hexadecimal");
        // The period goes out on Enter and again on focus loss, even when unchanged.
        periodField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                firePeriod();
            }
        });
        periodField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                firePeriod();
            }
        });
        addRow(overflowInterrupt, null);
        addRow(periodInterrupt, null);
        addRow(pulseWidthInterrupt, null);
        // Each interrupt alias receives Boolean.TRUE or Boolean.FALSE.
        overflowInterrupt.addActionListener(interruptListener(overflowInterrupt, Smtv1DefaultMode.OVERFLOW_INTERRUPT));
        periodInterrupt.addActionListener(interruptListener(periodInterrupt, Smtv1DefaultMode.PR_ACQ_INTERRUPT));
        pulseWidthInterrupt.addActionListener(interruptListener(pulseWidthInterrupt, Smtv1DefaultMode.PW_ACQ_INTERRUPT));

        // The grid sits in the NORTH slot so it keeps its preferred height.
        getIt().setLayout(new BorderLayout());
        getIt().add(settings, BorderLayout.NORTH);
    }

    private void firePeriod() {
        // Trimmed field text, not parsed here; blank input sends an empty string.
        fireViewerEvent("setting", Smtv1DefaultMode.SMT_PERIOD_CHANGED, periodField.getText().trim());
    }

    private ActionListener checkListener(final JCheckBox box, final String alias) {
        return new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // isSelected is read after the click, so the string matches the box's new state.
                fireViewerEvent("setting", alias, box.isSelected() ? "enabled" : "disabled");
            }
        };
    }

    private ActionListener interruptListener(final JCheckBox box, final String interrupt) {
        return new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fireViewerEvent("setting", interrupt, Boolean.valueOf(box.isSelected()));
            }
        };
    }

    /**
     * Adds a labelled combo box; with a setting its options fill the box, a null setting with no
     * fixed list leaves the row out.
     */
    private void addCombo(String label, final JComboBox box, final String alias, Setting setting) {
        // With a Setting, a SettingComboBoxModel replaces the current model; without one, an empty
        // box returns early, so neither a listener nor a row is added.
        if (setting != null) {
            box.setModel(new SettingComboBoxModel(setting));
        } else if (box.getItemCount() == 0) {
            return;
        }
        box.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // Only SELECTED passes, and the matching DESELECTED event for the old item is
                // ignored, so each user choice sends one event carrying the option's toString.
                if (evt.getStateChange() == ItemEvent.SELECTED) {
                    fireViewerEvent("setting", alias, box.getSelectedItem().toString());
                }
            }
        });
        addRow(new JLabel(label), box);
    }

    /**
     * Places left in column 0 and the optional right in column 1 of a new row, both anchored west
     * with 4 and 10 pixel insets.
     */
    private void addRow(JComponent left, JComponent right) {
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(4, 10, 4, 10);
        c.gridy = row++;
        c.gridx = 0;
        // Check boxes become non-opaque so the grid's colour shows behind them.
        if (left instanceof JCheckBox) {
            left.setOpaque(false);
        }
        settings.add(left, c);
        if (right != null) {
            c.gridx = 1;
            if (right instanceof JCheckBox) {
                right.setOpaque(false);
            }
            settings.add(right, c);
        }
    }
}
