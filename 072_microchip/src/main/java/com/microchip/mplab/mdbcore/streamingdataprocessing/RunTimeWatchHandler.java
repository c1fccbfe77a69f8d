package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;

/**
 * This class implements a handler for run-time watch event consumers.  Since
 * many devices simply allow direct read access of a memory location the mid-level
 * handler will rely heavily on reads. The interface already exists, we just
 * need to get the right information provided to the low-level and back. Providing
 * a consumer on this handler allows collecting information without regard to collection
 * method or retrieval method.
 *
 */
public class RunTimeWatchHandler {
    /**
     * Constructor.
     */
    public RunTimeWatchHandler() {
    }

    /**
     * This method receives a request to set up. This method should be called
     * as part of the setup validation method to allow conflict detection
     * and retrieval of a valid PacketDecoder if one is required.
     * @param streamingDataObj The streaming data object for which the
     * consumer is involved.
     * @param tdcUtils  Low-level interface to MPLAB X
     * @return 0 for success, otherwise an error code
     */
    public int submitRequest(StreamingDataObject streamingDataObj, TdcUtilitiesInterface tdcUtils) {
        // Stays -10 for a resource or decode scheme that is not handled, or when the matching
        // default consumer is not available.
        int result = -10;
        switch (streamingDataObj.getResource()) {
            // Resource 2 is not accepted here, though removeRequest does accept it.
            case 0:
            case 1:
            case 9:
                switch (streamingDataObj.getDecodeScheme()) {
                    case 1:
                        //
                        // At this time we assume that all of the supported resources appear
                        // in the list of supported types.  This should change.
                        //
                        DefSSMConsumer defSSMConsumer = tdcUtils.getDefSSMConsumer(tdcUtils, true);
                        if (defSSMConsumer != null) {
                            result = setEndConsumer(defSSMConsumer, streamingDataObj, tdcUtils);
                        }
                        break;
                   case 2:
                        //
                        // At this time we assume that all of the supported resources appear
                        // in the list of supported types.  This should change.
                        //
                        DefICDV2Consumer defICDV2Consumer = tdcUtils.getDefICDV2Consumer(tdcUtils, true);
                        if (defICDV2Consumer != null) {
                            defICDV2Consumer.updateCapabilities(tdcUtils); // Should organize this so only need to execute once
                            result = setEndConsumer(defICDV2Consumer, streamingDataObj, tdcUtils);
                        }
                        break;
                    case 3:
                        //
                        // At this time we assume that all of the supported resources appear
                        // in the list of supported types.  This should change.
                        //
                        DefICDV3Consumer defICDV3Consumer = tdcUtils.getDefICDV3Consumer(tdcUtils, true);
                        if (defICDV3Consumer != null) {
                            defICDV3Consumer.updateCapabilities(tdcUtils); // Should organize this so only need to execute once
                            result = setEndConsumer(defICDV3Consumer, streamingDataObj, tdcUtils);
                        }
                        break;
                    case 20:
                        //
                        // At this time we assume that all of the supported resources appear
                        // in the list of supported types.  This should change.
                        //
                        DefME2RtwDcConsumer defME2RtwDcConsumer = tdcUtils.getDefME2RtwDcConsumer(tdcUtils, true);
                        if (defME2RtwDcConsumer != null) {
                            result = setEndConsumer(defME2RtwDcConsumer, streamingDataObj, tdcUtils);
                        }
                        break;
                    default:
                        break;
                }
                break;
            //
            // Just use the generic DMA read consumer for now
            //
            case 3:
                // Resource 3 does not depend on the decode scheme.
                DefGenericDMAConsumer defGenericDMAConsumer = tdcUtils.getDefGenericDMAConsumer(tdcUtils, true);
                if (defGenericDMAConsumer != null) {
                    result = setEndConsumer(defGenericDMAConsumer, streamingDataObj, tdcUtils);
                }
                break;
            default:
                break;
        }
        return result;
    }
    
    /**
     * This method receives a request to remove. This method should be called
     * as part of the setup validation method to allow conflict detection
     * and retrieval of a valid PacketDecoder if one is required.
     * @param streamingDataObj The streaming data object for which the
     * consumer is involved.
     * @param tdcUtils Low-level interface to MPLAB X
     * @return The result of the consumer's removal, -12 if the consumer was not
     * found, -4 if the resource or decode scheme is not handled
     */
    public int removeRequest(StreamingDataObject streamingDataObj, TdcUtilitiesInterface tdcUtils) {
        DefSSMConsumer defSSMConsumer;
        DefICDV2Consumer defICDV2Consumer;
        DefICDV3Consumer defICDV3Consumer;
        DefME2RtwDcConsumer defME2RtwDcConsumer;
        DefGenericDMAConsumer defGenericDMAConsumer;
        // Returned for an unhandled resource or decode scheme; -12 means the matching default
        // consumer does not exist.
        int result = -4;
        switch (streamingDataObj.getResource()) {
            case 0:
            case 1:
            case 2:
            case 9:
                switch (streamingDataObj.getDecodeScheme()) {
                    case 1:
                        // Passes false so a removal never creates a consumer that was not already
                        // there.
                        defSSMConsumer = tdcUtils.getDefSSMConsumer(tdcUtils, false);
                        if (defSSMConsumer != null) {
                            result = defSSMConsumer.removeRequest(streamingDataObj, tdcUtils);
                        } else {
                            result = -12;
                        }
                        break;
                    case 2:
                        defICDV2Consumer = tdcUtils.getDefICDV2Consumer(tdcUtils, false);
                        if (defICDV2Consumer != null) {
                            result = defICDV2Consumer.removeRequest(streamingDataObj, tdcUtils);
                        } else {
                            result = -12;
                        }
                        break;
                    case 3:
                        defICDV3Consumer = tdcUtils.getDefICDV3Consumer(tdcUtils, false);
                        if (defICDV3Consumer != null) {
                            result = defICDV3Consumer.removeRequest(streamingDataObj, tdcUtils);
                        } else {
                            result = -12;
                        }
                        break;
                    case 20:
                        defME2RtwDcConsumer = tdcUtils.getDefME2RtwDcConsumer(tdcUtils, false);
                        if (defME2RtwDcConsumer != null) {
                            result = defME2RtwDcConsumer.removeRequest(streamingDataObj, tdcUtils);
                        } else {
                            result = -12;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                defGenericDMAConsumer = tdcUtils.getDefGenericDMAConsumer(tdcUtils, false);
                if (defGenericDMAConsumer != null) {
                    result = defGenericDMAConsumer.removeRequest(streamingDataObj, tdcUtils);
                } else {
                    result = -12;
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Submits the request to the given consumer chain and adds the end consumer,
     * or a default consumer if none is set, to the streaming data object.
     */
    private int setEndConsumer(ConsumerChainInterface cc, StreamingDataObject sdo, TdcUtilitiesInterface tdcUtils) {

        DataConsumerInterface ci = sdo.getConsumer();
        boolean useLimits = true;
        int result = -12;
        // Without a consumer on the request, stream type 4 uses the application output consumer
        // and other types the data memory consumer.
        if (ci == null) {
            if (sdo.getStreamType() == 4) {
                DefAppOutConsumer defAppOutConsumer = tdcUtils.getDefAppOutConsumer(true);
                if (defAppOutConsumer != null) {
                    ci = defAppOutConsumer;
                    // The useLimits value is set but not read in this method.
                    useLimits = false;
                }
            } else {
                DefDataMemoryConsumer defDataMemoryConsumer = tdcUtils.getDefDataMemoryConsumer(true);
                if (defDataMemoryConsumer != null) {
                    ci = defDataMemoryConsumer;
                    useLimits = false;
                }
            }
        }
        if (ci != null) {
                result = cc.submitRequest(sdo, tdcUtils);
                // Any non-negative result from the chain counts as success and is reported as 0;
                // the end consumer is added only then.
                if (result >= 0) {
                    sdo.addConsumerToList(ci);
                    result = 0;
                }
        }
        return result;
    }
    
}
