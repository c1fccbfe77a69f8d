/*
 * Keeps a register model and Swing widgets in step in both directions. The updatePart methods read
 * checkboxes, combo indices and spinners and pack them into named register values through get and
 * set, mostly as read-modify-write under a mask so that other bits survive. The updateGUI methods
 * unpack the same layouts back into the widgets. Some registers are split between methods: ABECON
 * takes masks 0xC0, 0x11 and 0x2E; PE1 takes 0x30 and 0xCF; BUFFCON takes 0xE0 and 0x1F. The fill
 * and check methods build the combo lists and enforce limits, and initAll must run before savePref
 * because it is the only place m_pref is set.
 */
package com.microchip.mplab.mcp19111.buckpowersupply;

import com.microchip.mplab.mcp19111.buckpowersupply.utils.HexJSpinner;
import com.microchip.mplab.mcp19111.buckpowersupply.utils.LinearFormat;
import com.microchip.mplab.mcp19111.buckpowersupply.utils.Utils;

import java.text.DecimalFormat;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;

import org.openide.util.NbPreferences;

/**
 * Holds no widgets of its own; each method receives the components it touches, so the caller
 * decides which control maps to which register field.
 */
public class MCP19111SrcGuiSync {

    /**
     * Module preference node, assigned only in initAll; savePref dereferences it, so initAll has
     * to run first.
     */
    Preferences m_pref;
    /**
     * Ron value the overcurrent list was last built for; updateOCWithRon rebuilds the list only
     * when the spinner differs from it.
     */
    public float m_lastRonValue = 0.0f;
    /**
     * Coarse output index the fine list was last built for; the starting -1 matches no index, so
     * the first fillOVFCONComboBox call always fills the list.
     */
    public int m_lastCbOvVal = -1;
    /**
     * Register model, read and written by register name; the same instance is handed to the source
     * writer and returned by getMCP1911Model.
     */
    MCP19111 m_MCP1911X;
    MCP19111View m_MCP19111View;
    MCP19111SourceWriter m_sourceWriter;

    /**
     * The source writer is built over the same model object, not a copy of its values.
     */
    public MCP19111SrcGuiSync(MCP19111 mPart_MCP1911X, MCP19111View mPart_MCP19111View) {
        m_MCP1911X = mPart_MCP1911X;
        m_sourceWriter = new MCP19111SourceWriter(m_MCP1911X);
        m_MCP19111View = mPart_MCP19111View;
    }

    /**
     * PR2 is the combo index plus 4, the same nbStep that updateSFWithFreq uses, so the duty list
     * has PR2+1 entries and the phase list has PR2 entries.
     */
    public void updatePartfreq(final JCheckBox ck_sf, final JComboBox cb_sf_freqency, final JComboBox cb_sf_dc, final JComboBox cb_sf_phase, final JSpinner sp_pmb_group_id, final JSpinner sp_pmb_device_num, final JSpinner sp_pmb_device_sum) {
        int enFlag = (ck_sf.isSelected() == true) ? 4 : 0;
        // Only bit 2 of T2CON is replaced; every other bit of the register is kept.
        m_MCP1911X.set("T2CON", (m_MCP1911X.get("T2CON") & ~4) | enFlag);
        int PR2 = cb_sf_freqency.getSelectedIndex() + 4;
        int PWMPH = cb_sf_phase.getSelectedIndex();
        int PWML = cb_sf_dc.getSelectedIndex();
        m_MCP1911X.set("PR2", PR2);
        m_MCP1911X.set("PWMPHL", PWMPH);
        // The duty end is the phase start plus the duty steps, wrapped modulo the period: with
        // index 0 (PR2 4), duty index 3 and phase 3, this gives (3+3)%5 = 1.
        m_MCP1911X.set("PWMRL", (PWML + PWMPH) % (PR2 + 1));
    }

    /**
     * The enable shares OVFCON with the fine index in the low bits, while the coarse index fills
     * OVCCON on its own; the OV and UV limits are stored as plain list indices.
     */
    public void updatePartOutputVoltage(final JCheckBox ck_ov_value, final JCheckBox ck_ov_ov, final JCheckBox ck_ov_uv,
                                        final JComboBox cb_ov_value_c, final JComboBox cb_ov_value_f, final JComboBox cb_ov_ov, final JComboBox cb_ov_uv) {
        int enFlag = (ck_ov_value.isSelected() == true) ? 0x80 : 0;
        int valueCorse = cb_ov_value_c.getSelectedIndex();
        int valueFine = cb_ov_value_f.getSelectedIndex();
        m_MCP1911X.set("OVFCON", enFlag | valueFine);
        m_MCP1911X.set("OVCCON", valueCorse);
        //Value Over Voltage under voltage
        int enFlagOv = (ck_ov_ov.isSelected() == true) ? 0x80 : 0;
        int enFlagUv = (ck_ov_uv.isSelected() == true) ? 0x40 : 0;
        enFlag = enFlagOv | enFlagUv;
        int enMask = 0xC0;
        // Bits 7 and 6 of ABECON belong to this method; compensation and peripheral activation own
        // the other bits, so only 0xC0 is cleared.
        int regValue = m_MCP1911X.get("ABECON") & (~enMask);
        m_MCP1911X.set("ABECON", regValue | enFlag);
        m_MCP1911X.set("OOVCON", cb_ov_ov.getSelectedIndex());
        m_MCP1911X.set("OUVCON", cb_ov_uv.getSelectedIndex());
    }

    /**
     * The enable flag shares VINLVL with the off-threshold index, and the on-threshold index goes
     * to ON_VINLVL without a flag; updateGUIInputUnderVoltage unpacks the same layout.
     */
    public void updatePartInputUnderVoltage(final JCheckBox ck_uv_value, final JComboBox cb_uv_value, JComboBox cb_uv_on_value) {
        int enFlag = (ck_uv_value.isSelected() == true) ? 0x80 : 0;
        int regValue = enFlag | cb_uv_value.getSelectedIndex();
        m_MCP1911X.set("VINLVL", regValue + 0);
        m_MCP1911X.set("ON_VINLVL", cb_uv_on_value.getSelectedIndex() + 0);
    }

    public void updatePartMultiPhaseConfig(final JComboBox cb_mp_mode, JComboBox cb_mp_gain) {
        int value = cb_mp_mode.getSelectedIndex();
        // The mode index goes into bits 5-7 of BUFFCON, and bits 0-4, which updatePartOthers
        // writes, are kept.
        int regValue = m_MCP1911X.get("BUFFCON") & ~0xE0;
        regValue |= value << 5;
        m_MCP1911X.set("BUFFCON", regValue);
        m_MCP1911X.set("SLVGNCON", cb_mp_gain.getSelectedIndex());
    }

    public void updatePartDeadTimeDelay(final JCheckBox ck_dt_hs, final JCheckBox ck_dt_ls, final JComboBox cb_dt_hs, final JComboBox cb_dt_ls) {
        // The enable bits are inverted: a checked box clears its PE1 bit (0x20 for the high side,
        // 0x10 for the low side) and an unchecked box sets it. updateGUIDeadTimeDelay reads them
        // with the same inversion.
        int enFlagHs = (ck_dt_hs.isSelected() == true) ? 0x00 : 0x20;
        int enFlagLs = (ck_dt_ls.isSelected() == true) ? 0x00 : 0x10;
        int enFlag = enFlagHs | enFlagLs;
        int enMask = 0x30;
        int regValue = m_MCP1911X.get("PE1") & (~enMask);
        m_MCP1911X.set("PE1", regValue | enFlag);
        int valueHS = cb_dt_hs.getSelectedIndex();
        int valueLS = cb_dt_ls.getSelectedIndex();
        // The high-side index goes in the upper nibble and the low-side index in the lower one, so
        // indices 3 and 5 give 0x35.
        regValue = (valueHS << 4) | valueLS;
        m_MCP1911X.set("DEADCON", regValue);
    }

    public void updatePartCompensation(final JCheckBox ck_comp, final JCheckBox ck_comp_slope, final JComboBox cb_comp_gain, final JComboBox cb_comp_freq, final JComboBox cb_comp_s_amplitude, final JComboBox cb_comp_s_dv_dt) {
        //ComboBox change Enable Slope Compensation
        int enFlagComp = (ck_comp.isSelected()) ? 0x01 : 0x00;
        // Slope compensation is inverted like the dead-time flags, so checked clears bit 4;
        // compensation itself uses bit 0, which is set when checked.
        int enFlagCompSlope = (ck_comp_slope.isSelected()) ? 0x00 : 0x10;
        int enFlag = enFlagComp | enFlagCompSlope;
        // Mask 0x11 leaves the 0xC0 output-voltage bits and the 0x2E peripheral bits of ABECON
        // untouched.
        int enMask = 0x11;
        int regValue = m_MCP1911X.get("ABECON") & (~enMask);
        m_MCP1911X.set("ABECON", regValue | enFlag);

        //ComboBox change Frequency
        int valueGain = cb_comp_gain.getSelectedIndex();
        int valueFreq = cb_comp_freq.getSelectedIndex();
        // The frequency index goes in the upper nibble of CMPZCON and the gain index in the lower
        // one.
        regValue = (valueFreq << 4) | valueGain;
        m_MCP1911X.set("CMPZCON", regValue);
        //ComboBox change Slope parameter
        int valueSlopeAmplitude = cb_comp_s_amplitude.getSelectedIndex();
        int valueSlopDvDt = cb_comp_s_dv_dt.getSelectedIndex();
        // The amplitude index goes in the upper nibble of SLPCRCON and dv/dt in the lower one,
        // which is how updateGUICompensation splits them.
        regValue = valueSlopDvDt | (valueSlopeAmplitude << 4);
        m_MCP1911X.set("SLPCRCON", regValue);
    }

    public void updatePartCurrentSense(final JComboBox cb_cs_gain, final JComboBox cb_cs_dc_gain, final JCheckBox ck_cs_dc_gain) {
        // Set the amplification
        int regValue = cb_cs_gain.getSelectedIndex();
        // Indices above 0x3F skip 32 register codes: index 63 stays 0x3F, and index 64 becomes 96
        // (0x60). updateGUICurrentSense subtracts the same 32 when reading back.
        if (regValue > 0x3F) {
            regValue += 32;
        }
        m_MCP1911X.set("CSGSCON", regValue);

        // Set the offset
        regValue = cb_cs_dc_gain.getSelectedIndex();
        // Bit 7 of CSDGCON is the offset enable, and the list index fills the low bits.
        if (ck_cs_dc_gain.isSelected()) {
            regValue |= 0x80;
        }
        m_MCP1911X.set("CSDGCON", regValue);
    }

    public void updatePartOverCurrent(final JCheckBox ck_oc, final JComboBox cb_oc_resp, final JComboBox cb_oc_bt, final JComboBox cb_oc_current, final JSpinner sp_oc_ron) {
        //Change Enable checkBox
        int enFlag = (ck_oc.isSelected() == true) ? 0x80 : 0;
        int leadingEdgeValue = cb_oc_bt.getSelectedIndex() << 5;
        // A list holding a single entry has not been built from Ron yet, so it is rebuilt first;
        // the selected index then refers to the 32-entry current list.
        if (cb_oc_current.getItemCount() == 1) {
            updateOCWithRon(sp_oc_ron, cb_oc_current);
        }
        int value = cb_oc_current.getSelectedIndex();
        // OCCON packs the enable in bit 7, the blanking index in bits 5-6 and the current index in
        // bits 0-4: enabled, blanking 2 and current 10 give 0x80|0x40|0x0A = 0xCA.
        int regValue = value | enFlag | leadingEdgeValue;
        m_MCP1911X.set("OCCON", regValue);

        // Integer.parseInt on the spinner text throws NumberFormatException when the value is not
        // a whole number.
        value = Integer.parseInt(sp_oc_ron.getValue().toString());
        m_MCP1911X.set("SETTING_RON", value);
    }

    public void updatePartOthers(final JComboBox cb_other_vzccon, final JComboBox cb_other_asel) {
        //Change VZCCON
        int regValue = cb_other_vzccon.getSelectedIndex();
        m_MCP1911X.set("VZCCON", regValue);
        //Change the slave selection
        regValue = m_MCP1911X.get("BUFFCON") & ~0x1F;
        int intTmp = cb_other_asel.getSelectedIndex();
        // The last list entry is stored as code 23 rather than as its index. updateGUIOthers maps
        // codes beyond the list to its last entry, so the round trip holds while the list has at
        // most 24 items.
        if (intTmp == cb_other_asel.getItemCount() - 1) {
            intTmp = 23;
        }
        regValue |= intTmp;
        m_MCP1911X.set("BUFFCON", regValue);
    }

    public void updatePartPeriphActivation(
            final JCheckBox ck_pa_atstcon_buck, final JCheckBox ck_pa_atstcon_hidis,
            final JCheckBox ck_pa_atstcon_lodis, final JCheckBox ck_pa_atstcon_bnchen,
            final JCheckBox ck_pa_atstcon_rdvdis,
            final JCheckBox ck_pa_pe1_decon, final JCheckBox ck_pa_pe1_drvstr,
            final JCheckBox ck_pa_pe1_puen, final JCheckBox ck_pa_pe1_pden,
            final JCheckBox ck_pa_pe1_uvtee, final JCheckBox ck_pa_pe1_ovtee,
            final JCheckBox ck_pa_abecon_measen, final JCheckBox ck_pa_abecon_crtmen,
            final JCheckBox ck_pa_abecon_tmpsen, final JCheckBox ck_pa_abecon_reciren) {
        // Each of the three registers is read, the bits controlled here are cleared, and every
        // checked box ORs its bit back in. Unchecked boxes therefore end up as cleared bits, and
        // bits not in the mask survive.
        int regValue = m_MCP1911X.get("ATSTCON");
        int maskValue = 0x80 | 0x08 | 0x04 | 0x02 | 0x01;
        regValue &= ~maskValue;
        regValue = (ck_pa_atstcon_buck.isSelected()) ? regValue | 0x80 : regValue;
        regValue = (ck_pa_atstcon_hidis.isSelected()) ? regValue | 0x08 : regValue;
        regValue = (ck_pa_atstcon_lodis.isSelected()) ? regValue | 0x04 : regValue;
        regValue = (ck_pa_atstcon_bnchen.isSelected()) ? regValue | 0x02 : regValue;
        regValue = (ck_pa_atstcon_rdvdis.isSelected()) ? regValue | 0x01 : regValue;
        m_MCP1911X.set("ATSTCON", regValue);

        regValue = m_MCP1911X.get("PE1");
        // Bits 4-5 of PE1 are the dead-time flags of updatePartDeadTimeDelay and stay out of this
        // mask. Note that puen maps to 0x04 and pden to 0x08.
        maskValue = 0x80 | 0x40 | 0x08 | 0x04 | 0x02 | 0x01;
        regValue &= ~maskValue;
        regValue = (ck_pa_pe1_decon.isSelected()) ? regValue | 0x80 : regValue;
        regValue = (ck_pa_pe1_drvstr.isSelected()) ? regValue | 0x40 : regValue;
        regValue = (ck_pa_pe1_puen.isSelected()) ? regValue | 0x04 : regValue;
        regValue = (ck_pa_pe1_pden.isSelected()) ? regValue | 0x08 : regValue;
        regValue = (ck_pa_pe1_uvtee.isSelected()) ? regValue | 0x02 : regValue;
        regValue = (ck_pa_pe1_ovtee.isSelected()) ? regValue | 0x01 : regValue;
        m_MCP1911X.set("PE1", regValue);

        regValue = m_MCP1911X.get("ABECON");
        // Mask 0x2E leaves out the output-voltage bits 6-7 and the compensation bits 0 and 4 of
        // ABECON.
        maskValue = 0x20 | 0x08 | 0x04 | 0x02;
        regValue &= ~maskValue;
        regValue = (ck_pa_abecon_measen.isSelected()) ? regValue | 0x20 : regValue;
        regValue = (ck_pa_abecon_crtmen.isSelected()) ? regValue | 0x08 : regValue;
        regValue = (ck_pa_abecon_tmpsen.isSelected()) ? regValue | 0x04 : regValue;
        regValue = (ck_pa_abecon_reciren.isSelected()) ? regValue | 0x02 : regValue;
        m_MCP1911X.set("ABECON", regValue);
    }

    public void updatePartSoftStart(final JSpinner sp_ss_duration, final JComboBox cb_ov_value_c) {
        // The spinner value is taken as ms and divided by 1000, as updateSSLabel also treats it.
        // The end voltage is the parsed text of the coarse output combo.
        float durationValue = Integer.parseInt(sp_ss_duration.getValue().toString()) / 1000.0f;
        float endVoltageValue = Float.parseFloat(cb_ov_value_c.getSelectedItem().toString());
        // The count grows with duration and falls with end voltage; updateGUISoftStart solves this
        // same formula, with the same constant, for the duration.
        int T_TMR = (int) (2.9257146E08f * (durationValue / endVoltageValue));
        // The count is clamped to 0xFFFF, or raised from 0 to 1.
        if (T_TMR > 0xFFFF) {
            T_TMR = 0xFFFF;
        }
        if (T_TMR == 0) {
            T_TMR = 1;
        }
        // 0xFFFFFFFF is the int -1, so the result is ~T_TMR, and its low 16 bits equal 0xFFFF -
        // T_TMR, the value updateGUISoftStart undoes. For a count of 0x1234 the bytes are TMR1L
        // 0xCB and TMR1H 0xED.
        T_TMR = 0xFFFFFFFF - T_TMR;
        m_MCP1911X.set("TMR1L", 0xFF & T_TMR);
        m_MCP1911X.set("TMR1H", 0xFF & (T_TMR >> 8));
        // TON_RISE is encoded from the spinner value itself, not from the timer count, so the
        // clamping above does not affect it.
        float tmp = Float.parseFloat(sp_ss_duration.getValue().toString());
        LinearFormat lf = new LinearFormat(tmp, 0);
        m_MCP1911X.set("TON_RISE_H", lf.getMSB());
        m_MCP1911X.set("TON_RISE_L", lf.getLSB());
    }

    void updatePartPMBus(final JRadioButton rb_addr_fixed, final JSpinner sp_addr_fixed, final JRadioButton rb_addr_adc, final JComboBox cb_addr_pin, final JComboBox cb_smbalert_pin, final JSpinner sp_addr2) {
        // The alert pin index is stored in both address modes.
        m_MCP1911X.set("NUM_SMBALERT_PIN", cb_smbalert_pin.getSelectedIndex());
        // Fixed addressing sets bit 7 of NUM_I2C_ADDR_PIN and stores SLAVE_ADDR. Pin addressing
        // leaves bit 7 clear and leaves SLAVE_ADDR as it was; updateGUIPMBus picks the radio
        // button from that bit.
        if (rb_addr_fixed.isSelected()) {
            m_MCP1911X.set("NUM_I2C_ADDR_PIN", cb_addr_pin.getSelectedIndex() | 0x80);
            int addr = HexJSpinner.getIntValue(sp_addr_fixed);
            m_MCP1911X.set("SLAVE_ADDR", addr);
        } else {
            m_MCP1911X.set("NUM_I2C_ADDR_PIN", cb_addr_pin.getSelectedIndex());
        }
        // Bit 0 is forced on, so 0x18 is stored as 0x19 and an odd value stays as it is.
        int addr = HexJSpinner.getIntValue(sp_addr2) | 0x1;
        m_MCP1911X.set("SLAVE_ALERT_ADDR", addr);
    }

    void updatePartStartupPin(final JCheckBox ck_startup_pin, final JComboBox cb_startup_pin) {
        // Bit 7 of NUM_EN_PIN marks the startup pin as not used. The index is kept in both cases
        // so updateGUIStartupPin can restore the combo after stripping the flag.
        int suPin = 0;
        if ((ck_startup_pin.isSelected())) {
            //Startup pin is used
            suPin = cb_startup_pin.getSelectedIndex();
        } else {
            //Startup pin is not used
            suPin = cb_startup_pin.getSelectedIndex() | 0x80;
        }
        m_MCP1911X.set("NUM_EN_PIN", suPin);
    }

    //------------------------------------------------------------------
    //                    GUI update from the model
    //------------------------------------------------------------------
    public void updateGUIfreq(final JCheckBox ck_sf, final JComboBox cb_sf_freqency, final JComboBox cb_sf_dc, final JComboBox cb_sf_phase, final JSpinner sp_pmb_group_id, final JSpinner sp_pmb_device_num, final JSpinner sp_pmb_device_sum) {
        // Reads the same bit 2 of T2CON that updatePartfreq writes.
        ck_sf.setSelected((m_MCP1911X.get("T2CON") & 0x04) != 0);
        // Get the programmed duty cycle
        int selectedDC = m_MCP1911X.get("PWMRL") - m_MCP1911X.get("PWMPHL");
        if (selectedDC < 0) {
            selectedDC += m_MCP1911X.get("PR2") + 1;
        }
        // Subtracting 4 undoes the offset added to the index in updatePartfreq.
        cb_sf_freqency.setSelectedIndex(m_MCP1911X.get("PR2") - 4);
        // A duty value past the current list, for example one from a list built for another
        // period, falls back to the last entry, 100.
        if (selectedDC < cb_sf_dc.getItemCount()) {
            cb_sf_dc.setSelectedIndex(selectedDC);
        } else {
            cb_sf_dc.setSelectedIndex(cb_sf_dc.getItemCount() - 1);
        }
        cb_sf_phase.setSelectedIndex(m_MCP1911X.get("PWMPHL"));
        // These fields are written by updatePMBDefVal: the group id is in the low nibble of
        // INTERLEAVE_H, the device count in the high nibble of INTERLEAVE_L and the device number
        // in its low nibble.
        HexJSpinner.setIntValue(sp_pmb_group_id, m_MCP1911X.get("INTERLEAVE_H") & 0x0F);
        int sum = (m_MCP1911X.get("INTERLEAVE_L") & 0xF0) >> 4;
        // A stored count of 0 is shown as 1.
        if (sum < 1) {
            sum = 1;
        }
        HexJSpinner.setIntValue(sp_pmb_device_sum, sum);
        HexJSpinner.setIntValue(sp_pmb_device_num, m_MCP1911X.get("INTERLEAVE_L") & 0x0F);
    }

    public void updateGUIOutputVoltage(final JCheckBox ck_ov_value, final JCheckBox ck_ov_ov, final JCheckBox ck_ov_uv, final JComboBox cb_ov_value_c, final JComboBox cb_ov_value_f, final JComboBox cb_ov_ov, final JComboBox cb_ov_uv) {
        ck_ov_value.setSelected((m_MCP1911X.get("OVFCON") & 0x80) != 0);
        //Value Over Voltage under voltage
        ck_ov_ov.setSelected((m_MCP1911X.get("ABECON") & 0x80) != 0);
        ck_ov_uv.setSelected((m_MCP1911X.get("ABECON") & 0x40) != 0);
        //ComboBox 
        cb_ov_value_c.setSelectedIndex(m_MCP1911X.get("OVCCON"));
        // The enable shares OVFCON with the fine index, so bit 7 is stripped before the index is
        // selected.
        int outputVoltage = (m_MCP1911X.get("OVFCON")) & ~0x80;
        cb_ov_value_f.setSelectedIndex(outputVoltage);
        cb_ov_ov.setSelectedIndex(m_MCP1911X.get("OOVCON"));
        cb_ov_uv.setSelectedIndex(m_MCP1911X.get("OUVCON"));
    }

    public void updateGUIInputUnderVoltage(final JCheckBox ck_uv_value, final JCheckBox ck_uv_on_value, final JComboBox cb_uv_value, final JComboBox cb_uv_on_value) {
        ck_uv_value.setSelected((m_MCP1911X.get("VINLVL") & 0x80) != 0);
        // The code is used directly as the index into the 64-entry threshold list; a negative
        // reading selects the first entry instead.
        int value = (m_MCP1911X.get("VINLVL") & ~0x80) - 0;
        if (value >= 0) {
            cb_uv_value.setSelectedIndex(value);
        } else {
            cb_uv_value.setSelectedIndex(0);
        }
        value = (m_MCP1911X.get("ON_VINLVL")) - 0;
        if (value >= 0) {
            cb_uv_on_value.setSelectedIndex(value);
        } else {
            cb_uv_on_value.setSelectedIndex(0);
        }
        // The separate on-threshold box shows as checked only when the on and off thresholds
        // differ. This mirrors updatePMBDefVal, which writes VIN_ON equal to VIN_OFF while that
        // box is unchecked.
        ck_uv_on_value.setSelected(cb_uv_value.getSelectedIndex() != cb_uv_on_value.getSelectedIndex());
    }

    public void updateGUIMultiPhaseConfig(final JComboBox cb_mp_mode, final JComboBox cb_mp_gain) {
        // Bits 5-7 of BUFFCON give the mode index, as packed by updatePartMultiPhaseConfig.
        int value = (m_MCP1911X.get("BUFFCON") & 0xE0) >> 5;
        cb_mp_mode.setSelectedIndex(value);
        value = m_MCP1911X.get("SLVGNCON");
        if (value >= 0) {
            cb_mp_gain.setSelectedIndex(value);
        } else {
            cb_mp_gain.setSelectedIndex(0);
        }
    }

    public void updateGUIDeadTimeDelay(final JCheckBox ck_dt_hs, final JCheckBox ck_dt_ls, final JComboBox cb_dt_hs, final JComboBox cb_dt_ls) {
        // A clear bit means the delay is enabled, the inverse of the flag written by
        // updatePartDeadTimeDelay.
        ck_dt_hs.setSelected((m_MCP1911X.get("PE1") & 0x20) == 0);
        ck_dt_ls.setSelected((m_MCP1911X.get("PE1") & 0x10) == 0);

        int valueHS = ((m_MCP1911X.get("DEADCON") & 0xF0) >> 4);
        cb_dt_hs.setSelectedIndex(valueHS);
        int valueLS = m_MCP1911X.get("DEADCON") & 0x0F;
        cb_dt_ls.setSelectedIndex(valueLS);
    }

    public void updateGUICompensation(final JCheckBox ck_comp, final JCheckBox ck_comp_slope, final JComboBox cb_comp_gain, final JComboBox cb_comp_freq, final JComboBox cb_comp_s_amplitude, final JComboBox cb_comp_s_dv_dt) {
        ck_comp.setSelected((m_MCP1911X.get("ABECON") & 0x01) != 0);
        // Slope compensation shows as checked when bit 4 is clear, matching the inverted write in
        // updatePartCompensation.
        ck_comp_slope.setSelected((m_MCP1911X.get("ABECON") & 0x10) == 0);
        //gain 
        int valueGain = m_MCP1911X.get("CMPZCON") & 0x0F;
        cb_comp_gain.setSelectedIndex(valueGain);
        // fc
        int valueFreq = ((m_MCP1911X.get("CMPZCON") & 0xF0) >> 4);
        cb_comp_freq.setSelectedIndex(valueFreq);
        //combo_SLPCRCON : dvdt
        int valueSlopDvDt = m_MCP1911X.get("SLPCRCON") & 0x0F;
        cb_comp_s_dv_dt.setSelectedIndex(valueSlopDvDt);
        //alpha
        int valueSlope_amplitude = ((m_MCP1911X.get("SLPCRCON") & 0xF0) >> 4);
        cb_comp_s_amplitude.setSelectedIndex(valueSlope_amplitude);
    }

    public void updateGUICurrentSense(final JComboBox cb_cs_gain, final JSpinner sp_oc_ron, final JComboBox cb_cs_dc_gain, final JCheckBox ck_cs_dc_gain) {
        // The spinner receives an Integer, whose text updatePartOverCurrent parses back with
        // Integer.parseInt.
        int regValue = m_MCP1911X.get("SETTING_RON");
        sp_oc_ron.setValue(regValue);

        regValue = m_MCP1911X.get("CSGSCON");
        // Undoes the +32 from updatePartCurrentSense, so 96 returns to index 64.
        if (regValue > 0x3F) {
            regValue -= 32;
        }
        cb_cs_gain.setSelectedIndex(regValue);

        regValue = m_MCP1911X.get("CSDGCON");
        // Bit 7 is the offset enable, and the remaining bits are the list index.
        cb_cs_dc_gain.setSelectedIndex(regValue & ~0x80);
        ck_cs_dc_gain.setSelected((regValue & 0x80) != 0);
    }

    public void updateGUIOverCurrent(final JCheckBox ck_oc, final JComboBox cb_oc_resp, final JComboBox cb_oc_bt, final JComboBox cb_oc_current) {
        ck_oc.setSelected((m_MCP1911X.get("OCCON") & 0x80) != 0);

        // Bits 5-6 hold the blanking index and bits 0-4 the current index. The current list has to
        // be filled by updateOCWithRon first, because JComboBox.setSelectedIndex throws for an
        // index past its end.
        cb_oc_bt.setSelectedIndex((m_MCP1911X.get("OCCON") & 0x60) >> 5);

        int regValue = m_MCP1911X.get("OCCON") & 0x1F;
        cb_oc_current.setSelectedIndex(regValue);
    }

    public void updateGUIOthers(final JComboBox cb_other_vzccon, final JComboBox cb_other_asel) {
        cb_other_vzccon.setSelectedIndex(m_MCP1911X.get("VZCCON"));
        int intTmp = m_MCP1911X.get("BUFFCON") & 0x1F;
        // Codes past the list, such as the 23 that updatePartOthers writes for the last entry,
        // select the last entry.
        if (intTmp >= cb_other_asel.getItemCount()) {
            intTmp = cb_other_asel.getItemCount() - 1;
        }
        cb_other_asel.setSelectedIndex(intTmp);
    }

    public void updateGUIPeriphActivation(final JCheckBox ck_pa_atstcon_buck, final JCheckBox ck_pa_atstcon_hidis, final JCheckBox ck_pa_atstcon_lodis, final JCheckBox ck_pa_atstcon_bnchen, final JCheckBox ck_pa_atstcon_rdvdis, final JCheckBox ck_pa_pe1_decon, final JCheckBox ck_pa_pe1_drvstr, final JCheckBox ck_pa_pe1_puen, final JCheckBox ck_pa_pe1_pden, final JCheckBox ck_pa_pe1_uvtee, final JCheckBox ck_pa_pe1_ovtee, final JCheckBox ck_pa_abecon_measen, final JCheckBox ck_pa_abecon_crtmen, final JCheckBox ck_pa_abecon_tmpsen, final JCheckBox ck_pa_abecon_reciren) {
        // Bit-for-bit inverse of updatePartPeriphActivation, including its pairing of puen with
        // 0x04 and pden with 0x08.
        ck_pa_atstcon_buck.setSelected((m_MCP1911X.get("ATSTCON") & 0x80) != 0);
        ck_pa_atstcon_hidis.setSelected((m_MCP1911X.get("ATSTCON") & 0x08) != 0);
        ck_pa_atstcon_lodis.setSelected((m_MCP1911X.get("ATSTCON") & 0x04) != 0);
        ck_pa_atstcon_bnchen.setSelected((m_MCP1911X.get("ATSTCON") & 0x02) != 0);
        ck_pa_atstcon_rdvdis.setSelected((m_MCP1911X.get("ATSTCON") & 0x01) != 0);
        ck_pa_pe1_decon.setSelected((m_MCP1911X.get("PE1") & 0x80) != 0);
        ck_pa_pe1_drvstr.setSelected((m_MCP1911X.get("PE1") & 0x40) != 0);
        ck_pa_pe1_puen.setSelected((m_MCP1911X.get("PE1") & 0x04) != 0);
        ck_pa_pe1_pden.setSelected((m_MCP1911X.get("PE1") & 0x08) != 0);
        ck_pa_pe1_uvtee.setSelected((m_MCP1911X.get("PE1") & 0x02) != 0);
        ck_pa_pe1_ovtee.setSelected((m_MCP1911X.get("PE1") & 0x01) != 0);
        ck_pa_abecon_measen.setSelected((m_MCP1911X.get("ABECON") & 0x20) != 0);
        ck_pa_abecon_crtmen.setSelected((m_MCP1911X.get("ABECON") & 0x08) != 0);
        ck_pa_abecon_tmpsen.setSelected((m_MCP1911X.get("ABECON") & 0x04) != 0);
        ck_pa_abecon_reciren.setSelected((m_MCP1911X.get("ABECON") & 0x02) != 0);
    }

    public void updateGUISoftStart(JSpinner sp_ss_duration, JComboBox cb_ov_value_c) {
        float endVoltageValue = Float.parseFloat(cb_ov_value_c.getSelectedItem().toString());
        // TMR1H and TMR1L are joined into 16 bits, and 0xFFFF minus that value recovers the count
        // stored by updatePartSoftStart.
        int T_TMR = m_MCP1911X.get("TMR1L") | (m_MCP1911X.get("TMR1H") << 8);
        T_TMR = 0xFFFF - T_TMR;
        // Solves the forward formula for ms: count times end voltage times 1000, divided by the
        // same constant and rounded. A count that was clamped at 0xFFFF shows the duration
        // matching 0xFFFF, which can be lower than the one entered.
        float durationValue = Math.round((T_TMR * endVoltageValue * 1000) / 2.9257146E08f);
        sp_ss_duration.setValue((int) durationValue);
    }

    void updateGUIPMBus(JCheckBox ck_pmbus_en, JCheckBox ck_pmbus_load_flash_en, final JRadioButton rb_addr_fixed, final JSpinner sp_addr_fixed, final JSpinner sp_warning_ot, final JSpinner sp_margin_low, final JSpinner sp_margin_high, final JSpinner sp_power_good_off, final JSpinner sp_power_good_on, final JRadioButton rb_addr_adc, final JComboBox cb_addr_pin, final JSpinner sp_addr2, final JComboBox cb_oc_resp, final JComboBox cb_ov_ov_resp, final JComboBox cb_ov_uv_resp, final JComboBox cb_smbalert_pin, final JCheckBox ck_margin_ignore_fault) {
        // Bit 7 of NUM_I2C_ADDR_PIN set means a fixed address, and clear means address selection
        // by pin, as updatePartPMBus writes it.
        int pinNum = m_MCP1911X.get("NUM_I2C_ADDR_PIN");
        if ((pinNum & 0x80) == 0x00) {
            rb_addr_adc.setSelected(true);
        } else {
            rb_addr_fixed.setSelected(true);
        }
        HexJSpinner.setIntValue(sp_addr_fixed, m_MCP1911X.get("SLAVE_ADDR"));
        cb_addr_pin.setSelectedIndex(pinNum & ~0x80);
        HexJSpinner.setIntValue(sp_addr2, m_MCP1911X.get("SLAVE_ALERT_ADDR"));
        pinNum = m_MCP1911X.get("NUM_SMBALERT_PIN");
        cb_smbalert_pin.setSelectedIndex(pinNum);
        LinearFormat lf = new LinearFormat(m_MCP1911X.get("VIN_ON_H"), m_MCP1911X.get("VIN_ON_L"), -2, 0);
        // Utils.setCBRespMode turns fault response codes into combo indices; updatePMBDefVal uses
        // Utils.getCBRespMode for the opposite direction.
        cb_ov_ov_resp.setSelectedIndex(Utils.setCBRespMode(m_MCP1911X.get("VOUT_OV_FAULT_RESPONSE")));
        cb_ov_uv_resp.setSelectedIndex(Utils.setCBRespMode(m_MCP1911X.get("VOUT_UV_FAULT_RESPONSE")));
        cb_oc_resp.setSelectedIndex(Utils.setCBRespMode(m_MCP1911X.get("IOUT_OC_FAULT_RESPONSE")));
        // The over-temperature warning limit is decoded from its two bytes and truncated to an int
        // for the spinner.
        lf = new LinearFormat(m_MCP1911X.get("OT_WARN_LIMIT_H"), m_MCP1911X.get("OT_WARN_LIMIT_L"), 0, 0);
        sp_warning_ot.setValue((int) lf.getFloatValue());
        float tmp = 0;
        lf = new LinearFormat(m_MCP1911X.get("POWER_GOOD_ON_H"), m_MCP1911X.get("POWER_GOOD_ON_L"), 0, 1);
        // Each threshold is decoded, scaled by 1000 and adjusted for VOUT_MODE by
        // Utils.decodeForVoutModeExp. This undoes the divide by 1000 and the encodeForVoutModeExp
        // step in updatePMBDefVal.
        tmp = lf.getFloatValue() * 1000;
        tmp = Utils.decodeForVoutModeExp(m_MCP1911X.get("VOUT_MODE"), tmp);
        // Math.ceil returns a double, so this spinner holds a Double, while updatePMBDefVal reads
        // its text back with Float.parseFloat.
        sp_power_good_on.setValue(Math.ceil(tmp));
        lf = new LinearFormat(m_MCP1911X.get("POWER_GOOD_OFF_H"), m_MCP1911X.get("POWER_GOOD_OFF_L"), 0, 1);
        tmp = lf.getFloatValue() * 1000;
        tmp = Utils.decodeForVoutModeExp(m_MCP1911X.get("VOUT_MODE"), tmp);
        sp_power_good_off.setValue(Math.ceil(tmp));
        lf = new LinearFormat(m_MCP1911X.get("VOUT_MARGIN_LOW_H"), m_MCP1911X.get("VOUT_MARGIN_LOW_L"), 0, 1);
        tmp = lf.getFloatValue() * 1000;
        tmp = Utils.decodeForVoutModeExp(m_MCP1911X.get("VOUT_MODE"), tmp);
        sp_margin_low.setValue(Math.ceil(tmp));
        lf = new LinearFormat(m_MCP1911X.get("VOUT_MARGIN_HIGH_H"), m_MCP1911X.get("VOUT_MARGIN_HIGH_L"), 0, 1);
        tmp = lf.getFloatValue() * 1000;
        tmp = Utils.decodeForVoutModeExp(m_MCP1911X.get("VOUT_MODE"), tmp);
        sp_margin_high.setValue(Math.ceil(tmp));

        // Any nonzero PMB_INIT or PMB_FLASH_INIT checks its box; updatePMBDefVal writes only 0 or
        // 1.
        ck_pmbus_en.setSelected(m_MCP1911X.get("PMB_INIT") != 0);
        ck_pmbus_load_flash_en.setSelected(m_MCP1911X.get("PMB_FLASH_INIT") != 0);
        // Bit 2 of OPERATION is the margin-ignore-fault flag written by updatePMBDefVal.
        ck_margin_ignore_fault.setSelected((m_MCP1911X.get("OPERATION") & 0x4) != 0);
    }

    void updateGUIStartupPin(final JCheckBox ck_startup_pin, final JComboBox cb_startup_pin) {
        int enPinNum = m_MCP1911X.get("NUM_EN_PIN");

        // A clear bit 7 means the startup pin is used; the index is restored with that flag
        // stripped.
        ck_startup_pin.setSelected((enPinNum & 0x80) == 0);
        cb_startup_pin.setSelectedIndex(enPinNum & ~0x80);
    }

    //------------------------------------------------------------------
    //                    Check incoherence
    //------------------------------------------------------------------
    public void checkUvTooHigh(final JComboBox cb_ov_uv, final JComboBox cb_ov_value_c, boolean quiet) {
        // Compares indices, not values. UV index i stands for i*15.8 while coarse index i stands
        // for (i+1)*15.8, so clamping leaves UV one step below the output: coarse 10 (173.8) gives
        // UV 158.0. A list with a single entry is left alone.
        if ((cb_ov_uv.getSelectedIndex() > cb_ov_value_c.getSelectedIndex()) && (cb_ov_uv.getItemCount() > 1)) {
            cb_ov_uv.setSelectedIndex(cb_ov_value_c.getSelectedIndex());
            // quiet suppresses only the dialog; the correction above is still applied.
            if (quiet == false) {
                JOptionPane.showMessageDialog(null, "The under voltage value should be lower than the output voltage value", "Warning", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    public void checkOvTooHigh(final JComboBox cb_ov_ov, final JComboBox cb_ov_value_c, boolean quiet) {
        // The OV limit is raised to the output's coarse index plus one when it is below it,
        // because the OV list starts one 15.8 step lower than the coarse list.
        int ovMin = Math.min(cb_ov_value_c.getSelectedIndex() + 1, cb_ov_ov.getItemCount() - 1);
        if ((cb_ov_ov.getSelectedIndex() < ovMin) && (cb_ov_ov.getItemCount() > 1)) {
            cb_ov_ov.setSelectedIndex(ovMin);
            if (quiet == false) {
                JOptionPane.showMessageDialog(null, "The over voltage value should be higher than the output voltage value", "Warning", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    //------------------------------------------------------------------
    //                    Enable the different field
    //------------------------------------------------------------------
    public void checkOutputVEnable(final JComboBox cb_ov_value_c, final JComboBox cb_ov_value_f, final JCheckBox ck_ov_value, final JCheckBox ck_ov_ov, final JCheckBox ck_ov_uv, final JCheckBox ck_comp, final JComboBox cb_ov_uv, final JComboBox cb_ov_ov) {
        cb_ov_value_c.setEnabled(ck_ov_value.isSelected());
        cb_ov_value_f.setEnabled(ck_ov_value.isSelected());
        // When output regulation is unchecked, the OV and UV boxes are cleared before being
        // disabled, so they cannot stay checked while greyed out.
        if (!ck_ov_value.isSelected()) {
            ck_ov_ov.setSelected(false);
            ck_ov_uv.setSelected(false);
        }
        ck_ov_ov.setEnabled(ck_ov_value.isSelected());
        ck_ov_uv.setEnabled(ck_ov_value.isSelected());
    }

    public void checkCompEnable(final JComboBox cb_comp_freq, final JComboBox cb_comp_gain, final JCheckBox ck_comp, final JCheckBox ck_comp_slope, final JComboBox cb_comp_s_dv_dt, final JComboBox cb_comp_s_gain) {
        cb_comp_freq.setEnabled(ck_comp.isSelected());
        cb_comp_gain.setEnabled(ck_comp.isSelected());
        ck_comp_slope.setEnabled(ck_comp.isSelected());
        // The slope controls are enabled only when both compensation and slope compensation are
        // checked; the slope box itself follows compensation.
        if (ck_comp_slope.isSelected()) {
            cb_comp_s_dv_dt.setEnabled(ck_comp.isSelected());
            cb_comp_s_gain.setEnabled(ck_comp.isSelected());
        } else {
            cb_comp_s_dv_dt.setEnabled(false);
            cb_comp_s_gain.setEnabled(false);
        }
    }

    public void checkOcEnable(final JCheckBox ck_oc, final JSpinner sp_oc_ron, final JComboBox cb_oc_bt, final JComboBox cb_oc_current) {
        // Every overcurrent input, including Ron, follows the single enable box.
        sp_oc_ron.setEnabled(ck_oc.isSelected());
        cb_oc_bt.setEnabled(ck_oc.isSelected());
        cb_oc_current.setEnabled(ck_oc.isSelected());
    }

    public void checkSlopeCompEnable(final JCheckBox ck_comp_slope, final JComboBox cb_comp_s_dv_dt, final JComboBox cb_comp_s_gain) {
        cb_comp_s_dv_dt.setEnabled(ck_comp_slope.isSelected());
        cb_comp_s_gain.setEnabled(ck_comp_slope.isSelected());
    }

    public void checkMpEnable(final JComboBox cb_mp_gain, final JComboBox cb_mp_mode, final JLabel freqLabel) {
        // Gain is editable only for mode index 4. Modes 2 and 4 relabel the frequency field as an
        // expected master frequency, and every other mode labels it as generated.
        cb_mp_gain.setEnabled(cb_mp_mode.getSelectedIndex() == 4);
        if ((cb_mp_mode.getSelectedIndex() == 4) || (cb_mp_mode.getSelectedIndex() == 2)) {
            freqLabel.setText("Expected Master Frequency");
        } else {
            freqLabel.setText("Generated Frequency");
        }
    }

    public void checkDtLsEnable(final JComboBox cb_dt_ls, final JCheckBox ck_dt_ls) {
        cb_dt_ls.setEnabled(ck_dt_ls.isSelected());
    }

    public void checkDtHsEnable(final JComboBox cb_dt_hs, final JCheckBox ck_dt_hs) {
        cb_dt_hs.setEnabled(ck_dt_hs.isSelected());
    }

    public void checkInputUvEnable(final JComboBox cb_uv_value, final JComboBox cb_uv_on_value, final JCheckBox ck_uv_value, final JCheckBox ck_uv_on_value) {
        // The two threshold lists and the on-threshold box share one enable; their values are kept
        // while they are disabled.
        boolean uvEn = ck_uv_value.isSelected();
        cb_uv_value.setEnabled(uvEn);
        cb_uv_on_value.setEnabled(uvEn);
        ck_uv_on_value.setEnabled(uvEn);
    }

    public void checkFreqEnable(final JCheckBox ck_sf, final JComboBox cb_sf_dc, final JComboBox cb_sf_freqency, final JComboBox cb_sf_phase) {
        cb_sf_freqency.setEnabled(ck_sf.isSelected());
        cb_sf_dc.setEnabled(ck_sf.isSelected());
        cb_sf_phase.setEnabled(ck_sf.isSelected());
    }

    //------------------------------------------------------------------
    //                    Return Field
    //------------------------------------------------------------------
    public float getOCIOutValue(int regValue, float ronValue) {
        // Limit = (code*0.015 + 0.16) divided by Ron/1000. With Ron 10, code 0 gives 0.16/0.01 =
        // 16 and code 31 gives 0.625/0.01 = 62.5.
        return (regValue * 0.015f + 0.16f) / (ronValue / 1000.0f);
    }

    void checkStartupPin(final JCheckBox ck_startup_pin, final JComboBox cb_startup_pin) {
        cb_startup_pin.setEnabled(ck_startup_pin.isSelected());
    }

    void checkPMBAddrSel(final JRadioButton rb_addr_fixed, final JRadioButton rb_addr_adc, final JComboBox cb_addr_pin, final JSpinner sp_addr_fixed) {
        // Only the control of the selected address mode is editable.
        sp_addr_fixed.setEnabled(rb_addr_fixed.isSelected());
        cb_addr_pin.setEnabled(rb_addr_adc.isSelected());
    }

    boolean checkPinConfilct(final JComboBox cb_startup_pin, final JComboBox cb_smbalert_pin, final JComboBox cb_addr_pin, final JRadioButton rb_addr_adc, final JCheckBox ck_startup_pin) {
        // Disabled functions get the placeholders "+" and "-", which differ from each other, so
        // two disabled functions never count as a clash.
        String idx1 = (ck_startup_pin.isSelected()) ? cb_startup_pin.getSelectedItem().toString() : "+";
        String idx2 = cb_smbalert_pin.getSelectedItem().toString();
        String idx3 = (rb_addr_adc.isSelected()) ? cb_addr_pin.getSelectedItem().toString() : "-";
        // Returns true only when all three strings differ; otherwise a dialog is shown and false
        // is returned.
        if (!idx1.equals(idx2) && !idx2.equals(idx3) && !idx1.equals(idx3)) {
            return true;
        }
        JOptionPane.showMessageDialog(null, "Waring: The selected pin was allready used for another operaton. The next pin will be automatically selected");
        return false;
    }

    //------------------------------------------------------------------
    //                    Fill the combobox
    //------------------------------------------------------------------ 
    public void fillIVLComboBox(JComboBox cb_uv_value) {
        cb_uv_value.removeAllItems();
        for (int i = 0; i < 64; i++) {
            // 64 thresholds grow exponentially from 4 and are scaled by 1000 and truncated, so i =
            // 0 gives 4000. updatePMBDefVal divides the item by 1000 again for VIN_OFF and VIN_ON.
            float value = (float) (4 * Math.exp(i / 26.5));
            cb_uv_value.addItem((int) (value * 1000));
        }
    }

    public void fillOVCCONComboBox(JComboBox cb_ov_value_c) {
        cb_ov_value_c.removeAllItems();
        for (int i = 0; i < 256; i++) {
            // 256 entries of (i+1)*15.8, so index 0 is 15.8 and index 255 is 4044.8;
            // updatePartOutputVoltage stores only the index in OVCCON.
            cb_ov_value_c.addItem(Utils.floatToStr(i * 15.8f + 15.8f));
        }
    }

    public void fillOVFCONComboBox(JComboBox cb_ov_value_c, JComboBox cb_ov_value_f) {
        // Skipping the rebuild when the coarse index is unchanged keeps the current fine
        // selection, which removeAllItems would otherwise clear.
        if (cb_ov_value_c.getSelectedIndex() != m_lastCbOvVal) {
            m_lastCbOvVal = cb_ov_value_c.getSelectedIndex();
            float vOutCorse = m_lastCbOvVal * 15.8f + 15.8f;
            cb_ov_value_f.removeAllItems();
            //Get the displayed available output voltage
            for (int i = 0; i < 32; i++) {
                // 32 entries in steps of 0.8 above the coarse value, so coarse index 0 yields 15.8
                // up to 15.8 + 31*0.8 = 40.6. The fine index is what goes into OVFCON.
                cb_ov_value_f.addItem(Utils.floatToStr(i * 0.8f + vOutCorse));
            }
        }
    }

    public void fillOVUVComboBox(JComboBox cb_ov_uv, JComboBox cb_ov_ov) {
        cb_ov_uv.removeAllItems();
        cb_ov_ov.removeAllItems();
        // Both lists start at 0, one step below the coarse list, which is why the OV and UV checks
        // compare indices with an offset.
        for (int i = 0; i < 256; i++) {
            float itemVal = i * 15.8f;
            cb_ov_uv.addItem(Utils.floatToStr(itemVal));
            cb_ov_ov.addItem(Utils.floatToStr(itemVal));
        }
    }

    public void updateOCWithRon(final JSpinner sp_oc_ron, final JComboBox cb_oc_current) {
        // The spinner text must parse as an integer.
        float ronValue = Integer.parseInt(sp_oc_ron.getValue().toString());
        // A rebuild clears the selection, so it only happens when Ron has changed; the cached
        // value is updated in both cases.
        if (m_lastRonValue != ronValue) {
            int nbStep = 32;
            cb_oc_current.removeAllItems();
            // Always 32 entries, one for each 5-bit code in OCCON bits 0-4.
            for (int i = 0; i < nbStep; i++) {
                cb_oc_current.addItem(Utils.floatToStr(getOCIOutValue(i, ronValue)));
            }
        }
        m_lastRonValue = ronValue;
    }

    public void updateSFWithFreq(final JComboBox cb_sf_freqency, final JComboBox cb_sf_dc, final JComboBox cb_sf_phase) {
        int nbStep;
        // nbStep equals the PR2 that updatePartfreq writes, and a duty list of any other length is
        // rebuilt. Index 0 gives nbStep 4: duty 0, 25, 50, 75, 100 and phase 0, 90, 180, 270.
        nbStep = cb_sf_freqency.getSelectedIndex() + 4;
        if (cb_sf_dc.getItemCount() != nbStep + 1) {
            cb_sf_dc.removeAllItems();
            float step = 100f / nbStep;
            for (int i = 0; i <= nbStep; i++) {
                cb_sf_dc.addItem((Integer.toString(Math.round(i * step))));
            }
            // After a rebuild the duty defaults to its last entry, 100.
            cb_sf_dc.setSelectedIndex(nbStep);
            cb_sf_phase.removeAllItems();
            step = 360f / nbStep;
            for (int i = 0; i < nbStep; i++) {
                cb_sf_phase.addItem((Integer.toString(Math.round(i * step))));
            }
        }
    }

    public void updateDelayWithDeg(final JComboBox cb_sf_phase, final JLabel lbl_sf_phase) {
        // Each phase index adds 0.125 to the shown value, so index 3 shows 0.375.
        float phaseValue = cb_sf_phase.getSelectedIndex() * 125f / 1000f;
        DecimalFormat df = new DecimalFormat("#.###");
        lbl_sf_phase.setText("° --> " + df.format(phaseValue) + " us");
    }

    void updateSSLabel(final JLabel lbl_ov_ramp, final JComboBox ov_value, final JSpinner sp_ss) {
        try {
            // Item text in mV divided by ms gives V/s directly. Non-integer text, such as a
            // fractional coarse value, throws NumberFormatException; the catch then leaves the
            // label as it was.
            int voltage_mV = Integer.parseInt(ov_value.getSelectedItem().toString());
            int duration_ms = Integer.parseInt(sp_ss.getValue().toString());
            float ramp = (float) voltage_mV / duration_ms;
            DecimalFormat df = new DecimalFormat("#.###");
            lbl_ov_ramp.setText("ms --> " + df.format(ramp) + " V/s");
        } catch (Exception e) {
        }
    }

    public void savePref(JComboBox cb_profile, JToggleButton tbt_expert) {
        // Index -1 means nothing is selected, and the stored profile then stays unchanged.
        if (cb_profile.getSelectedIndex() > -1) {
            //A profile is selected, remember it
            String selectedProfile = cb_profile.getSelectedItem().toString();
            m_pref.put("prof_pref", selectedProfile);
        }
        // The expert toggle is stored under the key export_mode, the same key initAll reads.
        m_pref.putBoolean("export_mode", tbt_expert.isSelected());
    }

    public void checkOvUvLimit(final JComboBox cb_ov_uv, final JComboBox cb_ov_ov, final JComboBox cb_ov_value_c) {
        // Applies the same limits as checkUvTooHigh and checkOvTooHigh, but with no dialog and no
        // single-entry guard.
        if (cb_ov_uv.getSelectedIndex() > cb_ov_value_c.getSelectedIndex()) {
            cb_ov_uv.setSelectedIndex(cb_ov_value_c.getSelectedIndex());
        }
        int ovMin = Math.min(cb_ov_value_c.getSelectedIndex() + 1, cb_ov_ov.getItemCount() - 1);
        if (cb_ov_ov.getSelectedIndex() < ovMin) {
            cb_ov_ov.setSelectedIndex(ovMin);
        }
    }

    public void initAll(final JComboBox cb_uv_value, final JComboBox cb_uv_on_value, final JComboBox cb_ov_value_c, final JComboBox cb_ov_ov, final JComboBox cb_ov_uv, final JComboBox cb_profile, final JToggleButton tbt_expert) {
        // The only assignment of m_pref.
        m_pref = NbPreferences.forModule(MCP19111View.class);
        String selectedProfile = m_pref.get("prof_pref", "Evaluation Board - ADM00397");
        //Select the saved profile in the profile combobox
        for (int i = 0; i < cb_profile.getItemCount(); i++) {
            if (cb_profile.getItemAt(i).toString().compareTo(selectedProfile) == 0) {
                cb_profile.setSelectedIndex(i);
            }
        }
        tbt_expert.setSelected(m_pref.getBoolean("export_mode", false));
        //Fill the voltage combo boxes
        fillIVLComboBox(cb_uv_value);
        fillIVLComboBox(cb_uv_on_value);
        fillOVCCONComboBox(cb_ov_value_c);
        fillOVUVComboBox(cb_ov_uv, cb_ov_ov);
    }

    MCP19111 getMCP1911Model() {
        return m_MCP1911X;
    }

    /**
     * Returns the writer created in the constructor over m_MCP1911X.
     */
    MCP19111SourceWriter getSourceWriter() {
        return m_sourceWriter;
    }

    //------------------------------------------------------------------
    //           Update Intermediate Model Parameters to PMBus config
    //           Update Value to PMBus code
    //------------------------------------------------------------------
    public void updatePMBDefVal(final JComboBox cb_sf_freqency, final JComboBox cb_sf_dc, final JComboBox cb_ov_value_c, final JComboBox cb_ov_value_f, final JComboBox cb_ov_uv, final JComboBox cb_ov_ov, final JComboBox cb_oc_current, final JComboBox cb_oc_resp, final JComboBox cb_ov_uv_resp, final JComboBox cb_ov_ov_resp, final JComboBox cb_uv_value, final JComboBox cb_uv_on_value, final JSpinner sp_pmb_group_id, final JSpinner sp_pmb_device_sum, final JSpinner sp_pmb_device_num, final JSpinner sp_warning_ot, final JSpinner sp_power_good_on, final JSpinner sp_power_good_off, final JSpinner sp_margin_low, final JSpinner sp_margin_high, final JCheckBox ck_uv_value, final JCheckBox ck_uv_on_value, final JCheckBox ck_startup_pin, JCheckBox ck_pmbus_en, JCheckBox ck_pmbus_load_flash_en, final JCheckBox ck_margin_ignore_fault) {
        //FREQUENCY_SWITCH : cb_sf_freqency;
        float tmp = Float.parseFloat(cb_sf_freqency.getSelectedItem().toString());
        // Item text is parsed as a float and encoded by LinearFormat into high and low bytes. The
        // second constructor argument varies between fields (1, 0, -1, -2).
        LinearFormat lf = new LinearFormat(tmp, 1);
        m_MCP1911X.set("FREQUENCY_SWITCH_H", lf.getMSB());
        m_MCP1911X.set("FREQUENCY_SWITCH_L", lf.getLSB());

        tmp = Float.parseFloat(cb_sf_dc.getSelectedItem().toString());
        lf = new LinearFormat(tmp, 0);
        m_MCP1911X.set("MAX_DUTY_H", lf.getMSB());
        m_MCP1911X.set("MAX_DUTY_L", lf.getLSB());

        int groupeID = HexJSpinner.getIntValue(sp_pmb_group_id);
        int groupeCount = HexJSpinner.getIntValue(sp_pmb_device_sum);
        int number = HexJSpinner.getIntValue(sp_pmb_device_num);
        m_MCP1911X.set("INTERLEAVE_H", groupeID);
        // Packs the count into the high nibble and the number into the low one, the layout
        // updateGUIfreq unpacks.
        m_MCP1911X.set("INTERLEAVE_L", ((groupeCount << 4) | number));

        //VOUT_COMMAND : cb_ov_value_c
        tmp = Float.parseFloat(cb_ov_value_c.getSelectedItem().toString());
        // Voltage items are divided by 1000 before Utils.encodeForVoutModeExp applies VOUT_MODE;
        // each voltage field below repeats these steps.
        tmp /= 1000.0f;
        tmp = Utils.encodeForVoutModeExp(m_MCP1911X.get("VOUT_MODE"), tmp);
        lf = new LinearFormat(tmp, 0);
        m_MCP1911X.set("VOUT_COMMAND_H", lf.getMSB());
        m_MCP1911X.set("VOUT_COMMAND_L", lf.getLSB());

        //VOUT_TRIM : cb_ov_value_c - cb_ov_value_f
        tmp = Float.parseFloat(cb_ov_value_c.getSelectedItem().toString());
        // Trim is the coarse text minus the fine text. Each fine entry is the coarse value plus
        // i*0.8, so fine index 5 gives -4.0 before the division.
        tmp -= Float.parseFloat(cb_ov_value_f.getSelectedItem().toString());
        tmp /= 1000.0f;
        tmp = Utils.encodeForVoutModeExp(m_MCP1911X.get("VOUT_MODE"), tmp);
        lf = new LinearFormat(tmp, 0);
        m_MCP1911X.set("VOUT_TRIM_H", lf.getMSB());
        m_MCP1911X.set("VOUT_TRIM_L", lf.getLSB());

        //VOUT_UV_FAULT_LIMIT : cb_ov_uv
        tmp = Float.parseFloat(cb_ov_uv.getSelectedItem().toString());
        tmp /= 1000.0f;
        tmp = Utils.encodeForVoutModeExp(m_MCP1911X.get("VOUT_MODE"), tmp);
        lf = new LinearFormat(tmp, 0);
        m_MCP1911X.set("VOUT_UV_FAULT_LIMIT_H", lf.getMSB());
        m_MCP1911X.set("VOUT_UV_FAULT_LIMIT_L", lf.getLSB());

        //VOUT_OV_FAULT_LIMIT : cb_ov_ov
        tmp = Float.parseFloat(cb_ov_ov.getSelectedItem().toString());
        tmp /= 1000.0f;
        tmp = Utils.encodeForVoutModeExp(m_MCP1911X.get("VOUT_MODE"), tmp);
        lf = new LinearFormat(tmp, 0);
        m_MCP1911X.set("VOUT_OV_FAULT_LIMIT_H", lf.getMSB());
        m_MCP1911X.set("VOUT_OV_FAULT_LIMIT_L", lf.getLSB());

        //IOUT_OC_FAULT_LIMIT : cb_oc_current
        String tmpStr = cb_oc_current.getSelectedItem().toString();
        // Commas are replaced so that Float.parseFloat also accepts item text written with a
        // decimal comma.
        tmpStr = tmpStr.replaceAll(",", ".");
        tmp = Float.parseFloat(tmpStr);
        lf = new LinearFormat(tmp, -1);
        m_MCP1911X.set("IOUT_OC_FAULT_LIMIT_H", lf.getMSB());
        m_MCP1911X.set("IOUT_OC_FAULT_LIMIT_L", lf.getLSB());

        //IOUT_OC_FAULT_RESPONSE : cb_oc_resp
        int respTmp = Utils.getCBRespMode(cb_oc_resp.getSelectedIndex());
        m_MCP1911X.set("IOUT_OC_FAULT_RESPONSE", respTmp);

        //OT_WARN_LIMIT : sp_warning_ot
        tmp = Float.parseFloat(sp_warning_ot.getValue().toString());
        lf = new LinearFormat(tmp, 0);
        m_MCP1911X.set("OT_WARN_LIMIT_H", lf.getMSB());
        m_MCP1911X.set("OT_WARN_LIMIT_L", lf.getLSB());

        //VOUT_OV_FAULT_RESPONSE : cb_ov_ov_resp
        respTmp = Utils.getCBRespMode(cb_ov_ov_resp.getSelectedIndex());
        m_MCP1911X.set("VOUT_OV_FAULT_RESPONSE", respTmp);

        //VOUT_UV_FAULT_RESPONSE : cb_ov_uv_resp
        respTmp = Utils.getCBRespMode(cb_ov_uv_resp.getSelectedIndex());
        m_MCP1911X.set("VOUT_UV_FAULT_RESPONSE", respTmp);

        //VIN_OFF : ck_uv_value and cb_uv_value
        if (ck_uv_value.isSelected()) {
            tmp = Float.parseFloat(cb_uv_value.getSelectedItem().toString());
        } else {
            // An unchecked enable writes a VIN_OFF of 0.
            tmp = 0.0f;
        }
        tmp /= 1000.0f;
        lf = new LinearFormat(tmp, -2);
        m_MCP1911X.set("VIN_OFF_H", lf.getMSB());
        m_MCP1911X.set("VIN_OFF_L", lf.getLSB());

        //VIN_ON : ck_uv_value and ck_on_value and cb_uv_on_value, otherwise same as VIN_OFF
        if (ck_uv_value.isSelected() && ck_uv_on_value.isSelected()) {
            tmp = Float.parseFloat(cb_uv_on_value.getSelectedItem().toString());
            tmp /= 1000.0f;
            lf = new LinearFormat(tmp, -2);
        }
        m_MCP1911X.set("VIN_ON_H", lf.getMSB());
        m_MCP1911X.set("VIN_ON_L", lf.getLSB());

        //POWER_GOOD_ON : sp_power_good_on
        tmp = Float.parseFloat(sp_power_good_on.getValue().toString());
        tmp /= 1000.0f;
        tmp = Utils.encodeForVoutModeExp(m_MCP1911X.get("VOUT_MODE"), tmp);
        lf = new LinearFormat(tmp, 0);
        m_MCP1911X.set("POWER_GOOD_ON_H", lf.getMSB());
        m_MCP1911X.set("POWER_GOOD_ON_L", lf.getLSB());

        //POWER_GOOD_OFF : sp_power_good_off
        tmp = Float.parseFloat(sp_power_good_off.getValue().toString());
        tmp /= 1000.0f;
        tmp = Utils.encodeForVoutModeExp(m_MCP1911X.get("VOUT_MODE"), tmp);
        lf = new LinearFormat(tmp, 0);
        m_MCP1911X.set("POWER_GOOD_OFF_H", lf.getMSB());
        m_MCP1911X.set("POWER_GOOD_OFF_L", lf.getLSB());

        //VOUT_MARGIN_LOW : sp_margin_low
        tmp = Float.parseFloat(sp_margin_low.getValue().toString());
        tmp /= 1000.0f;
        tmp = Utils.encodeForVoutModeExp(m_MCP1911X.get("VOUT_MODE"), tmp);
        lf = new LinearFormat(tmp, 0);
        m_MCP1911X.set("VOUT_MARGIN_LOW_H", lf.getMSB());
        m_MCP1911X.set("VOUT_MARGIN_LOW_L", lf.getLSB());

        //VOUT_MARGIN_HIGH : sp_margin_high
        tmp = Float.parseFloat(sp_margin_high.getValue().toString());
        tmp /= 1000.0f;
        tmp = Utils.encodeForVoutModeExp(m_MCP1911X.get("VOUT_MODE"), tmp);
        lf = new LinearFormat(tmp, 0);
        m_MCP1911X.set("VOUT_MARGIN_HIGH_H", lf.getMSB());
        m_MCP1911X.set("VOUT_MARGIN_HIGH_L", lf.getLSB());

        //On/off configuration depends on the startup pin
        if (ck_startup_pin.isSelected()) {
            // The two codes differ only in bit 2 (0x04), which is set when the startup pin is
            // used.
            m_MCP1911X.set("ON_OFF_CONFIG", 0x1F);
        } else {
            m_MCP1911X.set("ON_OFF_CONFIG", 0x1B);
        }

        //PMBus initialization
        int intTmp = ck_pmbus_en.isSelected() ? 0x01 : 0;
        m_MCP1911X.set("PMB_INIT", intTmp);

        //Load flash on initialization
        intTmp = ck_pmbus_load_flash_en.isSelected() ? 0x01 : 0;
        m_MCP1911X.set("PMB_FLASH_INIT", intTmp);

        //Operation : Margin Mode
        intTmp = 0x00;
        // Bit 7 of OPERATION is set when no startup pin is used and bit 2 when margin faults are
        // ignored, so an unchecked pin with ignore checked gives 0x84.
        if (!ck_startup_pin.isSelected()) {
            intTmp = 0x80;
        }

        if (ck_margin_ignore_fault.isSelected()) {
            m_MCP1911X.set("OPERATION", intTmp | 0x04);
        } else {
            m_MCP1911X.set("OPERATION", intTmp);
        }
    }

    void checkVinOnOffThreshold(JComboBox cb_uv_value, JComboBox cb_uv_on_value, boolean inputIsVin) {
        // Nothing is compared before the lists are filled.
        if (cb_uv_value.getItemCount() == 0) {
            return;
        }
        // Keeps the on index at or above the off index, moving whichever list did not change. With
        // off 10 and on 8, inputIsVin raises on to 10; otherwise off is lowered to 8.
        if (cb_uv_value.getSelectedIndex() > cb_uv_on_value.getSelectedIndex()) {
            if (inputIsVin) {
                cb_uv_on_value.setSelectedIndex(cb_uv_value.getSelectedIndex());
            } else {
                cb_uv_value.setSelectedIndex(cb_uv_on_value.getSelectedIndex());
            }
        }
    }
}
