package com.microchip.mplab.mdbcore.ConfigBitsChecker;

import com.microchip.mplab.mdbcore.common.debug.interfaces.OnChipMemoryConsumer;

import java.util.ArrayList;

public interface ConfigBitsCheckerInterface extends OnChipMemoryConsumer {

    /**
     * Bit flags combined into the long passed to SetConfigChecks; each occupies a distinct bit.
     */
    public final long		WDT_EN 			= 1 << 0;
    public final long		PUT_EN 			= 1 << 1;
    public final long		LVP_EN 			= 1 << 2;
    public final long		CP_EN 			= 1 << 3;
    public final long		CSW_DIS 		= 1 << 4;
    public final long		MCLR_EN_WITH_INT_OSC_EN   = 1 << 5;
    public final long		MCLR_DIS 		= 1 << 6; 
    public final long		XINST_EN		= 1 << 7;
    public final long		LBOR_WITH_LVP		= 1 << 8;
    public final long		JTAG_DIS		= 1 << 9;
    public final long		CP_EN_IS_PERMANENT	= 1 << 10;

// Tiny/smart devices
    public final long		AVR_RSTDISBL_EN_PRODUCTION	= 1 << 11;
    public final long		AVR_RSTDISBL_EN_DEBUG 		= 1 << 12;
    
    public final long		AVR_SPIEN_DIS_PRODUCTION	= 1 << 13;
    public final long		AVR_SPIEN_DIS_DEBUG		= 1 << 14;
    
    public final long		AVR_DWEN_EN_PRODUCTION		= 1 << 15;
    public final long		AVR_DWEN_EN_DEBUG		= 1 << 16;
    
    public final long		AVR_RSTPINCFG_EN_PRODUCTION	= 1 << 17;
    public final long		AVR_RSTPINCFG_EN_DEBUG		= 1 << 18;
    
    public final long		AVR_JTAG_DIS_PRODUCTION		= 1 << 19;
    public final long		AVR_JTAG_DIS_DEBUG		= 1 << 20;
    
    public final long		AVR_LOCK_BITS_DEBUG		= 1 << 21;
    public final long		AVR_EESAVE_DEBUG		= 1 << 22;
    public final long		AVR_CRCSRC_DEBUG		= 1 << 23;
    /**
     * Equals 0xA00000, which sets bits 21 and 23, so it overlaps AVR_LOCK_BITS_DEBUG and
     * AVR_CRCSRC_DEBUG rather than taking its own bit.
     */
    public final long		AVR_BROWSAVE_DEBUG		= 10485760L;
    

// Web Create devices	
    public final long		BUCK_MODE_HW_ENABLED	= 1 << 24;

//PIC32M devices
    
    public final long		WRT_EN			= 1 << 25;
    public final long		SAFSZ_ENABLED		= 1 << 26;
    public final long		CPUHALT_EN		= 1 << 27;
// provide fields to identify devices
// some settings do not make sense to all devices


    public final int WDT  					= 100;
    public final int CSW 					= 101;
    public final int XINST					= 102;
    public final int LVP 					= 103;
    public final int LBOR					= 104;
    public final int BTMODE 					= 105;
    public final int CP     					= 106;
    public final int JTAGEN 					= 107;
    public final int MCLRE  					= 108;
    public final int WRT    					= 109;
    public final int CPUHALT 					= 110;

    /**
     * These ids repeat WRT and CPUHALT (109, 110), so one id can mean a PIC field or an AVR field
     * depending on the device.
     */
    public final int AVR_RSTDISBL_PRODUCTION 	= 109;
    public final int AVR_RSTDISBL_DEBUG      	= 110;

    public final int AVR_SPIEN_PRODUCTION    	= 111;
    public final int AVR_SPIEN_DEBUG         	= 112;
    
    public final int AVR_DWEN_PRODUCTION     	= 113;
    public final int AVR_DWEN_DEBUG          	= 114;

    public final int AVR_RSTPINCFG_PRODUCTION	= 115;
    public final int AVR_RSTPINCFG_DEBUG     	= 116;

    public final int AVR_JTAGEN_PRODUCTION   	= 117;
    public final int AVR_JTAGEN_DEBUG        	= 118;

    public final int AVR_LOCKBITS            	= 119;
    public final int AVR_EESAVE              	= 120;
    public final int AVR_CRCSRC_DEBUG_INDEX  	= 121;
    public final int AVR_BROWSAVE            	= 122;

    /**
     * Same value as AVR_BROWSAVE; which field 122 refers to depends on the implementing device.
     */
    public final int BUHSWEN 					= 122;
    public final int POSCMOD 					= 123;


    /**
     * Set which registers / bits to check
     * If this is set to some non-zero 'field', no other information will be included in the check
     * If it's 0, other information will be included, backbug, etc.
     * @param field 
     */
    public void SetConfigChecks(long field);

    /**
     * Returns the mask last given to SetConfigChecks.
     */
    public long GetConfigChecks();
    /**
     * Check the configured bits of the configuration fuses. 
     * 
     * Not all bits will or could be checked.
     * @return 
     */
    public ConfigChecksResult CheckConfigs();

    /**
     * Check the specified field for setting. 
     *
     * @param field id for the field
     * @param DegugRecommended debugger recommended value if true, initial value if false
     * @return  false if the bits of the setting are not as desired
     * @throws NoSuchFieldException the specified field is not supported
     */ 
    public boolean CheckField(int field, boolean DegugRecommended) throws NoSuchFieldException ;


    /**
     * Lets callers test a field id before CheckField, which throws NoSuchFieldException for
     * unsupported ids.
     */
    public boolean HasField(int field);
// used to get backbug
    public ConfigFieldInfo GetBackbugInfo();
    
    public ConfigFieldInfo GetLVPInfo();


// this is for debugging stuff.. IDE may not need it.
    public FieldSetting GetFieldSetting(int Field);

// this is for PIC32M devices (anything with slave - master debug)
    public ArrayList<ConfigFieldInfo> GetSlaveDebugBitInfo();



/**
 * Get static-incorporated data necessary to communicate the following bits to the programmer:
 * For regular (non-SMC/TZ) PIC32M devices, they return null.
 * 
 * @return idDATA - arraylist (index 0, 1, 2, 3 corresponds to idDataBits 0, 1, 2, 3) of 32 bit (could be less) words containing the bits in the proper places.
 */

public ArrayList<Long> GetARMLockBitWords();
/**
 * 
 *  Get static-incorporated data necessary to communicate the following bits to the programmer:
* GPNVM 0, 1, 2, 3
 * 
 * @return gpnvmData arrayList (index 0, 1, 2 corresponds to gpnmBits 0, 1, 2 of 32 bit(could be less) words containing the bits in the proper places.
 * 
 */
    public ArrayList<Long> GetARMGPNVMBitWords();

    /**
     * Defaults to false so implementations without OTP configuration need not override it.
     */
    public default boolean getHasOTPConfig() {
        return false;
    }
}
