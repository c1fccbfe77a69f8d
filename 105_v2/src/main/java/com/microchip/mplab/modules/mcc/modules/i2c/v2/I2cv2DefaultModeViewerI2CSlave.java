/*
 * Builds a Swing settings panel for an I2C slave configuration and links it both ways with its
 * ModeContainer parent. The host pushes stored values in through
 * displayCurrentInitializerSettings. That call sets the three check boxes, the address mode combo,
 * the address and mask text fields, and the range labels beside those fields. User edits go back
 * out as fireViewerEvent("setting", key, value) calls: a check box click sends I2CEN, DISSLW or
 * STREN, and a new combo selection sends A10M. The text fields send slaveAddressChanged or
 * slaveAddressMaskChanged when focus leaves them or Enter is pressed. The constructor must build
 * the widgets before the parent relayout and initializers are applied, and it installs the combo
 * model after that.
 */
package com.microchip.mplab.modules.mcc.modules.i2c.v2;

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
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Every widget field is assigned once in initComponents, which the constructor calls first, so the
 * handlers and display methods below can use them without null checks.
 */
public class I2cv2DefaultModeViewerI2CSlave extends ModeContainer
{
    private JTextField I2CSlaveAddressMaskTextField;
    private JTextField I2CSlaveAddressTextField;
    private JLabel SlaveAddressLabel;
    private JLabel SlaveAddressMaskLabel;
    private JLabel SlaveAddressMaskMaxjLabel;
    private JLabel SlaveAddressMaskMinjLabel;
    private JLabel SlaveAddressMaxjLabel;
    private JLabel SlaveAddressMinjLabel;
    private ButtonGroup buttonGroup1;
    private ButtonGroup buttonGroup2;
    private JCheckBox enableClockStretch;
    private JCheckBox enableI2C;
    private JCheckBox enableSlewRate;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private WideComboBox modeCmbBx;
    private JPanel settings;

    /**
     * The initializers list is handed to the parent unchanged, and slaveAddressMode becomes the
     * backing model of the address mode combo, so the combo's entries and its current choice come
     * from that Setting through SettingComboBoxModel rather than from this class.
     */
    public I2cv2DefaultModeViewerI2CSlave(List<Initializer> initializers, Setting slaveAddressMode)
    {
        // Must run first: relayout, the background calls and the verifier setup all touch widgets
        // that only exist after this call.
        initComponents();
        super.relayout();
        super.setInitializers(initializers);

        // Use the background color from the UI defaults instead of the default gray
        Color color = UIManager.getDefaults().getColor("PCG.backgroundColor");
        this.setBackground(color);
        settings.setBackground(color);//JPanel background is the same color as Viewer

        modeCmbBx.setModel(new SettingComboBoxModel(slaveAddressMode));

        // Set input verifiers
        I2CSlaveAddressMaskTextField.setInputVerifier(new InputVerifier()
        {
            @Override
            public boolean verify(JComponent jc)
            {
                fireViewerEvent("setting", "slaveAddressMaskChanged", I2CSlaveAddressMaskTextField.getText());
                return true;
            }
        });

        // Same pattern as the mask field above, for the address field under its own event key.
        I2CSlaveAddressTextField.setInputVerifier(new InputVerifier()
        {
            @Override
            public boolean verify(JComponent jc)
            {
                fireViewerEvent("setting", "slaveAddressChanged", I2CSlaveAddressTextField.getText());
                return true;
            }
        });
    }

    /**
     * Called by the host to show one initializer's stored values. Each flag checks its box only
     * when it equals "enabled" exactly, so "disabled", any other text or different case clears the
     * box, and a null flag throws a NullPointerException. setSelected and setText fire neither the
     * check boxes' action listeners nor the text fields' verifiers, so these values are not echoed
     * back as events. The combo is the exception, as described at modeCmbBxItemStateChanged.
     */
    public void displayCurrentInitializerSettings(int selectedInitializer, String i2cEnable, String i2cSlewRateEnable, String i2cClockStretchControl, String i2cAddressMode,
                                                  String i2cSlaveAddress, String i2cSlaveAddressMask,
                                                  String i2cSlaveMinAddressLabel, String i2cSlaveMaxAddressLabel, String i2cSlaveMinMaskLabel,
                                                  String i2cSlaveMaxMaskLabel, String i2cSlaveAddressMax, String i2cSlaveAddressMaskMax)
    {
        // Set Current Initializer
        super.setSelectedInitializer(selectedInitializer);

        // Set Enable I2C
        if(i2cEnable.equals("enabled"))
        {
            enableI2C.setSelected(true);
        }
        else
            enableI2C.setSelected(false);

        // Set Slew Rate Control
        if(i2cSlewRateEnable.equals("enabled"))
        {
            enableSlewRate.setSelected(true);
        }
        else
            enableSlewRate.setSelected(false);

        // Set Clock Stretching
        if(i2cClockStretchControl.equals("enabled"))
        {
            enableClockStretch.setSelected(true);
        }
        else
            enableClockStretch.setSelected(false);

        // Set Slave Address and Mask
        I2CSlaveAddressTextField.setText(i2cSlaveAddress);
        I2CSlaveAddressMaskTextField.setText(i2cSlaveAddressMask);

        // Set Selected Address Mode
        modeCmbBx.setSelectedItem(i2cAddressMode);

        // Refreshes the range hints beside both text fields with the limits supplied for this
        // initializer, replacing the text they held from initComponents or from the previous
        // display.
        setMinMaxAdd(i2cSlaveMinAddressLabel, i2cSlaveMaxAddressLabel);
        setMinMaxAddMask(i2cSlaveMinMaskLabel, i2cSlaveMaxMaskLabel);
    }

    /**
     * Method removing this viewer
     */
    @Override
    protected void cleanUp()
    {
        // The parent's cleanup runs first, then removeAll detaches every child, after which this
        // viewer shows nothing; the fields still reference the detached widgets.
        super.cleanUp();
        // Remove all components from this viewer
        this.removeAll();
    }

    /**
     * Appends " ≤" to the lower bound and prefixes "≤ " to the upper bound, so min "0" and max
     * "0x3FF" make the address row read "0 ≤ [field] ≤ 0x3FF". The strings are not parsed, so any
     * text appears verbatim, and a null prints as "null".
     */
    public void setMinMaxAdd(String min, String max)
    {
        SlaveAddressMinjLabel.setText(min + " \u2264");
        SlaveAddressMaxjLabel.setText("\u2264 " + max);
    }
    /**
     * Same formatting as setMinMaxAdd, applied to the labels on either side of the mask field.
     */
    public void setMinMaxAddMask(String min, String max)
    {
        SlaveAddressMaskMinjLabel.setText(min + " \u2264");
        SlaveAddressMaskMaxjLabel.setText("\u2264 " + max);
    }

    /**
     * Creates every widget, wires each listener to a handler further down, and nests three
     * GroupLayouts. jPanel1 holds the address and mask rows. settings holds the check box rows,
     * the combo and jPanel1. The outer layout places settings on getIt().
     */
    private void initComponents() {

        buttonGroup1 = new ButtonGroup();
        buttonGroup2 = new ButtonGroup();
        settings = new JPanel();
        jLabel6 = new JLabel();
        modeCmbBx = new WideComboBox();
        jLabel10 = new JLabel();
        jPanel1 = new JPanel();
        SlaveAddressLabel = new JLabel();
        I2CSlaveAddressTextField = new JTextField();
        SlaveAddressMaskLabel = new JLabel();
        I2CSlaveAddressMaskTextField = new JTextField();
        SlaveAddressMaxjLabel = new JLabel();
        SlaveAddressMinjLabel = new JLabel();
        SlaveAddressMaskMinjLabel = new JLabel();
        SlaveAddressMaskMaxjLabel = new JLabel();
        jLabel1 = new JLabel();
        enableI2C = new JCheckBox();
        jLabel11 = new JLabel();
        enableSlewRate = new JCheckBox();

        enableClockStretch = new JCheckBox();

        settings.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        settings.setMaximumSize(new Dimension(370, 376));

        // jLabel6 reads Slave Address but labels the address mode combo row; it is separate from
        // SlaveAddressLabel inside the addressing box.
        jLabel6.setText("Slave Address");

        // Selection changes are handled in modeCmbBxItemStateChanged; the action listener's
        // handler has an empty body.
        modeCmbBx.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                modeCmbBxItemStateChanged(evt);
            }
        });
        modeCmbBx.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                modeCmbBxActionPerformed(evt);
            }
        });

        jLabel10.setText("Slew Rate Enable");

        jPanel1.setBorder(BorderFactory.createTitledBorder("Slave Addressing"));

        SlaveAddressLabel.setText("Slave Address");

        I2CSlaveAddressTextField.setHorizontalAlignment(SwingConstants.CENTER);
        // Pressing Enter in the field fires this action, which runs the field's verifier directly
        // so the text is sent without waiting for focus to move.
        I2CSlaveAddressTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                I2CSlaveAddressTextFieldActionPerformed(evt);
            }
        });

        SlaveAddressMaskLabel.setText("Slave Mask");

        I2CSlaveAddressMaskTextField.setHorizontalAlignment(SwingConstants.CENTER);
        I2CSlaveAddressMaskTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                I2CSlaveAddressMaskTextFieldActionPerformed(evt);
            }
        });

        // The max labels are left-aligned and the min labels right-aligned, so each pair sits
        // tight against the text field between them.
        SlaveAddressMaxjLabel.setHorizontalAlignment(SwingConstants.LEFT);
        SlaveAddressMaxjLabel.setText("\u2264 0x3FF");
        SlaveAddressMaxjLabel.setHorizontalTextPosition(SwingConstants.LEFT);

        SlaveAddressMinjLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        // Initial lower-bound text; setMinMaxAdd later rewrites it as min + " ≤".
        SlaveAddressMinjLabel.setText("0\u2264");
        SlaveAddressMinjLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

        SlaveAddressMaskMinjLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        SlaveAddressMaskMinjLabel.setText("0\u2264");
        SlaveAddressMaskMinjLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

        SlaveAddressMaskMaxjLabel.setHorizontalAlignment(SwingConstants.LEFT);
        SlaveAddressMaskMaxjLabel.setText("\u2264 0x3FF");
        SlaveAddressMaskMaxjLabel.setHorizontalTextPosition(SwingConstants.LEFT);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Horizontally: a label column, then a 49-pixel gap. Next comes a trailing-aligned column
        // where each min label sits 10 pixels left of a 99-pixel field, so both fields end at the
        // same x. Last is a column for the max labels that starts at 64 pixels wide and may grow,
        // then a 30-pixel margin.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(SlaveAddressMaskLabel)
                    .addComponent(SlaveAddressLabel))
                .addGap(49, 49, 49)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(SlaveAddressMaskMinjLabel)
                        .addGap(10, 10, 10)
                        .addComponent(I2CSlaveAddressMaskTextField, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(SlaveAddressMinjLabel)
                        .addGap(10, 10, 10)
                        .addComponent(I2CSlaveAddressTextField, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE)))
                .addGap(10, 10, 10)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(SlaveAddressMaxjLabel, GroupLayout.DEFAULT_SIZE, 64, Short.MAX_VALUE)
                    .addComponent(SlaveAddressMaskMaxjLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(30, 30, 30))
        );
        // Vertically the address row aligns its parts on the text baseline and the mask row on
        // their centers, with 10-pixel gaps above, between and below the rows.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(I2CSlaveAddressTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(SlaveAddressLabel)
                    .addComponent(SlaveAddressMinjLabel)
                    .addComponent(SlaveAddressMaxjLabel))
                .addGap(10, 10, 10)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(I2CSlaveAddressMaskTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(SlaveAddressMaskLabel)
                    .addComponent(SlaveAddressMaskMinjLabel)
                    .addComponent(SlaveAddressMaskMaxjLabel))
                .addGap(10, 10, 10))
        );

        jLabel1.setText("Enable I2C");

        // All three boxes start checked; displayCurrentInitializerSettings overwrites each of them
        // with the host's value.
        enableI2C.setSelected(true);
        enableI2C.setBorder(null);
        enableI2C.setHorizontalTextPosition(SwingConstants.LEADING);
        // Only a user click reaches this listener, because the programmatic setSelected calls
        // during redisplay fire no action event.
        enableI2C.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableI2CActionPerformed(evt);
            }
        });

        jLabel11.setText("Clock Stretching");

        enableSlewRate.setSelected(true);
        enableSlewRate.setBorder(null);
        enableSlewRate.setHorizontalTextPosition(SwingConstants.LEADING);
        enableSlewRate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableSlewRateActionPerformed(evt);
            }
        });

        enableClockStretch.setSelected(true);
        enableClockStretch.setBorder(null);
        enableClockStretch.setHorizontalTextPosition(SwingConstants.LEADING);
        enableClockStretch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableClockStretchActionPerformed(evt);
            }
        });


        GroupLayout settingsLayout = new GroupLayout(settings);
        settings.setLayout(settingsLayout);
        // Horizontally, jPanel1 sits 10 pixels in, and the rows above it form two columns. Labels
        // start 20 pixels in; after a 69-pixel gap come the check boxes and the combo, which is
        // fixed at 100 pixels wide. A trailing gap of at least 227 pixels closes each row.
        settingsLayout.setHorizontalGroup(
            settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addGap(20, 20, 20)
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel6)
                            .addComponent(jLabel10)
                            .addComponent(jLabel1)
                            .addComponent(jLabel11)
                        )
                        .addGap(69, 69, 69)
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(modeCmbBx, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                            .addComponent(enableClockStretch)
                            .addComponent(enableSlewRate)
                            .addComponent(enableI2C)))
                )
                .addContainerGap(227, Short.MAX_VALUE))
            );
        // Vertically the rows run Enable I2C, slew rate, clock stretching, the address mode combo,
        // then the addressing box, 10 pixels apart, with at least 19 pixels left below.
        settingsLayout.setVerticalGroup(
            settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addComponent(enableI2C))
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel10)
                    .addComponent(enableSlewRate))
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel11, GroupLayout.Alignment.TRAILING)
                    .addComponent(enableClockStretch, GroupLayout.Alignment.TRAILING))
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(modeCmbBx, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel6))
                .addGap(10, 10, 10)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(19, Short.MAX_VALUE))
        );

        // The outer layout stretches settings across the full width of getIt() but keeps it at its
        // preferred height, pushing any spare height into an empty gap beneath it.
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
    }

    /**
     * A JComboBox selection change fires one DESELECTED and one SELECTED item event; only the
     * SELECTED one sends A10M, because during DESELECTED the combo still remembers the old item, so
     * the redisplay's setSelectedItem would change the selection again and recurse. Unlike the
     * check boxes, this also fires when setSelectedItem in displayCurrentInitializerSettings
     * changes the selection. An index of -1 (nothing selected) or anything beyond 1 sends nothing.
     */
    private void modeCmbBxItemStateChanged(ItemEvent evt)
    {
        if (evt.getStateChange() != ItemEvent.SELECTED) {
            return;
        }
        switch (this.modeCmbBx.getSelectedIndex()) {
            case 0:
                // The selected item itself, not its index, is sent as the value, so the receiver
                // gets the same object the combo model supplied.
                fireViewerEvent("setting", "A10M", this.modeCmbBx.getSelectedItem());
                break;
            case 1:
                fireViewerEvent("setting", "A10M", this.modeCmbBx.getSelectedItem());
                break;
        }
    }

    private void modeCmbBxActionPerformed(ActionEvent evt) {

    }

    private void I2CSlaveAddressTextFieldActionPerformed(ActionEvent evt)
    {
        // verify's boolean result is ignored. Because the same verifier runs again when focus
        // later leaves the field, one edit can send its text twice: once on Enter and once on
        // focus loss.
        I2CSlaveAddressTextField.getInputVerifier().verify(I2CSlaveAddressTextField);
    }

    private void I2CSlaveAddressMaskTextFieldActionPerformed(ActionEvent evt)
    {
        // Mask counterpart of the address handler above, with the same Enter and focus-loss
        // behaviour.
        I2CSlaveAddressMaskTextField.getInputVerifier().verify(I2CSlaveAddressMaskTextField);
    }

    /**
     * Sends the box's new state as "enabled" or "disabled", the same strings
     * displayCurrentInitializerSettings compares against, so a value sent here shows up checked or
     * unchecked again on the next redisplay.
     */
    private void enableI2CActionPerformed(ActionEvent evt) {
        if(enableI2C.isSelected())
        {
            fireViewerEvent("setting", "I2CEN", "enabled");
        }
        else{
            fireViewerEvent("setting", "I2CEN", "disabled");
        }
    }
    /**
     * Same mapping for the slew rate box under the DISSLW key: a checked box sends "enabled" and
     * an unchecked box sends "disabled".
     */
    private void enableSlewRateActionPerformed(ActionEvent evt) {
        if(enableSlewRate.isSelected())
        {
            fireViewerEvent("setting", "DISSLW", "enabled");
        }
        else{
            fireViewerEvent("setting", "DISSLW", "disabled");
        }
    }

    /**
     * Same mapping for the clock stretching box under the STREN key.
     */
    private void enableClockStretchActionPerformed(ActionEvent evt) {
        if (enableClockStretch.isSelected())
        {
            fireViewerEvent("setting", "STREN", "enabled");
        }
        else {
            fireViewerEvent("setting", "STREN", "disabled");
        }
    }

}
