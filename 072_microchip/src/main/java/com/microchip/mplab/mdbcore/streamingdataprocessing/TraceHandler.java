/*
 * Routes a streaming data object to the consumer chain for its resource when a stream is added or
 * removed. submitRequest has tdcUtils create the chain consumer if needed, then setEndConsumer
 * attaches an end consumer and submits the object to the chain. When the object has no end
 * consumer of its own, the default trace consumer is used with a fixed entry size. removeRequest
 * fetches the same chain consumer without creating it and passes the removal on.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;

public class TraceHandler
{
   /**
    * Record sizes; of these, only FLPMAP_ENTRY_SIZE is used in this class, for function-profile
    * subselection 1.
    */
   public static final int FLPMAP_ENTRY_SIZE = 16;
   public static final int SSMEP_FLP6_ENTRY_SIZE = 6;
   public static final int SSMEP_FLP12_ENTRY_SIZE = 12;
   public static final int NONEP_FLP4_ENTRY_SIZE = 4;
   public static final int NONEP_FLP10_ENTRY_SIZE = 10;

   /**
    * Submit a data request to add the tdc to the data streaming
    * @param streamingDataObj the tdc to stream out
    * @param tdcUtils to get the resources objects
    * @return return parameter can be converted to a text message
    *
    * @see StreamingDataMediator#getErrorDescription(int) getErrorDescription
    */
   public int submitRequest(StreamingDataObject streamingDataObj,
                            TdcUtilitiesInterface tdcUtils)
   {
      // Resources with no case below, such as DMA, the app in/out resources or
      // SDC_RESOURCE_DEFAULT, return -10.
      int result = -10;
      int streamType = streamingDataObj.getStreamType();
      int resource = streamingDataObj.getResource();
      switch (resource)
      {
         case StreamingDataCapabilities.SDC_RESOURCE_DEBUGGER_DATACAPTURE:
         case StreamingDataCapabilities.SDC_RESOURCE_DEBUGGER_STREAMOUT:
         case StreamingDataCapabilities.SDC_RESOURCE_PORT:
         case StreamingDataCapabilities.SDC_RESOURCE_SPI:
         {
            // create is true here so the chain consumer is made when missing; removeRequest passes
            // false and never creates one.
            DefITConsumer defITConsumer =
               tdcUtils.getDefITConsumer(streamType, resource, tdcUtils, true);
            result = setEndConsumer(defITConsumer, streamingDataObj, tdcUtils);
            break;
         }
         case StreamingDataCapabilities.SDC_RESOURCE_IFLOWTRACE:
         {
            DefIFlowtraceConsumer defIFlowtraceConsumer =
               tdcUtils.getDefIFlowtraceConsumer(tdcUtils, true);
            int decodescheme = streamingDataObj.getDecodeScheme();
            // The decode scheme is set on the consumer before the request is submitted through
            // setEndConsumer.
            defIFlowtraceConsumer.setIFlowtraceDecodeScheme(decodescheme);
            result = setEndConsumer(defIFlowtraceConsumer, streamingDataObj, tdcUtils);
            break;
         }
         case StreamingDataCapabilities.SDC_RESOURCE_SIMULATOR:
         {
            DefSimulatorTraceConsumer defSimulatorTraceConsumer =
               tdcUtils.getDefSimulatorTraceConsumer(tdcUtils, true);
            result = setEndConsumer(defSimulatorTraceConsumer, streamingDataObj, tdcUtils);
            break;
         }
         case StreamingDataCapabilities.SDC_RESOURCE_ME2TRACE:
         {
            DefME2TraceConsumer defME2TraceConsumer =
               tdcUtils.getDefME2TraceConsumer(tdcUtils, true);
            result = setEndConsumer(defME2TraceConsumer, streamingDataObj, tdcUtils);
            break;
         }

         default:
         {
            break;
         }
      }

      return result;
   }

   /**
    * Remove a data request to remove the tdc to the data streaming
    * @param streamingDataObj the tdc to stop streaming out
    * @param tdcUtils to get the resources objects
    * @return return parameter can be converted to a text message
    *
    * @see StreamingDataMediator#getErrorDescription(int) getErrorDescription
    */
   public int removeRequest(StreamingDataObject streamingDataObj,
                            TdcUtilitiesInterface tdcUtils)
   {
      // -4 stays when no case matches and when the iFlowtrace, simulator or ME2 trace consumer
      // does not exist; only the four IT resources report a missing consumer as -12.
      int result = -4;
      int streamType = streamingDataObj.getStreamType();
      int resource = streamingDataObj.getResource();
      switch (resource)
      {
         case StreamingDataCapabilities.SDC_RESOURCE_DEBUGGER_DATACAPTURE:
         case StreamingDataCapabilities.SDC_RESOURCE_DEBUGGER_STREAMOUT:
         case StreamingDataCapabilities.SDC_RESOURCE_PORT:
         case StreamingDataCapabilities.SDC_RESOURCE_SPI:
         {
            DefITConsumer defITConsumer =
               tdcUtils.getDefITConsumer(streamType, resource, tdcUtils, false);
            if (defITConsumer != null)
            {
               result = defITConsumer.removeRequest(streamingDataObj, tdcUtils);
            }
            else
            {
               result = -12;
            }
            break;
         }
         case StreamingDataCapabilities.SDC_RESOURCE_IFLOWTRACE:
         {
            DefIFlowtraceConsumer defIFlowtraceConsumer =
               tdcUtils.getDefIFlowtraceConsumer(tdcUtils, false);
            if (defIFlowtraceConsumer != null)
            {
               result = defIFlowtraceConsumer.removeRequest(streamingDataObj, tdcUtils);
            }
            break;
         }
         case StreamingDataCapabilities.SDC_RESOURCE_SIMULATOR:
         {
             DefSimulatorTraceConsumer defSimulatorTraceConsumer =
               tdcUtils.getDefSimulatorTraceConsumer(tdcUtils, false);
            if (defSimulatorTraceConsumer != null)
            {
               result = defSimulatorTraceConsumer.removeRequest(streamingDataObj, tdcUtils);
            }
            break;
         }
         case StreamingDataCapabilities.SDC_RESOURCE_ME2TRACE:
         {
            DefME2TraceConsumer defME2TraceConsumer =
               tdcUtils.getDefME2TraceConsumer(tdcUtils, false);
            if (defME2TraceConsumer != null)
            {
               result = defME2TraceConsumer.removeRequest(streamingDataObj, tdcUtils);
            }
            break;
         }

         default:
         {
            break;
         }
      }

      return result;
   }

   /**
    * Returns 0 on success, -12 when no end consumer is available, or the negative code from
    * cc.submitRequest. Without the object's own consumer, the default trace consumer is sized as
    * follows: simulator resource 42, function profile 16 for subselection 1, otherwise the
    * DefITConsumer's next record size or 6 for other chains, and anything else 13.
    */
   private int setEndConsumer(ConsumerChainInterface cc, StreamingDataObject sdo,
                              TdcUtilitiesInterface tdcUtils)
   {
      DataConsumerInterface ci = sdo.getConsumer();
      boolean useLimits = true;
      int result = -12;
      if (ci == null)
      {
         // no consumer attached, so the default trace consumer is used
         int entrySize;
         if (sdo.getResource() == StreamingDataCapabilities.SDC_RESOURCE_SIMULATOR)
         {
            entrySize = 42;
         }
         else if (sdo.getStreamType() == StreamingDataCapabilities.SDC_STREAM_TYPE_FUNCTION_PROFILE)
         {
            // used when cc is not a DefITConsumer
            int fromConsumer = 6;

            if (cc != null && cc instanceof DefITConsumer)
            {
               // if this consumer specifies the variable size
               fromConsumer = ((DefITConsumer)cc).GetNextRecordSize(null, 0, 0);
            }
            TraceAccessInfo tai = sdo.getTraceAccessInfo();
            int ss = tai.GetSubSelection();
            switch (ss)
            {
               case 1:
               {
                  entrySize = FLPMAP_ENTRY_SIZE;
                  break;
               }
               default:
               {
                  // For example, a function-profile stream with subselection 0 on an IFlowtrace
                  // chain is not a DefITConsumer, so it gets 6.
                  entrySize = fromConsumer;
                  break;
               }
            }
         }
         else
         {
            entrySize = 13;
         }

         // Created if missing; if this still returns null, ci stays null and the method returns
         // -12 without submitting.
         DefTraceConsumer defTraceConsumer = tdcUtils.getDefTraceConsumer(true);
         if (defTraceConsumer != null)
         {
            defTraceConsumer.setEntrySize(entrySize);
            ci = defTraceConsumer;
            useLimits = false;
         }
      }

      if (ci != null)
      {
         // The end consumer joins the object's list only after the chain accepts the request, so a
         // rejected submit leaves the list unchanged; any non-negative result becomes 0.
         if ((result = cc.submitRequest(sdo, tdcUtils)) >= 0)
         {
            sdo.addConsumerToList(ci);
            result = 0;
         }
      }

      return result;
   }
}
