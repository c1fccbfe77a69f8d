/*
 * Builds and runs the settings panel for the I2C master mode, with an enable checkbox, a slew rate
 * checkbox, a slave address combo box, a baud rate generator text field and a read-only clock
 * frequency label. Values flow in from the core through displayCurrentInitializerSettings and
 * displayFrequency, which set the widgets. User edits flow out as viewer events of type "setting"
 * with the keys I2CEN, DISSLW, A10M and dividerChanged. All widgets are created by initComponents,
 * so every other member depends on the constructor having run it first.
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
import java.text.DecimalFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * A basic Viewer that shows you how you can convert an existing GUI (MatisseEditor)
 * to work with the PCG infrastructure.
 *
 */
public class I2cv2DefaultModeViewerI2CMaster extends ModeContainer {

    /**
     * Builds the widgets before relayout and setInitializers run, binds the combo box to the given
     * slave address mode setting, and installs the verifier that reports divider edits.
     */
    public I2cv2DefaultModeViewerI2CMaster(List<Initializer> initializers, Setting slaveAddressMode) {
        super();
        initComponents();
        // selector for initializer pages (e.g. combobox like device selector)
        super.relayout();
        // set list of initializers (needed only when you add a initializer selector)
        super.setInitializers(initializers);

        // The same color goes on this container and on the settings panel, so the bordered panel
        // blends with its parent.
        Color color = UIManager.getDefaults().getColor("PCG.backgroundColor");
        this.setBackground(color);
        settings.setBackground(color);
        //modeCmbBx initialization
        modeCmbBx.setModel(new SettingComboBoxModel(slaveAddressMode));

        // report the divider value whenever the field is verified
        ClockDividerTextField.setInputVerifier(new InputVerifier() {

            // Always returns true, so focus is never held in the field. The raw text goes out
            // unchanged, even if it lies outside the range shown by the labels. Swing runs the
            // verifier when focus leaves, and the Enter key also calls it, so one edit can be
            // reported more than once.
            @Override
            public boolean verify(JComponent jc) {
                fireViewerEvent("setting", "dividerChanged", ClockDividerTextField.getText());
                return true;
            }
        });
    }

    /**
     * Call from Core. setSelectedInitializer() must
     * be called if you have a initializer selector.
     */
    public void displayCurrentInitializerSettings(int selectedInitializer,
                                                  String i2cEnable,
                                                  String i2cAddressMode,
                                                  String i2cSlewRateEnable,
                                                  String i2cClockDivider,
                                                  String i2cFrequencyValue) {
        
        // Selects the initializer page before any widget is updated.
        super.setSelectedInitializer(selectedInitializer);
        // Only the exact string "enabled" checks the box; any other value, such as "disabled" or a
        // different case, clears it. A null argument throws here, so every string argument must be
        // non-null.
        if (i2cEnable.equals("enabled")){
            enableI2C.setSelected(true);
        }
        else{
            enableI2C.setSelected(false);
        }
        if (i2cSlewRateEnable.equals("enabled")){
            enableSlewRate.setSelected(true);
        }
        else{   
            enableSlewRate.setSelected(false);
        }
    
        // setText fires no action event and does not call the verifier, so showing the stored
        // divider does not send dividerChanged back.
        ClockDividerTextField.setText(i2cClockDivider);
        // Initialize I2C Slave Address Mode ComboBox
        modeCmbBx.setSelectedItem(i2cAddressMode);
        // The selection is still synced, but the combo box and its label are hidden on every
        // display call, so the user cannot change the address mode from this view. If
        // setSelectedItem changes the selection, it fires an item event, which sends A10M back to
        // the core.
        modeCmbBx.setVisible(false);
        ComboBoxLabel.setVisible(false);
        // A non-numeric string falls back to 0.0 instead of failing the whole display.
        double freq;
        try{
            freq = Double.parseDouble(i2cFrequencyValue);
        }
        catch(NumberFormatException e){
            freq = 0.0;
        }
        

        displayFrequency(freq);
    }
 
    /**
     * Formats with a grouping separator and no decimals, rounding half to even. For example,
     * 400000.0 becomes "400,000 Hz" and 99999.6 becomes "100,000 Hz" in an English locale, because
     * the separator comes from the default locale.
     */
    public void displayFrequency(double freq) {
        DecimalFormat formatter;
        formatter = new DecimalFormat("#,###");
        String spiFreqValue = formatter.format(freq);
        String dispFreq = spiFreqValue + " Hz";

        i2cClockFrequencyLabel.setText(dispFreq);
    }

    /*
     * Clean up the container and remove all of its components.
     */
    @Override
    protected void cleanUp() {
        // Runs the base cleanup first, then detaches every child component from this container.
        super.cleanUp();
        removeAll();
    }

    /**
     * This method is called from within the constructor to initialize
     * the form. WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Creates every widget field. The defaults set below (both checkboxes checked, divider
        // "0x2") stay visible until the core calls displayCurrentInitializerSettings.
        settings = new JPanel();
        ComboBoxLabel = new JLabel();
        modeCmbBx = new WideComboBox();
        jLabel10 = new JLabel();
        jPanel1 = new JPanel();
        I2CClockLabel = new JLabel();
        ClockdividerLabel1 = new JLabel();
        ClockDividerTextField = new JTextField();
        jLabel19 = new JLabel();
        jLabel18 = new JLabel();
        i2cClockFrequencyLabel = new JLabel();
        jLabel1 = new JLabel();
        enableI2C = new JCheckBox();
        enableSlewRate = new JCheckBox();

        // The top edge has no border, so the panel joins whatever sits above it.
        settings.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, new Color(0, 0, 0)));
        settings.setMaximumSize(new Dimension(370, 376));

        ComboBoxLabel.setText("Slave Address");

        // The item listener does the work. The action listener is also registered but leads to an
        // empty handler.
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

        jPanel1.setBorder(BorderFactory.createTitledBorder("I2C Clock"));

        I2CClockLabel.setText("I2C Clock Frequency");

        ClockdividerLabel1.setText("Baud Rate Generator Value");

        ClockDividerTextField.setHorizontalAlignment(JTextField.CENTER);
        // Matches the lower bound shown by jLabel18.
        ClockDividerTextField.setText("0x2");
        ClockDividerTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ClockDividerTextFieldActionPerformed(evt);
            }
        });

        jLabel19.setHorizontalAlignment(SwingConstants.LEFT);
        // The labels only show the range 0x2 to 0x1FF; nothing in this class checks the typed
        // value against it.
        jLabel19.setText("\u2264 0x1FF");
        jLabel19.setHorizontalTextPosition(SwingConstants.LEFT);

        jLabel18.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel18.setText("0x2 \u2264");
        jLabel18.setHorizontalTextPosition(SwingConstants.RIGHT);

        // Placeholder text, replaced by displayFrequency.
        i2cClockFrequencyLabel.setText(":");

        // The clock panel has two rows: the divider field between its range labels, then the
        // frequency label below it.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(ClockdividerLabel1)
                    .addComponent(I2CClockLabel))
                .addGap(18, 18, 18)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel18)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(ClockDividerTextField, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel19))
                    .addComponent(i2cClockFrequencyLabel, GroupLayout.PREFERRED_SIZE, 173, GroupLayout.PREFERRED_SIZE))
                .addGap(46, 46, 46))
        );
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(ClockDividerTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(ClockdividerLabel1)
                    .addComponent(jLabel19)
                    .addComponent(jLabel18))
                .addGap(10, 10, 10)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(I2CClockLabel)
                    .addComponent(i2cClockFrequencyLabel, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE))
                .addGap(10, 10, 10))
        );

        jLabel1.setText("Enable I2C");

        enableI2C.setSelected(true);
        enableI2C.setBorder(null);
        enableI2C.setHorizontalTextPosition(SwingConstants.LEADING);
        enableI2C.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableI2CActionPerformed(evt);
            }
        });

        enableSlewRate.setSelected(true);
        enableSlewRate.setBorder(null);
        enableSlewRate.setHorizontalTextPosition(SwingConstants.LEADING);
        enableSlewRate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableSlewRateActionPerformed(evt);
            }
        });

        // Stacks the enable, slew rate and address rows in a label column and a widget column,
        // with the clock panel beneath them.
        GroupLayout settingsLayout = new GroupLayout(settings);
        settings.setLayout(settingsLayout);
        settingsLayout.setHorizontalGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addGap(20, 20, 20)
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 77, GroupLayout.PREFERRED_SIZE)
                            .addComponent(ComboBoxLabel, GroupLayout.PREFERRED_SIZE, 98, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel10))
                        .addGap(64, 64, 64)
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(modeCmbBx, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                            .addComponent(enableSlewRate)
                            .addComponent(enableI2C)))
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(177, Short.MAX_VALUE))
        );
        settingsLayout.setVerticalGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addComponent(enableI2C))
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(enableSlewRate)
                    .addComponent(jLabel10))
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(ComboBoxLabel)
                    .addComponent(modeCmbBx, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(10, 10, 10)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(28, Short.MAX_VALUE))
        );

        // Places the settings panel in the container from getIt(), stretched to full width. A
        // trailing gap takes up any extra height.
        GroupLayout layout = new GroupLayout(getIt());
        getIt().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(settings, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(settings, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Both cases send the same event, and an index of -1 (no selection) sends nothing. The event's
     * state change is not checked, so a change fires for both the deselected and the selected
     * item, sending A10M twice with the new item.
     */
    private void modeCmbBxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_modeCmbBxItemStateChanged
        switch (modeCmbBx.getSelectedIndex()) {
            case 0:
                fireViewerEvent("setting", "A10M", modeCmbBx.getSelectedItem());
                break;
            case 1:
                fireViewerEvent("setting", "A10M", modeCmbBx.getSelectedItem());
                break;
            default:
                break;
        }
    }//GEN-LAST:event_modeCmbBxItemStateChanged

    private void modeCmbBxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_modeCmbBxActionPerformed
    }//GEN-LAST:event_modeCmbBxActionPerformed

    /**
     * Enter goes through the installed verifier, so it reports the divider the same way a focus
     * change does. The verifier is always set by the constructor.
     */
    private void ClockDividerTextFieldActionPerformed(ActionEvent evt) {//GEN-FIRST:event_ClockDividerTextFieldActionPerformed
        ClockDividerTextField.getInputVerifier().verify(ClockDividerTextField);
    }//GEN-LAST:event_ClockDividerTextFieldActionPerformed

    /**
     * Sends the same "enabled"/"disabled" words that displayCurrentInitializerSettings reads for
     * i2cEnable, so the state round-trips.
     */
    private void enableI2CActionPerformed(ActionEvent evt) {//GEN-FIRST:event_enableI2CActionPerformed
        if(enableI2C.isSelected()) {
            fireViewerEvent("setting", "I2CEN", "enabled");
        } else {
            fireViewerEvent("setting", "I2CEN", "disabled");
        }
        
    }//GEN-LAST:event_enableI2CActionPerformed

    /**
     * A checked box sends "enabled" under DISSLW, which is the value
     * displayCurrentInitializerSettings maps back to a checked box.
     */
    private void enableSlewRateActionPerformed(ActionEvent evt) {//GEN-FIRST:event_enableSlewRateActionPerformed
        if(enableSlewRate.isSelected()) {
            fireViewerEvent("setting", "DISSLW", "enabled");
        } else {
            fireViewerEvent("setting", "DISSLW", "disabled");
        }
        
    }//GEN-LAST:event_enableSlewRateActionPerformed


// Variables declaration - do not modify//GEN-BEGIN:variables
    private JTextField ClockDividerTextField;
    private JLabel ClockdividerLabel1;
    private JLabel ComboBoxLabel;
    private JLabel I2CClockLabel;
    private JCheckBox enableI2C;
    private JCheckBox enableSlewRate;
    /**
     * Shows the formatted frequency text from displayFrequency.
     */
    private JLabel i2cClockFrequencyLabel;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel18;
    private JLabel jLabel19;
    private JPanel jPanel1;
    /**
     * Its model wraps the slave address mode setting passed to the constructor.
     */
    private WideComboBox modeCmbBx;
    private JPanel settings;
    // End of variables declaration//GEN-END:variables
}
