package com.microchip.mplab.debugger.mdb.ui;

import com.microchip.mplab.debugger.mdb.breakpoints.AddressBreakpoint;
import com.microchip.mplab.debugger.mdb.breakpoints.ComplexBreakpoint;
import com.microchip.mplab.debugger.mdb.breakpoints.ComplexBreakpointComponent;
import com.microchip.mplab.debugger.mdb.breakpoints.DataBreakpoint;
import com.microchip.mplab.debugger.mdb.breakpoints.EventBreakpoint;
import com.microchip.mplab.debugger.mdb.breakpoints.LineBreakpoint;
import com.microchip.mplab.debugger.mdb.breakpoints.MdbBreakpoint;
import com.microchip.mplab.debugger.mdb.models.BreakpointsNodeModel;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.netbeans.api.debugger.Breakpoint;
import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.spi.viewmodel.UnknownTypeException;
import org.openide.DialogDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

/**
 * Stopwatch setup panel. The panel displays a list of available breakpoints
 * taken from the NB Debugger. Breakpoints belonging to a complex breakpoint
 * and invalid breakpoints are left out of the list. Data breakpoints are also
 * left out when the tool requires control points on instruction boundary.<br>
 * The panel allows to select breakpoints for Start and Stop and to define
 * whether the Start and Stop triggers should cause the CPU to halt.
 */
public final class SetStopwatchPanel extends javax.swing.JPanel
{
    /** A panel scope model of the breakpoints instance */
    private BreakpointsNodeModel breakpointsNodeModel = 
                                                new BreakpointsNodeModel();
    /** This panel has link to the dialog descriptor, so that it can control
     * buttons enablement */
    private DialogDescriptor desc;

    /** A mediator of capabilities */
    private ControlPointMediator cpm;
    /** Return flag of the subpanel */
    private boolean bOkReturn = true;
    /** String used for <None> breakpoint selection */
    private String STR_NONE = "<None>";
    /** Empty string */
    private String STR_NULL = "";
    /** true when the stopwatch supports free running */
    boolean capFreeRunningSupported = false;
    /** true the CPs must be set to instruction boundary */
    boolean capCPsMustBeInstruction = false;
    /** true when CPs can be controlled between active/inactive */
    boolean capCPControlledSupported = false;

    /** A map of breakpoints. Used for easier strings-to-bp lookup 
     * for combo boxes selection index */
    Map<String, MdbBreakpoint> breakpointsMap = new HashMap<String, MdbBreakpoint>();
    /**
     * Sorted view of the keys of breakpointsMap, built once in the constructor. It is the list the
     * combo boxes show, and lookupBreakpoint searches it before reading the map.
     */
    Set<String> breakpoints;

    /**
     * Class constructor. Creates and initializes sub panel of the stopwatch
     * setup.In addition to panel initialization, it also goes through list of
     * current breakpoints and does initial setup of available selection.
     *
     * @param cpm - cpm to get capabilities
     */
    public SetStopwatchPanel(ControlPointMediator cpm)
    {
        // Sanity test of input parameters
        if(cpm == null)
            return;

        // When cpm is null the constructor returns early, before initComponents runs. The combo
        // boxes and check boxes then stay null, and the setters and getStartHalt/getStopHalt would
        // throw NullPointerException.
        this.cpm = cpm;

        // Get some capabilities
        capFreeRunningSupported = cpm.getEmulationCapabilities().getStopwatchFreeRunningSupported();
        capCPsMustBeInstruction = cpm.getEmulationCapabilities().getStopwatchCPsMustBeInstruction();
        capCPControlledSupported = cpm.getEmulationCapabilities().getStopwatchCPControlledSupported();

        // Must run before the map is filled, because the combo boxes created here are populated
        // right after it.
        initComponents();

        // Try to create map of all possible BPs
        breakpointsMap.put(STR_NONE, null);

        // Get breakpoints list from debugger
        Object[] bps = getBreakpointList();

        // Create HashMap of breakpoints, where key is breakpoint name
        // (taken from Model provider and filtered for end of line string)
        // And value is actual breakpoint reported by debugger
        for(Object bp : bps)
        {
            // getBreakpointList can also return group-name Strings. They fail this instanceof
            // test, so groups never appear as choices.
            if( (bp instanceof MdbBreakpoint ) &&
                ! (bp instanceof EventBreakpoint))
            {
                // Names are not unique keys. Two breakpoints whose names are equal after stripping
                // the status collapse into one entry, and the later one wins.
                try 
                {
                    // Data breakpoints are skipped when CPs must be on
                    // instruction boundary
                    if(capCPsMustBeInstruction == false || 
                       (bp instanceof DataBreakpoint == false))
                    {
                        // The display name usually ends in " - <status>", and the status is
                        // stripped so the key stays stable. For example, "main.c:42 - Enabled"
                        // becomes "main.c:42".
                        String name = stripTrailingStatus(breakpointsNodeModel.
                                                            getDisplayName(bp));
                        MdbBreakpoint mbp = (MdbBreakpoint)bp;
                        breakpointsMap.put(name, mbp);
                    }
                } 
                catch (UnknownTypeException ex) {
                  // this exception should not happen because types are checked
                  // and filtered already...but...
                  Exceptions.printStackTrace(ex);
                }
            }
        }

        // Now create String list of items sorted by key of created hashmap
        breakpoints = (new TreeMap<String, MdbBreakpoint>(breakpointsMap)).keySet();
        // and add it into UI panel
        for(String str : breakpoints)
        {
            // Both combos get the same sorted list. Each addItem on an empty JComboBox selects the
            // first item and fires an ActionEvent, so checkSelections already runs here, while
            // desc is still null.
            comboStartBreakpoints.addItem(str);
            comboStopBreakpoints.addItem(str);
        }

        // Now disable start and stop conditions if not supported
        enableStartConditionPanel(capCPControlledSupported);
        // When CP control is unsupported both combos are disabled, so the name getters return null
        // and the dialog always takes the "both empty" branch.
        enableStopConditionPanel(capCPControlledSupported);
    }

    /**
     * Enable or disable the start condition panel
     *
     * @param bEnabled - flag to enable or disable coombo boxes and check button
     */
    private void enableStartConditionPanel(boolean bEnabled)
    {
        comboStartBreakpoints.setEnabled(bEnabled);
        checkboxStartHalt.setEnabled(bEnabled);
    }

    /**
     * Enable or disable the stop condition panel
     *
     * @param bEnabled - flag to enable or disable coombo boxes and check button
     */
    private void enableStopConditionPanel(boolean bEnabled)
    {
        comboStopBreakpoints.setEnabled(bEnabled);
        checkboxStopHalt.setEnabled(bEnabled);
    }
    /**
     * Receiver of the owner dialog descriptor. Used to control the OK button
     * when error occurs
     * @param desc 
     */
    public void setDialogDescriptor(DialogDescriptor desc)
    {
        // Setting the descriptor re-runs validation, so the OK button reflects the current
        // selection as soon as the dialog exists.
        this.desc = desc;

        // Initial test
        checkSelections();
    }

    /**
     * Lookup breakpoint
     * @param breakpointName 
     * @return breakpoint object on success
     */
    private MdbBreakpoint lookupBreakpoint(String breakpointName)
    {
        if(breakpointName == null)
            return null;

        // Linear scan over the sorted key set. Any name that is not in the set, including <None>,
        // yields null.
        for(String str : breakpoints)
        {
            if(breakpointName.equals(str))
                return breakpointsMap.get(str);
        }

        return null;
    }
    
    /**
     * Returns null when the combo is disabled or when <None> is selected, so callers can treat "no
     * start point" uniformly.
     */
    public String getStartBreakpointName()
    {
        String selected;

        // return null in case that breakpoint cannot be selected
        if(comboStartBreakpoints == null || comboStartBreakpoints.isEnabled() == false)
            return null;

        selected = (String) comboStartBreakpoints.getSelectedItem();
        if(selected == null || selected.equals(STR_NONE))
            return null;

        return selected;
    }

    /**
     * Getter for Start breakpoint
     * @return mdb breakpoint object if available, else return null
     */
    public MdbBreakpoint getStartBreakpoint()
    {
        return lookupBreakpoint(getStartBreakpointName());
    }

    public boolean getStartHalt()
    {
        return checkboxStartHalt.isSelected();
    }

    /**
     * Same null rules as getStartBreakpointName, applied to the stop combo.
     */
    public String getStopBreakpointName()
    {
        String selected;

        // return null in case that breakpoint cannot be selected
        if(comboStopBreakpoints == null || comboStopBreakpoints.isEnabled() == false)
            return null;

        selected = (String) comboStopBreakpoints.getSelectedItem();
        if(selected == null || selected.equals(STR_NONE))
            return null;

        return selected;
    }

    /**
     * Getter for Stop breakpoint
     * @return mdb breakpoint object if available, else return null
     */
    public MdbBreakpoint getStopBreakpoint()
    {
        return lookupBreakpoint(getStopBreakpointName());
    }

    public boolean getStopHalt()
    {
        return checkboxStopHalt.isSelected();
    }

    /**
     * Returns the valid top level control points usable by the stopwatch and
     * the names of breakpoint groups.
     *
     * @return an array of objects of {<code>AddressBreakpoint</code>,
     * <code>LineBreakpoint</code>, <code>DataBreakpoint</code>,
     * <code>String</code> } classes.
     */
    private Object[] getBreakpointList ()
    {
        // Only top-level entries are kept. Breakpoints in a named group are reduced to their group
        // name, added once each, and children of a complex breakpoint are skipped.
        Breakpoint[] bs = DebuggerManager.getDebuggerManager().getBreakpoints();
        ArrayList l = new ArrayList ();
        for (int i = 0, k = bs.length; i < k; i++)
        {
            String gn = bs[i].getGroupName ();
            // The group name is compared with the empty string, so an ungrouped breakpoint must
            // report "" and not null; a null group name would throw here.
            if (gn.equals(STR_NULL))
            {
                if (bs[i] instanceof ComplexBreakpointComponent)
                {
                    ComplexBreakpointComponent cbpc =
                        (ComplexBreakpointComponent) bs[i];
                    ComplexBreakpoint cbp =
                            cbpc.getComplexBreakpointParent ();
                    if (cbp == null)
                    {
                        Breakpoint.VALIDITY validity = cbpc.getValidity ();
                        if (!validity.equals (Breakpoint.VALIDITY.INVALID))
                        {
                            // The capability is read through cpm again here, because this method
                            // runs from the constructor after capCPsMustBeInstruction was already
                            // set.
                            if(cpm != null && cpm.getEmulationCapabilities().getStopwatchCPsMustBeInstruction())
                            {
                                if ( (bs[i] instanceof AddressBreakpoint) ||
                                     (bs[i] instanceof LineBreakpoint))
                                {
                                    l.add (bs[i]);
                                }
                            }
                            else
                            {
                                if ( (bs[i] instanceof DataBreakpoint) ||
                                     (bs[i] instanceof AddressBreakpoint) ||
                                     (bs[i] instanceof LineBreakpoint))
                                {
                                    l.add (bs[i]);
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                // Several breakpoints can share one group, so the name is added only once.
                if(!l.contains(gn))
                {
                    l.add(gn);
                }
            }
        }
        return l.toArray ();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        panelStartCondition = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        comboStartBreakpoints = new javax.swing.JComboBox<>();
        checkboxStartHalt = new javax.swing.JCheckBox();
        panelStopCondition = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        comboStopBreakpoints = new javax.swing.JComboBox<>();
        checkboxStopHalt = new javax.swing.JCheckBox();
        jTextFieldStatus = new javax.swing.JTextField();

        panelStartCondition.setBorder(javax.swing.BorderFactory
                .createTitledBorder(
                NbBundle.getMessage(SetStopwatchPanel.class,
                "SetStopwatchPanel.panelStartCondition.border.title"))); // NOI18N

        jLabel1.setText(NbBundle.getMessage(SetStopwatchPanel.class,
                "SetStopwatchPanel.jLabel1.text")); // NOI18N

        comboStartBreakpoints.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                comboStartBreakpointsActionPerformed(evt);
            }
        });

        checkboxStartHalt.setText(NbBundle.getMessage(SetStopwatchPanel.class,
                "SetStopwatchPanel.checkboxStartHalt.text")); // NOI18N

        javax.swing.GroupLayout panelStartConditionLayout = new javax.swing.GroupLayout(panelStartCondition);
        panelStartCondition.setLayout(panelStartConditionLayout);
        panelStartConditionLayout.setHorizontalGroup(
            panelStartConditionLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelStartConditionLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelStartConditionLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(checkboxStartHalt)
                    .addComponent(comboStartBreakpoints, 0, 547, Short.MAX_VALUE)
                    .addComponent(jLabel1))
                .addContainerGap())
        );
        panelStartConditionLayout.setVerticalGroup(
            panelStartConditionLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelStartConditionLayout.createSequentialGroup()
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(comboStartBreakpoints, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(checkboxStartHalt)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        panelStopCondition.setBorder(javax.swing.BorderFactory
                .createTitledBorder(NbBundle.getMessage(SetStopwatchPanel.class,
                "SetStopwatchPanel.panelStopCondition.border.title"))); // NOI18N

        jLabel2.setText(NbBundle.getMessage(SetStopwatchPanel.class,
                "SetStopwatchPanel.jLabel2.text")); // NOI18N

        comboStopBreakpoints.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                comboStopBreakpointsActionPerformed(evt);
            }
        });

        checkboxStopHalt.setText(NbBundle.getMessage(SetStopwatchPanel.class,
                "SetStopwatchPanel.checkboxStopHalt.text")); // NOI18N

        javax.swing.GroupLayout panelStopConditionLayout = new javax.swing.GroupLayout(panelStopCondition);
        panelStopCondition.setLayout(panelStopConditionLayout);
        panelStopConditionLayout.setHorizontalGroup(
            panelStopConditionLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelStopConditionLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelStopConditionLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(checkboxStopHalt)
                    .addComponent(comboStopBreakpoints, 0, 547, Short.MAX_VALUE)
                    .addComponent(jLabel2))
                .addContainerGap())
        );
        panelStopConditionLayout.setVerticalGroup(
            panelStopConditionLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelStopConditionLayout.createSequentialGroup()
                .addComponent(jLabel2)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(comboStopBreakpoints, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(checkboxStopHalt)
                .addContainerGap())
        );

        jTextFieldStatus.setEditable(false);
        // Red is the initial colour. checkSelections later switches it to black for warnings and
        // back to red for errors.
        jTextFieldStatus.setForeground(new java.awt.Color(255, 0, 0));
        jTextFieldStatus.setText(org.openide.util.NbBundle.getMessage(SetStopwatchPanel.class, "SetStopwatchPanel.jTextFieldStatus.text")); // NOI18N
        jTextFieldStatus.setBorder(null);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(panelStartCondition, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(panelStopCondition, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jTextFieldStatus, javax.swing.GroupLayout.DEFAULT_SIZE, 583, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(panelStartCondition, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(panelStopCondition, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTextFieldStatus, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void comboStartBreakpointsActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_comboStartBreakpointsActionPerformed
    {//GEN-HEADEREND:event_comboStartBreakpointsActionPerformed
        // User selected a breakpoint..We need to make sure that the breakpoint
        // selected for Start is not the same as breakpoint selected for Stop

        checkSelections();
    }//GEN-LAST:event_comboStartBreakpointsActionPerformed

    private void comboStopBreakpointsActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_comboStopBreakpointsActionPerformed
    {//GEN-HEADEREND:event_comboStopBreakpointsActionPerformed
        // User selected a breakpoint..We need to make sure that the breakpoint
        // selected for Stop is not the same as breakpoint selected for Start

        checkSelections();
    }//GEN-LAST:event_comboStopBreakpointsActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JCheckBox checkboxStartHalt;
    private javax.swing.JCheckBox checkboxStopHalt;
    private javax.swing.JComboBox comboStartBreakpoints;
    private javax.swing.JComboBox comboStopBreakpoints;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JTextField jTextFieldStatus;
    private javax.swing.JPanel panelStartCondition;
    private javax.swing.JPanel panelStopCondition;
    // End of variables declaration//GEN-END:variables

    private void checkSelections()
    {
        String startBP = getStartBreakpointName();
        String stopBP = getStopBreakpointName();

        // Neither point is chosen, so both halt check boxes are meaningless. The message depends
        // on whether the stopwatch can free-run.
        if(startBP == null && stopBP == null)
        {
            checkboxStartHalt.setEnabled(false);
            checkboxStopHalt.setEnabled(false);
            if(capFreeRunningSupported == false)
            {
                jTextFieldStatus.setForeground(Color.black);
                jTextFieldStatus.setText(NbBundle.getMessage(
                        StopwatchTopComponent.class, "WARN_EmptyStartAndStopBP"));
            }
            else
            {
                jTextFieldStatus.setForeground(Color.black);
                jTextFieldStatus.setText(NbBundle.getMessage(
                        StopwatchTopComponent.class, "WARN_EmptyStopBP"));
            }
            // Allowed condition
            bOkReturn = true;
        }
        else if(startBP == null)
        {
            checkboxStartHalt.setEnabled(false);
            checkboxStopHalt.setEnabled(true);
            if(capFreeRunningSupported == false)
            {
                jTextFieldStatus.setForeground(Color.black);
                jTextFieldStatus.setText(NbBundle.getMessage(
                        StopwatchTopComponent.class, "WARN_EmptyStartBP"));
            }
            else
            {
                // Only the text is cleared, and the previous foreground colour is kept.
                jTextFieldStatus.setText(STR_NULL);
            }
            // Allow this
            bOkReturn = true;
        }
        else if(stopBP == null)
        {
            checkboxStartHalt.setEnabled(true);
            checkboxStopHalt.setEnabled(false);
            jTextFieldStatus.setForeground(Color.black);
            jTextFieldStatus.setText(NbBundle.getMessage(StopwatchTopComponent.class, "WARN_EmptyStopBP"));
            // Allow this
            bOkReturn = true;
        }
        else
        {
            checkboxStartHalt.setEnabled(true);
            checkboxStopHalt.setEnabled(true);
        
            // Names are compared ignoring case, so two keys that differ only in case also count as
            // the same breakpoint. This is the only state that disables OK.
            if(startBP.equalsIgnoreCase(stopBP))
            {
                // A valid case, but do not allow this input
                jTextFieldStatus.setForeground(Color.red);
                jTextFieldStatus.setText(NbBundle.getMessage(StopwatchTopComponent.class, "ERROR_StopwatchBreakpointsSame"));
                bOkReturn = false;

            }
            else
            {
                // Allow this
                jTextFieldStatus.setText(STR_NULL);
                bOkReturn = true;
            }
        }
        
        // Turn on or off the OK button
        if(desc != null)
            desc.setValid(bOkReturn);
    }

    /**
     * setSelectedItem on a name that is not in the list leaves the selection unchanged. The setter
     * changes the selection and fires checkSelections through the action listener.
     */
    public final void setStartBreakpointName(String strStartBreakpoint)
    {
        if(strStartBreakpoint == null)
            comboStartBreakpoints.setSelectedItem(STR_NONE);
        else
            comboStartBreakpoints.setSelectedItem(strStartBreakpoint);
    }

    public void setStartHalt(boolean bStartHalt)
    {
        checkboxStartHalt.setSelected(bStartHalt);
    }
    
    public void setStopBreakpointName(String strStopBreakpoint)
    {
        if(strStopBreakpoint== null)
            comboStopBreakpoints.setSelectedItem(STR_NONE);
        else
            comboStopBreakpoints.setSelectedItem(strStopBreakpoint);
    }

    public void setStopHalt(boolean bStopHalt)
    {
        checkboxStopHalt.setSelected(bStopHalt);
    }

    /**
     * Removes ending status string (if any) of breakpoint.
     *
     * @param name - name of the breakpoint, will typically contain formated
     *      status string as well
     * @return displayName displayName without status string
     */
    private String stripTrailingStatus (String name)
    {
        int index = name.lastIndexOf (" - ");
        if (index != -1)
        {
            name = name.substring (0, index);
        }
        return name;
    }

    /**
     * The returned map is the panel's own field, not a copy. Its <None> entry is removed
     * permanently, so callers that change the result change the panel's state.
     */
    public Map<String, MdbBreakpoint> getBreakpointsMap()
    {
        Map<String, MdbBreakpoint> ret = breakpointsMap;
        ret.remove(STR_NONE);
        return ret;
    }
}
