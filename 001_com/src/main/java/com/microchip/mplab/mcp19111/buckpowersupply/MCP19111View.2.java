package com.microchip.mplab.mcp19111.buckpowersupply;

import com.microchip.mplab.nbide.embedded.makeproject.HotProject;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import org.openide.windows.TopComponent;

/**
 * Tool window for the buck power supply settings; each control handler either lets the sync helper
 * adjust dependent controls or only marks the settings as changed.
 */
public final class MCP19111View extends TopComponent  implements PropertyChangeListener {

    public MCP19111SrcGuiSync mMCP19111SrcGuiSync;
    /**
     * Set by almost every control handler to record that the GUI holds edits; the handlers
     * themselves never clear it or write anything out.
     */
    boolean m_updatePending = false;
    /**
     * Static, so every instance of this view shares one mouse state; starts true so the pointer
     * counts as inside until the tabbed pane reports an exit.
     */
    static boolean m_mouseInside = true;
    /**
     * Static and starts true like the mouse flag; tracks whether the tabbed pane holds keyboard
     * focus.
     */
    static boolean m_focusInside = true;

    /**
     * Only marks an edit; this option changes no other control.
     */
    private void ck_pa_pe1_uvteeActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void ck_sfActionPerformed(ActionEvent evt) {
        // Lets the helper enable or disable the frequency, duty cycle and phase boxes to match
        // this checkbox before the edit is recorded.
        mMCP19111SrcGuiSync.checkFreqEnable(ck_sf, cb_sf_dc, cb_sf_freqency, cb_sf_phase);
        m_updatePending = true;
    }

    private void ck_uv_valueActionPerformed(ActionEvent evt) {
        mMCP19111SrcGuiSync.checkInputUvEnable(cb_uv_value, cb_uv_on_value, ck_uv_value, ck_uv_on_value);
        m_updatePending = true;
    }

    private void ck_dt_hsActionPerformed(ActionEvent evt) {
        mMCP19111SrcGuiSync.checkDtHsEnable(cb_dt_hs, ck_dt_hs);
        m_updatePending = true;
    }

    private void ck_dt_lsActionPerformed(ActionEvent evt) {
        mMCP19111SrcGuiSync.checkDtLsEnable(cb_dt_ls, ck_dt_ls);
        m_updatePending = true;
    }

    private void cb_mp_modeActionPerformed(ActionEvent evt) {
        // The mode choice decides whether the gain box is enabled and may change the frequency
        // title label.
        mMCP19111SrcGuiSync.checkMpEnable(cb_mp_gain, cb_mp_mode, lbl_freq_title);
        m_updatePending = true;
    }

    private void ck_comp_slopeActionPerformed(ActionEvent evt) {
        mMCP19111SrcGuiSync.checkSlopeCompEnable(ck_comp_slope, cb_comp_s_amplitude, cb_comp_s_dv_dt);
        m_updatePending = true;
    }

    private void ck_ocActionPerformed(ActionEvent evt) {
        // The checkbox, resistance spinner, blanking and current boxes are passed together so the
        // helper can enable them as one group.
        mMCP19111SrcGuiSync.checkOcEnable(ck_oc, sp_oc_ron, cb_oc_bt,cb_oc_current);
        m_updatePending = true;
    }

    private void ck_compActionPerformed(ActionEvent evt) {
        // Slope compensation controls are passed too, since turning compensation off affects them
        // as well.
        mMCP19111SrcGuiSync.checkCompEnable(cb_comp_freq, cb_comp_gain, ck_comp, ck_comp_slope, cb_comp_s_amplitude, cb_comp_s_dv_dt);
        m_updatePending = true;
    }

    private void cb_sf_freqencyActionPerformed(ActionEvent evt) {
        // A new frequency can change the available duty cycle and phase entries.
        mMCP19111SrcGuiSync.updateSFWithFreq(cb_sf_freqency, cb_sf_dc, cb_sf_phase);
        m_updatePending = true;

    }

    private void cb_sf_phaseActionPerformed(ActionEvent evt) {
        // The phase label is refreshed from the selected degree value.
        mMCP19111SrcGuiSync.updateDelayWithDeg(cb_sf_phase,lbl_sf_phase);
        m_updatePending = true;
    }

    private void sp_oc_ronStateChanged(ChangeEvent evt) {
        // The overcurrent box is refreshed whenever the resistance spinner changes.
        mMCP19111SrcGuiSync.updateOCWithRon(sp_oc_ron,cb_oc_current);
        m_updatePending = true;
    }

    private void cb_ov_value_fActionPerformed(ActionEvent evt) {
        // Rechecks the undervoltage and overvoltage limits against the coarse output value when
        // the fine value changes.
        mMCP19111SrcGuiSync.checkOvUvLimit(cb_ov_uv, cb_ov_ov, cb_ov_value_c);
        m_updatePending = true;
    }

    private void cb_ov_value_cActionPerformed(ActionEvent evt) {
        // fill the combo box BEFORE updating ss Label
        mMCP19111SrcGuiSync.fillOVFCONComboBox(cb_ov_value_c, cb_ov_value_f);
        mMCP19111SrcGuiSync.updateSSLabel(lbl_ov_ramp,cb_ov_value_c,sp_ss_duration);
        m_updatePending = true;
    }

    private void ck_ov_valueActionPerformed(ActionEvent evt) {
        // Turning output voltage control on or off also affects the limit checkboxes, the limit
        // boxes and the compensation checkbox.
        mMCP19111SrcGuiSync.checkOutputVEnable(
                cb_ov_value_c, cb_ov_value_f,
                ck_ov_value, ck_ov_ov, ck_ov_uv,
                ck_comp,
                cb_ov_uv, cb_ov_ov);
        m_updatePending = true;
    }

    private void cb_comp_s_dv_dtActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void bt_dbWriteActionPerformed(ActionEvent evt) {
        actionUpdateDb();
    }

    private void ck_ov_uvActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void ck_ov_ovActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void cb_ov_uvActionPerformed(ActionEvent evt) {
        // The true flag is passed through to the helper's threshold check.
        mMCP19111SrcGuiSync.checkUvTooHigh(cb_ov_uv, cb_ov_value_c,true);
        m_updatePending = true;
    }

    private void cb_ov_ovActionPerformed(ActionEvent evt) {
        mMCP19111SrcGuiSync.checkOvTooHigh(cb_ov_ov, cb_ov_value_c,true);
        m_updatePending = true;
    }

    private void cb_sf_dcActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void cb_dt_hsActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void cb_dt_lsActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void cb_mp_gainActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void cb_other_aselActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void ck_pa_atstcon_hidisActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void ck_pa_atstcon_lodisActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void ck_pa_atstcon_bnchenActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void ck_pa_atstcon_rdvdisActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void ck_pa_atstcon_buckActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void ck_pa_pe1_deconActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void ck_pa_pe1_drvstrActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void ck_pa_pe1_pdenActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void ck_pa_pe1_puenActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void ck_pa_pe1_ovteeActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void ck_pa_abecon_measenActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void ck_pa_abecon_crtmenActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void ck_pa_abecon_tmpsenActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void ck_pa_abecon_recirenActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void cb_oc_btActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void cb_oc_currentActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void cb_uv_valueActionPerformed(ActionEvent evt) {
        // Keeps the on and off input thresholds consistent; the true flag is passed through
        // unchanged.
        mMCP19111SrcGuiSync.checkVinOnOffThreshold(cb_uv_value, cb_uv_on_value,true);
        m_updatePending = true;
    }

    private void cb_comp_gainActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void cb_comp_freqActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void cb_comp_s_amplitudeActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void cb_cs_gainActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void formKeyPressed(KeyEvent evt) {
    }

    private void bt_tb_defaultActionPerformed(ActionEvent evt) {
        // Loads the profile with false; the save buttons also pass a flag, with true used only
        // right after a profile is created.
        actionLoadProfile(false);
    }

    private void bt_tb_exportActionPerformed(ActionEvent evt) {
        actionExport();
    }

    private void bt_tb_refreshActionPerformed(ActionEvent evt) {
        actionRefreshGUI();
    }

    private void ck_pmbus_enActionPerformed(ActionEvent evt) {
        ck_pmbus_load_flash_en.setEnabled(ck_pmbus_en.isSelected());
        // The flash-load option is usable only while PMBus is on; turning PMBus off also clears
        // it, so no hidden selection remains.
        if (ck_pmbus_en.isSelected()) {
            JOptionPane.showMessageDialog(null, "<HTML><BODY>Warning: "
                    + "<BR>If this option is activated, the PMBus commands will be applied with "
                    + "the hardcoded values from the firmware. "
                    + "<BR>So, the peripherals register values may vary a bit "
                    + "because the format of the PMBus value does not directly correspond to the register format"
                    + "</BODY></HTML>");
        } else {
            ck_pmbus_load_flash_en.setSelected(false);
        }
        m_updatePending = true;
    }

    private void tbt_expertActionPerformed(ActionEvent evt) {
        actionSetExpert(tbt_expert.isSelected());
    }

    private void sp_margin_lowStateChanged(ChangeEvent evt) {
        m_updatePending = true;
    }

    private void sp_margin_highStateChanged(ChangeEvent evt) {
        m_updatePending = true;
    }

    private void cb_smbalert_pinActionPerformed(ActionEvent evt) {
        // Every pin selector runs the same used-pin check so one pin is not given two jobs.
        checkUsedPin(cb_smbalert_pin);
        m_updatePending = true;
    }

    private void sp_power_good_onStateChanged(ChangeEvent evt) {
        m_updatePending = true;
    }

    private void sp_power_good_offStateChanged(ChangeEvent evt) {
        m_updatePending = true;
    }

    private void sp_warning_otStateChanged(ChangeEvent evt) {
        m_updatePending = true;
    }

    private void cb_startup_pinActionPerformed(ActionEvent evt) {
        checkUsedPin(cb_startup_pin);
        m_updatePending = true;
    }

    private void cb_addr_pinActionPerformed(ActionEvent evt) {
        checkUsedPin(cb_addr_pin);
        m_updatePending = true;

    }

    private void sp_addr_fixedStateChanged(ChangeEvent evt) {
        m_updatePending = true;
    }

    private void sp_addr2StateChanged(ChangeEvent evt) {
        m_updatePending = true;
    }

    private void sp_ss_durationStateChanged(ChangeEvent evt) {
        // The ramp label depends on both the duration spinner and the coarse output value, so
        // either change refreshes it.
        mMCP19111SrcGuiSync.updateSSLabel(lbl_ov_ramp,cb_ov_value_c,sp_ss_duration);
        m_updatePending = true;
    }

    private void rb_addr_fixedActionPerformed(ActionEvent evt) {
        // Both address radio buttons share this check, which enables either the pin selector or
        // the fixed address spinner.
        mMCP19111SrcGuiSync.checkPMBAddrSel(rb_addr_fixed, rb_addr_adc, cb_addr_pin, sp_addr_fixed);
        m_updatePending = true;

    }

    private void rb_addr_adcActionPerformed(ActionEvent evt) {
        mMCP19111SrcGuiSync.checkPMBAddrSel(rb_addr_fixed, rb_addr_adc, cb_addr_pin, sp_addr_fixed);
        m_updatePending = true;
    }

    private void jTextHotProjectUnusableActionPerformed(ActionEvent evt) {
    }

    private void ck_startup_pinActionPerformed(ActionEvent evt) {
        // The startup pin box follows the state of its checkbox.
        mMCP19111SrcGuiSync.checkStartupPin(ck_startup_pin, cb_startup_pin);
        m_updatePending = true;
    }

    private void bt_tb_removeActionPerformed(ActionEvent evt) {


        // This built-in profile is matched by its exact display text; any change to that text
        // disables this protection.
        if(cb_profile.getSelectedItem().toString().equals("Evaluation Board - ADM00397")) {
            JOptionPane.showMessageDialog(null, "The Evaluation Board - ADM00397 cannot be modified.");
            return;
        }

        // The dialog uses YES_NO_OPTION but the result is compared with OK_OPTION; in Swing both
        // constants are 0, so Yes confirms.
        int ret = JOptionPane.showConfirmDialog(null, "The selected profile will be removed. Press OK to confirm it", "Warning", JOptionPane.YES_NO_OPTION);

        if(ret == JOptionPane.OK_OPTION) {
            // The profile is deleted through the writer first, then dropped from the combo box,
            // using the same selected name for both.
            mMCP19111SrcGuiSync.getSourceWriter().deleteProfile(HotProject.getProject().getProjectDirectory().getPath(), cb_profile.getSelectedItem().toString());
            cb_profile.removeItem(cb_profile.getSelectedItem());

        }
    }

    private void bt_tb_saveActionPerformed(ActionEvent evt) {
        actionSaveProfile(false);
    }

    private void sp_pmb_group_idStateChanged(ChangeEvent evt) {
        m_updatePending = true;
    }

    private void sp_pmb_device_numStateChanged(ChangeEvent evt) {
        // The device number and device sum spinners constrain each other, so both handlers run the
        // same check before marking an edit.
        checkInterleaveVal(); // there is a constraint between spinner value
        m_updatePending = true;
    }

    private void sp_pmb_device_sumStateChanged(ChangeEvent evt) {
        checkInterleaveVal(); // there is a constraint between spinner value
        m_updatePending = true;
    }

    private void bt_tb_createActionPerformed(ActionEvent evt) {
        // The input dialog returns null when cancelled; that value goes to createProfile
        // unchecked, and the item is added only if it returns true.
        String inputString = JOptionPane.showInputDialog("Please enter the new profile name");
        boolean newProfileOk = mMCP19111SrcGuiSync.getSourceWriter().createProfile(HotProject.getProject().getProjectDirectory().getPath(), inputString);

        if (newProfileOk) {
            cb_profile.addItem(inputString);
            // addItem appends, so the new profile is at the last index.
            cb_profile.setSelectedIndex(cb_profile.getItemCount()-1); // select the newly added profile
            // Saves the current GUI values into the just selected profile.
            actionSaveProfile(true);
        }
    }

    private void formComponentHidden(ComponentEvent evt) {
    }

    private void formComponentRemoved(ContainerEvent evt) {
    }

    private void tp_mainMouseEntered(MouseEvent evt) {
        m_mouseInside = true;
    }

    private void tp_mainMouseExited(MouseEvent evt) {
        m_mouseInside = false;
    }

    private void tp_mainFocusGained(FocusEvent evt) {
        m_focusInside = true;
    }

    private void tp_mainFocusLost(FocusEvent evt) {
        m_focusInside = false;
    }

    private void cb_ov_value_cMouseClicked(MouseEvent evt) {
    }

    private void cb_ov_value_cMouseReleased(MouseEvent evt) {
   }

    private void cb_other_vzcconActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void cb_profileActionPerformed(ActionEvent evt) {
    }

    private void cb_cs_dc_gainActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void ck_cs_dc_gainActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }

    private void cb_ov_uv_respActionPerformed(ActionEvent evt) {
        m_updatePending = true;
    }


    // Variables declaration - do not modify                     

    private javax.swing.JCheckBox ck_comp;
    private javax.swing.JCheckBox ck_comp_slope;
    private javax.swing.JCheckBox ck_dt_hs;
    private javax.swing.JCheckBox ck_dt_ls;
    private javax.swing.JCheckBox ck_oc;
    private javax.swing.JCheckBox ck_ov_ov;
    private javax.swing.JCheckBox ck_ov_uv;
    private javax.swing.JCheckBox ck_ov_value;
    private javax.swing.JCheckBox ck_pmbus_en;
    private javax.swing.JCheckBox ck_pmbus_load_flash_en;
    private javax.swing.JCheckBox ck_sf;
    private javax.swing.JCheckBox ck_startup_pin;
    private javax.swing.JCheckBox ck_uv_on_value;
    private javax.swing.JCheckBox ck_uv_value;
    private javax.swing.JComboBox cb_addr_pin;
    private javax.swing.JComboBox cb_comp_freq;
    private javax.swing.JComboBox cb_comp_gain;
    private javax.swing.JComboBox cb_comp_s_amplitude;
    private javax.swing.JComboBox cb_comp_s_dv_dt;
    private javax.swing.JComboBox cb_dt_hs;
    private javax.swing.JComboBox cb_dt_ls;
    private javax.swing.JComboBox cb_mp_gain;
    private javax.swing.JComboBox cb_mp_mode;
    private javax.swing.JComboBox cb_oc_bt;
    private javax.swing.JComboBox cb_oc_current;
    private javax.swing.JComboBox cb_ov_ov;
    private javax.swing.JComboBox cb_ov_uv;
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
    private javax.swing.JLabel lbl_freq_title;
    private javax.swing.JLabel lbl_ov_ramp;
    private javax.swing.JLabel lbl_sf_phase;
    private javax.swing.JRadioButton rb_addr_adc;
    private javax.swing.JRadioButton rb_addr_fixed;
    private javax.swing.JSpinner sp_addr_fixed;
    private javax.swing.JSpinner sp_oc_ron;
    private javax.swing.JSpinner sp_ss_duration;
    private javax.swing.JToggleButton tbt_expert;
    // End of variables declaration                   

}
