/*
 * Swing panel for the capture settings of one CCP instance: the enable and output-event
 * checkboxes, a timer selector, capture-mode and trigger-input combos, and an interrupt checkbox.
 * The constructor builds the widgets, fills the timer list and swaps the combos' placeholder lists
 * for SettingComboBoxModel instances. displayCurrentInitializerSettings then pushes stored values
 * into the widgets. Each user edit goes out through fireViewerEvent("setting", key, value) with
 * one of the keys EN, OE, CTSEL, CCPM, CTS or interrupt, and the timer choice is also written into
 * the help-label text by setUseTimer.
 */
package com.microchip.mplab.modules.mcc.modules.ccp.v4;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.models.SettingComboBoxModel;
import com.microchip.mplab.modules.pcg.core.ui.WideComboBox;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class Ccpv4DefaultModeViewerCapture extends ModeContainer{

    // event keys
    public static final String INTERRUPT_CHANGED = "interrupt";
    /**
     * Same text as the "disabled" value the checkbox handlers send and the first entry of the
     * placeholder combo lists.
     */
    public static final String CAPTURE_MODE_OFF = "disabled";

    // other
    public  String xmlModeCapture = "capture";  // key for accessing 'capture' PIC modes from xml file

    /**
     * usesTimers must hold at least one name even when hasTimerSel is false, because its first
     * entry is read unconditionally; an empty list throws IndexOutOfBoundsException.
     */
    public Ccpv4DefaultModeViewerCapture(List<Initializer> initializers,
            String instance, Setting trigger, Setting mode,
            boolean hasTimerSel, ArrayList<String> usesTimers)
    {
        // Must run first: every widget field stays null until initComponents assigns it.
        initComponents();

        super.relayout();

        super.setInitializers(initializers);

        // set panel color
        Color c = UIManager.getDefaults().getColor("PCG.backgroundColor");
        // UIDefaults.getColor returns null when the key holds no Color, and setBackground(null)
        // makes the panel take its parent's background. The inner settings panel is an opaque
        // JPanel of its own, so it is painted separately.
        this.setBackground(c);
        settings.setBackground(c);  // set PCG background color

        // With a selector, every timer name is listed in order; without one, the combo is hidden
        // but still holds the first name, so displayCurrentInitializerSettings can read a selected
        // item.
        if(hasTimerSel)
        {
            jLabel4.setVisible(true);
            timerCbo.setVisible(true);
            // The first addItem into the empty combo also selects that item, so
            // timerCboItemStateChanged sends a CTSEL event during construction.
            for(int i=0;i<usesTimers.size();i++){
                timerCbo.addItem(usesTimers.get(i));
            }
        }
        else
        {
            jLabel4.setVisible(false);
            timerCbo.setVisible(false);
            timerCbo.addItem(usesTimers.get(0));
        }

        // These models replace the placeholder string lists from initComponents; the mode model is
        // also given the "capture" key held in xmlModeCapture.
        TriggerInputCbo.setModel(new SettingComboBoxModel(trigger));
        CCPModeCbo.setModel(new SettingComboBoxModel(mode,this.xmlModeCapture));
    }

    /**
     * A combo selection that differs from the current one fires ItemEvents, so the combo listeners
     * send CCPM, CTS or CTSEL events back out. The checkboxes are changed with setSelected, which
     * fires no ActionEvent, so EN and OE are not echoed. Any enable value other than "enabled",
     * null included, clears the box. timer must not be null.
     */
    public void displayCurrentInitializerSettings(int initializer, String mode,
            String trigger,String enable,String ouputenable,String timer)
    {
        super.setSelectedInitializer(initializer);

        TriggerInputCbo.setSelectedItem(trigger);
        CCPModeCbo.setSelectedItem(mode);

        if("enabled".equals(enable))
            CCPEnableChk.setSelected(true);
        else
            CCPEnableChk.setSelected(false);

        // A null output-enable value hides the checkbox rather than clearing it.
        if(ouputenable != null ){
            CCPOutputEnableChk.setVisible(true);
            if("enabled".equals(ouputenable))
                CCPOutputEnableChk.setSelected(true);
            else
                CCPOutputEnableChk.setSelected(false);
        }else{
            CCPOutputEnableChk.setVisible(false);
        }

        // The old name is read before the selection changes so setUseTimer knows which text to
        // replace. Example: the combo shows "Timer1" and timer contains "timer3"; Timer3 is
        // selected and "Make sure Timer1 is set-up..." becomes "Make sure Timer3 is set-up...".
        // The match is case-sensitive and checked in the order timer1, timer3, timer5. A value
        // with none of them changes nothing.
        String oldTimer = timerCbo.getSelectedItem().toString();
        if (timer.contains("timer1")){
            timerCbo.setSelectedItem("Timer1");
            setUseTimer(oldTimer, "Timer1");
          }else if (timer.contains("timer3")){
            timerCbo.setSelectedItem("Timer3");
            setUseTimer(oldTimer, "Timer3");
        }else if (timer.contains("timer5")){
                timerCbo.setSelectedItem("Timer5");
                setUseTimer(oldTimer, "Timer5");
        }
    }

    /**
     * setSelected fires no ActionEvent, so this does not send an "interrupt" event.
     */
    public void setUseInterrupt(boolean use){
        CaptureinterruptEnable.setSelected(use);
    }

    /**
     * replaceAll treats oldTimer as a regular expression; plain names such as "Timer1" match
     * literally. In the text set in initComponents, only jLabel2 contains a timer name.
     */
    public void setUseTimer(String oldTimer, String newTimer){
        jLabel2.setText(jLabel2.getText().replaceAll(oldTimer, newTimer));
        jLabel3.setText(jLabel3.getText().replaceAll(oldTimer, newTimer));
    }

    @Override
    protected void cleanUp() {
        // The parent's cleanup runs first, then every child component added to this panel is
        // removed.
        super.cleanUp();
        this.removeAll();			// just remove the components we added (no menu items to remove)
    }


    /**
     * Creates the widgets, gives the combos placeholder lists that the constructor replaces, wires
     * each widget to its handler, and lays out the settings box above the interrupt checkbox.
     */
    private void initComponents() {

        settings = new javax.swing.JPanel();
        CCPEnableChk = new javax.swing.JCheckBox();
        CCPOutputEnableChk = new javax.swing.JCheckBox();
        jLabel4 = new javax.swing.JLabel();
        timerCbo = new javax.swing.JComboBox();
        CCPModeCbo = new WideComboBox();
        jLabel3 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        TriggerInputCbo = new WideComboBox();
        jLabel2 = new javax.swing.JLabel();
        CaptureinterruptEnable = new javax.swing.JCheckBox();

        // Top thickness is 0, so the box is drawn open along its top edge.
        settings.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 1, 1, 1, new java.awt.Color(0, 0, 0)));
        settings.setMaximumSize(new java.awt.Dimension(370, 376));

        // Starts checked; displayCurrentInitializerSettings overwrites it from the stored value.
        CCPEnableChk.setSelected(true);
        CCPEnableChk.setText("Enable Capture");
        CCPEnableChk.setBorder(null);
        CCPEnableChk.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                CCPEnableChkActionPerformed(evt);
            }
        });

        CCPOutputEnableChk.setText("Output Capture Event");
        CCPOutputEnableChk.setBorder(null);
        CCPOutputEnableChk.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                CCPOutputEnableChkActionPerformed(evt);
            }
        });

        jLabel4.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel4.setText("Select Timer");

        timerCbo.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        timerCbo.setToolTipText("Select a timer to compare against");
        timerCbo.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                timerCboItemStateChanged(evt);
            }
        });

        // The prototype value sizes the combo from the short text "disabled" instead of the
        // longest entry; the 130-pixel width in the layout fixes its width there.
        CCPModeCbo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "disabled", "every falling edge", "every rising edge", "every 4th rising edge", "every 16th rising edge" }));
        CCPModeCbo.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        CCPModeCbo.setPrototypeDisplayValue("disabled");
        CCPModeCbo.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                CCPModeCboItemStateChanged(evt);
            }
        });

        jLabel3.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel3.setText("Capture Mode");

        jLabel5.setText("Trigger Input");

        TriggerInputCbo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "disabled", "every falling edge", "every rising edge", "every 4th rising edge", "every 16th rising edge" }));
        TriggerInputCbo.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        TriggerInputCbo.setPrototypeDisplayValue("disabled");
        TriggerInputCbo.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                TriggerInputCboItemStateChanged(evt);
            }
        });

        // Starts with "Timer1", the name setUseTimer later replaces with the chosen timer.
        jLabel2.setText("Make sure Timer1 is set-up in Timer mode or Synchronized Counter mode.");
        jLabel2.setHorizontalTextPosition(SwingConstants.LEADING);

        // Horizontally, everything is indented 18 pixels. The note label and the label/combo pairs
        // for mode and trigger form one block. Below them, the enable checkbox, the timer label
        // and the 56-pixel timer combo share a row.
        GroupLayout settingsLayout = new GroupLayout(settings);
        settings.setLayout(settingsLayout);
        settingsLayout.setHorizontalGroup(
            settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addGap(18, 18, 18)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel2)
                            .addGroup(settingsLayout.createSequentialGroup()
                                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabel5)
                                    .addComponent(jLabel3))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(CCPModeCbo, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(TriggerInputCbo, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE))))
                        .addContainerGap(228, Short.MAX_VALUE))
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(settingsLayout.createSequentialGroup()
                                .addComponent(CCPEnableChk)
                                .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jLabel4))
                            .addComponent(CCPOutputEnableChk, GroupLayout.PREFERRED_SIZE, 175, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(timerCbo, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE)
                        .addGap(200, 200, 200))))
        );
        // Top to bottom: the enable checkbox beside the timer label and combo, then output enable,
        // then the mode row, then the trigger row, then the note label at a fixed 14-pixel height.
        settingsLayout.setVerticalGroup(
            settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(timerCbo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel4))
                    .addComponent(CCPEnableChk))
                .addGap(10, 10, 10)
                .addComponent(CCPOutputEnableChk)
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(CCPModeCbo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel3))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(TriggerInputCbo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel5))
                .addGap(10, 10, 10)
                .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        CaptureinterruptEnable.setText("Enable Capture Interrupt");
        CaptureinterruptEnable.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        CaptureinterruptEnable.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                CaptureinterruptEnableActionPerformed(evt);
            }
        });

        // The outer layout goes on the container returned by getIt(). It stretches the settings
        // box across the full width and puts the interrupt checkbox under it.
        GroupLayout layout = new GroupLayout(getIt());
        getIt().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(settings, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(CaptureinterruptEnable)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(settings, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(CaptureinterruptEnable))
        );

    }

    /**
     * Bound through an ActionListener, so only user clicks send EN, not calls to setSelected.
     */
    private void CCPEnableChkActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "EN", (CCPEnableChk.isSelected() ?
            "enabled" : "disabled"));
    }

    private void CCPOutputEnableChkActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "OE", (CCPOutputEnableChk.isSelected() ?
            "enabled" : "disabled"));
    }

    /**
     * A change of selection fires DESELECTED for the old item and SELECTED for the new one;
     * filtering on SELECTED sends one CTSEL event per change.
     */
    private void timerCboItemStateChanged(ItemEvent evt) {
        if (evt.getStateChange()== ItemEvent.SELECTED){
            fireViewerEvent("setting", "CTSEL", timerCbo.getSelectedItem().toString());
        }
    }

    private void CCPModeCboItemStateChanged(ItemEvent evt) {
        if (evt.getStateChange()== ItemEvent.SELECTED){
            // Sends the selected item object itself, unlike CTSEL, which sends its string.
            fireViewerEvent("setting", "CCPM", CCPModeCbo.getSelectedItem() );
        }
    }

    private void TriggerInputCboItemStateChanged(ItemEvent evt) {
        if (evt.getStateChange()== ItemEvent.SELECTED)
            fireViewerEvent("setting", "CTS", TriggerInputCbo.getSelectedItem());
    }

    /**
     * The "interrupt" key here is the same text as INTERRUPT_CHANGED.
     */
    private void CaptureinterruptEnableActionPerformed(ActionEvent evt) {
        if(CaptureinterruptEnable.isSelected())
            fireViewerEvent("setting", "interrupt", "enabled");
        else
            fireViewerEvent("setting", "interrupt", "disabled");
    }

    /**
     * All widget fields are assigned only in initComponents.
     */
    private JCheckBox CCPEnableChk;
    private JCheckBox CCPOutputEnableChk;
    private WideComboBox CCPModeCbo;
    private JCheckBox CaptureinterruptEnable;
    private WideComboBox TriggerInputCbo;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JPanel settings;
    private JComboBox timerCbo;
}
