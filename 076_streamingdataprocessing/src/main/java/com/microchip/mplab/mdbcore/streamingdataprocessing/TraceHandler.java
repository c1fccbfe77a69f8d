/*
 * Routes a StreamingDataObject to the default consumer that decodes its resource, and attaches or
 * detaches it. submitRequest picks the consumer by resource code, creating it through
 * TdcUtilitiesInterface, and hands it to setEndConsumer. setEndConsumer makes sure a final
 * DataConsumerInterface exists before the consumer accepts the request, falling back to the
 * default trace file consumer with a chosen entry size. removeRequest follows the same resource
 * cases but looks consumers up without creating them and delegates removal to the one it finds.
 * The class keeps no state of its own.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.streamingdataprocessing.eventrecorder.DefEventRecorderTraceConsumer;

public class TraceHandler {

    /**
     * Entry sizes that setEndConsumer hands to the default trace consumer when the request brings
     * no consumer of its own.
     */
    public static final int FLPMAP_ENTRY_SIZE = 16;
    public static final int SSMEP_FLP6_ENTRY_SIZE = 6;
    public static final int SSMEP_FLP12_ENTRY_SIZE = 12;
    public static final int NONEP_FLP4_ENTRY_SIZE = 4;
    public static final int NONEP_FLP10_ENTRY_SIZE = 10;


    public TraceHandler() {
     }


    /**
     * Returns -10 when the resource code matches no case; otherwise returns the result of
     * setEndConsumer, which is 0 on success or a negative code.
     */
    public int submitRequest(StreamingDataObject streamingDataObj, TdcUtilitiesInterface tdcUtils) {
        int result = -10;
        int stream, resource;

        stream = streamingDataObj.getStreamType();
        resource = streamingDataObj.getResource();

        switch (resource) {
            // Resources 0, 4, 5 and 8 share one consumer getter that also receives the stream type
            // and resource, so one call site serves all four.
            case 0:
            case 4:
            case 5:
            case 8:
                {
                    DefITConsumer defITConsumer = tdcUtils.getDefITConsumer(stream, resource, tdcUtils, true);
                    result = setEndConsumer(defITConsumer, streamingDataObj, tdcUtils);
                }
                break;

            case 6:
                {
                    int decodescheme = streamingDataObj.getDecodeScheme();
                    // Stream type 8 with decode scheme 26 goes to DefCpFLPiFlowtrace2Consumer, and
                    // every other resource-6 request goes to DefIFlowtraceConsumer. Either
                    // consumer is given the decode scheme before the request is chained.
                    if (streamingDataObj.getStreamType() == 8 && decodescheme == 26) {
                        DefCpFLPiFlowtrace2Consumer defCpFLPiFlowtrace2Consumer = tdcUtils.getDefCpFLPiFlowtrace2Consumer(tdcUtils,true);
                        defCpFLPiFlowtrace2Consumer.setIFlowtraceDecodeScheme(decodescheme);
                        result = setEndConsumer(defCpFLPiFlowtrace2Consumer, streamingDataObj, tdcUtils);
                    } else {
                        DefIFlowtraceConsumer defIFlowtraceConsumer = tdcUtils.getDefIFlowtraceConsumer(tdcUtils,true);
                        defIFlowtraceConsumer.setIFlowtraceDecodeScheme(decodescheme);
                        result = setEndConsumer(defIFlowtraceConsumer, streamingDataObj, tdcUtils);
                    }
                }
                break;

            case 7:
                {           
                    DefSimulatorTraceConsumer defSimulatorTraceConsumer = tdcUtils.getDefSimulatorTraceConsumer(tdcUtils,true);
                    result = setEndConsumer(defSimulatorTraceConsumer, streamingDataObj, tdcUtils);
                }
                break;

            case 9:
                {
                    DefME2TraceConsumer defME2TraceConsumer = tdcUtils.getDefME2TraceConsumer(tdcUtils, true);
                    result = setEndConsumer(defME2TraceConsumer, streamingDataObj, tdcUtils);
                }
                break;

            case 10:
                {
                    DefETMInstructionTraceConsumer defETMInstructionTraceConsumer = tdcUtils.getDefETMInstructionTraceConsumer(tdcUtils, true);
                    result = setEndConsumer(defETMInstructionTraceConsumer, streamingDataObj, tdcUtils);
                }
                break;

			// The getter is named for ITM but returns a DefSwoTraceConsumer.
			case 11:
            {
                DefSwoTraceConsumer defITMTraceConsumer = tdcUtils.getDefITMTraceConsumer(tdcUtils,true);
                result = setEndConsumer(defITMTraceConsumer,streamingDataObj, tdcUtils);  
            } 
            break;

            case 12:
                {
                    DefEventRecorderTraceConsumer defEventRecorderTraceConsumer = tdcUtils.getDefEventRecorderTraceConsumer(tdcUtils, true);
                    result = setEndConsumer(defEventRecorderTraceConsumer,streamingDataObj, tdcUtils);  
                }
                break;

            // Unmatched resources leave result at -10 and request no consumer.
            default:
                break;
        }

        return(result);
    }


    /**
     * The cases here must mirror submitRequest so a submitted request can be removed; resources
     * without a case return -4.
     */
    public int removeRequest(StreamingDataObject streamingDataObj, TdcUtilitiesInterface tdcUtils) {
        // Result stays -4 for unmatched resources, and also when any consumer lookup other than
        // the one for resources 0, 4, 5 and 8 returns null. That lookup gives -12 instead.
        int result = -4;
        int stream, resource;
        stream = streamingDataObj.getStreamType();
        resource = streamingDataObj.getResource();

        switch (resource) {
            case 0:
            case 4:
            case 5:
            case 8:
                {
                    // Passes createFlag false, unlike submitRequest, and checks for null before
                    // delegating.
                    DefITConsumer defITConsumer = tdcUtils.getDefITConsumer(stream, resource, tdcUtils, false);
                    if (defITConsumer != null) {
                        result = defITConsumer.removeRequest(streamingDataObj, tdcUtils);
                    }
                    else {
                        result = -12;
                    }
                }
                break;

            case 6:
                {
                    int decodescheme = streamingDataObj.getDecodeScheme();
                    if (streamingDataObj.getStreamType() == 8 && decodescheme == 26) {
                        DefCpFLPiFlowtrace2Consumer defCpFLPiFlowtrace2Consumer = tdcUtils.getDefCpFLPiFlowtrace2Consumer(tdcUtils,false);
                        if (defCpFLPiFlowtrace2Consumer != null) {
                            result = defCpFLPiFlowtrace2Consumer.removeRequest(streamingDataObj, tdcUtils);
                        }
                    } else {
                        DefIFlowtraceConsumer defIFlowtraceConsumer = tdcUtils.getDefIFlowtraceConsumer(tdcUtils,false);
                        if (defIFlowtraceConsumer != null) {
                            result = defIFlowtraceConsumer.removeRequest(streamingDataObj, tdcUtils);
                        }
                    }
                }
                break;
                
            case 7:
                {           
                  DefSimulatorTraceConsumer defSimulatorTraceConsumer = tdcUtils.getDefSimulatorTraceConsumer(tdcUtils,false);
                  if(defSimulatorTraceConsumer != null) {
                     result = defSimulatorTraceConsumer.removeRequest(streamingDataObj, tdcUtils);
                  }
                }
                break;

            case 9:
                {
                    DefME2TraceConsumer defME2TraceConsumer = tdcUtils.getDefME2TraceConsumer(tdcUtils,false);
                    if (defME2TraceConsumer != null) {
                        result = defME2TraceConsumer.removeRequest(streamingDataObj, tdcUtils);
                    }
                }
                break;

            case 10:
                {
                    DefETMInstructionTraceConsumer defETMInstructionTraceConsumer = tdcUtils.getDefETMInstructionTraceConsumer(tdcUtils, false);
                    if (defETMInstructionTraceConsumer != null) {
                        result = defETMInstructionTraceConsumer.removeRequest(streamingDataObj, tdcUtils);
                    }
                }
                break;

            case 11:
                {
                    DefSwoTraceConsumer defITMTraceConsumer = tdcUtils.getDefITMTraceConsumer(tdcUtils, false);
                    if (defITMTraceConsumer != null) {
                        result = defITMTraceConsumer.removeRequest(streamingDataObj, tdcUtils);
                    }
                }
                break;

            case 12:
                {
                    DefEventRecorderTraceConsumer defEventRecorderTraceConsumer = tdcUtils.getDefEventRecorderTraceConsumer(tdcUtils, false);
                    if (defEventRecorderTraceConsumer != null) {
                        result = defEventRecorderTraceConsumer.removeRequest(streamingDataObj, tdcUtils);
                    }
                }
                break;

            default:
                break;
        }

        return(result);
    }


    /**
     * Chains cc toward a final consumer. If the request has none, the default trace consumer is
     * fetched with createFlag true, given an entry size and used as the end consumer; if that
     * getter returns null, nothing is submitted and -12 comes back. Otherwise cc.submitRequest
     * runs. A non-negative result registers the end consumer on the request through
     * addConsumerToList and is reported as 0, while a negative one is returned unchanged without
     * registering.
     */
    private int setEndConsumer(ConsumerChainInterface cc, StreamingDataObject sdo, TdcUtilitiesInterface tdcUtils) {
        DataConsumerInterface ci = sdo.getConsumer();
        boolean useLimits = true;
        int result = -12;

        if(ci == null) {
            int entrySize;

            // Entry size by request: resource 7 gives 42, stream type 8 is settled below, and
            // anything else gives 13. Resource is tested first, so a resource-7 request with
            // stream type 8 still gets 42.
            if(sdo.getResource() == 7) {
                entrySize = 42;
            } else if(sdo.getStreamType() == 8) {
                // Example: a stream-type-8 request with sub-selection 1 gets FLPMAP_ENTRY_SIZE,
                // 16. With sub-selection 0 it gets the DefITConsumer's next record size, or 6 when
                // cc is any other consumer.
                int fromConsumer = SSMEP_FLP6_ENTRY_SIZE;   // use this one as default
                
                if((cc != null) && (cc instanceof DefITConsumer)) {
                    fromConsumer = ((DefITConsumer)cc).GetNextRecordSize(null, 0, 0);
                }

                // The request must carry a TraceAccessInfo here, since its sub-selection is read
                // directly.
                TraceAccessInfo tai = sdo.getTraceAccessInfo();
                int ss = tai.GetSubSelection();
                
                switch (ss) {
                    case 1:
                        entrySize = FLPMAP_ENTRY_SIZE;
                        break;

                    default:
                        entrySize = fromConsumer;
                        break;
                }
            } else {
                entrySize = 13;
            }

            DefTraceConsumer defTraceConsumer = tdcUtils.getDefTraceConsumer(true);
            if (defTraceConsumer != null) {
                // for trace file consumer, encode entry size
                defTraceConsumer.setEntrySize(entrySize);
                ci = defTraceConsumer;
                useLimits = false;
            }
        }

        if (ci != null) {
            // put the end consumer in the chain (this may create a chain )
            result = cc.submitRequest(sdo, tdcUtils);

            // The end consumer is recorded only after the chain accepts the request, so a rejected
            // request gets no consumer added to its list.
            if (result >= 0) {
                // pass info to the interface comm chain
                sdo.addConsumerToList(ci);

                result = 0;
            }
        }

        return(result);
    }

}
