package com.microchip.mplab.mdbcore.simulator;

/**
 *this is a default implementation of a Signal for use use by an internal pin class
 */

public class SignalDefault implements Signal {

   protected double analogValue = 0;
   protected String name = null;
   protected int ppsVal = 0;
   protected int ppsGroup = 0;

   protected Pin.PinState state = Pin.PinState.LOW;
   protected Pin.IOState ioState = Pin.IOState.INPUT;
   protected boolean ioStateSet = false;

   /**
    * This field is static, so each constructor call with a voltage changes the threshold and the
    * HIGH level for every signal.
    */
   protected static double nominalVoltage = 5.0;

   /**
    * ctor taking the nominal voltage for the simulation and the description of the signal
    * @param nominalvoltage
    * @param signalDesc
    */
   public SignalDefault(double nominalvoltage, SimulatorDataStore.SignalDesc signalDesc) {
       nominalVoltage = nominalvoltage;
       this.name = signalDesc.getName();
       this.ppsVal = signalDesc.getPPSVal();
       this.ppsGroup = signalDesc.getPPSGroup();
       // Signals start as INPUT unless described as outputs, and ioStateSet stays false until
       // setIOState is called.
       if(signalDesc.getIOType() == Pin.IOType.OUTPUT) {
           ioState = Pin.IOState.OUTPUT;
       }
   }

   public SignalDefault(String name) {
       this.name = name;
   }

   //not implemented
   SignalDefault() {
     throw new java.lang.UnsupportedOperationException("Not yet implemented");
   }

   /**
    *
    * @return (double) analog value
    */
   public double getAnalogValue() {
    return analogValue;
   }
   /**
    * get the name of this signal
    * @return String representing the name of this signal
    */
   public String getName() {
         return name;
   }

   /**
    * The number for this signal in the ppsPin group.  Can be 0
    */
   public int getPPSVal() {
       return ppsVal;
   }
   /**
    *
    * @return the pps group for this signal
    *
    */
   public int getPPSGroup() {
       return ppsGroup;
   }
   /**
    * @return IO_State; the Direction of this signal
    */
   public Pin.IOState getDirection() {
         return ioState;
   }
     /**
     *
     * @return IOState for the signal
     */
    public Pin.IOState getIOState() {
        return ioState;
    }
    /**
     * This method returns true once setIOState has been called.
     */
    public boolean getIOStateSet() {
        return ioStateSet;
    }

   /**
    * @return PinState; the current digital state of this signal
    */
   public Pin.PinState get() {
         return state;
   }

   public void set(Pin.PinState newState) {
       state = newState;
       // A digital write forces the analog value to the rail, giving nominalVoltage or 0.0 and
       // nothing in between.
       if(state == Pin.PinState.HIGH) {
           analogValue = nominalVoltage;
       }
       else analogValue = 0.0;
   }

    public void setAnalogValue(double newVal) {
        analogValue = newVal;
        // The threshold is half of nominal, e.g. 2.5 V at 5.0 V, and a value exactly at 2.5 reads
        // HIGH.
        if(analogValue >= nominalVoltage/2.) {
            state = Pin.PinState.HIGH;
        }
        else {
            state = Pin.PinState.LOW;
        }
    }

    public void setIOState(Pin.IOState newIOState) {
        this.ioState = newIOState;
        ioStateSet = true;
    }
}
