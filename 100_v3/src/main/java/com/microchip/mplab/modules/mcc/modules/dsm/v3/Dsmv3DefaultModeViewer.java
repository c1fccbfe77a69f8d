/*
 * Shows and edits one modulator configuration as a Swing form: an enable checkbox, an
 * output-polarity checkbox, a modulation-source combo box, and two carrier groups that each have a
 * source combo box, a polarity checkbox and a sync checkbox. Values come in through
 * displayCurrentInitializerSettings, which turns text such as "enabled" and "inverted" into
 * control states. User edits go out through fireViewerEvent as a "setting" event with a key (MDEN,
 * MDOPOL, MDMS, MDCH, MDCHPOL, MDCHSYNC, MDCL, MDCLPOL, MDCLSYNC) and a text value. Each source
 * selection is also mapped by selectModuleName to a module name, stored in mux1, mux2 or mux3, and
 * displayMessage joins the non-null names into the label passed to setUsingModuleLabel.
 */
package com.microchip.mplab.modules.mcc.modules.dsm.v3;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.models.SettingComboBoxModel;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;

/**
 * A ModeContainer whose controls are built by initComponents and whose three combo boxes take
 * their choices from the Setting objects given to the constructor.
 */
public class Dsmv3DefaultModeViewer extends ModeContainer
{
    /**
     * The three Setting arguments back the modulation-source, high-carrier and low-carrier combo
     * boxes, in that order; initializerList goes to the superclass as passed.
     */
    public Dsmv3DefaultModeViewer(List<Initializer> initializerList,
        Setting modulationSourceSetting,
        Setting highChannelSetting,
        Setting lowChannelSetting )
    {
        // Must run first: it creates every Swing field, including settings and the combo boxes,
        // which the following lines dereference and would otherwise find null.
        initComponents();
        super.relayout();
        super.setInitializers(initializerList);

        // apply the PCG background color to the viewer and its settings panel
        Color backgroundColor = UIManager.getDefaults().getColor( "PCG.backgroundColor");
        // UIDefaults.getColor returns null when the key holds no Color, and a null background
        // makes both components inherit their parent's background.
        this.setBackground( backgroundColor);
        this.settings.setBackground( backgroundColor);

        // The models are attached after initComponents, so the item listeners registered there are
        // already in place when each box receives its model.
        modSrcBox.setModel(new SettingComboBoxModel(modulationSourceSetting));
        highCarrierSrcBox.setModel( new SettingComboBoxModel( highChannelSetting));
        lowCarrierSrcBox.setModel( new SettingComboBoxModel( lowChannelSetting));
    }

    /**
     * Loads one initializer's values into the controls. Each string compared with equals must be
     * non-null or a NullPointerException is thrown. A polarity checkbox is checked only for
     * exactly "inverted", and an enable or sync checkbox only for exactly "enabled", so any other
     * text, such as "disabled" or "not inverted", clears it.
     */
    public void displayCurrentInitializerSettings( 
            int selectedInitializer,
            String modulatorEnableValue,
            String modulatorPolarity, 
            String modulationData, 
            String modulationSource,
            String highCarrierSource,
            String highCarrierPolarity,
            String highCarrierSync,
            String lowCarrierSource,
            String lowCarrierPolarity,
            String lowCarrierSync
            )
    {
        // Records which initializer these values belong to before any control changes.
        super.setSelectedInitializer(selectedInitializer);
        // JCheckBox.setSelected raises no ActionEvent, so none of these checkbox updates reach the
        // action handlers or get sent back out through fireViewerEvent.
        if (modulatorEnableValue.equals("enabled"))
        {
            modulatorEnable.setSelected(true);
        }
        else
        {
            modulatorEnable.setSelected(false);
        }
        if (modulatorPolarity.equals("inverted"))
        {
            outputPolarityInverted.setSelected(true);
        }
        else
        {
            outputPolarityInverted.setSelected(false);
        }
        
        // If this selection produces an ItemEvent.SELECTED, modSrcBoxItemStateChanged runs and
        // also recomputes mux1 and the module label.
        modSrcBox.setSelectedItem(modulationSource);
        
        // Same for the high carrier: a resulting SELECTED event refreshes mux2.
        highCarrierSrcBox.setSelectedItem(highCarrierSource);
        if (highCarrierPolarity.equals("inverted"))
        {
            highCarrierPolarityInverted.setSelected(true);
        }
        else
        {
            highCarrierPolarityInverted.setSelected(false);
        }
        if (highCarrierSync.equals("enabled"))
        {
            highCarrierSync1.setSelected(true);
        }
        else
        {
            highCarrierSync1.setSelected(false);
        }

        // Same for the low carrier: a resulting SELECTED event refreshes mux3.
        lowCarrierSrcBox.setSelectedItem(lowCarrierSource);
        if (lowCarrierPolarity.equals("inverted"))
        {
            lowCarrierPolarityInverted.setSelected(true);
        }
        else
        {
            lowCarrierPolarityInverted.setSelected(false);
        }
        if (lowCarrierSync.equals("enabled"))
        {
            lowCarrierSync1.setSelected(true);
        }
        else
        {
            lowCarrierSync1.setSelected(false);
        }
    }

    /**
     * The superclass cleans up first, then every child component, including the settings panel, is
     * removed from this container.
     */
    @Override
    protected void cleanUp()
    {
        super.cleanUp();
        this.removeAll();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Every component is created before any is configured, because the listeners and layouts
        // below refer to several of them.
        settings = new javax.swing.JPanel();
        modulatorEnable = new javax.swing.JCheckBox();
        highCarrierPanel = new javax.swing.JLayeredPane();
        jLabel6 = new javax.swing.JLabel();
        highCarrierSrcBox = new javax.swing.JComboBox();
        highCarrierPolarityInverted = new javax.swing.JCheckBox();
        highCarrierSync1 = new javax.swing.JCheckBox();
        lowCarrierPanel = new javax.swing.JLayeredPane();
        jLabel19 = new javax.swing.JLabel();
        lowCarrierSrcBox = new javax.swing.JComboBox();
        lowCarrierPolarityInverted = new javax.swing.JCheckBox();
        lowCarrierSync1 = new javax.swing.JCheckBox();
        outputPolarityInverted = new javax.swing.JCheckBox();
        modSrcBox = new javax.swing.JComboBox();
        jLabel11 = new javax.swing.JLabel();

        // The matte border draws 1-pixel black lines on the left, bottom and right edges only,
        // leaving the top edge open.
        settings.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, new Color(0, 0, 0)));
        // Caps the panel at 370 by 376 pixels.
        settings.setMaximumSize(new java.awt.Dimension(370, 376));

        // Checked initially; displayCurrentInitializerSettings overwrites this with the
        // initializer's own value.
        modulatorEnable.setSelected(true);
        modulatorEnable.setText("Enable Modulator");
        modulatorEnable.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        modulatorEnable.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                modulatorEnableActionPerformed(evt);
            }
        });

        // highCarrierPanel keeps JLayeredPane's null layout, so each child is positioned by an
        // absolute setBounds call after being added; lowCarrierPanel gets a GroupLayout further
        // down instead.
        highCarrierPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("High Carrier"));

        jLabel6.setText("Carrier:");
        highCarrierPanel.add(jLabel6);
        jLabel6.setBounds(10, 20, 50, 20);

        // Font style 0 is plain, at size 11.
        highCarrierSrcBox.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        // Up to 10 rows show in the popup before it scrolls.
        highCarrierSrcBox.setMaximumRowCount(10);
        highCarrierSrcBox.setToolTipText("Modulator Data High Carrier Selection");
        // The box's preferred width is computed from this sample string rather than from the
        // longest item in the model.
        highCarrierSrcBox.setPrototypeDisplayValue("Chip_VSS");
        highCarrierSrcBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                highCarrierSrcBoxItemStateChanged(evt);
            }
        });
        highCarrierSrcBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                highCarrierSrcBoxActionPerformed(evt);
            }
        });
        highCarrierPanel.add(highCarrierSrcBox);
        highCarrierSrcBox.setBounds(60, 20, 140, 27);

        highCarrierPolarityInverted.setText("Invert Polarity");
        highCarrierPolarityInverted.setToolTipText("High Carrier signal is inverted");
        highCarrierPolarityInverted.setBorder(null);
        highCarrierPolarityInverted.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                highCarrierPolarityInvertedActionPerformed(evt);
            }
        });
        highCarrierPanel.add(highCarrierPolarityInverted);
        // Rows in this panel sit 30 pixels apart: the carrier row at y 20, polarity at y 50, sync
        // at y 80, all starting at x 10 except the combo box at x 60.
        highCarrierPolarityInverted.setBounds(10, 50, 160, 20);

        highCarrierSync1.setText("Synchronize Carrier");
        highCarrierSync1.setToolTipText("Modulator waits for a falling edge on the high time carrier signal before allowing a switch to the low time carrier");
        highCarrierSync1.setBorder(null);
        highCarrierSync1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                highCarrierSync1ActionPerformed(evt);
            }
        });
        highCarrierPanel.add(highCarrierSync1);
        highCarrierSync1.setBounds(10, 80, 170, 20);

        lowCarrierPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Low Carrier"));

        // The low-carrier controls are never passed to add; GroupLayout adds each one to
        // lowCarrierPanel itself when it appears in the groups below.
        jLabel19.setText("Carrier:");

        lowCarrierSrcBox.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        lowCarrierSrcBox.setMaximumRowCount(10);
        lowCarrierSrcBox.setToolTipText("Modulator Data Low Carrier Selection");
        lowCarrierSrcBox.setPrototypeDisplayValue("Chip_VSS");
        lowCarrierSrcBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                lowCarrierSrcBoxItemStateChanged(evt);
            }
        });

        lowCarrierPolarityInverted.setText("Invert Polarity");
        lowCarrierPolarityInverted.setToolTipText("Low Carrier signal is inverted");
        lowCarrierPolarityInverted.setBorder(null);
        lowCarrierPolarityInverted.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lowCarrierPolarityInvertedActionPerformed(evt);
            }
        });

        lowCarrierSync1.setText("Synchronize Carrier");
        lowCarrierSync1.setToolTipText("Modulator waits for a falling edge on the low time carrier signal before allowing a switch to the high time carrier");
        lowCarrierSync1.setBorder(null);
        lowCarrierSync1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lowCarrierSync1ActionPerformed(evt);
            }
        });

        // Horizontally, the two checkboxes start after a 10-pixel gap, and the label plus the
        // 140-pixel combo box form a trailing row that ends 10 pixels from the right edge.
        GroupLayout lowCarrierPanelLayout = new GroupLayout(lowCarrierPanel);
        lowCarrierPanel.setLayout(lowCarrierPanelLayout);
        lowCarrierPanelLayout.setHorizontalGroup(
            lowCarrierPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(lowCarrierPanelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(lowCarrierPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lowCarrierSync1, GroupLayout.PREFERRED_SIZE, 166, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lowCarrierPolarityInverted, GroupLayout.PREFERRED_SIZE, 152, GroupLayout.PREFERRED_SIZE)))
            .addGroup(GroupLayout.Alignment.TRAILING, lowCarrierPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel19)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lowCarrierSrcBox, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
                .addGap(10, 10, 10))
        );
        // Vertically: a 2-pixel top gap, the label and combo box sharing a baseline, then 12
        // pixels to the polarity checkbox and 10 more to the sync checkbox, each 20 pixels high.
        lowCarrierPanelLayout.setVerticalGroup(
            lowCarrierPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(lowCarrierPanelLayout.createSequentialGroup()
                .addGap(2, 2, 2)
                .addGroup(lowCarrierPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel19, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lowCarrierSrcBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(12, 12, 12)
                .addComponent(lowCarrierPolarityInverted, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addGap(10, 10, 10)
                .addComponent(lowCarrierSync1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
        );

        // Puts the four low-carrier controls on the layered pane's DEFAULT_LAYER.
        lowCarrierPanel.setLayer(jLabel19, javax.swing.JLayeredPane.DEFAULT_LAYER);
        lowCarrierPanel.setLayer(lowCarrierSrcBox, javax.swing.JLayeredPane.DEFAULT_LAYER);
        lowCarrierPanel.setLayer(lowCarrierPolarityInverted, javax.swing.JLayeredPane.DEFAULT_LAYER);
        lowCarrierPanel.setLayer(lowCarrierSync1, javax.swing.JLayeredPane.DEFAULT_LAYER);

        outputPolarityInverted.setText("Invert Ouput Polarity");
        outputPolarityInverted.setToolTipText("Mdoulator output  polarity is inverted");
        outputPolarityInverted.setBorder(null);
        outputPolarityInverted.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                outputPolarityInvertedActionPerformed(evt);
            }
        });

        // Allows 15 visible rows, and takes its preferred width from the prototype string rather
        // than from the items.
        modSrcBox.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        modSrcBox.setMaximumRowCount(15);
        modSrcBox.setToolTipText("Modulation Source Selection");
        modSrcBox.setPrototypeDisplayValue("EUSART Tx");
        modSrcBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                modSrcBoxItemStateChanged(evt);
            }
        });

        jLabel11.setText("Modulation Source");

        // One indented column: the 122-pixel label beside the 140-pixel modSrcBox, then the
        // 209-pixel high-carrier panel and the low-carrier panel separated by an unrelated gap,
        // then the two checkboxes; the trailing gap is at least 69 pixels and can grow without
        // bound.
        GroupLayout settingsLayout = new GroupLayout(settings);
        settings.setLayout(settingsLayout);
        settingsLayout.setHorizontalGroup(
            settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addComponent(jLabel11, GroupLayout.PREFERRED_SIZE, 122, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(modSrcBox, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE))
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addComponent(highCarrierPanel, GroupLayout.PREFERRED_SIZE, 209, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(lowCarrierPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(outputPolarityInverted, GroupLayout.PREFERRED_SIZE, 164, GroupLayout.PREFERRED_SIZE)
                    .addComponent(modulatorEnable, GroupLayout.PREFERRED_SIZE, 153, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(69, Short.MAX_VALUE))
        );
        // Top to bottom with 10-pixel gaps: enable checkbox, output-polarity checkbox, source
        // label and box on a shared baseline, then both carrier panels side by side in a
        // non-resizable group; leftover height goes to the bottom gap.
        settingsLayout.setVerticalGroup(
            settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(modulatorEnable)
                .addGap(10, 10, 10)
                .addComponent(outputPolarityInverted, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel11, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(modSrcBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(lowCarrierPanel)
                    .addComponent(highCarrierPanel))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // settings fills the full width of the container returned by getIt() but keeps its
        // preferred height, and the zero-to-unbounded gap beneath it keeps it at the top.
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
    }// </editor-fold>//GEN-END:initComponents

    private void outputPolarityInvertedActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_outputPolarityInvertedActionPerformed
    {
        // Sends "inverted" or "not inverted", the same text displayCurrentInitializerSettings
        // reads, so saving and reloading restores the checkbox state.
        fireViewerEvent("setting", "MDOPOL", outputPolarityInverted.isSelected() ? "inverted" : "not inverted");
    }//GEN-LAST:event_outputPolarityInvertedActionPerformed

    private void modulatorEnableActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_modulatorEnableActionPerformed
    {
        // Sends "enabled" or "disabled"; on reload the box is checked only for "enabled".
        fireViewerEvent("setting", "MDEN", modulatorEnable.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_modulatorEnableActionPerformed

    private void modSrcBoxItemStateChanged(java.awt.event.ItemEvent evt)//GEN-FIRST:event_modSrcBoxItemStateChanged
    {
        // A selection change raises DESELECTED for the old item and SELECTED for the new one, so
        // this filter sends exactly one event per change and never reports the item being left.
        if (evt.getStateChange() == ItemEvent.SELECTED) 
        {
            // The item's text is sent unchanged under MDMS. It is then mapped to a module name
            // kept in mux1, while mux2 and mux3 keep their last values so the label still covers
            // all three sources.
            fireViewerEvent("setting", "MDMS", modSrcBox.getSelectedItem().toString());

            mux1 = selectModuleName( modSrcBox.getSelectedItem().toString());
            this.displayMessage();
        }

    }//GEN-LAST:event_modSrcBoxItemStateChanged

    private void highCarrierSrcBoxItemStateChanged(java.awt.event.ItemEvent evt)//GEN-FIRST:event_highCarrierSrcBoxItemStateChanged
    {    
        if (evt.getStateChange() == ItemEvent.SELECTED) 
        {
            // Same pattern as modSrcBoxItemStateChanged, under MDCH and updating mux2.
            fireViewerEvent("setting", "MDCH", highCarrierSrcBox.getSelectedItem().toString());

            mux2 = selectModuleName( this.highCarrierSrcBox.getSelectedItem().toString());
            this.displayMessage();
        }

    }//GEN-LAST:event_highCarrierSrcBoxItemStateChanged

    private void highCarrierPolarityInvertedActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_highCarrierPolarityInvertedActionPerformed
    {
        // Sends "inverted" or "not inverted" under MDCHPOL, matching what
        // displayCurrentInitializerSettings checks.
        fireViewerEvent("setting", "MDCHPOL", highCarrierPolarityInverted.isSelected() ? "inverted" : "not inverted");
    }//GEN-LAST:event_highCarrierPolarityInvertedActionPerformed

    private void lowCarrierSrcBoxItemStateChanged(java.awt.event.ItemEvent evt)//GEN-FIRST:event_lowCarrierSrcBoxItemStateChanged
    {
        if (evt.getStateChange() == ItemEvent.SELECTED) 
        {
            // Same pattern as modSrcBoxItemStateChanged, under MDCL and updating mux3.
            fireViewerEvent("setting", "MDCL", lowCarrierSrcBox.getSelectedItem().toString());
            
            mux3 = selectModuleName( this.lowCarrierSrcBox.getSelectedItem().toString());
            this.displayMessage();
        }
    }//GEN-LAST:event_lowCarrierSrcBoxItemStateChanged

    private void lowCarrierPolarityInvertedActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_lowCarrierPolarityInvertedActionPerformed
    {
        // Sends "inverted" or "not inverted" under MDCLPOL.
        fireViewerEvent("setting", "MDCLPOL", lowCarrierPolarityInverted.isSelected() ? "inverted" : "not inverted");
    }//GEN-LAST:event_lowCarrierPolarityInvertedActionPerformed

    private void lowCarrierSync1ActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_lowCarrierSync1ActionPerformed
    {
        // Sends "enabled" or "disabled" under MDCLSYNC; only "enabled" checks the box on reload.
        fireViewerEvent("setting", "MDCLSYNC", lowCarrierSync1.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_lowCarrierSync1ActionPerformed

    private void highCarrierSync1ActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_highCarrierSync1ActionPerformed
    {
        // Sends "enabled" or "disabled" under MDCHSYNC; only "enabled" checks the box on reload.
        fireViewerEvent("setting", "MDCHSYNC", highCarrierSync1.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_highCarrierSync1ActionPerformed

    private void highCarrierSrcBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_highCarrierSrcBoxActionPerformed
    }//GEN-LAST:event_highCarrierSrcBoxActionPerformed

    /**
     * Appends each non-null mux field, each followed by "$", to the fixed prefix in the order
     * mux1, mux2, mux3. For example, mux1 "CMP1", mux2 null and mux3 "CLC2" give "User needs to
     * initialize:$CMP1$CLC2$". A name repeats when two sources map to the same module; "COG1A" and
     * "COG2A" both give "COG", for instance.
     */
    void displayMessage()
    {
        StringBuilder message = new StringBuilder("User needs to initialize:$");
        if ( mux1 != null)
        {
            message.append( mux1);
            message.append("$");
        }
        if ( mux2 != null)
        {
            message.append( mux2);
            message.append("$");
        }
        if (mux3 != null)
        {
            message.append( mux3);
            message.append("$");
        }
        // The non-short-circuit | evaluates all three tests and gives the same result as ||, since
        // none has side effects.
        if (  (mux1 != null) | (mux2 != null) | (mux3 != null))
        {
            super.setUsingModuleLabel(message.toString());
        }
        else
        {
            // When no source needs a module, the label is set to null rather than to the bare
            // prefix.
            super.setUsingModuleLabel(null);
        }
    }

    /**
     * Maps a source item's text to the module it depends on, or to null. Each test is a separate
     * if, but every compared string is different, so at most one assignment happens. Some texts
     * share a result: "CCP1_output" and "CCP1_out" both give "CCP1", and "TX output" and "DT" both
     * give "EUSART". muxin must be non-null, since equals is called on it.
     */
    String selectModuleName( String muxin)
    {
        // Starts null, so any text not listed below returns null and displayMessage leaves it out.
        String mux = null;

        if ( muxin.equals("sync_C1OUT"))
        {
            mux = "CMP1";
        }
        if ( muxin.equals("sync_C2OUT"))
        {
            mux = "CMP2";
        }
        if ( muxin.equals("sync_C3OUT"))
        {
            mux = "CMP3";
        }
        if ( muxin.equals("sync_C4OUT"))
        {
            mux = "CMP4";
        }
        if ( muxin.equals("LC1_out"))
        {
            mux = "CLC1";
        }
        if ( muxin.equals("LC2_out"))
        {
            mux = "CLC2";
        }
        if ( muxin.equals("LC3_out"))
        {
            mux = "CLC3";
        }
        if ( muxin.equals("LC4_out"))
        {
            mux = "CLC4";
        }
        if ( muxin.equals("PWM3_out"))
        {
            mux = "PWM3";
        }
        if ( muxin.equals("PWM4_out"))
        {
            mux = "PWM4";
        }
        if ( muxin.equals("PWM5_out"))
        {
            mux = "PWM5";
        }
        if ( muxin.equals("PWM6_out"))
        {
            mux = "PWM6";
        }
        if ( muxin.equals("COG2A"))
        {
            mux = "COG";
        }
        if ( muxin.equals("COG1A"))
        {
            mux = "COG";
        }
        if ( muxin.equals("CCP1_output"))
        {
            mux = "CCP1";
        }
        if ( muxin.equals("CCP2_output"))
        {
            mux = "CCP2";
        }
        if ( muxin.equals("CCP1_out"))
        {
            mux = "CCP1";
        }
        if ( muxin.equals("CCP2_out"))
        {
            mux = "CCP2";
        }
        if ( muxin.equals("SDO_out"))
        {
            mux = "MSSP";
        }
        if ( muxin.equals("TX output"))
        {
            mux = "EUSART";
        }
        if ( muxin.equals("DT"))
        {
            mux = "EUSART";
        }
        // These three entries set null explicitly, which gives the same result as an unlisted
        // string.
        if ( muxin.equals("FOSC"))
        {
            mux = null;
        }
        if ( muxin.equals("HFINTOSC"))
        {
            mux = null;
        }
        if ( muxin.equals("LFINTOSC"))
        {
            mux = null;
        }
        return mux;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel11;
    /**
     * jLabel6, jLabel19 and jLabel11 hold the captions for the high-carrier box, the low-carrier
     * box and modSrcBox respectively.
     */
    private javax.swing.JLabel jLabel19;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JCheckBox highCarrierPolarityInverted;
    /**
     * highCarrierSrcBox drives MDCH and mux2, lowCarrierSrcBox drives MDCL and mux3, and modSrcBox
     * drives MDMS and mux1.
     */
    private javax.swing.JComboBox highCarrierSrcBox;
    private javax.swing.JCheckBox highCarrierSync1;
    private javax.swing.JLayeredPane highCarrierPanel;
    private javax.swing.JCheckBox lowCarrierPolarityInverted;
    private javax.swing.JComboBox lowCarrierSrcBox;
    private javax.swing.JCheckBox lowCarrierSync1;
    private javax.swing.JLayeredPane lowCarrierPanel;
    private javax.swing.JComboBox modSrcBox;
    private javax.swing.JCheckBox modulatorEnable;
    private javax.swing.JCheckBox outputPolarityInverted;
    private javax.swing.JPanel settings;
    // End of variables declaration//GEN-END:variables

    String mux1;
    /**
     * mux2 holds the module name derived from the high-carrier selection; it stays null until a
     * selection maps to a module, and mux1 plays the same role for modSrcBox.
     */
    String mux2;
    /**
     * mux3 holds the module name derived from the low-carrier selection, or null.
     */
    String mux3;
}
