/*
 * Works out, once per ADC instance, which variant of the PIC18 A/D converter the device has. It
 * probes which registers and bit fields exist in the simulator data store and, in a few cases,
 * matches the lower-cased device name against fixed lists. init must be called once the ADC can
 * supply its data store, because super.init stores the adc reference that every probe uses. It
 * fills in the resolution, pin selection mode, trigger source mode and three support flags, then
 * narrows the shared channel-select mask in ADCConst and checks the result. Other classes read the
 * outcome through the getters, as ADCANSEL does with getPinSelectionMode.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.Arrays;
import java.util.List;

public class ADCFeatures_PIC18 extends ADCFeatures {

    /**
     * Static and shared by all instances: each device whose pin mode stays UNKNOWN is appended
     * with a CRLF, and the whole list is printed at the end of every init_PinSelectionMode call.
     */
    static String unkownADCParts = "";

    PinSelectionMode   pinSelectionMode;
    TriggerSourceSelMode triggerSSMode;

    boolean supportSetSpecialEvent;
    boolean ADCON2HasACQTField;

    boolean supportMultipleChannels;

    //----------------------------------------------------------------------

    List<String> devices_12bitsADC = 
            Arrays.asList( new String[] { "pic18f2423", "pic18f2458", "pic18f2523", "pic18f2553",
                "pic18f4423", "pic18f4458", "pic18f4523", "pic18f4553",
                "pic18f6313", "pic18f6393", "pic18f6413", "pic18f6493", "pic18f6628", "pic18f66j93",
                "pic18f6723", "pic18f67j93", "pic18f8313", "pic18f8393", "pic18f8413", "pic18f8493",
                "pic18f8628", "pic18f86j72", "pic18f86j93", "pic18f8723", "pic18f87j72", "pic18f87j93",
                "pic18f96j72", "pic18f97j72"
            } );

    /**
     * Consulted only when none of the ANSEL, ANSEL0, WDTCON.ADSHR, ANCON0 or ANSELA probes
     * matched; the names are lower case, as is the lookup key.
     */
    List<String> devices_bitPin_byADCON1 = 
            Arrays.asList( new String[] { "pic18f1220", "pic18f1230", "pic18f1320", "pic18f1330" } );

    /**
     * Also tried only after every register probe and the ADCON1 bit-pin list; a name in neither
     * list falls to the HEXSEL check.
     */
    List<String> devices_midRange = 
            Arrays.asList( new String[] { "pic18c242", "pic18c252", "pic18c442", "pic18c452", 
                "pic18f242", "pic18f2439", "pic18f248", "pic18f252", "pic18f2539", "pic18f258",
                "pic18f442", "pic18f4439", "pic18f448", "pic18f452", "pic18f4539", "pic18f458" } );

    //----------------------------------------------------------------------

    @Override
    public void init( ADC adc, String deviceName  ) {

        // Must run first: it stores adc and the data store used by every probe below, and it
        // builds the ADCON IDs.
        super.init( adc, deviceName );

        // The lists hold lower-case names; init_numberOfBits and init_PinSelectionMode
        // lower-case deviceName before the lookup.
        this.init_numberOfBits( deviceName );
        this.init_PinSelectionMode( deviceName );
        this.init_TriggerSourceSelMode ();
        this.int_supportMultipleChannels ();
        this.int_supportAcquisition ();
        this.init_supportSetSpecialEvent ();

        // Changes the static ADCConst.ADCON0_CHS_MASK, so the last device initialised sets the
        // channel mask for every ADC in the process; a CHS field mask of 0x0F becomes 0x3C after
        // the shift of 2.
        this.init_updateMask( deviceName );

        // Runs last because it compares the pin mode with the trigger mode, and both must already
        // be set.
        verify();
    }

    //----------------------------------------------------------------------

    PinSelectionMode getPinSelectionMode () {
        return this.pinSelectionMode;
    } 

    //----------------------------------------------------------------------


    /**
     * verify the feature selection
     */
    void verify() {

        // The per-port ANSELx scheme is expected to come with a one-bit TRIGSEL; the assert fires
        // only when JVM assertions are enabled, and otherwise the check has no effect.
        if ( ( this.pinSelectionMode == PinSelectionMode.BIT_PIN_BY_ANSEL_PORTx ) &&
              ( this.triggerSSMode != TriggerSourceSelMode.ADCON1_1BIT ) ) {
            assert false;
        }

    }
    //----------------------------------------------------------------------
    /**
     * 
     * @return supportMultipleChannel 
     */

    boolean doesSupportMultipleChannels() {                                                              
        return supportMultipleChannels;                                                                        
    } 

    //--------------------------------------------------------------
    public boolean doesADCON2HasACQTField() {
        return this.ADCON2HasACQTField;
    }
    //--------------------------------------------------------------
    boolean doesSupportSetSpecialEvent() {
        return  supportSetSpecialEvent;
    } 


    //----------------------------------------------------------------------
    // particular configuration

    
    /**
     * @return whether PORTB pins are configured as analog input channels on POR
     *  (config field PBADEN).
     */
    boolean doesPORTB_Configured_As_AnalogPins_POR() {

        // getCfgField returns -1 when the device has no PBADEN config field, so that case also
        // answers true; otherwise the masked config word is tested.
        return getCfgField( "PBADEN" ) != 0; 
    }
    //--------------------------------------------------------------
    
     void int_supportMultipleChannels () {
        SFR adcon1 = adc.getSFR("ADCON1");

        // A FIFOEN field in ADCON1 is taken to mean support for multiple channels; a missing
        // ADCON1 gives false.
        this.supportMultipleChannels = doesSFRFieldExist(adcon1, "FIFOEN");        
    }

     void int_supportAcquisition() {
         // False when either ADCON2 or its ACQT field is absent.
         this.ADCON2HasACQTField = doesSFRFieldExist( "ADCON2", "ACQT" ); // acquisition time
    }
     
    //--------------------------------------------------------------

    /**
     * see if to support bit SEVTEN at ADCON0 
     */
    void init_supportSetSpecialEvent() {
        SFR adcon0 = this.adc.getSFR ( "ADCON0" );

        this.supportSetSpecialEvent =  doesSFRFieldExist( adcon0, "SEVTEN" );
    }
    //--------------------------------------------------------------
    
    boolean PIN_Select_Type_NMMR_PCFG_BIT(){

       // Uses the same WDTCON.ADSHR probe that selects the NMMR branch of init_PinSelectionMode.
       return doesSFRFieldExist( "WDTCON", "ADSHR" );
    }
    //--------------------------------------------------------------
     void init_numberOfBits( String deviceName ) {
        // Only listed names get 12 bits; for example, "PIC18F4523" lower-cases to a listed name
        // and gets 12, while any unlisted or misspelt name gets 8.
        if ( this.devices_12bitsADC.contains( deviceName.toLowerCase() ) ) {
            this.numberOfBits = 12;
        } else {

            this.numberOfBits = 8;
        }
    }

     void init_TriggerSourceSelMode () {

        SimulatorDataStore.SFRFieldDesc triggerSel = getSFRField( "ADCON1", "TRIGSEL" );
        final SFR adcTrig = adc.getSFRFromDataStore("ADCTRIG");

        // NONE is kept when neither ADCON1.TRIGSEL nor an ADCTRIG register exists.
        this.triggerSSMode = TriggerSourceSelMode.NONE;

        if ( triggerSel != null ) {

            // The field width decides the mode: mask 0x01 (one bit) gives ADCON1_1BIT and 0x03
            // (two bits) gives ADCON1_2BITs; any other width asserts and, with assertions off,
            // leaves NONE.
            long mask = triggerSel.getMask();
            if ( mask == 0x01 ) {
                this.triggerSSMode = TriggerSourceSelMode.ADCON1_1BIT;
            } else if ( mask == 0x03 ) {
                this.triggerSSMode = TriggerSourceSelMode.ADCON1_2BITs;
            } else {
                assert false;
            }

        } else if ( adcTrig != null ) {
            // ADCON1.TRIGSEL takes precedence; ADCTRIG mode is set as soon as that register
            // exists, and the TRIGSEL width check below only prints a debug line when the field is
            // missing or its mask is not 0x03.
            this.triggerSSMode = TriggerSourceSelMode.ADCTRIG;

            // second check
            triggerSel =  getSFRField( "ADCTRIG", "TRIGSEL" );
            long mask = 0;
            if ( triggerSel != null ) {
                mask = triggerSel.getMask();
            }
            if ( mask != 0x03 ) {
                helper.debugPrintln( "" );
            }
        }
    }

    void init_PinSelectionMode ( String deviceName ) {
        deviceName = deviceName.toLowerCase();

        adc.getSFRFromDataStore( "ANCON0" );
        adc.getNMMRFromDataStore( "ANCON0" ); 

        adc.getSFRFromDataStore( "WDTCON" );

        // Starts at UNKNOWN; only the first branch whose register exists is tried, so if its field
        // check fails the mode stays UNKNOWN and later branches are skipped.
        this.pinSelectionMode = PinSelectionMode.UNKNOWN;

        //----------------------------------------------------------------------
        // ANSEL / ANSEL0 with ADPNT,BFOVFL,BFEMT,FIFOEN in ADCON1
        //----------------------------------------------------------------------
        if ( doesSFRExist( "ANSEL" ) ) {
            // ANSEL alone is enough here; no ADCON1 fields are checked.
            this.pinSelectionMode = PinSelectionMode.BIT_PIN_BY_ANSEL_LH;            
        } else if ( doesSFRExist("ANSEL0") ) {
            {
                String bitFields[] = { "ADPNT", "BFOVFL", "BFEMT", "FIFOEN" };
                // All four FIFO fields must exist in ADCON1.
                if ( doesSFRFieldsExist( "ADCON1", bitFields ) ) {
                    this.pinSelectionMode = PinSelectionMode.BIT_PIN_BY_ANSEL_01;
                }
            }
            //----------------------------------------------------------------------
            // WDTCON.ADSHR, and in ADCON1:
            // ADCS, ACQT/ACQT0, ADFM
            //----------------------------------------------------------------------
        } else if ( doesSFRFieldExist( "WDTCON", "ADSHR" ) ) {
            // ANSEL-like ANCON
            {
                String bitFields[] = { "ADCS", "ACQT", "ADFM" };
                String bitFields2[] = { "ADCS", "ACQT0", "ADFM" };


                // This branch needs ANCON0 as an NMMR, not an SFR; ACQT and ACQT0 in ADCON1 lead
                // to the same mode.
                if ( adc.getNMMRFromDataStore( "ANCON0" ) != null ) {
                    if ( doesSFRFieldsExist( "ADCON1", bitFields ) ) {
                        this.pinSelectionMode = PinSelectionMode.BIT_PIN_BY_ANCONx_NMMR;
                    } else if ( doesSFRFieldsExist( "ADCON1", bitFields2 ) ) {
                        this.pinSelectionMode = PinSelectionMode.BIT_PIN_BY_ANCONx_NMMR;
                    }
                }
            }

        } else if ( doesSFRExist( "ANCON0" )  ) {

            {
                String bitFields[] = { "ADCS", "ACQT", "ADFM" };
                // Acquisition fields in ADCON1 give the ACQT mode; if they sit in ADCON2 instead,
                // ADCON1 must also hold CHSN, VNCFG, VCFG and TRIGSEL.
                if ( doesSFRFieldsExist( "ADCON1", bitFields ) ) {
                    this.pinSelectionMode = PinSelectionMode.BIT_PIN_BY_ANCONx_ACQT_BY_ADCON1;
                } else if ( doesSFRFieldsExist( "ADCON2", bitFields ) ) {
                    String ADCON1bitFields[] = { "CHSN", "VNCFG", "VCFG", "TRIGSEL" };

                    if ( doesSFRFieldsExist( "ADCON1", ADCON1bitFields ) ) {
                        this.pinSelectionMode = PinSelectionMode.BIT_PIN_BY_ANCONx_TRIGSEL_BY_ADCON1;
                    }
                }
            }
        }
        else if ( doesSFRExist("ANSELA") ) {

            String bitFields[] = { "NVCFG", "PVCFG", "TRIGSEL" };

            if ( doesSFRFieldsExist( "ADCON1", bitFields ) ) {
                // Matches the per-port registers that ADCANSEL reads when no low ANSEL SFR exists.
                this.pinSelectionMode = PinSelectionMode.BIT_PIN_BY_ANSEL_PORTx;
            }
        } // if
        else if ( devices_bitPin_byADCON1.contains( deviceName ) ) {
            String bitFields[] = { "PCFG" };
            if ( doesSFRFieldsExist( "ADCON1", bitFields ) ) {
                this.pinSelectionMode = PinSelectionMode.BIT_PIN_BY_ADCON1;
            }

        } else if ( devices_midRange.contains( deviceName ) ) {
            String bitFields[] = { "PCFG", "ADCS2", "ADFM" };

            if ( doesSFRFieldsExist( "ADCON1", bitFields ) ) {
                this.pinSelectionMode = PinSelectionMode.MIDRANGE_BY_ADCON1;
            }
        } else {
            // Fallback for any other device name.
            String bitFields[] = { "PCFG", "VCFG" };

            if ( doesSFRFieldsExist( "ADCON1", bitFields ) ) {
                this.pinSelectionMode = PinSelectionMode.HEXSEL_BY_ADCON1;
            }
        }

        // Recorded in the shared list so the full set of unrecognised parts can be printed.
        if ( this.pinSelectionMode == PinSelectionMode.UNKNOWN ) {
            helper.debugPrintln( deviceName );
            unkownADCParts += deviceName + "\r\n";
        }

        // checkSFRs only prints a debug line when ADCON1 has TRIGSEL but there is no ANCON0 SFR;
        // it does not change the mode.
        checkSFRs( deviceName );
        
        helper.debugPrintln( unkownADCParts );
    }

    //--------------------------------------------------------------

    public enum PinSelectionMode {
        UNKNOWN,
        MIDRANGE_BY_ADCON1,
        BIT_PIN_BY_ADCON1,
        HEXSEL_BY_ADCON1,
        /**
         * Read by getAnxUsedMask without inversion, so a set bit counts as an analog pin in use.
         */
        BIT_PIN_BY_ANSEL_LH,
        BIT_PIN_BY_ANSEL_01,
        /**
         * Read from the ANCON0 and ANCON1 NMMRs and inverted by getAnxUsedMask.
         */
        BIT_PIN_BY_ANCONx_NMMR,
        BIT_PIN_BY_ANCONx_ACQT_BY_ADCON1,
        BIT_PIN_BY_ANCONx_TRIGSEL_BY_ADCON1,

        BIT_PIN_BY_ANSEL_PORTx,
    }
    //--------------------------------------------------------------

    public enum TriggerSourceSelMode {
        NONE,
        ADCON1_1BIT,         // 0x01
        ADCON1_2BITs,        // 0x03
        /**
         * The trigger source is held in a separate ADCTRIG register rather than in ADCON1.
         */
        ADCTRIG,
    }
    //--------------------------------------------------------------

}
