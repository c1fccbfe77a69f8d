package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.DozeMode;

import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.peripherals.DozeMode.DozeField.DozeSFR;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.ProcessorWakeSource;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;

public class DozeMode extends PeripheralDefault
{
    /**
     * Maps the 3-bit DOZE field to a core clock divisor, e.g. raw 3 gives 1:8.
     */
    private int[] scalerLookup = {1,2,4,8,16,32,64,128};
    private int scalerValue = 0;
    private Processor processor = null;
    private boolean recoverOnInterrupt = false;
    private boolean dozeEnabled = false;  
    private PeripheralSFRData<DozeSFR,DozeField> sfrData = null;  
    private InterruptObserver processorInterruptObserver = null;
    
    
    private class InterruptObserver implements Processor.ProcessorObserver
    {
        
        public void notify(Processor.ProcessorObserver.ProcessorEvent event, Object eventObject)
        {
            //If an interrupt occurs, the DOZE bits are cleared if recover on interrupt is enabled
            if(event == Processor.ProcessorObserver.ProcessorEvent.INTERRUPT_OCCURRED)
            {
                recoverOnInterrupt();
            }
        }
    }  
    
    private class DozeSFRObserver implements SFR.SFRObserver
    {   
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source)
        {       
            // Only internal changes are handled; reacting to other sources would re-run configure
            // on writes this class did not ask for.
            if(event == SFR.SFRObserver.SFREvent.SFR_CHANGED && source == SFR.SFRObserver.SFREventSource.INTERNAL)
            {                
                long val;
                //store the original value of CLKDIV in the backup register
                sfrData.takeSnapshot(DozeSFR.CLKDIV);
                //get the new value written
                val = generator.read();
                //mirror the value written to the CLKDIV register
                sfrData.setStoredValue(DozeSFR.CLKDIV, val);
                //run the configuration function
                configure(val);
            }
        }
    }
    
    public DozeMode(String name)
    {
        super(name);
        scalerValue = 1;
        dozeEnabled = false;
        recoverOnInterrupt = false;
    }
    
    /**
     * Fields are read from the written value, not the register, so the value passed in decides the
     * mode.
     */
    private void configure(long val)
    {   
        //Get the core scaler
        int rawScaler = (int)sfrData.getFieldValue(DozeSFR.CLKDIV, DozeField.DOZE, val);
        // Out-of-range values keep the previous divisor instead of indexing past the table.
        if(rawScaler >= 0 && rawScaler <= 7)
        {
            scalerValue = scalerLookup[rawScaler];
        }
        //Determine if Doze mode is enabled
        int rawDoze = (int)sfrData.getFieldValue(DozeSFR.CLKDIV, DozeField.DOZEN, val);
        if(rawDoze == 0)
        {
            //If Doze was disabled, set the processor to the RUN mode
            dozeEnabled = false;
            // Leaving Doze names a wake source, while entering it passes null.
            processor.requestOperatingMode(OperatingMode.RUN, ProcessorWakeSource.DOZE_CONFIGURATION);
        }
        else if(rawDoze ==1)
        {
            //If doze was enabled, set the processor to Doze mode
            dozeEnabled = true;
            processor.requestOperatingMode(OperatingMode.DOZE, null);
        }
        //Determine if Doze mode will recover on interrupt if the processor is in Doze mode
        int rawROI = (int)sfrData.getFieldValue(DozeSFR.CLKDIV, DozeField.ROI, val);
        // A value other than 0 or 1 leaves recovery as it was.
        if(rawROI == 0)
        {
            //If Roi has been cleared, the Recover on interrupt is disabled
            recoverOnInterrupt = false;
        }
        else if(rawROI == 1)
        {
            //If Roi has been set, the Recover on interrupt is enabled
            //When interrupt occurs, CLKDIV.DOZE will be cleared
            recoverOnInterrupt = true;
        }
    }
    
    public int getCoreScaler()
    {
        return scalerValue;
    }
    
    public boolean isEnabled()
    {
        return dozeEnabled;
    }
    
    /**
     * Runs on every interrupt but acts only while ROI was last seen set.
     */
    private void recoverOnInterrupt()
    {
        if(this.recoverOnInterrupt == true)
        {
            //Clear DOZE and DOZEN bits
            //This will put the processor back into RUN mode
            long clkdivVal = sfrData.getMappedSFR(DozeSFR.CLKDIV).read();
            clkdivVal = sfrData.setFieldValue(DozeSFR.CLKDIV, DozeField.DOZEN, clkdivVal, 0L);
            clkdivVal = sfrData.setFieldValue(DozeSFR.CLKDIV, DozeField.DOZE, clkdivVal, 0L);
            // This write raises an SFR change, and when that change is reported as internal the
            // observer re-runs configure with DOZEN clear, which requests RUN mode.
            sfrData.getMappedSFR(DozeSFR.CLKDIV).write(clkdivVal);            
        }
    }
      
    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD)
    {
        processor = DS.getProcessor();
        String argPattern = PD.getParam(0).getPattern();
        //populate the PeripheralSFRData with the SFRs
        sfrData = new PeripheralSFRData<DozeSFR,DozeField>(DS, PD, argPattern, DozeSFR.class, DozeField.class, null);
        SFR sfrCLKDIV = sfrData.getMappedSFR(DozeSFR.CLKDIV);
        // With no CLKDIV mapped, neither observer is attached, so the mode stays at its
        // constructor defaults.
        if(sfrCLKDIV != null)
        {
            sfrCLKDIV.addObserver(new DozeSFRObserver());
            processorInterruptObserver = new InterruptObserver();
            processor.addObserver(processorInterruptObserver);
        }        
    }   
}
