/*
 * Finds the analog-pin select registers of a PIC18 ADC, watches them for writes, and turns their
 * contents into a mask of the analog inputs in use. Registers are looked up under several names:
 * ANSEL/ANSEL0/ANCON0 and ANSELH/ANSEL1/ANCON1, each as an NMMR or an SFR; ANCON0/ANCON1 as NMMRs;
 * and per-port ANSx/ANSELx SFRs when no low ANSEL SFR is found. getAnxUsedMask picks which
 * registers to read from the pin selection mode chosen by ADCFeatures_PIC18. Each getter reads 0
 * for a register the device lacks.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

//
//===========================================================================
// class ADCANSEL
//===========================================================================
//
//
//
//--------------------------------------------------------------------------
public class ADCANSEL extends ADC_PIC18 {

    //----------------------------------------------------------------------
    // variables
    //----------------------------------------------------------------------

    String ansel0_names[] = { "ANSEL", "ANSEL0", "ANCON0"};     

    /**
     * Both name lists are tried in order, and each name is checked first as an NMMR, then as an
     * SFR.
     */
    String ansel1_names[] = { "ANSELH", "ANSEL1", "ANCON1" };

    /**
     * Rows are two naming schemes and columns are ports A to E; the column index is the slot in
     * ansel_portx.
     */
    String ansel_portx_names[][] = {
        {"ANSA", "ANSB", "ANSC", "ANSD", "ANSE"},
        { "ANSELA", "ANSELB", "ANSELC", "ANSELD", "ANSELE"}
    };

    /**
     * Null when none of ansel0_names is an SFR, or when an NMMR of that name was found first; a
     * null here switches initialisation to the per-port registers.
     */
    SFR    ansel0;
    SFR    ansel1;

    NMMR nmmrANCON0;
    NMMR nmmrANCON1;

    /**
     * Five slots, one per port A to E, created only when ansel0 is null; a slot stays null for a
     * port without a register.
     */
    SFR[] ansel_portx;


    public ADCANSEL( String name ) {
        super( name );
    }

    /**
     * init_NMMR runs after super.init and looks up ANCON0 and ANCON1 again by those exact names,
     * replacing whatever init_SFR_ANSELx stored in the two NMMR fields; observers are attached
     * only to that result.
     */
    @Override
    public void init( SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD ) {
        super.init( DS, PD );

        this.init_NMMR ( DS, PD );
        this.init_NMMR_EventHandler();
    }

    /**
     * 
     * @return mask of the analog pins in use
     */
    @Override
    long getAnxUsedMask() {
        long ANxUsedMask = 0;

        final ADCFeatures_PIC18.PinSelectionMode pinSelectionMode = adcFeatures_pic18.getPinSelectionMode();
        switch ( pinSelectionMode ) {
            case BIT_PIN_BY_ANCONx_NMMR:
                // The bits are inverted, so a cleared bit counts as in use: ANCON0 = 0xF0 and
                // ANCON1 = 0xFF give 0xFFF0, whose low 16 bits invert to 0x000F (AN0 to AN3); the
                // inversion also sets every bit above bit 15.
                ANxUsedMask = ~( getANCON0_NMMR () | ( getANCON1_NMMR () << 8 ) );
                break;
            case BIT_PIN_BY_ANSEL_LH:
                // No inversion here: a set bit counts as in use, with ANSEL0 in bits 0-7 and
                // ANSEL1 in bits 8-15.
                ANxUsedMask = getANSEL0() | ( getANSEL1 () << 8 );
                break;

            case BIT_PIN_BY_ANCONx_ACQT_BY_ADCON1:
            case BIT_PIN_BY_ANCONx_TRIGSEL_BY_ADCON1:
                // Reads the registers found under ansel0_names and ansel1_names and inverts them
                // as in the NMMR case; any mode not listed leaves the mask at 0.
                ANxUsedMask = ~( getANSEL0() | ( getANSEL1() << 8 ) );
                break;
        }
        /*
         * PinSelectionMode.MIDRANGE_BY_ADCON1, PinSelectionMode.BIT_PIN_BY_ADCON1,
         * PinSelectionMode.HEXSEL_BY_ADCON1, PinSelectionMode.BIT_PIN_BY_ANSEL_01,
         * PinSelectionMode.BIT_PIN_BY_ANSEL_PORTx
         */
        return ANxUsedMask;
    }

    @Override
    protected void init_EventHandler_SFR () {

        super.init_EventHandler_SFR();

        this.init_EventHandler_SFR_ANSELx();

        // ansel_portx is created in init_SFR only under this same condition, so init_SFR must run
        // before this method or the port loop would read the length of a null array.
        if ( ansel0 == null ) {
            this.init_SFR_EventHandler_ANSEL_PORTx (); 
        }
    }

    @Override
    void init_SFR (SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD ) {
        super.init_SFR( DS, PD);

        // Must run first because it sets ansel0, which decides below whether the per-port
        // registers are needed.
        this.init_SFR_ANSELx();

        if ( ansel0 == null ) {
            this.init_SFR_ANSEL_PORTx();
        }
    }

    void init_NMMR ( SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD ) {

        this.nmmrANCON0 = this.getNMMRFromDataStore( "ANCON0" );
        this.nmmrANCON1 = this.getNMMRFromDataStore( "ANCON1" );
    }

    void init_NMMR_EventHandler () {

        if ( nmmrANCON0 != null ) {
            nmmrANCON0.addObserver( new EventHandler_ANCON0_NMMR( this ) );
        }

        if ( nmmrANCON1 != null ) {
            nmmrANCON1.addObserver( new EventHandler_ANCON1_NMMR( this ) );
        }
    }

    void init_SFR_ANSELx() {

        //------------------------------------------------------------------
        // get ANSEL (SFRs)
        //------------------------------------------------------------------
        int index;
        // For each name the NMMR lookup comes first and overwrites nmmrANCON0 even when it fails,
        // so after the loop nmmrANCON0 holds the match or null, and ansel0 stays null if an NMMR
        // matched.
        for ( index = 0; index < ansel0_names.length; index++ ) {
            this.nmmrANCON0 = this.getNMMRFromDataStore( this.ansel0_names[index] );
            if ( this.nmmrANCON0 != null ) break;

            this.ansel0 = this.getSFR( this.ansel0_names[index] );
            if ( this.ansel0 != null ) break;
        }

        for ( index = 0; index < ansel1_names.length; index++ ) {
            this.nmmrANCON1 = this.getNMMRFromDataStore( this.ansel1_names[index] );
            if ( this.nmmrANCON1 != null ) break;

            this.ansel1 = this.getSFR( this.ansel1_names[index] );
            if ( this.ansel1 != null ) break;
        }
    }

    void init_EventHandler_SFR_ANSELx () {
        if ( ansel0 != null ) {
            ansel0.addObserver( new EventHandler_ANSEL0 ( this ) );
        }
        if ( ansel1 != null ) {
            ansel1.addObserver( new EventHandler_ANSEL1( this ) );
        }
    }

    void init_SFR_ANSEL_PORTx() {

        final int totalType = ansel_portx_names.length;
        final int maxSFRNumber = ansel_portx_names[0].length;
        
        ansel_portx = new SFR[maxSFRNumber];

        // get SFR
        for ( int type  = 0; type < totalType; type++ ) {
            for ( int index = 0; index < maxSFRNumber; index ++ ) {
                // The ANSELx row is scanned after the ANSx row, so when both names exist for a
                // port the ANSELx register takes the slot.
                final SFR sfr = getSFR( ansel_portx_names[type][index] ); 
                if ( sfr != null ) {
                    ansel_portx[index] = sfr;
                }
            }
        }
    }

    void init_SFR_EventHandler_ANSEL_PORTx() {

        // One handler instance is shared by every port register.
        EventHandler_ANSEL_PORTx eh_ANSEL_PORTx = new EventHandler_ANSEL_PORTx ( this );

        int length = ansel_portx.length;

        for ( int index = 0; index < length; index ++ ) {

            if ( ansel_portx[index] != null ) {
                ansel_portx[index].addObserver( eh_ANSEL_PORTx );
            }
        }
    }


//--------------------------------------------------------------------------
// NMMR and cfg bit
//--------------------------------------------------------------------------
    long getANCON0_NMMR () {

        long value = 0;

        if ( nmmrANCON0 != null ) {
            value = nmmrANCON0.read();
        }
        return value;
    }

    long getANCON1_NMMR () {

        long value = 0;

        if ( nmmrANCON1 != null ) {
            value = nmmrANCON1.read();
        }
        return value;
    }


    long getANSEL0 () {

        // 0 for an absent register means no pins in BIT_PIN_BY_ANSEL_LH, but all eight pins after
        // the inversion in the ANCONx modes.
        long value = 0;

        if ( ansel0 != null ) {
            value = ansel0.read();
        }
        return value;
    }

    long getANSEL1 () {

        long value = 0;

        if ( ansel1 != null ) {
            value = ansel1.read();
        }
        return value;
    }

    /**
     * Does nothing for this peripheral.
     * @param trigSrc
     */
    void setTriggerSource_ADCON1 ( long trigSrc ) { }

}
