/*
 * Builds the Swing panel for one comparator instance's default mode and turns user edits into
 * viewer events for a controller. The constructor lays out the widgets, applies the theme
 * background and binds the two input combo boxes to the Setting objects it is given. Data flows
 * both ways: displayCurrentInitializerSettings and the setters push values from the selected
 * Initializer into the widgets, while each widget's action handler calls fireViewerEvent with
 * "setting", a key and the new value. Keys come from CmpDualv4DefaultMode.getAlias with the stored
 * instanceNumber and a suffix, except for the interrupt toggle, which uses INTERRUPT_CHANGED.
 */
package com.microchip.mplab.modules.mcc.modules.cmp_dual.v4;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.models.SettingComboBoxModel;

import java.awt.Color;
import java.util.List;

import javax.swing.UIManager;

/**
 * This is a view part of MVC approach. 
 * 
 * It initializes all UI components and define UI Events  those events are then forwarded to controller 
 * and handled there.
 *
 */
@SuppressWarnings({"unchecked", "serial"})
public class CmpDualv4DefaultModeViewer extends ModeContainer //NOPMD
{
    // Event key sent when the interrupt check box is toggled. Unlike the other handlers' keys it
    // is not passed through getAlias, so it is the same string for every instanceNumber.
    public static final String INTERRUPT_CHANGED = "interrupt";//NOPMD
    // Set once in the constructor and passed to getAlias by every handler except the interrupt
    // one, so that each event key names this comparator instance.
    private String instanceNumber ; //NOPMD

    /**
     * Creates new form CmpDualv4DefaultModeViewer
     */
    public CmpDualv4DefaultModeViewer(List<Initializer> initializers,
			Setting posIp, Setting negIp, String instanceNumber) //NOPMD
	{
        // Must run first: it creates posInput, negInput, settings and the other widgets that the
        // following lines use, and would otherwise hit null fields.
        initComponents();
        super.relayout();

        super.setInitializers(initializers);
		// If the look-and-feel defines no such key, getColor returns null, and setBackground(null)
		// makes both components take their background from their parent.
		final Color color = UIManager.getDefaults().getColor("PCG.backgroundColor");
		this.setBackground(color);
        this.settings.setBackground(color);

        this.instanceNumber = instanceNumber;
        
        // Replaces the placeholder "Item 1".."Item 4" models installed by initComponents, so the
        // choices come from the posIp and negIp settings.
        posInput.setModel(new SettingComboBoxModel(posIp));
        negInput.setModel(new SettingComboBoxModel(negIp));

    }

    // Copies one Initializer's values into the widgets after making it the selected one. Every
    // string argument must be non-null, because equals is called on them directly.
    public void displayCurrentInitializerSettings(int selectedInitializer, String enable, String opEnable,
    												String opPolarity, String posIP, String negIP) {

    	super.setSelectedInitializer(selectedInitializer);
        
        // Only the exact string "enabled" checks the box; any other value, including "Enabled",
        // clears it.
        if(enable.equals("enabled"))
        	cmpEnable.setSelected(true);
        else
        	cmpEnable.setSelected(false);
        
        if(opEnable.equals("enabled"))
        	cmpOutputEnable.setSelected(true);
        else
        	cmpOutputEnable.setSelected(false);
        
        // Any value other than "inverted" selects the non-inverted button. Because both buttons
        // share outputPolarityButtonGroup, selecting one clears the other.
        if(opPolarity.equals("inverted"))
        	invertedPolarity.setSelected(true);
        else
        	noninvertedPolarity.setSelected(true);
        
        // JComboBox.setSelectedItem notifies action listeners, so these two calls run
        // posInputActionPerformed and negInputActionPerformed and send "setting" events back. The
        // setSelected calls above do not fire ActionListeners, so they send nothing.
        posInput.setSelectedItem(posIP);
        negInput.setSelectedItem(negIP);
    }
    
    /**
     * enables/disables "use interrupt functionality" related to the current Initializer
     * @param state
     */
    public void enableUseInterrupt(boolean state){
        // Only greys the box out; its checked state stays as it is.
        cmpInterrupt.setEnabled(state);
    }
    /**
     * Sets "use interrupt" variable related to the current Initializer
     * @param use
     */
    public void setUseInterrupt(boolean use){
        // setSelected fires no ActionEvent, so cmpInterruptActionPerformed does not run and no
        // INTERRUPT_CHANGED event is sent.
        cmpInterrupt.setSelected(use);
    }
    
    // Same effect as cmpOutputEnable.setSelected(enable). Like the other programmatic setters it
    // does not trigger cmpOutputEnableActionPerformed.
    public void setOutput(boolean enable){
    	if(enable) {
    		cmpOutputEnable.setSelected(true);
    	} else {
    		cmpOutputEnable.setSelected(false);
    	}
    }

    /**
	 * clean up all necessary data related with current initializer
	 */
	@Override
	protected void cleanUp() {
		// The base class clears its own state first; removeAll then detaches every child component
		// from this container.
		super.cleanUp();
		removeAll();
	}
   
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // All four toggle controls and both combo boxes are wired to their handlers here, so any
        // change made through the UI leads to a fireViewerEvent call.
        outputPolarityButtonGroup = new javax.swing.ButtonGroup();
        settings = new javax.swing.JPanel();
        cmpEnable = new javax.swing.JCheckBox();
        cmpOutputEnable = new javax.swing.JCheckBox();
        jLabel3 = new javax.swing.JLabel();
        invertedPolarity = new javax.swing.JRadioButton();
        noninvertedPolarity = new javax.swing.JRadioButton();
        jLabel5 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        posInput = new javax.swing.JComboBox();
        negInput = new javax.swing.JComboBox();
        cmpInterrupt = new javax.swing.JCheckBox();

        // Matte border with widths top 0, left 1, bottom 1, right 1, giving a black outline on
        // three sides with no top edge.
        settings.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 1, 1, 1, new java.awt.Color(0, 0, 0)));
        settings.setMaximumSize(new java.awt.Dimension(370, 376));

        cmpEnable.setText("Enable Comparator");
        cmpEnable.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmpEnableActionPerformed(evt);
            }
        });

        cmpOutputEnable.setText("Enable Comparator Output");
        cmpOutputEnable.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmpOutputEnableActionPerformed(evt);
            }
        });

        jLabel3.setText("Output Polarity");

        outputPolarityButtonGroup.add(invertedPolarity);
        invertedPolarity.setText("Inverted");
        invertedPolarity.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                invertedPolarityActionPerformed(evt);
            }
        });

        outputPolarityButtonGroup.add(noninvertedPolarity);
        noninvertedPolarity.setText("Non Inverted");
        noninvertedPolarity.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                noninvertedPolarityActionPerformed(evt);
            }
        });

        jLabel5.setText("Non-Inverting Input");

        jLabel6.setText("Inverting Input");

        // Placeholder model. The constructor swaps it for a SettingComboBoxModel right after
        // initComponents returns.
        posInput.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        // An index of -1 leaves the combo box with no selection until a value is pushed in or the
        // user picks one.
        posInput.setSelectedIndex(-1);
        posInput.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                posInputActionPerformed(evt);
            }
        });

        negInput.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        negInput.setSelectedIndex(-1);
        negInput.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                negInputActionPerformed(evt);
            }
        });

        // Two columns inside the settings panel: labels on the left, and the polarity buttons and
        // 81-pixel-wide combo boxes on the right, placed 18 pixels from the labels.
        javax.swing.GroupLayout settingsLayout = new javax.swing.GroupLayout(settings);
        settings.setLayout(settingsLayout);
        settingsLayout.setHorizontalGroup(
            settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(cmpOutputEnable)
                    .addComponent(cmpEnable)
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel3)
                            .addComponent(jLabel6)
                            .addComponent(jLabel5))
                        .addGap(18, 18, 18)
                        .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(settingsLayout.createSequentialGroup()
                                .addComponent(invertedPolarity)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(noninvertedPolarity))
                            .addComponent(negInput, javax.swing.GroupLayout.PREFERRED_SIZE, 81, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(posInput, javax.swing.GroupLayout.PREFERRED_SIZE, 81, javax.swing.GroupLayout.PREFERRED_SIZE))))
                .addContainerGap(274, Short.MAX_VALUE))
        );
        settingsLayout.setVerticalGroup(
            settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(cmpEnable)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cmpOutputEnable)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(invertedPolarity)
                    .addComponent(noninvertedPolarity))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(posInput, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel6)
                    .addComponent(negInput, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        cmpInterrupt.setText("Enable Comparator Interrupt");
        cmpInterrupt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmpInterruptActionPerformed(evt);
            }
        });

        // The outer layout is installed on the container returned by getIt(), not on this object
        // directly. It holds the settings panel at a fixed height of 160 with the interrupt check
        // box below it.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getIt());
        this.getIt().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(settings, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(cmpInterrupt)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(settings, javax.swing.GroupLayout.PREFERRED_SIZE, 160, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cmpInterrupt)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    private void cmpEnableActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmpEnableActionPerformed
      // Sends "enabled" or "disabled" according to the box's state after the click, under the key
      // built from instanceNumber and "EN".
      fireViewerEvent("setting", CmpDualv4DefaultMode.getAlias(this.instanceNumber, "EN"),
			(cmpEnable.isSelected() ? "enabled" : "disabled"));
    }//GEN-LAST:event_cmpEnableActionPerformed

private void cmpInterruptActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmpInterruptActionPerformed

    // Sends "enabled" or "disabled" under INTERRUPT_CHANGED, the same key for every instance.
    fireViewerEvent("setting", INTERRUPT_CHANGED,
			(cmpInterrupt.isSelected() ? "enabled" : "disabled"));
}//GEN-LAST:event_cmpInterruptActionPerformed

private void negInputActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_negInputActionPerformed
	// Sends the selected item object itself, not a string built here. This handler also runs when
	// negInput.setSelectedItem is called from displayCurrentInitializerSettings.
	fireViewerEvent("setting", CmpDualv4DefaultMode.getAlias(this.instanceNumber, "NEG"), negInput.getSelectedItem());
}//GEN-LAST:event_negInputActionPerformed

private void posInputActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_posInputActionPerformed
	// Same pattern as negInputActionPerformed, using the "POS" suffix and posInput's selection.
	fireViewerEvent("setting", CmpDualv4DefaultMode.getAlias(this.instanceNumber, "POS"), posInput.getSelectedItem());
}//GEN-LAST:event_posInputActionPerformed

private void invertedPolarityActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_invertedPolarityActionPerformed
	// Both polarity handlers use the "INV" suffix and differ only in the value sent. This one
	// sends "inverted", the one value displayCurrentInitializerSettings maps back to this button.
	fireViewerEvent("setting", CmpDualv4DefaultMode.getAlias(this.instanceNumber, "INV"), "inverted");
}//GEN-LAST:event_invertedPolarityActionPerformed

private void noninvertedPolarityActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_noninvertedPolarityActionPerformed
	// Sends "not inverted"; displayCurrentInitializerSettings would map this, or any other
	// non-"inverted" value, to noninvertedPolarity.
	fireViewerEvent("setting", CmpDualv4DefaultMode.getAlias(this.instanceNumber, "INV"), "not inverted");
}//GEN-LAST:event_noninvertedPolarityActionPerformed

private void cmpOutputEnableActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmpOutputEnableActionPerformed
	// Sends "enabled" or "disabled" under the "OUTEN" suffix. displayCurrentInitializerSettings
	// reads the same two words back through its opEnable argument.
	fireViewerEvent("setting", CmpDualv4DefaultMode.getAlias(this.instanceNumber, "OUTEN"),
			(cmpOutputEnable.isSelected() ? "enabled" : "disabled"));
}//GEN-LAST:event_cmpOutputEnableActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JCheckBox cmpEnable;
    // Lives outside the bordered settings panel. Its enabled and checked states are driven by
    // enableUseInterrupt and setUseInterrupt.
    private javax.swing.JCheckBox cmpInterrupt;
    private javax.swing.JCheckBox cmpOutputEnable;
    private javax.swing.JRadioButton invertedPolarity;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JComboBox negInput;
    private javax.swing.JRadioButton noninvertedPolarity;
    // Groups invertedPolarity and noninvertedPolarity so that at most one of them is selected at a
    // time.
    private javax.swing.ButtonGroup outputPolarityButtonGroup;
    private javax.swing.JComboBox posInput;
    private javax.swing.JPanel settings;
    // End of variables declaration//GEN-END:variables
}
