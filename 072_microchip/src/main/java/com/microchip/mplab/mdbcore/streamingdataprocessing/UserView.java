/*
 * Holds four trace selection values and packs them into one extended-record long, one byte each
 * from low to high.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

/**
 * This is a class for trace entries
 *
 */
public class UserView
{
   public int cTraceSourceSelect;
   public int cTraceSelect;
   public int cTraceSubselect;
   public int cTraceRecordFormat;

   public UserView()
   {
      cTraceSourceSelect = 0;
      cTraceSelect = 0;
      cTraceSubselect = 0;
      cTraceRecordFormat = 0;
   }
   
   /**
    * Example: source 2, select 1, subselect 3, format 0 gives 0x030102 (196866); values above 255
    * spill into the next field.
    */
   public long getExtendedRecord()
   {
      long r = cTraceSourceSelect;
      r |= (long)cTraceSelect << 8;
      r |= (long)cTraceSubselect << 16;
      r |= (long)cTraceRecordFormat << 24;
      return r;
   }
}
