/*
 * Watches a register that holds a TRIGSEL field, decodes the field on each update and sets the
 * matching ADC trigger source. The constructor fills the value-to-source table. init then picks
 * the shift and mask according to which of the three registered SFR IDs matched. update looks the
 * decoded value up in that table.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld.ADC;

import java.util.HashMap;
import java.util.Map;

public class EH_ADCON2_TRIGSEL extends EventHandler_ADCON_base
{
    
    EH_ADCON2_TRIGSEL()
    {
        arraySRFID = new String[3];
        arraySRFID[0] = "CHSN0_1_CHSN1_1_CHSN2_1_CHSN3_1_TRIGSEL0_1_TRIGSEL1_1_TRIGSEL2_1_TRIGSEL3_1";
        arraySRFID[1] = "TRIGSEL_3";
        arraySRFID[2] = "TRIGSEL_4";

        
        // The table has to exist before any update, because update reads it without a null check.
        initTriggerSourceMap();
    }

        
    
    @Override
    protected void init_shift_mask(SFR adcon1) 
    {
        SimulatorDataStore.SFRFieldDesc fieldDesc;

        
        // For the first ID the field is located through TRIGSEL0, its lowest bit, and a fixed mask
        // of 0x00f covers four bits from that position.
        if (sfrID.equalsIgnoreCase(arraySRFID[0]))
        {
            fieldDesc = adcFeature.getSFRField(adcon1, "TRIGSEL0");   
            SHIFT_TRIGSEL = fieldDesc.getBit(); 
            MASK_TRIGSEL = 0x00f;
        }
        else
        {
            fieldDesc = adcFeature.getSFRField(adcon1, "TRIGSEL");   
            SHIFT_TRIGSEL = fieldDesc.getBit(); 
            MASK_TRIGSEL = fieldDesc.getMask();
        }
    }
    

    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) 
    {
        long valueADCON = generator.read();
        
        int trigsel = (int)(( valueADCON>>SHIFT_TRIGSEL) & MASK_TRIGSEL );
        
        // Values missing from the table, such as 0 or 3, leave the current trigger source
        // unchanged. For example, a field value of 0x5 selects PSMC1_raisingEdge.
        if (mapTriggerSource.containsKey(trigsel))
        {
            ADC.TriggerSource triggerSource = mapTriggerSource.get(trigsel);
            adc.setTriggerSource(triggerSource);
        }
    }
    
    
    final void initTriggerSourceMap()
    {
        mapTriggerSource = new HashMap<Integer, ADC.TriggerSource>();
        mapTriggerSource.put(0x1,  ADC.TriggerSource.CCP1);
        mapTriggerSource.put(0x2,  ADC.TriggerSource.CCP2);
        mapTriggerSource.put(0x4,  ADC.TriggerSource.PSMC1_periodMatch);
        mapTriggerSource.put(0x5,  ADC.TriggerSource.PSMC1_raisingEdge);
        mapTriggerSource.put(0x6,  ADC.TriggerSource.PSMC1_failingEdge);
        mapTriggerSource.put(0x7,  ADC.TriggerSource.PSMC2_periodMatch);
        mapTriggerSource.put(0x8,  ADC.TriggerSource.PSMC2_raisingEdge);
        mapTriggerSource.put(0x9,  ADC.TriggerSource.PSMC2_failingEdge);
    }
    
    
    long   MASK_TRIGSEL;
    long SHIFT_TRIGSEL;
    Map<Integer, ADC.TriggerSource> mapTriggerSource;
}
