/*
 * Routes a runtime-watch request to a default consumer chain that is chosen by the object's
 * resource and decode scheme and fetched from tdcUtils. The chain either registers the request
 * through setEndConsumer or removes it. setEndConsumer makes sure the object has an end consumer
 * and submits to the chain. Only on success does it record that consumer in the object's list.
 * When no branch matches, submitRequest returns -10 and removeRequest returns -4, and -12 means a
 * chain or end consumer could not be found.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;

//********************************************************************
// Class Name: RunTimeWatchHandler
// Description:
//  This class handles a runtimewatch type request by sorting 
//  the call to the appropriate ConsumerChain.
//
//********************************************************************
 public class RunTimeWatchHandler {
    
     // Used for both data and register watches; the request is routed
     //  by resource and decode scheme.
    public int submitRequest(StreamingDataObject streamingDataObj, TdcUtilitiesInterface tdcUtils){
        // The value stays -10 when no resource or decode-scheme branch matches, and also when the
        // selected chain getter returns null.
        int result = -10;
        // Resources 0, 1 and 9 share one decode-scheme dispatch; the other resources route on the
        // resource alone or on a single accepted scheme.
        switch (streamingDataObj.getResource()){
            case 0:
            case 1:
            case 9:
                switch (streamingDataObj.getDecodeScheme()){
                    case 1:
                        // Submission passes true to the chain getter, while removal passes false
                        // for these decode schemes.
                        DefSSMConsumer defSSMConsumer = tdcUtils.getDefSSMConsumer(tdcUtils,true);
                        if (defSSMConsumer
                                != null) {
                            result = setEndConsumer(defSSMConsumer, streamingDataObj, tdcUtils);
                        }   //end if
                        break;
                    case 2:
                        DefICDV2Consumer defICDV2Consumer = tdcUtils.getDefICDV2Consumer(tdcUtils,true);
                        if (defICDV2Consumer != null) {
                            // The ICD V2 and V3 chains refresh their capabilities from tdcUtils
                            // before the request is handed to them; the SSM and ME2 paths skip
                            // this step.
                            defICDV2Consumer.updateCapabilities(tdcUtils);
                            result = setEndConsumer(defICDV2Consumer,streamingDataObj,tdcUtils);
                        }   //end if
                        break;

                    case 3:
                        DefICDV3Consumer defICDV3Consumer = tdcUtils.getDefICDV3Consumer(tdcUtils,true);
                        if (defICDV3Consumer != null) {
                            defICDV3Consumer.updateCapabilities(tdcUtils);
                            result = setEndConsumer(defICDV3Consumer,streamingDataObj,tdcUtils);
                        }   //end if
                        break;

                    case 20:
                        DefME2RtwDcConsumer defME2RtwDcConsumer = tdcUtils.getDefME2RtwDcConsumer(tdcUtils,true);
                        if (defME2RtwDcConsumer != null) {
                            result = setEndConsumer(defME2RtwDcConsumer,streamingDataObj,tdcUtils);
                        } 
                        break;
                    default:break;
                }
                break;
            case 3:       
                    // Resource 3 is routed to the generic DMA chain whatever the decode scheme is.
                    DefGenericDMAConsumer defGenericDMAConsumer = tdcUtils.getDefGenericDMAConsumer(tdcUtils, true);
                    if(defGenericDMAConsumer != null){  
                        result = setEndConsumer(defGenericDMAConsumer, streamingDataObj, tdcUtils);
                    }    //end if
                    break;
            case 6:
                // Resource 6 is accepted only with decode scheme 26; any other scheme leaves the
                // result at -10.
                if (streamingDataObj.getDecodeScheme() == 26) {
                    DefIFlowtrace2DataConsumer dcConsumer = tdcUtils.getDefIFlowtrace2DataConsumer(tdcUtils, true);
                    if (dcConsumer != null) {
                        result = setEndConsumer(dcConsumer, streamingDataObj, tdcUtils);
                    }
                }
                break;
            case 7:
                // Resource 7 is accepted only with decode scheme 13; any other scheme leaves the
                // result at -10.
                if (streamingDataObj.getDecodeScheme() == 13) {
                    DefSimulatorRTWConsumer defSimulatorRTWConsumer = tdcUtils.getDefSimulatorRTWConsumer(tdcUtils,true);
                    if (defSimulatorRTWConsumer != null) {
                        result = setEndConsumer(defSimulatorRTWConsumer,streamingDataObj,tdcUtils);
                    }//end if
                }
                break;
            default: break; //No default
        } // End Resource
        return result;
    }   //end call
    
    /**
     * Mirrors submitRequest's routing, but it calls the chain's own removeRequest and passes that
     * result back directly.
     */
    public int removeRequest(StreamingDataObject streamingDataObj, TdcUtilitiesInterface tdcUtils){
        // The value stays -4 when the resource or decode scheme is not handled.
        int result = -4;
        switch (streamingDataObj.getResource()){
        case 0:
        case 1:
        // Resource 2 is accepted for removal here, but submitRequest does not route it.
        case 2:
        case 9:
                    switch (streamingDataObj.getDecodeScheme()){
                        case 1:
                            DefSSMConsumer defSSMConsumer = tdcUtils.getDefSSMConsumer(tdcUtils,false);
                            if(defSSMConsumer != null){  
                                result = defSSMConsumer.removeRequest(streamingDataObj,tdcUtils);
                            }   //end if
                            else{
                                // -12 reports that the chain for a handled scheme could not be
                                // obtained.
                                result = -12;
                            } //end else
                            break;
                        case 2:
                            DefICDV2Consumer defICDV2Consumer = tdcUtils.getDefICDV2Consumer(tdcUtils,false);
                            if(defICDV2Consumer != null){  
                                result = defICDV2Consumer.removeRequest(streamingDataObj,tdcUtils);
                            }   //end if
                            else{
                                result = -12;
                            } //end else
                            break;
                        case 3:
                            DefICDV3Consumer defICDV3Consumer = tdcUtils.getDefICDV3Consumer(tdcUtils,false);
                            if(defICDV3Consumer != null){  
                                result = defICDV3Consumer.removeRequest(streamingDataObj,tdcUtils);
                            }   //end if
                            else{
                                result = -12;
                            } //end else
                            break;
                        case 20:
                            DefME2RtwDcConsumer defME2RtwDcConsumer = tdcUtils.getDefME2RtwDcConsumer(tdcUtils,false);
                            if(defME2RtwDcConsumer != null){ 
                                result = defME2RtwDcConsumer.removeRequest(streamingDataObj,tdcUtils);
                            }   //end if
                            else{
                                result = -12;
                            } //end else
                            break;
                default:break;
            }
            break;
        case 3:
                    DefGenericDMAConsumer defGenericDMAConsumer = tdcUtils.getDefGenericDMAConsumer(tdcUtils, false);
                    if(defGenericDMAConsumer != null){  
                        result = defGenericDMAConsumer.removeRequest(streamingDataObj, tdcUtils);
                    }   //end if
                    else{
                        result = -12;
                    } //end else
                    break;
        case 6:
                    if (streamingDataObj.getDecodeScheme() == 26) {
                        // The IFlowtrace2 and simulator removals pass true to the chain getter,
                        // unlike the decode-scheme branches above.
                        DefIFlowtrace2DataConsumer dcConsumer = tdcUtils.getDefIFlowtrace2DataConsumer(tdcUtils, true);
                        if (dcConsumer != null) {
                             result = dcConsumer.removeRequest(streamingDataObj, tdcUtils);
                        }else    {
                                result = -12;
                        } //end if
                    }
                    break;
        case 7:
                    if (streamingDataObj.getDecodeScheme() == 13) {
                        DefSimulatorRTWConsumer defSimulatorRTWConsumer = tdcUtils.getDefSimulatorRTWConsumer(tdcUtils,true);
                        if (defSimulatorRTWConsumer != null) {
                            result = defSimulatorRTWConsumer.removeRequest(streamingDataObj,tdcUtils);
                        } else { 
                            result = -12;
                        }    
                    }
                    break;
          default: break; //No case
        }  //end switch statement
        return result;
    } //end removeRequest
    
    /**
     * Resolves the end consumer and submits the object to chain cc; the object's consumer list
     * changes only when the chain accepts the request.
     */
    private int setEndConsumer(ConsumerChainInterface cc, StreamingDataObject sdo, TdcUtilitiesInterface tdcUtils){
        DataConsumerInterface ci = sdo.getConsumer();  // DataWatches, this is the Data Consumer
        int result = -12;
        boolean useLimits = true; 
        
        // Without a consumer, fall back to the default AppOut or DataMemory consumer
            if(ci == null){
                // Stream type 4 falls back to the default AppOut consumer, and every other stream
                // type falls back to the default DataMemory consumer.
                if(sdo.getStreamType() == 4){ 
                DefAppOutConsumer defAppOutConsumer = tdcUtils.getDefAppOutConsumer(true);
                    if(defAppOutConsumer != null){
                        ci = defAppOutConsumer;
                        useLimits = false;
                    }//end if
                }
                else{
                    // Find DataMemory Consumer
                    DefDataMemoryConsumer defDataMemoryConsumer = tdcUtils.getDefDataMemoryConsumer(true);
                    if(defDataMemoryConsumer != null) {
                        ci = defDataMemoryConsumer;
                        useLimits = false;
                    }
                } //end else
            } //end if
        
        if(ci != null){
            // A negative result from the chain is returned unchanged, and the consumer is not
            // added.
            result = cc.submitRequest(sdo, tdcUtils);
            if(result >= 0){
                //  Add the sdo to the consumer's list; the return is 0 for success
                sdo.addConsumerToList(ci);
                // Any non-negative chain result, such as 3, is collapsed to 0.
                result = 0;
            }
        }else{ 
            // -12 is returned when neither a supplied consumer nor a default one is available, and
            // in that case the chain is never called.
            result = -12;
        } // end else
        
        return result;
    }   //end setEndConsumer
} //end class definition
