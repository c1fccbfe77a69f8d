/*
 * Builds the DAC settings panel and turns widget actions into "setting" viewer events keyed by the
 * mode's alias constants. The mode sends the opposite flow back through
 * displayCurrentInitializerSettings and enableDacOutput, which set widget states from the selected
 * initializer. Checkboxes and radio buttons listen for action events, which Swing fires on user
 * clicks but not on setSelected. Programmatic updates therefore do not echo back as new settings.
 */
package com.microchip.mplab.modules.mcc.modules.dac_9bit.v1;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.models.SettingComboBoxModel;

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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;

public class Dac9bitv1DefaultModeViewer extends ModeContainer {

    /**
     * Creates the DAC settings panel.
     */
    public Dac9bitv1DefaultModeViewer(List<Initializer> initializers, Setting positiveReference, boolean formatBit, String outputName) {
        initComponents();
        super.relayout();
        super.setInitializers(initializers);
        Color color = UIManager.getDefaults().getColor("PCG.backgroundColor");
        setBackground(color);
        this.settings.setBackground(color);
        this.chkEnableOUT.setText("Enable output on " + outputName);
        // formatBit reports whether the device has the format setting: true preselects right,
        // false selects left. The first display call then overrides this.
        if (formatBit) {
            rdbFormatRight.setSelected(true);
        } else {
            rdbFormatLeft.setSelected(true);

        }
        // The combo lists the options of the positive-reference setting, so its items match the
        // values stored in initializers.
        this.posRef.setModel(new SettingComboBoxModel(positiveReference));
    }

    /**
     * dacen must be non-null, while pinOut and formatState may be null; a null or non-"right"
     * format shows left, and a null pinOut leaves output unticked.
     */
    public void displayCurrentInitializerSettings(int selectedInitializer, String dacen, String pinOut, String positiveReference, String formatState) {
        super.setSelectedInitializer(selectedInitializer);
        if (dacen.equals("enabled")) {
            this.chkEnableDAC.setSelected(true);

        } else {
            this.chkEnableDAC.setSelected(false);

        }

        if (formatState != null && formatState.contains("right")) {
            rdbFormatRight.setSelected(true);
        } else {
            rdbFormatLeft.setSelected(true);

        }


        this.chkEnableOUT.setSelected("enabled".equals(pinOut));
        // The selected item is the stored option string, matched against the combo model's
        // entries.
        this.posRef.setSelectedItem(positiveReference);

    }

   public void setDACPin(boolean satate) {
        this.chkEnableOUT.setSelected(satate);
    }

    @Override
    protected void cleanUp() {
        super.cleanUp();
        removeAll();
    }

    /**
     * Called by the mode when the output pin is gained or lost; being setSelected, it sends no
     * event back.
     */
    public void enableDacOutput(boolean enable) {
        this.chkEnableOUT.setSelected(enable);
    }

    /**
     * This method is called from within the constructor to initialize the
     * form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        buttonGroup1 = new ButtonGroup();
        settings = new JPanel();
        chkEnableDAC = new JCheckBox();
        chkEnableOUT = new JCheckBox();
        jLabel3 = new JLabel();
        jLabel5 = new JLabel();
        rdbFormatLeft = new JRadioButton();
        rdbFormatRight = new JRadioButton();
        posRef = new JComboBox<>();

        // The border omits the top edge, and the panel is capped at 370 by 376 pixels.
        settings.setBorder(BorderFactory.createMatteBorder(0,1,1,1, new Color(0,0,0)));
        settings.setMaximumSize(new Dimension(370, 376));

        chkEnableDAC.setText("Enable DAC");
        // The checkbox listeners react only to user clicks, so setSelected calls from the mode do
        // not resend the setting.
        chkEnableDAC.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                chkEnableDACActionPerformed(evt);
            }
        });

        chkEnableOUT.setLabel("Enable DACOUT");
        chkEnableOUT.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                chkEnableOUTActionPerformed(evt);
            }
        });

        jLabel3.setText("Positive Reference");

        jLabel5.setText("DAC output format bit");

        // The shared group keeps exactly one format radio button selected.
        buttonGroup1.add(rdbFormatLeft);
        rdbFormatLeft.setText("left");
        rdbFormatLeft.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                rdbFormatLeftActionPerformed(evt);
            }
        });

        buttonGroup1.add(rdbFormatRight);
        rdbFormatRight.setText("right");
        rdbFormatRight.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                rdbFormatRightActionPerformed(evt);
            }
        });

        posRef.setToolTipText("Select a positive reference");

        // The combo reports through an item listener, which Swing notifies on every change of the
        // selected item, including programmatic ones.
        posRef.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent evt) {
                posRefItemStateChanged(evt);
            }
        });

        GroupLayout settingsLayout = new GroupLayout(settings);
        settings.setLayout(settingsLayout);
        // Horizontally, a 10 pixel left gap, the reference row and the DAC checkbox beside the
        // output checkbox, a format row, and a right gap of at least 278 pixels.
        settingsLayout.setHorizontalGroup(
            settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(settingsLayout.createSequentialGroup()
                                .addComponent(jLabel3)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(posRef, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addComponent(chkEnableDAC))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(chkEnableOUT))
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addComponent(jLabel5)
                        .addGap(8, 8, 8)
                        .addComponent(rdbFormatLeft)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(rdbFormatRight)))
                .addContainerGap(278, Short.MAX_VALUE))
        );
        // Vertically, three rows spaced 10 pixels apart: checkboxes, positive reference, then
        // output format.
        settingsLayout.setVerticalGroup(
            settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(chkEnableDAC)
                    .addComponent(chkEnableOUT))
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(posRef, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(rdbFormatLeft)
                    .addComponent(rdbFormatRight))
                .addContainerGap(10, Short.MAX_VALUE))
        );

        chkEnableOUT.getAccessibleContext().setAccessibleName("Enable OUT");

        // The settings panel fills the container's width at its preferred height, with up to 53
        // pixels of stretchable space beneath it.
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
                .addGap(0, 53, Short.MAX_VALUE))
        );
    }

    /**
     * Both format handlers send the justification text as the DACFM option; the mode stores it as
     * is.
     */
    private void rdbFormatLeftActionPerformed(final ActionEvent evt) {
        fireViewerEvent("setting", Dac9bitv1DefaultMode.FORMAT_BIT, Dac9bitv1DefaultMode.LEFT_JUSTIFIED);
    }

    private void rdbFormatRightActionPerformed(final ActionEvent evt) {
        fireViewerEvent("setting", Dac9bitv1DefaultMode.FORMAT_BIT, Dac9bitv1DefaultMode.RIGHT_JUSTIFIED);
    }

    /**
     * Sends "enabled" or "disabled" according to the checkbox state after the click.
     */
    private void chkEnableDACActionPerformed(final ActionEvent evt) {
        fireViewerEvent("setting", Dac9bitv1DefaultMode.DAC_ENABLE, this.chkEnableDAC.isSelected() ? "enabled" : "disabled");
    }

    /**
     * The mode uses this value to request or release the output pin before storing it.
     */
    private void chkEnableOUTActionPerformed(final ActionEvent evt) {
        fireViewerEvent("setting", Dac9bitv1DefaultMode.PIN_OUTPUT, this.chkEnableOUT.isSelected() ? "enabled" : "disabled");
    }

    /**
     * Sends the selected item's text, such as FVR or VREF+, which the mode tests to choose which
     * module or pin to claim.
     */
    private void posRefItemStateChanged(final ItemEvent evt) {
        fireViewerEvent("setting", Dac9bitv1DefaultMode.SOURCE_POSITIVE, this.posRef.getSelectedItem().toString());

    }

 
    // Variables declaration
    private ButtonGroup buttonGroup1;
    private JCheckBox chkEnableDAC;
    private JCheckBox chkEnableOUT;
    private JLabel jLabel3;
    private JLabel jLabel5;
    /**
     * Raw combo box whose items come from the SettingComboBoxModel set in the constructor.
     */
    private JComboBox posRef;
    private JRadioButton rdbFormatLeft;
    private JRadioButton rdbFormatRight;
    private JPanel settings;
    // End of variables declaration
}
