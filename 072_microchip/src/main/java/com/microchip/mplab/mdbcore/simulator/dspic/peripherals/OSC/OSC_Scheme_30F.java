/*
 * Simulates a device's oscillator control register (OSCCON) and its configuration words. It
 * supports three register layouts, chosen in configure from the width of the OSCCON COSC field and
 * the data store's datasheet value. init stores the data store and descriptor; configure then
 * reads OSCCON field positions, registers observers on OSCCON, the oscillator configuration words
 * and the processor, and seeds the cached configuration state. Every observer calls
 * updateOscillator with a selector code, which rewrites OSCCON, performs any software-requested
 * clock switch and adjusts ownership of the CLKIN, CLKOUT and secondary oscillator pins. On a
 * power-on reset OSCCON is cleared and the configuration observers are replayed so the register is
 * rebuilt from the current configuration; releaseAll undoes the registrations and pin claims.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.OSC;

import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC.OSCHandlerInterface;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC.OSCUtilities;

import java.util.ArrayList;

public class OSC_Scheme_30F extends PeripheralDefault implements OSCHandlerInterface {

    /**
     * Version codes stored in cDeviceVersion. Versions 1 and 2 share two-bit OSCCON oscillator
     * fields; version 3 uses three-bit fields and a five-bit FPR range.
     */
    public static final int OSC30F_VERSION_1 = 1;

    public static final int OSC30F_VERSION_2 = 2;

    public static final int OSC30F_VERSION_3 = 3;
    //===============================================================//
    // FOSC Constants                                                //
    //===============================================================//
    // FPR Cfg - Version 1
    public static final long OSC30F_FOSC_FPR_V1_XTL                    = 0x00L;
    /**
     * Primary oscillator mode (FPR) codes for version 1. cCfgInitialOscillatorSelect holds one of
     * these, and the XT and EC PLL variants (5 to 7 and 13 to 15) set the OSCCON lock bit when FOS
     * selects the primary oscillator.
     */
    public static final long OSC30F_FOSC_FPR_V1_XTL_2                  = 0x01L;
    public static final long OSC30F_FOSC_FPR_V1_HS                     = 0x02L;
    public static final long OSC30F_FOSC_FPR_V1_HS_2                   = 0x03L;
    public static final long OSC30F_FOSC_FPR_V1_XT                     = 0x04L;
    public static final long OSC30F_FOSC_FPR_V1_XT_PLL4X               = 0x05L;
    public static final long OSC30F_FOSC_FPR_V1_XT_PLL8X               = 0x06L;
    public static final long OSC30F_FOSC_FPR_V1_XT_PLL16X              = 0x07L;
    public static final long OSC30F_FOSC_FPR_V1_ERCIO                  = 0x08L;
    public static final long OSC30F_FOSC_FPR_V1_ERC                    = 0x09L;
    public static final long OSC30F_FOSC_FPR_V1_RESERVED               = 0x0AL;
    public static final long OSC30F_FOSC_FPR_V1_EC                     = 0x0BL;
    public static final long OSC30F_FOSC_FPR_V1_ECIO                   = 0x0CL;
    public static final long OSC30F_FOSC_FPR_V1_EC_PLL4X               = 0x0DL;
    public static final long OSC30F_FOSC_FPR_V1_EC_PLL8X               = 0x0EL;
    public static final long OSC30F_FOSC_FPR_V1_EC_PLL16X              = 0x0FL;

    // FPR Cfg - Version 2
    public static final long OSC30F_FOSC_FPR_V2_XLT                    = 0x00L;     // Same same
    /**
     * Version 2 FPR codes. Those marked same keep their version 1 meaning, while codes 1, 3 and 10
     * become FRC PLL modes in place of the version 1 XTL_2, HS_2 and reserved codes, and also
     * count toward the lock bit.
     */
    public static final long OSC30F_FOSC_FPR_V2_FRC_PLL4X              = 0x01L;
    public static final long OSC30F_FOSC_FPR_V2_HS                     = 0x02L;     // Same same
    public static final long OSC30F_FOSC_FPR_V2_FRC_PLL16X             = 0x03L;
    public static final long OSC30F_FOSC_FPR_V2_XT                     = 0x04L;     // Same same
    public static final long OSC30F_FOSC_FPR_V2_XT_PLL4X               = 0x05L;     // Same same
    public static final long OSC30F_FOSC_FPR_V2_XT_PLL8X               = 0x06L;     // Same same
    public static final long OSC30F_FOSC_FPR_V2_XT_PLL16X              = 0x07L;     // Same same
    public static final long OSC30F_FOSC_FPR_V2_ERCIO                  = 0x08L;     // Same same
    public static final long OSC30F_FOSC_FPR_V2_ERC                    = 0x09L;     // Same same
    public static final long OSC30F_FOSC_FPR_V2_FRC_PLL8X              = 0x0AL;
    public static final long OSC30F_FOSC_FPR_V2_EC                     = 0x0BL;     // Same same
    public static final long OSC30F_FOSC_FPR_V2_ECIO                   = 0x0CL;     // Same same
    public static final long OSC30F_FOSC_FPR_V2_EC_PLL4X               = 0x0DL;     // Same same
    public static final long OSC30F_FOSC_FPR_V2_EC_PLL8X               = 0x0EL;     // Same same
    public static final long OSC30F_FOSC_FPR_V2_EC_PLL16X              = 0x0FL;     // Same same

    // FPR Cfg - Version 3
    public static final long OSC30F_FOSC_FPR_V3_XLT                    = 0x00L;
    /**
     * Version 3 FPR codes span five bits (0x00 to 0x1F), matching the 0x1F mask applied to the
     * combined FOSFPR word in updateOscillator. Codes 0x0D to 0x0F are ECIO PLL modes here rather
     * than EC PLL modes.
     */
    public static final long OSC30F_FOSC_FPR_V3_FRC_PLL4X              = 0x01L;
    public static final long OSC30F_FOSC_FPR_V3_HS                     = 0x02L;
    public static final long OSC30F_FOSC_FPR_V3_FRC_PLL16X             = 0x03L;
    public static final long OSC30F_FOSC_FPR_V3_XT                     = 0x04L;
    public static final long OSC30F_FOSC_FPR_V3_XT_PLL4X               = 0x05L;
    public static final long OSC30F_FOSC_FPR_V3_XT_PLL8X               = 0x06L;
    public static final long OSC30F_FOSC_FPR_V3_XT_PLL16X              = 0x07L;
    public static final long OSC30F_FOSC_FPR_V3_ERCIO                  = 0x08L;
    public static final long OSC30F_FOSC_FPR_V3_ERC                    = 0x09L;
    public static final long OSC30F_FOSC_FPR_V3_FRC_PLL8X              = 0x0AL;
    public static final long OSC30F_FOSC_FPR_V3_EC                     = 0x0BL;
    public static final long OSC30F_FOSC_FPR_V3_ECIO                   = 0x0CL;
    public static final long OSC30F_FOSC_FPR_V3_ECIO_PLL4X             = 0x0DL;
    public static final long OSC30F_FOSC_FPR_V3_ECIO_PLL8X             = 0x0EL;
    public static final long OSC30F_FOSC_FPR_V3_ECIO_PLL16X            = 0x0FL;
    public static final long OSC30F_FOSC_FPR_V3_RESERVED1              = 0x10L;
    public static final long OSC30F_FOSC_FPR_V3_HS2_PLL4X              = 0x11L;
    public static final long OSC30F_FOSC_FPR_V3_HS2_PLL8X              = 0x12L;
    public static final long OSC30F_FOSC_FPR_V3_HS2_PLL16X             = 0x13L;
    public static final long OSC30F_FOSC_FPR_V3_RESERVED2              = 0x14L;
    public static final long OSC30F_FOSC_FPR_V3_HS3_PLL4X              = 0x15L;
    public static final long OSC30F_FOSC_FPR_V3_HS3_PLL8X              = 0x16L;
    public static final long OSC30F_FOSC_FPR_V3_HS3_PLL16X             = 0x17L;
    public static final long OSC30F_FOSC_FPR_V3_RESERVED3              = 0x18L;
    public static final long OSC30F_FOSC_FPR_V3_RESERVED4              = 0x19L;
    public static final long OSC30F_FOSC_FPR_V3_RESERVED5              = 0x1AL;
    public static final long OSC30F_FOSC_FPR_V3_RESERVED6              = 0x1BL;
    public static final long OSC30F_FOSC_FPR_V3_RESERVED7              = 0x1CL;
    public static final long OSC30F_FOSC_FPR_V3_RESERVED8              = 0x1DL;
    public static final long OSC30F_FOSC_FPR_V3_RESERVED9              = 0x1EL;
    public static final long OSC30F_FOSC_FPR_V3_RESERVED10             = 0x1FL;


    // FOS Cfg - Version 1 & 2 same same
    public static final long OSC30F_FOSC_FOS_V1V2_TIMER1               = 0x00L;
    /**
     * FOS codes for versions 1 and 2. updateOscillator shifts a code left by 12 and by 8 to place
     * it in the COSC (0x3000) and NOSC (0x0300) fields, so primary (3) becomes 0x3300.
     */
    public static final long OSC30F_FOSC_FOS_V1V2_INTERNAL_FRC         = 0x01L;
    public static final long OSC30F_FOSC_FOS_V1V2_INTERNAL_LPRC        = 0x02L;
    public static final long OSC30F_FOSC_FOS_V1V2_PRIMARY              = 0x03L;

    // FOS Cfg - Version 3
    public static final long OSC30F_FOSC_FOS_V3_LPCO                   = 0x00L;
    /**
     * Version 3 FOS codes. PLL (7) fills the three-bit COSC and NOSC fields entirely (0x7000 and
     * 0x0700), and it is the only FOS value for which version 3 sets the lock bit.
     */
    public static final long OSC30F_FOSC_FOS_V3_INTERNAL_FRC           = 0x01L;
    public static final long OSC30F_FOSC_FOS_V3_INTERNAL_LPRC          = 0x02L;
    public static final long OSC30F_FOSC_FOS_V3_PRIMARY                = 0x03L;
    public static final long OSC30F_FOSC_FOS_V3_PLL                    = 0x07L;

    // Clock Switching Enablement Cfg - Same in all versions
    public static final long OSC30F_FOSC_FCKSM_SEN_FSCMEN              = 0x00L;
    /**
     * FCKSM codes. updateOscillator enables clock switching only for 0 and 1, so 2 and any other
     * value leave switching disabled.
     */
    public static final long OSC30F_FOSC_FCKSM_SEN_FSCMDIS             = 0x01L;
    public static final long OSC30F_FOSC_FCKSM_SDIS_FSCMDIS            = 0x02L;

    //===============================================================//
    // OSCCON Constants                                              //
    //===============================================================//
    public static final long OSC30F_OSCCON_OSWEN                       = 0x01L;
    /**
     * Single-bit OSCCON flags. OSWEN requests a switch, CF is cleared when a switch completes, and
     * the lock bit (0x20) is set or cleared by the FOS and FPR handlers and set on every completed
     * switch.
     */
    public static final long OSC30F_OSCCON_SECONDARY_OSC_ENABLED       = 0x02L;
    public static final long OSC30F_OSCCON_CF_FAILDETECTED             = 0x08L;
    public static final long OSC30F_OSCCON_PLL_LOCKED                  = 0x20L;

    /**
     * NOSC field mask and values for versions 1 and 2. Shifting the field left by 4 lines it up
     * with the COSC values below, so 0x0200 becomes 0x2000.
     */
    public static final long OSC30F_OSCCON_V1V2_NEWOSC                 = 0x0300L;
    public static final long OSC30F_OSCCON_V1V2_NEWOSC_TIMER1          = 0x0000L;
    public static final long OSC30F_OSCCON_V1V2_NEWOSC_INTERNAL_FRC    = 0x0100L;
    public static final long OSC30F_OSCCON_V1V2_NEWOSC_INTERNAL_LPRC   = 0x0200L;
    public static final long OSC30F_OSCCON_V1V2_NEWOSC_PRIMARY         = 0x0300L;

    /**
     * Version 3 NOSC field, one bit wider than the version 1 and 2 field; the PLL value uses all
     * three bits.
     */
    public static final long OSC30F_OSCCON_V3_NEWOSC                   = 0x0700L;
    public static final long OSC30F_OSCCON_V3_NEWOSC_LPCO              = 0x0000L;
    public static final long OSC30F_OSCCON_V3_NEWOSC_INTERNAL_FRC      = 0x0100L;
    public static final long OSC30F_OSCCON_V3_NEWOSC_INTERNAL_LPRC     = 0x0200L;
    public static final long OSC30F_OSCCON_V3_NEWOSC_PRIMARY           = 0x0300L;
    public static final long OSC30F_OSCCON_V3_NEWOSC_PLL               = 0x0700L;

    /**
     * COSC field mask and values for versions 1 and 2. cSfrCurrentOscillatorSelection stores this
     * field masked but unshifted, so 0x0000 is the selection that lets the secondary oscillator
     * pins be claimed.
     */
    public static final long OSC30F_OSCCON_V1V2_CUROSC                 = 0x3000L;
    public static final long OSC30F_OSCCON_V1V2_CUROSC_TIMER1          = 0x0000L;
    public static final long OSC30F_OSCCON_V1V2_CUROSC_INTERNAL_FRC    = 0x1000L;
    public static final long OSC30F_OSCCON_V1V2_CUROSC_INTERNAL_LPRC   = 0x2000L;
    public static final long OSC30F_OSCCON_V1V2_CUROSC_PRIMARY         = 0x3000L;

    /**
     * Version 3 COSC field, three bits wide; its zero value (LPCO) plays the same pin role as the
     * version 1 and 2 timer value.
     */
    public static final long OSC30F_OSCCON_V3_CUROSC                   = 0x7000L;
    public static final long OSC30F_OSCCON_V3_CUROSC_LPCO              = 0x0000L;
    public static final long OSC30F_OSCCON_V3_CUROSC_INTERNAL_FRC      = 0x1000L;
    public static final long OSC30F_OSCCON_V3_CUROSC_INTERNAL_LPRC     = 0x2000L;
    public static final long OSC30F_OSCCON_V3_CUROSC_PRIMARY           = 0x3000L;
    public static final long OSC30F_OSCCON_V3_CUROSC_PLL               = 0x7000L;
    //===============================================================//
    // Members                                                       //
    //===============================================================//
    protected SimulatorDataStore cDataStore;
    /**
     * Descriptor saved by init and handed, with the data store, to the OSCUtilities object that
     * configure uses for OSCCON field lookups.
     */
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;
    protected String cDeviceName;
    /**
     * One of the OSC30F_VERSION codes, fixed in configure before any observer is registered. It
     * selects the field masks and PLL rules in updateOscillator and updateClockAndStatusBits.
     */
    protected int cDeviceVersion;
    protected OSCUtilities cOSCUtilities;

    // FPR configurations in which OSC2 is not used as the CLKOUT pin.
    protected ArrayList<Long> OSC30F_FOSC_FPR_IO;


    // CONFIG_FPR Members
    protected Config                cCfgCONFIG_FPR;
    /**
     * Each observer is paired with a flag that is cleared while its handler runs and restored
     * afterwards, so an event arriving during that handling is ignored instead of being processed
     * recursively.
     */
    protected CONFIG_FPR_Observer   cCONFIG_FPR_Observer;
    protected boolean               cCanAccessCONFIG_FPR;

    // CONFIG_FOS Members
    protected Config                cCfgCONFIG_FOS;
    protected CONFIG_FOS_Observer   cCONFIG_FOS_Observer;
    protected boolean               cCanAccessCONFIG_FOS;

    // CONFIG_FOSFPR Members
    protected Config             cCfgCONFIG_FOSFPR;
    /**
     * Set up only when configure receives a detail other than "0"; in that case the separate FOS
     * and FPR members stay null, and vice versa.
     */
    protected CONFIG_FOSFPR_Observer
                                 cCONFIG_FOSFPR_Observer;
    protected boolean            cCanAccessCONFIG_FOSFPR;

    // FCKSM Observer Access Members
    protected Config                cCfgCONFIG_FCKSM;
    /**
     * The FCKSM word is observed in both detail modes.
     */
    protected CONFIG_FCKSM_Observer cCONFIG_FCKSM_Observer;
    protected boolean               cCanAccessCONFIG_FCKSM;

    // SFR Members
    protected SFR                 cSfrOSCCON;
    /**
     * Bit numbers and masks read from the device's OSCCON field descriptions in configure. The
     * update routines themselves test bits through the fixed OSC30F_OSCCON constants.
     */
    protected long                cBitNumOSWEN;
    protected long                cBitMaskOSWEN;
    protected long                cBitNumLPOSCEN;
    protected long                cBitMaskLPOSCEN;
    protected long                cBitNumCF;
    protected long                cBitMaskCF;
    protected long                cBitNumLOCK;
    protected long                cBitMaskLOCK;
    protected long                cBitNumNOSC;
    protected long                cBitMaskNOSC;
    protected long                cBitNumCOSC;
    protected long                cBitMaskCOSC;

    // SFR Observer Access Members
    protected OSCCONObserver      cOSCCONObserver;
    /**
     * Guard for the OSCCON observer, following the same pattern as the CONFIG flags.
     */
    protected boolean             cCanAccessOSCCON;

    // Pin Members
    protected Pin                 cPinCLKIN_OSC1;
    /**
     * Real pin name fetched in configure; acquire and release calls pass it, and the Acquired flag
     * keeps a claim from being repeated or released twice.
     */
    protected String              cPinCLKINName;
    protected boolean             cPinCLKINAcquired;

    protected Pin                 cPinCLKOUT_OSC2;
    protected String              cPinCLKOUTName;
    protected boolean             cPinCLKOUTAcquired;

    /**
     * Secondary oscillator pins. configure leaves both null if their lookup throws, and
     * updatePinOwnership and releaseAll then skip them.
     */
    protected Pin                 cPinSOSCO;
    protected String              cPinSOSCOName;
    protected Pin                 cPinSOSCI;
    protected String              cPinSOSCIName;
    protected boolean             cPinSOSCAcquired;

    // OSC Members
    protected long                cCfgInitialOscillatorSelect;
    /**
     * The cached FPR code lives in cCfgInitialOscillatorSelect, FOS in cCfgPrimaryOscillatorMode
     * and FCKSM in cCfgClockSwitchAndFailSafeMonitor. The FOS and FPR handlers each read the
     * other's cached code to decide the lock bit.
     */
    protected long                cCfgPrimaryOscillatorMode;
    protected long                cCfgClockSwitchAndFailSafeMonitor;
    protected boolean             cSfrOscillatorSwitchInProcess;
    protected boolean             cSfrSecondaryOscillatorEnabled;
    /**
     * Derived from FCKSM in updateOscillator selector 8 and consulted by isValidClockSwitch.
     */
    protected boolean             cSfrClockSwitchingEnabled;
    protected long                cSfrNewOscillatorSelection;
    /**
     * COSC field of OSCCON, masked but unshifted. It is refreshed on FOS updates and switch
     * requests, and updatePinOwnership tests it against zero.
     */
    protected long                cSfrCurrentOscillatorSelection;

    // MPLAB Members
    protected String              cDetailSelect;
    /**
     * Processor whose power-on reset event rebuilds OSCCON; its observer is removed in releaseAll.
     */
    protected Processor           cProcessor;
    protected Processor.ProcessorObserver cProcessorEventObserver;

    /**
     * Only passes the name to PeripheralDefault. Real setup happens in init and then configure,
     * which must follow because it relies on the stored data store and descriptor.
     */
    public OSC_Scheme_30F(String name) {
        super(name);
    }

    /**
     * Keeps the data store and descriptor for configure after the base class has received them.
     */
    @Override
    public void init(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc) {
        super.init(dStore, pDesc);
        cDataStore = dStore;
        cPeriphDesc = pDesc;
    }

    /**
     * Must run after init. Detail "0" selects separate FOS and FPR configuration words; any other
     * value selects the combined FOSFPR word. Looks up the register, configuration words and pins
     * by key, registers every observer, then seeds the cached state for the detected version.
     * OSCCON itself is not written here; its contents are first derived from configuration on a
     * power-on reset or a configuration change event.
     */
    @Override
    public void configure (String detail) {
        cOSCUtilities = new OSCUtilities(cDataStore, cPeriphDesc);

        cDetailSelect = detail.substring(0);
        cDeviceName = cDataStore.getDeviceName().substring(0);
        cDeviceName = cDeviceName.toUpperCase();

        // Determine the version by looking for the COSC size.
        if (cOSCUtilities.getSFRFieldSizeFromKeys("OSCCON", "COSC") == 2) {
            // A two-bit COSC field means version 1 or 2: datasheet values 70119 and 70117 select
            // version 1 and any other selects version 2. Any other field width selects version 3.
            if (cDataStore.getDatasheet() == 70119 || cDataStore.getDatasheet() == 70117)
                cDeviceVersion = OSC30F_VERSION_1;
            else
                cDeviceVersion = OSC30F_VERSION_2;
        } else {
            cDeviceVersion = OSC30F_VERSION_3;
        }

        // Setup SFR Observers
        cOSCCONObserver = new OSCCONObserver();
        // Guard flags start true so the first event of each kind is handled.
        cCanAccessOSCCON = true;

        // Get Reference to SFRs
        cSfrOSCCON = getSFR("OSCCON");
        // From here on, SFR_CHANGED events on OSCCON reach updateOscillator with selector 0.
        cSfrOSCCON.addObserver(cOSCCONObserver);

        // Get Bit Numbers and Bit Masks
        cBitNumOSWEN = cOSCUtilities.getSFRFieldBitNumberFromKeys("OSCCON", "OSWEN");
        cBitMaskOSWEN = cOSCUtilities.getSFRFieldBitMaskFromKeys("OSCCON", "OSWEN");
        cBitNumLPOSCEN = cOSCUtilities.getSFRFieldBitNumberFromKeys("OSCCON", "LPOSCEN");
        cBitMaskLPOSCEN = cOSCUtilities.getSFRFieldBitMaskFromKeys("OSCCON", "LPOSCEN");
        cBitNumCF = cOSCUtilities.getSFRFieldBitNumberFromKeys("OSCCON", "CF");
        cBitMaskCF = cOSCUtilities.getSFRFieldBitMaskFromKeys("OSCCON", "CF");
        cBitNumLOCK = cOSCUtilities.getSFRFieldBitNumberFromKeys("OSCCON", "LOCK");
        cBitMaskLOCK = cOSCUtilities.getSFRFieldBitMaskFromKeys("OSCCON", "LOCK");
        cBitNumNOSC = cOSCUtilities.getSFRFieldBitNumberFromKeys("OSCCON", "NOSC");
        cBitMaskNOSC = cOSCUtilities.getSFRFieldBitMaskFromKeys("OSCCON", "NOSC");
        cBitNumCOSC = cOSCUtilities.getSFRFieldBitNumberFromKeys("OSCCON", "COSC");
        cBitMaskCOSC = cOSCUtilities.getSFRFieldBitMaskFromKeys("OSCCON", "COSC");

        // Setup CONFIG Observers
        if (cDetailSelect.equals("0")) {    // FOSC 0 - FOS and FPR
            // Separate mode: FOS changes reach updateOscillator as selector 9 and FPR changes as
            // selector 10.
            cCONFIG_FOS_Observer = new CONFIG_FOS_Observer();
            cCanAccessCONFIG_FOS = true;
            cCfgCONFIG_FOS = getConfig("CONFIGFOSC_FOS");
            cCfgCONFIG_FOS.addObserver(cCONFIG_FOS_Observer);

            cCONFIG_FPR_Observer = new CONFIG_FPR_Observer();
            cCanAccessCONFIG_FPR = true;
            cCfgCONFIG_FPR = getConfig("CONFIGFOSC_FPR");
            cCfgCONFIG_FPR.addObserver(cCONFIG_FPR_Observer);
        } else {    // FOSC 1 - FOSFPR
            // Combined mode: one word carries both fields and arrives as selector 11, which splits
            // it.
            cCONFIG_FOSFPR_Observer = new CONFIG_FOSFPR_Observer();
            cCanAccessCONFIG_FOSFPR = true;
            cCfgCONFIG_FOSFPR = getConfig("CONFIGFOSC_FOSFPR");
            cCfgCONFIG_FOSFPR.addObserver(cCONFIG_FOSFPR_Observer);
        }

        // FCKSM arrives as selector 8 whichever detail mode was chosen.
        cCONFIG_FCKSM_Observer = new CONFIG_FCKSM_Observer();
        cCanAccessCONFIG_FCKSM = true;
        cCfgCONFIG_FCKSM = getConfig("CONFIGFOSC_FCKSM");
        cCfgCONFIG_FCKSM.addObserver(cCONFIG_FCKSM_Observer);

        // Add MPLAB Observer
        cProcessorEventObserver = new ProcessorEventObserver();
        // Processor events supply the power-on reset hook that rebuilds OSCCON from configuration.
        cProcessor = cDataStore.getProcessor();
        cProcessor.addObserver(cProcessorEventObserver);

        // Register Pins
        cPinCLKIN_OSC1 = getPin("CLKIN");
        // CLKIN and CLKOUT are only looked up here; claiming waits until updatePinOwnership runs.
        cPinCLKINName = getRealPinNameFromKeyValue("CLKIN");
        cPinCLKINAcquired = false;

        cPinCLKOUT_OSC2 = getPin("CLKOUT");
        cPinCLKOUTName = getRealPinNameFromKeyValue("CLKOUT");
        cPinCLKOUTAcquired = false;

        // Secondary oscillator pins are optional. A failed lookup leaves them null with empty
        // names instead of aborting configure.
        try {
            cPinSOSCO = getPin("SOSCO");
            cPinSOSCOName = getRealPinNameFromKeyValue("SOSCO");
            cPinSOSCI = getPin("SOSCI");
            cPinSOSCIName = getRealPinNameFromKeyValue("SOSCI");
        } catch (Exception e) {
            cPinSOSCO = null;
            cPinSOSCOName = "";
            cPinSOSCI = null;
            cPinSOSCIName = "";
        }
        cPinSOSCAcquired = false;

        // Initialize members
        OSC30F_FOSC_FPR_IO = new ArrayList<Long>();
        // Seeds the cached state with defaults that hold until configuration events arrive. Also
        // fills a fresh list of FPR codes for which updatePinOwnership releases OSC2 instead of
        // driving it as CLKOUT.
        switch (cDeviceVersion) {
        // Version 1 defaults to EC with 16x PLL, primary FOS and switching disabled, with both
        // OSCCON oscillator fields at primary (0x0300 and 0x3000).
        case 1:
            cCfgInitialOscillatorSelect = OSC30F_FOSC_FPR_V1_EC_PLL16X;
            cCfgPrimaryOscillatorMode = OSC30F_FOSC_FOS_V1V2_PRIMARY;
            cCfgClockSwitchAndFailSafeMonitor = OSC30F_FOSC_FCKSM_SDIS_FSCMDIS;
            cSfrOscillatorSwitchInProcess = false;
            cSfrSecondaryOscillatorEnabled = false;
            cSfrClockSwitchingEnabled = false;
            cSfrNewOscillatorSelection = OSC30F_OSCCON_V1V2_NEWOSC_PRIMARY;
            cSfrCurrentOscillatorSelection = OSC30F_OSCCON_V1V2_CUROSC_PRIMARY;
            OSC30F_FOSC_FPR_IO.add (OSC30F_FOSC_FPR_V1_ERCIO);
            OSC30F_FOSC_FPR_IO.add (OSC30F_FOSC_FPR_V1_RESERVED);
            OSC30F_FOSC_FPR_IO.add (OSC30F_FOSC_FPR_V1_ECIO);
            OSC30F_FOSC_FPR_IO.add (OSC30F_FOSC_FPR_V1_EC_PLL4X);
            OSC30F_FOSC_FPR_IO.add (OSC30F_FOSC_FPR_V1_EC_PLL8X);
            OSC30F_FOSC_FPR_IO.add (OSC30F_FOSC_FPR_V1_EC_PLL16X);
            break;
        // Version 2 uses the same defaults as version 1; its list also contains codes 1, 3 and 10,
        // the FRC PLL modes.
        case 2:
             cCfgInitialOscillatorSelect = OSC30F_FOSC_FPR_V2_EC_PLL16X;
             cCfgPrimaryOscillatorMode = OSC30F_FOSC_FOS_V1V2_PRIMARY;
             cCfgClockSwitchAndFailSafeMonitor = OSC30F_FOSC_FCKSM_SDIS_FSCMDIS;
             cSfrOscillatorSwitchInProcess = false;
             cSfrSecondaryOscillatorEnabled = false;
             cSfrClockSwitchingEnabled = false;
             cSfrNewOscillatorSelection = OSC30F_OSCCON_V1V2_NEWOSC_PRIMARY;
             cSfrCurrentOscillatorSelection = OSC30F_OSCCON_V1V2_CUROSC_PRIMARY;
             OSC30F_FOSC_FPR_IO.add (OSC30F_FOSC_FPR_V2_FRC_PLL4X);
             OSC30F_FOSC_FPR_IO.add (OSC30F_FOSC_FPR_V2_FRC_PLL16X);
             OSC30F_FOSC_FPR_IO.add (OSC30F_FOSC_FPR_V2_ERCIO);
             OSC30F_FOSC_FPR_IO.add (OSC30F_FOSC_FPR_V2_FRC_PLL8X);
             OSC30F_FOSC_FPR_IO.add (OSC30F_FOSC_FPR_V2_ECIO);
             OSC30F_FOSC_FPR_IO.add (OSC30F_FOSC_FPR_V2_EC_PLL4X);
             OSC30F_FOSC_FPR_IO.add (OSC30F_FOSC_FPR_V2_EC_PLL8X);
             OSC30F_FOSC_FPR_IO.add (OSC30F_FOSC_FPR_V2_EC_PLL16X);
             break;
        // Version 3 seeds FPR with code 0x1F, which is in its own list, so CLKOUT stays unclaimed
        // until an FPR event arrives. The OSCCON defaults reuse the version 1 and 2 constants,
        // whose values equal the version 3 primary values.
        case 3:
            cCfgInitialOscillatorSelect = OSC30F_FOSC_FPR_V3_RESERVED10;
            cCfgPrimaryOscillatorMode = OSC30F_FOSC_FOS_V3_PRIMARY;
            cCfgClockSwitchAndFailSafeMonitor = OSC30F_FOSC_FCKSM_SDIS_FSCMDIS;
            cSfrOscillatorSwitchInProcess = false;
            cSfrSecondaryOscillatorEnabled = false;
            cSfrClockSwitchingEnabled = false;
            cSfrNewOscillatorSelection = OSC30F_OSCCON_V1V2_NEWOSC_PRIMARY;
            cSfrCurrentOscillatorSelection = OSC30F_OSCCON_V1V2_CUROSC_PRIMARY;

            OSC30F_FOSC_FPR_IO.add (OSC30F_FOSC_FPR_V3_FRC_PLL4X);
            OSC30F_FOSC_FPR_IO.add (OSC30F_FOSC_FPR_V3_FRC_PLL16X);
            OSC30F_FOSC_FPR_IO.add (OSC30F_FOSC_FPR_V3_ERCIO);
            OSC30F_FOSC_FPR_IO.add (OSC30F_FOSC_FPR_V3_FRC_PLL8X);
            OSC30F_FOSC_FPR_IO.add (OSC30F_FOSC_FPR_V3_ECIO);
            OSC30F_FOSC_FPR_IO.add (OSC30F_FOSC_FPR_V3_ECIO_PLL4X);
            OSC30F_FOSC_FPR_IO.add (OSC30F_FOSC_FPR_V3_ECIO_PLL8X);
            OSC30F_FOSC_FPR_IO.add (OSC30F_FOSC_FPR_V3_ECIO_PLL16X);
            OSC30F_FOSC_FPR_IO.add (OSC30F_FOSC_FPR_V3_RESERVED1);
            OSC30F_FOSC_FPR_IO.add (OSC30F_FOSC_FPR_V3_RESERVED2);
            OSC30F_FOSC_FPR_IO.add (OSC30F_FOSC_FPR_V3_RESERVED3);
            OSC30F_FOSC_FPR_IO.add (OSC30F_FOSC_FPR_V3_RESERVED4);
            OSC30F_FOSC_FPR_IO.add (OSC30F_FOSC_FPR_V3_RESERVED5);
            OSC30F_FOSC_FPR_IO.add (OSC30F_FOSC_FPR_V3_RESERVED6);
            OSC30F_FOSC_FPR_IO.add (OSC30F_FOSC_FPR_V3_RESERVED7);
            OSC30F_FOSC_FPR_IO.add (OSC30F_FOSC_FPR_V3_RESERVED8);
            OSC30F_FOSC_FPR_IO.add (OSC30F_FOSC_FPR_V3_RESERVED9);
            OSC30F_FOSC_FPR_IO.add (OSC30F_FOSC_FPR_V3_RESERVED10);
            break;
        }
    }

    /**
     * Undoes configure. Each observer is removed only if its target was obtained, which covers the
     * configuration words of the detail mode not chosen and a configure that never ran. Each pin
     * is released only if this object currently holds it.
     */
    public void releaseAll() {
        // Release SFR Observers
        if (cSfrOSCCON != null)
            cSfrOSCCON.removeObserver(cOSCCONObserver);

        // Release CONFIG Observers
        if (cCfgCONFIG_FOS != null)
            cCfgCONFIG_FOS.removeObserver(cCONFIG_FOS_Observer);

        if (cCfgCONFIG_FPR != null)
            cCfgCONFIG_FPR.removeObserver(cCONFIG_FPR_Observer);

        if (cCfgCONFIG_FOSFPR != null)
            cCfgCONFIG_FOSFPR.removeObserver(cCONFIG_FOSFPR_Observer);

        if (cCfgCONFIG_FCKSM != null)
            cCfgCONFIG_FCKSM.removeObserver(cCONFIG_FCKSM_Observer);

        // Release MPLAB Observer
        if (cProcessor != null)
            cProcessor.removeObserver(cProcessorEventObserver);

        // Release acquired Pins
        if (cPinCLKOUTAcquired && (cPinCLKOUT_OSC2 != null))
            cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);

        if (cPinCLKINAcquired && (cPinCLKIN_OSC1 != null))
            cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);

        // Secondary pins are released as a pair, matching how updatePinOwnership acquires them.
        if (cPinSOSCAcquired && (cPinSOSCI != null) && (cPinSOSCO != null)) {
            cPinSOSCI.releaseOwnership(cPinSOSCIName);
            cPinSOSCO.releaseOwnership(cPinSOSCOName);
        }
    }

    //=======================================================================//
    //=======================================================================//
    //===                       Inner Classes                    ============//
    //=======================================================================//
    //=======================================================================//
    //========================================//
    // CONFIG Observers                       //
    //========================================//
    protected class CONFIG_FPR_Observer implements Config.ConfigObserver {
        /**
         * Clears its guard before calling updateOscillator and restores it in finally, so an
         * exception cannot leave FPR events ignored for good. Events other than CONFIG_CHANGED are
         * dropped.
         */
        @Override
        public void update(Config.ConfigObserver.ConfigEvent event) {
            if (cCanAccessCONFIG_FPR) {
                try {
                    cCanAccessCONFIG_FPR = false;
                    switch (event) {
                    case CONFIG_CHANGED:
                        // Passes the raw FPR value; selector 10 caches it and recomputes only the
                        // lock bit.
                        long v = cCfgCONFIG_FPR.get();
                        updateOscillator (10, v);
                        break;
                    default:
                        break;
                    }
                } finally {
                    cCanAccessCONFIG_FPR = true;
                }
            }
        }
    }

    /**
     * Same guarded pattern as the FPR observer. It feeds the FOS value in as selector 9, which
     * rewrites the COSC and NOSC fields as well as the lock bit.
     */
    protected class CONFIG_FOS_Observer implements Config.ConfigObserver {
        @Override
        public void update(Config.ConfigObserver.ConfigEvent event) {
            if (cCanAccessCONFIG_FOS) {
                try {
                    cCanAccessCONFIG_FOS = false;
                    switch (event) {
                    case CONFIG_CHANGED:
                        long v = cCfgCONFIG_FOS.get();
                        updateOscillator (9, v);
                        break;
                    default:
                        break;
                    }
                } finally {
                    cCanAccessCONFIG_FOS = true;
                }
            }
        }
    }

    /**
     * Same guarded pattern for the combined word; selector 11 splits it so that FOS is applied
     * before FPR.
     */
    protected class CONFIG_FOSFPR_Observer implements Config.ConfigObserver {
        @Override
        public void update(Config.ConfigObserver.ConfigEvent event) {
            if (cCanAccessCONFIG_FOSFPR){
                try {
                    cCanAccessCONFIG_FOSFPR = false;
                    switch (event) {
                    case CONFIG_CHANGED:
                        long v = cCfgCONFIG_FOSFPR.get();
                        updateOscillator (11, v);
                        break;
                    default:
                        break;
                    }
                } finally {
                    cCanAccessCONFIG_FOSFPR = true;
                }
            }
        }
    }

    /**
     * Same guarded pattern for FCKSM; selector 8 only toggles whether software clock switches are
     * allowed.
     */
    protected class CONFIG_FCKSM_Observer implements Config.ConfigObserver {
        @Override
        public void update(Config.ConfigObserver.ConfigEvent event) {
           if (cCanAccessCONFIG_FCKSM) {
               try {
                   cCanAccessCONFIG_FCKSM = false;
                   switch (event) {
                    case CONFIG_CHANGED:
                        long v = cCfgCONFIG_FCKSM.get();
                        updateOscillator (8, v);
                        break;
                    default:
                        break;
                    }
                } finally {
                    cCanAccessCONFIG_FCKSM = true;
                }
            }
         }
    }

    //========================================//
    // MPLAB Observers                        //
    //========================================//
    class ProcessorEventObserver implements Processor.ProcessorObserver {
        /**
         * Only a power-on reset is handled; other processor events pass through untouched.
         */
        @Override
        public void notify(Processor.ProcessorObserver.ProcessorEvent event, Object eventObject) {
           switch (event) {
           case RESET_POR:
               // Clears OSCCON without notification, then replays the configuration handlers in
               // the split that configure chose. FCKSM is replayed last, so the FOS and FPR
               // replays run with the switch-enable state from before the reset; that has no
               // effect, because OSWEN is now clear and no switch can start.
               cSfrOSCCON.privilegedWriteWithoutNotify(0x00L);
               if (cDetailSelect.equals("0")) {
                   cCONFIG_FOS_Observer.update(Config.ConfigObserver.ConfigEvent.CONFIG_CHANGED);
                   cCONFIG_FPR_Observer.update(Config.ConfigObserver.ConfigEvent.CONFIG_CHANGED);
               } else {    // FOSC 1 - FOSFPR
                   cCONFIG_FOSFPR_Observer.update(Config.ConfigObserver.ConfigEvent.CONFIG_CHANGED);
               }
               cCONFIG_FCKSM_Observer.update(Config.ConfigObserver.ConfigEvent.CONFIG_CHANGED);
               break;
           default:
               break;
           }
        }
    }

    //========================================//
    // SFR Observers                          //
    //========================================//
    protected class OSCCONObserver implements SFR.SFRObserver {
        /**
         * Runs when OSCCON changes; the value read back becomes the base for a possible clock
         * switch. A change event raised while this handler is still running finds the guard
         * cleared and is skipped.
         */
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (cCanAccessOSCCON) {
                try {
                    cCanAccessOSCCON = false;
                    switch (event) {
                    case SFR_CHANGED:
                        updateOscillator ( 0, cSfrOSCCON.read());
                        break;
                    default:
                        break;
                    }
                } finally {
                    cCanAccessOSCCON = true;
                }
            }
        }
    }
    //=======================================================================//
    //=======================================================================//
    //===                       Method Section                   ============//
    //=======================================================================//
    //=======================================================================//

    //========================================//
    // Oscillator Routines                    //
    //========================================//
    // select: 0 = OSCCON, 8 = FCKSM, 9 = FOS, 10 = FPR, 11 = combined FOSFPR
    protected void updateOscillator(int select, long value) {
        // Selector meanings are listed above. Selectors 0, 9 and 10 replace oscconValue; selector
        // 8 and any unknown selector pass the current register through unchanged. Selector 11
        // delegates to selectors 9 and 10 and skips the tail, since each nested call has already
        // run it.
        boolean doUpdate = true;
        long newOSCCON;
        long oscconValue = cSfrOSCCON.read();
        switch (select) {
        // The passed value is used as is, so an OSWEN bit set in it is acted on by
        // updateClockAndStatusBits below.
        case 0: {
            oscconValue = value;
        }
        break;
        case 8 : {
            cCfgClockSwitchAndFailSafeMonitor = value;
            // FCKSM 0 or 1 enables switching; 2 disables it, as does any out-of-range code.
            if (cCfgClockSwitchAndFailSafeMonitor != OSC30F_FOSC_FCKSM_SEN_FSCMEN
                    && cCfgClockSwitchAndFailSafeMonitor != OSC30F_FOSC_FCKSM_SEN_FSCMDIS)
                cSfrClockSwitchingEnabled = false;
            else
                cSfrClockSwitchingEnabled = true;
        }
        break;
        case 9 : {
            boolean pllEnabled = false;
            // Caches FOS first so that a later FPR update (selector 10) uses it to decide the lock
            // bit.
            cCfgPrimaryOscillatorMode = value;

            long mask, noscmask;

            // Version 3 sets the lock bit only for FOS 7 (PLL). Versions 1 and 2 set it when FOS
            // is primary and the cached FPR code is one of the PLL modes listed for that version.
            if (cDeviceVersion == OSC30F_VERSION_3) {
                mask = OSC30F_OSCCON_V3_CUROSC;
                noscmask = OSC30F_OSCCON_V3_NEWOSC;
                if (value == OSC30F_FOSC_FOS_V3_PLL)
                    pllEnabled = true;
            } else {
                mask = OSC30F_OSCCON_V1V2_CUROSC;
                noscmask = OSC30F_OSCCON_V1V2_NEWOSC;
                if (value == OSC30F_FOSC_FOS_V1V2_PRIMARY) {
                   if (cDeviceVersion == OSC30F_VERSION_1) {
                       // EC PLLs
                       if (cCfgInitialOscillatorSelect == OSC30F_FOSC_FPR_V1_EC_PLL4X ||
                           cCfgInitialOscillatorSelect == OSC30F_FOSC_FPR_V1_EC_PLL8X ||
                           cCfgInitialOscillatorSelect == OSC30F_FOSC_FPR_V1_EC_PLL16X ||
                           // XTL PLLs
                           cCfgInitialOscillatorSelect == OSC30F_FOSC_FPR_V1_XT_PLL4X ||
                           cCfgInitialOscillatorSelect == OSC30F_FOSC_FPR_V1_XT_PLL8X ||
                           cCfgInitialOscillatorSelect == OSC30F_FOSC_FPR_V1_XT_PLL16X)
                           pllEnabled = true;
                   } else {
                       // FRC PLLs
                       if (cCfgInitialOscillatorSelect == OSC30F_FOSC_FPR_V2_FRC_PLL4X ||
                           cCfgInitialOscillatorSelect == OSC30F_FOSC_FPR_V2_FRC_PLL8X ||
                           cCfgInitialOscillatorSelect == OSC30F_FOSC_FPR_V2_FRC_PLL16X ||
                           // EC PLLs
                           cCfgInitialOscillatorSelect == OSC30F_FOSC_FPR_V2_EC_PLL4X ||
                           cCfgInitialOscillatorSelect == OSC30F_FOSC_FPR_V2_EC_PLL8X ||
                           cCfgInitialOscillatorSelect == OSC30F_FOSC_FPR_V2_EC_PLL16X ||
                           // XTL PLLs
                           cCfgInitialOscillatorSelect == OSC30F_FOSC_FPR_V2_XT_PLL4X ||
                           cCfgInitialOscillatorSelect == OSC30F_FOSC_FPR_V2_XT_PLL8X ||
                           cCfgInitialOscillatorSelect == OSC30F_FOSC_FPR_V2_XT_PLL16X)
                           pllEnabled = true;
                   }
                }
            }

            // Clears both oscillator fields and the lock bit, then writes the FOS code into both
            // fields so the current and requested oscillators agree. Example on version 1 with FOS
            // 3 and a cached FPR of 7 (XT 16x PLL): OSCCON 0x0000 becomes 0x3000 | 0x0300 | 0x0020
            // = 0x3320.
            newOSCCON = cSfrOSCCON.read() & ~(mask | noscmask | OSC30F_OSCCON_PLL_LOCKED);
            newOSCCON |= (value << 12);
            newOSCCON |= (value << 8);
            if (pllEnabled)
                newOSCCON |= OSC30F_OSCCON_PLL_LOCKED;

            // Written through the no-notify variant; the tail below processes the new value
            // directly from oscconValue.
            cSfrOSCCON.privilegedWriteWithoutNotify(newOSCCON);
            // COSC stays unshifted in the cache: 0x3000 for primary, or 0x0000 for the timer or
            // LPCO source that makes updatePinOwnership claim the secondary oscillator pins.
            cSfrCurrentOscillatorSelection = newOSCCON & mask;
            oscconValue = newOSCCON;
        }
        break;
        case 10 : {
            // Selector 10 caches the FPR code and rebuilds only the lock bit; the oscillator
            // fields are left as they are.
            cCfgInitialOscillatorSelect = value;

            // PLL LOCK handling
            boolean pllEnabled = false;

            // Same lock rule as selector 9, but checked against the cached FOS code, so the result
            // agrees whichever of the two words changed last.
            if (cDeviceVersion == OSC30F_VERSION_3) {
                if (cCfgPrimaryOscillatorMode == OSC30F_FOSC_FOS_V3_PLL)
                    pllEnabled = true;
            } else {
                if (cCfgPrimaryOscillatorMode == OSC30F_FOSC_FOS_V1V2_PRIMARY) {
                    // EC PLLs
                    if (cDeviceVersion == OSC30F_VERSION_1) {
                        // V1
                        if (cCfgInitialOscillatorSelect == OSC30F_FOSC_FPR_V1_EC_PLL4X ||
                            cCfgInitialOscillatorSelect == OSC30F_FOSC_FPR_V1_EC_PLL8X ||
                            cCfgInitialOscillatorSelect == OSC30F_FOSC_FPR_V1_EC_PLL16X ||
                            // XTL PLLs
                            cCfgInitialOscillatorSelect == OSC30F_FOSC_FPR_V1_XT_PLL4X ||
                            cCfgInitialOscillatorSelect == OSC30F_FOSC_FPR_V1_XT_PLL8X ||
                            cCfgInitialOscillatorSelect == OSC30F_FOSC_FPR_V1_XT_PLL16X)
                            pllEnabled = true;
                    } else {
                        // V2
                        if (cCfgInitialOscillatorSelect == OSC30F_FOSC_FPR_V2_FRC_PLL4X ||
                            cCfgInitialOscillatorSelect == OSC30F_FOSC_FPR_V2_FRC_PLL8X ||
                            cCfgInitialOscillatorSelect == OSC30F_FOSC_FPR_V2_FRC_PLL16X ||
                            // EC PLLS
                            cCfgInitialOscillatorSelect == OSC30F_FOSC_FPR_V2_EC_PLL4X ||
                            cCfgInitialOscillatorSelect == OSC30F_FOSC_FPR_V2_EC_PLL8X ||
                            cCfgInitialOscillatorSelect == OSC30F_FOSC_FPR_V2_EC_PLL16X ||
                            // XTL PLLs
                            cCfgInitialOscillatorSelect == OSC30F_FOSC_FPR_V2_XT_PLL4X ||
                            cCfgInitialOscillatorSelect == OSC30F_FOSC_FPR_V2_XT_PLL8X ||
                            cCfgInitialOscillatorSelect == OSC30F_FOSC_FPR_V2_XT_PLL16X)
                            pllEnabled = true;
                    }
                }
            }

            // Example on version 2 with cached FOS 3: a new FPR of 10 (FRC 8x PLL) sets the lock
            // bit, while FPR 2 (HS) leaves it cleared.
            newOSCCON = cSfrOSCCON.read() & ~OSC30F_OSCCON_PLL_LOCKED;
            if (pllEnabled)
                newOSCCON |= OSC30F_OSCCON_PLL_LOCKED;

            cSfrOSCCON.privilegedWriteWithoutNotify(newOSCCON);
            oscconValue = newOSCCON;
        }
        break;
        // FOS sits in bits 8 to 10 and FPR in bits 0 to 4, so 0x0307 gives FOS 3 and FPR 7. FOS
        // must be applied before FPR because the FPR lock rule reads the freshly cached FOS,
        // whereas the FOS step saw the previous FPR.
        case 11 : {
            long fos = (value >>> 8) & 0x07;
            long fpr = value & 0x1F;
            updateOscillator (9, fos);
            updateOscillator (10, fpr);

            // Each nested call has already updated the status bits and pins, so the outer call
            // skips them.
            doUpdate = false;
        }
        break;
        default:
            break;
        }
        // Updates the Clock and Status Bits
        if (doUpdate) {
            // The switch logic runs before pin ownership so that updatePinOwnership sees the COSC
            // cached after any switch.
            updateClockAndStatusBits(oscconValue);
            updatePinOwnership();
        }
    }

    /**
     * Acts only when OSWEN is set. The NOSC field shifted left by 4 lands in the COSC position,
     * and a switch happens when it differs from COSC and isValidClockSwitch allows it: COSC takes
     * the new value, CF and OSWEN clear and the lock bit is set. OSWEN is cleared even when no
     * switch happens, and the result is written back.
     */
    protected void updateClockAndStatusBits(long oscconValue) {
        long newOSCCON = oscconValue;

        // Has software requested a clock switch?
        if ((oscconValue & OSC30F_OSCCON_OSWEN) != 0) {
            long newOscSelect, curOscSelect;
            long nmask, cmask;    // New and Current oscillator masks
            if (cDeviceVersion == OSC30F_VERSION_3) {
                nmask = OSC30F_OSCCON_V3_NEWOSC;
                cmask = OSC30F_OSCCON_V3_CUROSC;
            } else {
                nmask = OSC30F_OSCCON_V1V2_NEWOSC;
                cmask = OSC30F_OSCCON_V1V2_CUROSC;
            }

            // Example on version 1 or 2 with OSCCON 0x3101 and switching enabled: NOSC 0x0100
            // shifts to 0x1000, which differs from COSC 0x3000, so the value becomes 0x0100 |
            // 0x1000 | 0x0020 = 0x1120. With switching disabled only OSWEN clears, giving 0x3100.
            newOscSelect = (oscconValue & nmask) << 4;
            curOscSelect = oscconValue & cmask;

            // Setup switch if different oscillator
            if (newOscSelect != curOscSelect && isValidClockSwitch(curOscSelect, newOscSelect)) {

                // Clear bits affected
                newOSCCON &= ~(cmask | OSC30F_OSCCON_CF_FAILDETECTED | OSC30F_OSCCON_OSWEN);

                // Add New Current Oscillator
                newOSCCON |= newOscSelect;

                // Set Lock
                newOSCCON |= OSC30F_OSCCON_PLL_LOCKED;
            }

            // Reset OSWEN
            newOSCCON &= ~OSC30F_OSCCON_OSWEN;

            // Caches the resulting COSC so pin ownership, which runs right after this method,
            // reflects the switch.
            cSfrCurrentOscillatorSelection = newOSCCON & cmask;
            // This path uses privilegedWrite rather than the no-notify variant. A change event it
            // raises during the OSCCON observer's handling finds that observer's guard cleared and
            // is skipped; on any re-run OSWEN is already clear, so no second switch is made.
            cSfrOSCCON.privilegedWrite(newOSCCON);
        }
    }

    /**
     * Brings pin claims in line with the cached configuration on every update. The Acquired flags
     * make repeated calls cheap and prevent double acquisition or release.
     */
    protected void updatePinOwnership() {
        // Determine the CLKOUT pin setting
        if (OSC30F_FOSC_FPR_IO.contains(cCfgInitialOscillatorSelect))
            handleOSC2Pin (false);
        else
            handleOSC2Pin (true);

        // Claim the CLKIN pin
        if (!cPinCLKINAcquired) {
            // CLKIN is claimed once, as an input, and only releaseAll gives it back.
            cPinCLKINAcquired = true;
            cPinCLKIN_OSC1.acquireOwnership(cPinCLKINName);
            cPinCLKIN_OSC1.setIOState(Pin.IOState.INPUT);
        }

        // On every version a zero COSC selection claims SOSCI as an input and SOSCO as an output;
        // any other selection releases them.
        if (cPinSOSCI != null && cPinSOSCO != null) {
            // Use SOSC pins if Secondary Oscillator is enabled
            if ((cSfrCurrentOscillatorSelection == 0 && cDeviceVersion != OSC30F_VERSION_3) ||
                (cSfrCurrentOscillatorSelection == 0 && cDeviceVersion == OSC30F_VERSION_3)){
                if (!cPinSOSCAcquired) {
                    cPinSOSCAcquired = true;
                    cPinSOSCI.acquireOwnership(cPinSOSCIName);
                    cPinSOSCI.setIOState(Pin.IOState.INPUT);
                    cPinSOSCO.acquireOwnership(cPinSOSCOName);
                    cPinSOSCO.setIOState(Pin.IOState.OUTPUT);
                }
            } else {
                // Released only if previously claimed, so moving between two non-zero selections
                // changes nothing.
                if (cPinSOSCAcquired) {
                    cPinSOSCAcquired = false;
                    cPinSOSCI.releaseOwnership(cPinSOSCIName);
                    cPinSOSCO.releaseOwnership(cPinSOSCOName);
                }
            }
        }
    }

    /**
     * Passing true takes OSC2 as an output for CLKOUT; passing false gives it back. The flag makes
     * either request do nothing when the pin is already in that state.
     */
    protected void handleOSC2Pin(boolean claim) {
        if (claim) {
            if (!cPinCLKOUTAcquired) {
                cPinCLKOUTAcquired = true;
                cPinCLKOUT_OSC2.acquireOwnership(cPinCLKOUTName);
                cPinCLKOUT_OSC2.setIOState(Pin.IOState.OUTPUT);
            }
        } else {
            if (cPinCLKOUTAcquired) {
                cPinCLKOUTAcquired = false;
                cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
            }
        }
    }

    /**
     * Allows a switch exactly when FCKSM left clock switching enabled (code 0 or 1).
     * updateClockAndStatusBits has already rejected a switch to the oscillator that is currently
     * running.
     */
    protected boolean isValidClockSwitch (long curOscValue, long newOscValue) {
        // Clock switching must be enabled
        if (!cSfrClockSwitchingEnabled)
            return false;

        return true;
    }

}
