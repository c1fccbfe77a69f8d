/*
 * Swing panel that shows one HLVD initializer's settings and turns each user action into a viewer
 * event for Hlvdv3DefaultMode. The mode pushes state in through displayCurrentInitializerSettings
 * and setHLVDInterrupt, and calls the former again after every viewer event it handles. Each
 * control's handler fires a "setting" event whose property is a register alias (HLVDEN, HLVDL,
 * VDIR) or "interrupt", and whose value is the option string the mode stores and later compares
 * against. Setting values on the controls from code does not echo back as events, except for the
 * level combo box, whose listener filters by selection state.
 */
package com.microchip.mplab.modules.mcc.modules.hlvd.v3;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.models.SettingComboBoxModel;

import java.awt.Color;
import java.util.List;

import javax.swing.UIManager;

/**
 * UI for High/Low voltage detection configuration mode.
 *
 */
public class Hlvdv3DefaultModeViewer extends ModeContainer {
    /** Creates new form Hlvdv3DefaultModeViewer */
    public Hlvdv3DefaultModeViewer(List<Initializer> initializers, Setting hlvdLevels) {
        // initComponents must run first: it creates every control field, and they stay null until
        // then, so the background and model calls below would throw if moved above it.
        initComponents();
        super.relayout();
        super.setInitializers(initializers);

        // If the look and feel has no "PCG.backgroundColor" entry this is null, and a null
        // background makes Swing components use their parent's background.
        Color color = UIManager.getDefaults().getColor("PCG.backgroundColor");
        setBackground(color);
        settings.setBackground(color);
        
        // The entries come from the Setting that the mode looks up by the HLVDL alias, so the
        // combo lists exactly that setting's options.
        boxHLVDL.setModel(new SettingComboBoxModel(hlvdLevels));
    }

    /**
     * Values are the initializer's stored option strings. Example: enable "enabled" and magnitude
     * "Falls Below Trip Point" check the enable box and select minLevelDetect. Any magnitude other
     * than the exceeds constant, including an unknown one, selects the "drops below" button. A
     * null enable or magnitude throws.
     */
    public void displayCurrentInitializerSettings(int selectedInitializer, String enable, String levels, String magnitude) {
        super.setSelectedInitializer(selectedInitializer);

        // setSelected on a button fires no ActionEvent, so these updates do not send viewer events
        // back to the mode.
        enableHLVD.setSelected(enable.equals("enabled"));
        boxHLVDL.setSelectedItem(levels);
        if (magnitude.equals(Hlvdv3DefaultMode.OPTION_HLVD_MAGNITUDE_EXCEEDS)){
            maxLevelDetect.setSelected(true);
        } else {
            minLevelDetect.setSelected(true);
        }
    }

    /**
     * Called once by the mode when the viewer is built. displayCurrentInitializerSettings never
     * touches this box, so it keeps one state shared by all initializers.
     */
    public void setHLVDInterrupt(boolean state) {
        enableHLVDInterrupt.setSelected(state);
    }
    /**
     * Removes the listener and all the components added to this mode
     */
    @Override
    protected void cleanUp() {
        // The mode removes itself as listener before calling this and drops its reference
        // afterwards.
        super.cleanUp();
        this.removeAll();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */

    private void initComponents() {

        // The ButtonGroup keeps the two magnitude radio buttons mutually exclusive, so selecting
        // one in displayCurrentInitializerSettings clears the other.
        hlvdMagnitude = new javax.swing.ButtonGroup();
        settings = new javax.swing.JPanel();
        enableHLVD = new javax.swing.JCheckBox();
        jLabel1 = new javax.swing.JLabel();
        boxHLVDL = new com.microchip.mplab.modules.pcg.core.ui.WideComboBox();
        jLabel2 = new javax.swing.JLabel();
        minLevelDetect = new javax.swing.JRadioButton();
        maxLevelDetect = new javax.swing.JRadioButton();
        enableHLVDInterrupt = new javax.swing.JCheckBox();

        // Black one-pixel border on the left, bottom and right only, with no top edge.
        settings.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 1, 1, 1, new java.awt.Color(0, 0, 0)));
        settings.setMaximumSize(new java.awt.Dimension(370, 376));

        enableHLVD.setText("Enable HLVD");
        enableHLVD.setToolTipText("High/Low-Voltage Detect Power Enable");
        enableHLVD.setBorder(null);
        enableHLVD.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        // Action events fire only on user clicks, so this handler runs only for user changes,
        // never for setSelected calls made from code.
        enableHLVD.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                enableHLVDActionPerformed(evt);
            }
        });

        jLabel1.setText("Select the MIN/MAX voltage levels:");

        boxHLVDL.setMaximumRowCount(20);
        boxHLVDL.setToolTipText("Voltage Detection Levels");
        boxHLVDL.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                boxHLVDLItemStateChanged(evt);
            }
        });

        jLabel2.setText("Monitor Vdd and raise interrupt flag for:");

        hlvdMagnitude.add(minLevelDetect);
        minLevelDetect.setText("drops below MIN level");
        minLevelDetect.setToolTipText("Event occurs when voltage equals or falls below trip point (HLVDL<3:0>)");
        minLevelDetect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                minLevelDetectActionPerformed(evt);
            }
        });

        hlvdMagnitude.add(maxLevelDetect);
        maxLevelDetect.setText("rises above MAX level");
        maxLevelDetect.setToolTipText("Event occurs when voltage equals or exceeds trip point (HLVDL<3:0>)");
        maxLevelDetect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                maxLevelDetectActionPerformed(evt);
            }
        });

        // Three rows: the enable box, the level label with the combo, and the magnitude label with
        // both radio buttons. The trailing gaps grow up to Short.MAX_VALUE, so extra width or
        // height goes to the right and bottom.
        javax.swing.GroupLayout settingsLayout = new javax.swing.GroupLayout(settings);
        settings.setLayout(settingsLayout);
        settingsLayout.setHorizontalGroup(
            settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(enableHLVD)
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(boxHLVDL, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(minLevelDetect)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(maxLevelDetect)))
                .addContainerGap(103, Short.MAX_VALUE))
        );
        settingsLayout.setVerticalGroup(
            settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(enableHLVD)
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(boxHLVDL, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(minLevelDetect)
                    .addComponent(maxLevelDetect))
                .addContainerGap(77, Short.MAX_VALUE))
        );

        enableHLVDInterrupt.setText("Enable HLVD Interrupt");
        enableHLVDInterrupt.setToolTipText("Add HLVD Interrupt Service Routine");
        enableHLVDInterrupt.setBorder(null);
        enableHLVDInterrupt.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        enableHLVDInterrupt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                enableHLVDInterruptActionPerformed(evt);
            }
        });

        // Outer layout: the settings panel fills the width, and the interrupt box sits below it
        // with 10-pixel gaps above and below.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getIt());
        getIt().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(settings, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(enableHLVDInterrupt)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(settings, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(10, 10, 10)
                .addComponent(enableHLVDInterrupt)
                .addGap(10, 10, 10))
        );
    }

    private void enableHLVDActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_enableHLVDActionPerformed
        // The "enabled"/"disabled" strings are the same values displayCurrentInitializerSettings
        // checks. The mode stores them on the selected initializer under HLVDEN.
        fireViewerEvent("setting", Hlvdv3DefaultMode.SETTING_HLVD_ENABLE, enableHLVD.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_enableHLVDActionPerformed

    private void boxHLVDLItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_boxHLVDLItemStateChanged
        // getSelectedItem is passed unconverted; the mode calls toString on it, so the entries'
        // string form must equal the option strings such as "external". Only the selection is sent:
        // the deselection of the old item, sent too, made the mode set the combo again endlessly.
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            fireViewerEvent("setting", Hlvdv3DefaultMode.SETTING_HLVD_LEVEL, boxHLVDL.getSelectedItem());
        }
    }//GEN-LAST:event_boxHLVDLItemStateChanged

    private void minLevelDetectActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_minLevelDetectActionPerformed
        // Sends the mode's own option constant, so the stored VDIR value round-trips: any value
        // not equal to the exceeds constant shows as this button.
        fireViewerEvent("setting", Hlvdv3DefaultMode.SETTING_HLVD_MAGNITUDE, Hlvdv3DefaultMode.OPTION_HLVD_MAGNITUDE_FALLS);
    }//GEN-LAST:event_minLevelDetectActionPerformed

    private void maxLevelDetectActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_maxLevelDetectActionPerformed
        // The exceeds constant sent here is the only magnitude value that
        // displayCurrentInitializerSettings shows as maxLevelDetect.
        fireViewerEvent("setting", Hlvdv3DefaultMode.SETTING_HLVD_MAGNITUDE, Hlvdv3DefaultMode.OPTION_HLVD_MAGNITUDE_EXCEEDS);
    }//GEN-LAST:event_maxLevelDetectActionPerformed

    private void enableHLVDInterruptActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_enableHLVDInterruptActionPerformed
        // "interrupt" is not a register alias. The mode handles it apart from the initializer
        // settings, adding the HLVDI interrupt source on "enabled" and removing it otherwise.
        fireViewerEvent("setting", "interrupt", enableHLVDInterrupt.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_enableHLVDInterruptActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private com.microchip.mplab.modules.pcg.core.ui.WideComboBox boxHLVDL;
    private javax.swing.JCheckBox enableHLVD;
    private javax.swing.JCheckBox enableHLVDInterrupt;
    private javax.swing.ButtonGroup hlvdMagnitude;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JRadioButton maxLevelDetect;
    private javax.swing.JRadioButton minLevelDetect;
    private javax.swing.JPanel settings;
    // End of variables declaration//GEN-END:variables

}
