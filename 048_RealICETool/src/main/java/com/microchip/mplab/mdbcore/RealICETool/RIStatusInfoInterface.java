package com.microchip.mplab.mdbcore.RealICETool;

/**
The interface for status data + data about status bits.
 */
public interface RIStatusInfoInterface {

   /**
    * Type selects which error table ReportFirstError checks.
    */
   public enum Type {Init, Idle, CheckTarget, PgmOp, BlankCheckOp, Debugging};

   // use the status object and the type of op to determine 
   // the first error, if any, that occurred
   public StatusBitInfo ReportFirstError(RIStatusData Status, Type type);

}
