/*
 * Lays out a Swing settings panel with check boxes for enable, output event and interrupt, a mode
 * combo bound to a SettingComboBoxModel, and a timer combo that can be hidden. User actions go out
 * through fireViewerEvent as "setting" events, each with a key (EN, OE, CCPM, CTSEL or the
 * interrupt constant) and a value. displayCurrentInitializerSettings, setSelectedMode and
 * setUseInterrupt push stored values back into the controls. The constructor must build the
 * components before anything else touches them. The timer combo needs at least one entry before
 * displayCurrentInitializerSettings reads its selection.
 */
package com.microchip.mplab.modules.mcc.modules.ccp.v4;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.models.SettingComboBoxModel;
import com.microchip.mplab.modules.pcg.core.ui.WideComboBox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class Ccpv4DefaultModeViewerCompare extends ModeContainer {
    // Setting name for the interrupt enable.
    public static final String INTERRUPT_CHANGED = "interrupt";

    // XML capture name
    public String xmlModeCapture = "compare";
    
    
    /**
     * usesTimers supplies the names shown in the timer combo, and instance and hasSTE are accepted
     * but not read. When hasTimerSel is false, usesTimers must still hold at least one name,
     * because get(0) is read in that branch and throws IndexOutOfBoundsException on an empty list.
     */
    public Ccpv4DefaultModeViewerCompare(List<Initializer> initList, Setting mode,  String instance, boolean hasTimerSel, ArrayList<String> usesTimers,boolean hasSTE) {
        
        // Must run first: every component field is null until initComponents creates it, and each
        // step below dereferences them.
        initComponents();

        // NOTE: We don't use the instance or hasSTE fields in this container.
        
        // This is needed for correct layout.
        super.relayout();
        
        // Init the default initializer(s).
        super.setInitializers(initList);
        
        //Adjust background.
        Color color = UIManager.getDefaults().getColor("PCG.backgroundColor");
        // If the UIManager key is absent the colour is null, and setBackground(null) makes the
        // panel inherit its parent's background.
        this.setBackground(color);
        
        // set the background for the settings field.
        settings.setBackground(color);
        
        // Adding the first item to the empty combo selects it automatically, which fires a
        // SELECTED item event and so sends a CTSEL viewer event during construction.
        if (hasTimerSel){
            jLabel4.setVisible(true);
            TimerCbo.setVisible(true);
            //Add all selectable timers.
            for(int i = 0; i<usesTimers.size();i++)
                TimerCbo.addItem(usesTimers.get(i));
        }else{
            // Hidden but still given one entry, so that getSelectedItem in
            // displayCurrentInitializerSettings has a value to read.
            jLabel4.setVisible(false);
            TimerCbo.setVisible(false);
            //Set the item.
            TimerCbo.addItem(usesTimers.get(0));
        }
        
        //Set the combo selection model.
        CCPModeCbo.setModel( new SettingComboBoxModel(mode,xmlModeCapture) );
    }
    
    
    /**
     * Syncs the controls with stored initializer values. enable and ouputenable count as on only
     * when they equal "enabled", and any other value clears the box. timer must not be null,
     * because contains is called on it.
     */
    public void displayCurrentInitializerSettings(int selectedInitializer,
                                                 String mode,
                                                 String enable, String ouputenable,
                                                 String timer) {
        
        // Change the initializer setting selections that have changed or have become out of sync.
        super.setSelectedInitializer(selectedInitializer);
        // The mode combo has an item listener, so changing its selection here can send a CCPM
        // event. The check boxes below use action listeners, and setSelected fires no action
        // event, so syncing them sends nothing.
        CCPModeCbo.setSelectedItem(mode);
        
        if("enabled".equals(enable)){
            CCPEnableChk.setSelected(true);
        }else{
            CCPEnableChk.setSelected(false);
        }
        
        // Show the output enable option only when a value is given.
        if(null != ouputenable){
            CCPOutputEnableChk.setVisible(true);
            if("enabled".equals(ouputenable)){
                CCPOutputEnableChk.setSelected(true);

            }else{
                CCPOutputEnableChk.setSelected(false);
            }
        }else{
            CCPOutputEnableChk.setVisible(false);
        }
        // Read before the selection changes so setUseTimer can swap the old name for the new one.
        // This throws if the combo holds no items.
        String oldTimer = TimerCbo.getSelectedItem().toString();
        //Set the timer.
        if(timer.contains("timer1")){
            // Matching uses lowercase substrings while the selected names are capitalised: for
            // example, "ccp_timer3" fails the first test, passes the second and selects "Timer3".
            // The selection changes only if that string is among the combo's items, and a change
            // fires a CTSEL event. If no test matches, the combo and label are left as they are.
            TimerCbo.setSelectedItem("Timer1");
            setUseTimer(oldTimer,"Timer1");

        }else if(timer.contains("timer3")){
            TimerCbo.setSelectedItem("Timer3");
            setUseTimer(oldTimer,"Timer3");
        }else if(timer.contains("timer5")){
            TimerCbo.setSelectedItem("Timer5");
            setUseTimer(oldTimer,"Timer5");
        }
    }
    
    
    /**
     * Only the check box changes; setSelected fires no action event, so no interrupt viewer event
     * is sent.
     */
    public void setUseInterrupt(boolean use){
        CompareinterruptEnable.setSelected(use);
    }
    
    
    /**
     * replaceAll treats oldTimer as a regular expression and replaces every match in the label
     * text. For example, "Compare Timer1" with old "Timer1" and new "Timer5" becomes "Compare
     * Timer5". With no match, the same text is set back.
     */
    public void setUseTimer(String oldTimer,String newTimer){
        
        String timer;
  
        timer = jLabel3.getText().replaceAll(oldTimer,newTimer);
        jLabel3.setText(timer);
    }
    
    /**
     * If this changes the selection, the item listener sends a CCPM event.
     */
    public void setSelectedMode( String mode ) {
        CCPModeCbo.setSelectedItem( mode );
    }
    

    
    /**
     *  Cleans up and removes all child components.
     */
    @Override
    protected void cleanUp() {
        // Parent clean-up runs before this container's children are detached.
        super.cleanUp();
        removeAll();
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        settings = new JPanel();
        CCPEnableChk = new JCheckBox();
        CCPOutputEnableChk = new JCheckBox();
        CCPModeCbo = new WideComboBox();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        TimerCbo = new JComboBox<>();
        CompareinterruptEnable = new JCheckBox();

        // A top width of zero means only the left, right and bottom edges are drawn, in black.
        settings.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, new Color(0, 0, 0)));
        settings.setMaximumSize(new Dimension(370, 376));

        // Starts checked, so compare shows as enabled until displayCurrentInitializerSettings says
        // otherwise.
        CCPEnableChk.setSelected(true);
        CCPEnableChk.setText("Enable Compare");
        CCPEnableChk.setBorder(null);
        CCPEnableChk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                CCPEnableChkActionPerformed(evt);
            }
        });

        CCPOutputEnableChk.setText("Output Compare Event");
        CCPOutputEnableChk.setBorder(null);
        CCPOutputEnableChk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                CCPOutputEnableChkActionPerformed(evt);
            }
        });

        CCPModeCbo.setFont(new Font("Tahoma", 0, 11));
        CCPModeCbo.setPreferredSize(new Dimension(150, 27));
        CCPModeCbo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                CCPModeCboItemStateChanged(evt);
            }
        });

        jLabel3.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel3.setText("Compare Mode");

        jLabel4.setText("Select a timer: ");

        TimerCbo.setFont(new Font("Tahoma", 0, 11));
        TimerCbo.setToolTipText("Select a timer to compare against");
        TimerCbo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                TimerCboItemStateChanged(evt);
            }
        });

        GroupLayout settingsLayout = new GroupLayout(settings);
        settings.setLayout(settingsLayout);
        // The enable and output boxes stack in one column, with the timer label and combo to their
        // right and the mode row below. The trailing gap of at least 291 pixels absorbs extra
        // width.
        settingsLayout.setHorizontalGroup(
            settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(CCPEnableChk, GroupLayout.Alignment.LEADING)
                            .addComponent(CCPOutputEnableChk, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 175, GroupLayout.PREFERRED_SIZE))
                        .addGap(19, 19, 19)
                        .addComponent(jLabel4)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(TimerCbo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addComponent(jLabel3)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(CCPModeCbo, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(291, Short.MAX_VALUE))
        );
        // The timer row and enable box share the top row, then comes output enable, then the mode
        // row, separated by 8 and 10 pixel gaps.
        settingsLayout.setVerticalGroup(
            settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel4)
                        .addComponent(TimerCbo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(CCPEnableChk))
                .addGap(8, 8, 8)
                .addComponent(CCPOutputEnableChk)
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(CCPModeCbo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(10, 10, 10))
        );

        CompareinterruptEnable.setText("Enable Compare Interrupt");
        CompareinterruptEnable.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        CompareinterruptEnable.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                CompareinterruptEnableActionPerformed(evt);
            }
        });

        // The outer layout goes on the container returned by getIt(), placing the bordered
        // settings panel above the interrupt check box, which sits outside the border.
        GroupLayout layout = new GroupLayout(this.getIt());
        this.getIt().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(settings, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(CompareinterruptEnable)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(settings, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(10, 10, 10)
                .addComponent(CompareinterruptEnable)
                .addGap(10, 10, 10))
        );

    }// </editor-fold>//GEN-END:initComponents

    /**
     * Sends key EN with "enabled" or "disabled" from the box's new state. Action events come from
     * user clicks, not from setSelected calls.
     */
    private void CCPEnableChkActionPerformed(ActionEvent evt) {//GEN-FIRST:event_ENChkActionPerformed
        this.fireViewerEvent( "setting", "EN", (CCPEnableChk.isSelected()) ? "enabled" : "disabled"); 
    }//GEN-LAST:event_ENChkActionPerformed

    /**
     * Same pattern as EN, under key OE.
     */
    private void CCPOutputEnableChkActionPerformed(ActionEvent evt) {//GEN-FIRST:event_OEChkActionPerformed
        this.fireViewerEvent( "setting", "OE", (CCPOutputEnableChk.isSelected()) ? "enabled" : "disabled" );
    }//GEN-LAST:event_OEChkActionPerformed

    private void CCPModeCboItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_CCPModeCboItemStateChanged
        // A selection change fires DESELECTED for the old item and SELECTED for the new one.
        // Filtering on SELECTED sends one CCPM event per change, carrying the selected object as
        // is.
        if ( evt.getStateChange() == ItemEvent.SELECTED ) {
            this.fireViewerEvent( "setting", "CCPM", CCPModeCbo.getSelectedItem() );
        }
    }//GEN-LAST:event_CCPModeCboItemStateChanged

    private void TimerCboItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_TimerCboItemStateChanged
        // Same filtering as the mode combo; the timer name is sent as text under CTSEL.
        if ( evt.getStateChange() == ItemEvent.SELECTED ) {
            this.fireViewerEvent( "setting","CTSEL", TimerCbo.getSelectedItem().toString() );
        }
    }//GEN-LAST:event_TimerCboItemStateChanged

    private void CompareinterruptEnableActionPerformed(ActionEvent evt) {//GEN-FIRST:event_CompareinterruptEnableActionPerformed
        // The key is the INTERRUPT_CHANGED constant, and the value is "enabled" or "disabled" from
        // the box's new state.
        if ( this.CompareinterruptEnable.isSelected() ) {
            this.fireViewerEvent( "setting", Ccpv4DefaultModeViewerCompare.this.INTERRUPT_CHANGED, "enabled"); 

        } else {
            this.fireViewerEvent( "setting", Ccpv4DefaultModeViewerCompare.this.INTERRUPT_CHANGED, "disabled");
        }
    }//GEN-LAST:event_CompareinterruptEnableActionPerformed
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JCheckBox CCPEnableChk;
    private JCheckBox CCPOutputEnableChk;
    /**
     * Its model is replaced by a SettingComboBoxModel in the constructor.
     */
    private WideComboBox CCPModeCbo;
    /**
     * Raw JComboBox holding the timer name strings taken from usesTimers.
     */
    private JComboBox TimerCbo;
    private JCheckBox CompareinterruptEnable;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JPanel settings;
    // End of variables declaration//GEN-END:variables
    
}
