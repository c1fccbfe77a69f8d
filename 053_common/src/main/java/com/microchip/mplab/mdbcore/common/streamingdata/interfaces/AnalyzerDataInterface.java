/*
 * Declares paired submit and remove calls. Each takes an AnalyzerRequest and the
 * DataConsumerInterface tied to it, and reports an eSDResult. Removal takes the same request and
 * consumer pair that was used to submit.
 */
package com.microchip.mplab.mdbcore.common.streamingdata.interfaces;

import com.microchip.mplab.mdbcore.common.streamingdata.AnalyzerRequest;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;

public interface AnalyzerDataInterface {
    public StreamingDataEnums.eSDResult submitAnalyzerRequest(AnalyzerRequest analyzerRequest, DataConsumerInterface dataConsumerInterface);
    public StreamingDataEnums.eSDResult removeAnalyzerRequest(AnalyzerRequest analyzerRequest, DataConsumerInterface dataConsumerInterface);
}
