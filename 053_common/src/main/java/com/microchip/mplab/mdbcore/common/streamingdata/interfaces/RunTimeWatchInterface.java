/*
 * Sets and removes run-time watches. Each watch is named by a Class type plus either a symbol or
 * an address, sent to a consumer and tied to an eSDResource. A remove call mirrors the arguments
 * of its set call.
 */
package com.microchip.mplab.mdbcore.common.streamingdata.interfaces;

import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;

public interface RunTimeWatchInterface {
    public StreamingDataEnums.eSDResult setRunTimeWatch(Class rtwTypeReference, String rtwSymbol, DataConsumerInterface dataConsumerInterface, StreamingDataEnums.eSDResource rtwReference);
    /**
     * Only the address forms carry numberOfElements. The symbol forms name the target without a
     * count.
     */
    public StreamingDataEnums.eSDResult setRunTimeWatch(Class rtwTypeReference, long rtwAddress, int numberOfElements, DataConsumerInterface dataConsumerInterface, StreamingDataEnums.eSDResource rtwReference);

    public StreamingDataEnums.eSDResult removeRunTimeWatch(Class rtwTypeReference, String rtwSymbol, DataConsumerInterface dataConsumerInterface, StreamingDataEnums.eSDResource rtwReference);
    public StreamingDataEnums.eSDResult removeRunTimeWatch(Class rtwTypeReference, long rtwAddress, int numberOfElements, DataConsumerInterface dataConsumerInterface, StreamingDataEnums.eSDResource rtwReference);

    /**
     * The count limit and the width check take the resource as well as the type, while the native
     * width depends on the type alone.
     */
    public int getMaxRunTimeWatchCount(Class rtwTypeReference, StreamingDataEnums.eSDResource rtwReference);
    public int getRTWNativeDataWidth(Class rtwTypeReference);
    public boolean isRTWDataWidthSupported(Class rtwTypeReference, int rtwDataWidth, StreamingDataEnums.eSDResource rtwReference);
}
