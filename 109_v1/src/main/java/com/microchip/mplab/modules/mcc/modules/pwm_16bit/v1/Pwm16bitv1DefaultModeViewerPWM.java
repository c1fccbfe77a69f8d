/*
 * Swing form that edits one 16-bit PWM mode. It turns user edits on its check boxes, radio
 * buttons, combo boxes and text fields into fireViewerEvent calls, each with the category
 * "setting", a key such as PWMEN or PRIE, and a value string. Data comes back the other way
 * through displayCurrentInitializerSettings and the small setters, which push the selected
 * initializer's values, limits and computed counts into the controls. Combo boxes take their
 * choices from Setting objects wrapped in SettingComboBoxModel, and each of the four text fields
 * is checked by its own input verifier. The constructor must run initComponents before anything
 * else, because every later step uses the components it creates. The public static
 * pwmInterruptEnable is shared by all instances and is written by setUseInterrupt.
 */
package com.microchip.mplab.modules.mcc.modules.pwm_16bit.v1;

import com.microchip.mplab.modules.mcc.common.verifier.IntegerInputVerifier;
import com.microchip.mplab.modules.mcc.common.verifier.SecondsInputVerifier;
import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.models.SettingComboBoxModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;

/**
 * Extends ModeContainer and inherits from it the initializer list, the selected-initializer index,
 * the stopFire flag, getIt() and fireViewerEvent, which this class calls without defining.
 */
public class Pwm16bitv1DefaultModeViewerPWM extends ModeContainer {

    /**
     * The phase and duty verifiers get fixed integer limits once, in the constructor. The period
     * and offset verifiers below are kept as fields so that displayCurrentInitializerSettings can
     * push new limits and last values into them on every call.
     */
    private final IntegerInputVerifier pwmPhaseValueInputVerifier, pwmDutyCycleValueInputVerifier;
    private final SecondsInputVerifier pwmPeriodInputVerifier, pwmOffsetInputVerifier;
    /**
     * Public and static, so the value is shared by every instance and visible to other classes;
     * setUseInterrupt overwrites it with the latest state passed to any instance.
     */
    public static boolean pwmInterruptEnable = false;
    public static String simControlPWMEnable = "0";

    /**
     * Constructor
     *
     * @param initializers
     */
    public Pwm16bitv1DefaultModeViewerPWM(List<Initializer> initializers, Setting clockSource, Setting clockPrescaler, Setting pwmMode,
            Setting pwmOffsetMode, Setting pwmOffsetMatch, Setting pwmOffsetTriggerSource, Setting pwmReloadTriggerSource) {
        // Must come first, because every statement below dereferences a component it creates and
        // relies on the event listeners it registers, which are in place before the real models
        // are swapped in.
        initComponents();
        super.relayout();

        /* Sets the initializer list. */
        super.setInitializers(initializers);

        /* set bgcolor to match settings panel */
        Color color = UIManager.getDefaults().getColor("PCG.backgroundColor");
        // The colour is read from the UIManager defaults under the key PCG.backgroundColor and
        // applied to both this container and the inner settings panel, so the two share one
        // background.
        this.setBackground(color);
        this.settings.setBackground(color);

        // Each combo box takes its choices from the matching Setting through a
        // SettingComboBoxModel. Clock source, prescaler, mode and offset match are wrapped with no
        // null check, while offset mode, offset trigger source and reload trigger source are
        // optional.
        clockSourceComboBox.setModel(new SettingComboBoxModel(clockSource));
        prescalerComboBox.setModel(new SettingComboBoxModel(clockPrescaler));
        pwmModeComboBox.setModel(new SettingComboBoxModel(pwmMode));
        // With a null offset mode Setting the combo keeps the empty default model from
        // initComponents, and displayCurrentInitializerSettings later hides that row whenever
        // pwm_offset_mode is null.
        if (pwmOffsetMode != null) {
            offsetModeComboBox.setModel(new SettingComboBoxModel(pwmOffsetMode));
        }
        // Replaces the model holding a single blank placeholder item that initComponents
        // installed.
        offsetMatchComboBox.setModel(new SettingComboBoxModel(pwmOffsetMatch));
        // The optional offset trigger source follows the same rule as offset mode: a null Setting
        // leaves an empty combo, which the display method hides when pwm_offset_mode is null.
        if (pwmOffsetTriggerSource != null) {
            offsetTriggerSourceComboBox.setModel(new SettingComboBoxModel(pwmOffsetTriggerSource));
        }

        // The optional reload trigger source keeps an empty model when null;
        // displayCurrentInitializerSettings hides it and its label when pwm_reload_trigger_source
        // is null.
        if (pwmReloadTriggerSource != null) {
            triggerSourceComboBox.setModel(new SettingComboBoxModel(pwmReloadTriggerSource));
        }

        // Phase limits come from the static minimum and maximum in Pwm16bitv1DefaultMode at
        // construction time; nothing in this class changes them later, unlike the period and
        // offset limits.
        pwmPhaseValueInputVerifier = new IntegerInputVerifier(Pwm16bitv1DefaultMode.minPwmPhaseValueLimit,
                Pwm16bitv1DefaultMode.maxPwmPhaseValueLimit, 0, IntegerInputVerifier.DECIMAL_DISPLAY) {
            // Forwards the phase field's current text, unparsed, as a pwmPhaseChanged setting
            // event for the owner to convert.
            public void fireEventOnValidValue() {
                fireViewerEvent("setting", "pwmPhaseChanged", phaseTextField.getText());
            }

            // Left empty, so this class sends nothing for a rejected phase entry. Next, the
            // verifier is attached both as the field's InputVerifier, which Swing consults when
            // focus tries to leave the field, and as an extra ActionListener, so pressing Enter
            // reaches it as well as phaseTextFieldActionPerformed.
            public void fireEventOnInvalidValue() {

            }
        };

        // setup the pwmPhaseValue's inputVerifier
        phaseTextField.setInputVerifier(pwmPhaseValueInputVerifier);

        // setup the pwmPhaseValue's actionListener
        phaseTextField.addActionListener(pwmPhaseValueInputVerifier);

        // Duty cycle limits are also fixed once from Pwm16bitv1DefaultMode; the field is laid out
        // next to a percent label.
        pwmDutyCycleValueInputVerifier = new IntegerInputVerifier(Pwm16bitv1DefaultMode.minPwmDutyCycleValueLimit,
                Pwm16bitv1DefaultMode.maxPwmDutyCycleValueLimit, 0, IntegerInputVerifier.DECIMAL_DISPLAY) {
            public void fireEventOnValidValue() {
                // Sends the raw duty cycle text as pwmDutyCycleChanged; like phase, it is attached
                // below as both InputVerifier and ActionListener.
                fireViewerEvent("setting", "pwmDutyCycleChanged", dutyCycleTextField.getText());
            }

            // Empty, so this class raises no event for a rejected duty cycle entry.
            public void fireEventOnInvalidValue() {

            }
        };

        // setup the pwmDutyCycleValue's inputVerifier
        dutyCycleTextField.setInputVerifier(pwmDutyCycleValueInputVerifier);

        // setup the pwmDutyCycleValue's actionListener
        dutyCycleTextField.addActionListener(pwmDutyCycleValueInputVerifier);

        // The period verifier gets no bounds here; displayCurrentInitializerSettings passes the
        // current min and max strings to updateLimits on each call, so its bounds follow the text
        // in the min and max labels.
        pwmPeriodInputVerifier = new SecondsInputVerifier() {
            public void fireEventOnValidValue() {
                // Sends the period text exactly as typed, units included, as pwmPeriodChanged.
                fireViewerEvent("setting", "pwmPeriodChanged", periodTextField.getText());
            }

            // Empty, so this class sends no event for a rejected period.
            public void fireEventOnInvalidValue() {

            }
        };

        // setup the PWM Period's inputverifier
        periodTextField.setInputVerifier(pwmPeriodInputVerifier);

        // setup the PWM period's actionlistener
        periodTextField.addActionListener(pwmPeriodInputVerifier);

        // The offset verifier is set up like the period verifier and also gets its limits from
        // each displayCurrentInitializerSettings call.
        pwmOffsetInputVerifier = new SecondsInputVerifier() {
            public void fireEventOnValidValue() {
                // Sends the raw offset text, units included, as pwmOffsetChanged; it is attached
                // below as both InputVerifier and ActionListener.
                fireViewerEvent("setting", "pwmOffsetChanged", offsetTextField.getText());
            }

            // Empty, so this class raises no event for a rejected offset.
            public void fireEventOnInvalidValue() {

            }
        };

        // setup the PWM offset's inputverifier
        offsetTextField.setInputVerifier(pwmOffsetInputVerifier);

        // setup the PWM offset's actionlistener
        offsetTextField.addActionListener(pwmOffsetInputVerifier);
    }

    public void setPeriod(String toDisplay) {
        // JTextField.setText raises no ActionEvent and does not run the InputVerifier, so no
        // pwmPeriodChanged event results. This setter also skips updateLastValue, which
        // displayCurrentInitializerSettings calls before setting the same text.
        periodTextField.setText(toDisplay);
    }

    public void setMaxPeriod(String toDisplay) {
        // Puts the less-than-or-equal sign before the value, so a value of 1 ms shows as "≤ 1 ms"
        // to the right of the field.
        maxPeriodLabel.setText("\u2264 " + toDisplay);
    }

    public void setMinPeriod(String toDisplay) {
        // Puts the sign after the value, so 10 ns shows as "10 ns ≤" and the row reads "10 ns ≤
        // [field] ≤ 1 ms". Only the label changes; the verifier's limits are not touched here.
        minPeriodLabel.setText(toDisplay + " \u2264");
    }

    public void setOffset(String toDisplay) {
        // Changes only the text, as setPeriod does: no event is sent and the offset verifier's
        // last value is left as it was.
        offsetTextField.setText(toDisplay);
    }

    public void setMaxOffset(String toDisplay) {
        // Same format as setMaxPeriod: a value of 50 us shows as "≤ 50 us".
        maxOffsetLabel.setText("\u2264 " + toDisplay);
    }

    public void setMinOffset(String toDisplay) {
        // Same format as setMinPeriod. Only the label changes, not pwmOffsetInputVerifier's
        // limits.
        minOffsetLabel.setText(toDisplay + " \u2264");
    }

    /* Display the current initializer settings */
    public void displayCurrentInitializerSettings(int selectedInitializer, String enable,
            String output_enable, String enable_load_buffer, String load_buffer,
            String output_polarity, String period_interrupt, String phase_interrupt,
            String offset_interrupt, String dutycycle_interrupt, String clock_source,
            String clock_prescaler, String pwm_mode, String pwm_offset_mode,
            String pwm_offset_match, String pwm_offset_trigger_source, String pwm_reload_trigger_source,
            String pwm_phase, String pwm_phase_value, String pwm_duty_cycle, String pwm_duty_cycle_value,
            String pwm_period, String pwm_period_value, String maxPeriodValue, String minPeriodValue,
            String pwm_offset, String pwm_offset_value, String maxOffsetValue, String minOffsetValue) {
        /* set selected initializer */
        super.setSelectedInitializer(selectedInitializer);

        /* set enable */
        if (Pwm16bitv1DefaultMode.hasSimPWM == false) {
            // When Pwm16bitv1DefaultMode.hasSimPWM is false, enable must be non-null and only the
            // exact string "enabled" checks the box. When it is true, the box is cleared whatever
            // enable holds. setSelected raises no ActionEvent, so no PWMEN event echoes back.
            if (enable.equals("enabled")) {
                enablePWMCheckBox.setSelected(true);
            } else {
                enablePWMCheckBox.setSelected(false);
            }
        } else {
            enablePWMCheckBox.setSelected(false);
        }

        // A null output_enable hides the box instead of clearing it. Nothing in this class makes
        // it visible again, so later non-null values update an invisible box.
        if (output_enable != null) {
            if (output_enable.equals("enabled")) {
                enableOutputCheckBox.setSelected(true);
            } else {
                enableOutputCheckBox.setSelected(false);
            }
        } else {
            enableOutputCheckBox.setVisible(false);
        }

        /* set enable load buffers on trigger */
        if (enable_load_buffer != null) {
            // The same optional pattern as output enable: a null enable_load_buffer hides the box,
            // and this class never shows it again.
            if (enable_load_buffer.equals("enabled")) {
                enableLoadBuffersOnTriggerCheckBox.setSelected(true);
            } else {
                enableLoadBuffersOnTriggerCheckBox.setSelected(false);
            }
        } else {
            enableLoadBuffersOnTriggerCheckBox.setVisible(false);
        }

        /* set load buffer */
        if (load_buffer.equals("load")) {
            // Only the exact string "load" checks the box. The do_not_load value that
            // loadBufferCheckBoxActionPerformed sends, or any other value, clears it. load_buffer
            // must be non-null.
            loadBufferCheckBox.setSelected(true);
        } else {
            loadBufferCheckBox.setSelected(false);
        }

        /* set trigger source enable based on load buffer mode */
        if (enable_load_buffer != null) {
            // The reload trigger source row can be used only while load buffers on trigger is
            // "enabled". A null enable_load_buffer leaves the row's enabled state as it was, which
            // at first is the disabled state from initComponents.
            if (enable_load_buffer.equals("enabled")) {
                triggerSourceComboBox.setEnabled(true);
                triggerSourceLabel.setEnabled(true);
            } else {
                triggerSourceComboBox.setEnabled(false);
                triggerSourceLabel.setEnabled(false);
            }
        }

        /* set output polarity */
        if (output_polarity.equals("active_lo")) {
            // Any value other than "active_lo" selects active high. The shared ButtonGroup clears
            // the other button, and no PWMPOL event is raised. output_polarity must be non-null.
            activeLowRadioButton.setSelected(true);
        } else {
            activeHighRadioButton.setSelected(true);
        }

        /* set interrupts */
        if (period_interrupt.equals("enabled")) {
            // Each of the four interrupt values is compared with "enabled", so none of them may be
            // null. Whether these boxes can be clicked is decided separately by setUseInterrupt.
            enablePeriodInterruptCheckBox.setSelected(true);
        } else {
            enablePeriodInterruptCheckBox.setSelected(false);
        }
        if (phase_interrupt.equals("enabled")) {
            enablePhaseInterruptCheckBox.setSelected(true);
        } else {
            enablePhaseInterruptCheckBox.setSelected(false);
        }
        if (offset_interrupt.equals("enabled")) {
            enableOffsetInterruptCheckBox.setSelected(true);
        } else {
            enableOffsetInterruptCheckBox.setSelected(false);
        }
        if (dutycycle_interrupt.equals("enabled")) {
            enableDutyCycleInterruptCheckBox.setSelected(true);
        } else {
            enableDutyCycleInterruptCheckBox.setSelected(false);
        }

        /* set combo box choices */
        clockSourceComboBox.setSelectedItem(clock_source);
        prescalerComboBox.setSelectedItem(clock_prescaler);
        // pwm_mode must be non-null. In center_aligned mode the offset match combo is enabled and
        // given pwm_offset_match. In any other mode it is disabled and keeps its old selection,
        // and the passed value is ignored.
        pwmModeComboBox.setSelectedItem(pwm_mode);
        if (pwm_mode.equals("center_aligned")) {
            offsetMatchComboBox.setEnabled(true);
            offsetMatchOnLabel.setEnabled(true);
            offsetMatchComboBox.setSelectedItem(pwm_offset_match);
        } else {
            offsetMatchComboBox.setEnabled(false);
            offsetMatchOnLabel.setEnabled(false);
        }

        if (pwm_offset_mode != null) {
            offsetModeComboBox.setSelectedItem(pwm_offset_mode);
            // independent_run disables the offset trigger source and leaves its selection
            // unchanged. Any other offset mode enables it and applies pwm_offset_trigger_source.
            if (pwm_offset_mode.equals("independent_run")) {
                offsetTriggerSourceComboBox.setEnabled(false);
                offsetTriggerSourceLabel.setEnabled(false);
            } else {
                offsetTriggerSourceComboBox.setEnabled(true);
                offsetTriggerSourceLabel.setEnabled(true);
                offsetTriggerSourceComboBox.setSelectedItem(pwm_offset_trigger_source);
            }
        } else {
            // A null offset mode hides both the offset mode row and the offset trigger row,
            // leaving only the Match On row in the PWM Offset panel. This class never shows them
            // again.
            offsetTriggerSourceComboBox.setVisible(false);
            offsetTriggerSourceLabel.setVisible(false);
            offsetModeComboBox.setVisible(false);
            offsetModeLabel.setVisible(false);
        }

        if (pwm_reload_trigger_source != null) {
            // A null reload trigger source hides the combo and its label, whatever
            // enable_load_buffer said above.
            triggerSourceComboBox.setSelectedItem(pwm_reload_trigger_source);
        } else {
            triggerSourceComboBox.setVisible(false);
            triggerSourceLabel.setVisible(false);
        }

        /* set PWM period */
        setMaxPeriod(maxPeriodValue);
        setMinPeriod(minPeriodValue);
        // The limits and last value go to the verifier before the text is shown, so the next check
        // of user input uses the same min and max strings that the labels display.
        pwmPeriodInputVerifier.updateLimits(minPeriodValue, maxPeriodValue);
        pwmPeriodInputVerifier.updateLastValue(pwm_period);
        periodTextField.setText(pwm_period);
        // The count is shown exactly as passed, so "1000" gives "Period Count : 1000".
        periodCountLabel.setText("Period Count : " + pwm_period_value);

        /* set PWM phase and duty cycle based on period */
        if ("0".equals(pwm_period_value)) {
            // Runs only when the count is exactly the string "0". The literal-first equals also
            // makes a null count take the else branch, and "00" or "0.0" do not match. Phase and
            // duty are then forced to 0 and their fields disabled, and the phase and duty
            // arguments are ignored.
            phaseTextField.setText("0");
            phaseCountLabel.setText("Phase Count : 0");
            dutyCycleTextField.setText("0");
            dutyCycleCountLabel.setText("Duty Cycle Count : 0");
            phaseTextField.setEnabled(false);
            dutyCycleTextField.setEnabled(false);
        } else {
            // Re-enables fields that an earlier zero-period call may have disabled, then shows the
            // passed phase and duty texts and their counts. The phase and duty verifiers are not
            // updated here.
            phaseTextField.setEnabled(true);
            dutyCycleTextField.setEnabled(true);
            phaseTextField.setText(pwm_phase);
            phaseCountLabel.setText("Phase Count : " + pwm_phase_value);
            dutyCycleTextField.setText(pwm_duty_cycle);
            dutyCycleCountLabel.setText("Duty Cycle Count : " + pwm_duty_cycle_value);
        }

        /* set PWM offset */
        setMaxOffset(maxOffsetValue);
        // Offset follows the same order as period: labels, verifier limits, last value, text,
        // count. Unlike phase and duty, it is not zeroed when the period count is "0".
        setMinOffset(minOffsetValue);
        pwmOffsetInputVerifier.updateLimits(minOffsetValue, maxOffsetValue);
        pwmOffsetInputVerifier.updateLastValue(pwm_offset);
        offsetTextField.setText(pwm_offset);
        offsetCountLabel.setText("Offset Count : " + pwm_offset_value);
    }

    /* Sets the interrupt checkbox state */
    public void setUseInterrupt(boolean state) {
        // The inherited stopFire flag is true only while the master box is set here and is cleared
        // right after. JCheckBox.setSelected itself raises no ActionEvent, so no PWMI event comes
        // from this method.
        stopFire = true;
        enableAllInterruptCheckBox.setSelected(state);
        stopFire = false;
        // Static, so the latest call on any instance sets the value for all of them.
        pwmInterruptEnable = state;
        if (state == true) {
            // The four per-source boxes can be clicked only while the master interrupt is on. Only
            // their enabled state changes, so their checked state survives turning the master off
            // and on.
            enablePeriodInterruptCheckBox.setEnabled(true);
            enablePhaseInterruptCheckBox.setEnabled(true);
            enableOffsetInterruptCheckBox.setEnabled(true);
            enableDutyCycleInterruptCheckBox.setEnabled(true);
        } else if (state == false) {
            enablePeriodInterruptCheckBox.setEnabled(false);
            enablePhaseInterruptCheckBox.setEnabled(false);
            enableOffsetInterruptCheckBox.setEnabled(false);
            enableDutyCycleInterruptCheckBox.setEnabled(false);
        }
    }

    /**
     * @see ModeContainer#cleanUp()
     */
    @Override
    protected void cleanUp() {
        /* call super */
        super.cleanUp();

        /* remove all graphical components */
        removeAll();
    }

    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The content of
     * this method is always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents() {

        buttonGroup1 = new ButtonGroup();
        buttonGroup2 = new ButtonGroup();
        buttonGroup3 = new ButtonGroup();
        buttonGroup4 = new ButtonGroup();
        // The inner panel with a border. It holds the Enable PWM box and the eight grouped panels;
        // the interrupt controls sit outside it in the outer layout.
        settings = new JPanel();
        enablePWMCheckBox = new JCheckBox();
        jPanel1 = new JPanel();
        enableOutputCheckBox = new JCheckBox();
        outputPolarityLabel = new JLabel();
        activeLowRadioButton = new JRadioButton();
        activeHighRadioButton = new JRadioButton();
        modeLabel = new JLabel();
        pwmModeComboBox = new JComboBox<String>();
        jPanel2 = new JPanel();
        clockSourceLabel = new JLabel();
        clockSourceComboBox = new JComboBox<String>();
        prescalerLabel = new JLabel();
        prescalerComboBox = new JComboBox<String>();
        jPanel3 = new JPanel();
        offsetMatchOnLabel = new JLabel();
        offsetModeLabel = new JLabel();
        offsetModeComboBox = new JComboBox<String>();
        offsetTriggerSourceLabel = new JLabel();
        offsetTriggerSourceComboBox = new JComboBox<String>();
        offsetMatchComboBox = new JComboBox<String>();
        jPanel4 = new JPanel();
        enableLoadBuffersOnTriggerCheckBox = new JCheckBox();
        triggerSourceLabel = new JLabel();
        triggerSourceComboBox = new JComboBox<String>();
        loadBufferCheckBox = new JCheckBox();
        jPanel6 = new JPanel();
        periodLabel = new JLabel();
        minPeriodLabel = new JLabel();
        periodTextField = new JTextField();
        maxPeriodLabel = new JLabel();
        periodCountLabel = new JLabel();
        jPanel7 = new JPanel();
        offsetLabel = new JLabel();
        minOffsetLabel = new JLabel();
        offsetTextField = new JTextField();
        maxOffsetLabel = new JLabel();
        offsetCountLabel = new JLabel();
        jPanel8 = new JPanel();
        phaseLabel = new JLabel();
        minPhaseLabel = new JLabel();
        phaseTextField = new JTextField();
        maxPhaseLabel = new JLabel();
        phaseCountLabel = new JLabel();
        jPanel9 = new JPanel();
        dutyCycleLabel = new JLabel();
        dutyCycleTextField = new JTextField();
        percentageLabel = new JLabel();
        dutyCycleCountLabel = new JLabel();
        enableAllInterruptCheckBox = new JCheckBox();
        jPanel5 = new JPanel();
        enablePhaseInterruptCheckBox = new JCheckBox();
        enableOffsetInterruptCheckBox = new JCheckBox();
        enablePeriodInterruptCheckBox = new JCheckBox();
        enableDutyCycleInterruptCheckBox = new JCheckBox();

        // A black matte border of one pixel on the left, bottom and right and none on top, so the
        // panel is open on its upper edge.
        settings.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, new Color(0, 0, 0)));
        // Caps the inner panel at 370 by 376 pixels.
        settings.setMaximumSize(new Dimension(370, 376));
        settings.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                settingsFocusGained(evt);
            }
        });

        // Checked at start; displayCurrentInitializerSettings sets its real state.
        enablePWMCheckBox.setSelected(true);
        enablePWMCheckBox.setText("Enable PWM");
        enablePWMCheckBox.setBorder(null);
        enablePWMCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enablePWMCheckBoxActionPerformed(evt);
            }
        });

        // jPanel1 is the titled PWM group holding output enable, polarity and mode.
        jPanel1.setBorder(BorderFactory.createTitledBorder("PWM"));
        jPanel1.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                jPanel1MousePressed(evt);
            }
        });

        enableOutputCheckBox.setText("Enable Output");
        enableOutputCheckBox.setBorder(null);
        enableOutputCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableOutputCheckBoxActionPerformed(evt);
            }
        });

        outputPolarityLabel.setText("Output Polarity");

        // Both polarity buttons join buttonGroup1, so selecting one clears the other. That is why
        // the display method only ever calls setSelected(true) on one of them.
        buttonGroup1.add(activeLowRadioButton);
        activeLowRadioButton.setText("Active Low");
        activeLowRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                activeLowRadioButtonActionPerformed(evt);
            }
        });

        buttonGroup1.add(activeHighRadioButton);
        // Active high is the starting choice until output_polarity is displayed.
        activeHighRadioButton.setSelected(true);
        activeHighRadioButton.setText("Active High");
        activeHighRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                activeHighRadioButtonActionPerformed(evt);
            }
        });

        modeLabel.setText("Mode");

        // The listener is registered before any model exists; the constructor later installs the
        // SettingComboBoxModel built from the pwmMode Setting.
        pwmModeComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                pwmModeComboBoxItemStateChanged(evt);
            }
        });

        // Three rows, each with a 10-pixel gap: Enable Output, then the polarity label and its two
        // buttons, then the Mode label with its combo at preferred size.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(outputPolarityLabel)
                .addGap(10, 10, 10)
                .addComponent(activeLowRadioButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(activeHighRadioButton))
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(modeLabel)
                .addGap(10, 10, 10)
                .addComponent(pwmModeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addComponent(enableOutputCheckBox))
                .addGap(10, 10, 10))
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(enableOutputCheckBox)
                .addGap(10, 10, 10)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(outputPolarityLabel)
                .addComponent(activeLowRadioButton)
                .addComponent(activeHighRadioButton))
                .addGap(10, 10, 10)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(modeLabel)
                .addComponent(pwmModeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(10, 10, 10))
        );

        // jPanel2 is the titled Clock group with clock source and prescaler.
        jPanel2.setBorder(BorderFactory.createTitledBorder("Clock"));

        clockSourceLabel.setText("Clock Source");

        clockSourceComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                clockSourceComboBoxItemStateChanged(evt);
            }
        });

        prescalerLabel.setText("Prescaler");

        prescalerComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                prescalerComboBoxItemStateChanged(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // Labels share one column and combos share a second. The combo column is a non-resizable
        // parallel group, and both combos may grow to 32767, so each takes the width of the wider
        // one.
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(clockSourceLabel)
                .addComponent(prescalerLabel))
                .addGap(10, 10, 10)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(prescalerComboBox, 0, GroupLayout.DEFAULT_SIZE, 32767)
                .addComponent(clockSourceComboBox, 0, GroupLayout.DEFAULT_SIZE, 32767))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(clockSourceLabel)
                .addComponent(clockSourceComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(10, 10, 10)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(prescalerLabel)
                .addComponent(prescalerComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(10, 10, 10))
        );

        // jPanel3 is the titled PWM Offset group: Match On, Mode and Trigger Source rows.
        jPanel3.setBorder(BorderFactory.createTitledBorder("PWM Offset "));

        offsetMatchOnLabel.setText(" Match On");

        offsetModeLabel.setText(" Mode");

        offsetModeComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                offsetModeComboBoxItemStateChanged(evt);
            }
        });

        offsetTriggerSourceLabel.setText("Trigger Source");

        offsetTriggerSourceComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                offsetTriggerSourceComboBoxItemStateChanged(evt);
            }
        });

        // A single blank item fills the combo until the constructor replaces the model with the
        // offset match Setting.
        offsetMatchComboBox.setModel(new DefaultComboBoxModel<String>(new String[]{" "}));
        offsetMatchComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                offsetMatchComboBoxItemStateChanged(evt);
            }
        });

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // The trigger source row runs on its own, while the Match On and Mode labels share a
        // column that is 31 pixels from a combo column at least 141 pixels wide. Because that
        // combo group is not resizable, both combos end up the same width.
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel3Layout.createSequentialGroup()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                .addGroup(jPanel3Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(offsetTriggerSourceLabel)
                .addGap(10, 10, 10)
                .addComponent(offsetTriggerSourceComboBox, 0, 141, 32767))
                .addGroup(GroupLayout.Alignment.LEADING, jPanel3Layout.createSequentialGroup()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(offsetMatchOnLabel))
                .addGroup(jPanel3Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(offsetModeLabel)))
                .addGap(31, 31, 31)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(offsetMatchComboBox, 0, 141, 32767)
                .addComponent(offsetModeComboBox, 0, GroupLayout.DEFAULT_SIZE, 32767))))
                .addContainerGap())
        );
        // Top to bottom: Match On, Mode, Trigger Source, each row aligned on its text baseline and
        // separated by unrelated-size gaps.
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(offsetMatchOnLabel)
                .addComponent(offsetMatchComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(offsetModeLabel)
                .addComponent(offsetModeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(offsetTriggerSourceLabel)
                .addComponent(offsetTriggerSourceComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // jPanel4 is the titled PWM Reload group.
        jPanel4.setBorder(BorderFactory.createTitledBorder("PWM Reload"));

        enableLoadBuffersOnTriggerCheckBox.setText("Enable Load Buffers on Trigger");
        enableLoadBuffersOnTriggerCheckBox.setBorder(null);
        enableLoadBuffersOnTriggerCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableLoadBuffersOnTriggerCheckBoxActionPerformed(evt);
            }
        });

        triggerSourceLabel.setText("Trigger Source");
        // The trigger source label and combo start disabled, and displayCurrentInitializerSettings
        // enables them only when enable_load_buffer is "enabled".
        triggerSourceLabel.setEnabled(false);

        triggerSourceComboBox.setEnabled(false);
        triggerSourceComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                triggerSourceComboBoxItemStateChanged(evt);
            }
        });

        // Its handler sends "load" or "do_not_load", which are the values the display method
        // checks for.
        loadBufferCheckBox.setText("Load Buffer");
        loadBufferCheckBox.setBorder(null);
        loadBufferCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                loadBufferCheckBoxActionPerformed(evt);
            }
        });

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // All three rows share one left-aligned column inside container gaps.
        jPanel4Layout.setHorizontalGroup(
                jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(loadBufferCheckBox)
                .addGroup(jPanel4Layout.createSequentialGroup()
                .addComponent(triggerSourceLabel)
                .addGap(10, 10, 10)
                .addComponent(triggerSourceComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addComponent(enableLoadBuffersOnTriggerCheckBox))
                .addContainerGap())
        );
        // Order from top: Enable Load Buffers on Trigger, Load Buffer, then the trigger source
        // row.
        jPanel4Layout.setVerticalGroup(
                jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(enableLoadBuffersOnTriggerCheckBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(loadBufferCheckBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(triggerSourceLabel)
                .addComponent(triggerSourceComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // An empty title draws a plain border with no text around the period group.
        jPanel6.setBorder(BorderFactory.createTitledBorder(""));

        periodLabel.setText("Period");

        // Placeholder bounds that setMinPeriod and setMaxPeriod overwrite on every display call.
        minPeriodLabel.setText("0ms \u2264");

        periodTextField.setHorizontalAlignment(JTextField.CENTER);
        // The tooltip asks for a value with a unit. Parsing is left to SecondsInputVerifier and
        // the owner of pwmPeriodChanged, since this class only passes the text on.
        periodTextField.setToolTipText("Please enter Period in ns,us,ms,s with units.");
        // Enter reaches both this handler and the period verifier, which the constructor adds as a
        // second ActionListener.
        periodTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                periodTextFieldActionPerformed(evt);
            }
        });

        maxPeriodLabel.setText("\u2264 0s");

        periodCountLabel.setText("Period Count :");

        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        // Row layout: Period label, min label, a field fixed at 91 pixels, max label, with the
        // count label on its own line below.
        jPanel6Layout.setHorizontalGroup(
                jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel6Layout.createSequentialGroup()
                .addComponent(periodLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(minPeriodLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(periodTextField, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(maxPeriodLabel))
                .addComponent(periodCountLabel))
                .addContainerGap())
        );
        jPanel6Layout.setVerticalGroup(
                jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(periodLabel)
                .addComponent(periodTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(minPeriodLabel)
                .addComponent(maxPeriodLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(periodCountLabel)
                .addContainerGap())
        );

        jPanel7.setBorder(BorderFactory.createTitledBorder(""));

        offsetLabel.setText("Offset");

        // Placeholder bounds that setMinOffset and setMaxOffset replace.
        minOffsetLabel.setText("0ms \u2264");

        offsetTextField.setHorizontalAlignment(JTextField.CENTER);
        // Uses the same unit-suffixed text format as the period field.
        offsetTextField.setToolTipText("Please enter Offset in ns,us,ms,s with units.");
        offsetTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                offsetTextFieldActionPerformed(evt);
            }
        });

        maxOffsetLabel.setText("\u2264 0s");

        offsetCountLabel.setText("Offset Count :");

        GroupLayout jPanel7Layout = new GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        // Mirrors the period panel, with the offset field fixed at 93 pixels wide.
        jPanel7Layout.setHorizontalGroup(
                jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel7Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel7Layout.createSequentialGroup()
                .addComponent(offsetLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(minOffsetLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(offsetTextField, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(maxOffsetLabel))
                .addComponent(offsetCountLabel))
                .addContainerGap())
        );
        jPanel7Layout.setVerticalGroup(
                jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel7Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(offsetLabel)
                .addComponent(offsetTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(minOffsetLabel)
                .addComponent(maxOffsetLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(offsetCountLabel)
                .addGap(10, 10, 10))
        );

        jPanel8.setBorder(BorderFactory.createTitledBorder(""));

        phaseLabel.setText("Phase");

        // The phase bounds are fixed label text; no setter in this class changes them, whatever
        // limits the phase verifier was built with.
        minPhaseLabel.setText(" 0 deg \u2264");

        phaseTextField.setHorizontalAlignment(JTextField.CENTER);
        // Phase is entered as a plain number; the tooltip ties it to the current period.
        phaseTextField.setToolTipText("Phase value is calculated with respect to SET PERIOD. ");
        phaseTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                phaseTextFieldActionPerformed(evt);
            }
        });

        maxPhaseLabel.setText("\u2264 360 deg");

        phaseCountLabel.setText("Phase Count :");

        GroupLayout jPanel8Layout = new GroupLayout(jPanel8);
        jPanel8.setLayout(jPanel8Layout);
        // The phase field is fixed at 64 pixels, between the min and max labels, with the phase
        // count label below.
        jPanel8Layout.setHorizontalGroup(
                jPanel8Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel8Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel8Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(phaseCountLabel)
                .addGroup(jPanel8Layout.createSequentialGroup()
                .addComponent(phaseLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(minPhaseLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(phaseTextField, GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(maxPhaseLabel)))
                .addGap(10, 10, 10))
        );
        jPanel8Layout.setVerticalGroup(
                jPanel8Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel8Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel8Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(phaseLabel)
                .addComponent(phaseTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(minPhaseLabel)
                .addComponent(maxPhaseLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(phaseCountLabel)
                .addGap(10, 10, 10))
        );

        jPanel9.setBorder(BorderFactory.createTitledBorder(""));

        dutyCycleLabel.setText("Duty Cycle");

        dutyCycleTextField.setHorizontalAlignment(JTextField.CENTER);
        // The duty cycle has no min or max labels, only a trailing percent label. Its bounds live
        // in the integer verifier.
        dutyCycleTextField.setToolTipText("Duty Cycle value is calculated with respect to SET PERIOD. ");
        dutyCycleTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dutyCycleTextFieldActionPerformed(evt);
            }
        });

        percentageLabel.setText("%");

        dutyCycleCountLabel.setText("Duty Cycle Count :");

        GroupLayout jPanel9Layout = new GroupLayout(jPanel9);
        jPanel9.setLayout(jPanel9Layout);
        // The duty field, fixed at 64 pixels, sits 31 pixels after its label, with the count label
        // on the next line.
        jPanel9Layout.setHorizontalGroup(
                jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel9Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel9Layout.createSequentialGroup()
                .addComponent(dutyCycleLabel)
                .addGap(31, 31, 31)
                .addComponent(dutyCycleTextField, GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(percentageLabel))
                .addComponent(dutyCycleCountLabel))
                .addContainerGap())
        );
        jPanel9Layout.setVerticalGroup(
                jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel9Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(dutyCycleLabel)
                .addComponent(dutyCycleTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(percentageLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(dutyCycleCountLabel)
                .addGap(10, 10, 10))
        );

        GroupLayout settingsLayout = new GroupLayout(settings);
        settings.setLayout(settingsLayout);
        // Two columns, each a non-resizable parallel group, so the panels in a column share a
        // width. The left column holds offset, period, PWM and PWM Offset; the right holds phase,
        // duty cycle, PWM Reload and Clock. At least 40 pixels are left on the right.
        settingsLayout.setHorizontalGroup(
                settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(settingsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(enablePWMCheckBox)
                .addGroup(settingsLayout.createSequentialGroup()
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                .addComponent(jPanel7, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)
                .addComponent(jPanel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)
                .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767))
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(jPanel8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)
                .addComponent(jPanel9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)
                .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)
                .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767))))
                .addContainerGap(40, 32767))
        );
        // Top to bottom: Enable PWM; Clock beside PWM; Reload beside Offset. Then period with
        // offset and duty cycle below it, while phase sits top-aligned with period.
        settingsLayout.setVerticalGroup(
                settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(settingsLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(enablePWMCheckBox)
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767))
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)
                .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(settingsLayout.createSequentialGroup()
                .addComponent(jPanel6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jPanel7, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jPanel9, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addComponent(jPanel8, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(10, 10, 10))
        );

        // The master interrupt box starts enabled and unchecked. Its checked state is set by
        // setUseInterrupt.
        enableAllInterruptCheckBox.setText("Enable All Interrupt");
        enableAllInterruptCheckBox.setBorder(null);
        enableAllInterruptCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableAllInterruptCheckBoxActionPerformed(evt);
            }
        });

        jPanel5.setBorder(BorderFactory.createTitledBorder(""));

        enablePhaseInterruptCheckBox.setText("Enable Phase Interrupt");
        enablePhaseInterruptCheckBox.setBorder(null);
        // The four per-source interrupt boxes start disabled, and only setUseInterrupt(true) makes
        // them clickable.
        enablePhaseInterruptCheckBox.setEnabled(false);
        enablePhaseInterruptCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enablePhaseInterruptCheckBoxActionPerformed(evt);
            }
        });

        enableOffsetInterruptCheckBox.setText("Enable Offset Interrupt");
        enableOffsetInterruptCheckBox.setBorder(null);
        enableOffsetInterruptCheckBox.setEnabled(false);
        enableOffsetInterruptCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableOffsetInterruptCheckBoxActionPerformed(evt);
            }
        });

        enablePeriodInterruptCheckBox.setText("Enable Period Interrupt");
        enablePeriodInterruptCheckBox.setBorder(null);
        enablePeriodInterruptCheckBox.setEnabled(false);
        enablePeriodInterruptCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enablePeriodInterruptCheckBoxActionPerformed(evt);
            }
        });

        enableDutyCycleInterruptCheckBox.setText("Enable Duty Cycle Interrupt");
        enableDutyCycleInterruptCheckBox.setBorder(null);
        enableDutyCycleInterruptCheckBox.setEnabled(false);
        enableDutyCycleInterruptCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableDutyCycleInterruptCheckBoxActionPerformed(evt);
            }
        });

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        // Two columns inside 10-pixel margins: duty cycle and period on the left, offset and phase
        // on the right.
        jPanel5Layout.setHorizontalGroup(
                jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, jPanel5Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(enableDutyCycleInterruptCheckBox)
                .addComponent(enablePeriodInterruptCheckBox))
                .addGap(10, 10, 10)
                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(enableOffsetInterruptCheckBox)
                .addComponent(enablePhaseInterruptCheckBox))
                .addGap(10, 10, 10))
        );
        // Rows pair phase with period and offset with duty cycle, so the grid reads Period|Phase
        // over Duty Cycle|Offset.
        jPanel5Layout.setVerticalGroup(
                jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel5Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(enablePhaseInterruptCheckBox)
                .addComponent(enablePeriodInterruptCheckBox))
                .addGap(10, 10, 10)
                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(enableOffsetInterruptCheckBox)
                .addComponent(enableDutyCycleInterruptCheckBox))
                .addGap(10, 10, 10))
        );

        // The outer layout goes on the container returned by getIt(). The settings panel fills the
        // width, while the master interrupt box and the interrupt panel keep their preferred
        // widths at the left.
        GroupLayout layout = new GroupLayout(getIt());
        getIt().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(settings, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(enableAllInterruptCheckBox)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, 32767))
                .addGroup(layout.createSequentialGroup()
                .addComponent(jPanel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 32767))
        );
        // The settings panel comes first, then an unrelated gap, the master interrupt box, the
        // interrupt panel directly below with no gap, and a 10-pixel bottom margin.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(settings, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(enableAllInterruptCheckBox)
                .addGap(0, 0, 0)
                .addComponent(jPanel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(10, 10, 10))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void activeLowRadioButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_activeLowRadioButtonActionPerformed
        // Only a user click gets here, since setSelected raises no ActionEvent. The value matches
        // the "active_lo" string that displayCurrentInitializerSettings checks.
        fireViewerEvent("setting", "PWMPOL", "active_lo");
}//GEN-LAST:event_activeLowRadioButtonActionPerformed

    private void jPanel1MousePressed(MouseEvent evt) {//GEN-FIRST:event_jPanel1MousePressed
}//GEN-LAST:event_jPanel1MousePressed

    private void enablePWMCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_enablePWMCheckBoxActionPerformed
        // Sends "enabled" or "disabled" from the box's new state, the same strings the display
        // method compares against.
        fireViewerEvent("setting", "PWMEN", enablePWMCheckBox.isSelected() ? "enabled" : "disabled");
}//GEN-LAST:event_enablePWMCheckBoxActionPerformed

    private void enableOutputCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_enableOutputCheckBoxActionPerformed
        // The same mapping as PWMEN. pwmOutputEnable changes this box without reaching this
        // handler.
        fireViewerEvent("setting", "PWMOE", enableOutputCheckBox.isSelected() ? "enabled" : "disabled");
}//GEN-LAST:event_enableOutputCheckBoxActionPerformed

    private void enableLoadBuffersOnTriggerCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_enableLoadBuffersOnTriggerCheckBoxActionPerformed
        // Only sends LDMOD. The trigger source row is enabled or disabled on the next
        // displayCurrentInitializerSettings call, not here.
        fireViewerEvent("setting", "LDMOD", enableLoadBuffersOnTriggerCheckBox.isSelected() ? "enabled" : "disabled");
}//GEN-LAST:event_enableLoadBuffersOnTriggerCheckBoxActionPerformed

    private void loadBufferCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_loadBufferCheckBoxActionPerformed
        // "load" or "do_not_load"; when displayed, anything but "load" unchecks the box.
        fireViewerEvent("setting", "LD", loadBufferCheckBox.isSelected() ? "load" : "do_not_load");
}//GEN-LAST:event_loadBufferCheckBoxActionPerformed

    private void activeHighRadioButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_activeHighRadioButtonActionPerformed
        // Sent only on a user click, so selecting active high from
        // displayCurrentInitializerSettings raises nothing.
        fireViewerEvent("setting", "PWMPOL", "active_hi");
}//GEN-LAST:event_activeHighRadioButtonActionPerformed

    private void enablePeriodInterruptCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_enablePeriodInterruptCheckBoxActionPerformed
        // Like the other three per-source boxes, this one can only be clicked after
        // setUseInterrupt(true) has enabled it.
        fireViewerEvent("setting", "PRIE", enablePeriodInterruptCheckBox.isSelected() ? "enabled" : "disabled");
}//GEN-LAST:event_enablePeriodInterruptCheckBoxActionPerformed

    private void enablePhaseInterruptCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_enablePhaseInterruptCheckBoxActionPerformed
        // The same "enabled" or "disabled" mapping, sent under the key PHIE.
        fireViewerEvent("setting", "PHIE", enablePhaseInterruptCheckBox.isSelected() ? "enabled" : "disabled");
}//GEN-LAST:event_enablePhaseInterruptCheckBoxActionPerformed

    private void enableDutyCycleInterruptCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_enableDutyCycleInterruptCheckBoxActionPerformed
        // The same mapping, sent under the key DCIE.
        fireViewerEvent("setting", "DCIE", enableDutyCycleInterruptCheckBox.isSelected() ? "enabled" : "disabled");
}//GEN-LAST:event_enableDutyCycleInterruptCheckBoxActionPerformed

    private void enableOffsetInterruptCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_enableOffsetInterruptCheckBoxActionPerformed
        // The same mapping, sent under the key OFIE.
        fireViewerEvent("setting", "OFIE", enableOffsetInterruptCheckBox.isSelected() ? "enabled" : "disabled");
}//GEN-LAST:event_enableOffsetInterruptCheckBoxActionPerformed

    private void clockSourceComboBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_clockSourceComboBoxItemStateChanged
        // A change of choice gives a DESELECTED event for the old item and a SELECTED event for
        // the new one. Filtering on SELECTED sends one CLKSEL event per change, carrying the new
        // item as an Object.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            fireViewerEvent("setting", "CLKSEL", clockSourceComboBox.getSelectedItem());
        }
}//GEN-LAST:event_clockSourceComboBoxItemStateChanged

    private void prescalerComboBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_prescalerComboBoxItemStateChanged
        // The same SELECTED filter, so one PRESC event is sent per change.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            fireViewerEvent("setting", "PRESC", prescalerComboBox.getSelectedItem());
        }
}//GEN-LAST:event_prescalerComboBoxItemStateChanged

    private void pwmModeComboBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_pwmModeComboBoxItemStateChanged
        // Sends PWMMODE. The offset match combo's enabled state follows only when the mode comes
        // back through displayCurrentInitializerSettings.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            fireViewerEvent("setting", "PWMMODE", pwmModeComboBox.getSelectedItem());
        }
}//GEN-LAST:event_pwmModeComboBoxItemStateChanged

    private void offsetMatchComboBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_offsetMatchComboBoxItemStateChanged
         // Fires even while the combo is disabled, as long as its selection changes.
         if (evt.getStateChange() == ItemEvent.SELECTED) {
            fireViewerEvent("setting", "OFTOUTMC", offsetMatchComboBox.getSelectedItem());
        }
}//GEN-LAST:event_offsetMatchComboBoxItemStateChanged

    private void offsetModeComboBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_offsetModeComboBoxItemStateChanged
        // Sends OFTMOD. Enabling or disabling the offset trigger source depends on the next
        // display call.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            fireViewerEvent("setting", "OFTMOD", offsetModeComboBox.getSelectedItem());
        }
}//GEN-LAST:event_offsetModeComboBoxItemStateChanged

    private void offsetTriggerSourceComboBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_offsetTriggerSourceComboBoxItemStateChanged
        // The same SELECTED-only filter, sent under the key OFTSEL.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            fireViewerEvent("setting", "OFTSEL", offsetTriggerSourceComboBox.getSelectedItem());
        }
}//GEN-LAST:event_offsetTriggerSourceComboBoxItemStateChanged

    private void triggerSourceComboBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_triggerSourceComboBoxItemStateChanged
        // The same SELECTED-only filter, sent under the key LDSRC.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            fireViewerEvent("setting", "LDSRC", triggerSourceComboBox.getSelectedItem());
        }
}//GEN-LAST:event_triggerSourceComboBoxItemStateChanged

    private void dutyCycleTextFieldActionPerformed(ActionEvent evt) {//GEN-FIRST:event_dutyCycleTextFieldActionPerformed
        // On Enter, calls verify on the field's own verifier and discards the boolean result. The
        // verifier also receives the same Enter through its own ActionListener registration.
        dutyCycleTextField.getInputVerifier().verify(dutyCycleTextField);
}//GEN-LAST:event_dutyCycleTextFieldActionPerformed

    private void settingsFocusGained(FocusEvent evt) {//GEN-FIRST:event_settingsFocusGained
}//GEN-LAST:event_settingsFocusGained

    private void phaseTextFieldActionPerformed(ActionEvent evt) {//GEN-FIRST:event_phaseTextFieldActionPerformed
            // The same explicit verify on Enter as for duty cycle, here using the phase verifier.
            phaseTextField.getInputVerifier().verify(phaseTextField);
    }//GEN-LAST:event_phaseTextFieldActionPerformed

    private void enableAllInterruptCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_enableAllInterruptCheckBoxActionPerformed
        // Only sends PWMI. The four per-source boxes are enabled or disabled when setUseInterrupt
        // is called, not by this click.
        fireViewerEvent("setting", "PWMI", enableAllInterruptCheckBox.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_enableAllInterruptCheckBoxActionPerformed

    private void periodTextFieldActionPerformed(ActionEvent evt) {//GEN-FIRST:event_periodTextFieldActionPerformed
        // Runs the period verifier on Enter. Any pwmPeriodChanged event comes only from its
        // valid-value hook.
        periodTextField.getInputVerifier().verify(periodTextField);
    }//GEN-LAST:event_periodTextFieldActionPerformed

    private void offsetTextFieldActionPerformed(ActionEvent evt) {//GEN-FIRST:event_offsetTextFieldActionPerformed
        // Runs the offset verifier on Enter in the same way.
        offsetTextField.getInputVerifier().verify(offsetTextField);
    }//GEN-LAST:event_offsetTextFieldActionPerformed

    // Sets the output enable checkbox state
    public void pwmOutputEnable(boolean enable) {
            // setSelected raises no ActionEvent, so this changes the box without sending a PWMOE
            // event.
            enableOutputCheckBox.setSelected(enable);
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JRadioButton activeHighRadioButton;
    private JRadioButton activeLowRadioButton;
    private ButtonGroup buttonGroup1;
    private ButtonGroup buttonGroup2;
    private ButtonGroup buttonGroup3;
    private ButtonGroup buttonGroup4;
    private JComboBox clockSourceComboBox;
    private JLabel clockSourceLabel;
    private JLabel dutyCycleCountLabel;
    private JLabel dutyCycleLabel;
    private JTextField dutyCycleTextField;
    private JCheckBox enableAllInterruptCheckBox;
    private JCheckBox enableDutyCycleInterruptCheckBox;
    private JCheckBox enableLoadBuffersOnTriggerCheckBox;
    private JCheckBox enableOffsetInterruptCheckBox;
    private JCheckBox enableOutputCheckBox;
    private JCheckBox enablePWMCheckBox;
    private JCheckBox enablePeriodInterruptCheckBox;
    private JCheckBox enablePhaseInterruptCheckBox;
    /**
     * Panel map: jPanel1 PWM, jPanel2 Clock, jPanel3 PWM Offset, jPanel4 PWM Reload, jPanel5
     * per-source interrupts, jPanel6 period, jPanel7 offset, jPanel8 phase, jPanel9 duty cycle.
     */
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JPanel jPanel9;
    private JCheckBox loadBufferCheckBox;
    private JLabel maxOffsetLabel;
    private JLabel maxPeriodLabel;
    private JLabel maxPhaseLabel;
    private JLabel minOffsetLabel;
    private JLabel minPeriodLabel;
    private JLabel minPhaseLabel;
    private JLabel modeLabel;
    private JLabel offsetCountLabel;
    private JLabel offsetLabel;
    private JComboBox offsetMatchComboBox;
    private JLabel offsetMatchOnLabel;
    private JComboBox offsetModeComboBox;
    private JLabel offsetModeLabel;
    private JTextField offsetTextField;
    private JComboBox offsetTriggerSourceComboBox;
    private JLabel offsetTriggerSourceLabel;
    private JLabel outputPolarityLabel;
    private JLabel percentageLabel;
    private JLabel periodCountLabel;
    private JLabel periodLabel;
    private JTextField periodTextField;
    private JLabel phaseCountLabel;
    private JLabel phaseLabel;
    private JTextField phaseTextField;
    private JComboBox prescalerComboBox;
    private JLabel prescalerLabel;
    private JComboBox pwmModeComboBox;
    /**
     * The inner panel that the constructor recolours along with this container.
     */
    private JPanel settings;
    private JComboBox triggerSourceComboBox;
    private JLabel triggerSourceLabel;
    // End of variables declaration//GEN-END:variables
}
