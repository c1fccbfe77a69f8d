package com.microchip.mplab.mdbcore.ConfigBitsChecker;

public interface ConfigBitsCheckerInterface
{
  /**
   * Bit flags for SetConfigChecks; combine with OR, e.g. WDT_EN | CP_EN = 0x0009, which enables
   * only the watchdog and code protect checks.
   */
  public static final long WDT_EN = 0x0001;
  public static final long PUT_EN = 0x0002;
  public static final long LVP_EN = 0x0004;
  public static final long CP_EN = 0x0008;
  public static final long CSW_DIS = 0x0010;
  public static final long MCLR_EN_WITH_INT_OSC_EN = 0x0020;
  public static final long MCLR_DIS = 0x0040;
  public static final long XINST_EN = 0x0080;


  /**
   * Field codes for CheckField and HasField; they are separate from the bit flags above and are
   * not combined.
   */
  public static final int WDT = 100;
  public static final int CSW = 101;
  public static final int XINST = 102;
  public static final int LVP = 103;

  /**
   * SetConfigChecks
   * Specifies which checks should be used
   * @param CheckFlags is a composite of the flags defined which specify which checks should be performed
   */
  public void SetConfigChecks(long CheckFlags);

  /**
   * GetConfigChecks
   * Returns a composite of the flags which specify which checks will be performed
   * @return Returns a composite of the flags which specify which checks will be performed
   */
  public long GetConfigChecks();

  /**
   * CheckConfigs
   * This is the workhorse, it causes the selected ConfigBits checks to be performed
   * @return a ConfigChecksResult Object with the results of the check
   */
  public ConfigChecksResult CheckConfigs();

  /**
   * CheckField
   * Check if the field identified by Val has the setting Check
   * @param Val short code for field to check
   * @param Check value that the field should have to pass the check
   * @return true if the field has the same settings as Check
   * @exception NoSuchFieldException
   */
  public boolean CheckField(int Val, boolean Check) throws NoSuchFieldException;

  /**
   * HasField
   * Check if the field identified by Val exists on this device
   * @param Val short code for field to check
   * @return true if the field identified by Val exists
   */
  public boolean HasField(int Val);

  /**
   *
   * @return Gets the ConfigFieldInfo object for BACKBUG/Debug bit, for use setting checkbox
   */
  public ConfigFieldInfo GetBackbugInfo();
}
