/*
 * An abstract base for the stimulus table models, built on Swing's AbstractTableModel. It holds
 * the controller reference, which is set by init or by the StimulusController constructor;
 * subclasses use it for status messages and signal preferences. It also holds shared setup-format
 * version strings and the time-unit list. Its own counts come from numRows and numCols, which
 * default to 0; AdvTrigTableModel and AsynchTableModel override both counts with their own lists.
 */
package com.microchip.mplab.nbide.simdisplays.stimulus.models;

import com.microchip.mplab.nbide.simdisplays.stimulus.StimulusController;

import javax.swing.table.AbstractTableModel;

public abstract class BaseTableModel extends AbstractTableModel {
    /**
     * Each current-format constant matches the highest REV constant of its group:
     * SCLBLD_SETUP_FORMAT equals REV5, STIMCTRL matches REV0, and SCLSTIM matches REV7.
     */
    public static final String SCLBLD_PROG_NAME         = "SCL Generator";
    public static final String SCLBLD_SETUP_FORMAT      = "v1.40.00";
    public static final String SCLBLD_SETUP_FMT_REV0    = "v1.00.01";
    public static final String SCLBLD_SETUP_FMT_REV1    = "v1.10.00";
    public static final String SCLBLD_SETUP_FMT_REV2    = "v1.20.00";
    public static final String SCLBLD_SETUP_FMT_REV3    = "v1.20.50";
    public static final String SCLBLD_SETUP_FMT_REV4    = "v1.30.00";
    public static final String SCLBLD_SETUP_FMT_REV5    = "v1.40.00";

    public static final String STIMCTRL_PROG_NAME       = "Stimulus Controller";
    public static final String STIMCTRL_SETUP_FORMAT    = "v1.00.00";
    public static final String STIMCTRL_SETUP_FMT_REV0  = "v1.00.00";

    public static final String SCLSTIM_PROG_NAME        = "Stimulus";
    public static final String SCLSTIM_SETUP_FORMAT     = "v2.00.01";
    public static final String SCLSTIM_SETUP_FMT_REV0   = "v1.00.01";
    public static final String SCLSTIM_SETUP_FMT_REV1   = "v1.10.00";
    public static final String SCLSTIM_SETUP_FMT_REV2   = "v1.20.00";
    public static final String SCLSTIM_SETUP_FMT_REV3   = "v1.20.50";
    public static final String SCLSTIM_SETUP_FMT_REV4   = "v1.30.00";
    public static final String SCLSTIM_SETUP_FMT_REV5   = "v1.40.00";
    public static final String SCLSTIM_SETUP_FMT_REV6   = "v2.00.00";
    public static final String SCLSTIM_SETUP_FMT_REV7   = "v2.00.01";

    public static final int SCLBLD_LVS_EX_LABELTIP = 16384;

    public static final int STIMCTRL_LVS_EX_LABELTIP = 16384;

    public static final int SCLBLD_MAX_DEST_LEN = 50;

    protected static final String STR_UNIT_CYC  = "cyc";
    protected static final String STR_UNIT_NS   = "ns";
    protected static final String STR_UNIT_US   = "us";
    protected static final String STR_UNIT_MS   = "ms";
    protected static final String STR_UNIT_SEC  = "sec";

    /**
     * The order is cyc, ns, us, ms, sec. Index 0 is the pulse default in AsynchTableModel.
     */
    protected static final String[] stringUnits = { STR_UNIT_CYC, STR_UNIT_NS, STR_UNIT_US, STR_UNIT_MS, STR_UNIT_SEC };

    protected enum DestType {STIMCTRL_PIN, STIMCTRL_SFR_RECORD, STIMCTRL_SFR_INTEGER,
                             STIMCTRL_SFR_FLD_BIT, STIMCTRL_SFR_FLD_BITVECTOR, STIMCTRL_SFR_FLD_INTEGER};

    /**
     * Null until init runs. The subclasses read it for every status message.
     */
    protected StimulusController         m_pStimCtrl;

    /**
     * Read only by the base getRowCount and getColumnCount.
     */
    protected int                        numRows = 0;
    protected int                        numCols = 0;

    /**
     * The constructors are package-private, so only classes in this package can subclass directly.
     * This constructor leaves the controller null.
     */
    BaseTableModel() { }

    public void init( StimulusController DS ) {
        // Replaces the controller. AdvTrigTableModel's override also resets its rows and columns.
        m_pStimCtrl = DS;
    }

    BaseTableModel( StimulusController DS ) {
        init(DS);
    }

    @Override
    public int getRowCount() {
        return numRows;
    }
    @Override
    public int getColumnCount() {
        return numCols;
    }

    /**
     * Returns the shared array itself, not a copy.
     */
    public static String[] getUnits() {
        return stringUnits;
    }
}
