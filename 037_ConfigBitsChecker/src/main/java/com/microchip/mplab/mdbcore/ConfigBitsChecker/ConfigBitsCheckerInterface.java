/*
 * Declares the single-bit flags that choose which configuration checks to run, the integer IDs of
 * the fields that can be checked, and the calls a checker offers: store and read the flag mask,
 * run the checks, test or query a field, and fetch debugger or field-setting information.
 */
package com.microchip.mplab.mdbcore.ConfigBitsChecker;

public interface ConfigBitsCheckerInterface
{
    /**
     * Each flag is a distinct bit, so flags can be ORed into one long for SetConfigChecks; for
     * example WDT_EN | CP_EN gives 0x09.
     */
    public static final long WDT_EN = 0x01L;
    public static final long PUT_EN = 0x02L;
    public static final long LVP_EN = 0x04L;
    public static final long CP_EN = 0x08L;
    public static final long CSW_DIS = 0x10L;
    public static final long MCLR_EN_WITH_INT_OSC_EN = 0x20L;
    public static final long MCLR_DIS = 0x40L;
    public static final long XINST_EN = 0x80L;
    public static final long LBOR_WITH_LVP = 0x100L;
    public static final long JTAG_DIS = 0x200L;
    public static final long CP_EN_IS_PERMANENT = 0x400L;
    /**
     * Field IDs are plain ints, not bits; Data records them when it meets a matching field name,
     * and its ContainsField tests them.
     */
    public static final int WDT = 100;
    public static final int CSW = 101;
    public static final int XINST = 102;
    public static final int LVP = 103;
    public static final int LBOR = 104;
    public static final int BTMODE = 105;

    public void SetConfigChecks(long ConfigChecks);
    public long GetConfigChecks();
    public ConfigChecksResult CheckConfigs();
    public boolean CheckField(int aField, boolean Set) throws NoSuchFieldException;
    public boolean HasField(int aField);
    public ConfigFieldInfo GetBackbugInfo();
    public FieldSetting GetFieldSetting(int FieldID);
}
