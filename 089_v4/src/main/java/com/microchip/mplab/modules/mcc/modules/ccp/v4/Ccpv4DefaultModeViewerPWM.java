/*
 * Builds and drives the PWM settings panel of a CCP module. The constructor fills the timer list
 * and the alignment list. initComponents lays out the rows and wires each control to a "setting"
 * viewer event. displayCurrentInitializerSettings puts one initializer's stored values back into
 * the controls while the inherited stopFire flag is raised, and a finally block lowers it again.
 * The duty field is the only free-text input: dutyEdited checks it against lastDuty, the last
 * accepted text, which is also used to restore a rejected entry.
 */
package com.microchip.mplab.modules.mcc.modules.ccp.v4;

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
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Mode panel for PWM mode. The PWM frequency, period and resolution follow from the timer chosen
 * for the CCP and are only shown here; the user edits the duty cycle (in percent), the alignment
 * of the duty value and the enables. Edits go out as "setting" viewer events.
 */
public class Ccpv4DefaultModeViewerPWM extends ModeContainer {
    // Setting name for the interrupt enable.
    public static final String INTERRUPT_CHANGED = "interrupt";

    /**
     * Grid of labelled rows built by addRow; row holds the next free grid line.
     */
    private final JPanel settings = new JPanel(new GridBagLayout());
    private final JCheckBox CCPEnableChk = new JCheckBox("Enable PWM");
    private final JCheckBox CCPOutputEnableChk = new JCheckBox("Enable Output");
    private final JLabel timerLabel = new JLabel("Select a timer: ");
    /**
     * Lists the timer names given to the constructor; hidden when the CCP has no timer choice.
     */
    private final JComboBox TimerCbo = new JComboBox();
    /**
     * Starts as "PWM period from Timer2" and is then rewritten from the first timer item and by
     * setUseTimer.
     */
    private final JLabel timerSourceLabel = new JLabel("PWM period from Timer2");
    private final JTextField dutyField = new JTextField(5);
    private final JComboBox formatCbo = new JComboBox();
    /**
     * The frequency, period, resolution and CCPR labels are display only; they are filled by the
     * setters or by displayCurrentInitializerSettings.
     */
    private final JLabel freqValue = new JLabel();
    private final JLabel periodValue = new JLabel();
    private final JLabel resolutionValue = new JLabel();
    private final JLabel ccprValue = new JLabel();
    private final JLabel ccprHLValue = new JLabel();
    private final JCheckBox PWMinterruptEnable = new JCheckBox("Enable PWM Interrupt");
    /**
     * Incremented by each addRow call, so rows stack in the order initComponents adds them.
     */
    private int row;
    /**
     * Last duty text accepted or displayed; dutyEdited compares against it and falls back to it.
     */
    private String lastDuty = "";

    /**
     * usesTimers must hold at least one entry when hasTimerSel is false; that timer is then the
     * only one and its selector is hidden. The instance parameter is not used. fmt is the device's
     * alignment (FMT) setting, whose options the alignment list offers.
     */
    public Ccpv4DefaultModeViewerPWM(List<Initializer> initList, String instance, boolean hasTimerSel,
            ArrayList<String> usesTimers, Setting fmt) {
        // Controls are laid out and wired before the inherited relayout and initializer setup run.
        initComponents();
        super.relayout();
        super.setInitializers(initList);

        // The panel and the bordered settings grid take the theme colour; rows added with
        // setOpaque(false) let it show through.
        Color color = UIManager.getDefaults().getColor("PCG.backgroundColor");
        this.setBackground(color);
        settings.setBackground(color);

        // Adding the first item to an empty combo box selects it, which triggers the TimerCbo item
        // listener, so stopFire is held up while items are added and reset in finally even if
        // adding throws.
        stopFire = true;
        try {
            if (hasTimerSel) {
                for (int i = 0; i < usesTimers.size(); i++) {
                    TimerCbo.addItem(usesTimers.get(i));
                }
            } else {
                // Without a timer selection only the first timer is listed; an empty list throws
                // here.
                TimerCbo.addItem(usesTimers.get(0));
            }
        } finally {
            stopFire = false;
        }
        // The alignment choices come from the FMT setting's own options.
        formatCbo.setModel(new SettingComboBoxModel(fmt));
        timerLabel.setVisible(hasTimerSel);
        TimerCbo.setVisible(hasTimerSel);
        // With no timers at all, the label keeps its initial Timer2 text.
        if (TimerCbo.getItemCount() > 0) {
            timerSourceLabel.setText("PWM period from " + TimerCbo.getItemAt(0));
        }
    }

    /**
     * Shows one initializer. timer is the stored CTSEL option (for example "CCP1timer2"); a null
     * ouputenable hides the output check box, a null fmt leaves the alignment as it is.
     */
    public void displayCurrentInitializerSettings(int selectedInitializer, String timer, String duty, String freq,
            String ccpr, String ccprH, String ccprL, String period, String resolution, String enable,
            String ouputenable, String fmt) {
        // Raised for the whole refresh so that setting the check boxes, timer and alignment is
        // kept apart from user edits; finally always lowers it.
        stopFire = true;
        try {
            super.setSelectedInitializer(selectedInitializer);
            CCPEnableChk.setSelected("enabled".equals(enable));
            if (ouputenable != null) {
                CCPOutputEnableChk.setVisible(true);
                CCPOutputEnableChk.setSelected("enabled".equals(ouputenable));
            } else {
                CCPOutputEnableChk.setVisible(false);
            }
            // Matches by suffix, ignoring case: a stored "CCP1timer2" selects an item named
            // "Timer2" because "ccp1timer2" ends with "timer2". The first matching item wins, and
            // an unmatched value leaves the selection as it was.
            if (timer != null) {
                // Read before setSelectedIndex changes it, so the label can swap the old name for
                // the new one.
                String oldTimer = TimerCbo.getSelectedItem() == null ? null : TimerCbo.getSelectedItem().toString();
                for (int i = 0; i < TimerCbo.getItemCount(); i++) {
                    String item = TimerCbo.getItemAt(i).toString();
                    if (timer.toLowerCase().endsWith(item.toLowerCase())) {
                        TimerCbo.setSelectedIndex(i);
                        // With no previous selection the label is left alone; re-selecting the
                        // same timer replaces the name with itself and changes nothing.
                        if (oldTimer != null) {
                            setUseTimer(oldTimer, item);
                        }
                        break;
                    }
                }
            }
            // Also resets lastDuty, so a later focus loss without an edit sends no event.
            setDutyCycle(duty);
            if (freq != null) {
                freqValue.setText(freq);
            }
            setCCPRValue(ccpr);
            // Null register halves show as empty after their prefixes.
            ccprHLValue.setText("CCPRH: " + (ccprH == null ? "" : ccprH) + "  CCPRL: " + (ccprL == null ? "" : ccprL));
            setPwmPeriod(period);
            setResolution(resolution);
            if (fmt != null) {
                // A null fmt keeps the current alignment choice.
                formatCbo.setSelectedItem(fmt);
            }
        } finally {
            stopFire = false;
        }
    }

    public void setUseInterrupt(boolean use) {
        PWMinterruptEnable.setSelected(use);
    }

    /**
     * Replaces the old timer name by the new one in the period source text.
     */
    public void setUseTimer(String oldTimer, String newTimer) {
        // Both names are used as a replaceAll pattern: with "Timer2" and "Timer4", "PWM period
        // from Timer2" becomes "PWM period from Timer4".
        timerSourceLabel.setText(timerSourceLabel.getText().replaceAll(oldTimer, newTimer));
    }

    /**
     * Shows the PWM frequency in the largest unit it exceeds, with at most four decimals, and
     * returns the text shown (for example "40.0 kHz") so the caller can store it.
     */
    public String setPWMFreq(double freq) {
        // Limits are strict: 1000 stays "1000.0 Hz" and 1000001 becomes MHz. Only one unit step is
        // taken, so 5e9 shows as "5000.0 MHz".
        String unit;
        if (freq > 1000000) {
            freq = freq / 1000000;
            unit = " MHz";
        } else if (freq > 1000) {
            freq = freq / 1000;
            unit = " kHz";
        } else {
            unit = " Hz";
        }
        // Rounds to at most four decimals. The separator is forced to '.' so that Double.valueOf
        // can parse the result in any locale, and the parse-and-print turns "40" into "40.0".
        // Example: 40000 gives 40 kHz, formatted "40", printed "40.0 kHz"; 1234567.891 gives
        // "1.2346 MHz".
        DecimalFormat df = new DecimalFormat("#.####");
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(dfs);
        String text = Double.toString(Double.valueOf(df.format(freq))) + unit;
        freqValue.setText(text);
        return text;
    }

    public void setPwmPeriod(String period) {
        periodValue.setText(period == null ? "" : period);
    }

    public void setResolution(String resolution) {
        // A null resolution shows nothing; "10" shows "10 bits".
        resolutionValue.setText(resolution == null ? "" : resolution + " bits");
    }

    public void setDutyCycle(String duty) {
        // Null becomes the empty string, so lastDuty is never null.
        lastDuty = duty == null ? "" : duty;
        dutyField.setText(lastDuty);
    }

    /**
     * @return the duty cycle text shown, in percent
     */
    public String getDutyCycle() {
        // Trimmed, matching what dutyEdited accepts.
        return dutyField.getText().trim();
    }

    public void setCCPRValue(String ccpr) {
        ccprValue.setText(ccpr == null ? "" : ccpr);
    }

    /**
     * Cleans up and removes all child components.
     */
    @Override
    protected void cleanUp() {
        // The inherited clean-up runs first, then every child component is removed from this
        // panel.
        super.cleanUp();
        removeAll();
    }

    private void initComponents() {
        settings.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, new Color(0, 0, 0)));

        // Starts ticked; displayCurrentInitializerSettings later sets the stored state.
        CCPEnableChk.setSelected(true);
        CCPEnableChk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Each check box sends "enabled" or "disabled" under its own setting name.
                fireViewerEvent("setting", Ccpv4DefaultMode.CCP_ENABLE, CCPEnableChk.isSelected() ? "enabled" : "disabled");
            }
        });
        CCPOutputEnableChk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fireViewerEvent("setting", Ccpv4DefaultMode.CCP_OUTPUT_EN, CCPOutputEnableChk.isSelected() ? "enabled" : "disabled");
            }
        });
        TimerCbo.setToolTipText("Select the timer that sets the PWM period");
        TimerCbo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // A selection change also posts DESELECTED for the previous item; only SELECTED
                // sends, so each change yields one event.
                if (evt.getStateChange() == ItemEvent.SELECTED) {
                    fireViewerEvent("setting", Ccpv4DefaultMode.CCP_TSEL, TimerCbo.getSelectedItem().toString());
                }
            }
        });
        formatCbo.setToolTipText("Alignment of the duty cycle value in CCPRH:CCPRL");
        formatCbo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (evt.getStateChange() == ItemEvent.SELECTED) {
                    fireViewerEvent("setting", Ccpv4DefaultMode.CCP_FMT, formatCbo.getSelectedItem().toString());
                }
            }
        });
        dutyField.setToolTipText("Duty cycle in percent, 0 to 100");
        // Both Enter and focus loss run dutyEdited; because it returns early on unchanged text,
        // pressing Enter and then leaving the field sends only once.
        dutyField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dutyEdited();
            }
        });
        dutyField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                dutyEdited();
            }
        });
        PWMinterruptEnable.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        PWMinterruptEnable.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fireViewerEvent("setting", INTERRUPT_CHANGED, PWMinterruptEnable.isSelected() ? "enabled" : "disabled");
            }
        });

        // Row order here is the top-to-bottom order on screen; a null right column leaves a row
        // with a single cell.
        addRow(CCPEnableChk, CCPOutputEnableChk);
        addRow(timerLabel, TimerCbo);
        addRow(timerSourceLabel, null);
        addRow(new JLabel("Duty Cycle (%)"), dutyField);
        addRow(new JLabel("CCPR value"), ccprValue);
        addRow(ccprHLValue, null);
        addRow(new JLabel("PWM Frequency"), freqValue);
        addRow(new JLabel("PWM Period"), periodValue);
        addRow(new JLabel("PWM Resolution"), resolutionValue);
        addRow(new JLabel("CCPR Alignment"), formatCbo);

        // The grid sits at the top, the interrupt check box below it, and the whole block at the
        // top of the container getIt returns, so it does not stretch vertically.
        JPanel content = new JPanel(new BorderLayout());
        content.setOpaque(false);
        content.add(settings, BorderLayout.NORTH);
        JPanel interrupt = new JPanel(new BorderLayout());
        interrupt.setOpaque(false);
        interrupt.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        interrupt.add(PWMinterruptEnable, BorderLayout.WEST);
        content.add(interrupt, BorderLayout.CENTER);
        getIt().setLayout(new BorderLayout());
        getIt().add(content, BorderLayout.NORTH);
    }

    /**
     * Sends a whole-number duty between 0 and 100 as dutychanged; anything else puts back the
     * last value shown.
     */
    private void dutyEdited() {
        // Text equal to lastDuty, including an empty field that was never filled, is neither
        // re-sent nor restored.
        String text = dutyField.getText().trim();
        if (text.equals(lastDuty)) {
            return;
        }
        try {
            // Non-numbers, decimals and values outside 0..100 all go to the catch. For example,
            // "150" or "12.5" puts back the last value, such as "50".
            int duty = Integer.parseInt(text);
            if (duty < 0 || duty > 100) {
                throw new NumberFormatException(text);
            }
            // Stores the parsed form, so "050" is sent as "50"; the field itself keeps the typed
            // text.
            lastDuty = Integer.toString(duty);
            fireViewerEvent("setting", Ccpv4DefaultMode.DUTY_CHANGED, lastDuty);
        } catch (NumberFormatException e) {
            dutyField.setText(lastDuty);
        }
    }

    /**
     * Every left cell is made non-opaque, but a right cell only when it is a check box; text
     * fields and combo boxes keep their own backgrounds.
     */
    private void addRow(JComponent left, JComponent right) {
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(4, 10, 4, 10);
        c.gridy = row++;
        c.gridx = 0;
        left.setOpaque(false);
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
