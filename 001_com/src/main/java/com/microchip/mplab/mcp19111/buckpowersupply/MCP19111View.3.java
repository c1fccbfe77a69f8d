package com.microchip.mplab.mcp19111.buckpowersupply;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Logger;
import javax.swing.JOptionPane;

import org.netbeans.api.project.Project;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public final class MCP19111View extends TopComponent implements PropertyChangeListener {

    boolean m_updatePending = false;
    public MCP19111SrcGuiSync mMCP19111SrcGuiSync;
    private static MCP19111View instance;

    DebugEventHandler m_dbgEvtHandler = null;

    MCP19111LiveDbWriter m_dBWriter;
    Project m_currentProj = null;

    @Override
    public int getPersistenceType() {
        // 0 is TopComponent.PERSISTENCE_ALWAYS, so the window system always stores this component
        // through writeProperties.
        return 0;
    }

    @Override
    public void componentOpened() {
        // Listening is tied to m_dbgEvtHandler being set, yet registration is static on
        // DebugEventHandler; closing() removes it under the same condition, so both must keep the
        // same guard to stay paired.
        if (m_dbgEvtHandler != null) {
            DebugEventHandler.addPropertyChangeListener(this);
        }
    }

    /**
     * Called when this TopComponent is about to get closed
     */
    public void closing() {
        // Order matters: the writer is released before preferences are saved, and the listener is
        // removed last, so a debugger event can still arrive while the view is being torn down.
        m_dBWriter.release();
        // Persists the selected profile and the expert toggle so they can be restored next time.
        mMCP19111SrcGuiSync.savePref(cb_profile, tbt_expert);
        if (m_dbgEvtHandler != null) {
            DebugEventHandler.removePropertyChangeListener(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void componentShowing() {
        checkMainProj();
    }

    @Override
    protected String preferredID() {
        return "MCP19111View";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt == null) {
            return;
        }
        String prop = evt.getPropertyName();
        if (prop == null) {
            return;
        }
        // Property names are compared exactly and are case-sensitive; "debugger.Halted" and
        // "debugger.Running" must match what the debugger event source fires, or the halt/run
        // dispatch never happens.
        if (prop.compareTo("debugger.Halted") == 0) {
            dispatchHaltGUIThread();
        } else if (prop.compareTo("debugger.Running") == 0) {
            dispatchRunGUIThread();
        } else {
            // Any other property is acted on only when it is "hot.project" from a HotProject
            // source; every other event is dropped silently.
            if (evt.getSource() instanceof com.microchip.mplab.nbide.embedded.makeproject.HotProject &&
                    prop != null && prop.equals("hot.project")) {
                dispatchHotProjectGUIThread(((com.microchip.mplab.nbide.embedded.makeproject.HotProject)evt.getSource()).getHotProject());
            }
        }
    }

    /**
     * Lazily creates the single shared view; synchronized so that two threads racing here cannot
     * create two instances.
     */
    public static synchronized MCP19111View getDefault() {
        if (instance == null) {
            instance = new MCP19111View();
        }
        return instance;
    }

    /**
     * Prefers the instance the window system already knows under the "MCP19111View" ID. It falls
     * back to the shared instance when that ID is missing or belongs to a component of another
     * type, logging a warning either way.
     */
    public static synchronized MCP19111View findInstance() {
        TopComponent win = WindowManager.getDefault().findTopComponent("MCP19111View");
        if (win == null) {
            Logger.getLogger(MCP19111View.class.getName()).warning(
                    "Cannot find MCP19111View component. It will not be located properly in the window system.");
            return getDefault();
        }
        if (win instanceof MCP19111View) {
            return (MCP19111View) win;
        }
        Logger.getLogger(MCP19111View.class.getName()).warning(
                "There seem to be multiple components with the 'MCP19111View' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }

    void writeProperties(java.util.Properties p) {
        p.setProperty("version", "1.1");
    }

    /**
     * Deserialization always resolves to the shared singleton, not to this object, so a restored
     * window and getDefault() refer to the same view.
     */
    Object readProperties(java.util.Properties p) {
        MCP19111View singleton = MCP19111View.getDefault();
        singleton.readPropertiesImpl(p);
        return singleton;
    }

    private void readPropertiesImpl(java.util.Properties p) {
        // The stored version is read but not compared; "1.1" from writeProperties is accepted like
        // any other value.
        p.getProperty("version");
    }

    private void cb_ov_ov_respActionPerformed(java.awt.event.ActionEvent evt) {
        // Edit handlers only mark the GUI as dirty; the values are pushed to the part later
        // through updatePartParam.
        m_updatePending = true;
    }

    private void ck_margin_ignore_faultActionPerformed(java.awt.event.ActionEvent evt) {
        m_updatePending = true;
    }

    /**
     * When the separate turn-on threshold is unchecked, it is forced to mirror the under-voltage
     * threshold, so both combos always agree while it is disabled.
     */
    private void ck_uv_on_valueActionPerformed(java.awt.event.ActionEvent evt) {
        if (ck_uv_on_value.isSelected() == false) {
            cb_uv_on_value.setSelectedIndex(cb_uv_value.getSelectedIndex());
        }
        m_updatePending = true;
    }

    private void cb_uv_on_valueActionPerformed(java.awt.event.ActionEvent evt) {
        // Re-checks the on/off pair whenever the on threshold changes, keeping the turn-on value
        // consistent with cb_uv_value.
        mMCP19111SrcGuiSync.checkVinOnOffThreshold(cb_uv_value, cb_uv_on_value, false);

        m_updatePending = true;
    }

    private void ck_pmbus_load_flash_enActionPerformed(java.awt.event.ActionEvent evt) {
        // Only enabling shows the warning, because with this option the IC needs valid flash
        // contents to start; disabling needs no confirmation.
        if (ck_pmbus_load_flash_en.isSelected() == true) {
            JOptionPane.showMessageDialog(null, "<HTML><BODY>" + "Warning:" + "<BR> If this option is activated, the " + "flash has to be filled with applicable values " + "that has to be previously set using a PMBus tools. " + "<BR>If no values are set in flash, the IC will not be able to start." + "</BODY></HTML>");
        }

        m_updatePending = true;
    }

    /**
     * Margin-high depends on margin-low: clearing low also clears high.
     */
    private void ck_margin_low_enActionPerformed(java.awt.event.ActionEvent evt) {
        if (ck_margin_high_en.isSelected() == true && ck_margin_low_en.isSelected() == false) {
            ck_margin_high_en.setSelected(false);
        }
        m_updatePending = true;

    }

    private void ck_margin_high_enActionPerformed(java.awt.event.ActionEvent evt) {
        // The converse of the rule above: clearing high also clears low, so neither margin can
        // stay enabled once the other has been switched off through the UI.
        if (ck_margin_high_en.isSelected() == false && ck_margin_low_en.isSelected() == true) {
            ck_margin_low_en.setSelected(false);
        }
        m_updatePending = true;
    }

    private void cb_oc_respActionPerformed(java.awt.event.ActionEvent evt) {
        m_updatePending = true;
    }
    // Variables declaration - do not modify
    private javax.swing.JComboBox cb_addr_pin;
    private javax.swing.JComboBox cb_comp_freq;
    private javax.swing.JComboBox cb_comp_gain;
    private javax.swing.JComboBox cb_comp_s_amplitude;
    private javax.swing.JComboBox cb_comp_s_dv_dt;
    private javax.swing.JComboBox cb_cs_dc_gain;
    private javax.swing.JComboBox cb_cs_gain;
    private javax.swing.JComboBox cb_dt_hs;
    private javax.swing.JComboBox cb_dt_ls;
    private javax.swing.JComboBox cb_mp_gain;
    private javax.swing.JComboBox cb_mp_mode;
    private javax.swing.JComboBox cb_oc_bt;
    private javax.swing.JComboBox cb_oc_current;
    private javax.swing.JComboBox cb_oc_resp;
    private javax.swing.JComboBox cb_other_asel;
    private javax.swing.JComboBox cb_other_vzccon;
    private javax.swing.JComboBox cb_ov_ov;
    private javax.swing.JComboBox cb_ov_ov_resp;
    private javax.swing.JComboBox cb_ov_uv;
    private javax.swing.JComboBox cb_ov_uv_resp;
    private javax.swing.JComboBox cb_ov_value_c;
    private javax.swing.JComboBox cb_ov_value_f;
    private javax.swing.JComboBox cb_profile;
    private javax.swing.JComboBox cb_sf_dc;
    private javax.swing.JComboBox cb_sf_freqency;
    private javax.swing.JComboBox cb_sf_phase;
    private javax.swing.JComboBox cb_smbalert_pin;
    private javax.swing.JComboBox cb_startup_pin;
    private javax.swing.JComboBox cb_uv_on_value;
    private javax.swing.JComboBox cb_uv_value;
    private javax.swing.JCheckBox ck_comp;
    private javax.swing.JCheckBox ck_comp_slope;
    private javax.swing.JCheckBox ck_cs_dc_gain;
    private javax.swing.JCheckBox ck_dt_hs;
    private javax.swing.JCheckBox ck_dt_ls;
    private javax.swing.JCheckBox ck_margin_high_en;
    private javax.swing.JCheckBox ck_margin_ignore_fault;
    private javax.swing.JCheckBox ck_margin_low_en;
    private javax.swing.JCheckBox ck_oc;
    private javax.swing.JCheckBox ck_ov_ov;
    private javax.swing.JCheckBox ck_ov_uv;
    private javax.swing.JCheckBox ck_ov_value;
    private javax.swing.JCheckBox ck_pa_abecon_crtmen;
    private javax.swing.JCheckBox ck_pa_abecon_measen;
    private javax.swing.JCheckBox ck_pa_abecon_reciren;
    private javax.swing.JCheckBox ck_pa_abecon_tmpsen;
    private javax.swing.JCheckBox ck_pa_atstcon_bnchen;
    private javax.swing.JCheckBox ck_pa_atstcon_buck;
    private javax.swing.JCheckBox ck_pa_atstcon_hidis;
    private javax.swing.JCheckBox ck_pa_atstcon_lodis;
    private javax.swing.JCheckBox ck_pa_atstcon_rdvdis;
    private javax.swing.JCheckBox ck_pa_pe1_decon;
    private javax.swing.JCheckBox ck_pa_pe1_drvstr;
    private javax.swing.JCheckBox ck_pa_pe1_ovtee;
    private javax.swing.JCheckBox ck_pa_pe1_pden;
    private javax.swing.JCheckBox ck_pa_pe1_puen;
    private javax.swing.JCheckBox ck_pa_pe1_uvtee;
    private javax.swing.JCheckBox ck_pmbus_en;
    private javax.swing.JCheckBox ck_pmbus_load_flash_en;
    private javax.swing.JCheckBox ck_sf;
    private javax.swing.JCheckBox ck_startup_pin;
    private javax.swing.JCheckBox ck_uv_on_value;
    private javax.swing.JCheckBox ck_uv_value;
    private javax.swing.JRadioButton rb_addr_adc;
    private javax.swing.JRadioButton rb_addr_fixed;
    private javax.swing.JSpinner sp_addr2;
    private javax.swing.JSpinner sp_addr_fixed;
    private javax.swing.JSpinner sp_margin_high;
    private javax.swing.JSpinner sp_margin_low;
    private javax.swing.JSpinner sp_oc_ron;
    private javax.swing.JSpinner sp_pmb_device_num;
    private javax.swing.JSpinner sp_pmb_device_sum;
    private javax.swing.JSpinner sp_pmb_group_id;
    private javax.swing.JSpinner sp_power_good_off;
    private javax.swing.JSpinner sp_power_good_on;
    private javax.swing.JSpinner sp_ss_duration;
    private javax.swing.JSpinner sp_warning_ot;
    private javax.swing.JToggleButton tbt_expert;

    // End of variables declaration//GEN-END:variables

    private void dispatchHaltGUIThread() {

        // The handler body is empty, so a halt event currently only costs one posted no-op on the
        // event queue.
        EventQueue.invokeLater(
                new Runnable() {

                    @Override
                    public synchronized void run() {
                    }
                });
    }

    private void dispatchRunGUIThread() {

        EventQueue.invokeLater(
                new Runnable() {

                    @Override
                    public synchronized void run() {
                    }
                });
    }

    private synchronized void dispatchHotProjectGUIThread(final Project project) {
        // Reference comparison: a refresh is queued only when a different Project object becomes
        // hot, so repeated events for the same project are coalesced into none.
        if (m_currentProj != project) {
            // The field is set on the calling thread, before the queued refresh runs, so a second
            // event for the same project that arrives before the refresh runs is already filtered
            // out.
            m_currentProj = project;
            // checkMainProj touches Swing state, so it is moved onto the event dispatch thread
            // instead of running on the thread that fired the property change.
            EventQueue.invokeLater(
                    new Runnable() {

                        @Override
                        public synchronized void run() {
                            checkMainProj();
                        }
                    });
        }
    }

    /**
     * update the GUI values from the Part
     */
    private void updateGUIParam() {
        mMCP19111SrcGuiSync.updateGUIfreq(ck_sf, cb_sf_freqency, cb_sf_dc, cb_sf_phase, sp_pmb_group_id, sp_pmb_device_num, sp_pmb_device_sum);

        mMCP19111SrcGuiSync.updateGUIOutputVoltage(ck_ov_value, ck_ov_ov, ck_ov_uv, cb_ov_value_c, cb_ov_value_f, cb_ov_ov, cb_ov_uv);

        mMCP19111SrcGuiSync.updateGUIInputUnderVoltage(ck_uv_value, ck_uv_on_value, cb_uv_value, cb_uv_on_value);

        mMCP19111SrcGuiSync.updateGUIMultiPhaseConfig(cb_mp_mode, cb_mp_gain);

        mMCP19111SrcGuiSync.updateGUIDeadTimeDelay(ck_dt_hs, ck_dt_ls, cb_dt_hs, cb_dt_ls);

        mMCP19111SrcGuiSync.updateGUICompensation(ck_comp, ck_comp_slope, cb_comp_gain, cb_comp_freq, cb_comp_s_amplitude, cb_comp_s_dv_dt);

        mMCP19111SrcGuiSync.updateGUICurrentSense(cb_cs_gain, sp_oc_ron, cb_cs_dc_gain, ck_cs_dc_gain);

        mMCP19111SrcGuiSync.updateGUIOverCurrent(ck_oc, cb_oc_resp, cb_oc_bt, cb_oc_current);

        mMCP19111SrcGuiSync.updateGUIOthers(cb_other_vzccon, cb_other_asel);

        mMCP19111SrcGuiSync.updateGUIPeriphActivation(ck_pa_atstcon_buck, ck_pa_atstcon_hidis, ck_pa_atstcon_lodis, ck_pa_atstcon_bnchen, ck_pa_atstcon_rdvdis, ck_pa_pe1_decon, ck_pa_pe1_drvstr, ck_pa_pe1_puen, ck_pa_pe1_pden, ck_pa_pe1_uvtee, ck_pa_pe1_ovtee, ck_pa_abecon_measen, ck_pa_abecon_crtmen, ck_pa_abecon_tmpsen, ck_pa_abecon_reciren);

        mMCP19111SrcGuiSync.updateGUISoftStart(sp_ss_duration, cb_ov_value_c);

        mMCP19111SrcGuiSync.updateGUIStartupPin(ck_startup_pin, cb_startup_pin);

        mMCP19111SrcGuiSync.updateGUIPMBus(ck_pmbus_en, ck_pmbus_load_flash_en,
                rb_addr_fixed, sp_addr_fixed,
                sp_warning_ot,
                sp_margin_low,
                sp_margin_high,
                sp_power_good_off,
                sp_power_good_on,
                rb_addr_adc,
                cb_addr_pin,
                sp_addr2,
                cb_oc_resp, cb_ov_ov_resp, cb_ov_uv_resp,
                cb_smbalert_pin, ck_margin_ignore_fault);
    }

    /**
     * update the Part values from the GUI
     */
    private void updatePartParam() {

        mMCP19111SrcGuiSync.updatePartfreq(ck_sf, cb_sf_freqency, cb_sf_dc, cb_sf_phase, sp_pmb_group_id, sp_pmb_device_num, sp_pmb_device_sum);

        mMCP19111SrcGuiSync.updatePartOutputVoltage(ck_ov_value, ck_ov_ov, ck_ov_uv, cb_ov_value_c, cb_ov_value_f, cb_ov_ov, cb_ov_uv);

        mMCP19111SrcGuiSync.updatePartInputUnderVoltage(ck_uv_value, cb_uv_value, cb_uv_on_value);

        mMCP19111SrcGuiSync.updatePartMultiPhaseConfig(cb_mp_mode, cb_mp_gain);

        mMCP19111SrcGuiSync.updatePartDeadTimeDelay(ck_dt_hs, ck_dt_ls, cb_dt_hs, cb_dt_ls);

        mMCP19111SrcGuiSync.updatePartCompensation(ck_comp, ck_comp_slope, cb_comp_gain, cb_comp_freq, cb_comp_s_amplitude, cb_comp_s_dv_dt);

        // Unlike the GUI direction, sp_oc_ron is not passed here; the Ron value goes to the part
        // with the over-current settings instead.
        mMCP19111SrcGuiSync.updatePartCurrentSense(cb_cs_gain, cb_cs_dc_gain, ck_cs_dc_gain);

        mMCP19111SrcGuiSync.updatePartOverCurrent(ck_oc, cb_oc_resp, cb_oc_bt, cb_oc_current, sp_oc_ron);

        mMCP19111SrcGuiSync.updatePartOthers(cb_other_vzccon, cb_other_asel);

        mMCP19111SrcGuiSync.updatePartPeriphActivation(ck_pa_atstcon_buck, ck_pa_atstcon_hidis, ck_pa_atstcon_lodis, ck_pa_atstcon_bnchen, ck_pa_atstcon_rdvdis, ck_pa_pe1_decon, ck_pa_pe1_drvstr, ck_pa_pe1_puen, ck_pa_pe1_pden, ck_pa_pe1_uvtee, ck_pa_pe1_ovtee, ck_pa_abecon_measen, ck_pa_abecon_crtmen, ck_pa_abecon_tmpsen, ck_pa_abecon_reciren);

        mMCP19111SrcGuiSync.updatePartSoftStart(sp_ss_duration, cb_ov_value_c);

        mMCP19111SrcGuiSync.updatePartPMBus(rb_addr_fixed, sp_addr_fixed, rb_addr_adc, cb_addr_pin, cb_smbalert_pin, sp_addr2);

        mMCP19111SrcGuiSync.updatePartStartupPin(ck_startup_pin, cb_startup_pin);

        mMCP19111SrcGuiSync.updatePMBDefVal(cb_sf_freqency, cb_sf_dc, cb_ov_value_c, cb_ov_value_f, cb_ov_uv, cb_ov_ov, cb_oc_current, cb_oc_resp, cb_ov_uv_resp, cb_ov_ov_resp, cb_uv_value, cb_uv_on_value, sp_pmb_group_id, sp_pmb_device_sum, sp_pmb_device_num, sp_warning_ot, sp_power_good_on, sp_power_good_off, sp_margin_low, sp_margin_high, ck_uv_value, ck_uv_on_value, ck_startup_pin, ck_pmbus_en, ck_pmbus_load_flash_en, ck_margin_ignore_fault);
    }
}
