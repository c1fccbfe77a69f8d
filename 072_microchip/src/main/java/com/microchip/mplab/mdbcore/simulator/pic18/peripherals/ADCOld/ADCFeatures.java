package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.Iterator;

public class ADCFeatures {

    protected ADC adc;
    protected SimulatorDataStore dataStore;


    protected int numberOfBits;

    protected String adcon0ID;
    protected String adcon1ID;
    protected String adcon2ID;

    //--------------------------------------------------------------

    public void init( ADC adc, String deviceName) {
        this.adc = adc;
        this.dataStore = adc.getDataStore();

        this.init_SFRIDs();
    }


    //--------------------------------------------------------------

    // numberOfBits
    int numberOfBits() {
        return this.numberOfBits;
    } 

    //--------------------------------------------------------------
    
    /**
     * Some old devices do not support the ADCTRIG SFR. 
     */
    boolean doesSupportADCTRIGSFR () {
        // The lookup goes through the ADC peripheral, not the data store; a null result is treated
        // as meaning the register is absent.
        SFR adcTrig = this.adc.getSFR( "ADCTRIG" );        
        return adcTrig != null;
    }
    
    
    /**
     * This method is to dynamically determine the mask of some bit/field of SFR
     * due to the device limitation.
     * @param deviceName 
     */
    void init_updateMask( String deviceName ) {

        init_updateMask_ADCON0_CHS_MASK( deviceName );
    }

    //--------------------------------------------------------------
    void init_SFRIDs() {

        // A missing register yields an empty ID, so IDs compare equal across parts lacking the
        // same ADCON.
        SFR adcon =  adc.getSFRFromDataStore( "ADCON0" );
        this.adcon0ID = generateSFRID( adcon );

        adcon =  adc.getSFRFromDataStore( "ADCON1" );
        this.adcon1ID = generateSFRID( adcon );

        adcon =  adc.getSFRFromDataStore( "ADCON2" );
        this.adcon2ID = generateSFRID( adcon );
    }


    /**
     * Generate an ID for comparison of ADC configuration.
     * ADC can be changed by some SFR field change (here can be only ADCON0&ADCON1
     * &ADCON2), ID can be obtained when SFR field change to make it simple to do 
     * judge to increase the speed. 
     * SFRID = (field name, field size)+
     * @param sfr
     * @return
     */
    public String generateSFRID( SFR sfr ) {

        // Example: fields ADON (1 bit) and CHS (4 bits) give "ADON_1_CHS_4". Field order follows
        // the descriptor iterator, so equal IDs need equal field order.
        String id = "";
        if ( sfr != null ) {
            // find field
            SimulatorDataStore.SFRDesc sfrDesc = sfr.getDesc();
            Iterator<SimulatorDataStore.SFRFieldDesc> iterator = sfrDesc.iterator();
            while ( iterator.hasNext() ) {
                SimulatorDataStore.SFRFieldDesc sfrFieldDesc = iterator.next();
                if ( id.isEmpty() ) {
                    id += sfrFieldDesc.getName();
                    id += "_";
                    id += sfrFieldDesc.getSize();
                } else {
                    id += "_";
                    id += sfrFieldDesc.getName();
                    id += "_";
                    id += sfrFieldDesc.getSize();
                }
            }
        }
        return id;
    }

    //----------------------------------------------------------------------

    /**
     * This method is to dynamically determine the mask of some bit/field of SFR
     * due to the device limitation.
     * 
     */
    void init_updateMask_ADCON0_CHS_MASK( String deviceName ) {

        SimulatorDataStore.SFRFieldDesc sfrFieldDesc = null;
        sfrFieldDesc = getSFRField( "ADCON0", "CHS" );

        if ( sfrFieldDesc != null ) {
            final long mask = sfrFieldDesc.getMask();

            // Width mask shifted into place. Example: mask 0x0F gives 0x3C, covering bits 2-5. A
            // missing CHS field zeroes the mask, which disables channel selection bits.
            ADCConst.ADCON0_CHS_MASK = mask << ADCConst.ADCON0_CHS_SHIFT;
            if ( mask == 0x03 ) {
                helper.debugPrintln( deviceName );
            } else if ( mask == 0x07 ) {
                helper.debugPrintln( deviceName );
            } else if ( mask == 0x0F ) {
                helper.debugPrintln( deviceName );
            } else if ( mask == 0x1F ) {
                helper.debugPrintln( deviceName );
            } else {
                helper.debugPrintln( deviceName );
            }
        } else {
            ADCConst.ADCON0_CHS_MASK = 0;
            helper.debugPrintln( deviceName );
        }
    }

    //----------------------------------------------------------------------
    /**
     * some SFRs are in conflict, we check more SFRs to make
     * pinSelectionMode ok for special chips
    
     * @param deviceName 
     */
    void checkSFRs( String deviceName ) {

        // Flags parts that have ADCON1.TRIGSEL but no ANCON0 SFR; this only logs and changes no
        // state.
        String[] ADCON1bitFields = { "TRIGSEL" };
        boolean ok = doesSFRFieldsExist( "ADCON1", ADCON1bitFields );
        if ( ok ) {
            SFR ancon0 = adc.getSFR( "ANCON0" );
            if ( ancon0 == null ) {
                helper.debugPrintln( deviceName );
            }
        }

    }


    //--------------------------------------------------------------
    boolean doesSFRExist( String sfrName ) {
        final SFR sfr = adc.getSFRFromDataStore( sfrName );
        return sfr != null;
    }

    /**
     * 
     * @param sfrName
     * @param sfrFieldName
     * @return 
     */
    boolean doesSFRFieldExist( String sfrName, String sfrFieldName ) {

        SFR sfr = adc.getSFRFromDataStore( sfrName );
        return doesSFRFieldExist( sfr, sfrFieldName );
    }

    /**
     * 
     * @param sfrName
     * @param sfrFieldNames
     * @return 
     */
    protected boolean doesSFRFieldsExist( String sfrName, String[] sfrFieldNames ) {

        SFR sfr = adc.getSFRFromDataStore( sfrName );
        return doesSFRFieldsExist( sfr, sfrFieldNames );
    }

    boolean doesSFRFieldsExist( SFR sfr, String[] sfrFieldNames ) {
        // An empty name list returns true, as does a list whose fields all exist.
        boolean ret = true;
        for ( int index = 0; index < sfrFieldNames.length; index ++ ) {
            if ( doesSFRFieldExist( sfr, sfrFieldNames[index] ) == false ) {
                ret = false;
                break;
            }
        }

        return ret;
    }


    /**
     * sfrName /sfrFieldName ==> sfrFieldDesc
     * @param sfrName
     * @param sfrFieldName
     * @return
     */
    SimulatorDataStore.SFRFieldDesc getSFRField( String sfrName, String sfrFieldName ) {

        SFR sfr = adc.getSFRFromDataStore( sfrName );
        return getSFRField( sfr, sfrFieldName );
    }

    /**
     * sfr/sfrFieldName ==> sfrFieldDesc
     * @param sfr
     * @param sfrFieldName
     * @return
     */
    public SimulatorDataStore.SFRFieldDesc getSFRField( SFR sfr, String sfrFieldName ) {

        SimulatorDataStore.SFRDesc sfrDesc = null;
        SimulatorDataStore.SFRFieldDesc sfrFieldDesc = null;
        if ( sfr != null ) {
            sfrDesc = sfr.getDesc();
        }
        if ( sfrDesc != null ) {
            sfrFieldDesc = sfrDesc.getField( sfrFieldName );
        }
        return sfrFieldDesc;
    }


    /**
     * sfr / sfrFieldName
     * @param sfr
     * @param sfrFieldName
     * @return
     */
    boolean doesSFRFieldExist( SFR sfr, String sfrFieldName ) {

        final SimulatorDataStore.SFRFieldDesc sfrFieldDesc= getSFRField( sfr, sfrFieldName );
        return sfrFieldDesc != null;
    }

    long getCfgField( final String name ) {

        // Returns -1 when the configuration field is unknown. Callers testing != 0 therefore treat
        // an unknown field as set.
        long value = -1;

        final SimulatorDataStore.ConfigFieldDesc configFieldDesc = dataStore.getConfigField( name );
        if ( configFieldDesc != null ) {
            final long address = configFieldDesc.getAddress();
            final long mask = configFieldDesc.getMask();
            final Memory cfgMem = dataStore.getCFGMemory();
            // Only the masked bits are returned, and they are not shifted down.
            value = cfgMem.ReadWord( address ) & mask;
        }

        return value;
    }

    //--------------------------------------------------------------
    /**
     * get adconID according to index
     * @param index
     * @return
     */
    public String getADCONID( int index ) {
        String adconID;
        switch ( index ) {
            case 0 :
                adconID = this.adcon0ID;
                break;

            case 1:
                adconID = this.adcon1ID;
                break;

            case 2:
                adconID = this.adcon2ID;
                break;

            // An out-of-range index returns "", the same value a missing ADCON produces.
            default:
                adconID = "";
                break;
        }
        return adconID;
    }
}
