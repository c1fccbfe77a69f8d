/*
 * Provides a Swing settings panel with two columns of checkboxes: one enables PWM channels 1 to 6
 * and the other enables their reload buffers, and each column is headed by a "simultaneously"
 * master checkbox. The constructor builds the components, lays them out on the base container and
 * takes the initializer list. The caller then passes current setting values as strings to
 * displayCurrentInitializerSettings, where null marks a channel whose checkbox is hidden. Public
 * static flags decide whether a master value overrides the per-channel values, and the method
 * clears two of them after one use. User clicks leave through fireViewerEvent as "setting" events
 * carrying a key and a string value.
 */
package com.microchip.mplab.modules.mcc.modules.pwm_16bit.v1;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.UIManager;

/**
 * Builds on ModeContainer, whose getIt() container receives the outer layout and whose
 * fireViewerEvent, setSelectedInitializer, relayout and cleanUp the methods below call.
 */
public class Pwm16bitv1DefaultModeViewerMirror extends ModeContainer {

    /**
     * One-shot switch for the enable column: when true, the next displayCurrentInitializerSettings
     * call lets sim_All_Pwm_Enable overwrite every present channel value, and then that call sets
     * it back to false.
     */
    public static boolean hasSimPwmEnabled = false;
    /**
     * One-shot switch for the reload column, used like hasSimPwmEnabled but driven by
     * sim_All_Pwm_Reload_Buffer and reset in the same call that uses it.
     */
    public static boolean hasSimPwmReloadEnabled = false;
    public static boolean hasPwm3Present = true;
    public static boolean hasPwm4Present = true;
    /**
     * While true, every display call ticks the enable master and unlocks each present channel
     * checkbox; nothing in this class clears it, so it stays in effect until other code changes
     * it.
     */
    public static boolean enabledThroughReload = false;
    /**
     * Reload-column counterpart of enabledThroughReload: while true, each display call ticks the
     * reload master and unlocks each present reload checkbox, and this class never resets it.
     */
    public static boolean reloadConfigPwmReloadSim = false;



    /**
     * initComponents must run first because it creates the settings panel that is recoloured
     * below; the base relayout and initializer list come after the components exist.
     */
    public Pwm16bitv1DefaultModeViewerMirror(List<Initializer> initializers) {
        initComponents();
        super.relayout();
        super.setInitializers(initializers);

        // UIManager returns null if the key is not defined, and Swing's setBackground(null) makes
        // a component inherit its parent's background, so a missing key does not fail here.
        Color backgroundColor = UIManager.getDefaults().getColor("PCG.backgroundColor");
        this.setBackground(backgroundColor);
        settings.setBackground(backgroundColor);



    }

    /**
     * Rewrites every checkbox from the given values in two passes, first the enable column and
     * then the reload column. Each pass applies an optional master override, then an all-off
     * check, then an unlock override, and finally mirrors each value into selected or hidden.
     * Channel values are expected to be "enabled"/"disabled" or "load"/"do_not_load", and null
     * means the channel is absent. The master strings are only read while their one-shot flag is
     * true, and then they must be non-null because equals is called on them.
     */
    public void displayCurrentInitializerSettings(int initializer, String sim_All_Pwm_Enable, String sim_Pwm1_Enable, String sim_Pwm2_Enable, String sim_Pwm3_Enable, String sim_Pwm4_Enable,
                                                  String sim_Pwm5_Enable, String sim_Pwm6_Enable, String sim_All_Pwm_Reload_Buffer, String sim_Pwm1_Reload_Buffer, String sim_Pwm2_Reload_Buffer,
                                                  String sim_Pwm3_Reload_Buffer, String sim_Pwm4_Reload_Buffer,String sim_Pwm5_Reload_Buffer,String sim_Pwm6_Reload_Buffer)
    {
        // Records which initializer is being shown before any checkbox is changed from its values.
        super.setSelectedInitializer(initializer);


        // Master override: local copies of each present channel value are forced to match the
        // master. For example, with the flag true, master "1", PWM1 "disabled" and PWM5 null, PWM1
        // becomes "enabled" and editable, while PWM5 stays null and is hidden further down.
        if (hasSimPwmEnabled)
        {
            // Only the exact string "1" counts as the master being on; "0", an empty string or any
            // other value takes the else branch.
            if(sim_All_Pwm_Enable.equals("1"))
            {
                // Ticking the master and unlocking each present channel go together here, so the
                // channel boxes become editable only when the master is on.
                enableSimultaneouslyCheckBox.setSelected(true);
                if(sim_Pwm1_Enable != null)
                {
                    enablePWM1CheckBox.setEnabled(true);
                    sim_Pwm1_Enable = "enabled";
                }
                if(sim_Pwm2_Enable != null)
                {
                    enablePWM2CheckBox.setEnabled(true);
                    sim_Pwm2_Enable = "enabled";
                }
                if(sim_Pwm3_Enable != null)
                {
                    enablePWM3CheckBox.setEnabled(true);
                    sim_Pwm3_Enable = "enabled";
                }
                if(sim_Pwm4_Enable != null)
                {
                    enablePWM4CheckBox.setEnabled(true);
                    sim_Pwm4_Enable = "enabled";
                }
                if(sim_Pwm5_Enable != null)
                {
                    enablePWM5CheckBox.setEnabled(true);
                    sim_Pwm5_Enable = "enabled";
                }
                if(sim_Pwm6_Enable != null)
                {
                    enablePWM6CheckBox.setEnabled(true);
                    sim_Pwm6_Enable = "enabled";
                }

            }
            else{
                // Master off: the master is unticked, and each present channel is locked and
                // forced to "disabled". This guarantees that the all-off check below is true on
                // this path.
                enableSimultaneouslyCheckBox.setSelected(false);
                if(sim_Pwm1_Enable != null)
                {
                    enablePWM1CheckBox.setEnabled(false);
                    sim_Pwm1_Enable = "disabled";
                }
                if(sim_Pwm2_Enable != null)
                {
                    enablePWM2CheckBox.setEnabled(false);
                    sim_Pwm2_Enable = "disabled";
                }
                if(sim_Pwm3_Enable != null)
                {
                    enablePWM3CheckBox.setEnabled(false);
                    sim_Pwm3_Enable = "disabled";
                }
                if(sim_Pwm4_Enable != null)
                {
                    enablePWM4CheckBox.setEnabled(false);
                    sim_Pwm4_Enable = "disabled";
                }
                if(sim_Pwm5_Enable != null)
                {
                    enablePWM5CheckBox.setEnabled(false);
                    sim_Pwm5_Enable = "disabled";
                }
                if(sim_Pwm6_Enable != null)
                {
                    enablePWM6CheckBox.setEnabled(false);
                    sim_Pwm6_Enable = "disabled";
                }
            }
            // Clearing the flag makes later refreshes show the per-channel values as passed in,
            // instead of overriding them again from the master.
            hasSimPwmEnabled = false;
        }
        // a missing PWM counts as not enabled
        if(!"enabled".equals(sim_Pwm6_Enable) && !"enabled".equals(sim_Pwm5_Enable) && !"enabled".equals(sim_Pwm4_Enable)
                && !"enabled".equals(sim_Pwm3_Enable) && !"enabled".equals(sim_Pwm2_Enable) && !"enabled".equals(sim_Pwm1_Enable))
        {
            // Reached when no channel value equals "enabled", because equals on the literal treats
            // null as not enabled. The master is unticked and present channels are locked and set
            // to "disabled". If all six values are null, nothing is locked, but the block still
            // runs.
            enableSimultaneouslyCheckBox.setSelected(false);
            if(sim_Pwm1_Enable != null)
            {
                enablePWM1CheckBox.setEnabled(false);
                sim_Pwm1_Enable = "disabled";
            }
            if(sim_Pwm2_Enable != null)
            {
                enablePWM2CheckBox.setEnabled(false);
                sim_Pwm2_Enable = "disabled";
            }
            if(sim_Pwm3_Enable != null)
            {
                enablePWM3CheckBox.setEnabled(false);
                sim_Pwm3_Enable = "disabled";
            }
            if(sim_Pwm4_Enable != null)
            {
                enablePWM4CheckBox.setEnabled(false);
                sim_Pwm4_Enable = "disabled";
            }
            if(sim_Pwm5_Enable != null)
            {
                enablePWM5CheckBox.setEnabled(false);
                sim_Pwm5_Enable = "disabled";
            }
            if(sim_Pwm6_Enable != null)
            {
                enablePWM6CheckBox.setEnabled(false);
                sim_Pwm6_Enable = "disabled";
            }
            // Sets the mode class's static PWM_SIM_ENABLE to true each time the all-off state is
            // reached; this class never sets it back to false.
            Pwm16bitv1DefaultMode.PWM_SIM_ENABLE = true;
        }

        // Runs after the all-off block, so it can unlock boxes that block just locked. For
        // example, with all channels "disabled" and this flag true, the boxes are locked and then
        // unlocked, shown unticked and editable, with the master ticked. Unlike the master
        // override, it leaves the string values unchanged.
        if(enabledThroughReload)
        {
            enableSimultaneouslyCheckBox.setSelected(true);

            if(sim_Pwm1_Enable != null)
            {
                enablePWM1CheckBox.setEnabled(true);

            }
            if(sim_Pwm2_Enable != null)
            {
                enablePWM2CheckBox.setEnabled(true);
            }
            if(sim_Pwm3_Enable != null)
            {
                enablePWM3CheckBox.setEnabled(true);
            }
            if(sim_Pwm4_Enable != null)
            {
                enablePWM4CheckBox.setEnabled(true);
            }
            if(sim_Pwm5_Enable != null)
            {
                enablePWM5CheckBox.setEnabled(true);
            }
            if(sim_Pwm6_Enable != null)
            {
                enablePWM6CheckBox.setEnabled(true);
            }
        }



        // Mirrors each value into its checkbox: a present value ticks the box only when it is
        // exactly "enabled", and null hides the box. No code here calls setVisible(true), so a box
        // hidden once stays hidden for the life of this panel.
        if(sim_Pwm1_Enable != null)
        {
            if(sim_Pwm1_Enable.equals("enabled"))
            {
                enablePWM1CheckBox.setSelected(true);
            }
            else
            {
                enablePWM1CheckBox.setSelected(false);
            }
        }
        else
        {
            enablePWM1CheckBox.setVisible(false);
        }
        if(sim_Pwm2_Enable != null)
        {
            if(sim_Pwm2_Enable.equals("enabled"))
            {
                enablePWM2CheckBox.setSelected(true);
            }
            else
            {
                enablePWM2CheckBox.setSelected(false);
            }
        }
        else
        {
            enablePWM2CheckBox.setVisible(false);
        }
        if(sim_Pwm3_Enable != null)
        {
            if(sim_Pwm3_Enable.equals("enabled"))
            {
                enablePWM3CheckBox.setSelected(true);
            }
            else
            {
                enablePWM3CheckBox.setSelected(false);
            }
        }
        else
        {
            enablePWM3CheckBox.setVisible(false);
        }
        if(sim_Pwm4_Enable != null)
        {
            if(sim_Pwm4_Enable.equals("enabled"))
            {
                enablePWM4CheckBox.setSelected(true);
            }
            else
            {
                enablePWM4CheckBox.setSelected(false);
            }
        }
        else
        {
            enablePWM4CheckBox.setVisible(false);
        }
        if(sim_Pwm5_Enable != null)
        {
            if(sim_Pwm5_Enable.equals("enabled"))
            {
                enablePWM5CheckBox.setSelected(true);
            }
            else
            {
                enablePWM5CheckBox.setSelected(false);
            }
        }
        else
        {
            enablePWM5CheckBox.setVisible(false);
        }
        if(sim_Pwm6_Enable != null)
        {
            if(sim_Pwm6_Enable.equals("enabled"))
            {
                enablePWM6CheckBox.setSelected(true);
            }
            else
            {
                enablePWM6CheckBox.setSelected(false);
            }
        }
        else
        {
            enablePWM6CheckBox.setVisible(false);
        }

        // Master override for the reload column, matching the enable column but writing "load" or
        // "do_not_load". With the flag true, master "1" and PWM2 "do_not_load", PWM2 becomes
        // "load" and editable.
        if(hasSimPwmReloadEnabled)
        {
            // As in the enable column, only the exact string "1" turns the reload master on, and
            // this string must be non-null whenever the flag is true.
            if(sim_All_Pwm_Reload_Buffer.equals("1"))
            {
                reloadSimultaneouslyCheckBox.setSelected(true);
                if(sim_Pwm1_Reload_Buffer != null)
                {
                    enablePWM1ReloadBufferCheckBox.setEnabled(true);
                    sim_Pwm1_Reload_Buffer = "load";
                }
                if(sim_Pwm2_Reload_Buffer != null)
                {
                    enablePWM2ReloadBufferCheckBox.setEnabled(true);
                    sim_Pwm2_Reload_Buffer = "load";
                }
                if(sim_Pwm3_Reload_Buffer != null)
                {
                    enablePWM3ReloadBufferCheckBox.setEnabled(true);
                    sim_Pwm3_Reload_Buffer = "load";
                }
                if(sim_Pwm4_Reload_Buffer != null)
                {
                    enablePWM4ReloadBufferCheckBox.setEnabled(true);
                    sim_Pwm4_Reload_Buffer = "load";
                }
                if(sim_Pwm5_Reload_Buffer != null)
                {
                    enablePWM5ReloadBufferCheckBox.setEnabled(true);
                    sim_Pwm5_Reload_Buffer = "load";
                }
                if(sim_Pwm6_Reload_Buffer != null)
                {
                    enablePWM6ReloadBufferCheckBox.setEnabled(true);
                    sim_Pwm6_Reload_Buffer = "load";
                }
            }
            else{
                // Reload master off: present reload boxes are locked and their values forced to
                // "do_not_load", so the check that follows always holds on this path.
                reloadSimultaneouslyCheckBox.setSelected(false);
                if(sim_Pwm1_Reload_Buffer != null)
                {
                    enablePWM1ReloadBufferCheckBox.setEnabled(false);
                    sim_Pwm1_Reload_Buffer = "do_not_load";
                }
                if(sim_Pwm2_Reload_Buffer != null)
                {
                    enablePWM2ReloadBufferCheckBox.setEnabled(false);
                    sim_Pwm2_Reload_Buffer = "do_not_load";
                }
                if(sim_Pwm3_Reload_Buffer != null)
                {
                    enablePWM3ReloadBufferCheckBox.setEnabled(false);
                    sim_Pwm3_Reload_Buffer = "do_not_load";
                }
                if(sim_Pwm4_Reload_Buffer != null)
                {
                    enablePWM4ReloadBufferCheckBox.setEnabled(false);
                    sim_Pwm4_Reload_Buffer = "do_not_load";
                }
                if(sim_Pwm5_Reload_Buffer != null)
                {
                    enablePWM5ReloadBufferCheckBox.setEnabled(false);
                    sim_Pwm5_Reload_Buffer = "do_not_load";
                }
                if(sim_Pwm6_Reload_Buffer != null)
                {
                    enablePWM6ReloadBufferCheckBox.setEnabled(false);
                    sim_Pwm6_Reload_Buffer = "do_not_load";
                }
            }
            // Reset so the reload master overrides only once; later refreshes show each reload
            // value as supplied.
            hasSimPwmReloadEnabled = false;

        }
        // a missing reload buffer counts as not loading
        if(!"load".equals(sim_Pwm1_Reload_Buffer) && !"load".equals(sim_Pwm2_Reload_Buffer) && !"load".equals(sim_Pwm3_Reload_Buffer)
                && !"load".equals(sim_Pwm4_Reload_Buffer) && !"load".equals(sim_Pwm5_Reload_Buffer) && !"load".equals(sim_Pwm6_Reload_Buffer))
        {
            // Runs when no reload value equals "load", counting null as not loading. The master is
            // unticked, and present reload boxes are locked and set to "do_not_load".
            reloadSimultaneouslyCheckBox.setSelected(false);
            if(sim_Pwm1_Reload_Buffer != null)
            {
                enablePWM1ReloadBufferCheckBox.setEnabled(false);
                sim_Pwm1_Reload_Buffer = "do_not_load";
            }
            if(sim_Pwm2_Reload_Buffer != null)
            {
                enablePWM2ReloadBufferCheckBox.setEnabled(false);
                sim_Pwm2_Reload_Buffer = "do_not_load";
            }
            if(sim_Pwm3_Reload_Buffer != null)
            {
                enablePWM3ReloadBufferCheckBox.setEnabled(false);
                sim_Pwm3_Reload_Buffer = "do_not_load";
            }
            if(sim_Pwm4_Reload_Buffer != null)
            {
                enablePWM4ReloadBufferCheckBox.setEnabled(false);
                sim_Pwm4_Reload_Buffer = "do_not_load";
            }
            if(sim_Pwm5_Reload_Buffer != null)
            {
                enablePWM5ReloadBufferCheckBox.setEnabled(false);
                sim_Pwm5_Reload_Buffer = "do_not_load";
            }
            if(sim_Pwm6_Reload_Buffer != null)
            {
                enablePWM6ReloadBufferCheckBox.setEnabled(false);
                sim_Pwm6_Reload_Buffer = "do_not_load";
            }
            // Sets the mode class's static hasPwmSimReloadHappened to true whenever the no-reload
            // state is reached; this class does not clear it.
            Pwm16bitv1DefaultMode.hasPwmSimReloadHappened = true;
        }

        // Placed after the no-reload block so it can unlock reload boxes that block just locked.
        // It ticks the reload master and leaves each reload value, and therefore each tick state,
        // as it is.
        if(reloadConfigPwmReloadSim)
        {
            reloadSimultaneouslyCheckBox.setSelected(true);

            if(sim_Pwm1_Reload_Buffer != null)
            {
                enablePWM1ReloadBufferCheckBox.setEnabled(true);

            }
            if(sim_Pwm2_Reload_Buffer != null)
            {
                enablePWM2ReloadBufferCheckBox.setEnabled(true);
            }
            if(sim_Pwm3_Reload_Buffer != null)
            {
                enablePWM3ReloadBufferCheckBox.setEnabled(true);
            }
            if(sim_Pwm4_Reload_Buffer != null)
            {
                enablePWM4ReloadBufferCheckBox.setEnabled(true);
            }
            if(sim_Pwm5_Reload_Buffer != null)
            {
                enablePWM5ReloadBufferCheckBox.setEnabled(true);
            }
            if(sim_Pwm6_Reload_Buffer != null)
            {
                enablePWM6ReloadBufferCheckBox.setEnabled(true);
            }
        }

        // Final mirror for the reload column: "load" ticks the box, any other present value
        // unticks it, and null hides it for good.
        if(sim_Pwm1_Reload_Buffer != null)
        {
            if(sim_Pwm1_Reload_Buffer.equals("load"))
            {
                enablePWM1ReloadBufferCheckBox.setSelected(true);
            }
            else
            {
                enablePWM1ReloadBufferCheckBox.setSelected(false);
            }
        }
        else
        {
            enablePWM1ReloadBufferCheckBox.setVisible(false);
        }
        if(sim_Pwm2_Reload_Buffer != null)
        {
            if(sim_Pwm2_Reload_Buffer.equals("load"))
            {
                enablePWM2ReloadBufferCheckBox.setSelected(true);
            }
            else
            {
                enablePWM2ReloadBufferCheckBox.setSelected(false);
            }
        }
        else
        {
            enablePWM2ReloadBufferCheckBox.setVisible(false);
        }
        if(sim_Pwm3_Reload_Buffer != null)
        {
            if(sim_Pwm3_Reload_Buffer.equals("load"))
            {
                enablePWM3ReloadBufferCheckBox.setSelected(true);
            }
            else
            {
                enablePWM3ReloadBufferCheckBox.setSelected(false);
            }
        }
        else
        {
            enablePWM3ReloadBufferCheckBox.setVisible(false);
        }

        if(sim_Pwm4_Reload_Buffer != null)
        {
            if(sim_Pwm4_Reload_Buffer.equals("load"))
            {
                enablePWM4ReloadBufferCheckBox.setSelected(true);
            }
            else
            {
                enablePWM4ReloadBufferCheckBox.setSelected(false);
            }
        }
        else
        {
            enablePWM4ReloadBufferCheckBox.setVisible(false);
        }
        if(sim_Pwm5_Reload_Buffer != null)
        {
            if(sim_Pwm5_Reload_Buffer.equals("load"))
            {
                enablePWM5ReloadBufferCheckBox.setSelected(true);
            }
            else
            {
                enablePWM5ReloadBufferCheckBox.setSelected(false);
            }
        }
        else
        {
            enablePWM5ReloadBufferCheckBox.setVisible(false);
        }
        if(sim_Pwm6_Reload_Buffer != null)
        {
            if(sim_Pwm6_Reload_Buffer.equals("load"))
            {
                enablePWM6ReloadBufferCheckBox.setSelected(true);
            }
            else
            {
                enablePWM6ReloadBufferCheckBox.setSelected(false);
            }
        }
        else
        {
            enablePWM6ReloadBufferCheckBox.setVisible(false);
        }
    }

    /**
     * Base cleanup runs before removeAll detaches every child component from this container;
     * afterwards the panel shows nothing until it is built again.
     */
    @Override
    protected void cleanUp() {
        super.cleanUp();
        removeAll();

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents()
    {

        // All components are created before any of them is configured, because the layout code
        // below refers to several of them at once.
        buttonGroup1 = new javax.swing.ButtonGroup();
        buttonGroup2 = new javax.swing.ButtonGroup();
        buttonGroup3 = new javax.swing.ButtonGroup();
        buttonGroup4 = new javax.swing.ButtonGroup();
        settings = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        enablePWM1CheckBox = new javax.swing.JCheckBox();
        enablePWM2CheckBox = new javax.swing.JCheckBox();
        enablePWM3CheckBox = new javax.swing.JCheckBox();
        enablePWM4CheckBox = new javax.swing.JCheckBox();
        enablePWM6CheckBox = new javax.swing.JCheckBox();
        enablePWM5CheckBox = new javax.swing.JCheckBox();
        jPanel2 = new javax.swing.JPanel();
        enablePWM1ReloadBufferCheckBox = new javax.swing.JCheckBox();
        enablePWM2ReloadBufferCheckBox = new javax.swing.JCheckBox();
        enablePWM3ReloadBufferCheckBox = new javax.swing.JCheckBox();
        enablePWM4ReloadBufferCheckBox = new javax.swing.JCheckBox();
        enablePWM5ReloadBufferCheckBox = new javax.swing.JCheckBox();
        enablePWM6ReloadBufferCheckBox = new javax.swing.JCheckBox();
        reloadSimultaneouslyCheckBox = new javax.swing.JCheckBox();
        enableSimultaneouslyCheckBox = new javax.swing.JCheckBox();

        // Black border on the left, bottom and right only; the top edge is width zero. The panel's
        // maximum size is 370 by 376.
        settings.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 1, 1, 1, new java.awt.Color(0, 0, 0)));
        settings.setMaximumSize(new java.awt.Dimension(370, 376));

        // A titled border with an empty title draws a plain frame around the enable column.
        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(""));

        enablePWM1CheckBox.setText("Enable PWM1");
        enablePWM1CheckBox.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        // Starts disabled, so it cannot be edited until displayCurrentInitializerSettings unlocks
        // it through a master, the unlock flag or a master override.
        enablePWM1CheckBox.setEnabled(false);
        // Each listener only forwards to a named handler method, so behaviour changes go in those
        // handlers, not here.
        enablePWM1CheckBox.addActionListener(new java.awt.event.ActionListener()
        {

            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                enablePWM1CheckBoxActionPerformed(evt);
            }
        });

        enablePWM2CheckBox.setText("Enable PWM2");
        enablePWM2CheckBox.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        enablePWM2CheckBox.setEnabled(false);
        enablePWM2CheckBox.addActionListener(new java.awt.event.ActionListener()
        {

            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                enablePWM2CheckBoxActionPerformed(evt);
            }
        });

        enablePWM3CheckBox.setText("Enable PWM3");
        enablePWM3CheckBox.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        enablePWM3CheckBox.setEnabled(false);
        enablePWM3CheckBox.addActionListener(new java.awt.event.ActionListener()
        {

            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                enablePWM3CheckBoxActionPerformed(evt);
            }
        });

        // Unlike PWM1 to PWM3, the PWM4 to PWM6 enable boxes get no border, and they likewise
        // start disabled.
        enablePWM4CheckBox.setText("Enable PWM4");
        enablePWM4CheckBox.setEnabled(false);
        enablePWM4CheckBox.addActionListener(new java.awt.event.ActionListener()
        {

            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                enablePWM4CheckBoxActionPerformed(evt);
            }
        });

        enablePWM6CheckBox.setText("Enable PWM6");
        enablePWM6CheckBox.setEnabled(false);
        enablePWM6CheckBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                enablePWM6CheckBoxActionPerformed(evt);
            }
        });

        enablePWM5CheckBox.setText("Enable PWM5");
        enablePWM5CheckBox.setEnabled(false);
        enablePWM5CheckBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                enablePWM5CheckBoxActionPerformed(evt);
            }
        });
        // Horizontally, PWM4 to PWM6 are left-aligned, while PWM1 to PWM3 sit in a nested
        // right-aligned group, followed by a fixed 27-pixel gap on the right.
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(enablePWM5CheckBox)
                                        .addComponent(enablePWM6CheckBox)
                                        .addComponent(enablePWM4CheckBox)
                                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                                .addComponent(enablePWM2CheckBox)
                                                .addComponent(enablePWM1CheckBox)
                                                .addComponent(enablePWM3CheckBox)))
                                .addGap(27, 27, 27))
        );
        // Vertically, the six boxes stack in order 1 to 6 with unrelated-style gaps; PWM4 alone is
        // fixed at a height of 23.
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(enablePWM1CheckBox)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(enablePWM2CheckBox)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(enablePWM3CheckBox)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(enablePWM4CheckBox, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(enablePWM5CheckBox)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(enablePWM6CheckBox)
                                .addContainerGap())
        );

        // The reload column also uses a titled border with an empty title as its frame.
        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(""));

        enablePWM1ReloadBufferCheckBox.setText("Enable PWM1 Reload Buffer");
        enablePWM1ReloadBufferCheckBox.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        // Like the enable boxes, each reload box starts disabled and is unlocked only by the
        // display logic.
        enablePWM1ReloadBufferCheckBox.setEnabled(false);
        enablePWM1ReloadBufferCheckBox.addActionListener(new java.awt.event.ActionListener()
        {

            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                enablePWM1ReloadBufferCheckBoxActionPerformed(evt);
            }
        });

        enablePWM2ReloadBufferCheckBox.setText("Enable PWM2 Reload Buffer");
        enablePWM2ReloadBufferCheckBox.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        enablePWM2ReloadBufferCheckBox.setEnabled(false);
        enablePWM2ReloadBufferCheckBox.addActionListener(new java.awt.event.ActionListener()
        {

            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                enablePWM2ReloadBufferCheckBoxActionPerformed(evt);
            }
        });

        enablePWM3ReloadBufferCheckBox.setText("Enable PWM3 Reload Buffer");
        enablePWM3ReloadBufferCheckBox.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        enablePWM3ReloadBufferCheckBox.setEnabled(false);
        enablePWM3ReloadBufferCheckBox.addActionListener(new java.awt.event.ActionListener()
        {

            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                enablePWM3ReloadBufferCheckBoxActionPerformed(evt);
            }
        });

        // The PWM4 to PWM6 reload boxes have no border set, matching their enable-column
        // counterparts.
        enablePWM4ReloadBufferCheckBox.setText("Enable PWM4 Reload Buffer");
        enablePWM4ReloadBufferCheckBox.setEnabled(false);
        enablePWM4ReloadBufferCheckBox.addActionListener(new java.awt.event.ActionListener()
        {

            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                enablePWM4ReloadBufferCheckBoxActionPerformed(evt);
            }
        });


        enablePWM5ReloadBufferCheckBox.setText("Enable PWM5 Reload Buffer");
        enablePWM5ReloadBufferCheckBox.setEnabled(false);
        enablePWM5ReloadBufferCheckBox.addActionListener(new java.awt.event.ActionListener()
        {

            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                enablePWM5ReloadBufferCheckBoxActionPerformed(evt);
            }
        });


        enablePWM6ReloadBufferCheckBox.setText("Enable PWM6 Reload Buffer");
        enablePWM6ReloadBufferCheckBox.setEnabled(false);
        enablePWM6ReloadBufferCheckBox.addActionListener(new java.awt.event.ActionListener()
        {

            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                enablePWM6ReloadBufferCheckBoxActionPerformed(evt);
            }
        });


        // All reload boxes are left-aligned except PWM1's, which is right-aligned, and the column
        // has container gaps on both sides.
        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(enablePWM6ReloadBufferCheckBox)
                                        .addComponent(enablePWM4ReloadBufferCheckBox)
                                        .addComponent(enablePWM2ReloadBufferCheckBox)
                                        .addComponent(enablePWM3ReloadBufferCheckBox)
                                        .addComponent(enablePWM5ReloadBufferCheckBox)
                                        .addComponent(enablePWM1ReloadBufferCheckBox,javax.swing.GroupLayout.Alignment.TRAILING))
                                .addContainerGap())
        );
        // The reload boxes stack top to bottom in channel order 1 to 6, with unrelated-style gaps
        // between them.
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(enablePWM1ReloadBufferCheckBox)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(enablePWM2ReloadBufferCheckBox)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(enablePWM3ReloadBufferCheckBox)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(enablePWM4ReloadBufferCheckBox)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(enablePWM5ReloadBufferCheckBox)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(enablePWM6ReloadBufferCheckBox)

                                .addContainerGap())
        );

        // Master reload checkbox with no border; it is never disabled, so the user can always
        // toggle it.
        reloadSimultaneouslyCheckBox.setText("Reload Simultaneously");
        reloadSimultaneouslyCheckBox.setBorder(null);
        reloadSimultaneouslyCheckBox.addActionListener(new java.awt.event.ActionListener()
        {

            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                reloadSimultaneouslyCheckBoxActionPerformed(evt);
            }
        });

        // The enable master is also borderless and always enabled; its selection is set by
        // displayCurrentInitializerSettings.
        enableSimultaneouslyCheckBox.setText("Enable Simultaneously");
        enableSimultaneouslyCheckBox.setBorder(null);
        enableSimultaneouslyCheckBox.addActionListener(new java.awt.event.ActionListener()
        {

            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                enableSimultaneouslyCheckBoxActionPerformed(evt);
            }
        });

        // Two columns, each with its master above its panel. The columns have a 27-pixel left
        // margin and 33 pixels between them, and the trailing gap starts at 215 and can grow.
        javax.swing.GroupLayout settingsLayout = new javax.swing.GroupLayout(settings);
        settings.setLayout(settingsLayout);
        settingsLayout.setHorizontalGroup(
                settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(settingsLayout.createSequentialGroup()
                                .addGap(27, 27, 27)
                                .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(enableSimultaneouslyCheckBox)
                                        .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addGap(33, 33, 33)
                                .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(reloadSimultaneouslyCheckBox)
                                        .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(215, Short.MAX_VALUE))
        );
        // A 31-pixel top gap, then the two masters baseline-aligned on one row, then both panels
        // directly beneath with no gap.
        settingsLayout.setVerticalGroup(
                settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(settingsLayout.createSequentialGroup()
                                .addGap(31, 31, 31)
                                .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(reloadSimultaneouslyCheckBox)
                                        .addComponent(enableSimultaneouslyCheckBox))
                                .addGap(0, 0, 0)
                                .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The outer layout is installed on the container returned by getIt(), not on this object.
        // The settings panel fills it in both directions with a bottom container gap.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this.getIt());
        this.getIt().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(settings, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(settings, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())
        );
    }// </editor-fold>

    /**
     * Sends key PWM2EN_A with "enabled" or "disabled" taken from the tick state. Swing fires
     * ActionEvents on user clicks but not on setSelected, so the display method's updates do not
     * come back through here.
     */
    private void enablePWM2CheckBoxActionPerformed(ActionEvent evt)
    {//GEN-FIRST:event_enablePWM2CheckBoxActionPerformed
        fireViewerEvent( "setting", "PWM2EN_A", this.enablePWM2CheckBox.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_enablePWM2CheckBoxActionPerformed

    /**
     * The enable master reports under key enableAllPWM, using the same "enabled"/"disabled" values
     * as the channel boxes.
     */
    private void enableSimultaneouslyCheckBoxActionPerformed(ActionEvent evt)
    {//GEN-FIRST:event_enableSimultaneouslyCheckBoxActionPerformed
        fireViewerEvent( "setting", "enableAllPWM", this.enableSimultaneouslyCheckBox.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_enableSimultaneouslyCheckBoxActionPerformed

    /**
     * PWM1's enable box reports under key PWM1EN_A.
     */
    private void enablePWM1CheckBoxActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_enablePWM1CheckBoxActionPerformed
        fireViewerEvent( "setting", "PWM1EN_A", this.enablePWM1CheckBox.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_enablePWM1CheckBoxActionPerformed

    /**
     * PWM3 reports under key PWM3EN_A.
     */
    private void enablePWM3CheckBoxActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_enablePWM3CheckBoxActionPerformed
        fireViewerEvent( "setting", "PWM3EN_A", this.enablePWM3CheckBox.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_enablePWM3CheckBoxActionPerformed

    /**
     * PWM4 reports under key PWM4EN_A.
     */
    private void enablePWM4CheckBoxActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_enablePWM4CheckBoxActionPerformed
        fireViewerEvent( "setting", "PWM4EN_A", this.enablePWM4CheckBox.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_enablePWM4CheckBoxActionPerformed

    /**
     * The reload master sends "enabled" or "disabled" under key loadAllBuffer, not the
     * "load"/"do_not_load" strings its column's channel boxes use.
     */
    private void reloadSimultaneouslyCheckBoxActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_reloadSimultaneouslyCheckBoxActionPerformed
        fireViewerEvent( "setting", "loadAllBuffer", this.reloadSimultaneouslyCheckBox.isSelected() ? "enabled" : "disabled");

    }//GEN-LAST:event_reloadSimultaneouslyCheckBoxActionPerformed

    /**
     * Reload boxes send "load" or "do_not_load", the same strings
     * displayCurrentInitializerSettings compares against, under key PWM1LDA_A.
     */
    private void enablePWM1ReloadBufferCheckBoxActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_enablePWM1ReloadBufferCheckBoxActionPerformed
        fireViewerEvent( "setting", "PWM1LDA_A", this.enablePWM1ReloadBufferCheckBox.isSelected() ? "load" : "do_not_load");
    }//GEN-LAST:event_enablePWM1ReloadBufferCheckBoxActionPerformed

    /**
     * PWM2's reload box reports under key PWM2LDA_A.
     */
    private void enablePWM2ReloadBufferCheckBoxActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_enablePWM2ReloadBufferCheckBoxActionPerformed
        fireViewerEvent( "setting", "PWM2LDA_A", this.enablePWM2ReloadBufferCheckBox.isSelected() ? "load" : "do_not_load");
    }//GEN-LAST:event_enablePWM2ReloadBufferCheckBoxActionPerformed

    /**
     * PWM3's reload box reports under key PWM3LDA_A.
     */
    private void enablePWM3ReloadBufferCheckBoxActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_enablePWM3ReloadBufferCheckBoxActionPerformed
        fireViewerEvent( "setting", "PWM3LDA_A", this.enablePWM3ReloadBufferCheckBox.isSelected() ? "load" : "do_not_load");
    }//GEN-LAST:event_enablePWM3ReloadBufferCheckBoxActionPerformed

    /**
     * PWM4's reload box reports under key PWM4LDA_A.
     */
    private void enablePWM4ReloadBufferCheckBoxActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_enablePWM4ReloadBufferCheckBoxActionPerformed
        fireViewerEvent( "setting", "PWM4LDA_A", this.enablePWM4ReloadBufferCheckBox.isSelected() ? "load" : "do_not_load");
    }//GEN-LAST:event_enablePWM4ReloadBufferCheckBoxActionPerformed

    /**
     * Channels 5 and 6 use a different key pattern from 1 to 4: PWM6's enable box reports under
     * MPWM6EN.
     */
    private void enablePWM6CheckBoxActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_enablePWM6CheckBoxActionPerformed
        fireViewerEvent( "setting", "MPWM6EN", this.enablePWM6CheckBox.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_enablePWM6CheckBoxActionPerformed

    /**
     * PWM5's enable box reports under key MPWM5EN.
     */
    private void enablePWM5CheckBoxActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_enablePWM5CheckBoxActionPerformed
        fireViewerEvent( "setting", "MPWM5EN", this.enablePWM5CheckBox.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_enablePWM5CheckBoxActionPerformed

    /**
     * PWM5's reload box reports under key MPWM5LD with "load" or "do_not_load".
     */
    private void enablePWM5ReloadBufferCheckBoxActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_enablePWM5ReloadBufferCheckBoxActionPerformed
        fireViewerEvent( "setting", "MPWM5LD", this.enablePWM5ReloadBufferCheckBox.isSelected() ? "load" : "do_not_load");
    }//GEN-LAST:event_enablePWM5ReloadBufferCheckBoxActionPerformed

    /**
     * PWM6's reload box reports under key MPWM6LD.
     */
    private void enablePWM6ReloadBufferCheckBoxActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_enablePWM6ReloadBufferCheckBoxActionPerformed
        fireViewerEvent( "setting", "MPWM6LD", this.enablePWM6ReloadBufferCheckBox.isSelected() ? "load" : "do_not_load");
    }//GEN-LAST:event_enablePWM6ReloadBufferCheckBoxActionPerformed

    // Variables declaration - do not modify
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.ButtonGroup buttonGroup2;
    private javax.swing.ButtonGroup buttonGroup3;
    private javax.swing.ButtonGroup buttonGroup4;
    /**
     * Each per-channel checkbox is hidden for good when its value arrives as null, and is
     * otherwise ticked or cleared from its string on each display call.
     */
    private javax.swing.JCheckBox enablePWM1CheckBox;
    private javax.swing.JCheckBox enablePWM1ReloadBufferCheckBox;
    private javax.swing.JCheckBox enablePWM2CheckBox;
    private javax.swing.JCheckBox enablePWM2ReloadBufferCheckBox;
    private javax.swing.JCheckBox enablePWM3CheckBox;
    private javax.swing.JCheckBox enablePWM3ReloadBufferCheckBox;
    private javax.swing.JCheckBox enablePWM4CheckBox;
    private javax.swing.JCheckBox enablePWM4ReloadBufferCheckBox;
    private javax.swing.JCheckBox enablePWM5CheckBox;
    private javax.swing.JCheckBox enablePWM5ReloadBufferCheckBox;
    private javax.swing.JCheckBox enablePWM6CheckBox;
    private javax.swing.JCheckBox enablePWM6ReloadBufferCheckBox;
    /**
     * The enable master, ticked or cleared by the display logic and reporting user clicks under
     * enableAllPWM.
     */
    private javax.swing.JCheckBox enableSimultaneouslyCheckBox;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    /**
     * The reload master, set by the display logic and reporting user clicks under loadAllBuffer.
     */
    private javax.swing.JCheckBox reloadSimultaneouslyCheckBox;
    /**
     * Panel holding both columns; the constructor recolours it and the outer layout stretches it
     * to fill the base container.
     */
    private javax.swing.JPanel settings;
    // End of variables declaration//GEN-END:variables

}
