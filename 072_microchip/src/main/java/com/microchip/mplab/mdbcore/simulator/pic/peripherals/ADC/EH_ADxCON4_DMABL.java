/*
 * Reads the DMABL field of a control register on each write and maps its code to a DMA buffer size
 * through a power-of-two table.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class EH_ADxCON4_DMABL  extends EH_ADCON_base
{
    public EH_ADxCON4_DMABL()
    {
        arraySRFID = new String[1];
        arraySRFID[0] = "DMABL";
    }
    long  SHIFT_DMABL;
    long  MASK_DMABL;

    long  dmabl;      // unmapped number

    /**
     * Index n maps to 2 to the power n, so codes 0 to 7 give 1 to 128; for example, code 5 gives
     * 32.
     */
    final long MAP_DMA_BUFFER_SIZE[] = {1,2,4,8,16, 32, 64, 128};

    @Override
    protected void init_shift_mask(SFR adcon)
    {
        SimulatorDataStore.SFRFieldDesc sfrField = adcFeature.getSFRField(adcon, "DMABL");
        SHIFT_DMABL = sfrField.getBit();
        MASK_DMABL = sfrField.getMask();
    }

    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source)
    {
        adcon = generator.read();
        dmabl = (adcon >> (int) SHIFT_DMABL) & MASK_DMABL;
        updateADCState();
    }

    @Override
    protected void decodeSFRFields() {}

    @Override
    protected void updateADCState()
    {
        long dmbBufferSize = 0;  // according to actual PIC doc which varies per PIC
        // Codes of 8 or more fall outside the table and leave the size at 0.
        if (dmabl < MAP_DMA_BUFFER_SIZE.length)
        {
            dmbBufferSize = MAP_DMA_BUFFER_SIZE[(int) dmabl];
        }
    }
}
