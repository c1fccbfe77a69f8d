package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC.ADC;
import com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC.EventHandler_ADxCSSL;

public class HL_ADC extends ADC {
    public HL_ADC(String moduleName) {
        super(moduleName);
    }

    /**
     * Initializes the peripheral and sets the ADC type
     * 
     * @param DS SFR Data Store
     * @param PD Peripheral Descriptor
     */
    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);
        // Must follow super.init, because the field lookup depends on the SFR descriptions it
        // loads.
        setADCType();
    }
    
    @Override
    protected void init_SFR(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init_SFR(DS, PD);
        adcssl = getSFR("ADCSSL");
        // Devices without an ADCSSL register get no observer and leave adcssl null.
        if(adcssl != null) {
            adcssl.addObserver(new EventHandler_ADxCSSL(this));
        }
    }

    /**
     * Returns adpcfg value
     * 
     * @return long containing adpcfg value
     */
    @Override
    protected long getANPins() {
        return getAdpcfg();
    }

    /**
     * Returns adcssl value
     * 
     * @return long containing adcssl value
     */
    @Override
    protected long getADCSS() {
        // Assumes ADCSSL exists; on a device without it adcssl is null and this read throws.
        return adcssl.read();
    }

    /**
     * Resets peripheral to instantiation settings.
     */
    @Override
    public void reset() {
        super.reset();
    }

    /**
     * Returns contents of ADPCFG
     * 
     * @return long reflecting adpcfg runtime settings
     */
    protected long getAdpcfg() {
        return adpcfg.read();
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // The following enums and functions are necessary to deal with the variants
    // that are annoyingly  modeling device architectural differences with
    // field presence.
    //
    ////////////////////////////////////////////////////////////////////////////

    enum EADCType { HADC, LADC, Unknown}

    /**
     * Returns adc type as enumeration
     *
     * @return adc enum
     */
    EADCType getADCType() {
        // The type comes from which fields the device description has, not from the device name
        // lists below.
        EADCType returnType = EADCType.Unknown;
        SimulatorDataStore.SFRFieldDesc SIMSAM = getSFRFieldDesc("SIMSAM");
        if (SIMSAM == null) {
            // A device without the SIMSAM field is treated as LADC, and one with it as HADC, so
            // Unknown is never returned here.
            returnType = EADCType.LADC;  // SIMSAM field is absent as LADC
        } else {
            returnType = EADCType.HADC;
        }
        return returnType;
    }

    /**
     * Name match ignores case and keeps scanning after a hit. An empty array gives false.
     */
    boolean isInTheArray(String deviceName, String[] array){
        boolean returnValue = false;
        for(int i = 0; i < array.length; i++) {
            if (array[i].compareToIgnoreCase(deviceName) == 0) {
                returnValue = true;
            }
        }
        return returnValue;
    }

    /**
     * Queries class as to ADC type and attempts to set HS property correctly
     */
    void setADCType() {
        adcType = getADCType();
        // Unknown leaves the HS setting unchanged.
        if (adcType == EADCType.HADC){
            setHS(true);
        } else if (adcType == EADCType.LADC) {
            setHS(false);
        }
    }

    EADCType adcType;
    /**
     * These name lists are not read by the type detection in this class, which uses field presence
     * only.
     */
    String[] HADC_Devices = {
            "dspic30f2005","dspic30f2010","dspic30f2010a","dspic30f2010e","dspic30f2022ps",
            "dspic30f3010","dspic30f3010e","dspic30f3011","dspic30f3011e","dspic30f4011",
	    "dspic30f4011e","dspic30f4012","dspic30f4012e","dspic30f5015","dspic30f5015e",
            "dspic30f5016","dspic30f6010","dspic30f6010a","dspic30f6015"
    };
    String[] LADC_Devices = {
            "dspic30f2011","dspic30f2011e","dspic30f2012","dspic30f2012e","dspic30f3012",
            "dspic30f3012e","dspic30f3013","dspic30f3013e","dspic30f3014","dspic30f3014e",
	    "dspic30f4013","dspic30f4013e","dspic30f5011","dspic30f5011e","dspic30f5013",
            "dspic30f5013e","dspic30f6011","dspic30f6011a","dspic30f6012","dspic30f6012a",
            "dspic30f6013","dspic30f6013a","dspic30f6014","dspic30f6014a"
    };

    SFR adcssl;
}
