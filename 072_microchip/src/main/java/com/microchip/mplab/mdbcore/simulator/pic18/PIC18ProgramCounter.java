package com.microchip.mplab.mdbcore.simulator.pic18;

import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class PIC18ProgramCounter{

    //VARIABLES
    // references to pieces of the datastore
    protected SimulatorDataStore dataStore = null;

    // SFR references
    protected SFR PCL = null;
    protected PCLObserver pclObserver = null;
    protected SFR PCLATH = null;
    protected SFR PCLATU = null;

    // data characteristics
    protected long pcInc;
    /**
     * pcInc and maxPC come from the datastore; getNextPC and incPC wrap any result at or above
     * maxPC to 0.
     */
    protected long maxPC;
    
    // variables to track the PC
    protected long pc = 0;
    // track a previously latched PC
    protected long latchedPC = Long.MAX_VALUE;
    // flag to tell if the PC itself is updating the registers
    protected boolean updating = false;
    
    //INITIALIZATION
    /**
     * Constructor
     */
    public PIC18ProgramCounter(){
        // initialize all vars
        this.dataStore = null;
        this.pc = 0;
    }

    /**
     * Initialize this counter by giving it a link to the datastore
     * @param DS Link to the datastore of this simulator
     */
    public void init (SimulatorDataStore DS){
        // save the relevant pieces
        dataStore = DS;
        pcInc = dataStore.getProgInc();
        maxPC = dataStore.getMaxPC();
        
        Processor processor = dataStore.getProcessor();
        SFRSet sfrSet = processor.getSFRSet();
        PCL = sfrSet.getSFR("PCL");
        PCLATH = sfrSet.getSFR("PCLATH");
        PCLATU = sfrSet.getSFR("PCLATU");

        if (PCL != null){
            // listen for both changes to and reads of PCL
            pclObserver = new PCLObserver();
            PCL.addObserver(pclObserver,
                            SFR.SFRObserver.SFRObserverType.BOTH);
        }
        
        // make absolutely sure we start at address zero
        pc = 0;
    }


    /****************************/
    /**
     * Ask for the current PC value
     * @return the user PC value
     */
    public long getPC(){return pc;}


    /****************************/
    /**
     * Ask for the next PC value
     * @return the PC value after one increment
     */
    public long getNextPC(){
        long nextPC = pc + pcInc;
        if (nextPC >= maxPC){
            nextPC = 0;
        }
        return nextPC;
    }


    /**************************/
    /**
     * Set the PC to a new location.
     * @param newPC
     */
    public void setPC (long newPC){
        // wrap the input value into the valid address range
        pc = newPC % maxPC;
        // also store this in the PCL so it has the right value
        updating = true;
        PCL.writeWithoutNotify(pc & 0xFF);
        updating = false;
    }
    

    /**************************/
    /**
     * Increment the stored PC value.
     */
    public void incPC (){
        long newPC = pc + pcInc;
        if (newPC >= maxPC){
            newPC = 0;
        }
        setPC(newPC);
    }



    //******************************************************
    /**
     * Class used to observe PCL and keep it consistent with the PC,
     * PCLATH and PCLATU.
     */
    protected class PCLObserver implements SFR.SFRObserver{
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source){
            if (!updating){
                // An internal change to PCL loads the whole PC from PCLATU:PCLATH:PCL; e.g. 0x01,
                // 0x23, 0x45 gives 0x012345.
                if ((event == SFREvent.SFR_CHANGED) && (source == SFREventSource.INTERNAL)){
                    setPC(PCLATU.read() << 16
                        | PCLATH.read() << 8
                        | PCL.read());
                } else if (event == SFREvent.SFR_READ){
                    // copy the upper bytes of the PC into PCLATU/H;
                    // updating is set so this observer ignores these writes
                    updating = true;
                    PCLATU.writeWithoutNotify((pc >> 16) & 0xFF);
                    PCLATH.writeWithoutNotify((pc >> 8) & 0xFF);
                    updating = false;
                }
            }
        }
    }


    /**************************/
    /**
     * Latch this current PC value so that it may be used by other 
     * downstream devices and operations in this frame.
     */
    public void latchPC(){
        latchedPC = pc;
    }


    /**************************/
    /**
     * Ask for the previously latched PC value
     * @return the latched PC
     */
    public long getLatchedPC(){
        return latchedPC;
    }
    
}
